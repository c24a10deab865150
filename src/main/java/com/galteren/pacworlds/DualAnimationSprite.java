/*
 * Draws one of two six-frame animations, choosing the second while the linked player is hurt. It
 * also saves and loads a label plus active and flagged flags. Without a player it always draws the
 * first animation at cellSize times scale. With a player it draws at the frame's own size. The
 * state is written as "x;y;label;active;flagged" with 1 or 0 flags.
 */
package com.galteren.pacworlds;

import n1.k_2;
import o1.g_2;
import o1.i_2;
import util.Animation;

public class DualAnimationSprite extends BaseSprite  {

  private PlayerActor player;

  private Animation animationA = new Animation();
  private Animation animationB = new Animation();

  private String label = "";
  private boolean active = false;

  float scale = 1f;
  public boolean flagged = false;

  public boolean blocked = false;

  GameScreen game;

  public DualAnimationSprite(GameScreen game, k_2 textureA, k_2 textureB, PlayerActor player, int defaultSize) {
    this.game = game;    

    this.x = 0;
    this.y = 0;
    this.index = 0;
    this.height = defaultSize;
    this.width = defaultSize;

    this.player = player;

    i_2[] movingFramesA = new i_2[6];
    for (int i = 0; i < movingFramesA.length; i++) {
      movingFramesA[i] = new i_2(textureA, i * this.width, 0, this.width, this.height);
    }
      
    this.animationA.setFrames(movingFramesA);
    // Both animations share a frame duration of 300, so advanceAnimations keeps them in step.
    this.animationA.setFrameDuration(300);

    i_2[] movingFramesB = new i_2[6];
    for (int i = 0; i < movingFramesB.length; i++) {
      movingFramesB[i] = new i_2(textureB, i * this.width, 0, this.width, this.height);
    }
      
    this.animationB.setFrames(movingFramesB);
    this.animationB.setFrameDuration(300);
  }

  public void load(String data) {
    String[] parts = data.split(";");
    // Four fields are enough to load. flagged is read only when a fifth field exists, otherwise it
    // keeps its current value.
    if (parts.length < 4) return;
    x = Float.parseFloat(parts[0]);
    y = Float.parseFloat(parts[1]);
    label = parts[2];
    active = parts[3].equals("1");
    if (parts.length >= 5) flagged = parts[4].equals("1");
  }

  public void draw(g_2 canvas, int originX, int originY, int res_x, int res_y) {
    Animation currentAnimation = this.animationA;

    if (this.player != null) {
      // The condition reduces to hurtElapsed below the threshold or hurtVisible. With a threshold
      // of 13000, the hurt animation shows at 12000 without a break, and after 13000 it shows only
      // while the player's blink flag is on, so it flickers.
      if (this.player.isHurt() && (this.player.hurtElapsed < this.player.hurtBlinkThreshold || (this.player.hurtElapsed >= this.player.hurtBlinkThreshold && this.player.hurtVisible))) {
        currentAnimation = this.animationB;
      }
      // This call passes no size, unlike the player-less branch, which forces cellSize times
      // scale.
      canvas.w(currentAnimation.getFrame(), originX + (int)(x * scale), this.game.bobOffset(originY + (int)(y * scale), (int)(height * scale)));
    } else {
      canvas.x(currentAnimation.getFrame(), originX + (int)(x * scale), this.game.bobOffset(originY + (int)(y * scale), (int)(height * scale)), (int)(this.game.cellSize * scale), (int)(this.game.cellSize * scale));
    }
  }

  public void drawScaled(g_2 canvas, int originX, int originY, int res_x, int res_y, float scale) {
    this.scale = scale;
    draw(canvas, originX, originY, res_x, res_y);
  }

  public String getLabel() {
    return label;
  }

  public boolean isActive() {
    return active;
  }

  public String save() {
    String result = x + ";";
    result += y + ";";
    result += label + ";";
    result += (active ? "1" : "0") + ";";
    result += flagged ? "1" : "0";
    return result;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void advanceAnimations() {
    this.animationA.reset();
    this.animationB.reset();
  }
}
