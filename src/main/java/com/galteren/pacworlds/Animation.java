package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Frame animation on the wall clock: update() moves on one frame each time the delay has passed
 * and wraps to frame 0, after which the animation counts as played once.
 */
public class Animation
{
	public TextureRegion[] frames;
	public int currentFrame;
	private long delay;  // ms per frame
	private long startTime;
	private boolean playedOnce;

	public void setFrames(TextureRegion[] frames)
	{
		this.frames = frames;
		setFrame(0);
		startTime = System.nanoTime();
	}

	public void setDelay(long delay) { this.delay = delay; }

	public void setFrame(int frame)
	{
		currentFrame = frame;
		playedOnce = false;
	}

	public void update()
	{
		if(delay <= 0) return;
		long elapsed = (System.nanoTime() - startTime) / 1000000;
		if(elapsed > delay)
		{
			currentFrame++;
			startTime = System.nanoTime();
		}
		if(currentFrame == frames.length)
		{
			currentFrame = 0;
			playedOnce = true;
		}
	}

	public TextureRegion getImage() { return frames[currentFrame]; }

	public boolean playedOnce() { return playedOnce; }
}
