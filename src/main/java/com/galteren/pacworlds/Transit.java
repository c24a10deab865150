/*
 * Darkens a single grid cell with a translucent overlay. The constructor converts row and column
 * to a pixel position. draw pauses the sprite batch to fill a 30%-alpha black rectangle,
 * optionally scaled. getState and setState carry position and size as semicolon-separated text.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class Transit extends GameObject
{
    int i;
    int j;
    float scale = 1;
    Texture frame;

    MyGdxGame gp;

    public Transit(MyGdxGame game, int _row, int _col)
    {
        gp = game;
        i = _row;
        j = _col;

        // Column maps to x and row to y: row 2, column 3 with BLOCK_SIZE 32 gives x = 96, y = 64.
        x = j * gp.BLOCK_SIZE;
        y = i * gp.BLOCK_SIZE;

        width = gp.BLOCK_SIZE;
        height = gp.BLOCK_SIZE;

        frame = gp.bblock;
    }
    public void draw(SpriteBatch batch, int dx, int dy, float _scale)
    {
        // The scale stays in the field, so later three-argument draws reuse it.
        scale = _scale;
        draw(batch, dx, dy);
    }
    @Override
    public void draw(SpriteBatch batch, int dx, int dy)
    {
        // The batch is ended before the shape renderer begins and restarted at the end, so the
        // caller's batch is active again on return.
        batch.end();

        // Blending lets the 0.3 alpha darken what is beneath instead of painting opaque black.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        gp.shapeRenderer.setColor(new Color(0, 0, 0, 0.3f));
        gp.shapeRenderer.rect(scale*x+dx,
                gp.convertY(scale*y+dy, (int)(scale*height)),
                scale*width, scale*height);
        gp.shapeRenderer.end();

        Gdx.gl.glDisable(GL20.GL_BLEND);
        batch.begin();
    }
    public String getState()
    {
        return x + ";" + y + ";" + width + ";" + height;
    }
    public void setState(String str)
    {
        // Fields are read by position and missing trailing ones keep their values, so "32;64"
        // changes only x and y; a non-numeric token throws NumberFormatException.
        String[] tokens = str.split(";");
        if (tokens.length > 0)
            x = Float.parseFloat(tokens[0]);
        if (tokens.length > 1)
            y = Float.parseFloat(tokens[1]);
        if (tokens.length > 2)
            width = Integer.parseInt(tokens[2]);
        if (tokens.length > 3)
            height = Integer.parseInt(tokens[3]);
    }
    public void update ()
    {
    }
}
