/*
 * Grass is a one-block tile placed on a grid cell, drawn with the shared bgrass texture and saved
 * to or restored from a semicolon-separated string. It never changes on its own, since update is
 * empty, so only setState or direct field writes move it. getState and setState share one field
 * order.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Grass extends GameObject
{
    public String move_direction;
    float scale;

    public int row;
    public int col;
    public float old_x;
    public float old_y;


    MyGdxGame gp;
    Texture frame;

    public Grass(MyGdxGame gpIn, int rowIn,int colIn)
    {
        move_direction = "";
        scale = 1;
        gp = gpIn;
        // Pixel position is the grid cell times the block size, e.g. row 2, col 3 with BLOCK_SIZE
        // 32 gives x 96, y 64.
        x = colIn*gp.BLOCK_SIZE;
        y = rowIn*gp.BLOCK_SIZE;
        row = rowIn;
        col = colIn;
        old_x = x;
        old_y = y;
        width = gp.BLOCK_SIZE;
        height = gp.BLOCK_SIZE;
        frame = gp.bgrass;
    }

    public void draw(SpriteBatch batch,int absolute_x, int absolute_y, float scale){
        // The scale is kept, so later calls to the three-argument draw reuse the last scale given.
        this.scale = scale;
        draw(batch,absolute_x, absolute_y);
    }

    public void draw(SpriteBatch batch,int absolute_x,int absolute_y){
        // The world position is scaled and then shifted by the camera offset, and the drawn size
        // is the scaled block size, not width or height.
        batch.draw(frame, absolute_x + (x  * scale), gp.convertY(absolute_y + (y *scale), (int)(gp.BLOCK_SIZE*scale)),(int)(gp.BLOCK_SIZE*scale),(int)(gp.BLOCK_SIZE*scale));
    }

    public void update(){}

    public String getState(){
        // The order here fixes the indices that setState reads.
        return x + ";" + y + ";" + width + ";" + height + ";" + row + ";" + col + ";" + move_direction + ";" + old_x + ";" + old_y;
    }

    public void setState(String data){
        // Missing trailing fields keep their current values, and a field that does not parse
        // throws NumberFormatException.
        String []arr = data.split(";");
        if(arr.length > 0){
            x = Float.parseFloat(arr[0]);
        }
        if(arr.length > 1){
            y = Float.parseFloat(arr[1]);
        }
        if(arr.length > 2){
            width =  Integer.parseInt(arr[2]);
        }
        if(arr.length > 3){
            height =  Integer.parseInt(arr[3]);
        }
        if(arr.length > 4){
            row =  Integer.parseInt(arr[4]);
        }
        if(arr.length > 5){
            col =  Integer.parseInt(arr[5]);
        }
        if(arr.length > 6){
            move_direction = arr[6];
        }
        if(arr.length > 7){
            old_x = Float.parseFloat(arr[7]);
        }
        if(arr.length > 8){
            old_y = Float.parseFloat(arr[8]);
        }
    }
}
