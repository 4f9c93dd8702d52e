// Stand-in for the MotionViews FontProvider (repackaged as text.editor.fonts, not served from a
// registry): the font families are the font files in the app's assets/fonts folder.
package text.editor.fonts;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontProvider {
    private static final String FOLDER = "fonts";
    private static final String DEFAULT_NAME = "Default";

    private final AssetManager assets;
    private final List<String> names = new ArrayList<>();
    private final Map<String, String> files = new HashMap<>();
    private final Map<String, Typeface> cache = new HashMap<>();

    public FontProvider(Resources resources, Context context) {
        assets = context.getAssets();
        String[] list = null;
        try {
            list = assets.list(FOLDER);
        } catch (IOException ignored) {
        }
        if (list != null) {
            java.util.Arrays.sort(list);
            for (String file : list) {
                String lower = file.toLowerCase();
                if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                    String name = file.substring(0, file.length() - 4);
                    names.add(name);
                    files.put(name, FOLDER + "/" + file);
                }
            }
        }
        if (names.isEmpty()) names.add(DEFAULT_NAME);
    }

    /** Font family names, in a stable (sorted) order; never empty. */
    public List<String> getFamilies() {
        return names;
    }

    /** The family's typeface from its asset file, or Typeface.DEFAULT when it cannot be loaded. */
    public Typeface getTypeface(String name) {
        if (name == null) return Typeface.DEFAULT;
        Typeface face = cache.get(name);
        if (face != null) return face;
        String path = files.containsKey(name) ? files.get(name) : FOLDER + "/" + name + ".ttf";
        try {
            face = Typeface.createFromAsset(assets, path);
        } catch (RuntimeException e) {
            face = Typeface.DEFAULT;
        }
        cache.put(name, face);
        return face;
    }
}
