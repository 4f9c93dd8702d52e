/*
 * Runs a poster editor on a square canvas that stacks a cropped background photo, a MotionView
 * layer for the logo and the business name and tagline text, a StickerView for the user's own PNG
 * stickers, and a footer of business details. The footer's style comes from a ViewPager. Each
 * chip, switch, pager page and color choice writes its value through BusinessPrefs and mirrors it
 * into static AppConstants fields, and refreshPoster rebuilds the footer from that shared state.
 * Rebuilding starts only once setupFooterPager sets uiReady at the end of initViews. Saving
 * captures the canvas into posterBitmap, shows a dialog chosen from the used count and the custom
 * limit, then posts the bitmap as base64 with Volley; on success the image is also stored locally
 * and ShareActivity opens. A rewarded ad, offered once a timeout since the stored last_seen_time
 * has passed, sets isRewarded, and the upload then reports it to the server.
 */
package com.lorbeza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorbeza.common.AppConstants;
import com.lorbeza.common.GalleryHelper;
import com.lorbeza.common.ImageLoader;
import com.lorbeza.adapter.FontFamilyAdapter;
import com.lorbeza.adapter.FooterPagerAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.motionviews.widget.MotionView;
import com.motionviews.widget.entity.ImageEntity;
import com.motionviews.widget.entity.MotionEntity;
import com.motionviews.widget.entity.TextEntity;
import com.sticker.BitmapStickerIcon;
import com.sticker.DeleteIconEvent;
import com.sticker.DrawableSticker;
import com.sticker.FlipIconEvent;
import com.sticker.ScaleIconEvent;
import com.sticker.StickerView;
import com.yalantis.ucrop.UCrop;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import androidx.palette.graphics.Palette;

import model.ConfigHolder;
import core.ConnectionChecker;
import core.ResponseDecoder;

import text.editor.fonts.FontProvider;
import text.editor.model.EntityMatrix;
import text.editor.model.TextLayerData;
import text.editor.model.TextStyle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FontFamilyAdapter.Listener so that picking a font in the grid comes back through
 * onFontFamilySelected and is applied to the selected text entity.
 */
public class EditCustomPosterActivity extends AppCompatActivity implements FontFamilyAdapter.Listener {
    /**
     * Set from the gallery result for request code 2 and passed to the square crop, whose output,
     * handled under request code 5, becomes the background.
     */
    public Uri selectedImageUri;
    ViewPager footerPager;
    /**
     * Built in showCreditDialog and dismissed from there, from the rewarded-ad reward listener and
     * from onRewardEarned. Its dismiss listener cancels rewardTimer.
     */
    AlertDialog creditDialog;
    /**
     * At most one countdown runs at a time: updateRewardButton cancels any previous timer before
     * starting a new one, and the credit dialog's dismiss listener and onDestroy also cancel it.
     */
    CountDownTimer rewardTimer;
    AlertDialog premiumDialog;
    View colorView;
    AppCompatImageView premiumImage;
    RequestQueue requestQueue;
    Chip chipPhone;
    Chip chipEmail;
    Chip chipWebsite;
    Chip chipAddress;
    Chip chipFacebook;
    Chip chipInstagram;
    Chip chipTwitter;
    Chip chipYoutube;
    Chip chipLinkedin;
    Chip chipPinterest;
    Chip chipHorizontal;
    Chip chipSingleLine;
    Chip chipThemeColor;
    /**
     * Stays null until onCreate runs; savePoster, onSaveClick, uploadPoster and the offline
     * refresh links all call it without a null check.
     */
    ConnectionChecker networkChecker = null;
    FrameLayout cameraPreview;
    RecyclerView fontList;
    SwitchMaterial socialPartSwitch;
    SwitchMaterial businessNameSwitch;
    SwitchMaterial taglineSwitch;
    ChipGroup socialPositionGroup;
    LinearLayout socialPartLayout;
    LinearLayout firstPanel;
    LinearLayout secondPanel;
    ProgressDialog progressDialog;
    /**
     * Filled by startSaveFlow just before the save dialogs; later read by the upload parameters
     * and by saveImageToStorage, so it holds the canvas as it looked when Save was pressed.
     */
    Bitmap posterBitmap;
    AppCompatImageView backgroundImage;
    int gridSize;
    Context context;
    LinearLayout footerLayout;
    LinearLayout optionsFooter;
    LinearLayout styleFooter;
    LinearLayout stickerFooter;
    Activity activity;
    ViewGroup galleryLayout;
    /**
     * Both hold times in the form yyyy-MM-dd HH:mm:ss, and every reward check and every rewarded
     * dismissal overwrites them. Because they are static, they are shared by all instances of this
     * activity.
     */
    public static String currentTime = "", lastSeenTime = "";
    /**
     * Read from Global.getTimeoutMinutes() and compared directly with elapsed seconds in
     * updateRewardState and updateRewardedAd, where a negative value is raised to zero.
     */
    public static int rewardIntervalSeconds;
    /**
     * Counts failed rewarded-ad loads. Nothing in this class resets it, so after the fifth failure
     * neither onAdFailedToLoad nor onResume starts another load for this activity instance.
     */
    int adRetryCount = 0;

    LinearLayout saveButton;
    LinearLayout prevButton;
    LinearLayout nextButton;
    LinearLayout changePhotoButton;
    /**
     * Side length in pixels of the square galleryImageLayout, which is the area captured for
     * saving.
     */
    int previewSize;
    /**
     * Holds a loaded ad that has not been shown yet. It is cleared on load failure, once the ad
     * appears and once it is dismissed, so the same ad object is shown at most once.
     */
    private RewardedAd rewardedAd;
    /**
     * Both start false through the chained assignment. isRewarded is sent as is_rewarded and reset
     * after a successful upload; hasUnsavedChanges is raised by edits, cleared when saving starts
     * and checked by onBackPressed.
     */
    Boolean isRewarded, hasUnsavedChanges = isRewarded = false;
    protected MotionView motionView;
    private FontProvider fontProvider;
    /**
     * The two added flags stop a second text entity with the same key from being added, and
     * removeOverlay clears them. uiReady keeps the toggle listeners from rebuilding the footer
     * while initViews is still restoring saved states.
     */
    private boolean businessNameAdded = false, taglineAdded = false, uiReady = false;
    /**
     * Indexed by the stored FONT_FAMILY value, so that value must stay within the list returned by
     * FontProvider.
     */
    List<String> fontFamilies;
    private StickerView stickerView;


