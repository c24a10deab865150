/*
 * A bonus item at a fixed position that records when it was placed and reports the milliseconds
 * since then. It is drawn only when it overlaps the visible area, and its position and placement
 * time can be saved to and restored from a string.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public class Cherry extends GameObject {

    Texture img;
    MyGdxGame gp;
    private long time_set;

    public Cherry(MyGdxGame gp, Texture img, int x, int y, int width) {

        this.gp = gp;
        this.x = x; 
        this.y = y; 
        this.width = width;
        this.height = width;
        this.time_set = gp.nanoTime();
        this.img = img;
    }

    public void update() {
    }

    public void draw(SpriteBatch batch, int x_offset, int y_offset, int sceneWidth, int sceneHeight) {

        // The view rectangle is in world coordinates, so the negated offsets give its origin;
        // offsets (-100, -50) make the view start at (100, 50).
        Rectangle rec = new Rectangle(-x_offset, -y_offset, sceneWidth, sceneHeight);
        if (getRectangle().overlaps(rec))
            batch.draw(img, x + x_offset, gp.convertY(y + y_offset, height));
    }

    public long getTimeElapsed() {
        // Dividing by one million gives milliseconds; 2,500,000,000 ns elapsed gives 2500.
        return (int)((gp.nanoTime() - this.time_set)/1_000_000);
    }

    public String getState() {
        String s = "";
        s += x+";";
        s += y+";";
        s += time_set;
        return s;    
    }

    public void applyState(String state) {
        String[] sa = state.split(";");
        // A string without exactly three fields is ignored.
        if (sa.length != 3)
            return;
        
        x = Float.parseFloat(sa[0]);
        y = Float.parseFloat(sa[1]);
        time_set = Long.parseLong(sa[2]);
    }
}
