package com.lorbeza;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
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

    /**
     * Logs the number in on the server and adds its businesses through the app's own form; the
     * first one becomes the default business.
     */
    public static void signUp(Context context, String mobile, String... businesses) {
        BusinessPrefs.setLoggedIn(true, context);
        BusinessPrefs.saveStringPref("access_token", server().tokenFor(mobile), context);
        for (int i = 0; i < businesses.length; i++) {
            Intent intent = new Intent(context, AddBusinessActivity.class).putExtra("business_type_id", String.valueOf(i + 1))
                    .putExtra("business_type_name", "Type " + (i + 1)).putExtra("is_add_more", i > 0);
            AddBusinessActivity form = Robolectric.buildActivity(AddBusinessActivity.class, intent).setup().get();
            ((EditText) form.findViewById(R.id.editBusinessName)).setText(businesses[i]);
            ((EditText) form.findViewById(R.id.edtPhone)).setText("9876543210");
            form.findViewById(R.id.btnSaveBusiness).performClick();
            waitFor(form::isFinishing);
        }
    }
}
