/*
 * Moves images between the app and the device's shared Pictures collection, plus two other
 * helpers: a custom toast and a parser that replaces the global plan holder. saveBitmapToPictures
 * and downloadAndSaveWebp both insert a MediaStore row marked pending under Pictures/<app name>.
 * They write the image through the returned Uri, then clear the pending flag so other apps can see
 * it. findImageUri looks up such a file by its display name. Depending on the method, a failure
 * shows the generic error toast, returns false or null, or only prints a stack trace.
 */
package com.lorbeza.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorbeza.Global;
import com.lorbeza.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import model.ConfigHolder;

import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryHelper {

    /**
     * Inflates custom_toast_layout, puts the message into its txtNotifyMsg view and shows it for
     * the short duration.
     */
    public static void showCustomToast(Activity activity, String message) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_layout, activity.findViewById(R.id.custom_toast_container));

        AppCompatTextView toastText = layout.findViewById(R.id.txtNotifyMsg);
        toastText.setText(message);

        Toast toast = new Toast(activity);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
    /**
     * Searches external image rows by display name and returns a content Uri built from the first
     * match's _ID, or null when nothing matches. The name goes into a LIKE clause, so % and _ act
     * as wildcards; for example, "a_b.png" also matches "axb.png". If the first match has id 42,
     * the result is the collection Uri followed by "/42".
     */
    public static Uri findImageUri(String fileName,Context context){
        Uri queryUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] projection = {MediaStore.MediaColumns._ID};
        ContentResolver contentResolver = context.getContentResolver();

        String selection = MediaStore.Images.Media.DISPLAY_NAME + " LIKE ?";

        String[] selectionArgs = {fileName};
        Cursor cursor = contentResolver.query(
                queryUri, projection, selection, selectionArgs, null);

        // On an empty result, moveToFirst just returns false and the count check sends control to
        // the branch that closes the cursor and returns null.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            int idColumnIndex = cursor.getColumnIndex(projection[0]);
            long fileId = cursor.getLong(idColumnIndex);
            cursor.close();
            return Uri.parse(queryUri.toString() + "/" + fileId);
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Replaces Global.consentHelper with a fresh ConfigHolder whenever "current_plan" is present,
     * and leaves it unchanged otherwise. The new holder is assigned before its fields are filled,
     * so a missing or mistyped field stops the copying and leaves a partly filled holder in place;
     * the exception is only recorded.
     */
    public static void parseCurrentPlan(JSONObject jsonObject){
        try {
            if (jsonObject.has("current_plan")) {
                JSONObject currentPlan = jsonObject.getJSONObject("current_plan");

                if (currentPlan != null) {
                    Global.consentHelper = new ConfigHolder();
                    Global.consentHelper.setPlanName(currentPlan.getString("plan_name"));
                    Global.consentHelper.setTotalCredits(currentPlan.getString("tot_cr"));
                    Global.consentHelper.setExtraPlanMessage(currentPlan.getString("extra_plan_msg"));
                    Global.consentHelper.setRemainingCredits(currentPlan.getInt("cr_rem"));
                    Global.consentHelper.setCreditPerImage(currentPlan.getInt("credit_per_image"));
                    Global.consentHelper.setCreditPerCustomImage(currentPlan.getInt("credit_per_custom_image"));

                    Global.consentHelper.setPaidUser(currentPlan.getBoolean("is_paid_user"));
                }
            }
        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Saves a PNG into Pictures/<app name> through MediaStore. RELATIVE_PATH, IS_PENDING and
     * VOLUME_EXTERNAL_PRIMARY need API 29 or higher. A failed insert or write shows the generic
     * error toast and returns false.
     */
    public static boolean saveBitmapToPictures(Context context,Activity activity, Bitmap bitmap, String fileName) {
        ContentValues values = new ContentValues();
        // Specify the display name of the file

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // Specify the relative path within Pictures directory
        String relativePath = Environment.DIRECTORY_PICTURES + "/"
                + context.getResources().getString(R.string.app_name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        // While IS_PENDING is 1, the row is hidden from other apps, so no gallery shows a
        // half-written file; the update after writing sets it back to 0.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);

        Uri imageUri = context.getContentResolver().insert(collection, values);
        // A null Uri means no row was created, so nothing is written and the caller gets false
        // after the toast.
        if (imageUri == null) {
            GalleryHelper.showCustomToast(activity,context.getResources().getString(R.string.msg_something_wrong));
            return false;
        } else {
            // Update image data
            try (OutputStream outputStream = context.getContentResolver().openOutputStream(imageUri)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
                // Once you are done you can set IS_PENDING back to 0 so it becomes visible as usual
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                // IS_PENDING is cleared only after the stream is closed, which is what makes the
                // finished image visible. An exception before this line skips the update, shows
                // the toast and returns false.
                context.getContentResolver().update(imageUri, values, null, null);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                GalleryHelper.showCustomToast(activity,context.getResources().getString(R.string.msg_something_wrong));
                return false;
            }
        }
    }


    /**
     * Downloads imageUrl asynchronously with Ion, and once it has decoded into a Bitmap,
     * re-encodes it as WebP into Pictures/<app name> with the same pending-row sequence as
     * saveBitmapToPictures. The method returns at once and reports nothing to the caller. A failed
     * download, a null Uri and a write error all end silently, the last with a printed stack
     * trace.
     */
    public static void downloadAndSaveWebp(Context context,  String imageUrl, String fileName) {
        Ion.with(context).load(imageUrl)
                .withBitmap()
                .asBitmap()
                .setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap imageWebp) {
                        // Nothing to save when the download failed
                        if (e != null || imageWebp == null) {
                            return;
                        }
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/webp");
                        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
                        String relativePath = Environment.DIRECTORY_PICTURES + "/"
                                + context.getResources().getString(R.string.app_name);
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
                        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                        Uri imageUri = context.getContentResolver().insert(collection, values);
                        if(imageUri !=null) {
                            try {
                            // Update image data
                            OutputStream outputStream = context.getContentResolver().openOutputStream(imageUri);
                                // WEBP_LOSSY exists only from API 30 (R), so older releases use
                                // the WEBP format constant instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    imageWebp.compress(Bitmap.CompressFormat.WEBP_LOSSY, 100, outputStream);
                                } else {
                                    imageWebp.compress(Bitmap.CompressFormat.WEBP, 100, outputStream);
                                }

                            outputStream.close();
                            // Once you are done, set IS_PENDING back to 0 so it becomes visible as usual
                            values.clear();
                            values.put(MediaStore.Images.Media.IS_PENDING, 0);
                            // Only after this update does the downloaded image appear to gallery
                            // apps.
                            context.getContentResolver().update(imageUri, values, null, null);

                        }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

}
