package com.lorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import model.Business;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in with the code check, and the business form in its add, edit and add-more modes.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestSupport.server();
    }

    /** The code the last verify() "sent by SMS". */
    private String sms;

    private VerifyPhoneActivity verify(String mobile) {
        Intent intent = new Intent(context, VerifyPhoneActivity.class).putExtra("mobile", mobile).putExtra("code", "91");
        VerifyPhoneActivity[] activity = new VerifyPhoneActivity[1];
        sms = TestSupport.smsCode(() -> activity[0] = Robolectric.buildActivity(VerifyPhoneActivity.class, intent).setup().get());
        assertNotNull(sms);
        return activity[0];
    }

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
        String wrong = code.equals("000000") ? "111111" : "000000";
        enterCode(activity, wrong);
        String message = context.getString(R.string.msg_otp_not_valid);
        TestSupport.waitFor(() -> message.equals(TestSupport.lastToast()));
        assertFalse(BusinessPrefs.isLoggedIn(context));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private AddBusinessActivity form(Intent intent, String name, String phone) {
        AddBusinessActivity activity = Robolectric.buildActivity(AddBusinessActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editBusinessName)).setText(name);
        ((EditText) activity.findViewById(R.id.edtPhone)).setText(phone);
        activity.findViewById(R.id.btnSaveBusiness).performClick();
        return activity;
    }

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
        assertTrue(BusinessPrefs.isFirstBusinessExist(context));
        assertEquals("Sunrise Cafe", BusinessPrefs.getStringPref("business_name", context));
        assertTrue(BusinessPrefs.getIntPref("business_id", 0, context) > 0);

        // The same number logs in again straight to the main screen.
        VerifyPhoneActivity again = verify("9000000003");
        enterCode(again, sms);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void formRefusesEmptyNameAndBadPhone() {
        TestSupport.logIn(context, "9000000004");
        AddBusinessActivity activity = form(addIntent(), "  ", "9876543210");
        assertNotNull(((EditText) activity.findViewById(R.id.editBusinessName)).getError());

        activity = form(addIntent(), "Corner Shop", "abc");
        assertEquals(context.getString(R.string.msg_mobile_not_valid), ((EditText) activity.findViewById(R.id.edtPhone)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void businessTypeTapOpensTheForm() {
        TestSupport.logIn(context, "9000000006");
        BusinessTypeActivity activity = Robolectric.buildActivity(BusinessTypeActivity.class,
                new Intent(context, BusinessTypeActivity.class).putExtra("is_add_more", true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvBusinessTypes);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = TestSupport.nextStarted(activity);
        assertEquals(AddBusinessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("business_type_id"));
        assertEquals("Salon and Spa", next.getStringExtra("business_type_name"));
        assertTrue(next.getBooleanExtra("is_add_more", false));
    }

    @Test
    public void editReturnsOk() {
        TestSupport.logIn(context, "9000000005");
        TestSupport.nextStarted(form(addIntent(), "Old Name", "9876543210"));
        Business saved = Global.getStoredItems().get(0);

        Intent edit = new Intent(context, AddBusinessActivity.class).putExtra("is_edit", true).putExtra("business_detail", saved);
        AddBusinessActivity editing = form(edit, "New Name", "9876543211");
        TestSupport.waitFor(editing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editing).getResultCode());
        assertEquals("New Name", BusinessPrefs.getStringPref("business_name", context));
    }

    @Test
    public void addMoreReturnsOk() {
        TestSupport.logIn(context, "9000000007");
        TestSupport.nextStarted(form(addIntent(), "First Shop", "9876543210"));
        AddBusinessActivity more = form(addIntent().putExtra("is_add_more", true), "Second Shop", "9876543212");
        TestSupport.waitFor(more::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(more).getResultCode());
        assertEquals(2, Global.getStoredItems().size());
        assertEquals("First Shop", BusinessPrefs.getStringPref("business_name", context));
    }
}
