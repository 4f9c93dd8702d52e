/*
 * Verifies a phone number with a one-time code, then logs the user in with the app's own server.
 * On entry it checks connectivity and shows either a retry screen or the verification layout. The
 * verification layout reads the mobile and country code from the launching intent, asks Firebase
 * phone auth to send a code and starts a 30-second resend countdown, while six single-digit fields
 * pass focus forward and back as digits are typed or erased. A typed code and a verification
 * Firebase completes on its own both end in signInWithCredential, whose success calls loginUser to
 * post the phone and hash with Volley and route to the dashboard or the business-type screen.
 * Fields set in showVerification (auth, callbacks, mobile, countryCode, hash) are read later by
 * the callbacks and the login request, so that method has to run before either.
 */
package com.lorbeza;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorbeza.common.GalleryHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import core.ConnectionChecker;
import core.ResponseDecoder;
import model.Business;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields, because the Firebase callbacks, the text watchers and the
 * Volley listeners are anonymous classes that run later and read or write the same values.
 */
public class VerifyPhoneActivity extends AppCompatActivity {
    /**
     * Set only by onCodeSent, so it is null until Firebase reports that a code was sent; verifyOtp
     * pairs it with the typed code to build the credential.
     */
    private String verificationId;
    /**
     * Assigned in showVerification before any send or sign-in call uses it.
     */
    private FirebaseAuth auth;

    MaterialButton verifyButton;

    /**
     * The six one-character code fields, joined in this order by submitOtp and linked by text
     * watchers that move focus between neighbours.
     */
    EditText otpDigit1, otpDigit2, otpDigit3, otpDigit4, otpDigit5, otpDigit6;

    AppCompatTextView phoneText, counterText, resendText;

    Context context;

    /**
     * Token from the latest onCodeSent, passed to resendOtp so Firebase sends a fresh code for the
     * same number.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Built once per showVerification by createCallbacks and shared by the first send and every
     * resend, so all replies land in the same handlers.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;

    /* Internet Connection Checker */
    ConnectionChecker networkChecker = null;

    /* Volley Related Property */
    RequestQueue requestQueue;

    /* Progress Bar Property */
    ProgressDialog progressDialog;

    /**
     * Becomes true only when the sixth field receives a character while the device is online;
     * becomes false when that field is emptied or the layout is rebuilt. onVerifyClick refuses to
     * submit while it is false.
     */
    boolean otpFilled = false;

    /* Resend countdown, cancelled when a new one starts or the screen is destroyed */
    CountDownTimer countdown;

    /**
     * True from the moment a code request is handed to Firebase until verification completes or
     * fails; it is written to and read from the saved instance state.
     */
    private boolean verifyInProgress = false;
    /**
     * Country code and mobile number as received in the launching intent; both are posted to the
     * server and stored in preferences after a successful login.
     */
    String countryCode;
    String mobile;
    /**
     * First the encrypted mobile number, then, once showVerification has run, that value followed
     * by the encrypted date; the combined value is the hash parameter of the login request.
     */
    String hash;

    /**
     * Encrypted form of today's date in the ddMMyyyy pattern.
     */
    String dateHash;

    /**
     * International form sent to Firebase, for example code "44" and mobile "7000000000" give
     * "+447000000000".
     */
    String fullPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any failure while building either screen is reported to Crashlytics instead of crashing
        // the activity, which leaves it with whatever layout was set before the failure.
        try {
            context = this;

            // Created before either screen because the retry links, the verify button and the
            // sixth-digit watcher all call isConnected on it.
            networkChecker = new ConnectionChecker(this);

            if (networkChecker.isConnected()) {
                showVerification();
            } else {
                showNoInternet();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /*
        OTP Resend Function
     */
    private void resendOtp(String number, PhoneAuthProvider.ForceResendingToken token) {
        // Repeats the first request's 60-second timeout and shared callbacks, and adds the token
        // from the last onCodeSent so Firebase issues a new code for the same number.
        PhoneAuthOptions.Builder options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(number)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(VerifyPhoneActivity.this)
                .setCallbacks(callbacks)
                .setForceResendingToken(token);
        PhoneAuthProvider.verifyPhoneNumber(options.build());
    }

    /*
        No Internet Screen With Retry
     */
    private void showNoInternet() {
        // Replaces the whole content view; both refresh links rebuild the verification screen only
        // when a connection is present and otherwise do nothing, so the user can tap again.
        setContentView(R.layout.activity_no_internet);

        findViewById(R.id.txtRefresh1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkChecker.isConnected()) {
                    showVerification();
                }
            }
        });

