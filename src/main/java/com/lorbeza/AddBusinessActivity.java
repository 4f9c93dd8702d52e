/*
 * Drives a form screen that creates a new business or edits an existing one, picks and crops a
 * logo, and posts the result to the server. onCreate reads the intent extras into the mode flags
 * and the type id, then builds either the form or a no-internet screen. A logo goes through three
 * steps in order: storage permission (request 99), a document picker (also 99), then a UCrop crop
 * (request 1), whose output becomes logoBitmap. Saving checks the form, copies the inputs into
 * business and sends a Volley POST whose parameters are read from business, logoBitmap and the
 * flags. The response handler then updates the stored business list, the preferences and the topic
 * subscriptions, and moves to the next screen.
 */
package com.lorbeza;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorbeza.common.GalleryHelper;
import com.lorbeza.common.ImageLoader;
import com.lorbeza.common.NotificationPrefs;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yalantis.ucrop.UCrop;

import core.ConnectionChecker;
import core.ResponseDecoder;
import model.Business;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBusinessActivity extends AppCompatActivity {
    Button uploadButton;
    Button removeButton;
    Button saveButton;

    TextInputEditText nameInput;
    TextInputEditText tagLineInput;
    TextInputEditText socialInput;
    TextInputEditText emailInput;
    TextInputEditText websiteInput;
    TextInputEditText phoneInput;
    TextInputEditText altPhoneInput;
    TextInputEditText addressInput;
    TextInputEditText detailInput;

    AppCompatImageView logoView;

    /**
     * Kept as a string because it is sent as is in business_type_id. Add mode turns it into an
     * integer with Integer.valueOf, and a null value makes onCreate finish at once.
     */
    String businessTypeId;
    String businessTypeName;

    Context context;
    Activity activity;
    ProgressDialog progressDialog;

    /**
     * Set only from the is_edit extra. It chooses between prefilling and a fresh phone, whether
     * business_id is sent, how default is sent, and where the screen goes after saving.
     */
    Boolean isEdit = false;
    /**
     * When true, a successful save returns RESULT_OK to the caller instead of opening
     * MainActivity.
     */
    Boolean isAddMore = false;
    /**
     * Only when this is true does a successful save also store logoBitmap locally, and only for
     * the entry the server marks as default.
     */
    Boolean replaceLogo = false;
    /**
     * Set by the remove button and cleared by a successful crop. It is sent as the text "true" or
     * "false" in is_remove_logo, and while true the logo parameter is left out even if a bitmap
     * exists.
     */
    Boolean logoRemoved = false;

    /**
     * In edit mode this comes from the serialized business_detail extra. In add mode saveBusiness
     * creates it, and getParams reads its fields.
     */
    Business business;
    /**
     * Created on the first send and reused for later saves from this screen.
     */
    RequestQueue requestQueue;
    ConnectionChecker connectivity = null;
    /**
     * Holds the decoded crop output. It stays null until a crop succeeds and is set back to null
     * by the remove button, and only a non-null value is uploaded.
     */
    Bitmap logoBitmap;

    /**
     * Inflates the form and wires its listeners. Both onCreate and the refresh links on the
     * no-internet screen call it, so each call inflates the layout again and prefills it again
     * from business or the stored login phone.
     */
    private void initViews() {
        setContentView(R.layout.activity_add_business);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        uploadButton = findViewById(R.id.btnUploadLogo);
        removeButton = findViewById(R.id.btnRemoveLogo);
        saveButton = findViewById(R.id.btnSaveBusiness);
        logoView = findViewById(R.id.imgBusinessLogo);
        nameInput = findViewById(R.id.editBusinessName);
        tagLineInput = findViewById(R.id.editBusinessTagLine);
        socialInput = findViewById(R.id.editBusinessFollowUs);
        emailInput = findViewById(R.id.edtEmail);
        websiteInput = findViewById(R.id.edtWebsite);
        phoneInput = findViewById(R.id.edtPhone);
        altPhoneInput = findViewById(R.id.edtPhoneAlternate);
        addressInput = findViewById(R.id.edtAddress);
        detailInput = findViewById(R.id.edtBusinessDetail);

        // Edit mode copies every stored field into the inputs. Add mode only prefills the phone.
        if (isEdit) {
            nameInput.setText(business.getName());
            tagLineInput.setText(business.getTagline());
            socialInput.setText(business.getSocialPage());
            phoneInput.setText(business.getPhone());
            altPhoneInput.setText(business.getPhoneAlternate());
            addressInput.setText(business.getAddress());
            websiteInput.setText(business.getWebsite());
            emailInput.setText(business.getEmail());
            detailInput.setText(business.getDescription());

            // If the logo lookup or load throws, the error is recorded and the upload button stays
            // as it was, so the user can still pick a new logo.
            try {
                String encLogo = business.getLogo();
                // A blank logo value keeps the placeholder and the upload button. Otherwise the
                // decrypted name is appended to the base URL and folder name to form the image
                // URL, and remove replaces upload.
                if (!BusinessPrefs.isBlankValue(encLogo)) {
                    String decLogo = new String(Global.cipher.decrypt(encLogo)).trim();
                    String logoImageUrl = Global.baseUrl + Global.folderName + decLogo;
                    ImageLoader.load(logoView, logoImageUrl, ImageLoader.LOGO);
                    uploadButton.setVisibility(View.GONE);
                    removeButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            String loginMobile = BusinessPrefs.getStringPref("login_mobile", context);
            String countryCode = BusinessPrefs.getStringPref("country_code", context);
            // The phone is built from two stored preferences. For example, country_code "44" and
            // login_mobile "12345" give "+44 12345".
            String phone = "+" + countryCode + " " + loginMobile;
            phoneInput.setText(phone);
        }

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Asking for permission is the only thing done here. The picker is opened
                    // later in onRequestPermissionsResult, which matches on the same code 99, and
                    // so does onActivityResult.
                    ActivityCompat.requestPermissions(AddBusinessActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        // Tapping the logo image starts the same permission-then-picker path as the upload button.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ActivityCompat.requestPermissions(AddBusinessActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 99);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts the placeholder back and sets logoRemoved. The next save therefore sends
                // is_remove_logo=true, and because logoBitmap is cleared, no previously cropped
                // image is uploaded.
                removeButton.setVisibility(View.GONE);
                uploadButton.setVisibility(View.VISIBLE);
                logoView.setImageBitmap(null);
                logoView.setImageResource(R.drawable.ic_upload_profile);
                logoRemoved = true;
                logoBitmap = null;
            }
        });

        // The lambda finds the same button that saveButton already holds. Any tap goes through
        // saveBusiness, which checks connectivity before anything else.
        findViewById(R.id.btnSaveBusiness).setOnClickListener(view -> saveBusiness(view));
    }

    /**
     * Checks the connection, then the name, then the phone. Only when all three pass does it hide
     * the save button, fill business, show a blocking dialog and send the request. When offline,
     * only a toast is shown.
     */
    private void saveBusiness(View view) {
        if (this.connectivity.isConnected()) {
            try {
                // A blank name returns early. The phone branches below simply fall through, so any
                // failed check leaves the form open with focus on the field in error.
                if (this.nameInput.getText().toString().trim().isEmpty()) {
                    this.nameInput.setError(getResources().getString(R.string.msg_business_name_required));
                    this.nameInput.requestFocus();
                    return;
                }
                String phone = this.phoneInput.getText().toString().trim();
                if (phone.isEmpty()) {
                    this.phoneInput.setError(getResources().getString(R.string.msg_phone_required));
                    this.phoneInput.requestFocus();
                } else if (!isValidPhone(phone)) {
                    this.phoneInput.setError(getResources().getString(R.string.msg_mobile_not_valid));
                    this.phoneInput.requestFocus();
                } else {
                    // Hiding the button blocks a second submit while the request is in flight.
                    // Every failure path in the response and error handlers makes it visible
                    // again.
                    this.saveButton.setVisibility(View.GONE);
                    // A new Business is made only in add mode. A type id that is not numeric
                    // throws NumberFormatException here, which the catch below records, and the
                    // button then stays hidden.
                    if (!this.isEdit) {
                        this.business = new Business();
                        this.business.setTypeId(Integer.valueOf(this.businessTypeId));
                        this.business.setTypeName(this.businessTypeName);
                    }
                    // The fields are stored without trimming, even though the checks above used
                    // trimmed text, so leading and trailing spaces reach the server.
                    this.business.setName(String.valueOf(this.nameInput.getText()));
                    this.business.setTagline(String.valueOf(this.tagLineInput.getText()));
                    this.business.setSocialPage(String.valueOf(this.socialInput.getText()));
                    this.business.setPhone(String.valueOf(this.phoneInput.getText()));
                    this.business.setPhoneAlternate(String.valueOf(this.altPhoneInput.getText()));
                    this.business.setEmail(String.valueOf(this.emailInput.getText()));
                    this.business.setAddress(String.valueOf(this.addressInput.getText()));
                    this.business.setWebsite(String.valueOf(this.websiteInput.getText()));
                    this.business.setDescription(String.valueOf(this.detailInput.getText()));

                    // The dialog cannot be cancelled by the user. Only the response and error
                    // listeners of the request dismiss it.
                    this.progressDialog = new ProgressDialog(this.context);
                    this.progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                    this.progressDialog.setIndeterminate(true);
                    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    this.progressDialog.setCancelable(false);
                    this.progressDialog.show();
                    sendBusinessRequest();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            GalleryHelper.showCustomToast(this, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Replaces the whole content view. Each refresh link checks the connection again and rebuilds
     * the form only when online, so a tap while still offline does nothing. Close finishes the
     * screen.
     */
    private void showNoInternetView() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.txtRefresh1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AddBusinessActivity.this.connectivity.isConnected()) {
                    AddBusinessActivity.this.initViews();
                }
            }
        });
        findViewById(R.id.txtRefresh2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AddBusinessActivity.this.connectivity.isConnected()) {
                    AddBusinessActivity.this.initViews();
                }
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AddBusinessActivity.this.finish();
            }
        });
    }

    /**
     * Returns false for null or empty input. Otherwise the whole sequence must match
     * Patterns.PHONE, not just part of it.
     */
    public boolean isValidPhone(CharSequence charSequence) {
        return !TextUtils.isEmpty(charSequence) && Patterns.PHONE.matcher(charSequence).matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles the picker result. A result that is cancelled or has no intent falls through to
        // the crop check below, which also fails, so nothing changes.
        if (requestCode == 99 && resultCode == RESULT_OK && intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                try {
                    // When the image check returns false, nothing more happens here and the
                    // current logo state is kept.
                    if (ImageLoader.isValidImage(data, this.activity)) {
                        // The crop always writes to the same cache file, CropLogo.png, so each
                        // crop overwrites the last one. The crop starts with request code 1, which
                        // the next block handles.
                        UCrop crop = UCrop.of(data, Uri.fromFile(new File(getCacheDir(), "CropLogo.png")));
                        ImageLoader.applyCropOptions(crop);
                        crop.start(this.activity, 1);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else {
                // A picker result with no URI resets the logo area to the placeholder and shows a
                // generic error toast.
                this.uploadButton.setVisibility(View.VISIBLE);
                this.removeButton.setVisibility(View.GONE);
                this.logoView.setImageBitmap(null);
                this.logoView.setImageResource(R.drawable.ic_upload_profile);
                GalleryHelper.showCustomToast(this, getResources().getString(R.string.msg_something_wrong));
            }
        }
        // Handles the crop result. Request code 1 is used only by crop.start above.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri output = UCrop.getOutput(intent);
            if (output != null) {
                // Try-with-resources closes the stream. BitmapFactory returns null for data it
                // cannot decode, and a null logoBitmap means no logo parameter is sent.
                try (InputStream logoStream = getContentResolver().openInputStream(output)) {
                    this.logoBitmap = BitmapFactory.decodeStream(logoStream);
                    this.logoView.setImageBitmap(null);
                    this.logoView.setImageURI(output);
                    this.uploadButton.setVisibility(View.GONE);
                    this.removeButton.setVisibility(View.VISIBLE);
                    // A new crop cancels any earlier removal, so this image is what gets uploaded.
                    this.logoRemoved = false;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            } else {
                // A crop that reports success but gives no output URI resets the logo to the
                // placeholder, the same way a failed pick does.
                this.uploadButton.setVisibility(View.VISIBLE);
                this.removeButton.setVisibility(View.GONE);
                this.logoView.setImageBitmap(null);
                this.logoView.setImageResource(R.drawable.ic_upload_profile);
                GalleryHelper.showCustomToast(this, getResources().getString(R.string.msg_something_wrong));
            }
        }
        // super is always called, after both checks, whatever the request code.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            this.context = this;
            this.activity = this;
            this.connectivity = new ConnectionChecker(this);
            Intent intent = getIntent();
            if (intent != null) {
                // Each flag is read only when its key is present, so a missing key keeps the
                // default false.
                if (intent.getExtras().containsKey("replace_logo")) {
                    this.replaceLogo = intent.getBooleanExtra("replace_logo", false);
                }
                // In edit mode the type id and name come from the serialized business. If that
                // extra is missing, the call fails, the failure is recorded, and businessTypeId
                // stays null, so the screen finishes.
                if (intent.getExtras().containsKey("is_edit")) {
                    try {
                        this.isEdit = intent.getBooleanExtra("is_edit", false);
                        this.business = (Business) getIntent().getSerializableExtra("business_detail");
                        this.businessTypeId = String.valueOf(this.business.getTypeId());
                        this.businessTypeName = this.business.getTypeName();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }
                } else {
                    // In add mode the type comes from two string extras. A missing
                    // business_type_id leaves the field null.
                    this.businessTypeId = intent.getStringExtra("business_type_id");
                    this.businessTypeName = intent.getStringExtra("business_type_name");
                }
                if (intent.getExtras().containsKey("is_add_more")) {
                    this.isAddMore = intent.getBooleanExtra("is_add_more", false);
                }
            }
            // Without a type id the form cannot be saved, so the screen closes. Otherwise the
            // connection decides whether the form or the offline view is shown.
            if (this.businessTypeId == null) {
                finish();
            } else if (this.connectivity.isConnected()) {
                initViews();
            } else {
                showNoInternetView();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 99) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/jpg", "image/png"});
            try {
                startActivityForResult(pickIntent, 99);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            GalleryHelper.showCustomToast(this, getResources().getString(R.string.msg_permission_error_gallery));
        }
    }

    /**
     * Builds a POST to the save URL. The raw response is decoded by ResponseDecoder and then
     * parsed as JSON, and the retry policy and queue are set before sending.
     */
    public void sendBusinessRequest() {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Global.saveBusinessUrl, new Response.Listener<String>() {
                public void onResponse(String response) {
                    ResponseDecoder responseDecoder = new ResponseDecoder();
                    responseDecoder.load(response);
                    try {
                        JSONObject reply = new JSONObject(responseDecoder.getResult());
                        // A refreshed access token is stored whenever the reply has one, before
                        // success or error is looked at.
                        if (reply.has("access_token")) {
                            BusinessPrefs.saveStringPref("access_token", reply.getString("access_token"), AddBusinessActivity.this.context);
                        }
                        // Three reply shapes are handled: a success key, an error key, or neither.
                        // A missing message or result key throws JSONException, and the JSON catch
                        // below handles that.
                        if (reply.has("success")) {
                            if (reply.getInt("success") == 1) {
                                JSONArray businessArray = reply.getJSONArray("result");
                                // A non-empty result replaces the global stored list with a new
                                // one and fills it. An empty array leaves the previous list
                                // untouched. Entries that fail to parse are skipped.
                                if (businessArray != null && businessArray.length() != 0) {
                                    Global.setStoredItems(new ArrayList<>());
                                    for (int i = 0; i < businessArray.length(); i++) {
                                        Business savedBusiness = BusinessPrefs.parseBusiness(businessArray.getJSONObject(i));
                                        if (savedBusiness == null) {
                                            continue;
                                        }
                                        Global.getStoredItems().add(savedBusiness);
                                        // The default entry, marked "1", gets the new logo saved
                                        // locally, but only when replaceLogo is set and a crop
                                        // produced a bitmap.
                                        if (savedBusiness.getDefault().equalsIgnoreCase("1") && AddBusinessActivity.this.replaceLogo && AddBusinessActivity.this.logoBitmap != null) {
                                            BusinessPrefs.saveLogo(AddBusinessActivity.this.logoBitmap, AddBusinessActivity.this.context);
                                        }
                                        // Only new businesses subscribe to a topic keyed by
                                        // getTypeTopic(). The preference check keeps a topic from
                                        // being subscribed twice.
                                        if (!AddBusinessActivity.this.isEdit) {
                                            // In add mode the default business is saved and the
                                            // first-business flag is set. Because of that flag, a
                                            // later add sends default "0".
                                            if (savedBusiness.getDefault().equalsIgnoreCase("1")) {
                                                BusinessPrefs.saveBusiness(savedBusiness, AddBusinessActivity.this.context);
                                                BusinessPrefs.setFirstBusinessExist(true, AddBusinessActivity.this.context);
                                            }
                                            if (!NotificationPrefs.getNotificationPref(savedBusiness.getTypeTopic(), false, AddBusinessActivity.this.context)) {
                                                NotificationPrefs.subscribeToTopic(savedBusiness.getTypeTopic(), AddBusinessActivity.this.context);
                                            }
                                        }
                                        // In edit mode only the default entry is saved again
                                        // locally. Entries that are not default are only added to
                                        // the global list.
                                        if (AddBusinessActivity.this.isEdit && savedBusiness.getDefault().equalsIgnoreCase("1")) {
                                            BusinessPrefs.saveBusiness(savedBusiness, AddBusinessActivity.this.context);
                                        }
                                    }
                                }
                                // The dialog is dismissed before the toast and the navigation, so
                                // it cannot outlive the screen.
                                if (!AddBusinessActivity.this.isFinishing()) {
                                    if (AddBusinessActivity.this.progressDialog != null) {
                                        AddBusinessActivity.this.progressDialog.dismiss();
                                    }
                                }
                                GalleryHelper.showCustomToast(AddBusinessActivity.this, reply.getString("message"));
                                // Add-more and edit both return RESULT_OK to their caller. A first
                                // add instead opens MainActivity and also closes the
                                // type-selection screen if its instance is still held.
                                if (AddBusinessActivity.this.isAddMore) {
                                    AddBusinessActivity.this.setResult(RESULT_OK, new Intent());
                                    AddBusinessActivity.this.finish();
                                } else if (AddBusinessActivity.this.isEdit) {
                                    AddBusinessActivity.this.setResult(RESULT_OK, new Intent());
                                    AddBusinessActivity.this.finish();
                                } else {
                                    AddBusinessActivity.this.startActivity(new Intent(AddBusinessActivity.this, MainActivity.class));
                                    AddBusinessActivity.this.finish();
                                    if (BusinessTypeActivity.instance != null) {
                                        BusinessTypeActivity.instance.finish();
                                    }
                                }
                            } else {
                                // The server returned a success value other than 1, so the button
                                // comes back for another try and the server's message is shown.
                                AddBusinessActivity.this.saveButton.setVisibility(View.VISIBLE);
                                GalleryHelper.showCustomToast(AddBusinessActivity.this, reply.getString("message"));
                            }
                            if (!AddBusinessActivity.this.isFinishing()) {
                                if (AddBusinessActivity.this.progressDialog != null) {
                                    AddBusinessActivity.this.progressDialog.dismiss();
                                }
                            }
                        } else if (reply.has("error")) {
                            if (!AddBusinessActivity.this.isFinishing()) {
                                if (AddBusinessActivity.this.progressDialog != null) {
                                    AddBusinessActivity.this.progressDialog.dismiss();
                                }
                            }
                            // Error 403 clears all preferences and starts login as a new task that
                            // clears the old one. In add mode it also closes the type-selection
                            // screen. Any other error code keeps the form so the user can try
                            // again.
                            if (reply.getInt("error") == 403) {
                                BusinessPrefs.clearPrefs(AddBusinessActivity.this.context);
                                GalleryHelper.showCustomToast(AddBusinessActivity.this, reply.getString("message"));
                                Intent loginIntent = new Intent(AddBusinessActivity.this, LoginActivity.class);
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                AddBusinessActivity.this.startActivity(loginIntent);
                                AddBusinessActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                if (!AddBusinessActivity.this.isEdit && BusinessTypeActivity.instance != null) {
                                    BusinessTypeActivity.instance.finish();
                                }
                                AddBusinessActivity.this.finish();
                            } else {
                                AddBusinessActivity.this.saveButton.setVisibility(View.VISIBLE);
                                GalleryHelper.showCustomToast(AddBusinessActivity.this, reply.getString("message"));
                            }
                        } else {
                            // A reply with neither key still expects a message, and if none is
                            // present the JSON catch below shows its own error instead.
                            AddBusinessActivity.this.saveButton.setVisibility(View.VISIBLE);
                            if (!AddBusinessActivity.this.isFinishing()) {
                                if (AddBusinessActivity.this.progressDialog != null) {
                                    AddBusinessActivity.this.progressDialog.dismiss();
                                }
                            }
                            GalleryHelper.showCustomToast(AddBusinessActivity.this, reply.getString("message"));
                        }
                        if (!AddBusinessActivity.this.isFinishing()) {
                            if (AddBusinessActivity.this.progressDialog != null) {
                                AddBusinessActivity.this.progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        // Both catch blocks restore the button and dismiss the dialog. They differ
                        // only in their toast text, one for JSON parse failures and one for
                        // anything else.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        AddBusinessActivity.this.saveButton.setVisibility(View.VISIBLE);
                        if (!AddBusinessActivity.this.isFinishing()) {
                            if (AddBusinessActivity.this.progressDialog != null) {
                                AddBusinessActivity.this.progressDialog.dismiss();
                            }
                        }
                        e.printStackTrace();
                        GalleryHelper.showCustomToast(AddBusinessActivity.this, AddBusinessActivity.this.getResources().getString(R.string.error_json_exception));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        AddBusinessActivity.this.saveButton.setVisibility(View.VISIBLE);
                        if (!AddBusinessActivity.this.isFinishing()) {
                            if (AddBusinessActivity.this.progressDialog != null) {
                                AddBusinessActivity.this.progressDialog.dismiss();
                            }
                        }
                        e.printStackTrace();
                        GalleryHelper.showCustomToast(AddBusinessActivity.this, AddBusinessActivity.this.getResources().getString(R.string.error_exception));
                    }
                }
            }, new Response.ErrorListener() {
                // Network errors and timeouts end here. They restore the form state and show a
                // generic network toast, and no local data changes.
                public void onErrorResponse(VolleyError volleyError) {
                    AddBusinessActivity.this.saveButton.setVisibility(View.VISIBLE);
                    if (!AddBusinessActivity.this.isFinishing()) {
                        if (AddBusinessActivity.this.progressDialog != null) {
                            AddBusinessActivity.this.progressDialog.dismiss();
                        }
                    }
                    GalleryHelper.showCustomToast(AddBusinessActivity.this, AddBusinessActivity.this.getResources().getString(R.string.error_volley));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The token, type id and name are always sent. The name is read from the input
                    // again rather than from business.
                    params.put("access_token", BusinessPrefs.getStringPref("access_token", AddBusinessActivity.this.context));
                    params.put("business_type_id", AddBusinessActivity.this.businessTypeId);
                    params.put("business_name", String.valueOf(AddBusinessActivity.this.nameInput.getText()));
                    // business_id is sent only in edit mode, so that the server updates an
                    // existing record rather than creating a new one.
                    if (AddBusinessActivity.this.isEdit) {
                        params.put("business_id", String.valueOf(AddBusinessActivity.this.business.getId()));
                    }
                    if (AddBusinessActivity.this.business.getTagline() != null) {
                        params.put("business_tagline", AddBusinessActivity.this.business.getTagline());
                    }
                    if (AddBusinessActivity.this.business.getSocialPage() != null) {
                        params.put("social_page", AddBusinessActivity.this.business.getSocialPage());
                    }
                    if (AddBusinessActivity.this.business.getPhone() != null) {
                        params.put("phone", AddBusinessActivity.this.business.getPhone());
                    }
                    if (AddBusinessActivity.this.business.getPhoneAlternate() != null) {
                        params.put("phone_alternate", AddBusinessActivity.this.business.getPhoneAlternate());
                    }
                    if (AddBusinessActivity.this.business.getEmail() != null) {
                        params.put("email", AddBusinessActivity.this.business.getEmail());
                    }
                    if (AddBusinessActivity.this.business.getAddress() != null) {
                        params.put("address", AddBusinessActivity.this.business.getAddress());
                    }
                    if (AddBusinessActivity.this.business.getWebsite() != null) {
                        params.put("website", AddBusinessActivity.this.business.getWebsite());
                    }
                    if (AddBusinessActivity.this.business.getDescription() != null) {
                        params.put("business_desc", AddBusinessActivity.this.business.getDescription());
                    }
                    // is_remove_logo is always sent. A base64 logo is added only when it was not
                    // removed and a crop produced a bitmap, so an edit that does not touch the
                    // logo sends no image.
                    params.put("is_remove_logo", String.valueOf(AddBusinessActivity.this.logoRemoved));
                    if (!AddBusinessActivity.this.logoRemoved && AddBusinessActivity.this.logoBitmap != null) {
                        params.put("logo", BusinessPrefs.bitmapToBase64(AddBusinessActivity.this.logoBitmap));
                    }
                    // The first business added becomes the default one
                    if (!AddBusinessActivity.this.isEdit) {
                        // The flag checked here is set by the response handler after an add
                        // succeeds. The first add sends "1", and every later add sends "0".
                        if (!BusinessPrefs.isFirstBusinessExist(AddBusinessActivity.this.context)) {
                            params.put("default", "1");
                        } else {
                            params.put("default", "0");
                        }
                    } else {
                        // Edits send back the business's own default value, so saving an edit does
                        // not change which business is the default.
                        params.put("default", AddBusinessActivity.this.business.getDefault());
                    }
                    return params;
                }
            };
            // The connection is checked again just before queuing, and the queue is only created
            // for the first request sent.
            if (this.connectivity.isConnected()) {
                if (this.requestQueue == null) {
                    this.requestQueue = Volley.newRequestQueue(this);
                }
                // Waits 10000 ms with zero retries, so Volley sends the save POST once. A timeout
                // reaches the error listener instead of sending the request again.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                this.requestQueue.add(stringRequest);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
