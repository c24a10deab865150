/*
 * Animates a cannon on a grid cell that fires a Bullet into the game's bullet list at random
 * intervals. update waits for next_shot_time, then StartShot adds the bullet and schedules the
 * next shot; later updates step through an 8-frame sprite strip and return to idle after the last
 * frame. is_right mirrors the sprite and sets which way the bullet flies. The timing and frame
 * state can be saved to and restored from a string.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Cannon extends GameObject {

    /**
     * This is the total animation time in ms; with 8 frames the delay is 400 / 8 = 50 ms per
     * frame.
     */
    int loop_time=400;
    private static int frames_count=8; 
    private long delay, startTime;

    MyGdxGame gp;
    TextureRegion[] frames;
    public int currentFrame;
    public boolean is_right = false;

    public boolean is_shot = false;
    public long next_shot_time = 0;

    float scale = 1;

    /**
     * Frames are cut side by side from bcannon, with frame i starting at i * 640.
     */
    public static int FRAME_WIDTH=640;
    public static int FRAME_HEIGHT=640;


    public Cannon(MyGdxGame gp, boolean is_right, int line, int column) {

        this.gp = gp;
        delay = loop_time / frames_count;

        this.x = column * gp.BLOCK_SIZE;
        this.y = line * gp.BLOCK_SIZE;
        this.is_right = is_right;
        width = gp.BLOCK_SIZE;
        height = gp.BLOCK_SIZE;

        frames = new TextureRegion[frames_count];

        for (int i = 0; i < frames.length; i++) {
            frames[i] = new TextureRegion(
                gp.bcannon, 
                i * FRAME_WIDTH, 0, // start position of source
                FRAME_WIDTH, FRAME_HEIGHT//size of one frame within source
            );//frames[i] = extracted sub-image
        }
        
        currentFrame = 0;

        AssignShotTime();
    }

    public void AssignShotTime() {
        // randInt(4,8) seconds are turned into nanoseconds. The l suffix keeps the product a long,
        // because 8 * 1000000000 does not fit in an int.
        this.next_shot_time = gp.nanoTime() + MyGdxGame.randInt(4,8) * 1000000000l;
    }

    public void update() {

        if (!is_shot) {
            // Shot scheduling uses gp.nanoTime, while the frame stepping below uses
            // System.nanoTime.
            if (gp.nanoTime() >= next_shot_time) {
                StartShot();
            }

        } else {
            // update frame
            if ( (System.nanoTime()-startTime)/1000000 > delay) {
                // Moves at most one frame per update, so a low update rate stretches the
                // animation.
                currentFrame++;
                startTime = System.nanoTime();
            }
            
            // The reset happens in the same update that made currentFrame equal to frames.length,
            // so draw never indexes past the array.
            if (currentFrame == frames.length) {
                currentFrame = 0;

                is_shot = false;
            }
        }
    }

    public void StartShot() {
        is_shot = true;

        // Zero makes the first elapsed-time check in update pass at once, so the first frame
        // advance is immediate.
        this.startTime = 0;

        AssignShotTime();

        // The bullet starts at the block's horizontal middle and 35% of the way down; x = 200, y =
        // 120 with a 40 px block gives (220, 134).
        gp.game.bullets.add(new Bullet(gp, (int)(x + gp.BLOCK_SIZE*0.5f), (int)(y + gp.BLOCK_SIZE*0.35f), is_right, this));
    }

    public void draw(SpriteBatch batch, int x_offset, int y_offset, float scale) {
        this.scale = scale;
        draw(batch, x_offset, y_offset);
    }
        
    public void draw(SpriteBatch batch, int x_offset, int y_offset) {

        if (!is_right) {
            batch.draw(frames[currentFrame], scale * x + x_offset,
                gp.convertY(scale * y+y_offset, (int)(scale * height)),  
                scale * width , scale * height);

        } else {
            // Facing right draws from the right edge with a negative width, which flips the
            // texture horizontally in the same place.
            batch.draw(frames[currentFrame], scale * x + x_offset + scale * width, 
                gp.convertY(scale * y+y_offset, (int)(scale * height)),
                - scale * width , scale * height);
        }
    }

    /**
     * The order is x;y;width;height;currentFrame;startTime;is_shot;next_shot_time;is_right, which
     * matches the indexes setState reads.
     */
    public String getState() {
        String s = "";
        s += x+";";
        s += y+";";
        s += width+";";
        s += height+";";
        s += currentFrame+";";
        s += startTime+";";


        s += (is_shot?"1":"0")+";";
        s += next_shot_time+";";
        s += (is_right?"1":"0");
        return s;
    }

    public void setState(String state) {
        String[] sa = state.split(";");

        // Trailing fields that are missing leave their values unchanged.
        if (sa.length > 0)
            x = Float.parseFloat(sa[0]);
        if (sa.length > 1)
            y = Float.parseFloat(sa[1]);
        if (sa.length > 2)
            width = Integer.parseInt(sa[2]);
        if (sa.length > 3)
            height = Integer.parseInt(sa[3]);
        if (sa.length > 4)
            currentFrame = Integer.parseInt(sa[4]);
        if (sa.length > 5)
            startTime = Long.parseLong(sa[5]);
        if (sa.length > 6)
            is_shot = sa[6].equals("1");
        if (sa.length > 7)
            next_shot_time = Long.parseLong(sa[7]);
        if (sa.length > 8)
            is_right = sa[8].equals("1");
    }
}
