/*
 * Wraps the app-private "default_bussines" SharedPreferences file, along with unrelated view,
 * colour, URL and image helpers. Every typed getter and saver opens that same file by name. So a
 * key written by saveStringPref, saveBusiness or setLoggedIn is what getStringPref,
 * getBusinessTypeId or isLoggedIn read back, and clearPrefs wipes all of them at once.
 * parseBusiness turns server JSON into a Business, which saveBusiness then flattens into separate
 * keys. Most helpers record failures to Crashlytics and return null, an empty string or false
 * instead of throwing.
 */
package com.lorbeza;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.ColorUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import model.Business;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;


public class BusinessPrefs {

    /**
     * Screen size in pixels, shared by the whole process; both start at 0 and nothing in this
     * class assigns them, so a reader sees 0 until other code sets them.
     */
    public static int screenHeight = 0;
    public static int screenWidth = 0;

    /**
     * Multiplies by the display density, e.g. 16 dp at a density of 2.75 gives 44.0 px; the result
     * is not rounded to a whole pixel.
     */
    public static float dpToPx(Context context, float valueInDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return valueInDp * metrics.density;
    }
    /**
     * Reads the flag written by setFirstBusinessExist; an absent key, including after clearPrefs,
     * reads as false.
     */
    public static Boolean isFirstBusinessExist(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("default_bussines",
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains("is_first_business_exist")) {
            return sharedPreferences.getBoolean("is_first_business_exist", false);
        } else {
            return false;
        }
    }

