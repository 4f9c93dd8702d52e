/*
 * Robolectric tests for MainActivity and OrderListActivity, run against the test server from
 * TestSupport. Each test signs up a user with its own number, sets what it needs on the server,
 * builds the activity, and waits with TestSupport.waitFor until the server reply shows in lists,
 * titles, dialogs or started activities. setUp gives the server version 11 by default; the update
 * test raises it. Started intents are read from the shadow activity, with peek to wait for one and
 * get to take it.
 */
package com.lorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen: home feed, business switching, welcome bonus, update check, offline screen,
 * settings rows and order history.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Set before each test so the update dialog appears only where a test raises the version.
        TestSupport.server().setVersionCode(11);
    }

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static int rows(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // Returns 0 while the list is not in the layout or has no adapter yet, so waits can poll
        // it safely.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeFillsFromServerAndWelcomesAFirstUserOnce() {
        TestSupport.signUp(context, "9100000001", "Sunrise Cafe");
        MainActivity activity = main();
        TestSupport.waitFor(() -> rows(activity, R.id.rv_festival) > 0);
        assertTrue(rows(activity, R.id.rv_trending) > 0);
        assertTrue(rows(activity, R.id.rv_others) > 0);
        assertTrue(rows(activity, R.id.rv_recommanded) > 0);
        // The home title shows the name given at sign-up.
        assertEquals("Sunrise Cafe", text(activity.getWindow().getDecorView(), R.id.text_title));
        Dialog welcome = TestSupport.dialog();
        assertNotNull(welcome);
        // The welcome dialog shows the credit from the holder the home loaded.
        assertEquals(Global.consentHelper.getCredit(), text(welcome.getWindow().getDecorView(), R.id.txtCredit));
        welcome.dismiss();

        MainActivity again = main();
        TestSupport.waitFor(() -> rows(again, R.id.rv_festival) > 0);
        // The same user opening home again gets no dialog, so the welcome is shown once.
        assertNull(TestSupport.dialog());
    }

    @Test
    public void chooserSwitchesBusinessAndReloads() {
        TestSupport.signUp(context, "9100000002", "First Shop", "Second Shop");
        MainActivity activity = main();
        TestSupport.waitFor(() -> rows(activity, R.id.rv_festival) > 0);
        // The welcome may or may not show here; it is closed only if present so that the chooser
        // is the current dialog.
        if (TestSupport.dialog() != null) {
            TestSupport.dialog().dismiss();
        }
        activity.findViewById(R.id.llChangeBusiness).performClick();
        Dialog chooser = TestSupport.dialog();
        RecyclerView list = chooser.findViewById(R.id.rv_business_list_dialog);
        // Waits until the second business row has been laid out before clicking it.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // Kept to prove the home set a new adapter after the switch.
        RecyclerView.Adapter<?> before = ((RecyclerView) activity.findViewById(R.id.rv_festival)).getAdapter();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.waitFor(() -> "Second Shop".equals(text(activity.getWindow().getDecorView(), R.id.text_title)));
        assertEquals("Second Shop", BusinessPrefs.getStringPref("business_name", context));
        assertTrue(BusinessPrefs.isLoggedIn(context));
        // the home reloads for the chosen business: its reply sets new lists
        TestSupport.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.rv_festival)).getAdapter() != before);
    }

    @Test
    public void higherServerVersionShowsUpdateDialog() {
        TestSupport.signUp(context, "9100000003", "Update Shop");
        // 12 is above the 11 set in setUp.
        TestSupport.server().setVersionCode(12);
        main();
        String title = context.getString(R.string.title_update_app);
        Dialog[] update = new Dialog[1];
        // Polls every shown dialog for one still showing whose alert title matches; the
        // one-element array lets the lambda hand it out.
        TestSupport.waitFor(() -> (update[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()
                && d.findViewById(androidx.appcompat.R.id.alertTitle) != null
                && title.equals(text(d.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle))).findFirst().orElse(null)) != null);
        // no app opens the store's links: the tap does not crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((androidx.appcompat.app.AlertDialog) update[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void offlineScreenRetriesOnceOnline() {
        TestSupport.signUp(context, "9100000004", "Offline Shop");
        // Off before the activity is built, so it starts on the offline screen.
        TestSupport.network(false);
        MainActivity activity = main();
        assertNotNull(activity.findViewById(R.id.txtRefresh1));
        activity.findViewById(R.id.txtRefresh1).performClick();
        // Retrying while still offline keeps the offline screen; nav_view is absent.
        assertNull(activity.findViewById(R.id.nav_view));
        TestSupport.network(true);
        activity.findViewById(R.id.txtRefresh1).performClick();
        // Back online, the same retry builds the normal screen.
        assertNotNull(activity.findViewById(R.id.nav_view));
    }

    @Test
    public void stoppedServerShowsTheNetworkError() {
        TestSupport.signUp(context, "9100000009", "Quiet Shop");
        // Stopped before the activity is built, so the home's first request fails.
        TestSupport.server().stop();
        try {
            main();
            String message = context.getString(R.string.error_volley);
            TestSupport.waitFor(() -> message.equals(TestSupport.lastToast()));
        } finally {
            // Runs even when the wait fails, so the server call after the stop is never skipped.
            TestSupport.server();
        }
    }

    @Test
    public void rejectedSessionLogsOut() {
        TestSupport.signUp(context, "9100000005", "Expired Shop");
        // A token the server will reject, so the home's first request is refused.
        BusinessPrefs.saveStringPref("access_token", "not-a-token", context);
        MainActivity activity = main();
        // peek leaves the intent in place; the get below takes it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(BusinessPrefs.isLoggedIn(context));
    }

    @Test
    public void launchExtrasOpenThePosterEditor() {
        TestSupport.signUp(context, "9100000006", "Festive Shop");
        // Cleared before the launch that carries the category extras.
        MainActivity.isReady = false;
        Intent launch = new Intent(context, MainActivity.class).putExtra("is_category", true).putExtra("id", "101");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        TestSupport.waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && EditPosterActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // The editor receives the id from the launch extras.
        assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        // a rotation does not open the editor a second time
        controller.recreate();
        // Wall-clock time, so the wait lasts 1.5 s whatever the looper does.
        long until = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        // Drains every intent the recreated activity started; none may be another editor.
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent() != null && EditPosterActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    private Intent settingsRow(MainActivity activity, int row) {
        // Empties the started-intent queue so only the row's own intent is read next.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the home screen started
        }
        activity.findViewById(row).performClick();
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsRowsOpenTheirTargets() {
        TestSupport.signUp(context, "9100000007", "Settings Shop");
        MainActivity activity = main();
        activity.findViewById(R.id.navigation_settings).performClick();
        // The settings rows exist only after the settings tab has been laid out.
        TestSupport.waitFor(() -> activity.findViewById(R.id.llLogout) != null);

        assertEquals(OrderListActivity.class.getName(), settingsRow(activity, R.id.llOrderHistory).getComponent().getClassName());
        assertEquals(HelpActivity.class.getName(), settingsRow(activity, R.id.llHelp).getComponent().getClassName());
        assertEquals(context.getString(R.string.url_privacy), settingsRow(activity, R.id.llPrivacyPolicy).getDataString());
        Intent share = settingsRow(activity, R.id.llShareApp);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps a text share that includes the app's package name.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(context.getPackageName()));
        assertTrue(settingsRow(activity, R.id.llRateApp).getDataString().endsWith("id=" + context.getPackageName()));
        // no app opens the store's links: the tap does not crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.llRateApp).performClick();
        // Turned off again so the remaining rows start without the resolution check.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        Intent logout = settingsRow(activity, R.id.llLogout);
        assertEquals(LoginActivity.class.getName(), logout.getComponent().getClassName());
        assertFalse(BusinessPrefs.isLoggedIn(context));
        // Logging out also finishes the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void orderHistoryShowsPaymentStates() {
        TestSupport.signUp(context, "9100000008", "Order Shop");
        // Two orders for this user with different status values; the one created last is listed
        // first.
        TestSupport.server().createOrder("9100000008", 2, "2");
        TestSupport.server().createOrder("9100000008", 3, "1");
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        TestSupport.waitFor(() -> rows(activity, R.id.rv_order_list) == 2);
        RecyclerView list = activity.findViewById(R.id.rv_order_list);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // newest first: the pending order, then the paid one
        assertEquals(context.getString(R.string.label_payment_pending), text(list.findViewHolderForAdapterPosition(0).itemView, R.id.txtPaymentStatus));
        assertEquals(context.getString(R.string.label_payment_success), text(list.findViewHolderForAdapterPosition(1).itemView, R.id.txtPaymentStatus));
    }
}
