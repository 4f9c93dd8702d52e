/*
 * Shows the user's coin balance and a list of coin history entries fetched from the server, and
 * lets the user go on to redeem when the server allows it. onCreate resets the static balance and
 * redeem flag. It then either builds the screen, with shimmer placeholders, toolbar, redeem button
 * and list, and fetches, or shows an offline screen whose refresh buttons build it later.
 * fetchHistory posts the access token, decodes the body with ResponseDecoder, and stores the
 * balance, flag and list in static fields that showHistory binds to the views. onResume restarts
 * the shimmer and fetches again once the views exist, and onDestroy cancels pending requests. A
 * 403 error clears preferences and restarts the app at LoginActivity.
 */
package com.lorbeza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import core.ResponseDecoder;
import core.ConnectionChecker;
import core.CoinHistoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.CoinHistoryAdapter;
import com.lorbeza.common.GalleryHelper;

public class SuperCoinHistoryActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity. onCreate resets coinBalance and canRedeem but not this
     * list, which is replaced only by a response holding coin_history.
     */
    public static ArrayList<CoinHistoryItem> coinHistory;
    /**
     * Set from coin_balance in a successful response and shown by showHistory. It is set back to 0
     * on error responses and in onCreate.
     */
    public static int coinBalance;
    /**
     * Set from is_redeem, and checked by onRedeemClick to decide between opening ReferPlanActivity
     * and showing a toast.
     */
    public static boolean canRedeem;

    AppCompatTextView coinBalanceText;
    RecyclerView historyList;
    private CoinHistoryAdapter historyAdapter;
    MaterialButton redeemButton;

    ConnectionChecker connectivityChecker = null;
    Context appContext;
    RequestQueue requestQueue;

    /**
     * Five placeholders that are always started and stopped together. They are assigned together
     * in initViews, so checking the first one for null tells whether the screen has been built.
     */
    private ShimmerFrameLayout shimmerContainer1, shimmerContainer2, shimmerContainer3, shimmerContainer4, shimmerContainer5;
    private CustomScrollView shimmerHolder;

    /**
     * Does nothing while coinHistory is null. Otherwise it stops the placeholders and sets a new
     * adapter over the static list on each call.
     */
    private void showHistory() {
        if (coinHistory != null) {
            stopShimmer();
            coinBalanceText.setText(String.valueOf(coinBalance));
            historyAdapter = new CoinHistoryAdapter(coinHistory, appContext);
            historyList.setAdapter(historyAdapter);
        }
    }

    /**
     * Inflates the layout before any findViewById, and starts the shimmer before fetchHistory. The
     * fetch comes last because its response handler uses redeemButton and historyList.
     */
    private void initViews() {
        setContentView(R.layout.activity_super_coin_history);
        shimmerHolder = findViewById(R.id.shimmerHolder);
        shimmerContainer1 = findViewById(R.id.shimmer_view_container1);
        shimmerContainer2 = findViewById(R.id.shimmer_view_container2);
        shimmerContainer3 = findViewById(R.id.shimmer_view_container3);
        shimmerContainer4 = findViewById(R.id.shimmer_view_container4);
        shimmerContainer5 = findViewById(R.id.shimmer_view_container5);
        startShimmer();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        coinBalanceText = findViewById(R.id.txtAvailableSuperCoins);
        redeemButton = findViewById(R.id.btnRedeem);
        redeemButton.setOnClickListener(this::onRedeemClick);
        historyList = findViewById(R.id.rv_super_coins_history);
        historyList.setItemAnimator(new DefaultItemAnimator());
        // A vertical linear layout, so entries are listed top to bottom.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyList.setLayoutManager(linearLayoutManager);
        fetchHistory();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onRedeemClick(View view) {
        // canRedeem is false after onCreate until a successful response with coin_history sets it,
        // so early taps show the not-enough-coins toast.
        if (canRedeem) {
            startActivity(new Intent(appContext, ReferPlanActivity.class));
        } else {
            GalleryHelper.showCustomToast(SuperCoinHistoryActivity.this, getResources().getString(R.string.msg_no_enough_coin));
        }
    }

    /**
     * The shimmer containers stay null on this screen, which is why onPause and onResume skip the
     * shimmer calls while it is shown.
     */
    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        findViewById(R.id.txtRefresh1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful refresh runs initViews, which replaces this layout and starts a
                // fetch.
                if (connectivityChecker.isConnected()) {
                    initViews();
                }
            }
        });
        findViewById(R.id.txtRefresh2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connectivityChecker.isConnected()) {
                    initViews();
                }
            }
        });
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuperCoinHistoryActivity.this.finish();
            }
        });
    }

    /**
     * Dereferences every placeholder without checks, so it may run only after initViews has
     * assigned them.
     */
    private void startShimmer() {
        shimmerHolder.setVisibility(View.VISIBLE);
        shimmerContainer1.startShimmer();
        shimmerContainer2.startShimmer();
        shimmerContainer3.startShimmer();
        shimmerContainer4.startShimmer();
        shimmerContainer5.startShimmer();
    }

    private void stopShimmer() {
        // This guard covers calls made while the offline layout is shown, when the containers were
        // never assigned.
        if (shimmerContainer1 != null) {
            shimmerContainer1.stopShimmer();
            shimmerContainer2.stopShimmer();
            shimmerContainer3.stopShimmer();
            shimmerContainer4.stopShimmer();
            shimmerContainer5.stopShimmer();
            shimmerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static fields survive between instances, so they are reset here. coinHistory is not
        // reset.
        coinBalance = 0;
        canRedeem = false;
        appContext = this;
        connectivityChecker = new ConnectionChecker(this);
        if (connectivityChecker.isConnected()) {
            initViews();
        } else {
            showNoInternet();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the placeholder animation while the screen is not visible.
        if (shimmerContainer1 != null) {
            stopShimmer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Cancels every pending request, matched by a predicate that always returns true, then
            // stops the queue's dispatchers. Volley does not deliver responses for cancelled
            // requests, so no listener runs after destroy.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first launch onCreate's initViews has already called fetchHistory, so this call sends
        // a second request. Later resumes each send one.
        if (shimmerContainer1 != null) {
            startShimmer();
            fetchHistory();
        }
    }

    /**
     * Posts the access token to the refer_history endpoint. The raw body passes through
     * ResponseDecoder, and its result is parsed as JSON.
     */
    public void fetchHistory() {
        try {
            String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.refer_history));
            Request<String> request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The decoder's result, not the raw body, is what is parsed below.
                            ResponseDecoder dataParser = new ResponseDecoder();
                            dataParser.load(response);
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(dataParser.getResult());
                                // A token in the response replaces the stored one before the
                                // success or error keys are read.
                                if (jsonObject.has("access_token")) {
                                    BusinessPrefs.saveStringPref("access_token", jsonObject.getString("access_token"), appContext);
                                }
                                if (jsonObject.has("success")) {
                                    int success = jsonObject.getInt("success");
                                    // A success value other than 1 changes nothing here, so the
                                    // shimmer keeps running.
                                    if (success == 1) {
                                        // getJSONObject throws if "result" is missing or is not an
                                        // object. The JSONException catch then shows the generic
                                        // JSON error.
                                        JSONObject jsonData = jsonObject.getJSONObject("result");
                                        if (jsonData != null && jsonData.length() != 0) {
                                            if (jsonData.has("coin_history")) {
                                                // The balance is written before is_redeem is read.
                                                // If is_redeem is missing, the static balance is
                                                // already updated when the exception is thrown.
                                                coinBalance = jsonData.getInt("coin_balance");
                                                canRedeem = jsonData.getBoolean("is_redeem");
                                                redeemButton.setVisibility(View.VISIBLE);
                                                JSONArray jsonArray = jsonData.getJSONArray("coin_history");
                                                // An empty array gives an empty list, so the balance
                                                // still shows and the shimmer stops.
                                                if (jsonArray != null) {
                                                    // The static list is replaced before the loop. If
                                                    // the third entry lacks "details", getString throws,
                                                    // the list keeps the first two entries, and
                                                    // showHistory is never reached.
                                                    coinHistory = new ArrayList<>();
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        JSONObject entry = jsonArray.getJSONObject(i);
                                                        CoinHistoryItem item = new CoinHistoryItem();
                                                        item.setReferUser(entry.getString("refer_user"));
                                                        item.setCoinsReceived(entry.getString("sc_receive"));
                                                        item.setCoinsRedeemed(entry.getString("sc_redeem"));
                                                        item.setDate(entry.getString("sc_date"));
                                                        item.setDetails(entry.getString("details"));
                                                        coinHistory.add(item);
                                                    }
                                                    if (coinHistory != null) {
                                                        showHistory();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (jsonObject.has("error")) {
                                    int error = jsonObject.getInt("error");
                                    // 403 clears all stored preferences. It starts LoginActivity
                                    // with NEW_TASK and CLEAR_TASK, so the current task's back
                                    // stack is removed, and it uses a fade transition.
                                    if (error == 403) {
                                        BusinessPrefs.clearPrefs(appContext);
                                        String message = jsonObject.getString("message");
                                        GalleryHelper.showCustomToast(SuperCoinHistoryActivity.this, message);
                                        Intent intent = new Intent(SuperCoinHistoryActivity.this, LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                        finish();
                                    } else {
                                        // Any other error code resets the balance and flag, hides
                                        // the redeem button, shows the server message and removes
                                        // the placeholders.
                                        coinBalance = 0;
                                        canRedeem = false;
                                        redeemButton.setVisibility(View.GONE);
                                        String message = jsonObject.getString("message");
                                        GalleryHelper.showCustomToast(SuperCoinHistoryActivity.this, message);
                                        stopShimmer();
                                    }
                                } else {
                                    // With neither key present, "message" is still required. This
                                    // branch does not stop the shimmer.
                                    coinBalance = 0;
                                    canRedeem = false;
                                    redeemButton.setVisibility(View.GONE);
                                    String message = jsonObject.getString("message");
                                    GalleryHelper.showCustomToast(SuperCoinHistoryActivity.this, message);
                                }
                            } catch (JSONException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                e.printStackTrace();
                                GalleryHelper.showCustomToast(SuperCoinHistoryActivity.this, getResources().getString(R.string.error_json_exception));
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Reports the failure with a toast only. The placeholders keep running
                            // and the static values are unchanged.
                            GalleryHelper.showCustomToast(SuperCoinHistoryActivity.this, getResources().getString(R.string.error_volley));
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", BusinessPrefs.getStringPref("access_token", appContext));
                    return params;
                }
            };

            // When offline, no request is queued and the screen keeps its current state.
            if (connectivityChecker.isConnected()) {
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(this);
                }
                // 10000 ms timeout and 0 retries, so each fetch is tried once.
                DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                request.setRetryPolicy(retryPolicy);
                requestQueue.add(request);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            GalleryHelper.showCustomToast(SuperCoinHistoryActivity.this, getResources().getString(R.string.error_exception));
        }
    }
}
