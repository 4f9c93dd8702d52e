package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Placeholder art: a small solid-colour PNG per catalogue image name, each name with its own
 * colour, drawn on request. Also reads and scales real PNGs (uploads, logos) for thumbnails.
 */
final class Images {

    static final int DEFAULT_SIZE = 512;

    private final Map<String, Integer> colours = new HashMap<>();
    private final Map<String, byte[]> cache = new HashMap<>();

    /** Spreads the hues by the golden ratio so neighbouring items never look alike. */
    synchronized void assignColours(List<String> names) {
        colours.clear();
        cache.clear();
        for (int i = 0; i < names.size(); i++) {
            float hue = (float) ((i * 0.618033988749895) % 1.0);
            float brightness = (i % 3 == 0) ? 0.85f : (i % 3 == 1) ? 0.7f : 0.95f;
            colours.put(names.get(i), Color.HSBtoRGB(hue, 0.6f, brightness));
        }
    }

    /** A solid PNG for name, size x size pixels; names outside the catalogue get a hashed colour. */
    synchronized byte[] placeholder(String name, int size) throws Exception {
        String key = name + "@" + size;
        byte[] png = cache.get(key);
        if (png == null) {
            Integer rgb = colours.get(name);
            if (rgb == null) {
                rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
            }
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            int[] row = new int[size];
            java.util.Arrays.fill(row, rgb);
            for (int y = 0; y < size; y++) {
                img.setRGB(0, y, size, 1, row, 0, size);
            }
            png = encode(img);
            cache.put(key, png);
        }
        return png;
    }

    /** Whether the bytes are an image ImageIO can read (PNG or JPEG from the app). */
    static boolean isImage(byte[] data) {
        try {
            return data != null && data.length > 0 && ImageIO.read(new ByteArrayInputStream(data)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** Scales an image so its longer side is size pixels (nearest neighbour), as PNG. */
    static byte[] thumbnail(byte[] data, int size) throws Exception {
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
        if (src == null) return data;
        int w = src.getWidth(), h = src.getHeight();
        double scale = (double) size / Math.max(w, h);
        int tw = Math.max(1, (int) Math.round(w * scale)), th = Math.max(1, (int) Math.round(h * scale));
        BufferedImage out = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < th; y++) {
            int sy = Math.min(h - 1, (int) (y / scale));
            for (int x = 0; x < tw; x++) {
                out.setRGB(x, y, src.getRGB(Math.min(w - 1, (int) (x / scale)), sy));
            }
        }
        return encode(out);
    }

    static String contentType(byte[] data) {
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "image/jpeg";
        return "image/png";
    }

    private static byte[] encode(BufferedImage img) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
