/*
 * Holds one maze tile: its pixel position, its grid cell (i, j) and its texture, and writes itself
 * to and reads itself back from a semicolon-separated string. The scaled draw stores the scale it
 * is given, so later calls to the plain draw keep using that scale.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Block extends GameObject {
    
    
    float scale = 1;
    MyGdxGame gp;
    Texture img;
    Long time_shown;

    public int i, j;

    public Block(MyGdxGame gp, Texture img, int x, int y, int size, int i, int j) {

        this.gp = gp;
        this.img = img;
        
        this.x = x; 
        this.y = y; 
        this.dy = 0;
        
        this.height = size;
        this.width = size;
        this.time_shown = gp.nanoTime();
        this.i = i;
        this.j = j;
    }

    /**
     * Produces "x;y;i;j" in the order applyState reads it; a block at 40.0, 80.0 in cell 2, 1
     * gives "40.0;80.0;2;1".
     */
    public String getState() {
        String s = "";
        s += x+";";
        s += y+";";
        s += i+";";
        s += j;
        return s;    
    }

    public void applyState(String state) {
        String[] sa = state.split(";");
        // A string without exactly four fields is ignored and the block keeps its current values.
        if (sa.length != 4)
            return;
        
        x = Float.parseFloat(sa[0]);
        y = Float.parseFloat(sa[1]);
        i = Integer.parseInt(sa[2]);
        j = Integer.parseInt(sa[3]);
    }

    public void update() {
    }

    public void draw(SpriteBatch batch, int x_offset, int y_offset, int sceneWidth, int sceneHeight, float scale) {
        this.scale = scale;
        draw(batch, x_offset, y_offset, sceneWidth, sceneHeight);
    }

    public void draw(SpriteBatch batch, int x_offset, int y_offset, int sceneWidth, int sceneHeight) {

        // The offsets are added after scaling, so they are in screen pixels, and the drawn size
        // comes from BLOCK_SIZE times scale rather than from width.
        batch.draw(img, x_offset + (int)(x*scale), gp.convertY(y_offset + (int)(y*scale), (int)(height*scale)), 
            (int)(gp.BLOCK_SIZE * scale), (int)(gp.BLOCK_SIZE * scale));
    }
}
