/*
 * A collectable dot drawn as a white filled circle with a pink one inside, placed in the grid cell
 * at map_row, map_col. The constructor keeps the full cell rectangle for the screen check and sets
 * the object's own bounds to the outer circle, centred in the cell. draw skips cells off the
 * screen, then ends the sprite batch, draws the circles with gp.shapeRenderer, and begins the
 * batch again.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;

public class Point extends GameObject
{
	float scale = 1.0f;
	
	MyGdxGame gp;
	
	/**
	 * The inner radius is 0.16 of the cell size: size 90 gives (int)(90*0.4*36/90) = 14, so the
	 * outer radius is 16, x is the cell x plus 45 minus 16, and the bounds are 32 wide.
	 */
	public Point(MyGdxGame gp, int x, int y, int size, int i, int j)
	{
		this.gp = gp;
		this.full_x = x;
		this.full_y = y;
		this.full_width = size;
		this.full_height = size;
		this.map_row = i;
		this.map_col = j;
		inner_r = (int)(size * 0.4f * 36.0f / 90.0f);
		outer_r = inner_r + 2;
		this.x = x + size/2 - outer_r;
		this.y = y + size/2 - outer_r;
		this.width = outer_r * 2;
		this.height = outer_r * 2;
	}
	
	int full_x, full_y, full_width, full_height;
	public int map_row, map_col;
	
	int inner_r;
	int outer_r;
	
	public void update()
	{
		
	}
	
	public void draw(SpriteBatch batch, int st_x, int st_y, int screen_width, int screen_height, float s)
	{
		scale = s;
		draw(batch, st_x, st_y, screen_width, screen_height);
	}
	
	public void draw(SpriteBatch batch, int st_x, int st_y, int screen_width, int screen_height)
	{
		// Skips the point when its scaled cell lies outside the (0,0,screen_width,screen_height) area.
		Rectangle game_world = new Rectangle(0, 0, screen_width, screen_height);
		Rectangle my_vision = new Rectangle(full_x*scale + st_x, full_y*scale + st_y, full_width*scale, full_height*scale);
		if(!my_vision.overlaps(game_world))
			return;
		// The SpriteBatch is ended before the ShapeRenderer draws and is begun again at the end,
		// so the caller gets back a begun batch.
		batch.end();
		gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		gp.shapeRenderer.setColor(new Color(1.0f, 1.0f, 1.0f, 1));//white circle
		// The centre's y is the converted cell corner plus half the scaled cell height.
		gp.shapeRenderer.circle((int)((full_x + full_width/2)*scale) + st_x, gp.convertY((int)(full_y*scale) + st_y, (int)(full_height*scale)) + (int)(full_height*scale/2), (int)(outer_r*scale)); // x, y, radius
		gp.shapeRenderer.end();
		gp.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
		gp.shapeRenderer.setColor(new Color(1.0f, 192/255f, 203/255f, 1));//pink circle
		gp.shapeRenderer.circle(st_x + (int)((full_x + full_width/2)*scale), gp.convertY(st_y + (int)(full_y*scale), (int)(full_height*scale)) + (int)(full_height*scale/2), (int)(inner_r*scale)); // x, y, radius
		gp.shapeRenderer.end();
		batch.begin();
	}
}
