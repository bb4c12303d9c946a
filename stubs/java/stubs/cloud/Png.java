/*
 * Stand-in for the hospital cloud JSON service (the real one cannot be had), written for this project.
 * Png: plain one-colour PNG pictures (avatars, article pictures, and where the app shows a QR code),
 * written by javax.imageio.
 */
package stubs.cloud;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

final class Png {
    private Png() {}

    static final String TYPE = "image/png";

    /** A w x h picture in one colour; rgb like 0x5c6bc0. */
    static byte[] color(int rgb, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static boolean isImage(byte[] b) {
        return b != null && b.length > 8 && ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                || (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8);
    }

    static String typeOf(byte[] b) { return b.length > 0 && (b[0] & 0xff) == 0xff ? "image/jpeg" : TYPE; }
}
