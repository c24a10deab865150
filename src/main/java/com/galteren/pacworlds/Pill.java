/*
 * An animated pill at a fixed position. A six-frame sprite sheet is played with a delay of 130 and
 * drawn scaled from the block size, and the position is saved and restored as an "x;y" string.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Pill extends GameObject
{
	private Animation animation = new Animation();
	
	float scale = 1.0f;
	MyGdxGame gp;
	/**
	 * Frames are taken at i * width, and width equals height, so the sheet must be six square
	 * frames wide.
	 */
	public Pill(MyGdxGame gp, Texture images, int x, int y, int height)
	{
		this.gp = gp;
		this.x = x;
		this.y = y;
		dy = 0;
		this.height = height;
		width = this.height;
		
		TextureRegion[] sprites = new TextureRegion[6];
		for(int i = 0; i < sprites.length; i++)
			sprites[i] = new TextureRegion(images, i * width, 0, width, this.height);
		animation.setFrames(sprites);
		animation.setDelay(130);
	}
	
	public String getState()
	{
		String ans = "";
		ans+= this.x + ";";
		ans+= this.y;
		
		return ans;
	}
	
	/**
	 * Any string that does not split into exactly two parts is ignored.
	 */
	public void applyState(String st)
	{
		String[] parts = st.split(";");
		if(parts.length != 2)
			return;
		this.x = Float.parseFloat(parts[0]);
		this.y = Float.parseFloat(parts[1]);		
	}
	
	public void update()
	{
		animation.update();
	}
	
	public void draw(SpriteBatch batch, int st_x, int st_y, int screen_width, int screen_height, float s)
	{
		scale = s;
		draw(batch, st_x, st_y, screen_width, screen_height);
	}
	
	/**
	 * The drawn size comes from gp.BLOCK_SIZE times scale, not from width: if BLOCK_SIZE were 64,
	 * scale 0.5 would draw a 32-pixel square.
	 */
	public void draw(SpriteBatch batch, int st_x, int st_y, int screen_width, int screen_height)
	{
		batch.draw(animation.getImage(), (int) (scale*x) + st_x, gp.convertY((int) (scale*y) + st_y, (int)(scale*height)), (int)(scale*gp.BLOCK_SIZE), (int)(scale*gp.BLOCK_SIZE));
	}
}
