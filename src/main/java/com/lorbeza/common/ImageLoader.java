package com.lorbeza.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;
import com.lorbeza.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.InputStream;

/**
 * Loads, checks, crops, captures and saves images. Network images load with Ion.
 */
public class ImageLoader {

    public static final int PHOTO = R.drawable.placeholder_photo;
    public static final int LOGO = R.drawable.placeholder_logo;

    /**
     * Shows the placeholder while the image loads and when it fails.
     */
    public static void load(ImageView imageView, String url, int placeholder) {
        Ion.with(imageView)
                .placeholder(placeholder)
                .error(placeholder)
                .load(url);
    }

    /**
     * True when the uri can be read and decodes as an image.
     */
    public static boolean isValidImage(Uri uri, Activity activity) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Crops of at most 1080 px a side; callers that need a square ask for it themselves.
     */
    public static void applyCropOptions(UCrop crop) {
        crop.withMaxResultSize(1080, 1080);
    }

    /**
     * Draws the view as it is laid out onto a bitmap filled with the background colour.
     */
    public static Bitmap captureView(View view, int backgroundColor) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Downloads the image at url into the file at path.
     */
    public static void saveImage(Context context, String url, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Ion.with(context).load(url).write(file);
    }
}
