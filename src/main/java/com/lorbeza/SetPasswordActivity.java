/*
 * Lets the user set a new password and sends it to the server, or shows an offline screen when
 * there is no connection at start. Two text watchers keep the shared password and passwordsMatch
 * fields up to date as either box is edited. onSubmitClick checks length first, then the match,
 * then connectivity. It then shows a progress dialog that cannot be cancelled and calls
 * submitPassword, which posts the stored access token and the password with Volley. The response
 * handlers dismiss the dialog, show the server's message, and close the activity only when success
 * is 1.
 */
package com.lorbeza;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorbeza.common.GalleryHelper;
import core.ConnectionChecker;

public class SetPasswordActivity extends AppCompatActivity {

    /**
     * Set to the activity itself in onCreate, and used for preference access and the progress
     * dialog.
     */
    Context appContext;
    /**
     * Created on the first submit and reused by later submits.
     */
    RequestQueue requestQueue;
    TextInputEditText passwordField, confirmPasswordField;
    MaterialButton submitButton;
    /**
     * Stays null until onCreate assigns it, so every handler that calls isConnected must run after
     * onCreate.
     */
    ConnectionChecker connectivityChecker = null;
    /**
     * A new dialog is built on each valid submit. Because it cannot be cancelled, only the
     * response and error handlers below close it.
     */
    ProgressDialog progressDialog;
    /**
     * Written by both watchers and by onSubmitClick, and read in getParams when Volley builds the
     * request body.
     */
    String password;
    /**
     * True only when the field just edited holds at least 6 characters and both boxes hold equal
     * text. For example, "abcdef" in both boxes gives true, and trimming the password to "abc"
     * sets it back to false.
     */
    boolean passwordsMatch = false;

