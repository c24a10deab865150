/*
 * An animated monster whose sprite sheet is cut into six square frames, with a second white sheet
 * shown while the linked Pacman is in neo mode. update advances both animations, and draw chooses
 * which one to show. Near the end of neo the white look flickers by following pac.switch_neo,
 * which Pacman.update toggles. getState and applyState exchange position, direction and the random
 * and manual flags as a semicolon-separated string.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Monster extends GameObject
{
	private Animation animation = new Animation();
	private Animation animation_white = new Animation();
	
	private String move_direction = "";
	private boolean random_move = false;
	
	private Pacman pac;
	
	public String getDirection()
	{
		return move_direction;
	}
	public boolean getRandomMove()
	{
		return random_move;
	}
	public void setRandomMove(boolean val)
	{
		random_move = val;
	}
	
	public String getState()
	{
		String ans = "";
		ans+= this.x + ";";
		ans+= this.y + ";";
		ans+= this.move_direction + ";";
		ans+= (this.random_move ? "1" : "0") + ";";
		ans+= (this.is_manual ? "1" : "0");
		
		return ans;
	}
	
	/**
	 * At least four parts are needed. The fifth part, the manual flag, is optional, so a shorter
	 * string still applies and leaves is_manual as it was. A flag is true only for "1".
	 */
	public void applyState(String st)
	{
		String[] parts = st.split(";");
		if(parts.length < 4)
			return;
		this.x = Float.parseFloat(parts[0]);
		this.y = Float.parseFloat(parts[1]);
		this.move_direction = parts[2];
		this.random_move = parts[3].equals("1");		
		if(parts.length >= 5){
			this.is_manual = parts[4].equals("1");
		}
	}
	
	float scale = 1.0f;
	
	MyGdxGame gp;
	/**
	 * Frames are cut at i * width across each texture, so each sheet must be at least 6 * height
	 * pixels wide: height 60 takes frames at x = 0, 60, 120, 180, 240 and 300. Position starts at
	 * (0,0).
	 */
	public Monster(MyGdxGame gp, Texture images , Texture images_white, Pacman pac, int height)
	{
		this.gp = gp;
		x = 0;
		y = 0;
		dy = 0;
		this.height = height;
		width = height;	
		
		this.pac = pac;
		
		TextureRegion[] sprites = new TextureRegion[6];
		for(int i = 0; i < sprites.length; i++)
			sprites[i] = new TextureRegion(images, i * width, 0, width, height);
		animation.setFrames(sprites);
		animation.setDelay(300);
		
		TextureRegion[] sprites_w = new TextureRegion[6];
		for(int i = 0; i < sprites_w.length; i++)
			sprites_w[i] = new TextureRegion(images_white, i * width, 0, width, height);
		animation_white.setFrames(sprites_w);
		animation_white.setDelay(300);
	}
	
	public void setDirection(String direction_new)
	{
		this.move_direction = direction_new;
	}
	
	/**
	 * Both animations advance on every call, even though only one is drawn, so either one is
	 * current when draw switches.
	 */
	public void update()
	{
		animation.update();
		animation_white.update();
	}
	
	public void draw(SpriteBatch batch, int st_x, int st_y, int screen_width, int screen_height, float s)
	{
		scale = s;
		draw(batch, st_x, st_y, screen_width, screen_height);
	}
	
	public boolean is_manual = false;
	public boolean is_smart = false;
	
	/**
	 * White is drawn while neo is on and elapsed_neo is below the warning time. After that it is
	 * drawn only while switch_neo is true, which gives the flicker. With no Pacman, the normal
	 * animation is always drawn.
	 */
	public void draw(SpriteBatch batch, int st_x, int st_y, int screen_width, int screen_height)
	{
		if(pac!=null)
		{
			if(pac.isNeo() && (pac.elapsed_neo < pac.time_neo_warn_millis || (pac.elapsed_neo >= pac.time_neo_warn_millis && pac.switch_neo)))
			{
				batch.draw(animation_white.getImage(), (int)(scale*x) + st_x, gp.convertY((int)(scale*y) + st_y, (int)(scale*height)), (int)(scale*gp.BLOCK_SIZE), (int)(scale*gp.BLOCK_SIZE));
			}
			else
			{
				batch.draw(animation.getImage(), (int) (scale*x) + st_x, gp.convertY((int)(scale*y) + st_y, (int)(scale*height)), (int)(scale*gp.BLOCK_SIZE), (int)(scale*gp.BLOCK_SIZE));
			}
		}
		else{
			batch.draw(animation.getImage(), (int)(scale*x) + st_x, gp.convertY((int)(scale*y) + st_y, (int)(scale*height)), (int)(scale*gp.BLOCK_SIZE), (int)(scale*gp.BLOCK_SIZE));
		}
	}
}
