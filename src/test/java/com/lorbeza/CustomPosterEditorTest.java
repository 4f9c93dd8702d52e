/*
 * Robolectric tests that drive EditCustomPosterActivity end to end against the test server from
 * TestSupport. Each test first logs in a user under a fresh phone number with loggedIn and usually
 * sets the loaded plan with plan; only then does it build the editor with open, because the editor
 * reads these static prefs and Global.consentHelper. It then clicks views, taps the canvas or
 * answers dialogs, and checks visible views, stored BusinessPrefs values, started intents, toasts
 * and the server's credit count. BusinessPrefs and Global are static, so a second editor opened in
 * the same test sees what the first one stored.
 */
package com.lorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.lorbeza.common.AppConstants;
import com.motionviews.widget.MotionView;
import com.motionviews.widget.entity.ImageEntity;
import com.motionviews.widget.entity.MotionEntity;
import com.motionviews.widget.entity.TextEntity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import model.ConfigHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The custom poster editor (EditCustomPosterActivity): own photo, stickers, text, footer and save.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomPosterEditorTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestSupport.server();
        // SplashActivity measures the screen width into screenWidth on every start.
        BusinessPrefs.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /** A number of this run, so repeated runs against a server that stays up start afresh. */
    private static String mobile(int n) {
        // Builds a ten-digit number from "93", two digits of n and the last six digits of RUN. For
        // n = 9 and RUN = 1700123456, RUN % 1000000 is 123456, giving "9309123456". An n above 99
        // would take three digits and make the number eleven long.
        return String.format("93%02d%06d", n, RUN % 1000000);
    }

    /**
     * Seconds since the epoch, fixed once when the class loads, so every test in one run shares
     * the same suffix and differs only by n.
     */
    private static final long RUN = System.currentTimeMillis() / 1000;

    /** A logged-in user whose business has every contact detail; the editor opens on footer style 1. */
    private void loggedIn(String mobile) {
        TestSupport.logIn(context, mobile);
        BusinessPrefs.setFirstBusinessExist(true, context);
        // Each pair is a pref key and its value; together they fill every contact field, so the
        // footer has something in each row.
        String[][] prefs = {{"business_name", "Sunrise Cafe"}, {"business_tagline", "Fresh every morning"},
                {"phone", "9876543210"}, {"email", "hello@sunrise.example"}, {"website", "www.sunrise.example"},
                {"address", "12 Main Road"}, {"social_page", "Follow us"}};
        // Writes each pair through saveStringPref, in array order.
        for (String[] p : prefs) BusinessPrefs.saveStringPref(p[0], p[1], context);
        // Footer style 1 is the starting point that footerStyleFollowsThePagerAndIsKept moves on
        // from.
        BusinessPrefs.saveIntPref(AppConstants.themeFooterKey, 1, context);
    }

    /** The plan as Home last loaded it from the server (the free plan has 10 credits, 1 per image). */
    private void plan(int remaining, boolean paid) {
        // A fresh holder per call replaces whatever the last test or Home left in
        // Global.consentHelper.
        ConfigHolder holder = new ConfigHolder();
        holder.setRemainingCredits(remaining);
        holder.setCreditPerImage(1);
        // A custom poster costs 2 credits, so with 10 remaining a save leaves 8, and 1 remaining
        // is not enough.
        holder.setCreditPerCustomImage(2);
        holder.setPaidUser(paid);
        Global.consentHelper = holder;
    }

    private EditCustomPosterActivity open(Intent intent) {
        // setup() runs create, start and resume; idling the main looper then runs anything the
        // editor posted, so assertions see the finished layout.
        EditCustomPosterActivity activity = Robolectric.buildActivity(EditCustomPosterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private EditCustomPosterActivity open() {
        // Every test but the home-tile one opens the editor directly with choice 1 instead of
        // going through Home.
        return open(new Intent(context, EditCustomPosterActivity.class).putExtra("choice", 1));
    }

    private View footer(Activity activity, int id) {
        // The first child of llFooter is the footer layout in use; the lookup returns null when
        // the current style has no view with that id, which the footer-style test relies on.
        return ((ViewGroup) activity.findViewById(R.id.llFooter)).getChildAt(0).findViewById(id);
    }

    private TextEntity text(Activity activity, String key) {
        // Scans every entity on the canvas and returns the text entity whose layer key matches;
        // null means that layer is not on the canvas.
        for (MotionEntity e : ((MotionView) activity.findViewById(R.id.main_motion_view)).getEntities()) {
            if (e instanceof TextEntity && ((TextEntity) e).getTextLayer().getKey().equals(key)) return (TextEntity) e;
        }
        return null;
    }

    private boolean shows(View root, String text) {
        // An exact text match counts only if isShown() holds, that is, the view and all of its
        // ancestors are visible.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.isShown();
        if (root instanceof ViewGroup) {
            // Depth-first: stops at the first child subtree that holds a shown match.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
        }
        return false;
    }

    private void assertDialogTitle(int title) {
        // The title is searched for anywhere in the open dialog's view tree, not in one fixed
        // title view.
        assertTrue(shows(TestSupport.dialog().getWindow().getDecorView(), context.getString(title)));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first in child order, the root included; returns the first view of that type, or
        // null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the last swatch of the open colour picker and presses OK; returns the picked colour. */
    private int pickColour() {
        ColorPickerView picker = find(TestSupport.dialog().getWindow().getDecorView(), ColorPickerView.class);
        // The last child is used only because it is always there; which colour it holds does not
        // matter to the tests, which read the result back.
        View swatch = picker.getChildAt(picker.getChildCount() - 1);
        swatch.performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // Drops the first character of the description and reads the rest as hex. Long.parseLong
        // is needed because an opaque colour overflows int: "#ff000000" gives 4278190080, which
        // the cast turns into -16777216.
        return (int) Long.parseLong(swatch.getContentDescription().toString().substring(1), 16);
    }

    private void tap(View view, PointF at) {
        // Down and up share one down time and are 50 ms apart; coordinates are in the receiving
        // view's own space, as getAbsoluteCenter gives them.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        // Lets the selection and any panel change settle before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTileOpensTheEditorWithTheBusiness() {
        loggedIn(mobile(1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Home is built for real, so the intent the tile starts carries whatever extras Home adds.
        main.findViewById(R.id.llEditSquare).performClick();
        Intent intent = TestSupport.nextStarted(main);
        assertEquals(EditCustomPosterActivity.class.getName(), intent.getComponent().getClassName());

        // The same intent Home sent is reused to build the editor, so its extras reach it
        // unchanged.
        EditCustomPosterActivity editor = open(intent);
        // With no photo chosen yet, the placeholder that starts the pick is showing.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgCustom).getVisibility());
        assertEquals("Sunrise Cafe", text(editor, AppConstants.showBusinessNameKey).getTextLayer().getText());
        assertEquals("9876543210", ((TextView) footer(editor, R.id.txtMobile)).getText().toString());
        assertTrue(footer(editor, R.id.llEmail).isShown());
    }

    // ImageView.setImageURI decodes the crop through ImageDecoder, which only native graphics can do.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsPickedFromTheGalleryAndCroppedSquare() throws IOException {
        loggedIn(mobile(2));
        plan(10, false);
        EditCustomPosterActivity editor = open();
        editor.findViewById(R.id.imgCustom).performClick();
        Intent crop = TestSupport.pickAndCrop(editor, Intent.ACTION_GET_CONTENT, 2, 5, TestSupport.png(400, 300, Color.rgb(46, 125, 50)));
        assertTrue(crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI).toString().endsWith("CropImage.png"));
        // X divided by Y being exactly 1 proves the crop is requested square, whatever the two
        // values are.
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0f);

        assertNotNull(((ImageView) editor.findViewById(R.id.imgBg)).getDrawable());
        // Once a photo is set, the placeholder goes away and the cropped image fills imgBg.
        assertEquals(View.GONE, editor.findViewById(R.id.imgCustom).getVisibility());
    }

    @Test
    public void nameAndTaglineShowHideAndTakeTheirStyle() {
        loggedIn(mobile(4));
        plan(10, false);
        EditCustomPosterActivity editor = open();
        // Without a logo the name is always shown and its switch hidden.
        assertEquals(View.GONE, editor.findViewById(R.id.switchShowBusinessName).getVisibility());
        assertNotNull(text(editor, AppConstants.showBusinessNameKey));
        assertEquals("Fresh every morning", text(editor, AppConstants.showTaglineKey).getTextLayer().getText());

        editor.findViewById(R.id.switchShowBusinessTagline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(text(editor, AppConstants.showTaglineKey));
        // The default passed is true, so false here proves a stored false rather than a missing
        // key.
        assertFalse(BusinessPrefs.getBooleanPref(AppConstants.showTaglineKey, true, context));
        // Opened again, the editor keeps the tagline off and has nothing to discard.
        EditCustomPosterActivity again = open();
        assertFalse(((android.widget.CompoundButton) again.findViewById(R.id.switchShowBusinessTagline)).isChecked());
        assertNull(text(again, AppConstants.showTaglineKey));
        // Back finishing at once shows that reopening with stored settings is not treated as an
        // edit.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // Tapping the name selects it and opens its style panel.
        TextEntity name = text(editor, AppConstants.showBusinessNameKey);
        assertEquals(View.GONE, editor.findViewById(R.id.llBottomOptionsSticker).getVisibility());
        // The tap goes to the canvas at the entity's centre, as a finger would, rather than
        // selecting it directly.
        tap(editor.findViewById(R.id.main_motion_view), name.getAbsoluteCenter());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llBottomOptionsSticker).getVisibility());
        float size = name.getTextLayer().getStyle().getSize();
        editor.findViewById(R.id.btnFontIncrease).performClick();
        // Each press adds 0.008 to the size and stores it under FONT_SIZE; a size of 0.05 becomes
        // 0.058.
        assertEquals(size + 0.008f, BusinessPrefs.getFloatPref("FONT_SIZE", 0, context), 0.0001f);
        editor.findViewById(R.id.btnFontColor).performClick();
        int colour = pickColour();
        assertEquals(colour, BusinessPrefs.getIntPref("FONT_COLOR", 0, context));
        RecyclerView fonts = editor.findViewById(R.id.rv_font_family);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the list out
        fonts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Font choices are stored by list position, so the first entry is 0; the default -1 tells
        // an unset pref apart.
        assertEquals(0, BusinessPrefs.getIntPref("FONT_FAMILY", -1, context));
        assertEquals("ManropeSemiBold", name.getTextLayer().getStyle().getFontFamily());

        // The tagline comes back in the stored style: the name's size / 1.8 and its colour.
        editor.findViewById(R.id.switchShowBusinessTagline).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextEntity tagline = text(editor, AppConstants.showTaglineKey);
        // Worked through: a starting size of 0.1 becomes 0.108 after the press, and 0.108 / 1.8 =
        // 0.06 is expected for the tagline.
        assertEquals((size + 0.008f) / 1.8f, tagline.getTextLayer().getStyle().getSize(), 0.0001f);
        assertEquals(colour, tagline.getTextLayer().getStyle().getColor());
    }

    @Test
    public void logoOverlayGivesTheThemeColour() throws IOException {
        loggedIn(mobile(5));
        plan(10, false);
        int red = Color.rgb(211, 47, 47);
        Bitmap logo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        logo.eraseColor(red);
        // The folder may not exist yet in a fresh run, and the stream below cannot create it.
        new File(Global.storagePath).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(Global.storagePath, "logo.png"))) {
            logo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the file name is stored; the file itself is written under Global.storagePath above.
        BusinessPrefs.saveStringPref("logo", "logo.png", context);

        EditCustomPosterActivity editor = open();
        MotionView canvas = editor.findViewById(R.id.main_motion_view);
        // The logo is the first entity placed on the canvas.
        assertTrue(canvas.getEntities().get(0) instanceof ImageEntity);
        int theme = BusinessPrefs.getIntPref(AppConstants.themeColorKey, 0, context);
        // A range rather than an exact match: any colour close to the logo's red (211, 47, 47)
        // passes.
        assertTrue(Color.red(theme) > 190 && Color.green(theme) < 70 && Color.blue(theme) < 70);
        // With a logo the name starts hidden and its switch adds it.
        assertNull(text(editor, AppConstants.showBusinessNameKey));
        editor.findViewById(R.id.switchShowBusinessName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(text(editor, AppConstants.showBusinessNameKey));
    }

    @Test
    public void footerStyleFollowsThePagerAndIsKept() {
        loggedIn(mobile(6));
        plan(10, false);
        EditCustomPosterActivity editor = open();
        // Style 1's layout has viewLine2; the next style lacks it but has viewLine1, which is how
        // the swap is detected.
        assertNotNull(footer(editor, R.id.viewLine2)); // footer_view_2
        editor.findViewById(R.id.btnNextFooter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The step to the next style is stored at once, before any save.
        assertEquals(2, BusinessPrefs.getIntPref(AppConstants.themeFooterKey, 0, context));
        assertNull(footer(editor, R.id.viewLine2)); // footer_view_3
        assertNotNull(footer(editor, R.id.viewLine1));

        EditCustomPosterActivity again = open();
        // The stored style and the pager page match, so the editor reopens on the page it was left
        // on.
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) again.findViewById(R.id.rv_footer_format)).getCurrentItem());
        assertNull(footer(again, R.id.viewLine2));
    }

    @Test
    public void contactAndSocialDetailsShowInTheFooter() {
        loggedIn(mobile(7));
        // A paid plan here, so no credit gate interferes with the chip and switch checks.
        plan(50, true);
        // Set before opening: social part off, but Facebook on, so turning the part on shows the
        // Facebook row straight away.
        BusinessPrefs.saveBooleanPref(AppConstants.showSocialPartKey, false, context);
        BusinessPrefs.saveBooleanPref(AppConstants.showFacebookKey, true, context);
        EditCustomPosterActivity editor = open();
        editor.findViewById(R.id.chip_email).performClick();
        assertFalse(footer(editor, R.id.llEmail).isShown());
        // The default passed is true, so false proves the chip stored a false.
        assertFalse(BusinessPrefs.getBooleanPref(AppConstants.showEmailKey, true, context));
        assertTrue(footer(editor, R.id.llWebsite).isShown());
        // With email, website and address all off, the phone stays and its chip is hidden.
        editor.findViewById(R.id.chip_website).performClick();
        editor.findViewById(R.id.chip_address).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.chip_phone).getVisibility());
        assertTrue(footer(editor, R.id.llMobile).isShown());

        assertFalse(editor.findViewById(R.id.llSocialPartLayout).isShown());
        editor.findViewById(R.id.switchShowSocialPart).performClick();
        assertTrue(editor.findViewById(R.id.llSocialPartLayout).isShown());
        assertTrue(footer(editor, R.id.llSocialPortion).isShown());
        assertTrue(footer(editor, R.id.llSocialFB).isShown());
        editor.findViewById(R.id.chip_fb).performClick();
        assertFalse(footer(editor, R.id.llSocialFB).isShown());
        editor.findViewById(R.id.chipPositionCenter).performClick();
        // The position chip stores its own code under socialPositionKey.
        assertEquals(4, BusinessPrefs.getIntPref(AppConstants.socialPositionKey, 0, context));
        LinearLayout social = (LinearLayout) footer(editor, R.id.llSocialPortion);
        // Masked so that only the END and BOTTOM bits are compared; other gravity bits may be set
        // too.
        assertEquals(Gravity.END | Gravity.BOTTOM, social.getGravity() & (Gravity.END | Gravity.BOTTOM));
    }

    @Test
    public void themeColourFromThePickerColoursTheFooter() {
        loggedIn(mobile(8));
        plan(10, false);
        EditCustomPosterActivity editor = open();
        editor.findViewById(R.id.viewColor).performClick();
        int colour = pickColour();
        // One pick lands in three places: the stored theme colour, the swatch button and the
        // footer text.
        assertEquals(colour, BusinessPrefs.getIntPref(AppConstants.themeColorKey, 0, context));
        assertEquals(colour, ((ColorDrawable) editor.findViewById(R.id.viewColor).getBackground()).getColor());
        assertEquals(colour, ((TextView) footer(editor, R.id.txtAddress)).getCurrentTextColor());
    }

    @Test
    public void saveSpendsCreditsKeepsACopyAndOpensShare() {
        String mobile = mobile(9);
        loggedIn(mobile);
        plan(10, false);
        EditCustomPosterActivity editor = open();
        editor.findViewById(R.id.btnSave).performClick();
        assertDialogTitle(R.string.title_save_photo_dialog);
        // The message carries the custom poster price, 2, from plan().
        assertTrue(shows(TestSupport.dialog().getWindow().getDecorView(), context.getString(R.string.msg_save_photo_dialog, "2")));
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);

        Intent share = TestSupport.nextStarted(editor);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String name = share.getStringExtra("photo_name");
        assertTrue(name.endsWith(".png"));
        assertFalse(share.getStringExtra("photo_path").isEmpty());
        assertEquals(2, share.getIntExtra("choice", 0));
        // The server spent 2 of the 10 credits, and the local holder reports the same 8.
        assertEquals(8, TestSupport.server().credits(mobile));
        assertEquals(8, Global.consentHelper.getUsedCount());
        assertEquals(context.getString(R.string.msg_photo_save), TestSupport.lastToast());
        ShadowContentResolver resolver = shadowOf(context.getContentResolver());
        // The first content-resolver insert is the gallery copy, named like the file passed to
        // ShareActivity.
        assertEquals(name, resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        // A gallery that refuses the copy is reported, not "saved"; the server's poster still opens.
        TestSupport.failingGallery(true);
        // The same editor saves again; the server still has credits, so only the gallery step
        // fails.
        editor.findViewById(R.id.btnSave).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ShareActivity.class.getName(), TestSupport.nextStarted(editor).getComponent().getClassName());
        assertEquals(context.getString(R.string.msg_something_wrong), TestSupport.lastToast());
    }

    @Test
    public void saveGates() {
        String mobile = mobile(10);
        loggedIn(mobile);
        // Unpaid on a premium footer: the premium dialog, no upload.
        plan(10, false);
        // Footer 11 is stored before opening so the editor starts on it, and the premium badge
        // shows.
        BusinessPrefs.saveIntPref(AppConstants.themeFooterKey, 11, context);
        EditCustomPosterActivity editor = open();
        assertTrue(editor.findViewById(R.id.imgPremium).isShown());
        editor.findViewById(R.id.btnSave).performClick();
        assertDialogTitle(R.string.title_premium_photo);
        TestSupport.dialog().findViewById(R.id.btnChoosePlan).performClick();
        assertEquals(SelectPlanActivity.class.getName(), TestSupport.nextStarted(editor).getComponent().getClassName());
        // Credits unchanged at 10 prove nothing was uploaded.
        assertEquals(10, TestSupport.server().credits(mobile));

        // Paid on the same footer: the save dialog.
        plan(50, true);
        // A new editor on the same stored footer; only the plan changed.
        open().findViewById(R.id.btnSave).performClick();
        assertDialogTitle(R.string.title_save_photo_dialog);

        // Unpaid with 1 credit left, less than a custom poster's 2, on a free footer: buy a plan
        // or watch an ad, no upload.
        plan(1, false);
        // Back to footer 1 so the premium check no longer applies and only credits decide.
        BusinessPrefs.saveIntPref(AppConstants.themeFooterKey, 1, context);
        open().findViewById(R.id.btnSave).performClick();
        assertDialogTitle(R.string.title_credit_over);
        assertTrue(TestSupport.dialog().findViewById(R.id.btnRewardedPhoto).isShown());
        // Still 10 on the server: the credit dialog stops the save before any upload.
        assertEquals(10, TestSupport.server().credits(mobile));

        // Offline.
        EditCustomPosterActivity offline = open();
        TestSupport.network(false);
        offline.findViewById(R.id.btnSave).performClick();
        assertEquals(context.getString(R.string.no_internet), TestSupport.lastToast());
    }

    @Test
    public void rewardedAdPaysForOneSave() {
        String mobile = mobile(11);
        loggedIn(mobile);
        // Zero credits, so the save tap shows the credit dialog with the ad button.
        plan(0, false);
        EditCustomPosterActivity editor = open();
        editor.findViewById(R.id.btnSave).performClick();
        TestSupport.dialog().findViewById(R.id.btnRewardedPhoto).performClick();
        assertEquals(ShareActivity.class.getName(), TestSupport.nextStarted(editor).getComponent().getClassName());
        // Still 10 on the server: the save paid for by the ad spends none of the user's credits.
        assertEquals(10, TestSupport.server().credits(mobile));
        // An empty result would mean the ad time was never stored.
        assertFalse(BusinessPrefs.getStringPref("last_seen_time", context).isEmpty());
    }

    @Test
    public void forbiddenReplyLogsOut() {
        String mobile = mobile(12);
        loggedIn(mobile);
        // Kept so the wait below can tell when Home has swapped in its own holder.
        ConfigHolder before = Global.consentHelper;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> Global.consentHelper != before); // Home has loaded the plan
        main.findViewById(R.id.llEditSquare).performClick();
        // Opened from Home's intent, so the editor runs with the plan Home loaded from the server.
        EditCustomPosterActivity editor = open(TestSupport.nextStarted(main));
        TestSupport.server().tokenFor(mobile); // signed in elsewhere: the stored token is revoked
        editor.findViewById(R.id.btnSave).performClick();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);

        Intent login = TestSupport.nextStarted(editor);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen clears the task, so no earlier screen stays under it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(BusinessPrefs.isLoggedIn(context));
        assertTrue(editor.isFinishing());
        // Home finishes too, not only the editor.
        assertTrue(main.isFinishing());
        assertEquals("Your session has expired. Please log in again.", TestSupport.lastToast());
    }

    @Test
    public void leavingWithChangesAsksFirst() {
        loggedIn(mobile(13));
        plan(10, false);
        EditCustomPosterActivity untouched = open();
        // No change was made, so back finishes without asking.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());

        EditCustomPosterActivity editor = open();
        // One chip toggle is enough to count as an unsaved change.
        editor.findViewById(R.id.chip_email).performClick();
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        assertDialogTitle(R.string.title_confirm_discard);
        // The negative button keeps the editor open, and back can ask again.
        TestSupport.press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }
}
