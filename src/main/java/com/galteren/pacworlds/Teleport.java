/*
 * Animated teleport tile. The constructor cuts a horizontal strip texture into twelve block-sized
 * frames, frame i starting at x = i × width. update advances the animation, and draw renders the
 * current frame only when the tile overlaps the visible area.
 */
package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;

public class Teleport extends GameObject
{
    private Animation animation = new Animation();
    MyGdxGame gp;

    public Teleport(MyGdxGame game, Texture texture, int _x, int _y, int blockSize)
    {
        gp = game;
        x = _x;
        y = _y;
        dy = 0;
        height = blockSize;
        width = height;

        TextureRegion[] frames = new TextureRegion[12];
        for(int i = 0; i < frames.length; ++i)
            frames[i] = new TextureRegion(texture, i * width, 0, width, height);
        animation.setFrames(frames);
        animation.setDelay(40);
    }
    @Override
    public void update () {
        animation.update();
    }
    @Override
    public void draw(SpriteBatch batch, int dx, int dy, int screen_width, int screen_height)
    {
        // Negating the draw offset puts the visible window in world coordinates: dx = -64 gives a
        // window starting at x = 64.
        Rectangle screen_rect = new Rectangle(-dx, -dy, screen_width, screen_height);
        if (getRectangle().overlaps(screen_rect))
            batch.draw(animation.getImage(), x + dx, gp.convertY(y + dy, height));
    }
}
