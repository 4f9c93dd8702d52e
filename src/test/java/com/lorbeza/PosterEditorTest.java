/*
 * Robolectric tests for the poster editor as reached from Home, from a logged-in user's new
 * business through saving, sharing and buying a plan. The home helper fills AddBusinessActivity
 * with every contact field, builds MainActivity from the intent that form starts, and waits for
 * Home's lists. The editor helper taps Home's first others row and builds EditPosterActivity from
 * the started intent, waiting for the grid and footer. Tests then drive the grid, chips, footer
 * pager, overlays and dialogs, and check EditPosterActivity fields, static AppConstants values,
 * BusinessPrefs entries and the credits the server holds. Static state such as
 * AppConstants.selectedSocialPosition, Global.apiUrl and EditPosterActivity.posterList is shared
 * across activities, so setUp resets part of it before every test.
 */
package com.lorbeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.lorbeza.common.AppConstants;
import com.motionviews.widget.MotionView;
import com.motionviews.widget.entity.ImageEntity;
import com.motionviews.widget.entity.MotionEntity;
import com.motionviews.widget.entity.TextEntity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The poster editor from Home: the poster grid and its paging, languages, backgrounds, footer
 * contents, styles and colours, text and logo overlays, stickers, and saving within the plan's
 * credits (confirm, credit over with the rewarded ad, premium), then sharing and the plans.
 */
@RunWith(RobolectricTestRunner.class)
public class PosterEditorTest {

