/*
 * Renders one square maze-wall tile. The constructor fixes position, size and a kind code. draw
 * either blits screen.block2Image for kind 105, or turns the kind into one or two filled
 * rectangles (strips, corners, T shapes or a padded block). Each rectangle is drawn through
 * screen.shapeRenderer with its y passed through screen.bobOffset. Positions and sizes are
 * multiplied by scale before offsetX/offsetY are added, and drawScaled stores its scale in the
 * field, so that scale persists for later draw calls.
 */
package com.galteren.pacworlds;

import o1.Canvas;
import n1.Color;
import p1.AdController;
import q1.Rect;

public class Obstacle extends BaseSprite {
    /**
     * Shape code read by draw: 105 draws an image, 2 through 15 pick strip layouts, and any other
     * value gets the padded block.
     */
    int kind;
    /**
     * Distance from the left or right edge to the wall strip; computed once in the constructor
     * from the width, so changing width later does not update it.
     */
    int cornerInset;
    /**
     * Vertical counterpart of cornerInset, from the same width-based formula and therefore equal
     * to it.
     */
    int borderInset;
    GameScreen screen;
    /**
     * Factor applied to every position and size in draw; 1.0 until drawScaled sets it, and kept
     * afterwards.
     */
    float scale = 1.0f;
    public boolean enabled;
    public int columns;
    public int rows;
    public int index2 = 0;

    public Obstacle(GameScreen screen, int kind, int x, int y, int w, boolean enabled, int columns, int rows) {
        this.screen = screen;
        this.x = x;
        this.y = y;
        width = w;
        // Tiles are square: height copies width because there is no separate height parameter.
        height = width;
        this.kind = kind;
        this.enabled = enabled;
        this.columns = columns;
        this.rows = rows;
        // Truncated to an int, e.g. w = 14 gives 5, leaving a centred strip of width 14 - 2 * 5 =
        // 4.
        cornerInset = (int) (w * 0.35714285714285715);
        borderInset = (int) (w * 0.35714285714285715);
    }