    /**
     * Like every toggle handler here, a change is marked only when the new state differs from the
     * stored one (the stored value falls back to the current static flag). So if the listener
     * fires while initViews restores the chip to its saved state, nothing is counted as an edit.
     */
    private void onEmailToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showEmailKey, AppConstants.showEmail, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showEmailKey, isChecked, context);
        AppConstants.showEmail = isChecked;
        // During initViews uiReady is still false, so restoring the chip only updates prefs and
        // statics; the footer is drawn once by setupFooterPager.
        if (uiReady) refreshPoster();
    }


    private void onWebsiteToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showWebsiteKey, AppConstants.showWebsite, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showWebsiteKey, isChecked, context);
        AppConstants.showWebsite = isChecked;
        if (uiReady) refreshPoster();

    }

    /**
     * Adds a text overlay only when the stored flag for the key is true, or when it is absent,
     * which defaults to true. Posting to motionView's queue delays creation until the view can
     * report the width and height that the text entity is sized from, instead of running inside
     * initViews.
     */
    private void restoreOverlay(String key, boolean isBusinessTitle, boolean isBusinessTagLine)
    {
        try {
            if (BusinessPrefs.getBooleanPref(key, true, context)) {

                motionView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one flag is expected to be true. addInfoOverlays checks the
                        // business name first, so if both are true only the name is added.
                        addInfoOverlays(isBusinessTitle, isBusinessTagLine);
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void onAddressToggled(CompoundButton buttonView, boolean isChecked) {

        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showAddressKey, AppConstants.showAddress, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showAddressKey, isChecked, context);

        AppConstants.showAddress = isChecked;
        if (uiReady) refreshPoster();

    }
    /**
     * Posted for the same reason as restoreOverlay: the ImageEntity is built from motionView's
     * current width and height, which must already be set.
     */
    private void addLogoSticker(Bitmap logo)
    {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                EntityMatrix matrix = new EntityMatrix();
                ImageEntity entity = new ImageEntity(
                        matrix,
                        logo,
                        motionView.getWidth(),
                        motionView.getHeight()
                );
                motionView.addEntityAt(entity, 160, 70, 0.3f);
            }
        });
    }

    /**
     * Stores the social-part choice under showSocialPartKey while mirroring it into
     * AppConstants.defaultShowBusinessName, and shows or hides the social options block to match.
     * For non-premium users initViews forces this switch off and makes it unclickable.
     */
    private void onSocialPartToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showSocialPartKey, AppConstants.defaultShowBusinessName, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showSocialPartKey, isChecked, context);
        AppConstants.defaultShowBusinessName = isChecked;
        if (uiReady) refreshPoster();
        // The layout's visibility follows the static flag just assigned, so socialPartLayout is
        // visible exactly when the switch is on.
        if (AppConstants.defaultShowBusinessName)
            socialPartLayout.setVisibility(View.VISIBLE);
        else
            socialPartLayout.setVisibility(View.GONE);
    }

    /**
     * Clears hasUnsavedChanges before the upload, so leaving while it runs does not ask for
     * confirmation. The progress dialog cannot be cancelled; updateSaveState(true), called from
     * the upload callbacks, dismisses it.
     */
    private void savePoster() {
        if (networkChecker.isConnected()) {
            hasUnsavedChanges = false;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getString(R.string.wait_msg_save));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The upload runs only when the URL resolved for store_custom_image is not blank.
            String uploadUrl = BusinessPrefs.getImageUrl(getResources().getString(R.string.store_custom_image));
            if (!BusinessPrefs.isBlankValue(uploadUrl)) uploadPoster(uploadUrl);
        }
        else {
            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Works out whether the reward button in the credit dialog is available or counting down.
     * Example: last seen 10:00:00 and now 10:03:20 gives 200 seconds. With an interval of 300 that
     * is not over 300, so a countdown of 100 seconds starts; with 120 the button is ready. Parse
     * failures are logged to Crashlytics.
     */
    private void updateRewardState(View dialogView) {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            currentTime = simpleDateFormat.format(calendar.getTime());
            lastSeenTime = BusinessPrefs.getStringPref("last_seen_time", context);
            rewardIntervalSeconds = Global.getTimeoutMinutes();

            // Both tests reject an empty stored time, so this branch runs only for a non-empty
            // one; with no stored time the reward button is offered straight away.
            if (!lastSeenTime.equalsIgnoreCase("") && lastSeenTime != "") {
                Date date2 = simpleDateFormat.parse(currentTime);
                Date date1 = simpleDateFormat.parse(lastSeenTime);
                long difference = date2.getTime() - date1.getTime();
                long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);
                // Raising a negative interval to zero means any positive elapsed time counts as
                // long enough.
                if (rewardIntervalSeconds < 0) rewardIntervalSeconds = 0;
                if (seconds > rewardIntervalSeconds) updateRewardButton(dialogView, true, 0);
                else
                    updateRewardButton(dialogView, false, rewardIntervalSeconds - seconds);
            } else updateRewardButton(dialogView, true, 0);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * The business name flag defaults to true here. Turning it on goes through restoreOverlay,
     * which re-reads the value just saved and posts the add. Turning it off removes the text
     * entity only if one was added, and that also clears businessNameAdded so a later add is
     * allowed.
     */
    private void onBusinessNameSwitchToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showBusinessNameKey, true, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showBusinessNameKey, isChecked, context);
        if (isChecked)
            restoreOverlay(AppConstants.showBusinessNameKey, true, false);
        else
            {
                if(businessNameAdded) removeOverlay(AppConstants.showBusinessNameKey);
            }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);

        String[] mimeTypes = {"image/jpeg", "image/jpg", "image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        try {
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored text and adds at most one entity per kind, guarded by the added flags. Each
     * new entity is deselected at once, so adding it does not leave it selected. A blank stored
     * text is still added as an entity.
     */
    private void addInfoOverlays(boolean isBusinessName, boolean isTagline) {
        if (isBusinessName) {
            String businessTitle = getPreference("business_name");
            if(!businessNameAdded) {
                addTextOverlay(businessTitle, AppConstants.showBusinessNameKey);
                motionView.unselectEntity();
                businessNameAdded = true;
            }
        }
        else if (isTagline) {
            String businessTagLine = getPreference("business_tagline");
            if(!taglineAdded) {
                addTextOverlay(businessTagLine, AppConstants.showTaglineKey);
                motionView.unselectEntity();
                taglineAdded = true;
            }
        }
    }

    private void onTaglineSwitchToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showTaglineKey, true, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showTaglineKey, isChecked, context);
        if (isChecked)
            restoreOverlay(AppConstants.showTaglineKey, false, true);
        else
            {
                if(taglineAdded) removeOverlay(AppConstants.showTaglineKey);
            }
    }

    /**
     * Business name and tagline share the FONT_SIZE, FONT_COLOR and FONT_FAMILY prefs, but the
     * tagline divides the size by 1.8. Example: a stored size of 0.09 gives 0.05 for the tagline.
     * Any other key keeps 0.075, black and family 0. fontFamilies must already be filled by
     * setupMotionView.
     */
    private TextLayerData createTextLayer(String text, String key) {
        TextLayerData textLayerData = new TextLayerData();
        TextStyle textStyle = new TextStyle();
        float fontSize = 0.075f;
        int fontColor = Color.BLACK, fontFamily = 0;
        if (key.equalsIgnoreCase(AppConstants.showBusinessNameKey)) {
            fontSize = BusinessPrefs.getFloatPref("FONT_SIZE", fontSize, context);
            fontColor = BusinessPrefs.getIntPref("FONT_COLOR", fontColor, context);
            fontFamily = BusinessPrefs.getIntPref("FONT_FAMILY", fontFamily, context);
        } else if (key.equalsIgnoreCase(AppConstants.showTaglineKey)) {
            fontSize = BusinessPrefs.getFloatPref("FONT_SIZE", fontSize, context) / 1.8f;
            fontColor = BusinessPrefs.getIntPref("FONT_COLOR", fontColor, context);
            fontFamily = BusinessPrefs.getIntPref("FONT_FAMILY", fontFamily, context);
        }
        textStyle.setColor(fontColor);
        textStyle.setSize(fontSize);
        textStyle.setFontFamily(fontFamilies.get(fontFamily));
        textLayerData.setStyle(textStyle);
        textLayerData.setText(text);
        textLayerData.setKey(key);
        return textLayerData;
    }

    /**
     * Returns null when nothing is selected or the selection is the logo ImageEntity; callers
     * treat null as nothing to change.
     */
    private TextEntity getSelectedTextEntity() {
        if (motionView != null && motionView.getSelectedEntity() instanceof TextEntity) {
            return (TextEntity) motionView.getSelectedEntity();
        } else {
            return null;
        }
    }

    private void onColorViewClicked(View view)
    {
        showColorPicker();
    }

    /**
     * With only a default branch the switch always reads the stored string for the key, so this
     * behaves like BusinessPrefs.getStringPref.
     */
    private String getPreference(String key) {
        String text;
        switch (key) {
            default:
                text = BusinessPrefs.getStringPref(key, context);
                break;
        }
        return text;
    }




    /**
     * Used when a non-text entity is selected: hides the sticker footer and returns to the first
     * options panel. The style footer's visibility is left as it was.
     */
    private void showMainPanel()
    {
        stickerFooter.setVisibility(View.GONE);
        optionsFooter.setVisibility(View.VISIBLE);
        firstPanel.setVisibility(View.VISIBLE);
        secondPanel.setVisibility(View.GONE);
    }


    /**
     * Swaps the options footer for the style footer; showOptionsPanel does the reverse.
     */
    private void showStylePanel(View view) {
        optionsFooter.setVisibility(View.GONE);
        styleFooter.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the editor and is called from onCreate and again from the offline screen's refresh
     * links, each time re-inflating the layout. Listeners are attached before the saved states are
     * applied, so the restoring setChecked calls run the handlers, which write back the same
     * values while uiReady is still false.
     */
    private void initViews() {

        // FLAG_SECURE stops the window's content from appearing in screenshots and on non-secure
        // displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_edit_custom_poster);

        try {

            // The preview square is screenWidth minus 20dp in pixels. For example, 1080 minus 60
            // px at density 3 gives 1020. A failure or a non-positive result falls back to
            // screenWidth.
            previewSize = Math.round(BusinessPrefs.screenWidth - BusinessPrefs.dpToPx(context, 20));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            previewSize = BusinessPrefs.screenWidth;
            e.printStackTrace();
        }

        // A zero or negative size would collapse the canvas, so the full screen width is used
        // instead.
        if (previewSize <= 0) {
            previewSize = BusinessPrefs.screenWidth;
        }

        getPreference("logo");


        RelativeLayout galleryImageLayout = findViewById(R.id.galleryImageLayout);

        // Giving both sides the same value makes the canvas square; requestLayout makes the new
        // size take effect.
        galleryImageLayout.getLayoutParams().height = previewSize;
        galleryImageLayout.getLayoutParams().width = previewSize;

        galleryImageLayout.requestLayout();
        premiumImage = findViewById(R.id.imgPremium);
        socialPositionGroup = findViewById(R.id.chipGroupSocialPosition);
        // The same view as galleryImageLayout. startSaveFlow captures this view, so everything
        // inside it ends up in the saved image.
        galleryLayout = findViewById(R.id.galleryImageLayout);
        cameraPreview = findViewById(R.id.camera_preview1);

        findViewById(R.id.imgCustom).setOnClickListener(this::onCustomImageClick);

        findViewById(R.id.btnBack).setOnClickListener(this::onBackClicked);
        findViewById(R.id.btnFooterOptions).setOnClickListener(this::showOptionsPanel);
        findViewById(R.id.btnFooterStyle).setOnClickListener(this::showStylePanel);
        businessNameSwitch = findViewById(R.id.switchShowBusinessName);
        taglineSwitch = findViewById(R.id.switchShowBusinessTagline);
        socialPartSwitch = findViewById(R.id.switchShowSocialPart);
        colorView = findViewById(R.id.viewColor);
        backgroundImage = findViewById(R.id.imgBg);
        footerLayout = findViewById(R.id.llFooter);
        optionsFooter = findViewById(R.id.llBottomOptionsFooterOptions);
        styleFooter = findViewById(R.id.llBottomOptionsFooterStyle);
        stickerFooter = findViewById(R.id.llBottomOptionsSticker);
        footerPager = findViewById(R.id.rv_footer_format);
        saveButton = findViewById(R.id.btnSave);
        changePhotoButton = findViewById(R.id.btnChangePhoto);
        prevButton = findViewById(R.id.btnPrevFooter);
        nextButton = findViewById(R.id.btnNextFooter);
        socialPartLayout = findViewById(R.id.llSocialPartLayout);
        firstPanel = findViewById(R.id.llFirst);
        secondPanel = findViewById(R.id.llSecond);
        stickerView = findViewById(R.id.framelayoutsecond);

        findViewById(R.id.btnSaveTemp).setOnClickListener(this::openSecondPanel);
        findViewById(R.id.btnBackSecond).setOnClickListener(this::closeSecondPanel);


        // Each icon is paired with the event it triggers (delete, scale, flip), and setIcons
        // attaches all three to every sticker.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_close_white_18dp),
                0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon resizeIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_scale_white_18dp), 3);
        resizeIcon.setIconEvent(new ScaleIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this,
                R.drawable.sticker_ic_flip_white_18dp), 1);
        flipIcon.setIconEvent(new FlipIconEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
        stickerView.setBackgroundColor(Color.TRANSPARENT);
        // Stickers start editable. startSaveFlow locks them before capture, and onStickerTouch
        // unlocks them on the next touch.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        stickerView.setOnTouchListener(this::onStickerTouch);
        findViewById(R.id.btnAddSticker).setOnClickListener(this::onAddStickerClick);
        changePhotoButton.setOnClickListener(this::onChangePhotoClick);
        prevButton.setOnClickListener(this::showPreviousPage);
        nextButton.setOnClickListener(this::showNextPage);
        saveButton.setOnClickListener(this::onSaveClick);
        // Selecting a footer page is the only way the footer style changes; the handler persists
        // it at once and redraws the poster.
        footerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // At either end only the matching arrow is hidden, and the middle pages show both.
                // For example, with footerViewCount 20, page 19 hides next, page 0 hides previous,
                // and pages 1 to 18 show both.
                if (position == AppConstants.footerViewCount - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else if (position == 0)
                    prevButton.setVisibility(View.INVISIBLE);
                else {
                    prevButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                // Setting the pager back to its stored page counts as no change, so restoring the
                // pager in setupFooterPager does not raise the unsaved flag.
                if (position != BusinessPrefs.getIntPref(AppConstants.themeFooterKey, AppConstants.defaultFooterStyle, context))
                    hasUnsavedChanges = true;

                AppConstants.defaultFooterStyle = position;

                BusinessPrefs.saveIntPref(AppConstants.themeFooterKey, AppConstants.defaultFooterStyle, context);
                refreshPoster();

            }
        });

        fontList = findViewById(R.id.rv_font_family);
        // The font list is a vertical grid three items wide; the GridLayoutManager is held through
        // its LinearLayoutManager superclass.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(context, 3);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        fontList.setLayoutManager(linearLayoutManager);
        chipPhone = findViewById(R.id.chip_phone);
        chipEmail = findViewById(R.id.chip_email);
        chipWebsite = findViewById(R.id.chip_website);
        chipAddress = findViewById(R.id.chip_address);
        chipFacebook = findViewById(R.id.chip_fb);
        chipInstagram = findViewById(R.id.chip_ig);
        chipTwitter = findViewById(R.id.chip_twitter);
        chipYoutube = findViewById(R.id.chip_youtube);
        chipPinterest = findViewById(R.id.chip_pinterest);
        chipLinkedin = findViewById(R.id.chip_linkedin);
        chipHorizontal = findViewById(R.id.chip_display_horizontal);
        chipSingleLine = findViewById(R.id.chip_display_single_line);
        chipThemeColor = findViewById(R.id.chip_display_theme_color);

        // Attached before the setChecked calls below, so restoring each chip runs its handler.
        // uiReady is false here, so none of them redraw the footer yet.
        chipHorizontal.setOnCheckedChangeListener(this::onHorizontalToggled);
        chipSingleLine.setOnCheckedChangeListener(this::onSingleLineToggled);
        chipThemeColor.setOnCheckedChangeListener(this::onThemeColorToggled);


        chipFacebook.setOnCheckedChangeListener(this::onFacebookToggled);
        chipInstagram.setOnCheckedChangeListener(this::onInstagramToggled);
        chipTwitter.setOnCheckedChangeListener(this::onTwitterToggled);
        chipYoutube.setOnCheckedChangeListener(this::onYoutubeToggled);
        chipPinterest.setOnCheckedChangeListener(this::onPinterestToggled);
        chipLinkedin.setOnCheckedChangeListener(this::onLinkedinToggled);
        socialPositionGroup.setOnCheckedChangeListener(this::onSocialPositionChanged);
        chipPhone.setOnCheckedChangeListener(this::onPhoneToggled);
        chipEmail.setOnCheckedChangeListener(this::onEmailToggled);
        chipWebsite.setOnCheckedChangeListener(this::onWebsiteToggled);
        chipAddress.setOnCheckedChangeListener(this::onAddressToggled);
        socialPartSwitch.setOnCheckedChangeListener(this::onSocialPartToggled);
        businessNameSwitch.setOnCheckedChangeListener(this::onBusinessNameSwitchToggled);
        taglineSwitch.setOnCheckedChangeListener(this::onTaglineSwitchToggled);
        colorView.setOnClickListener(this::onColorViewClicked);

        // Copies the stored business details into static fields that refreshPoster and the
        // visibility checks below read.
        AppConstants.businessTagline = getPreference("business_tagline");
        AppConstants.businessAddress = getPreference("address");
        AppConstants.businessPhone = getPreference("phone");
        AppConstants.businessAlternatePhone = getPreference("phone_alternate");
        AppConstants.businessEmail = getPreference("email");
        AppConstants.businessWebsite = getPreference("website");
        AppConstants.socialPage = getPreference("social_page");

        // Address, phone, email and website default to shown; the social icons default to the
        // current static values.
        AppConstants.showAddress = BusinessPrefs.getBooleanPref(AppConstants.showAddressKey, true, context);
        AppConstants.showPhone = BusinessPrefs.getBooleanPref(AppConstants.showPhoneKey, true, context);
        AppConstants.showEmail = BusinessPrefs.getBooleanPref(AppConstants.showEmailKey, true, context);
        AppConstants.showWebsite = BusinessPrefs.getBooleanPref(AppConstants.showWebsiteKey, true, context);
        AppConstants.showFacebook = BusinessPrefs.getBooleanPref(AppConstants.showFacebookKey, AppConstants.showFacebook, context);
        AppConstants.showInstagram = BusinessPrefs.getBooleanPref(AppConstants.showInstagramKey, AppConstants.showInstagram, context);
        AppConstants.showTwitter = BusinessPrefs.getBooleanPref(AppConstants.showTwitterKey, AppConstants.showTwitter, context);
        AppConstants.showPinterest = BusinessPrefs.getBooleanPref(AppConstants.showPinterestKey, AppConstants.showPinterest, context);
        AppConstants.showYoutube = BusinessPrefs.getBooleanPref(AppConstants.showYoutubeKey, AppConstants.showYoutube, context);
        AppConstants.showLinkedin = BusinessPrefs.getBooleanPref(AppConstants.showLinkedinKey, AppConstants.showLinkedin, context);
        chipFacebook.setChecked(AppConstants.showFacebook);
        chipInstagram.setChecked(AppConstants.showInstagram);
        chipTwitter.setChecked(AppConstants.showTwitter);
        chipYoutube.setChecked(AppConstants.showYoutube);
        chipLinkedin.setChecked(AppConstants.showLinkedin);
        chipPinterest.setChecked(AppConstants.showPinterest);

        AppConstants.followUsHorizontal = BusinessPrefs.getBooleanPref(AppConstants.showFollowUsHorizontalKey, AppConstants.followUsHorizontal, context);
        AppConstants.followUsSingleLine = BusinessPrefs.getBooleanPref(AppConstants.showFollowUsSingleLineKey, AppConstants.followUsSingleLine, context);
        AppConstants.followUsThemeColor = BusinessPrefs.getBooleanPref(AppConstants.showFollowUsThemeColorKey, AppConstants.followUsThemeColor, context);

        chipHorizontal.setChecked(AppConstants.followUsHorizontal);

        // With no social page stored, the single-line option is switched off and hidden.
        if (BusinessPrefs.isBlankValue(AppConstants.socialPage)) {
            chipSingleLine.setChecked(false);
            chipSingleLine.setVisibility(View.GONE);
        }
        else{
            chipSingleLine.setChecked(AppConstants.followUsSingleLine);
        }
        chipThemeColor.setChecked(AppConstants.followUsThemeColor);
        // Only premium users get the social-icons switch with their saved choice. Everyone else
        // has it forced off, unclickable and shown in red, and the off state is also copied into
        // the static flag.
        ConfigHolder configHolder = Global.consentHelper;
        if(configHolder != null && configHolder.isPremium()) {
            AppConstants.defaultShowBusinessName = BusinessPrefs.getBooleanPref(AppConstants.showSocialPartKey, AppConstants.defaultShowBusinessName, context);
            socialPartSwitch.setChecked(AppConstants.defaultShowBusinessName);
            socialPartSwitch.setText(getResources().getString(R.string.label_social_icons_settings));
        }
        else{
            AppConstants.defaultShowBusinessName = false;
            socialPartSwitch.setChecked(false);
            socialPartSwitch.setClickable(false);
            socialPartSwitch.setActivated(false);
            socialPartSwitch.setTextColor(Color.RED);
        }
        AppConstants.socialPosition = BusinessPrefs.getIntPref(AppConstants.socialPositionKey, AppConstants.socialPosition, context);
        AppConstants.defaultFooterStyle = BusinessPrefs.getIntPref(AppConstants.themeFooterKey, AppConstants.defaultFooterStyle, context);

        // setupMotionView must come first: setupLogo adds entities to motionView, and text
        // entities need fontFamilies, which setupMotionView fills.
        setupMotionView();
        setupLogo();

        // Read after setupLogo, which may have just stored a color taken from the logo. The
        // derived themeShadeColor is recomputed from it.
        AppConstants.selectedSocialPosition = BusinessPrefs.getIntPref(AppConstants.themeColorKey, getResources().getColor(R.color.colorPrimary), context);
        // The shade is the theme color passed through BusinessPrefs.adjustColorBrightness with the
        // default factor, so it must be recomputed whenever the theme color changes.
        AppConstants.themeShadeColor = BusinessPrefs.adjustColorBrightness(AppConstants.selectedSocialPosition, AppConstants.defaultColorFactor);
        AppConstants.selectedFooterIndex = Color.WHITE;
        // A blank email, website or address turns its chip off and hides it, so refreshPoster
        // treats that detail as not shown.
        if (BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            chipEmail.setChecked(false);
            chipEmail.setVisibility(View.GONE);
        }
        else{
            chipEmail.setChecked(AppConstants.showEmail);
        }
        if (BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            chipWebsite.setChecked(false);
            chipWebsite.setVisibility(View.GONE);
        }
        else{
            chipWebsite.setChecked(AppConstants.showWebsite);
        }
        if (BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            chipAddress.setChecked(false);
            chipAddress.setVisibility(View.GONE);
        }
        else{
            chipAddress.setChecked(AppConstants.showAddress);
        }
        // A blank tagline hides its switch. Otherwise the switch takes the saved choice (on by
        // default), and turning it on restores the tagline overlay.
        if (BusinessPrefs.isBlankValue(AppConstants.businessTagline)) {
            taglineSwitch.setClickable(false);
            taglineSwitch.setChecked(false);
            taglineSwitch.setVisibility(View.GONE);
        }
        else{
            taglineSwitch.setChecked(BusinessPrefs.getBooleanPref(AppConstants.showTaglineKey, true, context));
        }

        // The phone chip is restored without a blank check; refreshPoster later forces it on when
        // email, website and address are all unavailable.
        chipPhone.setChecked(AppConstants.showPhone);
        // Runs last because it sets uiReady, after which toggles redraw the footer straight away.
        setupFooterPager();
    }

    /**
     * The buttons map to applyFontChange action codes: 1 enlarges and 2 shrinks the selected text,
     * and the color button opens a picker whose OK applies action 4.
     */
    private void initFontButtons() {
        findViewById(R.id.btnFontIncrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFontChange(1, 0);
            }
        });
        findViewById(R.id.btnFontDecrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFontChange(2, 0);
            }
        });
        findViewById(R.id.btnFontColor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFontColorPicker();
            }
        });
    }
    /**
     * Hides both footers and the first panel, leaving only the second panel; closeSecondPanel
     * brings back the first panel only.
     */
    private void openSecondPanel(View view)
    {
        styleFooter.setVisibility(View.GONE);
        optionsFooter.setVisibility(View.GONE);
        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Confirming a discard ends the activity without saving.
     */
    private void exitAfterConfirm(DialogInterface dialog, int which) {
        finish();
        dialog.dismiss();
    }

    private void closeSecondPanel(View view)
    {
        secondPanel.setVisibility(View.GONE);
        firstPanel.setVisibility(View.VISIBLE);
    }

    private void onCustomImageClick(View view)
    {
        pickImage();
    }

    /**
     * Any touch unlocks the stickers again after a save locked them. Returning false leaves the
     * touch unconsumed, so StickerView still handles it itself.
     */
    private boolean onStickerTouch(View view, MotionEvent motionEvent) {
        stickerView.setLocked(false);
        return false;
    }

    private void onBackClicked(View view)
    {
        onBackPressed();
    }

    private void onAddStickerClick(View view)
    {
        pickStickerImage();
    }

    /**
     * Paging with the arrows goes through onPageSelected, which saves the new style and redraws
     * the poster.
     */
    private void showNextPage(View view) {
        footerPager.setCurrentItem(footerPager.getCurrentItem() + 1, true);
    }
    private void onChangePhotoClick(View view)
    {
        pickImage();
    }

    /**
     * Free users may save footer styles 0 to 10; from 11 up a premium plan is required, matching
     * the badge refreshPoster shows. Example: style 10 starts the save flow, style 11 opens the
     * premium dialog for a free user. The save button is hidden while a flow runs and is shown
     * again by updateSaveState(true).
     */
    private void onSaveClick(View view)
    {
        if (networkChecker.isConnected()) {
            if (!Global.consentHelper.isPremium() && AppConstants.defaultFooterStyle <= 10) {
                saveButton.setVisibility(View.GONE);
                startSaveFlow();


            } else {
                if (Global.consentHelper != null && Global.consentHelper.isPremium()) {
                    saveButton.setVisibility(View.GONE);
                    startSaveFlow();

                } else {
                    showPremiumDialog();
                }
            }
        }
        else {
            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.no_internet));
        }
    }

    private void showPreviousPage(View view){
        footerPager.setCurrentItem(footerPager.getCurrentItem() - 1, true);
    }

    /**
     * Follow-us layout flags use the same pattern: compare with the stored value, persist, mirror
     * into AppConstants, and redraw once uiReady.
     */
    private void onHorizontalToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked != BusinessPrefs.getBooleanPref(AppConstants.showFollowUsHorizontalKey, AppConstants.followUsHorizontal, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showFollowUsHorizontalKey, isChecked, context);
        AppConstants.followUsHorizontal = isChecked;
        if (uiReady) refreshPoster();
    }

    /**
     * Uses the same elapsed-time test as updateRewardState, but here passing it loads an ad in
     * advance instead of changing the dialog. With no stored time it loads at once. If too little
     * time has passed, nothing loads.
     */
    private void updateRewardedAd() {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            currentTime = simpleDateFormat.format(calendar.getTime());
            lastSeenTime = BusinessPrefs.getStringPref("last_seen_time", context);
            rewardIntervalSeconds = Global.getTimeoutMinutes();
            if (BusinessPrefs.isBlankValue(lastSeenTime)) loadRewardedAd();
            else {
                Date date2 = simpleDateFormat.parse(currentTime);
                Date date1 = simpleDateFormat.parse(lastSeenTime);
                long difference = date2.getTime() - date1.getTime();
                long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);
                if (rewardIntervalSeconds < 0) rewardIntervalSeconds = 0;
                if (seconds > rewardIntervalSeconds) loadRewardedAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each failure clears the ad and retries through updateRewardedAd, which repeats the
     * elapsed-time test. The pre-increment stops after the fifth failure: counts 1 to 4 retry, and
     * count 5 returns.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getResources().getString(R.string.app_unit_rewarded), adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                        if (++adRetryCount > 4) return;
                        updateRewardedAd();
                    }
                });
    }


    private void onSingleLineToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showFollowUsSingleLineKey, AppConstants.followUsSingleLine, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showFollowUsSingleLineKey, isChecked, context);
        AppConstants.followUsSingleLine = isChecked;
        if (uiReady) refreshPoster();
    }

    /**
     * Opens the theme color picker starting from the current theme color, which is kept in
     * AppConstants.selectedSocialPosition. Moving the wheel changes nothing; only OK saves the
     * color, recomputes the shade, repaints the swatch and redraws the footer, and Cancel discards
     * the pick.
     */
    private void showColorPicker() {
        try {
            int initialColor = AppConstants.selectedSocialPosition;
            ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context);
            builder.setTitle(getResources().getString(R.string.title_choose_color));
            builder.initialColor(initialColor);
            builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
            builder.density(6);
            builder.lightnessSliderOnly();
            builder.setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                }
            });

            // Handle positive button click
            builder.setPositiveButton(getResources().getString(R.string.action_ok), new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    // Update the application state or UI with the selected color
                    hasUnsavedChanges = true;
                    BusinessPrefs.saveIntPref(AppConstants.themeColorKey, selectedColor, context);
                    AppConstants.selectedSocialPosition = selectedColor;
                    AppConstants.themeShadeColor = BusinessPrefs.adjustColorBrightness(selectedColor, AppConstants.defaultColorFactor);
                    colorView.setBackgroundColor(AppConstants.selectedSocialPosition);
                    refreshPoster();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Build and show the color picker
            builder.build().show();


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Starts from the stored FONT_COLOR, or the primary color if none is stored. OK sends the
     * color to applyFontChange with action 4, which only changes a selected text entity; the
     * unsaved flag is raised even when none is selected.
     */
    private void showFontColorPicker() {
        try {

            int initialColor = BusinessPrefs.getIntPref("FONT_COLOR", getResources().getColor(R.color.colorPrimary), context);
            ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context);
            builder.setTitle(getResources().getString(R.string.title_choose_color));
            builder.initialColor(initialColor);
            builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
            builder.density(6);
            builder.lightnessSliderOnly();
            builder.setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {

                }
            });

            // Handle positive button click
            builder.setPositiveButton(getResources().getString(R.string.action_ok), new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    applyFontChange(4, selectedColor);
                    hasUnsavedChanges = true;
                }
            });

            // Handle negative button click
            builder.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Build and show the color picker
            builder.build().show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onThemeColorToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showFollowUsThemeColorKey, AppConstants.followUsThemeColor, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showFollowUsThemeColorKey, isChecked, context);
        AppConstants.followUsThemeColor = isChecked;
        if (uiReady) refreshPoster();
    }

    /**
     * Builds the credit dialog: updateRewardState decides between the reward button and a
     * countdown, and the plan button opens SelectPlanActivity. The dialog cannot be cancelled by
     * touching outside, so Cancel is the way out and brings back the save button. Any dismissal
     * stops the countdown.
     */
    private void showCreditDialog() {
        try {
            final View creditDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_save_photo, null);
            MaterialButton planButton = (MaterialButton) creditDialogView.findViewById(R.id.btnChoosePlan);
            updateRewardState(creditDialogView);
            planButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, SelectPlanActivity.class);
                        startActivity(intent);
                        creditDialog.dismiss();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        creditDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });

            creditDialog = new MaterialAlertDialogBuilder(context)
                    .setTitle(getResources().getString(R.string.title_credit_over))
                    .setView(creditDialogView)
                    .setCancelable(false)
                    .setOnDismissListener(dialog -> {
                        if (rewardTimer != null) rewardTimer.cancel();
                    })
                    .setNegativeButton(
                            getResources().getText(R.string.action_cancel),
                            (dialog12, whichButton) -> {
                                dialog12.dismiss();
                                updateSaveState(true);
                            }
                    ).create();
            creditDialog.show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Same plan and cancel handling as the credit dialog, without a reward section; it is shown
     * when a free user tries to save a premium footer.
     */
    private void showPremiumDialog() {
        try {
            final View premiumDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_save_premium_photo, null);
            MaterialButton planButton = (MaterialButton) premiumDialogView.findViewById(R.id.btnChoosePlan);

            planButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, SelectPlanActivity.class);
                        startActivity(intent);
                        premiumDialog.dismiss();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        premiumDialog.dismiss();
                        e.printStackTrace();
                    }
                }
            });

            premiumDialog = new MaterialAlertDialogBuilder(context)
                    .setTitle(getResources().getString(R.string.title_premium_photo))
                    .setView(premiumDialogView)
                    .setCancelable(false)
                    .setNegativeButton(
                            getResources().getText(R.string.action_cancel),
                            (dialog13, whichButton) -> {
                                dialog13.dismiss();
                                updateSaveState(true);
                            }
                    ).create();
            premiumDialog.show();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void onFacebookToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked != BusinessPrefs.getBooleanPref(AppConstants.showFacebookKey, AppConstants.showFacebook, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showFacebookKey, isChecked, context);
        AppConstants.showFacebook = isChecked;
        if (uiReady) refreshPoster();

    }

    /**
     * The message is filled with the user's custom limit. Save starts the upload through
     * savePoster, and Cancel shows the save button again.
     */
    private void showSavePhotoDialog() {
        try {

            String message = String.format(getResources().getString(R.string.msg_save_photo_dialog), String.valueOf(Global.consentHelper.getCustomLimit()));

            new MaterialAlertDialogBuilder(context)
                    .setTitle(getResources().getString(R.string.title_save_photo_dialog))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(
                            getResources().getText(R.string.action_save),
                            (dialog14, which) -> {
                                savePoster();
                                dialog14.dismiss();
                            }
                    )
                    .setNegativeButton(
                            getResources().getText(R.string.action_cancel),
                            (dialog1, whichButton) -> {
                                dialog1.dismiss();
                                updateSaveState(true);
                            }
                    ).create().show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void onInstagramToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked != BusinessPrefs.getBooleanPref(AppConstants.showInstagramKey, AppConstants.showInstagram, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showInstagramKey, isChecked, context);
        AppConstants.showInstagram = isChecked;
        if (uiReady) refreshPoster();

    }

    /**
     * Removes the first TextEntity whose layer key matches, ignoring case, and clears the matching
     * added flag so the overlay can be added again. Returning right after the removal means the
     * index shift caused by remove never affects the loop. A null layer key would throw, and that
     * is only logged.
     */
    private void removeOverlay(String key){
            try {
                if (motionView != null) {
                    for (int index = 0; index < motionView.getEntities().size(); index++) {
                        MotionEntity entity = motionView.getEntities().get(index);
                        if (entity instanceof TextEntity) {
                            if (((TextEntity) entity).getTextLayer().getKey().equalsIgnoreCase(key)) {
                                motionView.getEntities().remove(index);
                                motionView.invalidate();
                                if(key.equalsIgnoreCase(AppConstants.showBusinessNameKey))
                                    businessNameAdded = false;
                                if(key.equalsIgnoreCase(AppConstants.showTaglineKey))
                                    taglineAdded = false;
                                return; // Stop iteration once the matching entity is found
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }
    /**
     * Request code 3 comes back to onActivityResult, which crops without a fixed ratio and returns
     * under code 4 to add a sticker. Only PNG is offered.
     */
    private void pickStickerImage() {

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .setType("image/png")
                .addCategory(Intent.CATEGORY_OPENABLE);

        String[] mimeTypes = {"image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        try {
            startActivityForResult(intent, 3);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Captures the canvas before any save dialog appears. Locking the stickers and deselecting the
     * motion entity first means the capture shows the layers without an active selection. Without
     * consentHelper the capture is taken but no dialog opens.
     */
    private void startSaveFlow() {
        try {
            // Ensure the galleryLayout is initialized
            if (galleryLayout == null) {
                galleryLayout = findViewById(R.id.galleryImageLayout);
            }

            // Lock the stickers before capturing
            if (stickerView != null) {
                stickerView.setLocked(true);
            }

            motionView.unselectEntity();

            // Capture the poster bitmap for further processing
            posterBitmap = ImageLoader.captureView(galleryLayout, 0);

            if (Global.consentHelper == null) return;

            // Example: with a limit of 5, a used count of 5 opens the save-photo dialog and 2
            // opens the credit dialog. A limit of 0 with a used count of 0 also opens the credit
            // dialog, because the inner test needs a positive count.
            if (Global.consentHelper.getUsedCount() >= Global.consentHelper.getCustomLimit()) {
                if (Global.consentHelper.getUsedCount() > 0) {
                    showSavePhotoDialog();
                } else {
                    showCreditDialog();
                }
            } else {
                showCreditDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    // Confirmation for discarding changes
    private void showDiscardDialog() {
        // The dialog can be dismissed by back or an outside tap, which keeps the user in the
        // editor.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.title_confirm_discard));
        builder.setMessage(getResources().getString(R.string.msg_confirm_discard));
        builder.setPositiveButton(getResources().getString(R.string.action_ok), (dialog, which) -> exitAfterConfirm(dialog, which));
        builder.setNegativeButton(getResources().getString(R.string.action_cancel), (dialog, which) -> dialog.dismiss());
        builder.setCancelable(true);
        builder.show();
    }

    private void onTwitterToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked!=BusinessPrefs.getBooleanPref(AppConstants.showTwitterKey, AppConstants.showTwitter, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showTwitterKey, isChecked, context);
        AppConstants.showTwitter = isChecked;
        if (uiReady) refreshPoster();
    }

    /**
     * On Android 10 and later the bitmap goes through GalleryHelper.saveBitmapToPictures and its
     * result is returned; an exception shows a toast and returns false. Older versions write under
     * the app folder in external storage via saveBitmapAndScan and return true.
     */
    private boolean saveImageToStorage(String imageName) {

        String storagePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_name) :
                Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                return GalleryHelper.saveBitmapToPictures(context,this, posterBitmap, imageName);
            } catch (Exception e) {
                e.printStackTrace();
                GalleryHelper.showCustomToast(activity, getResources().getString(R.string.msg_something_wrong));
                return false;
            }
        } else {
            BusinessPrefs.saveBitmapAndScan(posterBitmap, context, storagePath, imageName);
        }
        return true;
    }

    /**
     * When ready, the reward button is shown and opens the rewarded ad. Otherwise a countdown over
     * the remaining seconds ticks each second and switches to ready on finish. Example: 5025
     * seconds left shows 01 Hour : 23 min : 45 sec, since hours wrap at 12 and minutes and seconds
     * at 60. The parameter hides the field of the same name and holds the remaining seconds.
     */
    private void updateRewardButton(View dialogView, boolean isReady, long rewardIntervalSeconds) {
        Button planButton = (MaterialButton) dialogView.findViewById(R.id.btnRewardedPhoto);
        LinearLayout showCounterLayout = (LinearLayout) dialogView.findViewById(R.id.llRewardedCounter);
        AppCompatTextView counterText = (AppCompatTextView) dialogView.findViewById(R.id.txtCounter);
        if (isReady) {
            showCounterLayout.setVisibility(View.GONE);
            planButton.setVisibility(View.VISIBLE);
            planButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewardedAd();
                }
            });
        } else {
            showCounterLayout.setVisibility(View.VISIBLE);
            planButton.setVisibility(View.GONE);
            long duration = rewardIntervalSeconds * 1000;
            try {
                if (rewardTimer != null) rewardTimer.cancel();
                rewardTimer = new CountDownTimer(duration, 1000) {

                    public void onTick(long millisUntilFinished) {
                        String hms = String.format(Locale.getDefault(), "%02d Hour : %02d min : %02d sec",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % TimeUnit.HOURS.toHours(12),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1));

                        counterText.setText(hms);
                    }

                    public void onFinish() {
                        updateRewardButton(dialogView, true, 0);
                    }

                }.start();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Only a reward whose type is save, ignoring case, closes the credit dialog and marks
     * isRewarded; the upload that runs after the ad closes then sends is_rewarded true. Any other
     * type only shows a toast.
     */
    private void onRewardEarned(RewardItem rewardItem) {
        try {
            if (rewardItem.getType().equalsIgnoreCase("save")) {
                creditDialog.dismiss();
                isRewarded = true;
            } else {
                GalleryHelper.showCustomToast(activity, getResources().getString(R.string.msg_reward_not_credited));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void onYoutubeToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showYoutubeKey, AppConstants.showYoutube, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showYoutubeKey, isChecked, context);
        AppConstants.showYoutube = isChecked;
        if (uiReady) refreshPoster();
    }

    /**
     * Sets a 10dp gap between footer pages and moves to the stored style. The finally block sets
     * uiReady even if restoring fails, so later toggles still redraw the footer.
     */
    private void setupFooterPager() {
        FooterPagerAdapter pagerAdapter = new FooterPagerAdapter(
                AppConstants.getFooterLayouts(),
                context
        );
        int pageMargin = (int) BusinessPrefs.dpToPx(context, 10);
        footerPager.setPageMargin(pageMargin);
        footerPager.setAdapter(pagerAdapter);
        try {
            AppConstants.defaultFooterStyle = BusinessPrefs.getIntPref(AppConstants.themeFooterKey, AppConstants.defaultFooterStyle, context);
            footerPager.setCurrentItem(AppConstants.defaultFooterStyle);

            if (AppConstants.defaultFooterStyle == 0) {
                prevButton.setVisibility(View.INVISIBLE);
                // setCurrentItem(0) on a fresh pager fires no onPageSelected, so the footer is drawn here.
                refreshPoster();
            }
            else if (AppConstants.defaultFooterStyle == AppConstants.footerViewCount - 1)
                nextButton.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            uiReady = true;
        }
    }

    /**
     * Makes sure at least one contact detail shows. Email, website and address each count only
     * when enabled and non-blank. If none count, the phone chip is forced on and hidden, with a
     * toast only if it was off. Free users see the premium badge for footer styles 11 and up. The
     * footer view is then rebuilt and replaces the old one.
     */
    private void refreshPoster() {
        try {
            boolean emailDisplay = AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail);
            boolean websiteDisplay = AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite);
            boolean addressDisplay = AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress);
            if (!emailDisplay && !addressDisplay && !websiteDisplay) {
                if (!chipPhone.isChecked())
                    GalleryHelper.showCustomToast(activity, getResources().getString(R.string.msg_display_one_information));
                // If the chip was off, this check change runs onPhoneToggled, which may redraw
                // once more. On that pass the chip is already on, so setChecked(true) causes no
                // further callback.
                chipPhone.setChecked(true);
                chipPhone.setVisibility(View.GONE);
            } else {
                chipPhone.setVisibility(View.VISIBLE);
            }

            if (Global.consentHelper == null || !Global.consentHelper.isPremium()) {
                if (AppConstants.defaultFooterStyle >= 11) premiumImage.setVisibility(View.VISIBLE);
                else
                    premiumImage.setVisibility(View.GONE);
            }
            FooterViewBuilder footerBuilder = new FooterViewBuilder(context);
            View view = footerBuilder.getFooterView();
            footerLayout.removeAllViews();
            footerLayout.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPinterestToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showPinterestKey, AppConstants.showPinterest, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showPinterestKey, isChecked, context);
        AppConstants.showPinterest = isChecked;
        if (uiReady) refreshPoster();
    }



    /**
     * Shows the offline screen. Either refresh link rebuilds the whole editor through initViews,
     * but only when a connection is available; otherwise the tap does nothing.
     */
    private void showNoInternetLayout() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.txtRefresh1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (networkChecker.isConnected()) {
                    initViews();
                }

            }
        });
        findViewById(R.id.txtRefresh2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (networkChecker.isConnected()) {
                    initViews();
                }

            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Loads the font families and fills the font grid, previewing each font with the business
     * name. A blank name, or one under 4 characters, is replaced by the app name; for example, Joe
     * falls back to the app name.
     */
    private void setupMotionView() {

        fontProvider = new FontProvider(getResources(), context);
        fontFamilies = fontProvider.getFamilies();
        String businessName = BusinessPrefs.getStringPref("business_name", context);
        if (BusinessPrefs.isBlankValue(businessName) || businessName.length() < 4)
            businessName = context.getString(R.string.app_name);
        FontFamilyAdapter fontFamilyAdapter = new FontFamilyAdapter(fontFamilies, context, this::onFontFamilySelected, businessName, fontProvider);
        fontList.setAdapter(fontFamilyAdapter);
        motionView = findViewById(R.id.main_motion_view);
        motionView.setMotionViewCallback(motionViewCallback);

        initFontButtons();

    }

    /**
     * Selecting a text entity opens the sticker footer and hides the other panels. Any other
     * selection, such as the logo image, or a non-text value, returns to the main panel.
     */
    private final MotionView.MotionViewCallback motionViewCallback = new MotionView.MotionViewCallback() {
        @Override
        public void onEntityDoubleTap(MotionEntity entity) {

        }

        @Override
        public void onEntitySelected(MotionEntity entity) {
            if (entity instanceof TextEntity) {
                showStickerPanel();
            } else {
                showMainPanel();
            }

        }
    };

    /**
     * Swaps the style footer for the options footer; showStylePanel does the reverse.
     */
    private void showOptionsPanel(View view){
        optionsFooter.setVisibility(View.VISIBLE);
        styleFooter.setVisibility(View.GONE);
    }

    /**
     * Clears the ad reference once it is shown, so it is never shown twice. On dismissal after a
     * reward, the time is stored as last_seen_time, which starts the next waiting period, and the
     * upload begins. With no ad loaded, a toast asks the user to wait and a fresh load is tried.
     */
    private void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    rewardedAd = null;
                    if (isRewarded) {
                        try {
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            currentTime = simpleDateFormat.format(calendar.getTime());
                            BusinessPrefs.saveStringPref("last_seen_time", currentTime, context);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                        savePoster();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    rewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {

                }
            });
        }
        if (rewardedAd != null) {
            rewardedAd.show(
                    activity,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Handle the reward.
                            creditDialog.dismiss();
                            onRewardEarned(rewardItem);
                        }
                    });
        } else {
            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.wait_msg_ads));
            updateRewardedAd();
        }
    }

    /**
     * Enabling shows the save button and closes the progress dialog unless the activity is
     * finishing. Disabling makes the button invisible but keeps its space in the layout.
     */
    private void updateSaveState(Boolean enable) {
        if (saveButton != null) {
            if (enable) saveButton.setVisibility(View.VISIBLE);
            else
                saveButton.setVisibility(View.INVISIBLE);
        }
        if (enable) {
            if(!isFinishing() && progressDialog!=null) progressDialog.dismiss();
        }
    }

    private void onLinkedinToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showLinkedinKey, AppConstants.showLinkedin, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showLinkedinKey, isChecked, context);
        AppConstants.showLinkedin = isChecked;
        if (uiReady) refreshPoster();
    }

    /**
     * Hides both option footers and both panels so that only the sticker footer is visible.
     */
    private void showStickerPanel()
    {
        styleFooter.setVisibility(View.GONE);
        optionsFooter.setVisibility(View.GONE);
        stickerFooter.setVisibility(View.VISIBLE);
        firstPanel.setVisibility(View.GONE);
        secondPanel.setVisibility(View.GONE);
    }

    /**
     * Acts only on a selected text entity. Size steps are 0.008, so 0.075 becomes 0.083 after one
     * increase. Action 3 needs value to be a valid fontFamilies index. Only business-name changes
     * are persisted, and createTextLayer also applies them to a newly built tagline, whose size is
     * divided by 1.8.
     */
    private void applyFontChange(int action, int value) {
        try{
            TextEntity textEntity = getSelectedTextEntity();
            if (textEntity != null) {
                // Apply changes for increase/decrease
                if (action == 1) {
                    textEntity.getTextLayer().getStyle().increaseSize(0.008f); // Increase size
                    float size = textEntity.getTextLayer().getStyle().getSize();
                    if (textEntity.getTextLayer().getKey().equalsIgnoreCase(AppConstants.showBusinessNameKey))
                        BusinessPrefs.saveFloatPref("FONT_SIZE", size, context);
                } else if (action == 2) {
                    textEntity.getTextLayer().getStyle().decreaseSize(0.008f); // Decrease size
                    float size = textEntity.getTextLayer().getStyle().getSize();
                    if (textEntity.getTextLayer().getKey().equalsIgnoreCase(AppConstants.showBusinessNameKey))
                        BusinessPrefs.saveFloatPref("FONT_SIZE", size, context);
                } else if (action == 3) {
                    // Apply font family
                    textEntity.getTextLayer().getStyle().setFontFamily(fontFamilies.get(value));
                    if (textEntity.getTextLayer().getKey().equalsIgnoreCase(AppConstants.showBusinessNameKey))
                        BusinessPrefs.saveIntPref("FONT_FAMILY", value, context);

                } else if (action == 4) {
                    // Apply font color
                    textEntity.getTextLayer().getStyle().setColor(value);
                    if (textEntity.getTextLayer().getKey().equalsIgnoreCase(AppConstants.showBusinessNameKey))
                        BusinessPrefs.saveIntPref("FONT_COLOR", value, context);
                }

                // Update the entity and UI
                textEntity.updateEntity();
                motionView.invalidate();
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * A chip's tag holds the position as an integer string. No chip, as when the selection is
     * cleared, or a chip without a tag, leaves the setting as it was. A non-numeric tag throws
     * NumberFormatException. Unlike the other handlers, this one does not raise the unsaved flag.
     */
    private void onSocialPositionChanged(ChipGroup chipGroup, @IdRes int checkedId) {
        Chip chip = chipGroup.findViewById(checkedId);
        if (chip != null && chip.getTag() != null) {
            String tag = chip.getTag().toString();
            AppConstants.socialPosition = Integer.parseInt(tag);
            BusinessPrefs.saveIntPref(AppConstants.socialPositionKey, AppConstants.socialPosition, context); // Save the position
            if (uiReady) refreshPoster();
        }
    }

    /**
     * The phone flag is written back here even when refreshPoster forced the chip on, so that
     * forced state is persisted too.
     */
    private void onPhoneToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked != BusinessPrefs.getBooleanPref(AppConstants.showPhoneKey, AppConstants.showPhone, context))
            hasUnsavedChanges = true;
        BusinessPrefs.saveBooleanPref(AppConstants.showPhoneKey, isChecked, context);
        AppConstants.showPhone = isChecked;
        if (uiReady) refreshPoster();
    }

    /**
     * Adds the entity and then moves it vertically to a fraction of its default center: 10% for
     * the business name and 21% for the tagline. Example: a default center y of 500 puts the name
     * at 50 and the tagline at 105. The x position is unchanged.
     */
    protected void addTextOverlay(String text, String key) {
        TextLayerData textLayerData = createTextLayer(text, key);
        MotionEntity entity = new TextEntity(textLayerData, motionView.getWidth(), motionView.getHeight(), fontProvider);
        motionView.addEntity(entity);

        PointF position = entity.getAbsoluteCenter();

        if (key.equalsIgnoreCase(AppConstants.showBusinessNameKey))
            position.y = position.y * 0.1f;
        else if (key.equalsIgnoreCase(AppConstants.showTaglineKey))
            position.y = position.y * 0.21f;

        entity.moveCenterTo(position);

        motionView.invalidate();
    }

    /**
     * Passes the adapter position as the family index for action 3 and marks the change unsaved.
     */
    @Override
    public void onFontFamilySelected(int position) {
        applyFontChange(3, position); // Apply the new font family
        hasUnsavedChanges = true;
    }

    /**
     * Posts the captured poster as form parameters and decodes the reply through ResponseDecoder
     * before parsing it as JSON. Every parsed path, including the exception handlers, ends with
     * updateSaveState(true). The retry policy gives a 60-second timeout and zero retries, so a
     * slow upload is not resent. The request is queued only while a connection is available.
     */
    public void uploadPoster(String url) {
        try {
            final Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    final ResponseDecoder decoder = new ResponseDecoder();
                    decoder.load(response);

                    try {
                        JSONObject jsonObject = new JSONObject(decoder.getResult());

                        // Any new access token in the reply replaces the stored one before the
                        // result is handled.
                        if (jsonObject.has("access_token"))
                            BusinessPrefs.saveStringPref("access_token", jsonObject.getString("access_token"), context);
                        if (jsonObject.has("success")) {
                            if (jsonObject.getInt("success") == 1) {
                                isRewarded = false;

                                // A successful reply carries the current plan details, which
                                // GalleryHelper.parseCurrentPlan reads from the same JSON object.
                                GalleryHelper.parseCurrentPlan(jsonObject);

                                if (jsonObject.has("file_name")) {
                                    String imageName = jsonObject.getString("file_name");
                                    String token = jsonObject.getString("file_token");
                                    if (!BusinessPrefs.isBlankValue(imageName)) {
                                        // Save the image locally as png
                                        String finalImageName = imageName.replace("webp", "png");
                                        boolean saved = saveImageToStorage(finalImageName);

                                        // Update state
                                        updateSaveState(true);

                                        if (saved) GalleryHelper.showCustomToast(activity, getResources().getString(R.string.msg_photo_save));

                                        // Start the ShareActivity to show the saved image
                                        Intent shareIntent = new Intent(context, ShareActivity.class);
                                        // ShareActivity receives the server's file token as
                                        // photo_path and the unchanged server file name as
                                        // photo_name.
                                        shareIntent.putExtra("photo_path", token);
                                        shareIntent.putExtra("photo_name", imageName);
                                        shareIntent.putExtra("choice", 2);
                                        startActivity(shareIntent);
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                    }
                                }
                            }
                        } else if (jsonObject.has("error")) {
                            if(!isFinishing() && progressDialog!=null)
                                progressDialog.dismiss();
                            // A 403 error signs the user out: stored prefs are cleared, the login
                            // screen starts in a new cleared task, and both the active
                            // MainActivity and this activity finish.
                            if (jsonObject.getInt("error") == 403) {
                                BusinessPrefs.clearPrefs(context);
                                String msg = jsonObject.getString("message");
                                GalleryHelper.showCustomToast(activity, msg);
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                startActivity(intent);
                                updateSaveState(true);
                                if (MainActivity.activeInstance != null) {
                                    MainActivity.activeInstance.finish();
                                }
                                finish();
                            } else {
                                String msg = jsonObject.getString("message");
                                GalleryHelper.showCustomToast(activity, msg);
                            }

                        } else {
                            updateSaveState(true);
                            String msg = jsonObject.getString("message");
                            GalleryHelper.showCustomToast(activity, msg);
                        }
                        updateSaveState(true);


                    } catch (JSONException exception) {
                        updateSaveState(true);
                        exception.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(exception);
                        GalleryHelper.showCustomToast(activity, getResources().getString(R.string.error_json_exception));
                    } catch (Exception exception) {
                        updateSaveState(true);
                        exception.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(exception);
                        GalleryHelper.showCustomToast(activity, getResources().getString(R.string.error_exception));
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    updateSaveState(true);
                    GalleryHelper.showCustomToast(activity, getResources().getString(R.string.error_volley));

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> objectParams = new HashMap<>();

                    // Sends is_rewarded as the text true or false, a business_id of 0 when none is
                    // stored, and the poster as base64 only if a capture exists.
                    objectParams.put("access_token", BusinessPrefs.getStringPref("access_token", context));
                    objectParams.put("is_rewarded", String.valueOf(isRewarded));
                    objectParams.put("business_id", String.valueOf(BusinessPrefs.getIntPref("business_id", 0, context)));
                    objectParams.put("image_type", "4");
                    if (posterBitmap != null) {
                        objectParams.put("image", BusinessPrefs.bitmapToBase64(posterBitmap));
                    }

                    return objectParams;
                }
            };
            if (networkChecker.isConnected()) {
                if(requestQueue==null)
                    requestQueue = Volley.newRequestQueue(context);
                // The retry count of 0 means a timed-out POST is not sent again, so the server
                // does not get the same upload twice.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(request);

            }

        } catch (Exception exception) {
            updateSaveState(true);
            exception.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Has three cases. With no logo stored, or a logo file that fails to decode, the business name
     * is forced on and its switch hidden. With a decoded logo, the logo is added and the switch
     * shows the saved choice, defaulting to off. A stored theme color of 0 counts as unset and is
     * replaced by the primary color, or by the logo's dominant color when there is a logo.
     */
    public void setupLogo() {
        try {
            if (BusinessPrefs.isBlankValue(BusinessPrefs.getStringPref("logo", context))) {
                BusinessPrefs.saveBooleanPref(AppConstants.showBusinessNameKey, true, context);
                businessNameSwitch.setVisibility(View.GONE);
                if(BusinessPrefs.getIntPref(AppConstants.themeColorKey, 0, context) == 0) {
                    BusinessPrefs.saveIntPref(AppConstants.themeColorKey, getResources().getColor(R.color.colorPrimary), context);
                    AppConstants.selectedSocialPosition = getResources().getColor(R.color.colorPrimary);
                }
                restoreOverlay(AppConstants.showBusinessNameKey, true, false);
            } else {
                Bitmap logoBitmap = BitmapFactory.decodeFile(Global.storagePath + "/logo.png");

                if (logoBitmap != null) {
                    addLogoSticker(logoBitmap);

                    // Retrieve and set theme color
                    int defaultColor = getResources().getColor(R.color.colorPrimary);
                    // Palette picks the most common color in the logo, and falls back to the
                    // primary color when it finds none.
                    int themeColor = Palette.from(logoBitmap).generate().getDominantColor(defaultColor);

                    if (BusinessPrefs.getIntPref(AppConstants.themeColorKey, 0, context) == 0) {
                        BusinessPrefs.saveIntPref(AppConstants.themeColorKey, themeColor, context);
                        AppConstants.selectedSocialPosition = themeColor;
                    }

                    // Toggle visibility and restore business name overlays
                    businessNameSwitch.setVisibility(View.VISIBLE);
                    boolean isBusinessNameShown = BusinessPrefs.getBooleanPref(AppConstants.showBusinessNameKey, false, context);
                    businessNameSwitch.setChecked(isBusinessNameShown);
                    if (isBusinessNameShown) {
                        restoreOverlay(AppConstants.showBusinessNameKey, true, false);
                    }
                }
                else {
                    BusinessPrefs.saveBooleanPref(AppConstants.showBusinessNameKey, true, context);
                    businessNameSwitch.setVisibility(View.GONE);
                    if(BusinessPrefs.getIntPref(AppConstants.themeColorKey, 0, context) == 0) {
                        BusinessPrefs.saveIntPref(AppConstants.themeColorKey, getResources().getColor(R.color.colorPrimary), context);
                        AppConstants.selectedSocialPosition = getResources().getColor(R.color.colorPrimary);
                    }
                    restoreOverlay(AppConstants.showBusinessNameKey, true, false);

                }
            }

            // Recomputed here because any of the branches may have just set a new theme color.
            AppConstants.themeShadeColor = BusinessPrefs.adjustColorBrightness(AppConstants.selectedSocialPosition, AppConstants.defaultColorFactor);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Runs a two-step chain for each picker. Code 2 leads to a square crop that returns as code 5
     * and replaces the background; code 3 leads to a free crop that returns as code 4 and adds a
     * sticker. Crop output goes to fixed cache files, so each new crop overwrites the last one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == RESULT_OK) {

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    selectedImageUri = data.getData();
                } else {
                    selectedImageUri = data.getData();
                }

                if (ImageLoader.isValidImage(selectedImageUri, activity)) {
                    UCrop cropper = UCrop.of(selectedImageUri, Uri.fromFile(new File(getCacheDir(), "CropImage.png")));
                    ImageLoader.applyCropOptions(cropper);
                    cropper.withAspectRatio(1, 1);
                    cropper.start(activity, 5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == 3 && resultCode == RESULT_OK) {
            try {
                Uri imagePath = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imagePath = data.getData();
                } else {
                    imagePath = data.getData();
                }

                if (ImageLoader.isValidImage(imagePath, activity)) {
                    UCrop cropper = UCrop.of(imagePath, Uri.fromFile(new File(getCacheDir(), "CropImage1.png")));
                    ImageLoader.applyCropOptions(cropper);
                    cropper.start(activity, 4);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (resultCode == RESULT_OK && requestCode == 5) {
            Uri resultUri = UCrop.getOutput(data);

            // Clearing the image first forces a reload. Each crop reuses the same file URI, and
            // ImageView does not reload when it is given the URI it already shows.
            backgroundImage.setImageURI(null);
            backgroundImage.setImageURI(resultUri);
            findViewById(R.id.imgCustom).setVisibility(View.GONE);
            hasUnsavedChanges = true;
        } else if (resultCode == RESULT_OK && requestCode == 4) {

            Uri stickerImageUri = UCrop.getOutput(data);

            // The stream is closed by try-with-resources. A stream that cannot be decoded yields a
            // null drawable, and no sticker is added.
            try (InputStream in = getContentResolver().openInputStream(stickerImageUri)) {

                Drawable stickerDrawable = Drawable.createFromStream(in, stickerImageUri.toString());
                if(stickerDrawable!=null)
                {
                    stickerView.addSticker(new DrawableSticker(stickerDrawable));
                    hasUnsavedChanges = true;
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }

    /**
     * Back goes straight out only when nothing has changed since the last save started; otherwise
     * the discard dialog asks first.
     */
    @Override
    public void onBackPressed() {
        // Show confirmation if changes have been made
        if (hasUnsavedChanges) showDiscardDialog();
        else
            super.onBackPressed();
    }

    /**
     * context and activity must be set before initViews, which reads both. Without a connection
     * the offline screen is shown instead of the editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            networkChecker = new ConnectionChecker(this);
            context = this;
            activity = this;
            // For example, a screenWidth of 1080 gives 1080 / 4.4 = 245.45, truncated to 245.
            gridSize = (int) (BusinessPrefs.screenWidth / 4.4);
            if (networkChecker.isConnected()) {
                initViews();
            } else showNoInternetLayout();

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

    }

    /**
     * Cancels queued requests tagged with this context and stops the queue, then stops any reward
     * countdown so it no longer updates the destroyed dialog.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(context);
            requestQueue.stop();
        }
        if (rewardTimer != null) {
            rewardTimer.cancel();
        }
    }

    /**
     * Each resume shows the save button again and dismisses any progress dialog, covering returns
     * from ShareActivity or SelectPlanActivity. An ad is preloaded when the user is under the
     * limit or has used none, unless five loads have already failed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateSaveState(true);
        ConfigHolder configHolder = Global.consentHelper;
        if (configHolder != null &&
                (configHolder.getUsedCount() < configHolder.getCustomLimit()
                        || configHolder.getUsedCount() == 0)) {
            if (adRetryCount > 4) return;
            updateRewardedAd();
        }
    }

}
