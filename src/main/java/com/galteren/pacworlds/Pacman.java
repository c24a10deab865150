/*
 * The player figure. It holds die, win, neo and normal animations plus a current one, timed neo
 * mode, a shot-limited laser and the moving direction. update runs each frame: it expires neo
 * after time_neo_millis, toggles the flicker flags during the warning phases, and picks and
 * advances the animation that matches the state. draw then shows either the last die or win frame,
 * once that animation has played, or the current frame turned to face the direction with an
 * optional laser spark. setDied and setWin clear the directions and restart their animations.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Pacman extends GameObject
{
	private Animation animation = new Animation();
	private Animation animation_normal = new Animation();
	private Animation animation_die = new Animation();
	private Animation animation_win = new Animation();
	private Animation animation_neo = new Animation();
	
	private String move_direction = "";
	private String last_direction = "";
	
	private boolean play_once = false;
	private boolean died = false;
	private boolean win = false;
	private boolean neo = false;
	private boolean teleported = false;
	private boolean laser = false;
	private long time_start_neo, time_start_laser;
	private long time_switch = 0;
	private long time_switch_laser = 0;

	public boolean switch_neo = true;
	public boolean switch_laser = true;
	
	/**
	 * Each sheet is cut into 12 frames of 512x512 pixels whatever the height, so a sheet must be
	 * 6144 pixels wide; height only sets the drawn size. Normal and neo share the delay of 45,
	 * which lets update keep their frames in step.
	 */
	public Pacman(MyGdxGame gp, Texture images, Texture images_die, Texture images_win, Texture images_neo, int height)
	{
		this.gp = gp;
		x = 0;
		y = 0;
		dy = 0;
		this.height = height;
		width = this.height;
		
		TextureRegion[] sprites = new TextureRegion[12];
		for(int i = 0; i < sprites.length; i++)
			sprites[i] = new TextureRegion(images, i * 512, 0, 512, 512);
		animation_normal.setFrames(sprites);
		animation_normal.setDelay(5 * 9);
		
		TextureRegion[] sprites_die = new TextureRegion[12];
		for(int i = 0; i < sprites_die.length; i++)
			sprites_die[i] = new TextureRegion(images_die, i * 512, 0, 512, 512);
		animation_die.setFrames(sprites_die);
		animation_die.setDelay(100);
		
		TextureRegion[] sprites_win = new TextureRegion[12];
		for(int i = 0; i < sprites_win.length; i++)
			sprites_win[i] = new TextureRegion(images_win, i * 512, 0, 512, 512);
		animation_win.setFrames(sprites_win);
		animation_win.setDelay(100);
		
		TextureRegion[] sprites_neo = new TextureRegion[12];
		for(int i = 0; i < sprites_neo.length; i++)
			sprites_neo[i] = new TextureRegion(images_neo, i * 512, 0, 512, 512);
		animation_neo.setFrames(sprites_neo);
		animation_neo.setDelay(5 * 9);
		
		animation = animation_normal;
		spark_reg = new TextureRegion(gp.bspark, 0, 0, gp.bspark.getWidth(), gp.bspark.getHeight());
	}
	
	/**
	 * Restarts the neo timer even if neo is already active. switch_neo is set true so the monsters
	 * begin in their white look.
	 */
	public void setNeo()
	{
		this.neo = true;
		time_start_neo = gp.nanoTime();
		
		switch_neo = true;
		time_switch = 0;
	}
	
	/**
	 * New shots add to any that remain: 3 left plus laser_max_shots 20 gives 23. The laser stays
	 * on until update sees the count reach zero.
	 */
	public void setLaser(boolean is_cool)
	{
		this.laser = true;
		time_start_laser = gp.nanoTime();
		
		switch_laser = true;
		time_switch_laser = 0;
		
		this.laser_shots += laser_max_shots;
		laser_is_cool = is_cool;
	}
	
	public void setTeleported()
	{
		this.teleported = true;
	}
	
	public void resetTeleported()
	{
		this.teleported = false;
	}
	
	public boolean isNeo()
	{
		return this.neo;
	}
	
	public boolean isTeleported()
	{
		return this.teleported;
	}
	
	public boolean isPlayingOnce()
	{
		return play_once;
	}
	
	public boolean isDied()
	{
		return died;
	}
	
	public boolean isWin()
	{
		return win;
	}
	
	public boolean isWinOrDead()
	{
		return win || died;
	}
	
	/**
	 * While died is set, draw ignores the direction and uses the right-facing branch. update
	 * switches to the die animation, which starts from frame 0 here.
	 */
	public void setDied(boolean val)
	{
		this.died = val;
		if(this.died)
		{
			move_direction = "";
			last_direction = "";
			play_once = true;
			animation_die.setFrame(0);
		}
		else
		{
			play_once = false;
		}
	}
	
	public void setWin(boolean val)
	{
		this.win = val;
		if(this.win)
		{
			move_direction = "";
			last_direction = "";
			play_once = true;
			animation_win.setFrame(0);
		}
		else
		{
			play_once = false;
		}
	}
	
	public long laser_max_shots = 20;
	public long laser_shots = 0;
	
	public boolean laser_is_cool = false;
	
	public void decrementShots()
	{
		if(laser_shots > 0)
			laser_shots--;
	}
	
	/**
	 * Does nothing unless the laser is active. The beam starts at the centre of Pacman's block.
	 * The sound plays only if the last_sound preference is "1" and the sound is not already
	 * playing.
	 */
	public void issueLaser(String direction)
	{
		if(!laser)
			return;
		decrementShots();
		gp.game.laserbeams.add(new LaserBeam(gp, (int)x + gp.BLOCK_SIZE / 2, (int)y + gp.BLOCK_SIZE / 2, direction));
		if(gp.game.prefs.get("last_sound").equals("1") && !gp.mpLaser.isPlaying())
			gp.mpLaser.play();
	}
	
	public void setDirection(String direction_new)
	{
		this.move_direction = direction_new;
	}
	
	MyGdxGame gp;
	
	public String getDirection()
	{
		return move_direction;
	}
	
	/**
	 * Twelve fields in a fixed order: x, y, direction, play_once, died, win, neo, teleported, neo
	 * start time, laser, shots and laser_is_cool. Booleans are written as "1" or "0", and
	 * applyState reads the fields by the same positions.
	 */
	public String getState()
	{
		String ans = "";
		ans+= this.x + ";";
		ans+= this.y + ";";
		ans+= this.move_direction + ";";
		ans+= (this.play_once ? "1" : "0") + ";";
		ans+= (this.died ? "1" : "0") + ";";
		ans+= (this.win ? "1" : "0") + ";";
		ans+= (this.neo ? "1" : "0") + ";";
		ans+= (this.teleported ? "1" : "0") + ";";
		ans+= this.time_start_neo + ";";
		ans+= (this.laser ? "1" : "0") + ";";
		ans+= this.laser_shots + ";";
		ans+= (this.laser_is_cool ? "1" : "0");
		
		return ans;
	}
	
	/**
	 * At least nine parts are needed. The laser fields at positions 9 to 11 are each applied only
	 * when present, so a shorter string keeps the current laser values. The animation is reset, to
	 * neo or normal, only when the direction is empty.
	 */
	public void applyState(String st)
	{
		String[] parts = st.split(";");
		if(parts.length < 9)
			return;
		this.x = Float.parseFloat(parts[0]);
		this.y = Float.parseFloat(parts[1]);
		this.move_direction = parts[2];
		this.play_once = parts[3].equals("1");
		this.died = parts[4].equals("1");
		this.win = parts[5].equals("1");
		this.neo = parts[6].equals("1");
		this.teleported = parts[7].equals("1");
		this.time_start_neo = Long.parseLong(parts[8]);
		if(parts.length > 9)
			this.laser = parts[9].equals("1");
		if(parts.length > 10)
			this.laser_shots = Long.parseLong(parts[10]);
		if(parts.length > 11)
			this.laser_is_cool = parts[11].equals("1");
		
		
		if(this.move_direction.equals(""))
			if(this.neo)
				animation = animation_neo;
			else
				animation = animation_normal;
	}
	
	/**
	 * Milliseconds since neo started. update refreshes it, and Monster.draw reads it to choose the
	 * white look.
	 */
	public int elapsed_neo = 0;
	public int elapsed_laser = 0;
	
	/**
	 * Neo lasts 15000 ms, and after 13000 ms it enters a warning phase in which switch_neo
	 * flickers.
	 */
	public int time_neo_millis= 15000;
	public int time_neo_warn_millis= 13000;
	
	public int time_laser_millis= 15000;
	public int time_laser_warn_millis= 13000;
	
	/**
	 * For example, neo started 14000 ms ago is past the 13000 ms warning, so switch_neo flips
	 * whenever more than 50 ms have passed since the last flip. Past 15000 ms, neo ends and the
	 * normal animation returns. The laser flickers in the same way when four or fewer shots
	 * remain, and switches off at zero.
	 */
	public void update()
	{
		if(this.neo)
		{
			elapsed_neo = (int) ((gp.nanoTime() - time_start_neo) / 1000000);
			if(elapsed_neo > time_neo_millis)
			{
				this.animation = this.animation_normal;
				this.neo = false;
			}
			else if(elapsed_neo > time_neo_warn_millis)
			{	
				//it's time to flicker
				//get elapsed since prev (animation)
				
				if((int)((gp.nanoTime() - time_switch) / 1000000) > 50)
				{
					switch_neo = !switch_neo;
					time_switch = gp.nanoTime();
				}
			}
		}
		
		if(this.laser)
		{
			if(laser_shots <= 0)
				this.laser = false;
			else if(laser_shots <= 4)
			{
				if((int)((gp.nanoTime() - time_switch_laser) / 1000000) > 50)
				{
					switch_laser = !switch_laser;
					time_switch_laser = gp.nanoTime();
				}
			}
		}
		
		if(died){
			animation = animation_die; 
			animation.update();
		}else if(win){
			animation = animation_win;
			animation.update();
		}else if(neo){
			// Neo and normal are kept on the same frame and both advanced, so leaving neo
			// continues from the matching frame.
			int last = animation.currentFrame;
			animation = animation_neo;
			animation.setFrame(last);
			animation_normal.setFrame(last);
			
			animation.update();
			animation_normal.update();
		}else{
			animation = animation_normal;
			animation.update();
		}
	}
	
	boolean show_last = false;
	
	boolean last_died = false;
	boolean last_win = false;
	
	private TextureRegion spark_reg;
	
	/**
	 * Once the die or win animation reports that it has played once, show_last stays set and only
	 * that animation's final frame is drawn from then on.
	 */
	public void draw(SpriteBatch batch, int st_x, int st_y)
	{
		if(animation_die.playedOnce()){
			show_last = true; last_died = true; play_once = false;}
		if(animation_win.playedOnce()){
			show_last = true; last_win = true; play_once = false;}
		
		if(show_last)
		{
			if(last_died)
				batch.draw(animation_die.frames[animation_die.frames.length - 1], x + st_x, gp.convertY(y + st_y, height), width, height);
			else if(last_win)
				batch.draw(animation_win.frames[animation_win.frames.length - 1], x + st_x, gp.convertY(y + st_y, height), width, height);
			return;
		}
		
		// last_move remembers the last non-empty direction, so a stopped Pacman keeps facing the
		// same way.
		if(this.move_direction.length() > 0)
			last_move = this.move_direction;
		
		String to_draw = this.move_direction;
		if(died || win)
			to_draw = "";
		else if(to_draw.length() == 0)
			to_draw = last_move;
		
		if(to_draw.equals("RIGHT") || to_draw.equals(""))
		{
			batch.draw(animation.getImage(), x + st_x, gp.convertY(y + st_y, height), width, height);
			// The spark sits 2/9 of the height up and is a square 7/15 of the width: with width
			// and height 90, that is an offset of 20 and a 42-pixel square.
			if(laser && switch_laser && !this.isDied() && !this.isWin())
			{
				//draw laser
				batch.draw(gp.bspark, x + st_x, gp.convertY(y + st_y, height) + (int)(1.0f * 2 / 9 * height), (int)(1.0f * width * 7 / 15), (int)(1.0f * width * 7 / 15));				
			}
		}
		else if(to_draw.equals("LEFT"))
		{
			// A negative width, with x shifted right by width, mirrors the image horizontally in
			// place.
			batch.draw(animation.getImage(), x + st_x + width, gp.convertY(y + st_y, height), -width, height);
			if(laser && switch_laser && !this.isDied() && !this.isWin())
			{
				//draw laser, mirrored
				batch.draw(gp.bspark, x + st_x + width, gp.convertY(y + st_y, height) + (int)(1.0f * 2 / 9 * height), -(int)(1.0f * width * 7 / 15), (int)(1.0f * width * 7 / 15));				
			}
		}
		else if(to_draw.equals("TOP"))
		{
			// Rotates the image 90 degrees about its centre (width/2, height/2); the BOTTOM branch
			// uses -90.
			batch.draw(animation.getImage(), x + st_x, gp.convertY(y + st_y, height),
		    width / 2, height / 2,
		    width, height,
		    1, 1, 90);
			if(laser && switch_laser && !this.isDied() && !this.isWin())
			{
				//draw laser
				batch.draw(spark_reg, x + st_x + (int)(1.0f * 3 / 9 * width), gp.convertY(y + st_y, height),
						(int)(1.0f * width * 7 / 15) / 2, (int)(1.0f * width * 7 / 15) / 2,
						(int)(1.0f * width * 7 / 15), (int)(1.0f * width * 7 / 15),
					    1, 1, 90);		
			}
		}
		else if(to_draw.equals("BOTTOM"))
		{
			batch.draw(animation.getImage(), x + st_x, gp.convertY(y + st_y, height),
		    width / 2, height / 2,
		    width, height,
		    1, 1, -90);
			if(laser && switch_laser && !this.isDied() && !this.isWin())
			{
				//draw laser
				batch.draw(spark_reg, x + st_x + (int)(1.0f * 2 / 9 * width), gp.convertY(y + st_y, height) + (int)(1.0f * 5 / 9 * width),
						(int)(1.0f * width * 7 / 15) / 2, (int)(1.0f * width * 7 / 15) / 2,
						(int)(1.0f * width * 7 / 15), (int)(1.0f * width * 7 / 15),
					    1, 1, -90);
			}
		}
	}
	
	String last_move = "";
}
