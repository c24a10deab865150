/*
 * Shows a default image or a 3-2-1 countdown image at a fixed spot, and ticks the countdown down
 * over time. countdown lowers state by one each time 1000 units of getScore() / 1,000,000 have
 * passed since stateStart. It stops at 0, where draw shows nothing. save and loadState keep the
 * state as "x;y;state".
 */
package com.galteren.pacworlds;

import n1.k_2;
import o1.g_2;

public class StatefulSprite extends BaseSprite{

  GameScreen game;
  k_2 defaultImage;
  k_2 state1Image;
  k_2 state2Image;
  k_2 state3Image;

  float scale = 1f;

  public int state = -1; // negative shows the default image, 3 to 1 count down, anything else draws nothing

  Long timerStart;
  Long stateStart;

  public StatefulSprite(GameScreen game, k_2 defaultImage, k_2 state3Image, k_2 state2Image, k_2 state1Image, int normalizedX, int normalizedY, int defaultSize, int state) {
    this.game = game;
    this.defaultImage = defaultImage;
    this.state3Image = state3Image;
    this.state2Image = state2Image;
    this.state1Image = state1Image;

    this.x = normalizedX;
    this.y = normalizedY;
    this.index = 0;
    this.height = defaultSize;
    this.width = defaultSize;

    this.timerStart = this.game.getScore();
    this.stateStart = this.timerStart;
  
    this.state = state;
  }

  public void loadState(String saved) {
    String[] parts = saved.split(";");
    // Exactly three fields are required. Anything else leaves the sprite unchanged.
    if (parts.length != 3) return;
    x = Float.parseFloat(parts[0]);
    y = Float.parseFloat(parts[1]);
    state = Integer.parseInt(parts[2]);
    // Restarting the timer on load gives a reloaded countdown a full step before its next
    // decrement.
    stateStart = this.game.getScore();
  }

  public void draw(g_2 canvas, int originX, int originY, int res_x, int res_y) {
    k_2 image;
    if (this.state < 0) {
      image = this.defaultImage;
    } else if (this.state == 3) {
      image = this.state3Image;
    } else if (this.state == 2) {
      image = this.state2Image;
    } else if (this.state == 1) {
      image = this.state1Image;
    } else {
      return;
    }

    canvas.v(image, originX + (int)(x * scale), this.game.bobOffset(originY + (int)(y * scale), (int)(height * scale)), (int)(this.game.cellSize * scale), (int)(this.game.cellSize * scale));
  }

  public void drawScaled(g_2 canvas, int originX, int originY, int res_x, int res_y, float scale) {
    this.scale = scale;
    draw(canvas, originX, originY, res_x, res_y);
  }

  public String save() {
    String result = x + ";";
    result += y + ";";
    result += state;
    return result;
  }

  /**
   * Starts the countdown at 3; construction and loadState also restart stateStart, so a positive
   * state counts down without activate.
   */
  public void activate() {
    this.state = 3;
    this.stateStart = this.game.getScore();
  }

  public void countdown() {

    // Zero and negative states never change here, so the default image stays until activate.
    if (this.state <= 0) return;
    int deltaTime = (int) ((this.game.getScore() - this.stateStart) / 1000000L);
    // Only one step is taken per call and the timer restarts from now. A call that comes 2500
    // units late still drops state by just one, for example from 3 to 2.
    if (deltaTime >= 1000) {
      --state;
      this.stateStart = this.game.getScore();
    }
  }
}