    /**
     * w and h size the visible area used only for culling. Because r.end() is called before shapes
     * are drawn and r.begin() after, r should be begun on entry and is left begun.
     */
    public void draw(Canvas r, int offsetX, int offsetY, int w, int h) {
        // The image is sized by screen.cellSize rather than this tile's width, and the early
        // return skips the culling test, so it is drawn even when off-screen.
        if(kind == 105){
            r.draw(screen.block2Image,
                    (int)(x*scale) + offsetX,
                    screen.bobOffset((int)(y*scale) + offsetY, (int)(height*scale)),
                    (int)(screen.cellSize*scale),
                    (int)(screen.cellSize*scale)
            );
            return;
        }
        Rect part1 = null;
        Rect part2 = null;

        // With w = 14 and both insets 5: part1 runs from x+5 to x+14 at y+5 with height 4 (centre
        // to right edge); part2 is 4 wide at x+5 from y+9 to the bottom, so the corner joins right
        // and bottom.
        if (kind == 2) {
            part1 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)(((width - cornerInset)*scale)),
                (int)((height - borderInset * 2)*scale)
            );
            part2 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)(((y + height) - borderInset)*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)((borderInset)*scale)
            );

        } else if (kind == 3) {
            // Same centre strip but from x to x+9, so this corner joins left and bottom.
            part1 = new Rect(
                (int)(x*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)(((width - cornerInset)*scale)),
                (int)((height - borderInset * 2)*scale)
            );
            part2 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)(((y + height) - borderInset)*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)((borderInset)*scale)
            );

        } else if (kind == 4) {
            // Joins left and top: part2 starts at y with height borderInset.
            part1 = new Rect(
                (int)(x*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)(((width - cornerInset)*scale)),
                (int)((height - borderInset * 2)*scale)
            );
            part2 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)(y*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)((borderInset)*scale)
            );

        } else if (kind == 5) {
            // Joins right and top.
            part1 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)(((width - cornerInset)*scale)),
                (int)((height - borderInset * 2)*scale)
            );
            part2 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)(y*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)((borderInset)*scale)
            );

        } else if (kind == 6) {
            // Full-width horizontal strip through the middle; part2 stays null.
            part1 = new Rect(
                (int)(x*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)((width)*scale),
                (int)((height - borderInset * 2)*scale)
            );

        } else if (kind == 7) {
            // Full-height vertical strip, e.g. 4 wide at x+5 for w = 14.
            part1 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)(y*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)((height)*scale)
            );

        } else if (kind == 8) {
            // Left stub cornerInset wide plus the full vertical strip in part2, giving a T open to
            // the left.
            part1 = new Rect(
                (int)(x*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)((cornerInset)*scale),
                (int)((height - borderInset * 2)*scale)
            );
            part2 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)(y*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)((height)*scale)
            );

        } else if (kind == 9) {
            // Top stub plus the full horizontal strip.
            part1 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)(y*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)((borderInset)*scale)
            );
            part2 = new Rect(
                (int)(x*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)((width)*scale),
                (int)((height - borderInset * 2)*scale)
            );

        } else if (kind == 10) {
            // Right stub starting at x + width - cornerInset plus the full vertical strip.
            part1 = new Rect(
                (int)(((x + width) - cornerInset)*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)((cornerInset)*scale),
                (int)((height - borderInset * 2)*scale)
            );
            part2 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)(y*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)((height)*scale)
            );

        } else if (kind == 11) {
            // Bottom stub plus the full horizontal strip.
            part1 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)(((y + height) - borderInset)*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)((borderInset)*scale)
            );
            part2 = new Rect(
                (int)(x*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)((width)*scale),
                (int)((height - borderInset * 2)*scale)
            );

        } else if (kind == 12) {
            // Vertical strip from y+5 to the bottom edge (height 14 - 5 = 9).
            part1 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)(((height) - borderInset)*scale)
            );

        } else if (kind == 13) {
            // Vertical strip from the top edge down to y+9.
            part1 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)(y*scale) + offsetY,
                (int)(((width - cornerInset * 2)*scale)),
                (int)(((height) - borderInset)*scale)
            );

        } else if (kind == 14) {
            // Horizontal strip from the left edge to x+9.
            part1 = new Rect(
                (int)(x*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)(((width - cornerInset)*scale)),
                (int)((height - borderInset * 2)*scale)
            );

        } else if (kind == 15) {
            // Horizontal strip from x+5 to the right edge.
            part1 = new Rect(
                (int)((x + cornerInset)*scale) + offsetX,
                (int)((y + borderInset)*scale) + offsetY,
                (int)(((width - cornerInset)*scale)),
                (int)((height - borderInset * 2)*scale)
            );

        } else {
            // Fallback: solid block with small padding.
            int pad = (int) (width * 0.14285714285714285);
            // For w = 14, pad = padY = 2, giving a 10 by 10 block centred in the tile.
            int padY = (int) (height * 0.14285714285714285);
            part1 = new Rect(
                (int)((x + pad)*scale) + offsetX,
                (int)((y + padY)*scale) + offsetY,
                (int)(((width - pad * 2)*scale)),
                (int)((height - padY * 2)*scale)
            );
        }

        // Only parts that overlap the visible area are drawn.
        Rect bounds = new Rect(0, 0, (w - 1) * 1.0f, (h - 1) * 1.0f);
        // The test uses the rectangle before bobOffset; bobOffset is applied only to the y passed
        // to the shape renderer.
        if (part1.overlaps(bounds)) {
            // r is ended around the shape drawing and begun again afterwards, so the caller gets
            // it back begun.
            r.end();
            screen.shapeRenderer.begin(AdController.Style.Filled);
            screen.shapeRenderer.setColor(new Color(1f, 0.39215687f, 0.39215687f, 1f));
            screen.shapeRenderer.rect(part1.x, screen.bobOffset((int)part1.y, (int)part1.height), part1.width, part1.height);
            screen.shapeRenderer.end();
            r.begin();
        }
        // part2 is null for the single-strip kinds and the fallback, hence the null check; every
        // branch sets part1.
        if (part2 != null && part2.overlaps(bounds)) {
            r.end();
            screen.shapeRenderer.begin(AdController.Style.Filled);
            screen.shapeRenderer.setColor(new Color(1f, 0.39215687f, 0.39215687f, 1f));
            screen.shapeRenderer.rect(part2.x, screen.bobOffset((int)part2.y, (int)part2.height), part2.width, part2.height);
            screen.shapeRenderer.end();
            r.begin();
        }
    }

    /**
     * The scale is stored on the tile, so a later plain draw call keeps using it until drawScaled
     * is called again.
     */
    public void drawScaled(Canvas r, int offsetX, int offsetY, int w, int h, float scale) {
        this.scale = scale;
        draw(r, offsetX, offsetY, w, h);
    }

}
