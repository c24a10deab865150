/*
 * Lasergun is a sprite drawn at a scaled position that bobs up and down over time. Each draw call
 * updates counter, which is a vertical offset, through a three-phase state machine timed by
 * gp.nanoTime. The offset rises once from 0, then swings back and forth between about minus and
 * plus a tenth of a block. getState and applyState carry only x and y.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Lasergun extends GameObject
{
    MyGdxGame gp;
    Integer counter;
    Long time_shown;

    int direction_move;

    public boolean is_cool;
    float scale;

    Texture img;

    public Lasergun(MyGdxGame gpIn, Texture img, int x_in, int y_in, int height, boolean is_cool)
    {
        direction_move = 0;
        scale = 1;
        gp = gpIn;
        this.img = img;
        x = x_in;
        y = y_in;
        dy = 0;
        this.height = height;
        width = height;
        // counter holds the current vertical bob offset, in unscaled units.
        counter = 0;
        time_shown = gp.nanoTime();
        this.is_cool = is_cool;
    }


    public String getState(){
        return x + ";" + y;
    }

    /**
     * Only a string with exactly two fields is applied, and any other string is ignored.
     */
    public void applyState(String data){
        String []arr = data.split(";");
        if(arr.length != 2){
            return;
        }
        this.x = Float.parseFloat(arr[0]);
        this.y = Float.parseFloat(arr[1]);
    }

    public void draw(SpriteBatch batch, int absolute_x, int absolute_y, int viewPort_x, int viewPort_y, float scale){
        this.scale = scale;
        draw(batch, absolute_x, absolute_y, viewPort_x, viewPort_y);
    }

    public void draw(SpriteBatch batch,int absolute_x, int absolute_y, int viewPort_x, int viewPort_y){
        // With BLOCK_SIZE 40 the limit is 4. Phase 0 counts up from 0 and switches at 5. Phase 1
        // counts down from 4 and switches at -5. Phase 2 counts up from -4 and switches at 5, so
        // phases 1 and 2 then alternate. Each step takes 50,000,000 ticks.
        if(direction_move == 0)
            {
                counter = (int) ((gp.nanoTime() - time_shown) / 50000000); //50000000 = 0.05 sec
                if (counter > gp.BLOCK_SIZE /10)
                {
                    time_shown = gp.nanoTime();
                    direction_move = 1;
                }
            }
        else if(direction_move == 1){
            counter = gp.BLOCK_SIZE/10 - (int) ((gp.nanoTime() - time_shown) / 50000000); //50000000 = 0.05 sec
            if(counter < -gp.BLOCK_SIZE /10){
                time_shown = gp.nanoTime();
                direction_move = 2;
            }
        }
        else if(direction_move == 2){
            counter = -gp.BLOCK_SIZE/10 + (int) ((gp.nanoTime() - time_shown) / 50000000); //50000000 = 0.05 sec
            if(counter > gp.BLOCK_SIZE /10){
                time_shown = gp.nanoTime();
                direction_move = 1;
            }
        }

        // The bob offset is scaled and added after the y conversion, and the sprite is always one
        // block square.
        batch.draw(img, (int)(x  * scale) + absolute_x, gp.convertY(((int)(y  * scale)) + absolute_y, (int)(height * scale)) + (int)(counter * scale), (int)(gp.BLOCK_SIZE * scale),(int)(gp.BLOCK_SIZE * scale));
    }
    public void update(){}
}
