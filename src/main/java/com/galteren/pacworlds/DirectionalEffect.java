/*
 * A thin rectangle spawned at a point that shoots in one of the four direction strings "RIGHT",
 * "LEFT", "TOP" and "BOTTOM". Each update call moves its start by 3 * monsterStep and stretches
 * its length with elapsed getScore(). The length is capped at cellSize. x2 and y2 follow the
 * leading tip on the centre line. Drawing is guarded by a check of getBounds() against a rectangle
 * at (-originX, -originY) sized res_x by res_y.
 */
package com.galteren.pacworlds;

import n1.a_2;
import o1.g_2;
import p1.n_2;
import q1.d_2;

public class DirectionalEffect extends BaseSprite {
  GameScreen game;
  String direction;
  public float x2;
  public float y2;
  Long startTime;
  public DirectionalEffect(GameScreen game, int x, int y, String direction) {
    this.game = game;

    this.x = x;
    this.y = y;
    this.index = 0;
    this.height = 1;
    this.width = 1;

    this.direction = direction;
    this.x2 = x;
    this.y2 = y;
    this.startTime = game.getScore();
  }
  
  public void draw(g_2 canvas, int originX, int originY, int res_x, int res_y) {
    if (getBounds().d(new d_2(-originX, -originY, res_x, res_y))) {
      canvas.z();
      this.game.shapeRenderer.r(n_2.a_2.Filled);
      this.game.shapeRenderer.z(new a_2(1f, 1f, 0.64705882352f, 1f));
      this.game.shapeRenderer.x(
          originX + this.x,
          this.game.bobOffset(originY + this.y, this.height),
          this.width,
          this.height
      );
      this.game.shapeRenderer.w();
      canvas.r();
    }
  }

  public void update() {
    // Length grows by one per 5,000,000 units. With cellSize 40 it reaches the cap after
    // 200,000,000 units.
    int deltaTime = (int) ((this.game.getScore() - this.startTime) / 5000000L);
    if (deltaTime > this.game.cellSize) deltaTime = this.game.cellSize;

    if (this.direction.equals("RIGHT")) {
      // Thickness is cellSize / 10, so 4 pixels for a cellSize of 40.
      this.height = (int) (2f * this.game.cellSize  / 20f);
      this.width = deltaTime;
      this.x += 3 * this.game.monsterStep;
      this.y2 = this.y + this.height / 2;
      // Tip lies one length ahead of the moving start, for example x 100 and length 30 give x2
      // 130.
      this.x2 = this.x + deltaTime;
    } else if (this.direction.equals("LEFT")) {
      this.height = (int) (2f * this.game.cellSize / 20f);
      this.width = deltaTime;
      this.x -= 3 * this.game.monsterStep;
      this.y2 = this.y + this.height / 2;
      this.x2 = this.x - deltaTime;
    } else if (this.direction.equals("TOP")) {
      this.width = (int) (2f * this.game.cellSize / 20f);
      this.height = deltaTime;
      this.y -= 3 * this.game.monsterStep;
      this.x2 = this.x + this.width / 2;
      this.y2 = this.y - deltaTime;
    } else if (this.direction.equals("BOTTOM")) {
      this.width = (int) (2f * this.game.cellSize / 20f);
      this.height = deltaTime;
      this.y += 3 * this.game.monsterStep;
      this.x2 = this.x + this.width / 2;
      this.y2 = this.y + deltaTime;
    }
  }
}
