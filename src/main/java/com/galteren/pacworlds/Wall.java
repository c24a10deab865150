/*
 * Draws one wall cell. Type 105 uses the shared block texture; every other type becomes one or two
 * light-red rectangles, laid out by wtype and inset by margins fixed in the constructor. The
 * scaled draw stores the scale and delegates; the plain draw culls each rectangle against the
 * screen and fills it with the shape renderer.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

public class Wall extends GameObject
{
    MyGdxGame gp;
    public int rnd = 0;
    public boolean is_edge = false;
    int wtype;
    public int i;
    public int j;
    int dw;
    int dh;
    float scale = 1;

    public Wall(MyGdxGame game, int type, int _x, int _y, int blockSize, boolean is_edge, int _row, int _col)
    {
        gp = game;
        x = _x;
        y = _y;
        width = blockSize;
        height = blockSize;
        wtype = type;
        this.is_edge = is_edge;
        i = _row;
        j = _col;
        // Margins for the typed shapes: blockSize 32 gives dw = dh = (int)(32 × 0.357…) = 11.
        double decrease_K = 0.35714285714285714285714285714286;
        dw = (int)(width*decrease_K);
        dh = (int)(height*decrease_K);
    }
    public void draw(SpriteBatch batch, int dx, int dy, int screen_width, int screen_height, float _scale)
    {
        // Kept in the field, so later five-argument draws reuse this scale.
        scale = _scale;
        draw(batch, dx, dy, screen_width, screen_height);
    }
    @Override
    public void draw(SpriteBatch batch, int dx, int dy, int screen_width, int screen_height)
    {
        // Sized from BLOCK_SIZE, not from this wall's width.
        if (wtype == 105)
            batch.draw(
                gp.bblock,
                (int)(scale*x) + dx,
                gp.convertY((int)(scale*y) + dy, (int)(scale*height)),
                (int)(scale*gp.BLOCK_SIZE),
                (int)(scale*gp.BLOCK_SIZE));
        else {
            // Every branch assigns r, so it is never null at the overlap test; r1 stays null for
            // types 6, 7, 12 to 15 and the fallback.
            Rectangle r = null;
            Rectangle r1 = null;

            if (wtype == 2) {
                // A band of height height − 2·dh reaching one side edge, plus a bar along the top
                // or bottom: with size 32, r is at (x+11, y+11), 21×10, and r1 at (x+11, y+21),
                // 10×11.
                r = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * (width - dw)), (int) (scale * (height - dh * 2)));
                r1 = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * (y + height - dh)) + dy, (int) (scale * (width - dw * 2)), (int) (scale * dh));
            } else if (wtype == 3) {
                // Type 3 starts the band at x; types 4 and 5 mirror 3 and 2 with the bar at y.
                r = new Rectangle((int) (scale * x) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * (width - dw)), (int) (scale * (height - dh * 2)));
                r1 = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * (y + height - dh)) + dy, (int) (scale * (width - dw * 2)), (int) (scale * dh));
            } else if (wtype == 4) {
                r = new Rectangle((int) (scale * x) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * (width - dw)), (int) (scale * (height - dh * 2)));
                r1 = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * y) + dy, (int) (scale * (width - dw * 2)), (int) (scale * dh));
            } else if (wtype == 5) {
                r = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * (width - dw)), (int) (scale * (height - dh * 2)));
                r1 = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * y) + dy, (int) (scale * (width - dw * 2)), (int) (scale * dh));
            } else if (wtype == 6) {
                // A single full-width band; type 7 is its full-height counterpart.
                r = new Rectangle((int) (scale * x) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * width), (int) (scale * (height - dh * 2)));
            } else if (wtype == 7) {
                r = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * y) + dy, (int) (scale * (width - dw * 2)), (int) (scale * height));
            } else if (wtype == 8) {
                // Types 8 and 10 put a dw-wide stub on the left or right of a full-height centre
                // band.
                r = new Rectangle((int) (scale * x) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * dw), (int) (scale * (height - dh * 2)));
                r1 = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * y) + dy, (int) (scale * (width - dw * 2)), (int) (scale * height));
            } else if (wtype == 9) {
                // Types 9 and 11 put a dh-tall stub at y or at y + height − dh on a full-width
                // band.
                r = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * y) + dy, (int) (scale * (width - dw * 2)), (int) (scale * dh));
                r1 = new Rectangle((int) (scale * x) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * width), (int) (scale * (height - dh * 2)));
            } else if (wtype == 10) {
                r = new Rectangle((int) (scale * (x + width - dw)) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * dw), (int) (scale * (height - dh * 2)));
                r1 = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * y) + dy, (int) (scale * (width - dw * 2)), (int) (scale * height));
            } else if (wtype == 11) {
                r = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * (y + height - dh)) + dy, (int) (scale * (width - dw * 2)), (int) (scale * dh));
                r1 = new Rectangle((int) (scale * x) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * width), (int) (scale * (height - dh * 2)));
            } else if (wtype == 12) {
                // Height height − dh: type 12 reaches y + height, type 13 reaches y.
                r = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * (width - dw * 2)), (int) (scale * (height - dh)));
            } else if (wtype == 13) {
                r = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * y) + dy, (int) (scale * (width - dw * 2)), (int) (scale * (height - dh)));
            } else if (wtype == 14) {
                // Width width − dw: type 14 reaches x, type 15 reaches x + width.
                r = new Rectangle((int) (scale * x) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * (width - dw)), (int) (scale * (height - dh * 2)));
            } else if (wtype == 15) {
                r = new Rectangle((int) (scale * (x + dw)) + dx, (int) (scale * (y + dh)) + dy, (int) (scale * (width - dw)), (int) (scale * (height - dh * 2)));
            } else {
                // Inset by a seventh per side: size 32 gives sx = sy = 4 and a 24×24 square.
                int sx = (int) (width * 0.14285714285714285714285714285714);
                int sy = (int) (height * 0.14285714285714285714285714285714);
                r = new Rectangle((int) (scale * (x + sx)) + dx, (int) (scale * (y + sy)) + dy, (int) (scale * (width - sx * 2)), (int) (scale * (height - sy * 2)));
            }
            // r and r1 already include dx and dy, so culling uses screen coordinates from 0, 0.
            Rectangle screen_rect = new Rectangle(0, 0, screen_width - 1, screen_height - 1);
            if (r.overlaps(screen_rect)) {
                // The batch is paused around each fill and restarted before the next piece or the
                // return.
                batch.end();
                gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                gp.shapeRenderer.setColor(new Color(1, 0.3921568627450980392156862745098f, 0.3921568627450980392156862745098f, 1));
                // Only y is cast to int for gp.convertY; x, width and height stay floats.
                gp.shapeRenderer.rect(r.x, gp.convertY((int)r.y, (int)r.height), r.width, r.height);
                gp.shapeRenderer.end();
                batch.begin();
            }
            if (r1 != null && r1.overlaps(screen_rect)) {
                batch.end();
                gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                gp.shapeRenderer.setColor(new Color(1, 0.3921568627450980392156862745098f, 0.3921568627450980392156862745098f, 1));
                gp.shapeRenderer.rect(r1.x, gp.convertY((int)r1.y, (int)r1.height), r1.width, r1.height);
                gp.shapeRenderer.end();
                batch.begin();
            }
        }
    }
    public void update ()
    {
    }
}
