/*
 * Moves a small square shot that a cannon fires sideways by twice the base pacman speed on each
 * update, and draws it as a filled pale-yellow rectangle. Creating a bullet plays the shot sound
 * when the "last_sound" preference is "1". Its position, size, direction and creation time can be
 * written to and read back from a semicolon-separated string.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class Bullet extends GameObject {

    MyGdxGame gp;
    boolean is_right = false;
    Long time_shown;
    Cannon issued_by;

    public Bullet(MyGdxGame gp, int x, int y, boolean is_right, Cannon issued_by) {

        this.gp = gp;
        
        this.x = x; 
        this.y = y; 
        this.issued_by = issued_by;

        // The side is 3/20 of a block; a 40 px block gives (int)6.0 = 6.
        this.height = (int)(gp.BLOCK_SIZE*3 / 20f);
        this.width = (int)(gp.BLOCK_SIZE*3 / 20f);

        this.is_right = is_right;


        this.time_shown = gp.nanoTime();

        if (gp.game.prefs.get("last_sound").equals("1"))
            gp.mpShot.play();
    }

    public void update() {
        if (is_right)
            x += gp.game.SPEED_PACMAN_BASE * 2f;
        else
            x -= gp.game.SPEED_PACMAN_BASE * 2f;
    }


    public void draw(SpriteBatch batch, int x_offset, int y_offset) {
        // The sprite batch is ended before the shape renderer begins and is begun again
        // afterwards, because the two cannot draw at the same time; the caller gets its batch back
        // in the begun state.
        batch.end();
        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        gp.shapeRenderer.setColor(new Color(1, 1, 0.647058823529412f, 1));

        // No scale is applied here, unlike Block and Cannon.
        gp.shapeRenderer.rect(x + x_offset, gp.convertY(y+y_offset, height), width, height);

        gp.shapeRenderer.end();
        batch.begin();
    }

    /**
     * The fields are x;y;width;height;direction flag;time_shown, and issued_by is not written.
     */
    public String getState() {
        String s = "";
        s += x+";";
        s += y+";";
        s += width+";";
        s += height+";";
        s += (is_right?"1":"0")+";";
        s += time_shown;
        return s;
    }

    public void setState(String state) {
        String[] sa = state.split(";");

        // Each field is read only if it is present, so a shorter string updates the leading fields
        // and leaves the rest as they were.
        if (sa.length > 0)
            x = Float.parseFloat(sa[0]);
        if (sa.length > 1)
            y = Float.parseFloat(sa[1]);
        if (sa.length > 2)
            width = Integer.parseInt(sa[2]);
        if (sa.length > 3)
            height = Integer.parseInt(sa[3]);
        if (sa.length > 4)
            is_right = sa[4].equals("1");
        if (sa.length>5)
            time_shown = Long.parseLong(sa[5]);
    }
}
