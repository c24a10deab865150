/*
 * A plain pair of integer x and y coordinates in public fields.
 */
package com.galteren.pacworlds;

public class PointSimple {
	public int x,y;
	public PointSimple(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
