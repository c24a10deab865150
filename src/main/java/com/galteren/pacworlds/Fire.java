/*
 * Loops a 64-frame flame animation at 20 ms per frame while visible. While it is hidden, each draw
 * resets the start time, so showing it again starts at frame 0. It is drawn at twice the block
 * size, shifted left and up around its position.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Fire extends GameObject {

    TextureRegion[] images;
    MyGdxGame gp;
    long time_shown = 0;
    int msec_1_frame = 20;
    public boolean visible = false;


    public Fire(MyGdxGame gp, int x, int y) {

        this.gp = gp;
        this.x = x; 
        this.y = y; 
        this.dy = 0;

        this.height = gp.BLOCK_SIZE;
        this.width = gp.BLOCK_SIZE;

        images = new TextureRegion[64];
        for (int i=0; i<8; i++) {
            for (int j=0; j<8; j++) {
                // The sheet is read column-first: i picks the 128 px column, so the images run
                // down each column before moving right.
                images[i*8+j] = new TextureRegion(gp.bfire, i*128, j*128, 128, 128);
            }
        }
        time_shown = System.nanoTime();
    }

    public void update() {
    }

    public void draw(SpriteBatch batch, int x_offset, int y_offset, int sceneWidth, int sceneHeight) {

        if (!visible) {
            time_shown = System.nanoTime();
            return;
        }

        // Timing uses System.nanoTime, whereas Explosion uses gp.nanoTime.
        int frame = (int)((System.nanoTime() - time_shown) / 1000000 / msec_1_frame);

        // After 64 frames, about 1280 ms, the loop starts again.
        if (frame >= images.length) {
            time_shown = System.nanoTime();
            frame = 0;
        }

        // A negative frame appears when time_shown is ahead of the current time; it is reset to
        // start over.
        if (frame < 0) {
            time_shown = System.nanoTime();
            frame = 0;
        }

        // With a 40 px block, x moves left by about 18.2 px and y by 4 px, and the flame is drawn
        // at 80 by 80. Any exception from the draw call is swallowed.
        try {
            batch.draw(images[frame], x + x_offset - width/2.2f, 
                gp.convertY(y + y_offset - gp.BLOCK_SIZE/10, height*2), 
                width*2, height*2);
        } catch (Exception e) {}
    }
}
