/*
 * LaserBeam is a beam that grows from its start point as time passes, up to one block long, and
 * slides along its direction on each update at three times speedPacman. It keeps end_x and end_y
 * at the middle of the far tip. draw pauses the sprite batch to paint a filled rectangle, and only
 * when the beam overlaps the viewport.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

public class LaserBeam extends GameObject
{
    String direction;
    Long time_shown;
    public float end_x;
    public float end_y;

    MyGdxGame gp;

    public LaserBeam(MyGdxGame gpIn,int start_x, int start_y, String direction_in)
    {
        gp = gpIn;
        x = start_x;
        y = start_y;
        dy = 0;
        height = 1;
        width = 1;
        direction = direction_in;
        end_x = x;
        end_y = y;
        time_shown = gp.nanoTime();
    }



    public void update()
    {
        // Length grows one unit per 5,000,000 ticks of gp.nanoTime, e.g. 100,000,000 elapsed gives
        // 20, capped at BLOCK_SIZE.
        int length = (int)((gp.nanoTime() - time_shown)  / 5000000);
        if (length > gp.BLOCK_SIZE) length = gp.BLOCK_SIZE;
        if(direction.equals("RIGHT")) {
            // Thickness is a tenth of a block, e.g. BLOCK_SIZE 40 gives 4. For an unrecognised
            // direction nothing changes.
            height = (int) (gp.BLOCK_SIZE*2f / 20);
            width = length;
            x = x + gp.game.speedPacman * 3;
            end_y = y + height/2;
            end_x = x + width;
        }
        else if(direction.equals("LEFT")){
            height = (int) (gp.BLOCK_SIZE*2f / 20);
            width = length;
            x = x - gp.game.speedPacman * 3;
            end_y = y + height/2;
            // Leftward beams put their tip at x minus the length, and upward ones at y minus the
            // length.
            end_x = x - width;
        }
        else if(direction.equals("TOP")){
            width = (int) (gp.BLOCK_SIZE*2f / 20);
            height = length;
            y = y - gp.game.speedPacman * 3;
            end_x = x + width/2;
            end_y = y - height;
        }
        else if(direction.equals("BOTTOM")){
            width = (int) (gp.BLOCK_SIZE*2f / 20);
            height = length;
            y = y + gp.game.speedPacman * 3;
            end_x = x + width/2;
            end_y = y + height;
        }
    }

    public void draw(SpriteBatch batch,int absolute_x, int absolute_y, int viewPort_x, int viewPort_y){
        Rectangle m = getRectangle();
        // Negating the camera offset turns the viewport into world coordinates, so it can be
        // compared with the beam's rectangle.
        Rectangle viewPort = new Rectangle(-absolute_x, -absolute_y, viewPort_x, viewPort_y);
        if(m.overlaps(viewPort)) {
            // The batch must end before the shape renderer begins and must start again afterwards,
            // so the caller's batch is left active.
            batch.end();
            gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            gp.shapeRenderer.setColor(new Color(1, 1, 0.64705882f, 1));
            gp.shapeRenderer.rect(absolute_x + x, gp.convertY(absolute_y + y, height), width, height);
            gp.shapeRenderer.end();
            batch.begin();
        }
    }

}
