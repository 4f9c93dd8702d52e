/*
 * Robolectric tests that drive phone sign-in, the business form and the Business tab, and check
 * where each screen goes, which toasts and errors appear, and what ends up in BusinessPrefs.
 * verify() builds the code screen while TestSupport.smsCode captures the code it sends, and
 * enterCode() types that code back in. Later tests log in through TestSupport.logIn or signUp
 * instead. Flows that span several screens are joined by hand: each test builds the next activity
 * from the intent the previous one started and passes results back with receiveResult. Each test
 * uses its own mobile number.
 */
package com.lorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.motionviews.widget.MotionView;
import com.motionviews.widget.entity.ImageEntity;

import model.Business;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Sign-in with the code check, the business form on a first add, and the Business tab's edit and
 * add-more.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Application context, set before every test and used for intents, string lookups and all
     * BusinessPrefs reads and writes.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before every test, so each test starts after this TestSupport call.
        TestSupport.server();
    }

    /** The code the last verify() "sent by SMS". */
    private String sms;

    /**
     * Builds the code screen for the number with a "code" extra of "91", inside
     * TestSupport.smsCode, and stores the code it returns in sms so the caller can type it.
     */
    private VerifyPhoneActivity verify(String mobile) {
        Intent intent = new Intent(context, VerifyPhoneActivity.class).putExtra("mobile", mobile).putExtra("code", "91");
        // A one-slot array lets the lambda hand the built activity out, because a lambda cannot
        // assign a local variable.
        VerifyPhoneActivity[] activity = new VerifyPhoneActivity[1];
        sms = TestSupport.smsCode(() -> activity[0] = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get());
        // Fails here if no code was captured while the screen started, rather than later inside
        // enterCode.
        assertNotNull(sms);
        return activity[0];
    }

    /**
     * Puts one character of the code into each of the six boxes, then taps verify. A code shorter
     * than six characters makes substring throw.
     */
    private void enterCode(Activity activity, String code) {
        int[] ids = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < 6; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(code.substring(i, i + 1));
        }
        activity.findViewById(R.id.btnVerifyOTP).performClick();
    }

    @Test
    public void newNumberLogsInAndAsksForBusinessType() {
        VerifyPhoneActivity activity = verify("9000000001");
        enterCode(activity, sms);
        // A number with no business yet must be sent on to choose a business type, already logged
        // in with a non-empty token.
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(BusinessTypeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(BusinessPrefs.isLoggedIn(context));
        assertFalse(BusinessPrefs.getStringPref("access_token", context).isEmpty());
        assertTrue(BusinessPrefs.getStringPref("user_referral_url", context).startsWith(Global.baseUrl));
    }

    @Test
    public void wrongCodeIsRefused() {
        VerifyPhoneActivity activity = verify("9000000002");
        String code = sms;
        // Picks a code sure to differ from the one sent, e.g. sent "482915" gives "000000", and
        // sent "000000" gives "111111".
        String wrong = code.equals("000000") ? "111111" : "000000";
        enterCode(activity, wrong);
        String message = context.getString(R.string.msg_otp_not_valid);
        // The refusal shows as a toast, so it is polled with waitFor and not read at once.
        TestSupport.waitFor(() -> message.equals(TestSupport.lastToast()));
        assertFalse(BusinessPrefs.isLoggedIn(context));
        // A refused code opens no next screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void networkLostBeforeTheLoginClosesTheWait() {
        VerifyPhoneActivity activity = verify("9000001901");
        enterCode(activity, sms);
        // The network is cut after verify was tapped. The expected result is the no_internet
        // toast, no dialog left open and no login.
        TestSupport.network(false);
        String message = context.getString(R.string.no_internet);
        TestSupport.waitFor(() -> message.equals(TestSupport.lastToast()));
        assertNull(TestSupport.dialog());
        assertFalse(BusinessPrefs.isLoggedIn(context));
    }

    /**
     * Fills the name and phone, taps save and returns at once without waiting, so callers wait for
     * or check the outcome themselves.
     */
    private AddBusinessActivity form(Intent intent, String name, String phone) {
        AddBusinessActivity activity = Robolectric.buildActivity(AddBusinessActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editBusinessName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtPhone)).setText(phone);
        activity.findViewById(R.id.btnSaveBusiness).performClick();
        return activity;
    }

    /**
     * Intent for a first add. The type id and name are passed as string extras.
     */
    private Intent addIntent() {
        return new Intent(context, AddBusinessActivity.class)
                .putExtra("business_type_id", "1").putExtra("business_type_name", "Restaurant");
    }

    @Test
    public void firstBusinessIsSavedAndOpensMain() {
        TestSupport.logIn(context, "9000000003");
        AddBusinessActivity activity = form(addIntent(), "Sunrise Cafe", "9876543210");
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Saving the first business sets the first-business flag, the stored name and a positive
        // business id.
        assertTrue(BusinessPrefs.isFirstBusinessExist(context));
        assertEquals("Sunrise Cafe", BusinessPrefs.getStringPref("business_name", context));
        assertTrue(BusinessPrefs.getIntPref("business_id", 0, context) > 0);

        // The same number logs in again straight to the main screen.
        VerifyPhoneActivity again = verify("9000000003");
        // With a business already saved, the same number skips the type screen and goes to
        // MainActivity.
        enterCode(again, sms);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void formRefusesEmptyNameAndBadPhone() {
        TestSupport.logIn(context, "9000000004");
        // A name of only spaces is refused like an empty one and puts an error on the name field.
        AddBusinessActivity activity = form(addIntent(), "  ", "9876543210");
        assertNotNull(((EditText) activity.findViewById(R.id.editBusinessName)).getError());

        // Letters in the phone give the msg_mobile_not_valid error, and no screen is started.
        activity = form(addIntent(), "Corner Shop", "abc");
        assertEquals(context.getString(R.string.msg_mobile_not_valid), ((EditText) activity.findViewById(R.id.edtPhone)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedSaveCanBeSentAgain() {
        TestSupport.logIn(context, "9000000008");
        // An edit of a business id the server does not know. After the refusal toast, the save
        // button stays visible and the form stays open, so the save can be sent again.
        Business gone = new Business();
        gone.setId(999999);
        gone.setTypeId(1);
        gone.setDefault("0");
        Intent edit = new Intent(context, AddBusinessActivity.class).putExtra("is_edit", true).putExtra("business_detail", gone);
        AddBusinessActivity activity = form(edit, "Gone Shop", "9876543210");
        TestSupport.waitFor(() -> "That business was not found.".equals(TestSupport.lastToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnSaveBusiness).getVisibility());
        assertFalse(activity.isFinishing());
    }

    /** Taps a type in the grid once the server's types have arrived. */
    private static void tapType(BusinessTypeActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rvBusinessTypes);
        // Rows appear only after the types load, so this waits until the row at this position is
        // bound before clicking it.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstBusinessLogoReachesThePosterEditor() throws Exception {
        TestSupport.logIn(context, "9000000006");
        BusinessTypeActivity types = Robolectric.buildActivity(BusinessTypeActivity.class).setup().get();
        tapType(types, 0);
        AddBusinessActivity form = Robolectric.buildActivity(AddBusinessActivity.class, TestSupport.nextStarted(types)).setup().get();
        // Grants the storage permission for request 99 first, then picks and crops a 300 by 300
        // red PNG under the same request code.
        form.onRequestPermissionsResult(99, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.pickAndCrop(form, Intent.ACTION_OPEN_DOCUMENT, 99, 1, TestSupport.png(300, 300, Color.RED));
        ((EditText) form.findViewById(R.id.editBusinessName)).setText("Logo Shop");
        ((EditText) form.findViewById(R.id.edtPhone)).setText("9876543210");
        form.findViewById(R.id.btnSaveBusiness).performClick();
        TestSupport.waitFor(form::isFinishing);

        // The test passes once the poster editor for category "101" shows at least one ImageEntity
        // in its MotionView.
        EditPosterActivity editor = Robolectric.buildActivity(EditPosterActivity.class, new Intent(context, EditPosterActivity.class)
                .putExtra("is_category", true).putExtra("id", "101")).setup().get();
        MotionView motion = editor.findViewById(R.id.main_motion_view);
        TestSupport.waitFor(() -> motion.getEntities().stream().anyMatch(e -> e instanceof ImageEntity));
    }

    /** The main screen on its Business tab, after the number has added the businesses. */
    private MainActivity businessTab(String mobile, String... businesses) {
        TestSupport.signUp(context, mobile, businesses);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_business).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes one intent per call, so this loop empties the queue.
        // Later nextStarted calls then see only intents started from the Business tab.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the home screen started
        }
        return main;
    }

    /**
     * Idles the main looper first so adapter changes are laid out before view holders are read.
     */
    private static RecyclerView rows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.rv_business_list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void businessTabEditsTheDefaultBusiness() {
        MainActivity main = businessTab("9000000005", "Old Name");
        rows(main).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = TestSupport.nextStarted(main);
        // Tapping the default business opens the form in edit mode with replace_logo set and the
        // current name filled in.
        assertTrue(edit.getBooleanExtra("replace_logo", false));
        AddBusinessActivity form = Robolectric.buildActivity(AddBusinessActivity.class, edit).setup().get();
        assertEquals("Old Name", ((EditText) form.findViewById(R.id.editBusinessName)).getText().toString());
        ((EditText) form.findViewById(R.id.editBusinessName)).setText("New Name");
        ((EditText) form.findViewById(R.id.edtWebsite)).setText("www.new.example");
        form.findViewById(R.id.btnSaveBusiness).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals("Business updated.", TestSupport.lastToast());
        // Passes the form's result code and intent back to MainActivity by hand. The row checks
        // below depend on MainActivity handling that result.
        shadowOf(main).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        assertEquals("New Name", ((TextView) rows(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtName)).getText().toString());
        assertEquals("New Name", BusinessPrefs.getStringPref("business_name", context));
        assertEquals("www.new.example", BusinessPrefs.getStringPref("website", context));
    }

    @Test
    public void businessTabAddsOneMore() {
        MainActivity main = businessTab("9000000007", "First Shop");
        main.findViewById(R.id.btnAddBusiness).performClick();
        Intent pick = TestSupport.nextStarted(main);
        BusinessTypeActivity types = Robolectric.buildActivity(BusinessTypeActivity.class, pick).setup().get();
        tapType(types, 1);
        Intent add = TestSupport.nextStarted(types);
        // Position 1 in the type grid is type "2", "Salon and Spa".
        assertEquals("2", add.getStringExtra("business_type_id"));
        assertEquals("Salon and Spa", add.getStringExtra("business_type_name"));
        AddBusinessActivity form = Robolectric.buildActivity(AddBusinessActivity.class, add).setup().get();
        ((EditText) form.findViewById(R.id.editBusinessName)).setText("Second Shop");
        ((EditText) form.findViewById(R.id.edtPhone)).setText("9876543212");
        form.findViewById(R.id.btnSaveBusiness).performClick();
        TestSupport.waitFor(form::isFinishing);
        // Results are chained by hand: the form's result goes to the type screen, which must then
        // finish, and the type screen's result goes to MainActivity.
        shadowOf(types).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(types.isFinishing());
        shadowOf(main).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());

        assertEquals(2, rows(main).getAdapter().getItemCount());
        // After the second business is added there are two rows, and the stored business_name is
        // still "First Shop".
        assertEquals("First Shop", BusinessPrefs.getStringPref("business_name", context));
    }

    @Test
    public void refusedSessionOnBusinessTypesLogsOut() {
        // Marks the app as logged in with a token that does not exist. The type screen's refused
        // request must log out, open LoginActivity and finish.
        BusinessPrefs.setLoggedIn(true, context);
        BusinessPrefs.saveStringPref("access_token", "no-such-token", context);
        BusinessTypeActivity types = Robolectric.buildActivity(BusinessTypeActivity.class).setup().get();
        Intent login = TestSupport.nextStarted(types);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(types.isFinishing());
        assertFalse(BusinessPrefs.isLoggedIn(context));
    }
}
