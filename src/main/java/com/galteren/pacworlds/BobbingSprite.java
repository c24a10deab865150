/*
 * Draws a single image that bobs up and down around its saved position, with the offset driven by
 * how far game.getScore() has moved since phaseStart. The position is stored as "x;y" through save
 * and loadPosition.
 */
package com.galteren.pacworlds;

import n1.k_2;
import o1.g_2;

public class BobbingSprite extends BaseSprite {
  k_2 image;
  GameScreen game;
  Long phaseStart;
  Integer offsetY;
  int frameState = 0;

  public boolean enabled = false;

  float scale = 1f;

  public BobbingSprite(GameScreen game, k_2 image, int normalizedX, int normalizedY, int defaultSize, boolean enabled) {
    this.game = game;
    this.image = image;

    this.x = normalizedX;
    this.y = normalizedY;
    this.index = 0;
    this.height = defaultSize;
    this.width = defaultSize;
    this.offsetY = 0;
    this.phaseStart = this.game.getScore();
    this.enabled = enabled;
  }

  public void loadPosition(String saved) {
    String[] parts = saved.split(";");
    if (parts.length != 2) return;
    x = Float.parseFloat(parts[0]);
    y = Float.parseFloat(parts[1]);
  }

  public void draw(g_2 canvas, int originX, int originY, int res_x, int res_y) {
    // state 0 rises once, then states 1 and 2 swing the offset down and up
    if (this.frameState == 0) {
      // Offset grows by one per 50,000,000 units of getScore(). With cellSize 40 the limit is 4,
      // so state 0 climbs 0 to 5, state 1 then starts at 4 and falls to -5, and state 2 starts at
      // -4 and rises to 5 before handing back to state 1.
      this.offsetY = (int) ((this.game.getScore() - this.phaseStart) / 50000000L);
      if (offsetY > this.game.cellSize / 10) {
        // Restarting phaseStart on every switch makes each swing measure its time from zero.
        this.phaseStart = this.game.getScore();
        frameState = 1;
      }
    } else if (this.frameState == 1) {
      this.offsetY = this.game.cellSize / 10 - (int)((this.game.getScore() - this.phaseStart) / 50000000L);
      if (offsetY < -this.game.cellSize / 10) {
        this.phaseStart = this.game.getScore();
        frameState = 2;
      }
    } else if (this.frameState == 2){
      this.offsetY = -this.game.cellSize / 10 + (int)((this.game.getScore() - this.phaseStart) / 50000000L);
      if (offsetY > this.game.cellSize / 10) {
        this.phaseStart = this.game.getScore();
        frameState = 1;
      }
    }
    // The bob offset is scaled and added after bobOffset, so it moves the image without changing
    // the base position.
    canvas.v(image, originX + (int)(x * scale), this.game.bobOffset(originY + (int)(y * scale), (int)(height * scale)) + (int)(offsetY * scale), (int)(this.game.cellSize * scale), (int)(this.game.cellSize * scale));
  }

  public void drawScaled(g_2 canvas, int originX, int originY, int res_x, int res_y, float scale) {
    this.scale = scale;
    draw(canvas, originX, originY, res_x, res_y);
  }

  public String save() {
    String result = x + ";";
    result += y;
    return result;
  }
}
