package com.galteren.pacworlds;

import n1.k_2;
import o1.g_2;
import o1.i_2;
import util.Animation;

/**
 * Player sprite: update picks the current animation, and draw renders it facing the current or
 * last direction, plus a spark while powered.
 */
public class PlayerActor extends BaseSprite {

  private Animation currentAnimation = new Animation();
  
  private Animation walkAnimation = new Animation();
  private Animation deathAnimation = new Animation();
  private Animation victoryAnimation = new Animation();
  private Animation hurtAnimation = new Animation();

  private i_2 powerOverlay;

  public long powerTime = 0L;
  /**
   * powerTime counts shots rather than time, since only tickPowerTime lowers it, once per
   * spawnEffect. Each activation adds powerDuration, so two activations give 40.
   */
  public long powerDuration = 20L;

  public boolean extended = false;

  private String direction = "";
  private String bufferedDirection = "";

  private boolean moving = false;
  private boolean dead = false;
  private boolean celebrating = false;
  private boolean hurt = false;
  private boolean stopped = false;
  private boolean powered = false;

  private long hurtStart;
  private long poweredStart;
  private long hurtBlinkStart = 0;
  private long powerBlinkStart = 0;

  public boolean hurtVisible = true;
  public boolean powerVisible = true;

  GameScreen game;

  String lastDirection = "";

  boolean animationEnded = false;
  boolean deathEnded = false;
  boolean victoryEnded = false;

  public int hurtElapsed = 0;
  public int lastCounter = 0;

  /**
   * Both limits are compared with score difference / 1,000,000: hurt lasts 15000 of these units
   * and blinks after 13000, for the last 2000.
   */
  public int hurtLimit = 15 * 1000;
  public int hurtBlinkThreshold = 13 * 1000;

  public int powerLimit = 15 * 1000;
  public int powerBlinkThreshold = 13 * 1000;

  public PlayerActor(GameScreen game, k_2 walkTexture, k_2 deathTexture, k_2 victoryTexture, k_2 hurtTexture, int defaultSize) {
    this.game = game;    

    this.x = 0;
    this.y = 0;
    this.index = 0;
    this.height = defaultSize;
    this.width = defaultSize;

    // Size 90 uses 12 frames at 45 instead of 6 at 90, so one cycle is 540 either way. Hurt uses
    // the same count and duration, so update can copy frame indexes between walk and hurt.
    int walkAnimationFrames = 6;
    int walkAnimationDuration = 90;
    if (defaultSize == 90) {
      walkAnimationFrames = 12;
      walkAnimationDuration = 45;
    }

    i_2[] movingFrames = new i_2[walkAnimationFrames];
    for (int i = 0; i < movingFrames.length; i++) {
      movingFrames[i] = new i_2(walkTexture, i * this.width, 0, this.width, this.height);
    }
      
    this.walkAnimation.setFrames(movingFrames);
    this.walkAnimation.setFrameDuration(walkAnimationDuration);

    i_2[] deadFrames = new i_2[12];
    for (int i = 0; i < deadFrames.length; i++) {
      deadFrames[i] = new i_2(deathTexture, i * this.width, 0, this.width, this.height);
    }
      
    this.deathAnimation.setFrames(deadFrames);
    this.deathAnimation.setFrameDuration(100); // 1.2 sec

    i_2[] victoryFrames = new i_2[12];
    for (int i = 0; i < victoryFrames.length; i++) {
      victoryFrames[i] = new i_2(victoryTexture, i * this.width, 0, this.width, this.height);
    }
      
    this.victoryAnimation.setFrames(victoryFrames);
    this.victoryAnimation.setFrameDuration(100); // 1.2 sec

    i_2[] hurtFrames = new i_2[walkAnimationFrames];
    for (int i = 0; i < hurtFrames.length; i++) {
      hurtFrames[i] = new i_2(hurtTexture, i * this.width, 0, this.width, this.height);
    }
      
    this.hurtAnimation.setFrames(hurtFrames);
    this.hurtAnimation.setFrameDuration(walkAnimationDuration);

    this.currentAnimation = walkAnimation;

    this.powerOverlay = new i_2(game.sparkImage, 0, 0, game.sparkImage.G(), game.sparkImage.D());
  }

