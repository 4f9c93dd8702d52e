/*
 * Runs a poster editor: it fetches pages of poster backgrounds from a server into a grid, applies
 * the chosen one, and layers a footer, the business name or logo, a tagline and stickers over it.
 * onCreate turns intent extras into request fields. initEditor then builds the views, restores
 * toggles from preferences into AppConstants statics and requests the first page, whose response
 * can bring language chips and the default poster. Toggles store their value, mark dirty on real
 * changes and mostly end in refreshPoster. Saving snapshots two layouts, passes plan, usage-limit
 * and rewarded-ad cooldown checks, uploads one bitmap and stores the other locally.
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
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
import com.lorbeza.adapter.PhotoListAdapter;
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
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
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

import core.ConnectionChecker;
import core.ResponseDecoder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import model.BusinessType2;
import model.LanguageItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import text.editor.fonts.FontProvider;
import text.editor.model.EntityMatrix;
import text.editor.model.TextLayerData;
import text.editor.model.TextStyle;

public class EditPosterActivity extends AppCompatActivity implements PhotoListAdapter.PhotoClickListener, FontFamilyAdapter.Listener {

    /**
     * Request code that onActivityResult matches to tell the document picker's result apart from
     * the UCrop result, which comes back with UCrop.REQUEST_CROP.
     */
    private static final int RC_PHOTO_PICKER = 3;
    /**
     * Static list behind the poster grid adapter. loadMorePosters appends a null placeholder while
     * a page is pending, so code reading it must allow null entries. onCreate and each language
     * change replace it with a fresh list.
     */
    public static ArrayList<BusinessType2> posterList;
    /**
     * Filled from the "language" array of a success 1 poster response, then turned into chips by
     * populateLanguageChips.
     */
    public static ArrayList<LanguageItem> languageList;
    /**
     * Timestamps in the yyyy-MM-dd HH:mm:ss pattern written by the cooldown checks; lastSeenTime
     * is the last_seen_time preference, which showRewardedAd sets after a rewarded view.
     */
    public static String currentTime = "", lastSeenTime = "";
    /**
     * Cooldown compared against the seconds elapsed since lastSeenTime; both cooldown checks clamp
     * a negative value to zero before comparing.
     */
    public static int cooldownSeconds = 0;
    /**
     * Holds the text overlays and the logo as entities. It is bound in setupMotionView, so it
     * stays null on the offline screen, and the loops over its entities check for that.
     */
    protected MotionView motionView;
    /**
     * Created first in onCreate. Request code checks it before queuing, and save, item taps and
     * retries refuse to go on while it reports no connection.
     */
    ConnectionChecker networkChecker = null;
    /**
     * Replaced by showPosterList for each first page; loadPosters notifies it when placeholders
     * are removed and pages are inserted.
     */
    PhotoListAdapter bgPhotoAdapter;
    RecyclerView fontRecycler;
    RecyclerView bgRecycler;
    /**
     * Four-column grid of the poster list; the scroll listener asks it for the last completely
     * visible position to decide when to page.
     */
    GridLayoutManager gridManager;
    LinearLayout bgPhotoLayout;
    LinearLayout prevFooterButton;
    LinearLayout nextFooterButton;
    ChipGroup langChipGroup;
    ChipGroup socialChipGroup;
    Chip phoneChip;
    Chip websiteChip;
    Chip addressChip;
    Chip emailChip;
    Chip facebookChip;
    Chip twitterChip;
    Chip instagramChip;
    Chip youtubeChip;
    Chip linkedinChip;
    Chip pinterestChip;
    Chip horizontalChip;
    Chip singleLineChip;
    Chip themeColorChip;
    AppCompatImageView premiumImage;
    AppCompatTextView messageText;
    LinearLayout socialPartLayout;
    LinearLayout saveButton;
    LinearLayout firstLayout;
    LinearLayout secondLayout;
    FrameLayout cameraPreview;
    LinearLayout footerLayout;
    ViewPager footerPager;
    LinearLayout bottomOptionsFooter;
    LinearLayout bottomOptionsStyle;
    LinearLayout bottomOptionsSticker;
    SwitchMaterial showBusinessNameSwitch;
    SwitchMaterial showTaglineSwitch;
    SwitchMaterial showSocialSwitch;
    AppCompatImageView bgImage;
    /**
     * The two poster layouts that startSave snapshots into galleryBitmap and captureBitmap;
     * initEditor sizes both to posterSize.
     */
    ViewGroup galleryLayout;
    ViewGroup captureLayout;
    /**
     * Kept as a field because onRewardEarned and the reward listener in showRewardedAd dismiss it
     * after the user earns a reward.
     */
    AlertDialog creditDialog;
    /**
     * Countdown shown in the credit dialog. It is cancelled when replaced, when that dialog is
     * dismissed and in onDestroy, so no tick touches a closed dialog.
     */
    CountDownTimer rewardTimer;
    AlertDialog premiumDialog;
    /**
     * Poster passed with the is_business_type extra. showPosterList applies it instead of the
     * first grid item while businessTypeMode is set.
     */
    BusinessType2 selectedPoster;
    /**
     * Snapshots taken by startSave. captureBitmap is sent base64 in the save request;
     * galleryBitmap is what saveImage writes locally. onItemClick drops both when another poster
     * is chosen.
     */
    Bitmap galleryBitmap, captureBitmap;
    /**
     * Font family names in FontProvider order. createTextLayer and changeTextStyle index this list
     * by position, and the stored FONT_FAMILY preference is such a position.
     */
    List<String> fontFamilies;
    String businessType;
    /**
     * Id of the applied poster, set only by applyPoster and sent as "id" with the save request.
     */
    String posterId;
    /**
     * The preloaded rewarded ad, or null when none has loaded, the last load failed, or the ad has
     * already been shown.
     */
    private RewardedAd rewardedAd;
    /**
     * Swatch that shows the theme colour; tapping it opens showColorPicker.
     */
    View colorView;
    /**
     * Sent as is_festival "1" or "0" with every poster request; only the is_festival extra sets it
     * true.
     */
    Boolean isFestival = false;
    String itemId;
    /**
     * requestType "1", "2" or "3" comes from the intent extra and is sent as image_type on save;
     * "1" also makes onSaveClicked require a premium plan.
     */
    String requestType;
    /**
     * Set when the server answers success 0. The scroll listener then stops paging, and
     * onLanguageChecked clears it again.
     */
    Boolean noMoreData = false;
    /**
     * Created anew by each savePoster call, dismissed by showProgress(true) or by the error branch
     * of the save response.
     */
    ProgressDialog progressDialog;
    private StickerView stickerView;
    private FontProvider fontProvider;
    /**
     * Created lazily by the first request. Each request is tagged with context, so
     * cancelAll(context) in onDestroy and on language change drops all pending ones.
     */
    RequestQueue requestQueue;
    /**
     * True from the moment a next page is requested until its response, error or offline branch
     * clears it; while true the scroll listener asks for nothing more.
     */
    boolean loadingMore = false;
    /**
     * Comma-separated ids of posters already in the list, sent as id_list with each poster
     * request; loadMorePosters rebuilds it and a language change empties it.
     */
    StringBuilder idList = new StringBuilder();
    Context context;
    Activity activity;
    /**
     * Lets showPosterList apply a default poster only once per list; onLanguageChecked resets it
     * so the new language gets its own default.
     */
    Boolean defaultPosterLoaded = false;
    /**
     * Set by both business-type extras. It makes requests send selected_lang "0" and makes
     * showPosterList apply selectedPoster as the default.
     */
    Boolean businessTypeMode = false;
    /**
     * Set once a first page has been shown; showSecondLayer refuses to open the sticker layer
     * until then.
     */
    boolean hasPosters = false;
    /**
     * True until populateLanguageChips checks its first chip. It is sent as is_first_time_init,
     * and showEditorOptions only shows footer options once it is false.
     */
    boolean firstTime;
    /**
     * Side length in pixels of the two square poster layouts, computed in initEditor.
     */
    int posterSize;
    int gridItemWidth, gridItemHeight;
    /**
     * Counts failed rewarded-ad loads. Once it passes 4, the load-failure callback and onResume
     * stop retrying; nothing in this class resets it.
     */
    int retryCount = 0;
    /**
     * Set when a reward of type "save" is earned. It is sent as is_rewarded and cleared after a
     * success 1 save response.
     */
    Boolean rewarded = false;
    /**
     * Marks unsaved edits. onBackPressed asks for confirmation while it is true, and savePoster
     * clears it when an upload starts.
     */
    Boolean dirty = false;
    /**
     * Set by either overlay switch when turned on. Together with firstTime being false, it makes
     * showEditorOptions show footer options rather than the poster grid.
     */
    private boolean showBusinessName = false;
    /**
     * The two added flags keep addBusinessText from adding a second overlay of the same kind, and
     * removeOverlay clears them. chipsReady stays false until language chips exist, so toggles
     * fired while initEditor restores state only store values and skip refreshPoster.
     */
    private boolean businessNameAdded = false, taglineAdded = false, chipsReady = false;
    /**
     * Installed on motionView by setupMotionView; double taps are ignored, and selection switches
     * between the sticker bar and the editor options.
     */
    private final MotionView.MotionViewCallback motionListener = new MotionView.MotionViewCallback() {
        @Override
        public void onEntityDoubleTap(MotionEntity entity) {

        }

        // Text entities, the kind addTextOverlay creates from text layers, switch to the sticker
        // bar; any other entity brings back the editor options.
        @Override
        public void onEntitySelected(MotionEntity entity) {
            if (entity instanceof TextEntity) {
                showStickerOptions();
            } else {
                showEditorOptions();
            }
        }
    };

    /**
     * Writes galleryBitmap, not captureBitmap, under fileName. On Android Q and later
     * GalleryHelper.saveBitmapToPictures decides the result, and any exception becomes a toast and
     * false. Older versions hand the bitmap to BusinessPrefs.saveBitmapAndScan with combinedPath
     * and report true. Only that older branch uses combinedPath.
     */
    private boolean saveImage(String fileName) {
        String combinedPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            combinedPath = Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_name);
        } else {
            combinedPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_folder);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                return GalleryHelper.saveBitmapToPictures(context, this, galleryBitmap, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                GalleryHelper.showCustomToast(activity, getResources().getString(R.string.msg_something_wrong));
                return false;
            }
        } else {
            BusinessPrefs.saveBitmapAndScan(galleryBitmap, context, combinedPath, fileName);
        }
        return true;
    }

    /**
     * Reads the checked chip's tag as an integer, stores it in AppConstants.socialPosition and its
     * preference, and rebuilds the footer once chips are ready. When the id matches no chip, or
     * the chip has no tag, nothing changes; a non-numeric tag makes Integer.parseInt throw.
     */
    private void onSocialChipChecked(ChipGroup group, int id) {
        Chip socialChip = group.findViewById(id);
        if (socialChip != null && socialChip.getTag() != null) {
            AppConstants.socialPosition = Integer.parseInt(socialChip.getTag().toString());
            BusinessPrefs.saveIntPref(AppConstants.socialPositionKey, AppConstants.socialPosition, context);
            if (chipsReady) {
                refreshPoster();
            }
        }
    }

    /**
     * Fills the footer style pager from AppConstants.getFooterLayouts with 10 dp between pages and
     * moves it to the stored style. Only the arrow at a stored end is hidden here; onPageSelected
     * keeps both arrows in step afterwards. Exceptions are only printed.
     */
    private void setupFooterPager() {
        FooterPagerAdapter footerAdapter = new FooterPagerAdapter(AppConstants.getFooterLayouts(), context);
        int viewMargin = (int) BusinessPrefs.dpToPx(context, 10);
        footerPager.setPageMargin(viewMargin);
        footerPager.setAdapter(footerAdapter);
        try {
            AppConstants.defaultFooterStyle = BusinessPrefs.getIntPref(AppConstants.themeFooterKey, AppConstants.defaultFooterStyle, context);
            // initEditor adds the page change listener after this call, so restoring the stored
            // page neither sets dirty nor saves the style or rebuilds the footer.
            footerPager.setCurrentItem(AppConstants.defaultFooterStyle);
            // when selected theme position is last then hide next button and if theme position is 0 then hide first button
            if (AppConstants.defaultFooterStyle == 0) {
                prevFooterButton.setVisibility(View.INVISIBLE);
            } else if (AppConstants.defaultFooterStyle == AppConstants.footerViewCount - 1) {
                nextFooterButton.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onPhoneToggled(CompoundButton v, boolean isChecked) {
        // The stored value is compared first so dirty marks only real changes. showPhoneKey is
        // mirrored into AppConstants.showPhone, which is also this key's fallback.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showPhoneKey, AppConstants.showPhone, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showPhoneKey, isChecked, context);
        AppConstants.showPhone = isChecked;
        // During initEditor chipsReady is still false, so the setChecked calls that restore chips
        // store their values without rebuilding the footer. The other toggle handlers below follow
        // the same rule.
        if (chipsReady) {
            refreshPoster();
        }
    }

    /**
     * Rebuilds the footer from the current AppConstants values and recolours the text overlays.
     * When email, website and address are all off or blank, the phone chip is forced on and hidden
     * so the footer keeps one item. If it was unchecked, that setChecked fires onPhoneToggled,
     * which re-enters this method once; the nested pass finds the chip already checked and does
     * not recurse again. Exceptions are only printed.
     */
    private void refreshPoster() {
        try {
            // A contact item counts only when its show flag is on and its cached value is not
            // blank; phone is checked by its chip instead.
            boolean isEmail = AppConstants.showEmail && !BusinessPrefs.isBlankValue(AppConstants.businessEmail);
            boolean isWebsite = AppConstants.showWebsite && !BusinessPrefs.isBlankValue(AppConstants.businessWebsite);
            boolean isAddress = AppConstants.showAddress && !BusinessPrefs.isBlankValue(AppConstants.businessAddress);
            if (!isEmail && !isAddress && !isWebsite) {
                if (!phoneChip.isChecked()) {
                    // at least one footer information has to stay visible
                    GalleryHelper.showCustomToast(activity, getResources().getString(R.string.msg_display_one_information));
                }
                phoneChip.setChecked(true);
                phoneChip.setVisibility(View.GONE);
            } else {
                phoneChip.setVisibility(View.VISIBLE);
            }
            // Non-premium users see the premium badge on footer styles 11 and above, the same
            // threshold as the > 10 check in onSaveClicked. For premium users the badge visibility
            // is left as it is.
            if (Global.consentHelper == null || !Global.consentHelper.isPremium()) {
                if (AppConstants.defaultFooterStyle >= 11) {

                    premiumImage.setVisibility(View.VISIBLE);
                } else {
                    premiumImage.setVisibility(View.GONE);
                }
            }
            FooterViewBuilder footerBuilder = new FooterViewBuilder(context);
            View v = footerBuilder.getFooterView();
            // The old footer view is removed and a freshly built one is added, so each call
            // replaces the footer rather than updating it in place.
            footerLayout.removeAllViews();
            footerLayout.addView(v);
            // Recolors every text entity with the theme color (selectedSocialPosition), which
            // overwrites colors picked with the font color picker on screen. The FONT_COLOR
            // preference is left as it was.
            refreshStickerColors();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one checkable chip per language, tagged with its int id. While firstTime is true the
     * first chip is checked, its id becomes Global.selectedLanguageId, and firstTime is cleared.
     * The group listener is attached after the loop, so that initial check does not trigger a
     * reload. Chips are appended without removing earlier ones.
     */
    private void populateLanguageChips() {
        this.chipsReady = true;
        for (LanguageItem item : languageList) {
            Chip chip = (Chip) getLayoutInflater().inflate(R.layout.layout_chip, langChipGroup, false);
            chip.setText(item.getName());
            chip.setTag(item.getId());
            chip.setId(View.generateViewId());
            chip.setCheckable(true);
            chip.setClickable(true);
            chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            if (firstTime) {
                chip.setChecked(true);
                firstTime = false;
                Global.selectedLanguageId = item.getId();
            }
            langChipGroup.addView(chip);
        }

        langChipGroup.setOnCheckedChangeListener((group, id) -> onLanguageChecked(group, id));
    }

    private void onEmailToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showEmailKey is mirrored into AppConstants.showEmail.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showEmailKey, AppConstants.showEmail, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showEmailKey, isChecked, context);
        AppConstants.showEmail = isChecked;
        if (chipsReady) {
            refreshPoster();
        }
    }

    /**
     * Swaps in the offline layout. Both refresh links rerun initEditor once a connection is back,
     * and that replaces this layout with the editor.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.txtRefresh1).setOnClickListener(v -> onRetryClick(v));
        findViewById(R.id.txtRefresh2).setOnClickListener(v -> onRetryClickAlt(v));
        findViewById(R.id.btnClose).setOnClickListener(v -> onCloseClick(v));
    }

    /* ------------------- STICKER / FONT SETUP ------------------- */

    private void setupMotionView() {
        // fontFamilies must be loaded before any text overlay exists, because createTextLayer
        // indexes it; showLogo runs after this method for that reason.
        fontProvider = new FontProvider(getResources(), context);
        fontFamilies = fontProvider.getFamilies();

        // The font previews show the business name, falling back to the app name when the stored
        // name is blank or shorter than 4 characters; for example "Abc" shows the app name.
        String businessNamePref = BusinessPrefs.getStringPref("business_name", context);
        String businessName = BusinessPrefs.isBlankValue(businessNamePref) || businessNamePref.length() < 4
                ? context.getString(R.string.app_name)
                : businessNamePref;

        FontFamilyAdapter fontFamilyAdapter = new FontFamilyAdapter(fontFamilies, context, EditPosterActivity.this::onFontFamilySelected, businessName, fontProvider);
        fontRecycler.setAdapter(fontFamilyAdapter);

        // The callback is set here, before showLogo adds overlays, so selecting an entity switches
        // the option bars from the start.
        motionView = findViewById(R.id.main_motion_view);
        motionView.setMotionViewCallback(motionListener);
        setupFontButtons();
    }

    /**
     * Adds the name or tagline overlay only when its preference, read now with a default of true,
     * is on. The add is posted to motionView, so it runs later on the main thread; addTextOverlay
     * sizes the entity from motionView's width and height at that time.
     */
    private void applyOverlayDelayed(String prefKey, boolean isBusinessName, boolean isTagline) {
        try {
            boolean show = BusinessPrefs.getBooleanPref(prefKey, Boolean.TRUE, context);
            if (show) {
                motionView.post(new Runnable() {
                    @Override
                    public void run() {
                        addBusinessText(isBusinessName, isTagline);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onWebsiteToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showWebsiteKey is mirrored into AppConstants.showWebsite.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showWebsiteKey, AppConstants.showWebsite, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showWebsiteKey, isChecked, context);
        AppConstants.showWebsite = isChecked;
        if (chipsReady) {
            refreshPoster();
        }
    }

    /**
     * Adds the logo as an image entity placed at 160, 70 with scale 0.3. Like the text overlays,
     * it is posted so the entity gets motionView's width and height when the task runs.
     */
    private void addLogoSticker(Bitmap logoBitmap) {
        motionView.post(new Runnable() {
            @Override
            public void run() {
                EntityMatrix matrix = new EntityMatrix();
                ImageEntity logoEntity = new ImageEntity(matrix, logoBitmap, motionView.getWidth(), motionView.getHeight());
                // Positions and scale are fixed, so every poster starts with the logo in the same
                // place before the user moves it.
                motionView.addEntityAt(logoEntity, 160.0F, 70.0F, 0.3F);
            }
        });
    }

    /**
     * true sets the save button back to VISIBLE and, unless the activity is finishing, dismisses
     * the progress dialog; false only makes the button INVISIBLE and leaves the dialog alone. Save
     * flows pass true when they end or are cancelled, and onResume does too.
     */
    private void showProgress(Boolean show) {
        if (saveButton != null) {
            if (show) {
                saveButton.setVisibility(View.VISIBLE);
            } else {
                saveButton.setVisibility(View.INVISIBLE);
            }
        }
        if (show) {
            if (!isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    private void onAddressToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showAddressKey is mirrored into AppConstants.showAddress.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showAddressKey, AppConstants.showAddress, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showAddressKey, isChecked, context);
        AppConstants.showAddress = isChecked;
        if (chipsReady) {
            refreshPoster();
        }
    }

    /**
     * Hides every other panel so only the sticker tools show; showEditorOptions brings the editor
     * panels back.
     */
    private void showStickerOptions() {
        secondLayout.setVisibility(View.GONE);
        bottomOptionsFooter.setVisibility(View.GONE);
        bottomOptionsStyle.setVisibility(View.GONE);
        firstLayout.setVisibility(View.GONE);
        bgPhotoLayout.setVisibility(View.GONE);
        bottomOptionsSticker.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the upload: clears dirty, shows a non-cancellable indeterminate progress dialog and
     * sends the save request to the store_photo URL from BusinessPrefs.getImageUrl. Offline, only
     * a toast is shown and dirty keeps its value.
     */
    private void savePoster() {
        if (networkChecker.isConnected()) {
            dirty = false;
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getString(R.string.wait_msg_save));
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
            String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.store_photo));
            if (!BusinessPrefs.isBlankValue(url)) {
                savePosterRequest(url);
            }
        } else {
            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Sets fields and request parameters from the intent before any layout exists. The first
     * matching extra wins: is_topic gives requestType "1", is_category "3", is_festival "2" with
     * isFestival true, and both business-type extras give "1" with businessTypeMode and an empty
     * itemId. Any exception is recorded to Crashlytics and printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            networkChecker = new ConnectionChecker(this);
            context = this;
            activity = this;
            // Poster cells are square, with width screenWidth / 4.6 truncated; 1080 gives 234.
            gridItemWidth = (int) ((BusinessPrefs.screenWidth / 4.6));
            gridItemHeight = gridItemWidth;
            // businessType is sent as b_type_id with every poster request.
            businessType = String.valueOf(BusinessPrefs.getBusinessTypeId(this));
            posterList = new ArrayList<>();
            hasPosters = false;
            firstTime = true;
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getExtras().containsKey("is_topic")) {
                    isFestival = false;
                    itemId = intent.getExtras().getString("id");
                    requestType = "1";
                } else if (intent.getExtras().containsKey("is_category")) {
                    isFestival = false;
                    itemId = intent.getStringExtra("id");
                    requestType = "3";
                } else if (intent.getExtras().containsKey("is_festival")) {
                    isFestival = true;
                    itemId = intent.getStringExtra("id");
                    requestType = "2";
                } else if (intent.getExtras().containsKey("is_business_type")) {
                    // Only this extra carries a poster. With is_business_type_view_all
                    // selectedPoster stays null, so the default applyPoster call in showPosterList
                    // returns at once.
                    selectedPoster = (BusinessType2) getIntent().getSerializableExtra("photo");
                    isFestival = false;
                    businessTypeMode = true;
                    itemId = "";
                    requestType = "1";
                } else if (intent.getExtras().containsKey("is_business_type_view_all")) {
                    isFestival = false;
                    businessTypeMode = true;
                    itemId = "";
                    requestType = "1";
                }
            }
            // No layout has been set yet, so each branch sets its own content view: the editor, or
            // the offline screen with retry links.
            if (networkChecker.isConnected()) {
                initEditor();
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Cancelling by the context tag stops Volley from delivering responses for pending poster or
     * save requests after the activity is gone, and the reward countdown is stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.cancelAll(context);
        }
        if (rewardTimer != null) {
            rewardTimer.cancel();
        }
    }

    /**
     * Every resume restores the save button and drops any progress dialog. Then, while the used
     * count is below the limit or still zero, it tries to preload a rewarded ad, unless more than
     * four loads have already failed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showProgress(Boolean.TRUE);
        if (Global.consentHelper != null) {
            if (Global.consentHelper.getUsedCount() < Global.consentHelper.getLimit() || Global.consentHelper.getUsedCount() == 0) {
                if (retryCount > 4) return;
                checkRewardCooldown();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Opens the sticker layer only after a poster has been shown; otherwise it asks the user to
     * select a poster first.
     */
    private void showSecondLayer(View v) {
        if (hasPosters) {
            bgPhotoLayout.setVisibility(View.GONE);
            bottomOptionsStyle.setVisibility(View.GONE);
            bottomOptionsFooter.setVisibility(View.GONE);
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
        } else {
            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.msg_select_poster));
        }
    }

    /**
     * setOnScrollListener holds a single listener, so each call replaces the previous one. Success
     * 2 and success 0 responses remove it by passing null, and onLanguageChecked calls this again
     * to restore paging.
     */
    private void setupPosterScroll() {
        bgRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (noMoreData) {
                    loadingMore = false;
                } else {
                    // load the next page once the last item is reached
                    if (!loadingMore) {
                        if (gridManager == null || posterList == null) {
                            return;
                        } else {
                            // A page is requested only when the last completely visible item is
                            // the last index of posterList and no page is pending. loadingMore
                            // stays true until a response, or being offline, clears it.
                            if (gridManager.findLastCompletelyVisibleItemPosition() == posterList.size() - 1) {
                                loadingMore = true;
                                loadMorePosters();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Codes passed to changeTextStyle: 1 grows and 2 shrinks the selected text by 0.008, and 4
     * recolours it through the picker. Code 3 comes from onFontFamilySelected.
     */
    private void setupFontButtons() {
        findViewById(R.id.btnFontIncrease).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeTextStyle(1, 0);
            }
        });

        findViewById(R.id.btnFontDecrease).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeTextStyle(2, 0);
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
     * Returns from the sticker layer to the poster grid. The option panels that showSecondLayer
     * hid stay hidden.
     */
    private void hideSecondLayer(View v) {
        secondLayout.setVisibility(View.GONE);
        firstLayout.setVisibility(View.VISIBLE);
        bgPhotoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Calls finish directly instead of super.onBackPressed, so the dirty check is not consulted a
     * second time.
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int id) {
        finish();
        dialogInterface.dismiss();
    }

    private boolean onStickerTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the sticker view's own touch handling
        // still runs after setLocked(false).
        stickerView.setLocked(false);
        return false;
    }

    /**
     * Routes the layout's back button through onBackPressed, so it also asks before discarding
     * unsaved edits.
     */
    private void onBackClicked(View v) {
        onBackPressed();
    }

    private void pickImage(View v) {
        pickImageFromGallery();
    }

    /**
     * Shows the poster grid and hides both footer panels.
     */
    private void showFrames(View v) {
        bottomOptionsFooter.setVisibility(View.GONE);
        bottomOptionsStyle.setVisibility(View.GONE);
        bgPhotoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The page change fires onPageSelected, which stores the style, updates the arrows and
     * rebuilds the footer.
     */
    private void previousFooter(View v) {
        footerPager.setCurrentItem(footerPager.getCurrentItem() - 1, true);
    }

    /**
     * Poster type "1" and footer styles above 10 need a premium plan; without one the plan dialog
     * opens. Everything else goes straight to startSave. The button stays hidden until some path
     * calls showProgress(true).
     */
    private void onSaveClicked(View v) {
        if (networkChecker.isConnected()) {
            // For example, a category poster (requestType "3") with footer style 4 saves for
            // everyone, while the same poster with style 12 needs a premium plan.
            if (requestType.equalsIgnoreCase("1") || AppConstants.defaultFooterStyle > 10) {
                if (Global.consentHelper != null && Global.consentHelper.isPremium()) {
                    saveButton.setVisibility(View.GONE);
                    startSave();
                } else {
                    showPremiumDialog();
                }
            } else {
                saveButton.setVisibility(View.GONE);
                startSave();
            }
        } else {
            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Mirror of previousFooter; onPageSelected does the storing and the redraw.
     */
    private void nextFooter(View v) {
        footerPager.setCurrentItem(footerPager.getCurrentItem() + 1, true);
    }

    private void onHorizontalToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showFollowUsHorizontalKey is mirrored into AppConstants.followUsHorizontal.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showFollowUsHorizontalKey, AppConstants.followUsHorizontal, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showFollowUsHorizontalKey, isChecked, context);
        AppConstants.followUsHorizontal = isChecked;
        if (chipsReady) {
            refreshPoster();
        }
    }

    /**
     * Restarts loading for the newly checked language. Pending requests are cancelled, paging
     * state and the shown-id list are reset, and the first page is requested with loadMore false,
     * so its response builds a new adapter and applies a default poster again. When the check is
     * cleared, no chip matches and nothing happens.
     */
    private void onLanguageChecked(ChipGroup group, int id) {
        Chip langChip = group.findViewById(id);
        if (langChip != null) {
            if (langChip.getTag() != null) {
                // The tag was set from LanguageItem.getId, so the cast unboxes the stored Integer.
                Global.selectedLanguageId = (int) langChip.getTag();
            }
            // A page still pending for the previous language is dropped with its placeholder.
            if (requestQueue != null) {
                requestQueue.cancelAll(context);
            }
            loadingMore = false;
            posterList = new ArrayList<>();
            idList = new StringBuilder();
            noMoreData = false;
            defaultPosterLoaded = false;
            loadPosters(false);
            setupPosterScroll();
        }
    }

    private void onSingleLineToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showFollowUsSingleLineKey is mirrored into AppConstants.followUsSingleLine.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showFollowUsSingleLineKey, AppConstants.followUsSingleLine, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showFollowUsSingleLineKey, isChecked, context);
        AppConstants.followUsSingleLine = isChecked;
        if (chipsReady) refreshPoster();
    }

    /**
     * Rebuilds the whole editor from the offline screen; while still offline it does nothing.
     */
    private void onRetryClick(View v) {
        if (networkChecker.isConnected()) {
            initEditor();
        }
    }

    private void onThemeToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showFollowUsThemeColorKey is mirrored into AppConstants.followUsThemeColor.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showFollowUsThemeColorKey, AppConstants.followUsThemeColor, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showFollowUsThemeColorKey, isChecked, context);
        AppConstants.followUsThemeColor = isChecked;
        if (chipsReady) refreshPoster();
    }

    /**
     * Same as onRetryClick, for the second refresh link on the offline screen.
     */
    private void onRetryClickAlt(View v) {
        if (networkChecker.isConnected()) {
            initEditor();
        }
    }

    private void pickImageFromGallery() {
        // only png images can be picked
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .setType("image/png")
                .addCategory(Intent.CATEGORY_OPENABLE);
        // EXTRA_MIME_TYPES repeats the type as an array for pickers that read that extra; the
        // result comes back to onActivityResult under RC_PHOTO_PICKER.
        String[] mimetypes = {"image/png"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        // When no app can handle the open-document intent, the exception is only printed and no
        // sticker is added.
        try {
            startActivityForResult(intent, RC_PHOTO_PICKER);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsaved edits go through confirmDiscard; without them the normal back handling closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (dirty) {
            confirmDiscard();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * OK finishes through onExitConfirmed. Cancel, back or touching outside keep the user editing
     * with dirty unchanged.
     */
    private void confirmDiscard() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getResources().getString(R.string.title_confirm_discard));
        builder.setMessage(getResources().getString(R.string.msg_confirm_discard));
        builder.setPositiveButton(getResources().getString(R.string.action_ok), (dialog, which) -> onExitConfirmed(dialog, which));
        builder.setNegativeButton(getResources().getString(R.string.action_cancel), (dialog, which) -> dialog.dismiss());
        builder.setCancelable(true);
        builder.show();
    }

    private void onFacebookToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showFacebookKey is mirrored into AppConstants.showFacebook.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showFacebookKey, AppConstants.showFacebook, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showFacebookKey, isChecked, context);
        AppConstants.showFacebook = isChecked;
        if (chipsReady) refreshPoster();
    }

    private void onCloseClick(View v) {
        finish();
    }

    /**
     * Works on the credit dialog's view. With hide_counter true it shows the button that plays a
     * rewarded ad; otherwise it shows a countdown of seconds. When the countdown finishes, it
     * calls itself with hide_counter true so the button appears.
     */
    private void showRewardCounter(View view, boolean hide_counter, long seconds) {
        MaterialButton btnRewardedPhoto = view.findViewById(R.id.btnRewardedPhoto);
        LinearLayout llRewardedCounter = view.findViewById(R.id.llRewardedCounter);
        AppCompatTextView txtCounter = view.findViewById(R.id.txtCounter);
        if (hide_counter) {
            llRewardedCounter.setVisibility(View.GONE);
            btnRewardedPhoto.setVisibility(View.VISIBLE);
            btnRewardedPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewardedAd();
                }
            });
        } else {
            llRewardedCounter.setVisibility(View.VISIBLE);
            btnRewardedPhoto.setVisibility(View.GONE);
            long milliseconds = seconds * 1000; // remaining cooldown in milliseconds
            try {
                if (rewardTimer != null) rewardTimer.cancel();
                // Ticks once per second from the remaining time; any previous timer was cancelled
                // above, so only one countdown drives txtCounter.
                rewardTimer = new CountDownTimer(milliseconds, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Hours are taken modulo 12, minutes and seconds modulo 60; for example
                        // 3725000 ms left shows "01 Hour : 02 min : 05 sec".
                        txtCounter.setText(String.format(Locale.getDefault(), "%02d Hour : %02d min : %02d sec",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished) % 12,
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60
                        ));
                    }

                    public void onFinish() {
                        showRewardCounter(view, true, 0);
                    }
                }.start();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Only a reward whose type equals "save", ignoring case, counts: it closes the credit dialog
     * and sets rewarded. The dismiss callback in showRewardedAd later reads that flag to start the
     * upload. Other types only show a toast.
     */
    private void onRewardEarned(RewardItem reward) {
        try {
            if (reward.getType().equalsIgnoreCase("save")) {
                creditDialog.dismiss();
                rewarded = true;
            } else {
                GalleryHelper.showCustomToast(activity, getResources().getString(R.string.msg_reward_not_credited));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void onInstagramToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showInstagramKey is mirrored into AppConstants.showInstagram.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showInstagramKey, AppConstants.showInstagram, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showInstagramKey, isChecked, context);
        AppConstants.showInstagram = isChecked;
        if (chipsReady) refreshPoster();
    }

    private void loadMorePosters() {
        // A null entry is appended as a placeholder for the page being fetched. The response
        // handler removes the last element in the loadMore branches for success 1 with photos,
        // success 0 and non-403 errors, and so does the error listener.
        posterList.add(null);
        // Rebuilt from scratch for each page, skipping the placeholder. For example posters 4 and
        // 7 plus the null give "4,7,", trailing comma included.
        idList = new StringBuilder();
        for (BusinessType2 photo : posterList) {
            if (photo != null) {
                idList.append(photo.getId() + ",");
            }
        }
        loadPosters(true);
    }

    /**
     * Loads a rewarded ad when no reward time is stored or more than cooldownSeconds have passed
     * since it. Both times use one format, so elapsed time has second precision. Parse failures
     * are only printed.
     */
    private void checkRewardCooldown() {
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            currentTime = df.format(c.getTime());
            lastSeenTime = BusinessPrefs.getStringPref("last_seen_time", context);
            cooldownSeconds = Global.getTimeoutMinutes();
            if (!BusinessPrefs.isBlankValue(lastSeenTime)) {
                // Calculate elapsed time to current time
                Date currentTimeDate = df.parse(currentTime);
                Date lastSeenTimeDate = df.parse(lastSeenTime);
                long difference = currentTimeDate.getTime() - lastSeenTimeDate.getTime();
                long timeElapsed = TimeUnit.MILLISECONDS.toSeconds(difference);
                if (cooldownSeconds < 0) cooldownSeconds = 0;
                // For example, stored 10:00:00 and now 10:30:00 give 1800 seconds elapsed. A
                // cooldown of 1800 still blocks, because the test is strictly greater; 1799 lets
                // the load start.
                if (timeElapsed > cooldownSeconds) {
                    // load rewarded ad once the cooldown has passed
                    loadRewardedAd();
                }
            } else {
                // load rewarded ad when no reward was recorded yet
                loadRewardedAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTwitterToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showTwitterKey is mirrored into AppConstants.showTwitter.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showTwitterKey, AppConstants.showTwitter, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showTwitterKey, isChecked, context);
        AppConstants.showTwitter = isChecked;
        if (chipsReady) refreshPoster();
    }

    /**
     * Requests an ad for the app_unit_rewarded unit. A loaded ad waits in rewardedAd until shown.
     * Each failure increments retryCount and retries through checkRewardCooldown; after the fifth
     * failure this callback and onResume stop. showRewardedAd's fallback still calls
     * checkRewardCooldown without looking at the count.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(
                this,
                getResources().getString(R.string.app_unit_rewarded),
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError1) {
                        rewardedAd = null;

                        retryCount++;
                        if (retryCount > 4) return;
                        checkRewardCooldown();
                    }
                });
    }

    private void showColorPicker() {
        try {
            // The picker starts from the current theme color. OK saves it, recomputes the adjusted
            // color (themeShadeColor) and redraws; cancel and live changes do nothing.
            int prevColor = AppConstants.selectedSocialPosition;
            ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context);
            builder.setTitle(getResources().getString(R.string.title_choose_color));
            builder.initialColor(prevColor);
            builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
            builder.density(6);
            builder.lightnessSliderOnly();
            builder.setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int selectedColor) {
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.action_ok), new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    dirty = true;
                    BusinessPrefs.saveIntPref(AppConstants.themeColorKey, selectedColor, context);
                    AppConstants.selectedSocialPosition = selectedColor;
                    AppConstants.themeShadeColor = BusinessPrefs.adjustColorBrightness(selectedColor, AppConstants.defaultColorFactor);
                    // The swatch takes the new colour at once, and refreshPoster then rebuilds the
                    // footer and recolours every text overlay with it.
                    colorView.setBackgroundColor(AppConstants.selectedSocialPosition);
                    refreshPoster();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            builder.build().show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void onYoutubeToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showYoutubeKey is mirrored into AppConstants.showYoutube.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showYoutubeKey, AppConstants.showYoutube, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showYoutubeKey, isChecked, context);
        AppConstants.showYoutube = isChecked;
        if (chipsReady) refreshPoster();
    }

    /**
     * Starts from the stored FONT_COLOR, defaulting to colorPrimary. OK applies the colour to the
     * selected text through changeTextStyle code 4, which stores FONT_COLOR only for the business
     * name; with no text selected only dirty changes. Exceptions are recorded, not printed.
     */
    private void showFontColorPicker() {
        try {
            int prevColor = BusinessPrefs.getIntPref("FONT_COLOR", getResources().getColor(R.color.colorPrimary), context);
            ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(context);
            builder.setTitle(getResources().getString(R.string.title_choose_color));
            builder.initialColor(prevColor);
            builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
            builder.density(6);
            builder.lightnessSliderOnly();
            builder.setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int selectedColor) {
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.action_ok), new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    changeTextStyle(4, selectedColor);
                    dirty = true;
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.build().show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /* ------------------- DIALOGS ------------------- */

    private void showSaveDialog() {
        try {
            // Builds the non-cancellable credit dialog. checkSaveCooldown runs on the inflated
            // view before the dialog exists and chooses between the rewarded-ad button and a
            // countdown. Choose plan opens SelectPlanActivity and closes the dialog; Cancel
            // restores the save button.
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_save_photo, null);
            MaterialButton btnChoosePlan = v.findViewById(R.id.btnChoosePlan);
            checkSaveCooldown(v);
            btnChoosePlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    .setView(v)
                    .setCancelable(false)
                    .setOnDismissListener(dialog -> {
                        if (rewardTimer != null) rewardTimer.cancel();
                    })
                    .setNegativeButton(getResources().getText(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            showProgress(Boolean.TRUE);
                        }
                    })
                    .create();
            creditDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void onPinterestToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showPinterestKey is mirrored into AppConstants.showPinterest.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showPinterestKey, AppConstants.showPinterest, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showPinterestKey, isChecked, context);
        AppConstants.showPinterest = isChecked;
        if (chipsReady) refreshPoster();
    }

    /**
     * Shown when a premium-only poster or footer style is saved without a premium plan. It only
     * offers the plan screen, or Cancel, which restores the save button and drops any progress
     * dialog.
     */
    private void showPremiumDialog() {
        try {
            View v = LayoutInflater.from(context).inflate(R.layout.dialog_save_premium_photo, null);
            MaterialButton btnChoosePlan = v.findViewById(R.id.btnChoosePlan);
            btnChoosePlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                    .setView(v)
                    .setCancelable(false)
                    .setNegativeButton(getResources().getText(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            showProgress(Boolean.TRUE);
                        }
                    })
                    .create();
            premiumDialog.show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Confirms a save once the used count has reached the limit, with the limit formatted into the
     * message. Save calls savePoster directly, with no rewarded ad. startSave calls this only
     * after checking Global.consentHelper for null.
     */
    private void showSavePhotoDialog() {
        try {
            String msg = String.format(getResources().getString(R.string.msg_save_photo_dialog), String.valueOf(Global.consentHelper.getLimit()));
            new MaterialAlertDialogBuilder(context)
                    .setTitle(getResources().getString(R.string.title_save_photo_dialog))
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getText(R.string.action_save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            savePoster();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            showProgress(Boolean.TRUE);
                        }
                    })
                    .create()
                    .show();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void onLinkedinToggled(CompoundButton v, boolean isChecked) {
        // Same pattern: showLinkedinKey is mirrored into AppConstants.showLinkedin.
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showLinkedinKey, AppConstants.showLinkedin, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showLinkedinKey, isChecked, context);
        AppConstants.showLinkedin = isChecked;
        if (chipsReady) refreshPoster();
    }

    /**
     * Removes only the first text entity whose getTextLayer().getKey() matches prefKey, ignoring
     * case, then returns, so indexes shifted by remove() are never used. Resets the added flag so
     * the overlay can be added again.
     */
    private void removeOverlay(String prefKey) {
        try {
            if (motionView != null) {
                for (int i = 0; i < motionView.getEntities().size(); i++) {
                    MotionEntity e = motionView.getEntities().get(i);
                    if (e instanceof TextEntity
                            && ((TextEntity) e).getTextLayer().getKey().equalsIgnoreCase(prefKey)) {
                        motionView.getEntities().remove(i);
                        motionView.invalidate();
                        if (prefKey.equalsIgnoreCase(AppConstants.showBusinessNameKey)) {
                            businessNameAdded = false;
                        }
                        if (prefKey.equalsIgnoreCase(AppConstants.showTaglineKey)) {
                            taglineAdded = false;
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the footer options panel alone, hiding the style panel and the poster grid.
     */
    private void onFooterOptionsClick(View v) {
        bottomOptionsFooter.setVisibility(View.VISIBLE);
        bottomOptionsStyle.setVisibility(View.GONE);
        bgPhotoLayout.setVisibility(View.GONE);
    }

    /**
     * Takes both snapshots before any dialog appears, so the upload holds the poster as it was
     * when save was tapped. A used count at or above the limit and above zero gives
     * showSavePhotoDialog; every other case gives showSaveDialog. For example, with limit 5, used
     * 5 asks for confirmation, while used 2 shows the credit dialog.
     */
    private void startSave() {
        try {
            if (galleryLayout == null) {
                galleryLayout = findViewById(R.id.galleryImageLayout);
            }
            if (captureLayout == null) {
                captureLayout = findViewById(R.id.captureLayout);
            }

            if (stickerView != null) {
                // setLocked(true) and unselectEntity() run before captureView, so their effect on
                // screen is part of both bitmaps.
                stickerView.setLocked(true);
            }
            motionView.unselectEntity();

            // The gallery layout goes to the local file and the capture layout to the server, so
            // both must be captured before savePosterRequest builds its parameters.
            galleryBitmap = ImageLoader.captureView(galleryLayout, 0);
            captureBitmap = ImageLoader.captureView(captureLayout, 0);
            // Without a consent helper there is no count to check, so it stops after capturing.
            if (Global.consentHelper == null) return;
            // A limit of 0 with nothing used still reaches showSaveDialog, because the inner check
            // needs a used count above zero.
            if (Global.consentHelper.getUsedCount() >= Global.consentHelper.getLimit()) {
                if (Global.consentHelper.getUsedCount() > 0) {
                    showSavePhotoDialog();
                } else {
                    showSaveDialog();
                }
            } else {
                showSaveDialog();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Chooses between a logo and the business name, and fixes the theme colour the first time.
     * With no logo preference, or a file that cannot be decoded, the name overlay is forced on,
     * its switch hidden, and colorPrimary is stored if no colour is. With a logo, the logo is
     * added, its dominant colour becomes the default, and the name follows the stored switch,
     * default off. A stored colour of 0 counts as none.
     */
    public void showLogo() {
        try {
            String logoFileName = BusinessPrefs.getStringPref("logo", context);
            if (BusinessPrefs.isBlankValue(logoFileName)) {
                BusinessPrefs.saveBooleanPref(AppConstants.showBusinessNameKey, Boolean.TRUE, context);
                showBusinessNameSwitch.setVisibility(View.GONE);
                int selectedColor = BusinessPrefs.getIntPref(AppConstants.themeColorKey, 0, context);
                if (selectedColor == 0) {
                    BusinessPrefs.saveIntPref(AppConstants.themeColorKey,
                            getResources().getColor(R.color.colorPrimary), context);
                    AppConstants.selectedSocialPosition =
                            getResources().getColor(R.color.colorPrimary);
                }
                applyOverlayDelayed(AppConstants.showBusinessNameKey, true, false);
            } else {
                // The logo preference only tells whether a logo exists; the bitmap is always read
                // from logo.png under Global.storagePath.
                Bitmap bitmap = BitmapFactory.decodeFile(Global.storagePath + "/logo.png");
                if (bitmap != null) {
                    addLogoSticker(bitmap);
                    // Palette picks the most common colour of the logo, falling back to
                    // colorPrimary when it finds none; it is stored only when no theme colour
                    // exists yet.
                    int logoColor = Palette.from(bitmap).generate().getDominantColor(getResources().getColor(R.color.colorPrimary));
                    int storedColor = BusinessPrefs.getIntPref(AppConstants.themeColorKey, 0, context);
                    if (storedColor == 0) {
                        BusinessPrefs.saveIntPref(AppConstants.themeColorKey, logoColor, context);
                        AppConstants.selectedSocialPosition = logoColor;
                    }
                    showBusinessNameSwitch.setVisibility(View.VISIBLE);
                    boolean isBusinessNameAdded = BusinessPrefs.getBooleanPref(AppConstants.showBusinessNameKey, Boolean.FALSE, context);
                    // When the stored value is true, setChecked fires onBusinessNameToggled, which
                    // posts the overlay, and the next lines post it again. businessNameAdded makes
                    // the second add do nothing, so only one overlay appears.
                    showBusinessNameSwitch.setChecked(isBusinessNameAdded);
                    if (isBusinessNameAdded) {
                        applyOverlayDelayed(AppConstants.showBusinessNameKey, true, false);
                    }
                } else {
                    BusinessPrefs.saveBooleanPref(AppConstants.showBusinessNameKey, Boolean.TRUE, context);
                    showBusinessNameSwitch.setVisibility(View.GONE);
                    int selectedColor = BusinessPrefs.getIntPref(AppConstants.themeColorKey, 0, context);
                    if (selectedColor == 0) {
                        BusinessPrefs.saveIntPref(AppConstants.themeColorKey,
                                getResources().getColor(R.color.colorPrimary), context);
                        AppConstants.selectedSocialPosition =
                                getResources().getColor(R.color.colorPrimary);
                    }
                    applyOverlayDelayed(AppConstants.showBusinessNameKey, true, false);
                }
            }
            // Recomputed on every path. When a theme color was already stored, the theme color
            // (selectedSocialPosition) keeps its current value here.
            AppConstants.themeShadeColor = BusinessPrefs.adjustColorBrightness(AppConstants.selectedSocialPosition, AppConstants.defaultColorFactor);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Plays the loaded ad from the credit dialog button. When a "save" reward was earned,
     * dismissal stores the current time as last_seen_time, which starts the cooldown, and calls
     * savePoster with is_rewarded true. With no ad ready it shows a toast and tries to load one;
     * the user has to tap again.
     */
    void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardedAd = null;

                    // rewarded is only set by onRewardEarned, so closing the ad early stores no
                    // time and starts no upload.
                    if (rewarded) {
                        try {
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                            currentTime = df.format(c.getTime());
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
                    rewardedAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }
            });
        }
        if (rewardedAd != null) {
            // The reward callback closes the credit dialog before onRewardEarned, which closes it
            // again for "save" rewards.
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    creditDialog.dismiss();
                    onRewardEarned(reward);
                }
            });
        } else {
            // The toast asks the user to wait while checkRewardCooldown loads a new ad, subject to
            // the same cooldown.
            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.wait_msg_ads));
            checkRewardCooldown();
        }
    }

    /**
     * Creates a text entity sized to motionView, adds it, then moves it upward: its centre y is
     * scaled to 10% for the business name and 21% for the tagline, keeping x. Other keys stay
     * where addEntity put them. It needs fontProvider and fontFamilies from setupMotionView.
     */
    protected void addTextOverlay(String text, String prefKey) {
        TextLayerData textLayer = createTextLayer(text, prefKey);
        MotionEntity entity = new TextEntity(textLayer, motionView.getWidth(), motionView.getHeight(), fontProvider);
        motionView.addEntity(entity);
        // move the text towards the top of the poster
        PointF entityCenter = entity.getAbsoluteCenter();
        // For example, a centre y of 500 becomes 50 for the name and 105 for the tagline, so the
        // tagline sits below the name.
        if (prefKey.equalsIgnoreCase(AppConstants.showBusinessNameKey)) {
            entityCenter.y = entityCenter.y * (float) 0.100;
        } else if (prefKey.equalsIgnoreCase(AppConstants.showTaglineKey)) {
            entityCenter.y = entityCenter.y * (float) 0.210;
        }
        entity.moveCenterTo(entityCenter);
        motionView.invalidate();
    }

    /**
     * Posts one poster page request. loadMore false means a first page, which gets a new adapter
     * and a default poster; true means a next page, whose null placeholder loadMorePosters already
     * appended. Responses go through ResponseDecoder before JSON parsing. Success 1 adds photos
     * and languages, 2 means nothing to show, 0 means no more pages, and error 403 logs out.
     */
    public void loadPosters(Boolean loadMore) {
        try {
            String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.get_images));

            StringRequest request = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ResponseDecoder responseDecoder = new ResponseDecoder();
                            responseDecoder.load(response);
                            try {
                                response = responseDecoder.getResult();
                                JSONObject result = new JSONObject(response);
                                // A refreshed token is stored before anything else, so the next
                                // request, which reads access_token when its body is built, sends
                                // it.
                                if (result.has("access_token")) {
                                    BusinessPrefs.saveStringPref("access_token", result.getString("access_token"), context);
                                }
                                if (result.has("success")) {
                                    int success = result.getInt("success");
                                    if (success == 1) {
                                        result = result.getJSONObject("result");
                                        if (result != null) {
                                            JSONArray photos = result.getJSONArray("image_list");
                                            if (photos != null && photos.length() != 0) {
                                                // Only a next page has a placeholder to drop; a
                                                // first page goes straight to adding items.
                                                if (loadMore && posterList != null) {
                                                    if (posterList.size() > 0) {
                                                        // remove null item & notify remove to update screen before param add
                                                        posterList.remove(posterList.size() - 1);
                                                        // The size is read after removal, so it equals the
                                                        // removed index; for example 21 entries shrink to 20
                                                        // and position 20 is reported removed.
                                                        int scrollPosition = posterList.size();
                                                        bgPhotoAdapter.notifyItemRemoved(scrollPosition);
                                                    }
                                                }

                                                // curSize is taken after the placeholder is gone, so
                                                // new items start where it was. With 20 posters plus
                                                // the placeholder, it is removed, curSize is 20, and
                                                // 20 new items give notifyItemRangeInserted(20, 20).
                                                int curSize = posterList.size();
                                                int addedCount = 0;
                                                // Each field read throws JSONException when the key
                                                // is missing. Items added before that stay in
                                                // posterList, the adapter is not notified, and the
                                                // catch shows a toast.
                                                for (int index = 0; index < photos.length(); index++) {
                                                    JSONObject photoObject = photos.getJSONObject(index);
                                                    BusinessType2 photo = new BusinessType2();
                                                    photo.setId(photoObject.getInt("id"));
                                                    photo.setImage(photoObject.getString("img"));
                                                    photo.setBgColor(photoObject.getString("bg_color"));
                                                    photo.setTxtColor(photoObject.getString("txt_color"));
                                                    posterList.add(photo);
                                                    addedCount++;
                                                }
                                                // notify adapter to fetched items
                                                if (loadMore) {
                                                    bgPhotoAdapter.notifyItemRangeInserted(curSize, addedCount);
                                                    loadingMore = false;
                                                } else {
                                                    //initial data load so set default color & image
                                                    showPosterList();
                                                }
                                            }
                                            // This check sits outside the photo block, so a
                                            // response with an empty image_list can still deliver
                                            // languages.
                                            if (result.has("language")) {
                                                JSONArray languages = result.getJSONArray("language");
                                                if (languages != null && languages.length() != 0) {
                                                    languageList = new ArrayList<>();
                                                    for (int index = 0; index < languages.length(); index++) {
                                                        JSONObject langObject = languages.getJSONObject(index);
                                                        LanguageItem item = new LanguageItem();
                                                        item.setId(langObject.getInt("code"));
                                                        item.setName(langObject.getString("lang"));
                                                        languageList.add(item);
                                                    }
                                                    populateLanguageChips();
                                                }
                                            }
                                        }
                                    } else if (success == 2) {
                                        //if no feeds exist.
                                        bgRecycler.setOnScrollListener(null);
                                        // With its scroll listener already removed, the grid is
                                        // hidden and the server message is shown in its place.
                                        bgRecycler.setVisibility(View.GONE);
                                        messageText.setVisibility(View.VISIBLE);
                                        String message = result.getString("message");
                                        messageText.setText(message);
                                    } else if (success == 0) {
                                        //no more feeds exist.
                                        if (loadMore) {
                                            // remove null item & notify remove to update screen before param add
                                            if (posterList != null) {
                                                posterList.remove(posterList.size() - 1);
                                                int scrollPosition = posterList.size();
                                                bgPhotoAdapter.notifyItemRemoved(scrollPosition);
                                            }
                                            loadingMore = false;
                                        }
                                        // Placeholder removal happens only for a next page;
                                        // noMoreData is set either way, so paging stays off until
                                        // a language change resets it.
                                        noMoreData = true;
                                        bgRecycler.setOnScrollListener(null);
                                    }
                                } else if (result.has("error")) {
                                    int error = result.getInt("error");
                                    // A 403 clears the stored preferences and starts LoginActivity
                                    // in a new task. This activity and the instance stored in
                                    // MainActivity.activeInstance are then finished.
                                    if (error == 403) {
                                        // unauthorized: log out
                                        BusinessPrefs.clearPrefs(context);
                                        String message = result.getString("message");
                                        GalleryHelper.showCustomToast(activity, message);
                                        //navigate user to login activity again, clear all activities.
                                        Intent intent = new Intent(EditPosterActivity.this, LoginActivity.class);
                                        // NEW_TASK together with CLEAR_TASK clears the existing
                                        // task, so back from the login screen does not return to
                                        // this editor.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); // fade
                                        startActivity(intent);
                                        finish();
                                        if (MainActivity.activeInstance != null) {
                                            MainActivity.activeInstance.finish();
                                        }
                                    } else {
                                        // Other error codes show no toast; for a next page the
                                        // placeholder is removed and loadingMore cleared, so a
                                        // later scroll asks again.
                                        String message = result.getString("message");
                                        if (loadMore) {
                                            posterList.remove(posterList.size() - 1);
                                            int scrollPosition = posterList.size();
                                            bgPhotoAdapter.notifyItemRemoved(scrollPosition);
                                            loadingMore = false;
                                        }
                                    }
                                } else {
                                    // A response with neither success nor error shows its message.
                                    // When the message is missing too, getString throws and the
                                    // JSON error toast appears instead.
                                    String message = result.getString("message");
                                    GalleryHelper.showCustomToast(activity, message);
                                }

                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                                GalleryHelper.showCustomToast(activity, getResources().getString(R.string.error_json_exception));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.error_volley));
                            if (loadMore) {
                                // remove null item so the next scroll asks for the page again
                                posterList.remove(posterList.size() - 1);
                                bgPhotoAdapter.notifyItemRemoved(posterList.size());
                                loadingMore = false;
                            }
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when it builds the request body on its network
                    // thread. idList, firstTime, itemId and Global.selectedLanguageId are read at send time,
                    // not when this request object is created.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token", BusinessPrefs.getStringPref("access_token", context));
                    if (idList != null) {
                        params.put("id_list", idList.toString());
                    }
                    params.put("b_type_id", businessType);
                    if (isFestival != null) {
                        // isFestival is a Boolean object, so the check keeps a null from failing
                        // the unboxing.
                        params.put("is_festival", isFestival ? "1" : "0");
                    }
                    if (!BusinessPrefs.isBlankValue(itemId)) {
                        params.put("id", itemId);
                    }
                    // Business-type requests always send selected_lang "0", whatever language chip
                    // is checked.
                    if (businessTypeMode) {
                        params.put("selected_lang", "0");
                    } else {
                        params.put("selected_lang", String.valueOf(Global.selectedLanguageId));
                    }
                    // populateLanguageChips clears firstTime, so only requests built before the
                    // first language list arrives send "1".
                    params.put("is_first_time_init", firstTime ? "1" : "0");
                    return params;
                }
            };

            // When offline, the request is built but never queued, and neither callback runs; a
            // next page's placeholder is removed so a later scroll asks again.
            if (networkChecker.isConnected()) {
                if (requestQueue == null) {
                    // RequestQueue initialized
                    requestQueue = Volley.newRequestQueue(this);
                }
                // Add the request to the RequestQueue.
                request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The context tag is what cancelAll(context) matches. With a 10000 ms timeout and
                // zero retries, a slow page goes straight to the error listener.
                request.setTag(context);
                requestQueue.add(request);
            } else if (loadMore) {
                posterList.remove(posterList.size() - 1);
                loadingMore = false;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.error_exception));
        }
    }

    /**
     * Applies the tapped poster. Snapshots from an earlier save are dropped, and dirty is set even
     * when the same poster is tapped again or the device is offline. A tap landing on the null
     * placeholder passes null, which applyPoster ignores.
     */
    @Override
    public void onItemClick(int position) {
        if (posterList == null) {
            return;
        }
        if (captureBitmap != null) {
            captureBitmap = null;
        }
        if (galleryBitmap != null) {
            galleryBitmap = null;
        }
        dirty = true;
        if (networkChecker.isConnected()) {
            applyPoster(posterList.get(position));
        } else {
            // Internet Connection is not present
            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * The adapter position is used directly as the fontFamilies index through code 3; dirty is set
     * even when no text entity is selected.
     */
    @Override
    public void onFontFamilySelected(int position) {
        changeTextStyle(3, position);
        dirty = true;
    }

    /**
     * Two stages. A picked image that passes ImageLoader.isValidImage goes to UCrop, which writes
     * CropImage1.png in the cache directory. The cropped result then comes back here, is read as a
     * Drawable and added to stickerView as a sticker. Each crop reuses the same cache file name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_PHOTO_PICKER && resultCode == RESULT_OK) {
            try {
                Uri selectedImgUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    selectedImgUri = data.getData();
                } else {
                    selectedImgUri = data.getData();
                }
                if (ImageLoader.isValidImage(selectedImgUri, activity)) {
                    // The destination is a file in the app cache directory, so the crop needs no
                    // storage permission.
                    Uri destinationUri = Uri.fromFile(new File(getCacheDir(), "CropImage1.png"));
                    UCrop cropper = UCrop.of(selectedImgUri, destinationUri);
                    ImageLoader.applyCropOptions(cropper);
                    cropper.start(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This is a separate check, not an else branch, because UCrop returns under its own
        // request code.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            Drawable drawable = null;
            // try-with-resources closes the stream. A failed open or read is only recorded, and a
            // null Drawable adds no sticker and leaves dirty unchanged.
            try (InputStream in = getContentResolver().openInputStream(resultUri)) {
                drawable = Drawable.createFromStream(in, resultUri.toString());
                if (drawable != null) {
                    stickerView.addSticker(new DrawableSticker(drawable));
                    dirty = true;
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
    }

    /**
     * Uploads the captured poster. Parameters are read when Volley builds the body: token,
     * rewarded flag, posterId, business_id (default 0), image_type and captureBitmap as base64.
     * Success 1 clears the reward flag and hands the response to GalleryHelper.parseCurrentPlan.
     * Every response and error callback ends in showProgress(true), which restores the button and
     * drops the dialog.
     */
    public void savePosterRequest(String url) {
        try {
            StringRequest request = new StringRequest(Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            ResponseDecoder responseDecoder = new ResponseDecoder();
                            responseDecoder.load(response);
                            try {
                                response = responseDecoder.getResult();
                                JSONObject result = new JSONObject(response);
                                if (result.has("access_token")) {
                                    BusinessPrefs.saveStringPref("access_token", result.getString("access_token"), context);
                                }
                                if (result.has("success")) {
                                    int isSuccess = result.getInt("success");
                                    if (isSuccess == 1) {
                                        // The flag is cleared as soon as the server accepts the
                                        // save, so the next upload is not marked as rewarded.
                                        rewarded = false;
                                        GalleryHelper.parseCurrentPlan(result);
                                        if (result.has("file_name")) {
                                            String fileName = result.getString("file_name");
                                            String fileToken = result.getString("file_token");
                                            if (!BusinessPrefs.isBlankValue(fileName)) {
                                                // the local copy is saved under a png name
                                                String saveFile = fileName.replace("webp", "png");
                                                // The local copy is written from galleryBitmap
                                                // whatever the server stored. A failed local save
                                                // only skips the success toast.
                                                boolean saved = saveImage(saveFile);
                                                showProgress(Boolean.TRUE);
                                                if (saved) {
                                                    GalleryHelper.showCustomToast(activity, getResources().getString(R.string.msg_photo_save));
                                                }
                                                // ShareActivity opens whether or not the local save
                                                // succeeded, using the server's file_token as
                                                // photo_path and the original file_name; choice 2 is
                                                // passed through as is.
                                                Intent intent = new Intent(context, ShareActivity.class);
                                                intent.putExtra("photo_path", fileToken);
                                                intent.putExtra("photo_name", fileName);
                                                intent.putExtra("choice", 2);
                                                startActivity(intent);
                                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                            }
                                        }
                                    }
                                } else if (result.has("error")) {
                                    // This branch dismisses the dialog directly, and the
                                    // showProgress call after the branches runs again to restore
                                    // the save button.
                                    if (!isFinishing()) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    int error = result.getInt("error");
                                    if (error == 403) {
                                        // unauthorized: log out
                                        BusinessPrefs.clearPrefs(context);
                                        String message = result.getString("message");
                                        GalleryHelper.showCustomToast(activity, message);
                                        //navigate user to login activity again, clear all activities.
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); // fade
                                        startActivity(intent);
                                        showProgress(Boolean.TRUE);
                                        if (MainActivity.activeInstance != null) {
                                            MainActivity.activeInstance.finish();
                                        }
                                        // finish comes last, after the login activity has started
                                        // and showProgress has dismissed the dialog while the
                                        // window still exists.
                                        finish();
                                    } else {
                                        String message = result.getString("message");
                                        GalleryHelper.showCustomToast(activity, message);
                                    }
                                } else {
                                    showProgress(Boolean.TRUE);
                                    String message = result.getString("message");
                                    GalleryHelper.showCustomToast(activity, message);
                                }
                                showProgress(Boolean.TRUE);
                            } catch (JSONException e) {
                                showProgress(Boolean.TRUE);
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                                GalleryHelper.showCustomToast(activity, getResources().getString(R.string.error_json_exception));
                            } catch (Exception e) {
                                showProgress(Boolean.TRUE);
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                                GalleryHelper.showCustomToast(activity, getResources().getString(R.string.error_exception));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showProgress(Boolean.TRUE);
                            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.error_volley));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("access_token", BusinessPrefs.getStringPref("access_token", context));
                    // String.valueOf sends the Boolean as the text "true" or "false".
                    params.put("is_rewarded", String.valueOf(rewarded));
                    params.put("id", posterId);
                    params.put("business_id", String.valueOf(BusinessPrefs.getIntPref("business_id", 0, context)));
                    params.put("image_type", requestType);
                    // Without a snapshot the request goes out with no image parameter; startSave
                    // normally sets captureBitmap before any save path is reachable.
                    if (captureBitmap != null) {
                        params.put("image", BusinessPrefs.bitmapToBase64(captureBitmap));
                    }
                    return params;
                }
            };
            if (networkChecker.isConnected()) {
                if (requestQueue == null) {
                    // RequestQueue initialized
                    requestQueue = Volley.newRequestQueue(context);
                }
                // Add the request to the RequestQueue.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // A 60 second timeout with no retries: the upload gets six times the poster page
                // timeout before the error listener runs.
                request.setTag(context);
                requestQueue.add(request);
            }
        } catch (Exception e) {
            showProgress(Boolean.TRUE);
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Builds the whole editor, and is also what the offline retry links call. FLAG_SECURE keeps
     * screenshots and screen recordings of this window blank. Views are bound and listeners
     * attached, state is restored from preferences while chipsReady is still false, then
     * setupMotionView and showLogo add overlays and the first poster page is requested.
     */
    private void initEditor() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // set the content view again
        setContentView(R.layout.activity_edit_poster);

        try {
            // Poster side is screenWidth minus 20 dp; 1080 minus a dpToPx result of 60 gives 1020.
            // It falls back to screenWidth if this throws or is not positive.
            posterSize = Math.round(BusinessPrefs.screenWidth - BusinessPrefs.dpToPx(context, 20));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            posterSize = BusinessPrefs.screenWidth;
            e.printStackTrace();
        }
        // A non-positive size would collapse the poster layouts, so the full screen width is used
        // instead.
        if (posterSize <= 0) {
            posterSize = BusinessPrefs.screenWidth;
        }
        getSettingString("logo");
        // Both poster layouts are forced to the same square size, so the two views snapshotted in
        // startSave match in size.
        RelativeLayout galleryLayoutView = findViewById(R.id.galleryImageLayout);
        galleryLayoutView.getLayoutParams().height = posterSize;
        galleryLayoutView.getLayoutParams().width = posterSize;
        galleryLayoutView.requestLayout();
        RelativeLayout captureLayoutView = findViewById(R.id.captureLayout);
        captureLayoutView.getLayoutParams().height = posterSize;
        captureLayoutView.getLayoutParams().width = posterSize;
        captureLayoutView.requestLayout();
        premiumImage = findViewById(R.id.imgPremium);
        langChipGroup = findViewById(R.id.chipLangauges);
        socialChipGroup = findViewById(R.id.chipGroupSocialPosition);

        findViewById(R.id.btnBack).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.btnFrames).setOnClickListener(v -> showFrames(v));
        findViewById(R.id.btnFooterOptions).setOnClickListener(v -> onFooterOptionsClick(v));
        findViewById(R.id.btnFooterStyle).setOnClickListener(v -> showStyleOptions(v));
        galleryLayout = findViewById(R.id.galleryImageLayout);
        captureLayout = findViewById(R.id.captureLayout);
        cameraPreview = findViewById(R.id.camera_preview1);

        saveButton = findViewById(R.id.btnSave);
        prevFooterButton = findViewById(R.id.btnPrevFooter);
        nextFooterButton = findViewById(R.id.btnNextFooter);
        socialPartLayout = findViewById(R.id.llSocialPartLayout);
        firstLayout = findViewById(R.id.llFirst);

        secondLayout = findViewById(R.id.llSecond);
        stickerView = findViewById(R.id.framelayoutsecond);
        findViewById(R.id.btnSaveTemp).setOnClickListener(v -> showSecondLayer(v));
        findViewById(R.id.btnBackSecond).setOnClickListener(v -> hideSecondLayer(v));
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp),
                0);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon scaleIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp),
                3);
        scaleIcon.setIconEvent(new ScaleIconEvent());

        BitmapStickerIcon flipIcon = new BitmapStickerIcon(
                ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp),
                1);
        flipIcon.setIconEvent(new FlipIconEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, scaleIcon, flipIcon));

        stickerView.setBackgroundColor(Color.TRANSPARENT);
        // Unlocked to start. startSave locks it before capturing, and onStickerTouch unlocks it
        // again on the next touch.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
        // The touch listener only unlocks and returns false, so stickers stay editable after a
        // save attempt.
        stickerView.setOnTouchListener((v, event) -> onStickerTouch(v, event));
        findViewById(R.id.btnAddSticker).setOnClickListener(v -> pickImage(v));
        prevFooterButton.setOnClickListener(v -> previousFooter(v));
        nextFooterButton.setOnClickListener(v -> nextFooter(v));
        saveButton.setOnClickListener(v -> onSaveClicked(v));
        showBusinessNameSwitch = findViewById(R.id.switchShowBusinessName);
        showTaglineSwitch = findViewById(R.id.switchShowBusinessTagline);
        showSocialSwitch = findViewById(R.id.switchShowSocialPart);
        colorView = findViewById(R.id.viewColor);
        bgImage = findViewById(R.id.imgBg);
        footerLayout = findViewById(R.id.llFooter);
        bottomOptionsFooter = findViewById(R.id.llBottomOptionsFooterOptions);
        bottomOptionsStyle = findViewById(R.id.llBottomOptionsFooterStyle);
        bottomOptionsSticker = findViewById(R.id.llBottomOptionsSticker);
        bgPhotoLayout = findViewById(R.id.llBgPhoto);
        messageText = findViewById(R.id.txtMessage);
        bgRecycler = findViewById(R.id.rv_bg_photo);
        bgRecycler.setVisibility(View.VISIBLE);
        messageText.setVisibility(View.GONE);
        // With no item animator, placeholder removal and page insertion appear at once, without
        // animations that could overlap.
        bgRecycler.setItemAnimator(null);
        // Four columns of square gridItemWidth cells. The scroll listener reads gridManager, so it
        // must exist before setupPosterScroll runs.
        gridManager = new GridLayoutManager(context, 4);
        bgRecycler.setLayoutManager(gridManager);

        phoneChip = findViewById(R.id.chip_phone);
        emailChip = findViewById(R.id.chip_email);
        websiteChip = findViewById(R.id.chip_website);
        addressChip = findViewById(R.id.chip_address);
        facebookChip = findViewById(R.id.chip_fb);
        instagramChip = findViewById(R.id.chip_ig);
        twitterChip = findViewById(R.id.chip_twitter);
        youtubeChip = findViewById(R.id.chip_youtube);
        pinterestChip = findViewById(R.id.chip_pinterest);
        linkedinChip = findViewById(R.id.chip_linkedin);
        horizontalChip = findViewById(R.id.chip_display_horizontal);
        singleLineChip = findViewById(R.id.chip_display_single_line);
        themeColorChip = findViewById(R.id.chip_display_theme_color);

        // These listeners are attached before the setChecked calls below, so the restored states
        // pass through the handlers into preferences and AppConstants while chipsReady keeps
        // refreshPoster out.
        horizontalChip.setOnCheckedChangeListener((chip, checked) -> onHorizontalToggled(chip, checked));
        singleLineChip.setOnCheckedChangeListener((chip, checked) -> onSingleLineToggled(chip, checked));
        themeColorChip.setOnCheckedChangeListener((chip, checked) -> onThemeToggled(chip, checked));

        facebookChip.setOnCheckedChangeListener((chip, checked) -> onFacebookToggled(chip, checked));
        instagramChip.setOnCheckedChangeListener((chip, checked) -> onInstagramToggled(chip, checked));
        twitterChip.setOnCheckedChangeListener((chip, checked) -> onTwitterToggled(chip, checked));
        youtubeChip.setOnCheckedChangeListener((chip, checked) -> onYoutubeToggled(chip, checked));
        pinterestChip.setOnCheckedChangeListener((chip, checked) -> onPinterestToggled(chip, checked));
        linkedinChip.setOnCheckedChangeListener((chip, checked) -> onLinkedinToggled(chip, checked));
        socialChipGroup.setOnCheckedChangeListener((group, id) -> onSocialChipChecked(group, id));
        footerPager = findViewById(R.id.rv_footer_format);
        setupFooterPager();
        footerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // position is treated as the footer style index. At either end one arrow is hidden; in
            // between both are shown. With footerViewCount 23, position 22 hides next and position
            // 0 hides prev.
            public void onPageSelected(int position) {
                if (position == AppConstants.footerViewCount - 1) {
                    nextFooterButton.setVisibility(View.INVISIBLE);
                } else if (position == 0) {
                    prevFooterButton.setVisibility(View.INVISIBLE);
                } else {
                    prevFooterButton.setVisibility(View.VISIBLE);
                    nextFooterButton.setVisibility(View.VISIBLE);
                }
                // Comparing with the stored style before saving means only a real change sets
                // dirty; the footer is rebuilt on every selection.
                int savedStyle = BusinessPrefs.getIntPref(AppConstants.themeFooterKey, AppConstants.defaultFooterStyle, context);
                if (position != savedStyle) {
                    dirty = true;
                }
                AppConstants.defaultFooterStyle = position;
                BusinessPrefs.saveIntPref(AppConstants.themeFooterKey, AppConstants.defaultFooterStyle, context);
                refreshPoster();
            }
        });

        fontRecycler = findViewById(R.id.rv_font_family);
        LinearLayoutManager layoutManagerFont = new GridLayoutManager(context, 3);
        layoutManagerFont.setOrientation(LinearLayoutManager.VERTICAL);
        fontRecycler.setLayoutManager(layoutManagerFont);

        // The contact chip listeners are attached before those chips are restored further down, so
        // the restoring setChecked calls reach their handlers.
        phoneChip.setOnCheckedChangeListener((chip, checked) -> onPhoneToggled(chip, checked));
        emailChip.setOnCheckedChangeListener((chip, checked) -> onEmailToggled(chip, checked));
        websiteChip.setOnCheckedChangeListener((chip, checked) -> onWebsiteToggled(chip, checked));
        addressChip.setOnCheckedChangeListener((chip, checked) -> onAddressToggled(chip, checked));
        showSocialSwitch.setOnCheckedChangeListener((check, checked) -> onSocialToggled(check, checked));
        showBusinessNameSwitch.setOnCheckedChangeListener((check, checked) -> onBusinessNameToggled(check, checked));
        showTaglineSwitch.setOnCheckedChangeListener((check, checked) -> onTaglineToggled(check, checked));
        colorView.setOnClickListener(v -> openColorPicker(v));
        // Business details are cached into AppConstants once per initEditor; refreshPoster and the
        // chip setup below run their blank checks on these cached values.
        AppConstants.businessTagline = getSettingString("business_tagline");
        AppConstants.businessAddress = getSettingString("address");
        AppConstants.businessPhone = getSettingString("phone");
        AppConstants.businessAlternatePhone = getSettingString("phone_alternate");
        AppConstants.businessEmail = getSettingString("email");
        AppConstants.businessWebsite = getSettingString("website");
        AppConstants.socialPage = getSettingString("social_page");
        // Contact items default to shown, while the social and follow-us flags default to whatever
        // AppConstants already holds.
        AppConstants.showAddress = BusinessPrefs.getBooleanPref(AppConstants.showAddressKey, Boolean.TRUE, context);
        AppConstants.showPhone = BusinessPrefs.getBooleanPref(AppConstants.showPhoneKey, Boolean.TRUE, context);
        AppConstants.showEmail = BusinessPrefs.getBooleanPref(AppConstants.showEmailKey, Boolean.TRUE, context);
        AppConstants.showWebsite = BusinessPrefs.getBooleanPref(AppConstants.showWebsiteKey, Boolean.TRUE, context);
        AppConstants.showFacebook = BusinessPrefs.getBooleanPref(AppConstants.showFacebookKey, AppConstants.showFacebook, context);
        AppConstants.showInstagram = BusinessPrefs.getBooleanPref(AppConstants.showInstagramKey, AppConstants.showInstagram, context);
        AppConstants.showTwitter = BusinessPrefs.getBooleanPref(AppConstants.showTwitterKey, AppConstants.showTwitter, context);
        AppConstants.showYoutube = BusinessPrefs.getBooleanPref(AppConstants.showYoutubeKey, AppConstants.showYoutube, context);
        AppConstants.showLinkedin = BusinessPrefs.getBooleanPref(AppConstants.showLinkedinKey, AppConstants.showLinkedin, context);
        AppConstants.showPinterest = BusinessPrefs.getBooleanPref(AppConstants.showPinterestKey, AppConstants.showPinterest, context);
        facebookChip.setChecked(AppConstants.showFacebook);
        instagramChip.setChecked(AppConstants.showInstagram);
        twitterChip.setChecked(AppConstants.showTwitter);
        youtubeChip.setChecked(AppConstants.showYoutube);
        linkedinChip.setChecked(AppConstants.showLinkedin);
        pinterestChip.setChecked(AppConstants.showPinterest);
        AppConstants.followUsHorizontal = BusinessPrefs.getBooleanPref(AppConstants.showFollowUsHorizontalKey, AppConstants.followUsHorizontal, context);
        AppConstants.followUsSingleLine = BusinessPrefs.getBooleanPref(AppConstants.showFollowUsSingleLineKey, AppConstants.followUsSingleLine, context);
        AppConstants.followUsThemeColor = BusinessPrefs.getBooleanPref(AppConstants.showFollowUsThemeColorKey, AppConstants.followUsThemeColor, context);
        horizontalChip.setChecked(AppConstants.followUsHorizontal);
        // Chips for values the business has not filled in are unchecked and hidden. Unchecking a
        // checked chip also stores false through its handler.
        if (BusinessPrefs.isBlankValue(AppConstants.socialPage)) {
            singleLineChip.setChecked(false);
            singleLineChip.setVisibility(View.GONE);
        } else {
            singleLineChip.setChecked(AppConstants.followUsSingleLine);
        }
        themeColorChip.setChecked(AppConstants.followUsThemeColor);
        // Only premium users can toggle the social part. For everyone else it is forced off, made
        // unclickable and coloured red.
        if (Global.consentHelper != null && Global.consentHelper.isPremium()) {
            AppConstants.defaultShowBusinessName = BusinessPrefs.getBooleanPref(AppConstants.showSocialPartKey, AppConstants.defaultShowBusinessName, context);
            showSocialSwitch.setChecked(AppConstants.defaultShowBusinessName);
            showSocialSwitch.setText(getResources().getString(R.string.label_social_icons_settings));
        } else {
            AppConstants.defaultShowBusinessName = false;
            showSocialSwitch.setChecked(false);
            showSocialSwitch.setClickable(false);
            showSocialSwitch.setActivated(false);
            showSocialSwitch.setTextColor(Color.RED);
        }
        AppConstants.socialPosition = BusinessPrefs.getIntPref(AppConstants.socialPositionKey, AppConstants.socialPosition, context);
        AppConstants.defaultFooterStyle = BusinessPrefs.getIntPref(AppConstants.themeFooterKey, AppConstants.defaultFooterStyle, context);
        setupMotionView();
        // showLogo needs motionView and the font list from setupMotionView, and it sets the theme
        // colour that refreshPoster later uses for text.
        showLogo();
        if (BusinessPrefs.isBlankValue(AppConstants.businessEmail)) {
            emailChip.setChecked(false);
            emailChip.setVisibility(View.GONE);
        } else {
            emailChip.setChecked(AppConstants.showEmail);
        }
        if (BusinessPrefs.isBlankValue(AppConstants.businessWebsite)) {
            websiteChip.setChecked(false);
            websiteChip.setVisibility(View.GONE);
        } else {
            websiteChip.setChecked(AppConstants.showWebsite);
        }
        if (BusinessPrefs.isBlankValue(AppConstants.businessAddress)) {
            addressChip.setChecked(false);
            addressChip.setVisibility(View.GONE);
        } else {
            addressChip.setChecked(AppConstants.showAddress);
        }
        if (BusinessPrefs.isBlankValue(AppConstants.businessTagline)) {
            showTaglineSwitch.setClickable(false);
            showTaglineSwitch.setChecked(false);
            showTaglineSwitch.setVisibility(View.GONE);
        } else {
            // onTaglineToggled is already attached, so checking the unchecked switch here with the
            // saved choice (on by default) posts the tagline overlay. This is how the tagline
            // reaches the poster on first load; a saved "off" leaves it unchecked.
            showTaglineSwitch.setChecked(BusinessPrefs.getBooleanPref(AppConstants.showTaglineKey, Boolean.TRUE, context));
        }
        // Phone is restored after email, website and address. It is never hidden here;
        // refreshPoster hides it later when it is the only contact item left.
        phoneChip.setChecked(AppConstants.showPhone);
        // The first page request goes out here, and paging is attached right after; it waits on
        // loadingMore and noMoreData.
        loadPosters(false);
        setupPosterScroll();
    }

    /**
     * Applies an edit to the selected text overlay by code: 1 and 2 change the size by 0.008, 3
     * sets the font family at index value, and 4 sets colour value. Only edits to the business
     * name are stored, in FONT_SIZE, FONT_FAMILY and FONT_COLOR. createTextLayer reads those for
     * both texts, so a tagline edit lasts only until the tagline is recreated. With nothing or the
     * logo selected, nothing happens.
     */
    private void changeTextStyle(int action, int value) {
        try {
            TextEntity entity = getSelectedTextEntity();
            if (entity != null) {
                if (action == 1) {
                    entity.getTextLayer().getStyle().increaseSize(0.008f);
                    float fontSize = entity.getTextLayer().getStyle().getSize();
                    // update preference to save increased font size to all tagline text fonts
                    if (entity.getTextLayer().getKey().equalsIgnoreCase(AppConstants.showBusinessNameKey)) {
                        BusinessPrefs.saveFloatPref("FONT_SIZE", fontSize, context);
                    }
                } else if (action == 2) {
                    entity.getTextLayer().getStyle().decreaseSize(0.008f);
                    float fontSize = entity.getTextLayer().getStyle().getSize();
                    // update preference to save decreased font size to all tagline text fonts
                    if (entity.getTextLayer().getKey().equalsIgnoreCase(AppConstants.showBusinessNameKey)) {
                        BusinessPrefs.saveFloatPref("FONT_SIZE", fontSize, context);
                    }
                } else if (action == 3) {
                    // value comes from the font adapter position, so it must be a valid index into
                    // fontFamilies; a bad index is recorded by the catch.
                    entity.getTextLayer().getStyle().setFontFamily(fontFamilies.get(value));
                    // update preference to save updated font family to all tagline text fonts
                    if (entity.getTextLayer().getKey().equalsIgnoreCase(AppConstants.showBusinessNameKey)) {
                        BusinessPrefs.saveIntPref("FONT_FAMILY", value, context);
                    }
                } else if (action == 4) {
                    entity.getTextLayer().getStyle().setColor(value);
                    // update preference to save font color to all tagline text fonts
                    if (entity.getTextLayer().getKey().equalsIgnoreCase(AppConstants.showBusinessNameKey)) {
                        BusinessPrefs.saveIntPref("FONT_COLOR", value, context);
                    }
                }
                entity.updateEntity();
                motionView.invalidate();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same timing rule as checkRewardCooldown, applied to the credit dialog's view. It shows the
     * reward button when no time is stored or the cooldown has passed, and otherwise a countdown
     * of the remaining seconds.
     */
    private void checkSaveCooldown(View v) {
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            currentTime = df.format(c.getTime());
            lastSeenTime = BusinessPrefs.getStringPref("last_seen_time", context);
            cooldownSeconds = Global.getTimeoutMinutes();
            if (lastSeenTime.equalsIgnoreCase("") || lastSeenTime == "") {
                // no reward recorded yet: offer the rewarded ad
                showRewardCounter(v, true, 0);
            } else {
                // Calculate elapsed time to current time
                Date currentTimeDate = df.parse(currentTime);
                Date lastSeenTimeDate = df.parse(lastSeenTime);
                long difference = currentTimeDate.getTime() - lastSeenTimeDate.getTime();
                long timeElapsed = TimeUnit.MILLISECONDS.toSeconds(difference);
                if (cooldownSeconds < 0) cooldownSeconds = 0;
                if (timeElapsed > cooldownSeconds) {
                    // offer the rewarded ad once the cooldown has passed
                    showRewardCounter(v, true, 0);
                } else {
                    // For example, a cooldown of 3600 with 600 seconds elapsed gives a 3000 second
                    // countdown.
                    long remaining = cooldownSeconds - timeElapsed;
                    showRewardCounter(v, false, remaining);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Stores the social part flag under showSocialPartKey and in
     * AppConstants.defaultShowBusinessName, rebuilds the footer once chips are ready, then shows
     * or hides the social options panel.
     */
    private void onSocialToggled(CompoundButton v, boolean isChecked) {
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showSocialPartKey, AppConstants.defaultShowBusinessName, context);
        if (isChecked != currentValue) {
            dirty = true;
        }
        BusinessPrefs.saveBooleanPref(AppConstants.showSocialPartKey, isChecked, context);
        AppConstants.defaultShowBusinessName = isChecked;
        if (chipsReady) refreshPoster();
        // The panel follows the new value even while chipsReady is false, so the state restored in
        // initEditor shows the right panel.
        if (AppConstants.defaultShowBusinessName) {
            socialPartLayout.setVisibility(View.VISIBLE);
        } else {
            socialPartLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logo image entities are skipped; each text entity gets the current theme colour and is
     * redrawn.
     */
    private void refreshStickerColors() {
        try {
            if (motionView != null) {
                for (int i = 0; i < motionView.getEntities().size(); i++) {
                    MotionEntity e = motionView.getEntities().get(i);
                    if (e instanceof TextEntity) {
                        TextLayerData textLayer = ((TextEntity) e).getTextLayer();
                        TextEntity entity = (TextEntity) e;
                        // FONT_COLOR is not written here, so a text overlay created later still
                        // starts from the stored font colour.
                        textLayer.getStyle().setColor(AppConstants.selectedSocialPosition);
                        entity.updateEntity();
                        motionView.invalidate();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the text fresh from preferences and adds each overlay at most once; the added flags
     * make repeated posted calls harmless. When both arguments are true only the name is handled,
     * and callers pass one at a time.
     */
    private void addBusinessText(boolean isBusinessName, boolean isTagline) {
        if (isBusinessName) {
            String businessName = getSettingString("business_name");

            // unselectEntity after adding leaves no overlay selected, so the editor options stay
            // in view.
            if (!businessNameAdded) {
                addTextOverlay(businessName, AppConstants.showBusinessNameKey);
                motionView.unselectEntity();
                businessNameAdded = true;
            }
        } else if (isTagline) {
            String tagline = getSettingString("business_tagline");
            if (!taglineAdded) {
                addTextOverlay(tagline, AppConstants.showTaglineKey);
                motionView.unselectEntity();
                taglineAdded = true;
            }
        }
    }

    /**
     * Checking stores true and posts the name overlay. Unchecking stores false and removes the
     * overlay only if one was added.
     */
    private void onBusinessNameToggled(CompoundButton v, boolean checked) {
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showBusinessNameKey, Boolean.TRUE, context);
        if (checked != currentValue) {
            dirty = true;
        }
        // The preference is saved before applyOverlayDelayed, which reads it back and would skip
        // the add if the old false were still stored.
        BusinessPrefs.saveBooleanPref(AppConstants.showBusinessNameKey, checked, context);
        if (checked) {
            showBusinessName = true;
            applyOverlayDelayed(AppConstants.showBusinessNameKey, true, false);
        } else {
            if (businessNameAdded) {
                showBusinessName = false;
                removeOverlay(AppConstants.showBusinessNameKey);
            }
        }
    }

    /**
     * Name and tagline share the stored font colour and family, and the tagline size is the stored
     * name size divided by 1.8. Other keys get black, size 0.075 and the first family. A stored
     * FONT_FAMILY beyond the list makes fontFamilies.get throw.
     */
    private TextLayerData createTextLayer(String text, String prefKey) {
        TextLayerData textLayer = new TextLayerData();

        TextStyle textStyle = new TextStyle();
        float fontSize = 0.075f;
        int fontColor = Color.BLACK;
        int fontFamilyIndex = 0;
        if (prefKey.equalsIgnoreCase(AppConstants.showBusinessNameKey)) {
            fontSize = BusinessPrefs.getFloatPref("FONT_SIZE", fontSize, context);
            fontColor = BusinessPrefs.getIntPref("FONT_COLOR", fontColor, context);
            fontFamilyIndex = BusinessPrefs.getIntPref("FONT_FAMILY", fontFamilyIndex, context);
        } else if (prefKey.equalsIgnoreCase(AppConstants.showTaglineKey)) {
            // shrink tagline font size by 1.8 factor
            float businessFontSize = BusinessPrefs.getFloatPref("FONT_SIZE", fontSize, context);
            fontColor = BusinessPrefs.getIntPref("FONT_COLOR", fontColor, context);
            fontFamilyIndex = BusinessPrefs.getIntPref("FONT_FAMILY", fontFamilyIndex, context);
            // For example, the default size 0.075 gives about 0.0417 for the tagline.
            fontSize = businessFontSize / 1.8f;
        }

        textStyle.setColor(fontColor);
        textStyle.setSize(fontSize);
        textStyle.setFontFamily(fontFamilies.get(fontFamilyIndex));

        textLayer.setStyle(textStyle);
        textLayer.setText(text);
        textLayer.setKey(prefKey);
        return textLayer;
    }

    /**
     * Returns null when nothing or a non-text entity is selected, or before motionView is bound.
     */
    private TextEntity getSelectedTextEntity() {
        TextEntity textEntity = null;
        if (motionView != null && (motionView.getSelectedEntity() instanceof TextEntity)) {
            textEntity = (TextEntity) motionView.getSelectedEntity();
        }
        return textEntity;
    }

    private void onTaglineToggled(CompoundButton v, boolean checked) {
        boolean currentValue = BusinessPrefs.getBooleanPref(AppConstants.showTaglineKey, Boolean.TRUE, context);
        if (checked != currentValue) {
            dirty = true;
        }
        // Saved before applyOverlayDelayed for the same reason as in onBusinessNameToggled: it
        // reads this preference back before adding the tagline.
        BusinessPrefs.saveBooleanPref(AppConstants.showTaglineKey, checked, context);
        if (checked) {
            showBusinessName = true;
            applyOverlayDelayed(AppConstants.showTaglineKey, false, true);
        } else {
            if (taglineAdded) {
                showBusinessName = false;
                removeOverlay(AppConstants.showTaglineKey);
            }
        }
    }

    /**
     * Makes a poster current: keeps its id for saving, loads its image into bgImage and takes
     * colours from it. bg_color becomes selectedSocialPosition, falling back to the stored theme
     * colour and then colorPrimary; txt_color becomes selectedFooterIndex, falling back to white.
     * posterId is set even when the image path is blank.
     */
    private void applyPoster(BusinessType2 photo) {
        if (photo == null) {
            return;
        }
        try {
            posterId = String.valueOf(photo.getId());
            String imagePath = photo.getImage();
            if (!BusinessPrefs.isBlankValue(imagePath)) {
                //check network connection and then do the task
                if (networkChecker.isConnected()) {
                    // Poster images are fetched from Global.apiUrl followed by "images/" and the
                    // stored path.
                    String postUrl = Global.apiUrl + "images/" + imagePath;
                    ImageLoader.load(bgImage, postUrl, ImageLoader.PHOTO);
                    // Color.parseColor throws on a malformed value; the catch records it, and the
                    // remaining colour steps and the footer rebuild are skipped.
                    if (!BusinessPrefs.isBlankValue(photo.getBgColor())) {
                        AppConstants.selectedSocialPosition = Color.parseColor(photo.getBgColor());
                    } else {
                        AppConstants.selectedSocialPosition = BusinessPrefs.getIntPref(AppConstants.themeColorKey, getResources().getColor(R.color.colorPrimary), context);
                    }
                    AppConstants.themeShadeColor = BusinessPrefs.adjustColorBrightness(AppConstants.selectedSocialPosition, AppConstants.defaultColorFactor);
                    // selectedFooterIndex gets a parsed colour value here, so code reading it
                    // elsewhere receives a colour int.
                    if (!BusinessPrefs.isBlankValue(photo.getTxtColor())) {
                        AppConstants.selectedFooterIndex = Color.parseColor(photo.getTxtColor());
                    } else {
                        AppConstants.selectedFooterIndex = Color.WHITE;
                    }
                    colorView.setBackgroundColor(AppConstants.selectedSocialPosition);
                    refreshPoster();
                } else {
                    // Internet Connection is not present
                    GalleryHelper.showCustomToast(activity, getResources().getString(R.string.no_internet));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void openColorPicker(View v) {
        showColorPicker();
    }

    private String getSettingString(String key) {
        return BusinessPrefs.getStringPref(key, context);
    }

    /**
     * Hides the sticker bar and brings back the first layer. The lower panel shows footer options
     * only when an overlay switch has been turned on and the first language list has arrived;
     * otherwise it shows the poster grid.
     */
    private void showEditorOptions() {
        bottomOptionsSticker.setVisibility(View.GONE);
        if (showBusinessName && !firstTime) {
            bottomOptionsFooter.setVisibility(View.VISIBLE);
        } else {
            bgPhotoLayout.setVisibility(View.VISIBLE);
        }
        firstLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the footer style panel alone, hiding the footer options and the poster grid.
     */
    private void showStyleOptions(View v) {
        bottomOptionsFooter.setVisibility(View.GONE);
        bottomOptionsStyle.setVisibility(View.VISIBLE);
        bgPhotoLayout.setVisibility(View.GONE);
    }

    /**
     * Installs the adapter for a first page and marks posters as available. A null list only
     * clears hasPosters.
     */
    private void showPosterList() {
        if (posterList != null) {
            // A new adapter is made for each first page; later pages reuse it through
            // notifyItemRangeInserted.
            bgPhotoAdapter = new PhotoListAdapter(posterList, gridItemWidth, gridItemHeight, context, EditPosterActivity.this::onItemClick);
            bgRecycler.setAdapter(bgPhotoAdapter);
            bgRecycler.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.GONE);
            hasPosters = true;
            // Only the first list after a language change applies a default poster. In
            // businessTypeMode that is the poster from the intent, which may be null and is then
            // ignored.
            if (!defaultPosterLoaded) {
                if (businessTypeMode) {
                    applyPoster(selectedPoster);
                } else {
                    // This runs only after a non-empty first page has been added, so index 0
                    // exists.
                    applyPoster(posterList.get(0));
                }
                defaultPosterLoaded = true;
            }
        } else {
            hasPosters = false;
        }
    }
}