        findViewById(R.id.txtRefresh2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (networkChecker.isConnected()) {
                    showVerification();
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /*
        Firebase Phone Verification Section
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        // Passing the activity scopes the listener to its lifecycle, so Firebase drops it once the
        // activity stops. On success the progress dialog stays open, because loginUser keeps using
        // it and dismisses it when the server replies.
        auth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            loginUser();
                        } else {
                            // A generic failure message by default, swapped for the invalid-code
                            // message when Firebase rejects the credential itself, such as a wrong
                            // or expired code.
                            String errorMsg = getResources().getString(R.string.msg_verification_error);
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                errorMsg = getResources().getString(R.string.msg_otp_not_valid);
                            }

                            // The dialog is dismissed only while the window is still alive;
                            // progressDialog is null when sign-in came from automatic verification
                            // before anything was submitted.
                            if (isFinishing() == false) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }

                            GalleryHelper.showCustomToast(VerifyPhoneActivity.this, errorMsg);
                        }
                    }
                });
    }

    /**
     * First request for a code; the reply arrives later through the shared callbacks, which set
     * verificationId and resendToken or report a failure.
     */
    private void sendVerificationCode(String number) {
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(number)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(this)
                .setCallbacks(callbacks)
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
        verifyInProgress = true;
    }

    private void verifyOtp(String code) {
        // Combines the id Firebase returned in onCodeSent with the six digits typed by the user
        // into a credential that sign-in checks.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    /**
     * Any running timer is cancelled first, so only one countdown writes to counterText after a
     * resend.
     */
    private void startCountdown() {
        final NumberFormat formatter = new DecimalFormat("00");
        if (countdown != null) {
            countdown.cancel();
        }
        // Counts 30 seconds down, ticking once per second.
        countdown = new CountDownTimer(30000, 1000) {

            public void onTick(long millisUntilFinished) {
                String finalText = "00:";
                // Whole seconds left, padded to two digits: 29,400 ms gives 29 and "00:29", and
                // 5,000 ms gives "00:05".
                long second = millisUntilFinished / 1000;
                finalText += formatter.format(second);
                counterText.setText(finalText);
            }

            public void onFinish() {
                // Hides the counter and resets its text to the full 30 seconds for the next run,
                // then shows the resend link in its place.
                counterText.setVisibility(View.GONE);
                counterText.setText("00:30");

                resendText.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    /**
     * Submission needs both a filled sixth field and a live connection; each missing condition
     * shows its own toast and nothing is sent.
     */
    private void onVerifyClick(View v) {
        if (otpFilled) {
            if (networkChecker.isConnected()) {
                submitOtp();
            } else {
                GalleryHelper.showCustomToast(this, getResources().getString(R.string.no_internet));
            }
        } else {
            GalleryHelper.showCustomToast(this, getResources().getString(R.string.msg_otp_verification));
        }
    }

    /*
        Login Method
     */
    private void loginUser() {
        try {
            /* Get Firebase Token */
            Global.firebaseToken = BusinessPrefs.getStringPref("firebase_token", this);

            /*
                Login request
            */
            final String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.login));
            // Volley delivers both the response listener and the error listener on the main
            // thread, which is why the logo download further down starts its own thread.
            StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responseStr) {
                            /* Response Decoding */
                            ResponseDecoder decoder = new ResponseDecoder();
                            // The raw reply is passed through the decoder first, and its result is
                            // the JSON text parsed below.
                            decoder.load(responseStr);

                            /* Parse to JSON Object */
                            try {
                                JSONObject response = new JSONObject(decoder.getResult());

                                // Any access token in the reply is stored before success is
                                // examined, so it is saved even when the reply reports a failure.
                                if (response.has("access_token")) {
                                    BusinessPrefs.saveStringPref("access_token", response.getString("access_token"), context);
                                }

                                if (response.has("success")) {
                                    // Only a success value of 1 stores the login details and moves
                                    // on; any other value falls through to the dialog dismissal
                                    // below with no message shown.
                                    if (response.getInt("success") == 1) {
                                        BusinessPrefs.saveStringPref("country_code", countryCode, context);
                                        BusinessPrefs.saveStringPref("login_mobile", mobile, context);
                                        if (response.has("user_referral_url")) {
                                            BusinessPrefs.saveStringPref("user_referral_url", response.getString("user_referral_url"), context);
                                        }
                                        BusinessPrefs.setLoggedIn(true, context);

                                        // Both keys are read with getInt and getString, which
                                        // throw when a key is absent, sending control to the
                                        // JSONException handler with its error toast.
                                        int isBusExist = response.getInt("is_bus_exist");
                                        String message = response.getString("message");

                                        if (progressDialog != null) {
                                            progressDialog.setMessage(message);
                                        }

                                        // An is_bus_exist value of 1 means the reply carries the
                                        // user's businesses and leads to the dashboard; any other
                                        // value sends the user to choose a business type.
                                        if (isBusExist == 1) {
                                            JSONArray array = response.getJSONArray("result");
                                            JSONObject object;

                                            // The stored list is replaced only when the array has
                                            // items, so an empty result leaves the previous global
                                            // list untouched.
                                            if (array != null && array.length() != 0) {
                                                Global.setStoredItems(new ArrayList<Business>());
                                                /* Business parse with loop */
                                                for (int index = 0; index < array.length(); index++) {
                                                    /* Business Parsing Section */
                                                    object = array.getJSONObject(index);

                                                    Business business = new Business();

                                                    // Every listed key is required by the get calls, so
                                                    // a single missing field aborts parsing of the whole
                                                    // reply through the JSONException handler.
                                                    business.setId(object.getInt("id"));
                                                    business.setName(object.getString("name"));
                                                    business.setLogo(object.getString("logo"));
                                                    business.setPhone(object.getString("phone"));
                                                    business.setEmail(object.getString("email"));
                                                    business.setWebsite(object.getString("website"));
                                                    business.setAddress(object.getString("address"));
                                                    business.setDescription(object.getString("business_desc"));
                                                    business.setDefault(object.getString("default"));
                                                    business.setTypeName(object.getString("b_type_name"));
                                                    business.setTypeTopic(object.getString("type_topic"));
                                                    business.setTypeId(object.getInt("b_type_id"));
                                                    Global.getStoredItems().add(business);

                                                    /* Default business: cache its logo and save it */
                                                    if (business.getDefault().equalsIgnoreCase("1")) {
                                                        /* Load Logo */
                                                        if (BusinessPrefs.isBlankValue(business.getLogo()) == false) {
                                                            // The logo URL joins the base URL, the folder name
                                                            // and the decrypted, trimmed logo path.
                                                            final String path = business.getLogo();
                                                            final String logoUrl = Global.baseUrl + Global.folderName + (new String(Global.cipher.decrypt(path))).trim();

                                                            // The image is fetched on a separate thread because
                                                            // Android rejects network access on the main thread
                                                            // where this listener runs.
                                                            Runnable runnable = new Runnable() {

                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        URL imageUrl = new URL(logoUrl);
                                                                        // try-with-resources closes the stream after
                                                                        // decoding; any failure, including a bad URL, is
                                                                        // recorded to Crashlytics and the logo is simply not
                                                                        // saved.
                                                                        try (InputStream in = imageUrl.openConnection().getInputStream()) {
                                                                            BusinessPrefs.saveLogo(BitmapFactory.decodeStream(in), context);
                                                                        }
                                                                    } catch (Exception ex) {
                                                                        FirebaseCrashlytics.getInstance().recordException(ex);
                                                                        ex.printStackTrace();
                                                                    }
                                                                }
                                                            };

                                                            Thread thread = new Thread(runnable);
                                                            thread.start();
                                                        }

                                                        // Only a business whose default flag equals "1",
                                                        // ignoring case, is saved as the current business;
                                                        // if several are flagged, the last one in the array
                                                        // is kept.
                                                        BusinessPrefs.saveBusiness(business, context);
                                                        BusinessPrefs.setFirstBusinessExist(true, context);
                                                    }
                                                }
                                            }

                                            // The dialog is closed before leaving, since it
                                            // belongs to this activity's window.
                                            if (isFinishing() == false) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }

                                            /* Dashboard */
                                            Intent intent = new Intent(VerifyPhoneActivity.this, MainActivity.class);
                                            startActivity(intent);

                                            // The login screen left behind is finished too, so
                                            // Back from the dashboard does not return to it.
                                            if (LoginActivity.instance != null) {
                                                LoginActivity.instance.finish();
                                            }

                                            // This screen closes after starting the dashboard, so
                                            // it cannot be reached again with Back.
                                            finish();
                                        } else {
                                            if (isFinishing() == false) {
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }
                                            }

                                            Intent intent = new Intent(VerifyPhoneActivity.this, BusinessTypeActivity.class);
                                            // Clearing the task makes the business-type screen the
                                            // only activity in the stack, removing this screen and
                                            // the login screen together.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                    Intent.FLAG_ACTIVITY_NEW_TASK);

                                            // Tells the business-type screen this is the first
                                            // business setup rather than adding another one.
                                            intent.putExtra("is_add_more", false);
                                            startActivity(intent);
                                        }
                                    }

                                    if (isFinishing() == false) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                } else {
                                    // A reply without a success key is treated as an error, and
                                    // its message key is shown to the user.
                                    if (isFinishing() == false) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }

                                    String message = response.getString("message");

                                    GalleryHelper.showCustomToast(VerifyPhoneActivity.this, message);
                                }

                                // Reached after every parsed reply, so the dialog is closed
                                // whichever branch ran above.
                                if (isFinishing() == false) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            } catch (JSONException ex) {
                                // Raised for malformed JSON or any missing required key in the
                                // reply.
                                FirebaseCrashlytics.getInstance().recordException(ex);
                                if (isFinishing() == false) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }

                                ex.printStackTrace();
                                GalleryHelper.showCustomToast(VerifyPhoneActivity.this, getResources().getString(R.string.error_json_exception));
                            } catch (Exception ex) {
                                FirebaseCrashlytics.getInstance().recordException(ex);

                                if (isFinishing() == false) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }

                                ex.printStackTrace();
                                GalleryHelper.showCustomToast(VerifyPhoneActivity.this, getResources().getString(R.string.error_exception));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (isFinishing() == false) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            GalleryHelper.showCustomToast(VerifyPhoneActivity.this, getResources().getString(R.string.error_volley));
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to login url

                    Map<String, String> params = new HashMap<String, String>();

                    params.put("mobile", mobile);
                    params.put("code", countryCode);
                    params.put("hash", hash);

                    // Fallback read of the push token in case it was blank when loginUser started.
                    if (BusinessPrefs.isBlankValue(Global.firebaseToken)) {
                        Global.firebaseToken = BusinessPrefs.getStringPref("firebase_token", VerifyPhoneActivity.this);
                    }

                    // The app's version string is sent with every login so the server sees which
                    // client build is calling.
                    params.put("firebase_token", Global.firebaseToken);
                    params.put("ver", getResources().getString(R.string.ver));

                    return params;
                }
            };


            // Connectivity is checked again just before sending, because some time passes between
            // typing the code and Firebase confirming it.
            if (networkChecker.isConnected()) {
                /* Send Request for login */
                if (requestQueue == null) {
                    // The queue is created lazily and then reused for later login attempts from
                    // this activity.
                    requestQueue = Volley.newRequestQueue(this);
                }

                // A 10-second timeout with zero retries means one attempt only, so a slow reply is
                // never posted to the server a second time.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(postRequest);
            } else {
                if (isFinishing() == false) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
                GalleryHelper.showCustomToast(VerifyPhoneActivity.this, getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
            // Catches failures while building the request itself, such as the URL lookup, and
            // reports them with a generic error toast.
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
            GalleryHelper.showCustomToast(VerifyPhoneActivity.this, getResources().getString(R.string.error_exception));
        }
    }

    /*
        Method for collect OTP from OTP Editexts
     */
    private void submitOtp() {
        // Each field is trimmed before joining, so an empty field shortens the result instead of
        // adding a space.
        String code = otpDigit1.getText().toString().trim() + otpDigit2.getText().toString().trim() +
                otpDigit3.getText().toString().trim() + otpDigit4.getText().toString().trim() +
                otpDigit5.getText().toString().trim() + otpDigit6.getText().toString().trim();

        // Fewer than six characters is rejected: with one box left empty, "12345" has length 5, so
        // the focus returns to the first box and nothing is sent.
        if (code.isEmpty() || code.length() < 6) {
            GalleryHelper.showCustomToast(this, getResources().getString(R.string.msg_otp_not_valid));
            otpDigit1.requestFocus();
            return;
        }

        // verifying the code entered manually
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getResources().getString(R.string.wait_msg));
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // When offline the dialog is closed and the no-internet layout replaces the code fields;
        // retrying from there rebuilds the screen and requests a new code.
        if (networkChecker.isConnected()) {
            verifyOtp(code);
        } else {
            progressDialog.dismiss();
            showNoInternet();
        }
    }

    /*
        For Showing Verification Screen
     */
    private void showVerification() {
        // auth and callbacks must be set before sendVerificationCode runs below, because it passes
        // both to Firebase.
        setContentView(R.layout.activity_verification);

        auth = FirebaseAuth.getInstance();
        createCallbacks();

        phoneText = findViewById(R.id.txtPhoneNo);
        counterText = findViewById(R.id.txtCounter);
        resendText = findViewById(R.id.txtResendOTP);
        verifyButton = findViewById(R.id.btnVerifyOTP);

        // Reset because the layout and its fields were just rebuilt empty.
        otpFilled = false;

        Intent intent = getIntent();

        if(intent != null) {
            /*
                Set Related Information When Verification View Starts
             */
            mobile = intent.getStringExtra("mobile");
            countryCode = intent.getStringExtra("code");

            // Built with no space for Firebase, while the on-screen copy puts a space between the
            // code and the number.
            fullPhone = "+" + countryCode + mobile;
            phoneText.setText("+" + countryCode + " " + mobile);
            sendVerificationCode(fullPhone);
        } else {
            finish();
        }

        // Day, month and four-digit year with no separators, taken from the device clock.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        String currentDate = sdf.format(new Date());

        try {
            // hash is reassigned here on each call, so the date hash appended further down starts
            // from a fresh value whenever this screen is rebuilt. A failure here is only recorded,
            // leaving both fields as they were.
            hash = Global.cipher.encrypt(mobile);
            dateHash = Global.cipher.encrypt(currentDate);
        } catch(Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        /*
            OTP Input Section
         */
        otpDigit1 = findViewById(R.id.et1);
        otpDigit2 = findViewById(R.id.et2);
        otpDigit3 = findViewById(R.id.et3);
        otpDigit4 = findViewById(R.id.et4);
        otpDigit5 = findViewById(R.id.et5);
        otpDigit6 = findViewById(R.id.et6);

        // Resending uses the token from the last onCodeSent, swaps the link for the counter and
        // restarts the 30-second countdown.
        findViewById(R.id.txtResendOTP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOtp(fullPhone, resendToken);
                resendText.setVisibility(View.GONE);
                counterText.setVisibility(View.VISIBLE);

                startCountdown();
            }
        });

        // The first countdown starts together with the first code request, so the resend link
        // stays hidden for 30 seconds.
        startCountdown();

        // Watchers one to five move focus forward when their box gets a character and back when it
        // is emptied; the first box has no previous one, so it just clears its focus.
        otpDigit1.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    otpDigit2.requestFocus();
                } else if (s.length() == 0) {
                    otpDigit1.clearFocus();
                }
            }
        });
        otpDigit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    otpDigit3.requestFocus();
                } else if (s.length() == 0) {
                    otpDigit1.requestFocus();
                }
            }
        });
        otpDigit3.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    otpDigit4.requestFocus();
                } else if (s.length() == 0) {
                    otpDigit2.requestFocus();
                }
            }
        });
        otpDigit4.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    otpDigit5.requestFocus();
                } else if (s.length() == 0) {
                    otpDigit3.requestFocus();
                }
            }
        });
        otpDigit5.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    otpDigit6.requestFocus();
                } else if (s.length() == 0) {
                    otpDigit4.requestFocus();
                }
            }
        });
        // Login hash: mobile hash followed by the date hash
        hash = hash + dateHash;
        // The sixth box is the only one that marks the code as complete, so typing into it last is
        // what enables the verify button's submission.
        otpDigit6.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A digit typed while offline shows a toast and leaves otpFilled as it was; the
                // user has to retype the digit once a connection returns.
                if (s.length() == 1) {
                    if (networkChecker.isConnected()) {
                        otpDigit6.clearFocus();

                        try {
                            // A failure to hide the keyboard is ignored, because the code is still
                            // marked as filled below.
                            BusinessPrefs.hideKeyboard(VerifyPhoneActivity.this);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        otpFilled = true;
                    } else {
                        GalleryHelper.showCustomToast(VerifyPhoneActivity.this, getResources().getString(R.string.no_internet));
                    }
                } else if (s.length() == 0) {
                    // Erasing the last digit blocks submission again and moves focus back to the
                    // fifth box.
                    otpFilled = false;
                    otpDigit5.requestFocus();
                }
            }
        });

        // The click is routed through onVerifyClick, which applies the filled and online checks
        // before submitting.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerifyClick(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its ticks do not touch the views of a destroyed activity.
        if (countdown != null) {
            countdown.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Preserves the flag across recreation, such as a rotation, under a fixed key that
        // onRestoreInstanceState reads back.
        outState.putBoolean("key_verify_in_progress", verifyInProgress);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Called only when a saved bundle exists, so the bundle is not null here.
        verifyInProgress = savedInstanceState.getBoolean("key_verify_in_progress");
    }

    /*
        Firebase Callbacks
     */
    private void createCallbacks() {
        // One handler set serves both the first send and resends, and each handler updates the
        // shared fields that verifyOtp and resendOtp read.
        callbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        // Firebase can finish verification without a typed code, for example by
                        // reading the SMS itself; the credential then goes straight to the same
                        // sign-in path.
                        verifyInProgress = false;
                        signInWithCredential(credential);
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        verifyInProgress = false;

                        // A failure can arrive before any code was submitted, in which case no
                        // dialog exists yet.
                        if (isFinishing() == false) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }

                        // A malformed number and a quota limit get their own messages; any other
                        // failure shows Firebase's own message text.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            GalleryHelper.showCustomToast(VerifyPhoneActivity.this, getResources().getString(R.string.msg_mobile_not_valid));
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            GalleryHelper.showCustomToast(VerifyPhoneActivity.this, getResources().getString(R.string.msg_quaota_exceed));
                        } else {
                            GalleryHelper.showCustomToast(VerifyPhoneActivity.this, e.getMessage());
                        }
                    }

                    @Override
                    public void onCodeSent(String verId,
                                        PhoneAuthProvider.ForceResendingToken token) {

                        // Called again on each resend, replacing both values so the latest code is
                        // the one checked and the latest token is used for the next resend.
                        verificationId = verId;
                        resendToken = token;
                    }
                };
    }
}