  public void load(String data) {
    String[] parts = data.split(";");
    // Nine fields are required; fields 10 to 12 are optional and leave powered, powerTime and
    // extended unchanged when absent.
    if (parts.length < 9) return;
    x = Float.parseFloat(parts[0]);
    y = Float.parseFloat(parts[1]);
    // direction is stored as it is, so it must not contain ';' or the saved fields shift.
    direction = parts[2];
    moving = (parts[3].equals("1"));
    dead = (parts[4].equals("1"));
    celebrating = (parts[5].equals("1"));
    hurt = (parts[6].equals("1"));
    stopped = (parts[7].equals("1"));
    hurtStart = Long.parseLong(parts[8]);

    if (parts.length > 9) powered = (parts[9].equals("1"));
    if (parts.length > 10) powerTime = (Long.parseLong(parts[10]));
    if (parts.length > 11) extended = (parts[11].equals("1"));


    // Only an empty direction picks the animation here; otherwise currentAnimation stays as it was
    // until the next update.
    if (direction.equals("")) {
      this.currentAnimation = hurt ? hurtAnimation : walkAnimation;
    }
  }

  public void draw(g_2 canvas, int originX, int originY) {
    // Nothing in this class clears animationEnded, so once either animation finishes the last
    // frame keeps showing; death wins if both finished.
    if (deathAnimation.isFinished()) {
      animationEnded = true;
      deathEnded = true;
      moving = false;
    }
    if (victoryAnimation.isFinished()) {
      animationEnded = true;
      victoryEnded = true;
      moving = false;
    }
    if (animationEnded) {
      if (deathEnded) {
        canvas.w(deathAnimation.frames[deathAnimation.frames.length - 1], x + originX, this.game.bobOffset(y + originY, this.height));
      } else if (victoryEnded) {
        canvas.w(victoryAnimation.frames[victoryAnimation.frames.length - 1], x + originX, this.game.bobOffset(y + originY, this.height));
      } else {
        return;
      }
    } else {
      // lastDirection keeps the last non-empty direction, so a player with no direction still
      // faces where it last went.
      if (this.direction.length() > 0) {
        lastDirection = direction;
      }

      String facingDirection = direction;
      // Dead or celebrating always uses the unrotated RIGHT drawing.
      if (this.dead || this.celebrating) {
        facingDirection = "";
      } else if (facingDirection.length() == 0) {
        facingDirection = lastDirection;
      }
      
      if (facingDirection.equals("RIGHT") || facingDirection.equals("")) {
        canvas.w(currentAnimation.getFrame(), originX + x, this.game.bobOffset(originY + y, this.height));
        if (powered && powerVisible && !isDead() && !isCelebrating()) {
          // Spark is offset width/9 in x and height*2/9 in y and sized width*7/15: width 45 gives
          // offsets 5 and 10 and size 21.
          canvas.v(game.sparkImage, originX + x + (int)(width * 1 / 9f), this.game.bobOffset(originY + y, this.height) + (int)(this.height * 2 / 9f), (int)(width * 7 / 15f), (int)(width * 7 / 15f));
        }
      } else if (facingDirection.equals("LEFT")) {
        // Frame is anchored at x + width with negative width, like the spark's negative width
        // below.
        canvas.x(currentAnimation.getFrame(), originX + x + this.width, this.game.bobOffset(originY + y, this.height), -this.width, this.height);
        if (powered && powerVisible && !isDead() && !isCelebrating()) {
          canvas.v(game.sparkImage, originX + x + width - (int)(width * 1 / 9f), this.game.bobOffset(originY + y, this.height) + (int)(this.height * 2 / 9f), -(int)(width * 7 / 15f), (int)(width * 7 / 15f));
        }
      } else if (facingDirection.equals("TOP")) {
        canvas.y(
          currentAnimation.getFrame(),                 // frame
          originX + x,                     // x position where to place on screen
          this.game.bobOffset(originY + y, this.height),                     // y position where to place on screen
          width / 2,                         // origin point x admitting x on screen, for the frame to rotate around
          this.height / 2,                         // origin point y admitting y on screen, for the frame to rotate around
          width,                       // width of frame when placed on screen
          this.height,                      // height of frame when placed on screen
          1,      // scale x relative size applied to image
          1,      // scale y relative size applied to image
          90       // rotation degrees counter clockwise
        );
        if (powered && powerVisible && !isDead() && !isCelebrating()) {
          canvas.y(
            powerOverlay,                 // frame
            originX + x + (int)(width * 3 / 9f),                     // x position where to place on screen
            this.game.bobOffset(originY + y, height) + (int)(width * 1 / 9f),                     // y position where to place on screen
            (int)(width * 7 / 15f) / 2,                         // origin point x admitting x on screen, for the frame to rotate around
            (int)(width * 7 / 15f) / 2,                         // origin point y admitting y on screen, for the frame to rotate around
            (int)(width * 7 / 15f),                       // width of frame when placed on screen
            (int)(width * 7 / 15f),                       // height of frame when placed on screen
            1,      // scale x relative size applied to image
            1,      // scale y relative size applied to image
            90       // rotation degrees counter clockwise
          );
        }
      } else if (facingDirection.equals("BOTTOM")) {
        canvas.y(
          currentAnimation.getFrame(),                 // frame
          originX + x,                     // x position where to place on screen
          this.game.bobOffset(originY + y, this.height),                     // y position where to place on screen
          width / 2,                         // origin point x admitting x on screen, for the frame to rotate around
          this.height / 2,                         // origin point y admitting y on screen, for the frame to rotate around
          width,                       // width of frame when placed on screen
          this.height,                       // height of frame when placed on screen
          1,      // scale x relative size applied to image
          1,      // scale y relative size applied to image
          -90       // rotation degrees counter clockwise
        );
        if (powered && powerVisible && !isDead() && !isCelebrating()) {
          // Overlay offsets differ from TOP: width 45 gives 10 and 20 here against 15 and 5 there.
          canvas.y(
            powerOverlay,                 // frame
            originX + x + (int)(width * 2 / 9f),                     // x position where to place on screen
            this.game.bobOffset(originY + y, height) + (int)(width * 4 / 9f),                     // y position where to place on screen
            (int)(width * 7 / 15f) / 2,                         // origin point x admitting x on screen, for the frame to rotate around
            (int)(width * 7 / 15f) / 2,                         // origin point y admitting y on screen, for the frame to rotate around
            (int)(width * 7 / 15f),                       // width of frame when placed on screen
            (int)(width * 7 / 15f),                       // height of frame when placed on screen
            1,      // scale x relative size applied to image
            1,      // scale y relative size applied to image
            -90       // rotation degrees counter clockwise
          );
        }
      }
    }
  }

