/*
 * Plays a 48-frame explosion sprite sheet centred on the given point, picking the frame from the
 * time since creation at 20 ms per frame. isActive is true only for frames 0 to 10, while draw
 * keeps playing until all 48 frames, about 960 ms, have passed and then sets is_played. The size
 * depends on whether the explosion is a mine blast, a small one or a normal one.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class Explosion extends GameObject {

    TextureRegion[] images;
    MyGdxGame gp;
    boolean is_played = false;
    long time_shown = 0;
    int msec_1_frame = 20;
    public boolean is_mine = false;

    public Explosion(MyGdxGame gp, int x, int y, boolean small, boolean is_mine) {

        this.gp = gp;
        this.x = x; 
        this.y = y; 
        this.is_mine = is_mine;
        this.dy = 0;

        if (is_mine) {
            // The 248/256 ratio keeps the frame shape; a 40 px block gives width (int)112.0 = 112
            // and height (int)108.5 = 108.
            this.height = (int)(gp.BLOCK_SIZE*2.8 * 248/256f);
            this.width = (int)(gp.BLOCK_SIZE*2.8);
        } else if (small) {
            // This is integer arithmetic evaluated left to right; a 40 px block gives 20 * 248 =
            // 4960, and 4960 / 256 = 19.
            this.height = gp.BLOCK_SIZE/2 * 248/256;
            this.width = gp.BLOCK_SIZE/2;
        } else {
            this.height = gp.BLOCK_SIZE * 248/256;
            this.width = gp.BLOCK_SIZE;
        }

        // Shifting by half the size makes the point passed in the centre of the explosion.
        this.x -= width/2;
        this.y -= height/2;

        images = new TextureRegion[48];
        for (int i=0; i<6; i++) {
            for (int j=0; j<8; j++) {
                // The sheet has 8 columns of 256 px and 6 rows of 248 px, read row by row.
                images[i*8+j] = new TextureRegion(gp.bexplosion, j*256, i*248, 256, 248);
            }
        }
        time_shown = gp.nanoTime();
    }

    public boolean isActive() {
        int frame = (int)((gp.nanoTime() - time_shown) / 1000000 / msec_1_frame);

        // Frames 0 to 10 count as active, which means less than 220 ms since creation.
        if (frame <= 10)
            return true;

        return false;
    }

    public void update() {
    }

    public void draw(SpriteBatch batch, int x_offset, int y_offset, int sceneWidth, int sceneHeight) {

        int frame = (int)((gp.nanoTime() - time_shown) / 1000000 / msec_1_frame);

        // is_played is set only here, so it changes only while draw is being called.
        if (frame >= images.length) {
            is_played = true;
            return;
        }

        Rectangle rec = new Rectangle(-x_offset, -y_offset, sceneWidth, sceneHeight);
        if (getRectangle().overlaps(rec))
            batch.draw(images[frame], x + x_offset, gp.convertY(y + y_offset, height), width, height);
    }
}
