/*
 * A mine at a given position that, once started, counts down from 3 to 0, one step per second of
 * gp.nanoTime, and draws a texture chosen by that count. start sets the count to 3 and update
 * lowers it. draw picks green for a negative count and one of three red textures for 1 to 3.
 * getState and applyState carry position and count as a semicolon-separated string.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Mine extends GameObject{

	/**
	 * Any negative value draws green and is left unchanged by update.
	 */
	public int status = -1;
	
	float scale = 1.0f;
	/**
	 * width is set equal to height, so the mine is square, and both timestamps start at
	 * construction time.
	 */
	public Mine(MyGdxGame gp, Texture img_green, Texture img_red3, Texture img_red2, Texture img_red1, int x, int y, int height, int status)
	{
		this.gp = gp;
		this.img_green = img_green;
		this.img_red3 = img_red3;
		this.img_red2 = img_red2;
		this.img_red1 = img_red1;
		this.x = x;
		this.y = y;
		dy = 0;
		this.height = height;
		width = this.height;
		
		time_shown = gp.nanoTime();
		time_started = time_shown;
		
		this.status = status;
	}
	
	public String getState()
	{
		String ans = "";
		ans+= this.x + ";";
		ans+= this.y + ";";
		ans+= this.status;
		
		return ans;
	}
	
	/**
	 * Any string that does not split into exactly three parts is ignored, and a malformed number
	 * throws NumberFormatException. Resetting time_started makes the next decrement come a full
	 * second after the state is applied: status 3 applied at time t drops to 2 at t+1000 ms.
	 */
	public void applyState(String st)
	{
		String[] parts = st.split(";");
		if(parts.length != 3)
			return;
		this.x = Float.parseFloat(parts[0]);
		this.y = Float.parseFloat(parts[1]);
		this.status = Integer.parseInt(parts[2]);		
		time_started = gp.nanoTime();
	}
	
	Texture img_green;
	Texture img_red3;
	Texture img_red2;
	Texture img_red1;	
	
	MyGdxGame gp;
	
	Long time_started;
	Long time_shown;
	
	public void start()
	{
		this.status = 3;
		time_started = gp.nanoTime();
	}
	
	/**
	 * Nanoseconds are divided by 1,000,000 to get milliseconds. Because the clock is reset on each
	 * step, a call that arrives after 2500 ms lowers status by only 1, not 2.
	 */
	public void update()
	{
		if(status <= 0)
			return;
		long elapsed = (gp.nanoTime() - time_started) / 1000000;
		if((int)elapsed >= 1000)
		{
			status -= 1;
			time_started = gp.nanoTime();			
		}
	}
	
	/**
	 * scale is kept in the field, so later calls to the five-argument draw reuse the last scale
	 * passed.
	 */
	public void draw(SpriteBatch batch, int st_x, int st_y, int screen_width, int screen_height, float s) {
		scale = s;
		draw(batch, st_x, st_y, screen_width, screen_height);
	}
	
	public void draw(SpriteBatch batch, int st_x, int st_y, int screen_width, int screen_height) 
	{
		// A negative status draws green; 0 and statuses above 3 draw nothing.
		if(status < 0)
			batch.draw(img_green, (int) (scale*x) + st_x, gp.convertY((int) (scale*y) + st_y, (int)(scale*height)), (int)(scale*gp.BLOCK_SIZE), (int)(scale*gp.BLOCK_SIZE));
		else if(status == 3)
			batch.draw(img_red3, (int) (scale*x) + st_x, gp.convertY((int)(scale*y) + st_y, (int)(scale*height)), (int)(scale*gp.BLOCK_SIZE), (int)(scale*gp.BLOCK_SIZE));
		else if(status == 2)
			batch.draw(img_red2, (int) (scale*x) + st_x, gp.convertY((int)(scale*y) + st_y, (int)(scale*height)), (int)(scale*gp.BLOCK_SIZE), (int)(scale*gp.BLOCK_SIZE));
		else if(status == 1)
			batch.draw(img_red1, (int) (scale*x) + st_x, gp.convertY((int)(scale*y) + st_y, (int)(scale*height)), (int)(scale*gp.BLOCK_SIZE), (int)(scale*gp.BLOCK_SIZE));
	}
}