  public String getDirection() {
    return this.direction;
  }

  /**
   * Twelve fields in the order load reads them, booleans as "1" or "0".
   */
  public String save() {
    String result = x + ";";
    result += y + ";";
    result += direction + ";";
    result += (moving ? "1" : "0") + ";";
    result += (dead ? "1" : "0") + ";";
    result += (celebrating ? "1" : "0") + ";";
    result += (hurt ? "1" : "0") + ";";
    result += (stopped ? "1" : "0") + ";";
    result += hurtStart + ";";
    result += (powered ? "1" : "0") + ";";
    result += powerTime + ";";
    result += extended ? "1" : "0";

    return result;
  }

  public void tickPowerTime() {
    if (this.powerTime <= 0) return;
    --this.powerTime;
  }

  public boolean isDead() {
    return this.dead;
  }

  public boolean isHurt() {
    return this.hurt;
  }

  public boolean isMoving() {
    return this.moving;
  }

  public boolean isStopped() {
    return this.stopped;
  }

  public boolean isCelebrating() {
    return this.celebrating;
  }


  public void spawnEffect(String direction) {
    // Shots happen only while powered; each one uses a unit of powerTime, and the effect starts at
    // the player's centre.
    if (!this.powered) return;
    tickPowerTime();
    this.game.decorations.add(new DirectionalEffect(this.game, (int)x + this.game.cellSize / 2, (int)y + this.game.cellSize / 2, direction));
    if (this.game.settings.get("last_sound").equals("1") && !this.game.laserSound.p()) this.game.laserSound.play();
  }

