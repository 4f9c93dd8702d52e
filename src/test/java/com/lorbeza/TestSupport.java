package com.lorbeza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/**
 * Shared test plumbing: the local server and waiting for replies that arrive on the main looper.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static LocalServer server() {
        return LocalServer.start(8765);
    }

    /**
     * Runs the main looper, with its clock keeping pace, until the condition holds; fails after
     * ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the last toast, custom toasts included (their message view is txtNotifyMsg). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.txtNotifyMsg)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity the given one started, once it has started one. */
    public static Intent nextStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Taps a button of the alert dialog on screen and lets the main looper run. */
    public static void press(int which) {
        Dialog dialog = dialog();
        if (dialog instanceof androidx.appcompat.app.AlertDialog) ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        else ((android.app.AlertDialog) dialog).getButton(which).performClick();
        waitFor(() -> true);
    }

    /** The device's network, as ConnectivityManager reports it. */
    public static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    /** Runs the step and returns the code of the last "SMS to ...: your code is NNNNNN" line it printed. */
    public static String smsCode(Runnable step) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            step.run();
        } finally {
            System.setOut(out);
            out.print(printed);
        }
        Matcher sms = Pattern.compile("your code is (\\d{6})").matcher(printed.toString());
        String code = null;
        while (sms.find()) {
            code = sms.group(1);
        }
        return code;
    }

    /** A solid PNG in the cache folder, as a gallery pick would hand it. */
    public static File png(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Answers the gallery pick with a PNG, then runs the crop it starts and hands its result back. */
    public static Intent pickAndCrop(Activity activity, String action, int pickCode, int cropCode, File picture) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, pick.intent.getAction());
        assertEquals(pickCode, pick.requestCode);
        shadowOf(activity).callOnActivityResult(pickCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(cropCode, crop.requestCode);
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(activity).callOnActivityResult(cropCode, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        return crop.intent;
    }

    /** A media store that makes no gallery entry: its insert throws, or gives null. */
    public static void failingGallery(boolean insertThrows) {
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) {
                if (insertThrows) throw new IllegalStateException("Failed to build unique file");
                return null;
            }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /** A session for the number, as the login leaves it (the account is created if new). */
    public static void logIn(Context context, String mobile) {
        BusinessPrefs.setLoggedIn(true, context);
        BusinessPrefs.saveStringPref("access_token", server().tokenFor(mobile), context);
    }

    /**
     * Logs the number in on the server and adds its businesses through the app's own form; the
     * first one becomes the default business.
     */
    public static void signUp(Context context, String mobile, String... businesses) {
        logIn(context, mobile);
        for (int i = 0; i < businesses.length; i++) {
            Intent intent = new Intent(context, AddBusinessActivity.class).putExtra("business_type_id", String.valueOf(i + 1))
                    .putExtra("business_type_name", "Type " + (i + 1)).putExtra("is_add_more", i > 0);
            AddBusinessActivity form = Robolectric.buildActivity(AddBusinessActivity.class, intent).setup().get();
            ((EditText) form.findViewById(R.id.editBusinessName)).setText(businesses[i]);
            ((EditText) form.findViewById(R.id.edtPhone)).setText("9876543210");
            form.findViewById(R.id.btnSaveBusiness).performClick();
            waitFor(form::isFinishing);
            // the first add opens MainActivity; the caller opens its own screens
            shadowOf(form).getNextStartedActivity();
        }
    }
}
