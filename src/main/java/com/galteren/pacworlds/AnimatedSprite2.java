/*
 * Draws a sprite that cycles through six frames laid side by side in one texture, and keeps its
 * position as "x;y" text: save writes it and load reads it back. drawScaled stores the scale in a
 * field before drawing, so later plain draw calls keep using the last scale. The drawn size is the
 * game's cellSize times that scale, not the sprite's own width and height.
 */
package com.galteren.pacworlds;

import n1.k_2;
import o1.g_2;
import o1.i_2;
import util.Animation;

public class AnimatedSprite2 extends BaseSprite {

  private Animation animation = new Animation();

  float scale = 1f;

  GameScreen game;

  public AnimatedSprite2(GameScreen game, k_2 texture, int normalizedX, int normalizedY, int defaultSize) {
    this.game = game;    

    this.x = normalizedX;
    this.y = normalizedY;
    this.index = 0;
    this.height = defaultSize;
    this.width = defaultSize;

    i_2[] movingFrames = new i_2[6];
    // Frame i starts at horizontal offset i * width, so a 32-pixel sprite takes frames starting at
    // 0, 32, 64, 96, 128 and 160.
    for (int i = 0; i < movingFrames.length; i++) {
      movingFrames[i] = new i_2(texture, i * this.width, 0, this.width, this.height);
    }
      
    this.animation.setFrames(movingFrames);
    this.animation.setFrameDuration(130);
  }

  public void load(String saved) {
    String[] parts = saved.split(";");
    // Any other field count leaves the position unchanged.
    if (parts.length != 2) return;
    x = Float.parseFloat(parts[0]);
    y = Float.parseFloat(parts[1]);
  }

  public void draw(g_2 canvas, int originX, int originY, int res_x, int res_y) {
    canvas.x(animation.getFrame(), originX + (int)(x * scale), this.game.bobOffset(originY + (int)(y * scale), (int)(height * scale)), (int)(this.game.cellSize * scale), (int)(this.game.cellSize * scale));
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

  public void advanceAnimation() {
    this.animation.reset();
  }
}