  public void resume() {
    this.stopped = false;
  }

  /**
   * Dying clears both directions and restarts the death animation at frame 0; moving stays set
   * until draw sees the animation finished.
   */
  public void setDead(boolean dead) {
    this.dead = dead;
    if (dead) {
      this.direction = "";
      this.bufferedDirection = "";
      this.moving = true;
      deathAnimation.setIndex(0);
    } else {
      this.moving = false;
    }
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  public void activatePower(boolean forAll) {
    this.powered = true;
    poweredStart = this.game.getScore();
    this.powerVisible = true;
    this.powerBlinkStart = 0;
    // Adds to what is left, so unused shots carry over: 5 left plus 20 gives 25.
    this.powerTime += this.powerDuration;
    this.extended = forAll;
  }

  public void startHurt() {
    this.hurt = true;
    hurtStart = this.game.getScore();
    hurtVisible = true;
    hurtBlinkStart = 0;
  }

  public void stop() {
    this.stopped = true;
  }

  public void setCelebrating(boolean enable) {
    this.celebrating = enable;
    if (enable) {
      this.direction = "";
      this.bufferedDirection = "";
      this.moving = true;
      victoryAnimation.setIndex(0);
    } else {
      this.moving = false;
    }
  }

  public void update() {
    if (this.hurt) {
      // Counter is score difference / 1,000,000; past hurtLimit hurt ends, e.g. a difference of
      // 16,000,000,000 gives 16000.
      int counter = (int) ((this.game.getScore() - hurtStart) / 1000000);
      hurtElapsed = counter;
      if (counter > hurtLimit) {
        this.currentAnimation = walkAnimation;
        this.hurt = false;
      } else {
        // Past the threshold, visibility flips at most once per 50 units of the same counter.
        if (counter > hurtBlinkThreshold && (int) ((this.game.getScore() - hurtBlinkStart) / 1000000) > 50) {
          this.hurtVisible = !this.hurtVisible;
          hurtBlinkStart = this.game.getScore();
        }
      }
    }
    if (powered) {
      // Power ends at powerTime 0; with 4 or fewer shots left, the spark blinks, flipping at most
      // once per 50 units.
      if (this.powerTime <= 0) {
        this.powered = false;
      } else if (this.powerTime <= 4) {
        if ((int) ((this.game.getScore() - powerBlinkStart) / 1000000) > 50) {
          this.powerVisible = !this.powerVisible;
          powerBlinkStart = this.game.getScore();
        }
      }
    }
    // Priority is death, then victory, then hurt, then walk.
    if (this.dead) {
      currentAnimation = deathAnimation;
    } else if (this.celebrating) {
      currentAnimation = victoryAnimation;
    } else if (this.hurt) {
      // The return skips the shared reset below, which would otherwise reset hurtAnimation a
      // second time in one update.
      int currentFrame = currentAnimation.index;
      currentAnimation = hurtAnimation;

      // keep hurt and walk frames in sync
      currentAnimation.setIndex(currentFrame);
      walkAnimation.setIndex(currentFrame);

      hurtAnimation.reset();
      walkAnimation.reset();
      return;
    } else {
      currentAnimation = walkAnimation;
    }
    currentAnimation.reset();
  }
}
