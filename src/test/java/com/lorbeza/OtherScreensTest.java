/*
 * Robolectric tests that drive screens opened without the poster editor, an empty order list and
 * the push-message service. Each test builds an activity or service through Robolectric, acts on
 * its views with clicks or direct calls, and uses TestSupport.waitFor to poll for replies that
 * arrive asynchronously. The tests then check the intents each screen started, the last toast,
 * stored BusinessPrefs values and balances read back from TestSupport.server(). The context field
 * and the server reached in setUp are shared by every test, and the static helpers only read
 * views.
 */
package com.lorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * The screens opened by name (guest home, refer and earn, set password, super coins and the plans
 * they buy), an empty order history and the push messages UserNotifications turns into
 * notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * Application context, set again before each test, used for prefs, string resources and system
     * services.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Reached before any screen is built, since the screens below talk to it and tests read
        // and seed balances through it.
        TestSupport.server();
    }

    /**
     * Zero while no adapter is set, so waitFor conditions can poll a list before its reply arrives
     * without throwing.
     */
    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Scrolling alone does not lay out the holder; idling the main looper lets the RecyclerView
     * bind it, otherwise findViewHolderForAdapterPosition can return null and itemView throws.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if the id does not belong to a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // ---- guest home --------------------------------------------------------------------------

    @Test
    public void guestHomeFillsItsListsAndATapOpensLogin() {
        // a guest home left before its reply: the reply does not reach its lists
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).create().start().resume();
        // Kept so the destroyed activity's list and adapter can be compared after its reply would
        // have had time to arrive.
        RecyclerView leftFestivals = left.get().findViewById(R.id.rv_festival);
        RecyclerView.Adapter<?> leftAdapter = leftFestivals.getAdapter();
        left.pause().stop().destroy();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView trending = home.findViewById(R.id.rv_trending);
        RecyclerView others = home.findViewById(R.id.rv_others);
        RecyclerView festivals = home.findViewById(R.id.rv_festival);
        // All three lists must be filled; a single condition keeps the test from reading one list
        // before its data comes.
        TestSupport.waitFor(() -> rows(trending) > 0 && rows(others) > 0 && rows(festivals) > 0);
        // The loading placeholder is gone once the lists are shown.
        assertEquals(View.GONE, home.findViewById(R.id.shimmerHolder).getVisibility());

        // A guest has no account, so a poster tap opens login instead of the editor;
        // getNextStartedActivity consumes the intent, so the festival tap below is checked on its
        // own.
        row(others, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        row(festivals, 0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Spends at least one second inside waitFor, giving the destroyed activity's reply time to
        // come back before its adapter is checked.
        long until = System.currentTimeMillis() + 1000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > until);
        assertSame(leftAdapter, leftFestivals.getAdapter());
    }

    // ---- refer and earn ----------------------------------------------------------------------

    @Test
    public void referLinkIsSharedAndCopied() {
        // Stored before the activity is built, because the screen shows the link it reads at
        // setup.
        String link = Global.baseUrl + "r/ABC123";
        BusinessPrefs.saveStringPref("user_referral_url", link, context);
        ReferActivity refer = Robolectric.buildActivity(ReferActivity.class).setup().get();
        assertEquals(link, text(refer, R.id.txtReferLink));

        refer.findViewById(R.id.btnRefer).performClick();
        // The share button opens a chooser whose EXTRA_INTENT is the real ACTION_SEND.
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The link follows a newline, so it sits on its own line after whatever message text comes
        // first.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + link));

        refer.findViewById(R.id.txtReferLink).performClick();
        // Lets the clipboard write and the snackbar posted by the click run before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The snackbar is not in the activity layout, so it is found through the decor view by the
        // Material library's text id.
        TextView snack = refer.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Copied to Clipboard", snack.getText().toString());
    }

    @Test
    public void howItWorksOpensThePageOnlyWhenOnline() {
        ReferActivity refer = Robolectric.buildActivity(ReferActivity.class).setup().get();
        refer.findViewById(R.id.txtHowItWork).performClick();
        Intent page = shadowOf(refer).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Building WebViewActivity from the started intent checks the page and title that intent
        // actually carries.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(context.getString(R.string.url_refer_earn), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(context.getString(R.string.title_how_it_works), web.getTitle().toString());

        // Offline, the same tap starts nothing and only shows the no-internet toast.
        TestSupport.network(false);
        refer.findViewById(R.id.txtHowItWork).performClick();
        assertNull(shadowOf(refer).getNextStartedActivity());
        assertEquals(context.getString(R.string.no_internet), TestSupport.lastToast());
    }

    // ---- set password ------------------------------------------------------------------------

    private SetPasswordActivity submit(SetPasswordActivity activity, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.edtConfirmPassword)).setText(confirm);
        // Returns the same activity so a test can submit and assert in one expression.
        activity.findViewById(R.id.btnSetPassword).performClick();
        return activity;
    }

    @Test
    public void goodPasswordIsSetOnTheServer() {
        // A logged-in user is needed before the screen is built, since the password is saved for
        // that account.
        TestSupport.logIn(context, "9300000001");
        SetPasswordActivity activity = submit(Robolectric.buildActivity(SetPasswordActivity.class).setup().get(), "secret1", "secret1");
        // Finishing is the sign that the server accepted the password.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("Your password is saved.", TestSupport.lastToast());
    }

    @Test
    public void shortAndMismatchedPasswordsAreRefused() {
        TestSupport.logIn(context, "9300000002");
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // Three letters with spaces around them still fail the minimum-length rule, and the error
        // lands on the password field.
        submit(activity, "  abc  ", "  abc  ");
        assertEquals(context.getString(R.string.msg_min_length_password),
                ((EditText) activity.findViewById(R.id.edtPassword)).getError().toString());

        // A mismatch puts its error on the confirm field, not on the first one.
        submit(activity, "secret1", "secret2");
        assertEquals(context.getString(R.string.msg_password_not_match),
                ((EditText) activity.findViewById(R.id.edtConfirmPassword)).getError().toString());
        // Flushes queued work so a late finish or toast would show up before the two checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(TestSupport.lastToast());
    }

    @Test
    public void passwordScreenOfflineRetriesWhenBackOnline() {
        // Offline at setup the form is not shown at all, so the password field cannot be found.
        TestSupport.network(false);
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        assertNull(activity.findViewById(R.id.edtPassword));
        // A refresh while still offline leaves the form hidden.
        activity.findViewById(R.id.txtRefresh1).performClick();
        assertNull(activity.findViewById(R.id.edtPassword));

        TestSupport.network(true);
        // Once back online the second refresh control brings the form up.
        activity.findViewById(R.id.txtRefresh2).performClick();
        assertNotNull(activity.findViewById(R.id.edtPassword));
    }

    // ---- super coins -------------------------------------------------------------------------

    private SuperCoinHistoryActivity coins(String mobile, int balance) {
        // Seeds the balance on the server for this mobile, then waits until the screen shows
        // exactly that balance and at least one history row.
        TestSupport.logIn(context, mobile);
        TestSupport.server().setCoins(mobile, balance);
        SuperCoinHistoryActivity activity = Robolectric.buildActivity(SuperCoinHistoryActivity.class).setup().get();
        RecyclerView history = activity.findViewById(R.id.rv_super_coins_history);
        TestSupport.waitFor(() -> text(activity, R.id.txtAvailableSuperCoins).equals(String.valueOf(balance)) && rows(history) > 0);
        return activity;
    }

    /**
     * Waits for exactly two plan rows, the number of plans these tests expect the server to offer.
     */
    private ReferPlanActivity plans(Intent intent) {
        ReferPlanActivity activity = Robolectric.buildActivity(ReferPlanActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> rows(activity.findViewById(R.id.rv_refer_plans)) == 2);
        return activity;
    }

    @Test
    public void coinHistoryShowsAndRedeemingLowersTheBalance() {
        // Starts with 300 coins; the first history row is labelled Bonus.
        SuperCoinHistoryActivity history = coins("9300000003", 300);
        assertEquals("Bonus", ((TextView) row(history.findViewById(R.id.rv_super_coins_history), 0)
                .findViewById(R.id.txtReferUser)).getText().toString());

        // With enough coins, redeem opens the plan screen, which shows the same balance.
        history.findViewById(R.id.btnRedeem).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(ReferPlanActivity.class.getName(), next.getComponent().getClassName());
        ReferPlanActivity plans = plans(next);
        assertEquals("300", text(plans, R.id.txtAvailableSuperCoins));

        // Buying the first plan takes 300 to 200, so that plan costs 100 coins, and the server's
        // balance drops to match.
        row(plans.findViewById(R.id.rv_refer_plans), 0).findViewById(R.id.btnCheckout).performClick();
        TestSupport.waitFor(() -> text(plans, R.id.txtAvailableSuperCoins).equals("200"));
        assertEquals(200, TestSupport.server().coins("9300000003"));
    }

    @Test
    public void tooFewCoinsAreRefused() {
        // With 50 coins the redeem button starts nothing and only shows the not-enough-coins
        // toast.
        SuperCoinHistoryActivity history = coins("9300000004", 50);
        history.findViewById(R.id.btnRedeem).performClick();
        assertNull(shadowOf(history).getNextStartedActivity());
        assertEquals(context.getString(R.string.msg_no_enough_coin), TestSupport.lastToast());

        // The server refuses a plan the balance cannot buy, and the coins stay.
        ReferPlanActivity plans = plans(new Intent(context, ReferPlanActivity.class));
        // Checking out anyway goes to the server, which refuses the purchase.
        row(plans.findViewById(R.id.rv_refer_plans), 0).findViewById(R.id.btnCheckout).performClick();
        // String.valueOf turns a null toast into text, so startsWith cannot throw while no toast
        // has been shown yet.
        TestSupport.waitFor(() -> String.valueOf(TestSupport.lastToast()).startsWith("Not enough super coins"));
        assertEquals("50", text(plans, R.id.txtAvailableSuperCoins));
        assertEquals(50, TestSupport.server().coins("9300000004"));
    }

    @Test
    public void noCoinHistoryStillShowsTheBalance() {
        // No balance is seeded for this mobile.
        TestSupport.logIn(context, "9300000005");
        SuperCoinHistoryActivity activity = Robolectric.buildActivity(SuperCoinHistoryActivity.class).setup().get();
        // The placeholder hides even when the history is empty, so the test waits on it rather
        // than on rows.
        TestSupport.waitFor(() -> activity.findViewById(R.id.shimmerHolder).getVisibility() == View.GONE);
        assertEquals("0", text(activity, R.id.txtAvailableSuperCoins));
        assertEquals(0, rows(activity.findViewById(R.id.rv_super_coins_history)));
    }

    @Test
    public void expiredSessionOnCoinsLogsOut() {
        // A logged-in flag with a token the server does not know.
        BusinessPrefs.setLoggedIn(true, context);
        BusinessPrefs.saveStringPref("access_token", "no-such-token", context);
        SuperCoinHistoryActivity history = Robolectric.buildActivity(SuperCoinHistoryActivity.class).setup().get();
        // The rejected token sends the user to login with CLEAR_TASK, so no earlier screen stays
        // behind, and this screen finishes.
        Intent next = TestSupport.nextStarted(history);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(history.isFinishing());
        // The login flag is cleared as well.
        assertFalse(BusinessPrefs.isLoggedIn(context));
    }

    // ---- orders ------------------------------------------------------------------------------

    @Test
    public void noOrdersStopThePlaceholders() {
        // A fresh mobile with no orders.
        TestSupport.logIn(context, "9300000006");
        OrderListActivity activity = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.shimmerHolder).getVisibility() == View.GONE);
        RecyclerView list = activity.findViewById(R.id.rv_order_list);
        // The adapter is set even with zero orders, so an empty list is told apart from one still
        // loading.
        assertNotNull(list.getAdapter());
        assertEquals(0, rows(list));
    }

    // ---- push messages -----------------------------------------------------------------------

    /** Delivers a message as the messaging service would; returns the notification it left. */
    private Notification push(String title, String body, Map<String, String> data) {
        // Android replaces a reused PendingIntent's extras under FLAG_UPDATE_CURRENT; Robolectric merges them.
        ShadowPendingIntent.reset();
        // A fresh service for each message, created through Robolectric's service controller.
        UserNotifications service = Robolectric.buildService(UserNotifications.class).create().get();
        service.onMessageReceived(new RemoteMessage(title, body, data));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push must leave exactly one notification, so in dataFlagsPickTheTapTarget each
        // later message must replace the earlier one rather than add to it.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static Intent target(Notification notification) {
        // The intent saved in the content PendingIntent; throws if the notification has no
        // contentIntent, which is why the plain case checks it directly.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Builds a map from key, value pairs: data("id", "201") gives {id=201}; an odd count throws
     * ArrayIndexOutOfBoundsException on the missing value.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put(pairs[i], pairs[i + 1]);
        }
        return data;
    }

    @Test
    public void festivalMessageShowsANotificationThatOpensTheEditor() {
        // The splash runs up to its first hand-off before the message is delivered.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);

        // The festival flag and an id choose the editor as the tap target.
        Notification shown = push("Hi", "There", data("is_festival", "1", "id", "201"));
        assertEquals("Hi", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("There", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted on the channel named by the resource, and that channel exists on the manager.
        assertEquals(context.getString(R.string.default_notification_channel_id), shown.getChannelId());
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        Intent open = target(shown);
        assertEquals(EditPosterActivity.class.getName(), open.getComponent().getClassName());
        // The editor intent carries the flag and the id from the data as extras.
        assertTrue(open.getBooleanExtra("is_festival", false));
        assertEquals("201", open.getStringExtra("id"));
    }

    @Test
    public void dataFlagsPickTheTapTarget() {
        // A category message also opens the editor, with is_category set.
        Intent open = target(push("Offers", "New posters", data("is_category", "1", "id", "103")));
        assertEquals(EditPosterActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("is_category", false));
        assertEquals("103", open.getStringExtra("id"));

        // A stored business type of 5 matches the topic message with id 5, so it opens the editor
        // as a topic without the category flag.
        BusinessPrefs.saveIntPref("b_type_id", 5, context);
        open = target(push("Yours", "For your business", data("is_topic", "1", "id", "5")));
        assertEquals(EditPosterActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("is_topic", false));
        assertFalse(open.hasExtra("is_category"));
        // Id 6 does not match the stored type 5, so the tap opens MainActivity instead.
        open = target(push("Other", "Another business", data("is_topic", "1", "id", "6")));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // With no data and no body there is no tap target, and the text falls back to the app
        // name.
        Notification plain = push("Hello", null, new HashMap<>());
        assertNull(plain.contentIntent);
        assertEquals(context.getString(R.string.app_name), plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenIsStored() {
        // The new messaging token is stored under firebase_token.
        Robolectric.buildService(UserNotifications.class).create().get().onNewToken("token-42");
        assertEquals("token-42", BusinessPrefs.getStringPref("firebase_token", context));
    }
}
