// Stand-in for the uCrop library (com.yalantis.ucrop, not served from a registry): UCrop builds the
// request; UCropActivity crops the source image to the asked aspect ratio (centre crop), scales it
// down to the max result size if one was given, writes the output file and returns RESULT_OK.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Does the crop in onCreate and finishes at once (no UI). Declare it in AndroidManifest.xml:
 * <activity android:name="com.yalantis.ucrop.UCropActivity" android:exported="false" />
 */
public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri input = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            if (input == null || output == null) {
                throw new IllegalArgumentException("Both input and output Uri must be specified");
            }
            Bitmap source = decode(input);
            Bitmap result = crop(source,
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0),
                    intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0));
            result = fit(result,
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            write(result, output);
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Throwable error) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        }
        finish();
    }

    private Bitmap decode(Uri input) throws IOException {
        InputStream in = getContentResolver().openInputStream(input);
        if (in == null) throw new IOException("Cannot open " + input);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("Cannot decode an image from " + input);
            return bitmap;
        } finally {
            in.close();
        }
    }

    /** Largest centred rectangle of ratio x:y; the whole image if no ratio was asked. */
    static Bitmap crop(Bitmap source, float ratioX, float ratioY) {
        if (ratioX <= 0 || ratioY <= 0) return source;
        int w = source.getWidth();
        int h = source.getHeight();
        float target = ratioX / ratioY;
        int cropW = w;
        int cropH = h;
        if ((float) w / h > target) {
            cropW = Math.max(1, Math.round(h * target));
        } else {
            cropH = Math.max(1, Math.round(w / target));
        }
        if (cropW == w && cropH == h) return source;
        return Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    /** Scales down, keeping the ratio, so the bitmap fits in maxW x maxH (if both are given). */
    static Bitmap fit(Bitmap bitmap, int maxW, int maxH) {
        if (maxW <= 0 || maxH <= 0) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w <= maxW && h <= maxH) return bitmap;
        float scale = Math.min((float) maxW / w, (float) maxH / h);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
                Math.max(1, Math.round(h * scale)), true);
    }

    private void write(Bitmap bitmap, Uri output) throws IOException {
        Bitmap.CompressFormat format = formatFor(output);
        int quality = 90;
        OutputStream out;
        if ("file".equals(output.getScheme())) {
            File file = new File(output.getPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
            out = new FileOutputStream(file);
        } else {
            out = getContentResolver().openOutputStream(output);
            if (out == null) throw new IOException("Cannot open " + output);
        }
        try {
            if (!bitmap.compress(format, quality, out)) throw new IOException("Cannot write " + output);
        } finally {
            out.close();
        }
    }

    @SuppressWarnings("deprecation")
    private static Bitmap.CompressFormat formatFor(Uri output) {
        String path = String.valueOf(output.getLastPathSegment()).toLowerCase();
        if (path.endsWith(".png")) return Bitmap.CompressFormat.PNG;
        if (path.endsWith(".webp")) return Bitmap.CompressFormat.WEBP;
        return Bitmap.CompressFormat.JPEG;
    }
}