    /**
     * Application context, set again before each test.
     */
    private Context context;
    /**
     * Controller of the editor most recently opened by editor(); tests call pause and resume on it
     * to stand for coming back from ShareActivity.
     */
    private ActivityController<EditPosterActivity> editor;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Reached before any screen is built; tests later read credits and create orders through
        // it.
        TestSupport.server();
        // What SplashActivity does on a real start, and the footer style of a fresh process.
        BusinessPrefs.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        AppConstants.defaultFooterStyle = 1;
    }

    /** A logged-in user adds a business with every contact detail and lands on Home. */
    private MainActivity home(String mobile) { return home(mobile, false); }

    /**
     * A paid user gets an order created on the server before the business is added; the arguments
     * are used as they stand.
     */
    private MainActivity home(String mobile, boolean paid) {
        TestSupport.logIn(context, mobile);
        if (paid) TestSupport.server().createOrder(mobile, 2, "2");
        Intent add = new Intent(context, AddBusinessActivity.class)
                .putExtra("business_type_id", "1").putExtra("business_type_name", "Restaurant");
        Activity form = Robolectric.buildActivity(AddBusinessActivity.class, add).setup().get();
        // Each pair is a view id name and the text typed into it; the names are resolved with
        // getIdentifier, so a name missing from the layout resolves to 0 and the cast call below
        // throws.
        String[][] fields = {{"editBusinessName", "Sunrise Cafe"}, {"editBusinessTagLine", "Fresh every morning"},
                {"edtPhone", "9876543210"}, {"edtEmail", "hello@sunrise.example"}, {"edtWebsite", "www.sunrise.example"},
                {"editBusinessFollowUs", "sunrisecafe"}, {"edtAddress", "12 Market Road"}};
        for (String[] f : fields) {
            ((EditText) form.findViewById(context.getResources().getIdentifier(f[0], "id", context.getPackageName()))).setText(f[1]);
        }
        // Saving starts MainActivity, and the test builds it from that started intent rather than
        // a fresh one.
        form.findViewById(R.id.btnSaveBusiness).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.nextStarted(form)).setup().get();
        RecyclerView others = main.findViewById(R.id.rv_others);
        // Waits for the list, its items and a laid-out holder at position 0, because editor() taps
        // that holder's itemView.
        TestSupport.waitFor(() -> others.getAdapter() != null && others.getAdapter().getItemCount() > 0
                && others.findViewHolderForAdapterPosition(0) != null);
        return main;
    }

    /** Home's "others" row 0 (Good Morning) opens the editor on its first page of posters. */
    private EditPosterActivity editor(MainActivity main) {
        // Opening the editor consumes MainActivity's next started intent.
        RecyclerView others = main.findViewById(R.id.rv_others);
        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        editor = Robolectric.buildActivity(EditPosterActivity.class, TestSupport.nextStarted(main)).setup();
        EditPosterActivity a = editor.get();
        // Waits until the grid has cells and the footer has been inflated, the two parts every
        // test reads first.
        TestSupport.waitFor(() -> grid(a) > 0 && ((ViewGroup) a.findViewById(R.id.llFooter)).getChildCount() > 0);
        return a;
    }

    /** Posters in the grid (a loading cell counts too). */
    private static int grid(Activity a) {
        // Zero until the grid's adapter is set.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.rv_bg_photo)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The texts the footer shows now. */
    private static List<String> footer(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.findViewById(R.id.llFooter), out);
        return out;
    }

    /**
     * Walks the tree depth first and skips any view that is not visible, along with all of its
     * children, so text inside a hidden group is left out even if the text view itself is visible.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Opens the second panel with btnSaveTemp, then presses save from it.
     */
    private static void startSave(Activity a) {
        a.findViewById(R.id.btnSaveTemp).performClick();
        a.findViewById(R.id.btnSave).performClick();
        // A waitFor whose condition is already true; tests read the save dialog right after this
        // returns.
        TestSupport.waitFor(() -> true);
    }

    private static List<String> texts(EditPosterActivity a) {
        List<String> out = new ArrayList<>();
        // Keeps only text entities, in the order the motion view lists them, so logos and stickers
        // are left out.
        for (MotionEntity e : ((MotionView) a.findViewById(R.id.main_motion_view)).getEntities()) {
            if (e instanceof TextEntity) out.add(((TextEntity) e).getTextLayer().getText());
        }
        return out;
    }

    @Test
    public void categoryFromHomeOpensGridLanguagesAndFirstPoster() {
        EditPosterActivity a = editor(home("9200000001"));
        // The first others row opens id 101 as a category.
        assertEquals("101", a.getIntent().getStringExtra("id"));
        assertTrue(a.getIntent().hasExtra("is_category"));
        // Four cells in the first page of the grid.
        assertEquals(4, grid(a));
        ChipGroup langs = a.findViewById(R.id.chipLangauges);
        // Three languages, with the first checked at start.
        assertEquals(3, langs.getChildCount());
        assertTrue(((Chip) langs.getChildAt(0)).isChecked());
        // The first poster is the background and gives the theme colour; the footer lists the business.
        assertEquals(Color.parseColor("#1565C0"), AppConstants.selectedSocialPosition);
        assertTrue(footer(a).containsAll(List.of("9876543210", "hello@sunrise.example", "www.sunrise.example", "12 Market Road")));
        // The name and tagline appear as text entities later than the footer, so the test waits
        // for them.
        TestSupport.waitFor(() -> texts(a).containsAll(List.of("Sunrise Cafe", "Fresh every morning")));
    }

    @Test
    public void festivalAndBusinessTypeSetsOpenFromHome() {
        // Each part of this test opens the editor from the same Home screen.
        MainActivity main = home("9200000017");
        // A festival opens its own posters.
        ((RecyclerView) main.findViewById(R.id.rv_festival)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent festival = TestSupport.nextStarted(main);
        assertTrue(festival.hasExtra("is_festival"));
        Robolectric.buildActivity(EditPosterActivity.class, festival).setup();
        // The festival's first poster sets its own theme colour once its set has loaded.
        TestSupport.waitFor(() -> AppConstants.selectedSocialPosition == Color.parseColor("#FF6F00"));
        // A business-type poster is applied first, and saving it needs a paid plan.
        ((RecyclerView) main.findViewById(R.id.rv_recommanded)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent type = TestSupport.nextStarted(main);
        // The chosen business-type poster travels as a Serializable under photo.
        model.BusinessType2 chosen = (model.BusinessType2) type.getSerializableExtra("photo");
        EditPosterActivity a = Robolectric.buildActivity(EditPosterActivity.class, type).setup().get();
        TestSupport.waitFor(() -> grid(a) == 3);
        // The editor's current poster is the chosen one, before any grid tap.
        assertEquals(String.valueOf(chosen.getId()), a.posterId);
        startSave(a);
        // The save dialog offers a plan but no rewarded ad, since this poster needs a paid plan.
        assertNotNull(TestSupport.dialog().findViewById(R.id.btnChoosePlan));
        assertNull(TestSupport.dialog().findViewById(R.id.btnRewardedPhoto));
    }

    @Test
    public void scrollingPagesUntilTheServerSaysNoMore() {
        RuntimeEnvironment.setQualifiers("+h760dp"); // a phone's height leaves room for whole grid rows
        EditPosterActivity a = editor(home("9200000002"));
        RecyclerView rv = a.findViewById(R.id.rv_bg_photo);
        // A scroll that shows the last poster asks for the next page; success 0 ends the paging.
        for (int i = 0; i < 3 && !a.noMoreData; i++) {
            // Scrolls down up to three times, stopping as soon as paging ends, and waits after
            // each for the page request to finish.
            rv.scrollBy(0, 1000);
            TestSupport.waitFor(() -> !a.loadingMore);
        }
        TestSupport.waitFor(() -> a.noMoreData);
        // Six posters once paging stops.
        assertEquals(6, grid(a));
        // No null entry is left in the shared poster list when paging ends.
        assertFalse(EditPosterActivity.posterList.contains(null));
        // Another scroll asks for nothing.
        rv.scrollBy(0, -1000);
        rv.scrollBy(0, 1000);
        assertEquals(6, grid(a));
    }

    @Test
    public void aPageThatCouldNotBeFetchedLeavesNoLoadingCell() {
        RuntimeEnvironment.setQualifiers("+h760dp");
        EditPosterActivity a = editor(home("9200000018"));
        // English paging ends first, so only the Hindi requests below can be in flight.
        TestSupport.waitFor(() -> a.noMoreData);
        // Hindi's first page is asked for at once; the next one, asked for once it shows, cannot
        // reach the server. The loading cell goes and paging stays on for the next scroll.
        ChipGroup langs = a.findViewById(R.id.chipLangauges);
        ((Chip) langs.getChildAt(1)).setChecked(true);
        // The real address is kept so it can be put back; Global.apiUrl is static and later
        // requests and tests use it.
        String api = Global.apiUrl;
        // Port 1 on the loopback address accepts no connection, so the next page request fails
        // with the volley error toast.
        Global.apiUrl = "http://127.0.0.1:1/api/";
        TestSupport.waitFor(() -> context.getString(R.string.error_volley).equals(TestSupport.lastToast()));
        Global.apiUrl = api;
        // Hindi keeps its two posters, with no loading cell left over and no request marked as
        // running.
        assertEquals(2, grid(a));
        assertFalse(a.loadingMore);
        // Back to English, its next page is due while the device is offline: no loading cell either.
        ((Chip) langs.getChildAt(0)).setChecked(true);
        // Offline while English's next page is due.
        TestSupport.network(false);
        TestSupport.waitFor(() -> grid(a) >= 4);
        // One more second of main-looper time gives any late loading cell a chance to appear
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count stays at four: no loading cell was added for the request that could not be
        // sent.
        assertEquals(4, grid(a));
        assertFalse(a.loadingMore);
    }

    @Test
    public void languageChipLoadsThatLanguagesPosters() {
        RuntimeEnvironment.setQualifiers("+h760dp");
        EditPosterActivity a = editor(home("9200000003"));
        ChipGroup langs = a.findViewById(R.id.chipLangauges);
        // With its last row in view the grid asks for the next page; another language is picked
        // while the last one (the server's "no more") is still on its way.
        TestSupport.waitFor(() -> grid(a) == 7 && a.loadingMore);
        ((Chip) langs.getChildAt(1)).setChecked(true);
        // Waits for Hindi's first poster colour and for the end of its paging, so the late English
        // reply has not replaced them.
        TestSupport.waitFor(() -> AppConstants.selectedSocialPosition == Color.parseColor("#6A1B9A") && a.noMoreData);
        assertEquals(2, grid(a));
        // The second chip selects language id 1.
        assertEquals(1, Global.selectedLanguageId);
    }

    @Test
    public void tappingAPosterAppliesItsImageAndColours() {
        EditPosterActivity a = editor(home("9200000004"));
        RecyclerView rv = a.findViewById(R.id.rv_bg_photo);
        // The second poster sets the theme colour and the footer text colour.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Color.parseColor("#FFB300"), AppConstants.selectedSocialPosition);
        TextView mobile = a.findViewById(R.id.llFooter).findViewById(R.id.txtMobile);
        assertEquals(Color.parseColor("#212121"), mobile.getCurrentTextColor());
        // Ion fetches the background when the view is first drawn; it replaces the placeholder.
        ImageView bg = a.findViewById(R.id.imgBg);
        // Width of the placeholder drawable, to tell when the fetched image has replaced it.
        int placeholder = bg.getDrawable().getIntrinsicWidth();
        // Drawing the view onto a bitmap of its own size is what starts the fetch.
        bg.draw(new Canvas(Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888)));
        TestSupport.waitFor(() -> bg.getDrawable().getIntrinsicWidth() != placeholder);
    }

    @Test
    public void footerChipsChooseTheContactAndSocialDetails() {
        // A paid user, since the social part is a paid plan's option.
        EditPosterActivity a = editor(home("9200000005", true));
        // Opens the footer options panel that holds the switches and chips below.
        a.findViewById(R.id.btnFooterOptions).performClick();
        // Social icons (a paid plan's option) add the follow-us part; each chip shows or hides its icon.
        ((CompoundButton) a.findViewById(R.id.switchShowSocialPart)).setChecked(true);
        assertTrue(footer(a).contains("sunrisecafe"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llFooter).findViewById(R.id.llSocialFB).getVisibility());
        ((Chip) a.findViewById(R.id.chip_fb)).setChecked(false);
        assertEquals(View.GONE, a.findViewById(R.id.llFooter).findViewById(R.id.llSocialFB).getVisibility());
        ((Chip) a.findViewById(R.id.chip_email)).setChecked(false);
        // Unchecking email removes it from the footer and stores false; the default of true makes
        // the check fail if nothing was stored.
        assertFalse(footer(a).contains("hello@sunrise.example"));
        assertFalse(BusinessPrefs.getBooleanPref(AppConstants.showEmailKey, true, context));
        ((Chip) a.findViewById(R.id.chip_email)).setChecked(true);
        assertTrue(footer(a).contains("hello@sunrise.example"));
        // With email, website and address all off, the phone stays on and its chip is hidden.
        Chip phone = a.findViewById(R.id.chip_phone);
        phone.setChecked(false);
        for (int id : new int[]{R.id.chip_email, R.id.chip_website, R.id.chip_address}) ((Chip) a.findViewById(id)).setChecked(false);
        assertEquals(context.getString(R.string.msg_display_one_information), TestSupport.lastToast());
        assertTrue(phone.isChecked());
        assertEquals(View.GONE, phone.getVisibility());
        assertTrue(java.util.Collections.disjoint(footer(a), List.of("hello@sunrise.example", "www.sunrise.example", "12 Market Road")));
        // Of the contact details only the phone is still in the footer.
        assertTrue(footer(a).contains("9876543210"));
        // The social position chip's tag is stored.
        ((Chip) a.findViewById(R.id.chipPositionRight)).setChecked(true);
        // The right-position chip stores 3 under the social position key.
        assertEquals(3, BusinessPrefs.getIntPref(AppConstants.socialPositionKey, 0, context));
    }

    @Test
    public void footerStyleArrowsRedrawTheFooterAndMarkPremiumStyles() {
        EditPosterActivity a = editor(home("9200000006"));
        // Opens the footer style panel; the current first child is kept to show it is replaced.
        a.findViewById(R.id.btnFooterStyle).performClick();
        View before = ((ViewGroup) a.findViewById(R.id.llFooter)).getChildAt(0);
        a.findViewById(R.id.btnNextFooter).performClick();
        // The next arrow moves to style 2 and stores it in prefs.
        TestSupport.waitFor(() -> AppConstants.defaultFooterStyle == 2);
        assertEquals(2, BusinessPrefs.getIntPref(AppConstants.themeFooterKey, 0, context));
        assertNotEquals(before, ((ViewGroup) a.findViewById(R.id.llFooter)).getChildAt(0));
        // Style 2 carries no premium marker.
        assertEquals(View.GONE, a.findViewById(R.id.imgPremium).getVisibility());
        ((ViewPager) a.findViewById(R.id.rv_footer_format)).setCurrentItem(11);
        // Page 11 of the pager shows the premium marker.
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgPremium).getVisibility());
        ((ViewPager) a.findViewById(R.id.rv_footer_format)).setCurrentItem(22);
        // At page 22 the next arrow is hidden, and the phone is still in the redrawn footer.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btnNextFooter).getVisibility());
        assertTrue(footer(a).contains("9876543210"));
    }

    @Test
    public void themeColourPickerSetsTheThemeColours() {
        EditPosterActivity a = editor(home("9200000007"));
        // Opens the colour picker dialog; the second child of the picker is used as the swatch.
        a.findViewById(R.id.viewColor).performClick();
        Dialog d = TestSupport.dialog();
        ColorPickerView picker = findPicker(d.getWindow().getDecorView());
        View swatch = picker.getChildAt(1);
        swatch.performClick();
        // Drops the first character of the swatch's description and parses the rest as base-16
        // long, then narrows it to an int; for example FFFFFFFF gives 4294967295, which becomes
        // -1, the way Android colour ints hold alpha.
        int picked = (int) Long.parseLong(swatch.getContentDescription().toString().substring(1), 16);
        // Confirming stores the picked colour as theme colour and in prefs.
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(picked, AppConstants.selectedSocialPosition);
        assertEquals(picked, BusinessPrefs.getIntPref(AppConstants.themeColorKey, 0, context));
        // The shade colour is derived from the picked one with the default brightness factor.
        assertEquals(BusinessPrefs.adjustColorBrightness(picked, AppConstants.defaultColorFactor), AppConstants.themeShadeColor);
    }

    /**
     * Depth-first search that returns the first ColorPickerView found, or null when the tree has
     * none.
     */
    private static ColorPickerView findPicker(View v) {
        if (v instanceof ColorPickerView) return (ColorPickerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ColorPickerView p = findPicker(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    @Test
    public void nameTaglineAndLogoOverlays() throws Exception {
        MainActivity main = home("9200000008");
        // A stored logo adds a logo entity and lets the user hide the name.
        BusinessPrefs.saveStringPref("logo", "logo.png", context);
        BusinessPrefs.saveLogo(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), context);
        BusinessPrefs.saveBooleanPref(AppConstants.showBusinessNameKey, true, context);
        EditPosterActivity a = editor(main);
        MotionView motion = a.findViewById(R.id.main_motion_view);
        TestSupport.waitFor(() -> motion.getEntities().stream().anyMatch(e -> e instanceof ImageEntity)
                && texts(a).containsAll(List.of("Sunrise Cafe", "Fresh every morning")));
        // With a logo present the switch for hiding the name is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.switchShowBusinessName).getVisibility());
        ((CompoundButton) a.findViewById(R.id.switchShowBusinessTagline)).setChecked(false);
        assertEquals(List.of("Sunrise Cafe"), texts(a));
        ((CompoundButton) a.findViewById(R.id.switchShowBusinessName)).setChecked(false);
        assertTrue(texts(a).isEmpty());
        ((CompoundButton) a.findViewById(R.id.switchShowBusinessName)).setChecked(true);
        // Turning the name back on adds it again later, so the test waits for it.
        TestSupport.waitFor(() -> texts(a).contains("Sunrise Cafe"));
        // Tapping the name opens the text bar; a larger font on the name is remembered.
        TextEntity name = (TextEntity) motion.getEntities().stream().filter(e -> e instanceof TextEntity).findFirst().get();
        float size = name.getTextLayer().getStyle().getSize();
        android.graphics.PointF c = name.getAbsoluteCenter();
        // A down and an up at the same point, ten milliseconds apart, make a tap that selects the
        // name and shows the text bar.
        motion.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, c.x, c.y, 0));
        motion.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, c.x, c.y, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llBottomOptionsSticker).getVisibility());
        a.findViewById(R.id.btnFontIncrease).performClick();
        // One increase adds 0.008 to the size, and the result is stored under FONT_SIZE.
        assertEquals(size + 0.008f, BusinessPrefs.getFloatPref("FONT_SIZE", 0, context), 0.0001f);
        RecyclerView fonts = a.findViewById(R.id.rv_font_family);
        TestSupport.waitFor(() -> fonts.findViewHolderForAdapterPosition(0) != null);
        fonts.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The first font stores index 0; the default of -1 makes the check fail if nothing was
        // stored.
        assertEquals(0, BusinessPrefs.getIntPref("FONT_FAMILY", -1, context));
        // The tagline the user turned off stays off when the editor opens again.
        EditPosterActivity again = editor(main);
        TestSupport.waitFor(() -> texts(again).contains("Sunrise Cafe"));
        assertFalse(((CompoundButton) again.findViewById(R.id.switchShowBusinessTagline)).isChecked());
        assertEquals(List.of("Sunrise Cafe"), texts(again));
        assertFalse(again.dirty);
    }

    @Test
    public void pngStickerIsCroppedAndAdded() throws Exception {
        EditPosterActivity a = editor(home("9200000009"));
        // The temporary save button shows the second panel that holds the sticker button.
        a.findViewById(R.id.btnSaveTemp).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSecond).getVisibility());
        a.findViewById(R.id.btnAddSticker).performClick();
        // Sticker picking asks for a PNG document through an activity result.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/png", pick.getType());
        File png = new File(context.getCacheDir(), "star.png");
        // Writes a real 60 by 40 PNG to the cache directory for the picker to return.
        ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picked image goes to the crop screen next.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        // The crop screen's own result is handed back to the editor, which adds the sticker and
        // marks the poster changed.
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(a.dirty);
    }

    @Test
    public void saveWithCreditsSpendsThemAndOpensShare() {
        EditPosterActivity a = editor(home("9200000010"));
        // Credits before saving, so one spent save can be checked.
        int credits = TestSupport.server().credits("9200000010");
        startSave(a);
        TextView message = TestSupport.dialog().findViewById(android.R.id.message);
        // The confirm dialog states the cost of one credit.
        assertEquals(context.getString(R.string.msg_save_photo_dialog, "1"), message.getText().toString());
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        Intent share = TestSupport.nextStarted(a);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Share opens with choice 2 after a credit save, and the server balance drops by exactly
        // one.
        assertEquals(2, share.getIntExtra("choice", 0));
        assertEquals(credits - 1, TestSupport.server().credits("9200000010"));
        assertEquals(context.getString(R.string.msg_photo_save), TestSupport.lastToast());
        // The local copy goes to Pictures/<app name> as a PNG.
        ContentValues saved = shadowOf(context.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The local copy is named after the server's photo with webp replaced by png, so a.webp is
        // saved as a.png.
        assertEquals(share.getStringExtra("photo_name").replace("webp", "png"), saved.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("Pictures/" + context.getString(R.string.app_name), saved.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Written and closed: only then is it published (IS_PENDING back to 0).
        assertEquals(Integer.valueOf(0), shadowOf(context.getContentResolver()).getUpdateStatements().get(0)
                .getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        // ShareActivity fetches the saved poster and shares it.
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        // Share is enabled only once the saved poster has been fetched.
        TestSupport.waitFor(() -> s.findViewById(R.id.btnShare).isEnabled());
        s.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A gallery that gives no entry for the copy is reported, not "saved"; the server's poster still opens.
        TestSupport.failingGallery(false);
        editor.pause().resume(); // back from ShareActivity
        startSave(a);
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        // The server's poster still opens in Share, but the toast reports a failure instead of
        // saved.
        assertEquals(ShareActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
        assertEquals(context.getString(R.string.msg_something_wrong), TestSupport.lastToast());
    }

    @Test
    public void whenCreditsRunOutTheRewardedAdEarnsOneSave() {
        String mobile = "9200000011";
        EditPosterActivity a = editor(home(mobile));
        // Saves and confirms until the server holds no credits, resuming the editor after each
        // Share start.
        while (TestSupport.server().credits(mobile) > 0) {
            startSave(a);
            TestSupport.press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(ShareActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
            editor.pause().resume(); // back from ShareActivity
        }
        assertEquals(0, TestSupport.server().credits(mobile));
        startSave(a);
        // With no credits left, save shows the dialog that holds the rewarded-ad button.
        View ad = TestSupport.dialog().findViewById(R.id.btnRewardedPhoto); // the credit-over dialog
        assertTrue(ad.isShown());
        // Watching the ad allows one save without spending a credit, and the time it was seen is
        // stored.
        ad.performClick();
        assertEquals(ShareActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
        assertEquals(0, TestSupport.server().credits(mobile));
        assertFalse(BusinessPrefs.getStringPref("last_seen_time", context).isEmpty());
        // Until the ad cooldown passes the dialog counts down instead; the plan button is there.
        startSave(a);
        // A second save during the cooldown shows the counter instead of the ad.
        assertTrue(TestSupport.dialog().findViewById(R.id.llRewardedCounter).isShown());
        // The plan button opens the plan list.
        TestSupport.dialog().findViewById(R.id.btnChoosePlan).performClick();
        assertEquals(SelectPlanActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void premiumFooterNeedsAPaidPlan() {
        EditPosterActivity a = editor(home("9200000012"));
        int credits = TestSupport.server().credits("9200000012");
        ((ViewPager) a.findViewById(R.id.rv_footer_format)).setCurrentItem(11);
        startSave(a);
        Dialog premium = TestSupport.dialog();
        // A free user sees no ad button for a premium footer, only the plan button, and the
        // credits stay as they were.
        assertNull(premium.findViewById(R.id.btnRewardedPhoto));
        premium.findViewById(R.id.btnChoosePlan).performClick();
        assertEquals(SelectPlanActivity.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
        assertEquals(credits, TestSupport.server().credits("9200000012"));

        // A paid plan passes the same gate to the credit confirmation.
        EditPosterActivity paid = editor(home("9200000013", true));
        ((ViewPager) paid.findViewById(R.id.rv_footer_format)).setCurrentItem(11);
        startSave(paid);
        assertNotNull(TestSupport.dialog().findViewById(android.R.id.message));
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ShareActivity.class.getName(), TestSupport.nextStarted(paid).getComponent().getClassName());
    }

    @Test
    public void leavingWithChangesAsksToDiscard() {
        EditPosterActivity a = editor(home("9200000014"));
        ((RecyclerView) a.findViewById(R.id.rv_bg_photo)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Back asks first instead of finishing; confirming the dialog closes the editor.
        a.findViewById(R.id.btnBack).performClick();
        assertFalse(a.isFinishing());
        TestSupport.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void expiredSessionSendsTheUserToLogin() {
        MainActivity main = home("9200000015");
        // A new token for this mobile makes the one stored on the device stale.
        TestSupport.server().tokenFor("9200000015"); // a new login elsewhere drops this token
        RecyclerView others = main.findViewById(R.id.rv_others);
        others.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = TestSupport.nextStarted(main);
        EditPosterActivity a = Robolectric.buildActivity(EditPosterActivity.class, open).setup().get();
        // The stale token sends the editor to login, finishes both the editor and Home, and clears
        // the login flag.
        Intent login = TestSupport.nextStarted(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(main.isFinishing());
        assertFalse(BusinessPrefs.isLoggedIn(context));
        // With no main screen behind it (a notification's cold start), the editor logs out too.
        MainActivity.activeInstance = null;
        TestSupport.logIn(context, "9200000015");
        TestSupport.server().tokenFor("9200000015");
        // The same intent with a stale token still sends this editor to login.
        EditPosterActivity b = Robolectric.buildActivity(EditPosterActivity.class, open).setup().get();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(b).getComponent().getClassName());
    }

    @Test
    public void selectPlanListsPlansAndRecordsACheckout() {
        home("9200000016");
        // A logged-in user with a business opens the plan list directly.
        SelectPlanActivity s = Robolectric.buildActivity(SelectPlanActivity.class).setup().get();
        RecyclerView plans = s.findViewById(R.id.rv_plans);
        TestSupport.waitFor(() -> plans.getAdapter() != null && plans.findViewHolderForAdapterPosition(0) != null);
        // At least two plans are listed.
        assertTrue(plans.getAdapter().getItemCount() >= 2);
        // Checking out the first plan is recorded, and the toast reports it as pending.
        plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnCheckout).performClick();
        TestSupport.waitFor(() -> TestSupport.lastToast() != null && TestSupport.lastToast().contains("pending"));
    }
}
