package com.galteren.pacworlds;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Stand-in for the outside GIF decoder the game names (used by Game.draw_win for salut.gif).
 * Decodes an animated GIF with the JDK's javax.imageio: every frame composed onto the logical
 * screen, one texture per frame, played at the GIF's mean frame delay.
 */
public class GifDecoder {

    public static Animation<TextureRegion> loadGIFAnimation(Animation.PlayMode playMode, InputStream is) {
        try {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            ImageInputStream in = ImageIO.createImageInputStream(is);
            reader.setInput(in);
            int count = reader.getNumImages(true);
            IIOMetadataNode screen = child((IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
            int w = Integer.parseInt(screen.getAttribute("logicalScreenWidth"));
            int h = Integer.parseInt(screen.getAttribute("logicalScreenHeight"));
            BufferedImage canvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = canvas.createGraphics();
            g.setBackground(new java.awt.Color(0, 0, 0, 0));
            Array<TextureRegion> frames = new Array<>(TextureRegion.class);
            int delays = 0;
            for (int i = 0; i < count; i++) {
                IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                IIOMetadataNode desc = child(meta, "ImageDescriptor");
                IIOMetadataNode control = child(meta, "GraphicControlExtension");
                int left = Integer.parseInt(desc.getAttribute("imageLeftPosition"));
                int top = Integer.parseInt(desc.getAttribute("imageTopPosition"));
                BufferedImage frame = reader.read(i);
                g.drawImage(frame, left, top, null);
                Pixmap pixmap = toPixmap(canvas);
                frames.add(new TextureRegion(new Texture(pixmap)));
                pixmap.dispose();
                delays += control == null ? 10 : Integer.parseInt(control.getAttribute("delayTime"));
                if (control != null && control.getAttribute("disposalMethod").equals("restoreToBackgroundColor"))
                    g.clearRect(left, top, frame.getWidth(), frame.getHeight());
            }
            g.dispose();
            in.close();
            float frameDuration = Math.max(delays, 1) / 100f / count;
            return new Animation<>(frameDuration, frames, playMode);
        } catch (Exception e) {
            throw new GdxRuntimeException("cannot decode GIF", e);
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode node, String name) {
        for (int i = 0; i < node.getLength(); i++)
            if (node.item(i).getNodeName().equals(name)) return (IIOMetadataNode) node.item(i);
        return null;
    }

    private static Pixmap toPixmap(BufferedImage image) {
        Pixmap pixmap = new Pixmap(image.getWidth(), image.getHeight(), Pixmap.Format.RGBA8888);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getRGB(x, y);
                pixmap.drawPixel(x, y, (argb << 8) | (argb >>> 24));
            }
        return pixmap;
    }
}