    /**
     * Builds the POST, and queues it only if the device is still connected. The listeners run
     * later on the main thread.
     */
    private void submitPassword() {
        try {
            String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.create_password));
            Request<String> request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                // A token in the response replaces the stored one before success
                                // is checked, so it is saved even when the call fails.
                                if (jsonObject.has("access_token")) {
                                    BusinessPrefs.saveStringPref("access_token", jsonObject.getString("access_token"), appContext);
                                }
                                if (jsonObject.has("success")) {
                                    // Any value other than 1 still dismisses the dialog and shows
                                    // the message, but leaves the form open for another try.
                                    int success = jsonObject.getInt("success");
                                    if (!isFinishing()) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    String message = jsonObject.getString("message");
                                    GalleryHelper.showCustomToast(SetPasswordActivity.this, message);
                                    if (success == 1) {
                                        finish();
                                    }
                                } else {
                                    // With no success key, "message" must be present. If it is
                                    // missing, getString throws and the JSONException branch shows
                                    // the generic JSON error instead.
                                    if (!isFinishing()) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    String message = jsonObject.getString("message");
                                    GalleryHelper.showCustomToast(SetPasswordActivity.this, message);
                                }
                                // Runs after both branches. On the success == 1 path finish() has
                                // already been called, so the isFinishing check skips it.
                                if (!isFinishing()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                if (!isFinishing()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                                e.printStackTrace();
                                GalleryHelper.showCustomToast(SetPasswordActivity.this, getResources().getString(R.string.error_json_exception));
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                if (!isFinishing()) {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                                e.printStackTrace();
                                GalleryHelper.showCustomToast(SetPasswordActivity.this, getResources().getString(R.string.error_exception));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            if (!isFinishing()) {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            GalleryHelper.showCustomToast(SetPasswordActivity.this, getResources().getString(R.string.error_volley));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", BusinessPrefs.getStringPref("access_token", appContext));
                    params.put("passwd", password);
                    return params;
                }
            };
            if (connectivityChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this);
                }
                // 10000 ms timeout and 0 retries, so the request is tried once, for up to ten
                // seconds.
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                request.setRetryPolicy(retryPolicy);
                requestQueue.add(request);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            GalleryHelper.showCustomToast(this, getResources().getString(R.string.error_exception));
        }
    }

    /**
     * Also called by the offline screen's refresh handlers, so each call replaces the content
     * view, looks up the views again, rebinds every listener and clears passwordsMatch.
     */
    private void setupForm() {
        setContentView(R.layout.activity_set_password);
        passwordField = findViewById(R.id.edtPassword);
        confirmPasswordField = findViewById(R.id.edtConfirmPassword);
        submitButton = findViewById(R.id.btnSetPassword);
        passwordsMatch = false;
        BusinessPrefs.getStringPref("access_token", appContext);
        // Reacts to edits in the confirmation box. It compares the full text of both boxes, not
        // just the edited one.
        confirmPasswordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than 5 means at least 6 characters, which matches the minimum enforced on
                // submit, though that check trims first.
                if (s.length() > 5) {
                    String cPassword = confirmPasswordField.getText().toString();
                    password = passwordField.getText().toString();
                    if (password.equals(cPassword)) {
                        passwordsMatch = true;
                    } else {
                        passwordsMatch = false;
                    }
                } else {
                    passwordsMatch = false;
                }
            }
        });
        // Also needed on the password box, so that editing the password after the confirmation
        // updates passwordsMatch.
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 5) {
                    String cPassword = confirmPasswordField.getText().toString();
                    password = passwordField.getText().toString();
                    if (password.equals(cPassword)) {
                        passwordsMatch = true;
                    } else {
                        passwordsMatch = false;
                    }
                } else {
                    passwordsMatch = false;
                }
            }
        });
        submitButton.setOnClickListener(this::onSubmitClick);
    }

    /**
     * Checks run in this order: the length error wins over the mismatch error. For example, "  abc
     * " trims to 3 characters and fails on length, even though its raw length is 7.
     */
    private void onSubmitClick(View view) {
        try {
            // requireNonNull throws if a field has no Editable. The outer catch records this
            // without a toast.
            String cPassword = Objects.requireNonNull(confirmPasswordField.getText()).toString();
            password = Objects.requireNonNull(passwordField.getText()).toString();
            if (password.trim().length() < 6) {
                passwordField.setError(getResources().getString(R.string.msg_min_length_password));
                passwordField.requestFocus();
            } else if (!passwordsMatch || !cPassword.equals(password)) {
                confirmPasswordField.setError(getResources().getString(R.string.msg_password_not_match));
                confirmPasswordField.requestFocus();
            } else {
                // The dialog is created only after this check, so the offline branch never leaves
                // a dialog open.
                if (connectivityChecker.isConnected()) {
                    progressDialog = new ProgressDialog(appContext);
                    progressDialog.setMessage(getResources().getString(R.string.wait_msg));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    submitPassword();
                } else {
                    GalleryHelper.showCustomToast(SetPasswordActivity.this, getResources().getString(R.string.no_internet));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the form only when connectivity has returned; otherwise the click does nothing.
     */
    private void onRefresh1Click(View view) {
        if (connectivityChecker.isConnected()) {
            setupForm();
        }
    }

    /**
     * Behaves the same as onRefresh1Click, for the second refresh view.
     */
    private void onRefresh2Click(View view) {
        if (connectivityChecker.isConnected()) {
            setupForm();
        }
    }

    private void onCloseClick(View view) {
        SetPasswordActivity.this.finish();
    }

    /**
     * Replaces the content with the offline layout. The form's views are not created until a
     * refresh succeeds.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.txtRefresh1).setOnClickListener(this::onRefresh1Click);
        findViewById(R.id.txtRefresh2).setOnClickListener(this::onRefresh2Click);
        findViewById(R.id.btnClose).setOnClickListener(this::onCloseClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // appContext and connectivityChecker must be set before setupForm or showNoInternet,
            // because their listeners use both.
            appContext = this;
            connectivityChecker = new ConnectionChecker(this);
            if (connectivityChecker.isConnected()) {
                setupForm();
            } else {
                showNoInternet();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
}