    /**
     * Reads the flag written by setLoggedIn; an absent key, including after clearPrefs, reads as
     * false.
     */
    public static Boolean isLoggedIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("default_bussines",
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains("is_logged_in")) {
            return sharedPreferences.getBoolean("is_logged_in", false);
        } else {
            return false;
        }
    }

    /**
     * getString and getInt throw when a key is absent, so any missing key, optional-looking ones
     * included, makes the whole parse return null after the exception is recorded; callers must
     * null-check the result.
     */
    public static Business parseBusiness(JSONObject businessJson) {
        try {

            Business business = new Business();
            business.setId(businessJson.getInt("id"));
            business.setName(businessJson.getString("name"));

            // Optional text fields are set only when isBlankValue says they carry content, so an
            // empty, whitespace-only or literal "null" value leaves that Business field untouched.
            if (!BusinessPrefs.isBlankValue(businessJson.getString("business_tagline"))) {
                business.setTagline(businessJson.getString("business_tagline"));
            }
            if (!BusinessPrefs.isBlankValue(businessJson.getString("social_page"))) {
                business.setSocialPage(businessJson.getString("social_page"));
            }

            business.setLogo(businessJson.getString("logo"));
            business.setPhone(businessJson.getString("phone"));
            if (!BusinessPrefs.isBlankValue(businessJson.getString("phone_alternate"))) {
                business.setPhoneAlternate(businessJson.getString("phone_alternate"));
            }
            if (!BusinessPrefs.isBlankValue(businessJson.getString("email"))) {
                business.setEmail(businessJson.getString("email"));
            }
            if (!BusinessPrefs.isBlankValue(businessJson.getString("website"))) {
                business.setWebsite(businessJson.getString("website"));
            }
            if (!BusinessPrefs.isBlankValue(businessJson.getString("address"))) {
                business.setAddress(businessJson.getString("address"));
            }
            if (!BusinessPrefs.isBlankValue(businessJson.getString("business_desc"))) {
                business.setDescription(businessJson.getString("business_desc"));
            }
            // The "default" field is parsed here, but saveBusiness does not store it.
            business.setDefault(businessJson.getString("default"));

            business.setTypeName(businessJson.getString("b_type_name"));
            business.setTypeTopic(businessJson.getString("type_topic"));
            business.setTypeId(businessJson.getInt("b_type_id"));
            return business;

        } catch (JSONException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }
    }

    /**
     * Treats null, empty, whitespace-only and the exact string "null" as blank. The last
     * comparison is case-sensitive and untrimmed, so "NULL" and " null " both count as content.
     */
    public static boolean isBlankValue(String varValue) {
        if (TextUtils.isEmpty(varValue)) {
            return true;
        } else if (varValue.trim().equalsIgnoreCase("")) {
            return true;
        } else if (varValue == null) {
            return true;
        } else if (varValue.isEmpty()) {
            return true;
        } else if (varValue.equals("null")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "" both for a missing key and for a stored empty string, so callers cannot tell the
     * two apart; a key stored with another type makes getString throw ClassCastException.
     */
    public static String getStringPref(String prefKey, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("default_bussines",
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains(prefKey)) {
            return sharedPreferences.getString(prefKey, "");
        } else {
            return "";
        }
    }

    /**
     * Reads the "b_type_id" int written by saveBusiness, giving 0 when no business has been saved.
     */
    public static int getBusinessTypeId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("default_bussines",
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains("b_type_id")) {
            return sharedPreferences.getInt("b_type_id", 0);
        } else {
            return 0;
        }
    }

    /**
     * A missing key yields defaultValue; the contains check gives the same result getBoolean would
     * give with its own default.
     */
    public static Boolean getBooleanPref(String prefKey, Boolean defaultValue, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("default_bussines",
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains(prefKey)) {
            return sharedPreferences.getBoolean(prefKey, defaultValue);
        } else {
            return defaultValue;
        }
    }


    public static float getFloatPref(String prefKey, float defaultValue, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("default_bussines",
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains(prefKey)) {
            return sharedPreferences.getFloat(prefKey, defaultValue);
        } else {
            return defaultValue;
        }
    }

    public static int getIntPref(String prefKey, int defaultValue, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("default_bussines",
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains(prefKey)) {
            return sharedPreferences.getInt(prefKey, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * Decrypts the name with Global.cipher, turns the bytes into text with the platform default
     * charset, trims it and appends it to Global.apiUrl; any failure yields "", so callers must
     * handle an empty URL.
     */
    public static String getImageUrl(String imageName) {
        try {

            byte[] data = Global.cipher.decrypt(imageName);
            String text = new String(data);
            return Global.apiUrl + text.trim();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Same decrypt-and-trim path as getImageUrl, but prefixed with Global.baseUrl instead of
     * Global.apiUrl.
     */
    public static String getMediaUrl(String mediaName) {
        try {

            byte[] data = Global.cipher.decrypt(mediaName);
            String text = new String(data);
            return Global.baseUrl + text.trim();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Hides the soft keyboard using the window token of the currently focused view; any exception
     * is only printed, never rethrown or recorded.
     */
    public static void hideKeyboard(Activity context) {
        try {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = context.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(context);
            }

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. DEFAULT Base64 flags wrap the
     * output with line breaks, and the whole encoded image is held in memory as one string.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * calculateLuminance gives relative luminance from 0 to 1; pure red scores about 0.21, so it
     * counts as dark, while pure green at about 0.72 does not.
     */
    public static boolean isDarkColor(int colorCode) {
        // A luminance below one half counts as a dark color
        return ColorUtils.calculateLuminance(colorCode) < 0.5;
    }

    /**
     * Moves a colour away from its own brightness: dark colours are divided by factor and light
     * ones multiplied by it. A factor below 1 therefore lightens dark colours and darkens light
     * ones; a factor above 1 does the reverse. Alpha is kept in every branch. With factor 0.6,
     * dark (60, 80, 100) becomes (100, 133, 167) and light (240, 200, 200) becomes (144, 120,
     * 120).
     */
    public static int adjustColorBrightness(int colorCode, float factor) {
        int alpha = Color.alpha(colorCode);
        int r = Color.red(colorCode);
        int g = Color.green(colorCode);
        int b = Color.blue(colorCode);

        // If all RGB components are very low, return white.
        if (r <= 50 && g <= 50 && b <= 50) {
            // These extremes are checked before luminance, so (50, 10, 0) flips straight to
            // opaque-alpha-preserving white whatever the factor is, and (230, 225, 255) flips to
            // black.
            return Color.argb(alpha, 255, 255, 255);
        } else if (r >= 220 & g >= 220 & b >= 220) {
            // If all RGB components are very high, return black.
            return Color.argb(alpha, 0, 0, 0);
        }

        // Apply the brightness factor conditionally.
        if (isDarkColor(colorCode)) {
            // Lighten the color by increasing RGB components.
            r = Math.round(r / factor);
            // An int divided by a float gives a float. With a zero factor, each nonzero channel
            // becomes infinity, which Math.round maps to Integer.MAX_VALUE and the cap below
            // brings to 255, while a zero channel gives NaN, which rounds to 0.
            g = Math.round(g / factor);
            b = Math.round(b / factor);

            // Cap values at the upper bound
            r = Math.min(r, 255);
            g = Math.min(g, 255);
            b = Math.min(b, 255);
        } else {
            // Darken the color by decreasing RGB components.
            r = Math.round(r * factor);
            // For a non-negative factor these products are never below 0, so the lower caps below
            // only act on a negative factor.
            g = Math.round(g * factor);
            b = Math.round(b * factor);

            // Cap values at the lower bound
            r = Math.max(r, 0);
            g = Math.max(g, 0);
            b = Math.max(b, 0);
        }

        return Color.argb(alpha, r, g, b);
    }

    /**
     * Removes every key in "default_bussines", including the login flag, the first-business flag
     * and all saved business fields. commit writes synchronously on the calling thread, and true
     * only means no exception was thrown.
     */
    public static boolean clearPrefs(Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("default_bussines", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            editor.commit();
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    /**
     * Writes one key with a synchronous commit on the calling thread, replacing any earlier value
     * stored under that key, even one of another type.
     */
    public static boolean saveBooleanPref(String prefKey, Boolean booleanValue, Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("default_bussines", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(prefKey,booleanValue);
            editor.commit();
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    public static boolean saveStringPref(String prefKey,String stringValue, Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("default_bussines",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(prefKey,stringValue);
            editor.commit();
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    /**
     * Stores the flag that isFirstBusinessExist reads.
     */
    public static boolean setFirstBusinessExist(Boolean firstBusinessExist, Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("default_bussines", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("is_first_business_exist", firstBusinessExist);
            editor.commit();
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    public static boolean saveFloatPref(String prefKey,float floatValue, Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("default_bussines", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putFloat(prefKey,floatValue);
            editor.commit();
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    public static boolean saveIntPref(String prefKey,int intValue, Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("default_bussines", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(prefKey,intValue);
            editor.commit();
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    /**
     * Stores the flag that isLoggedIn reads; clearPrefs also resets it to absent, which reads as
     * false.
     */
    public static boolean setLoggedIn(Boolean isLoggedIn, Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("default_bussines", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("is_logged_in", isLoggedIn);
            editor.commit();
            return true;

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    /**
     * Flattens a Business into separate keys that getStringPref and getBusinessTypeId read back by
     * these names. The name is stored under "business_name", whereas parseBusiness reads it from
     * "name". putString with a null value removes that key, so a field the Business returns as
     * null later reads back as "". All keys are applied in one commit.
     */
    public static boolean saveBusiness(Business business, Context context){
        try {
            SharedPreferences preferences = context.getSharedPreferences("default_bussines", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("business_id", business.getId());
            editor.putInt("b_type_id", business.getTypeId());
            editor.putString("b_type_name", business.getTypeName());
            editor.putString("type_topic", business.getTypeTopic());
            editor.putString("business_name", business.getName());
            editor.putString("business_tagline", business.getTagline());
            editor.putString("social_page", business.getSocialPage());
            editor.putString("phone", business.getPhone());
            editor.putString("phone_alternate", business.getPhoneAlternate());
            editor.putString("email", business.getEmail());
            editor.putString("address", business.getAddress());
            editor.putString("business_desc", business.getDescription());
            editor.putString("website", business.getWebsite());
            editor.putString("logo", business.getLogo());
            editor.commit();
            return true;
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return false;
        }
    }

    /**
     * Creates the folder if needed, replaces any file of the same name with a PNG, then asks the
     * media scanner to index it so gallery apps can list it; the scan callback ignores its result.
     * Errors are recorded and swallowed, so the caller gets no sign of failure.
     */
    public static void saveBitmapAndScan(Bitmap imageToSave,Context context,String folderPath, String fileName) {
        File dir_file = new File(folderPath);
        if (!dir_file.isDirectory())
        {
            dir_file.mkdirs();
        }
        File file = new File(folderPath,fileName);
        if(file.exists()){
            file.delete();
        }
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            imageToSave.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            // The scan is requested only after the stream has been flushed and closed, so the
            // scanner reads the complete file.
            MediaScannerConnection.scanFile(context,new String[] { file.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri)
                        {}
                    });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Uses the same write steps as saveBitmapAndScan, but with the fixed name "logo.png" under
     * Global.storagePath and no media scan, so the file is not announced to the gallery.
     */
    public static void saveLogo(Bitmap imageToSave,Context context) {

        File dir_file = new File(Global.storagePath);
        if (!dir_file.isDirectory()) {
            dir_file.mkdirs();
        }
        File file = new File(Global.storagePath,"logo.png");
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream fOut = new FileOutputStream(file)) {
            imageToSave.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }
}
