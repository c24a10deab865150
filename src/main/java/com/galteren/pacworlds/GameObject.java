package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

/**
 * Base of every object placed on the maze: a box in world pixels (y grows downwards, as in the
 * map), updated and drawn by Game.
 */
public abstract class GameObject
{
	protected float x, y;
	protected float dy;
	protected int width, height;

	public float getX() { return x; }
	public float getY() { return y; }
	public void setX(float x) { this.x = x; }
	public void setY(float y) { this.y = y; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }

	public Rectangle getRectangle()
	{
		return new Rectangle(x, y, width, height);
	}

	public abstract void update();

	public void draw(SpriteBatch batch, int dx, int dy) {}

	public void draw(SpriteBatch batch, int dx, int dy, int screen_width, int screen_height) {}
}
