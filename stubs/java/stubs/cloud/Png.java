/*
 * Stand-in for the hospital cloud JSON service (the real one cannot be had), written for this project.
 * Png: small PNG pictures made on the fly (plain colours for avatars and article pictures, and a
 * QR-like module pattern for registration credentials and invitations). No AWT needed.
 */
package stubs.cloud;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Png {
    private Png() {}

    static final String TYPE = "image/png";

    /** A w x h picture in one colour with a lighter frame; rgb like 0x5c6bc0. */
    static byte[] color(int rgb, int w, int h) {
        int light = blend(rgb, 0xffffff, 0.45);
        int[] px = new int[w * h];
        int frame = Math.max(2, Math.min(w, h) / 12);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                px[y * w + x] = x < frame || y < frame || x >= w - frame || y >= h - frame ? light : rgb;
        return encode(w, h, px);
    }

    static int parseColor(String hex) {
        try { return Integer.parseInt(hex.replace("#", ""), 16) & 0xffffff; } catch (NumberFormatException e) { return 0x9e9e9e; }
    }

    /**
     * A 25 x 25 module pattern with three finder squares, the other modules taken from the SHA-256
     * of the text: same text, same picture. Looks like a QR code; it is not one.
     */
    static byte[] code(String text) {
        final int n = 25, scale = 8, quiet = 4, size = (n + 2 * quiet) * scale;
        boolean[][] m = new boolean[n][n];
        byte[] bits;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest(text.getBytes(StandardCharsets.UTF_8));
            bits = new byte[n * n / 8 + 32];
            for (int k = 0; k < bits.length; k++) { bits[k] = h[k % h.length]; if (k % h.length == h.length - 1) h = md.digest(h); }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) { int k = y * n + x; m[y][x] = ((bits[k / 8] >> (k % 8)) & 1) == 1; }
        int[][] corners = {{0, 0}, {n - 7, 0}, {0, n - 7}};
        for (int[] c : corners)
            for (int y = -1; y <= 7; y++)
                for (int x = -1; x <= 7; x++) {
                    int yy = c[1] + y, xx = c[0] + x;
                    if (yy < 0 || xx < 0 || yy >= n || xx >= n) continue;
                    boolean ring = x >= 0 && y >= 0 && x <= 6 && y <= 6 && (x == 0 || y == 0 || x == 6 || y == 6);
                    boolean core = x >= 2 && y >= 2 && x <= 4 && y <= 4;
                    m[yy][xx] = ring || core;
                }
        int[] px = new int[size * size];
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) {
                int my = y / scale - quiet, mx = x / scale - quiet;
                boolean dark = my >= 0 && mx >= 0 && my < n && mx < n && m[my][mx];
                px[y * size + x] = dark ? 0x000000 : 0xffffff;
            }
        return encode(size, size, px);
    }

    static boolean isImage(byte[] b) {
        return b != null && b.length > 8 && ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G'
                || (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8);
    }

    static String typeOf(byte[] b) { return b.length > 0 && (b[0] & 0xff) == 0xff ? "image/jpeg" : TYPE; }

    private static int blend(int a, int b, double t) {
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | bl;
    }

    /** 8-bit RGB PNG, no filtering. */
    static byte[] encode(int w, int h, int[] rgb) {
        byte[] rows = new byte[h * (1 + 3 * w)];
        int k = 0;
        for (int y = 0; y < h; y++) {
            rows[k++] = 0;
            for (int x = 0; x < w; x++) {
                int p = rgb[y * w + x];
                rows[k++] = (byte) (p >> 16);
                rows[k++] = (byte) (p >> 8);
                rows[k++] = (byte) p;
            }
        }
        Deflater d = new Deflater();
        d.setInput(rows);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = new byte[13];
        int2(ihdr, 0, w);
        int2(ihdr, 4, h);
        ihdr[8] = 8;   // bit depth
        ihdr[9] = 2;   // colour type RGB
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        int2(len, 0, data.length);
        out.writeBytes(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        int2(c, 0, (int) crc.getValue());
        out.writeBytes(c);
    }

    private static void int2(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
