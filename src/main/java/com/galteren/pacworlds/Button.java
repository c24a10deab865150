package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

/**
 * An on-screen button with a texture and a string tag; pressed tests a point against its rectangle
 * and returns false while the button is hidden. A button tagged "cloud" also blinks a play icon
 * over itself, showing it for about 3 seconds and hiding it for about 1 second.
 */
public class Button {
    boolean visible = true;
    int x, y, w, h, direction=1;
    float counter=0;
    Texture bmp;
    String tag;
    long play_shown_time = 0;
    boolean play_shown = false;
    MyGdxGame gp;

    Button(MyGdxGame gp, int x, int y, int w, int h, Texture bmp, String tag) {
        this.gp = gp;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.tag = tag;
        this.bmp = bmp;
    }

    public void setImage(Texture bmp) {
        this.bmp = bmp;
    }

    public void draw(SpriteBatch batch) {
        if (!visible)   return;

        // y is converted only when drawing, while pressed tests against the raw y, so input points
        // must be in the same unconverted space.
        batch.draw(bmp, x, gp.convertY(y, h), w,h);

        if (tag.equals("cloud")) {

            if (play_shown) {
                batch.draw(gp.btn_play_maze, 
                    x+w/3, gp.convertY((int)(y+h/2.5f), h/3),
                    w/3,h/3);

                // Nanoseconds divided by 1,000,000 give milliseconds. The blink only switches
                // while draw runs, so it pauses while the button is hidden or not drawn.
                if ((System.nanoTime() - play_shown_time) / 1000000 > 3000) {
                    play_shown = false;
                    play_shown_time = System.nanoTime();
                }

            } else if ((System.nanoTime() - play_shown_time) / 1000000 > 1000) {
                play_shown = true;
                play_shown_time = System.nanoTime();
            }
        }
    }

    


    public boolean pressed(int x_input, int y_input) {
        if(!visible)
            return false;

        // A new Rectangle is built on every check.
        return new Rectangle(x, y, w, h).contains(x_input, y_input);
    }
}
