/*
 * Shows the plans that can be bought with super coins, together with the user's coin balance, and
 * falls back to a retry screen when there is no connection. The balance lives in
 * SuperCoinHistoryActivity.coinBalance. This screen first shows that stored value, then fetchPlans
 * and redeem overwrite it from the server's replies, so both screens see the latest figure. Plan
 * rows come from SelectPlanActivity.parsePlan, and every reply first passes through
 * SelectPlanActivity.readReply. Both requests go through send, which shares one lazily created
 * queue.
 */
package com.lorbeza;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorbeza.adapter.PlanListAdapter;
import com.lorbeza.common.GalleryHelper;

import core.ConnectionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.PlanItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plans super coins can buy. A tap on a plan's button redeems it on the server, which spends
 * the coins; the balance shown here follows the server's reply.
 */
public class ReferPlanActivity extends AppCompatActivity implements PlanListAdapter.PlanClickListener {

    /**
     * The activity itself, used for the adapter, the layout manager and the request params.
     */
    Context context;
    RequestQueue requestQueue;
    ConnectionChecker networkChecker = null;
    /**
     * Null until the first successful fetch; onPlanClick ignores taps while it is null.
     */
    ArrayList<PlanItem> plans;
    RecyclerView planList;
    AppCompatTextView coinBalanceText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        networkChecker = new ConnectionChecker(this);
        // Connectivity is checked only once here; afterwards only the retry buttons can switch to
        // the plan layout.
        if (networkChecker.isConnected()) {
            showPlanLayout();
        } else {
            showNoInternet();
        }
    }

    private void showPlanLayout() {
        setContentView(R.layout.activity_refer_plan);
        setTitle(getResources().getString(R.string.title_refer_plans));

        coinBalanceText = findViewById(R.id.txtAvailableSuperCoins);
        // Shows the last known balance at once; fetchPlans replaces it if the reply carries
        // coin_balance.
        coinBalanceText.setText(String.valueOf(SuperCoinHistoryActivity.coinBalance));

        planList = findViewById(R.id.rv_refer_plans);
        planList.setLayoutManager(new LinearLayoutManager(context));

        fetchPlans();
    }

    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        View.OnClickListener retry = v -> {
            // A tap while still offline does nothing and leaves this screen in place.
            if (networkChecker.isConnected()) {
                showPlanLayout();
            }
        };
        findViewById(R.id.txtRefresh1).setOnClickListener(retry);
        findViewById(R.id.txtRefresh2).setOnClickListener(retry);
        findViewById(R.id.btnClose).setOnClickListener(v -> finish());
    }

    @Override
    public void onPlanClick(int position) {
        // Rejects taps made before the list has loaded, or with a position outside it.
        if (plans == null || position < 0 || position >= plans.size()) {
            return;
        }
        // Checked again at tap time, since the connection may have dropped after the list loaded.
        if (networkChecker.isConnected()) {
            redeem(plans.get(position));
        } else {
            GalleryHelper.showCustomToast(this, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * POSTs the access token; a reply with success 1 lists the plans in "result" and may carry the
     * current "coin_balance".
     */
    private void fetchPlans() {
        String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.refer_plans));
        StringRequest req = new StringRequest(Request.Method.POST, url, response -> {
            JSONObject reply = SelectPlanActivity.readReply(this, response);
            if (reply == null) {
                return;
            }
            try {
                if (reply.has("success") && reply.getInt("success") == 1) {
                    // coin_balance is optional here; when it is absent, the stored balance stays
                    // on screen.
                    if (reply.has("coin_balance")) {
                        SuperCoinHistoryActivity.coinBalance = reply.getInt("coin_balance");
                        coinBalanceText.setText(String.valueOf(SuperCoinHistoryActivity.coinBalance));
                    }
                    JSONArray array = reply.getJSONArray("result");
                    plans = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // A missing or malformed field in any plan throws from parsePlan, so the
                        // whole list is dropped and the JSON error toast is shown.
                        plans.add(SelectPlanActivity.parsePlan(array.getJSONObject(i)));
                    }
                    planList.setAdapter(new PlanListAdapter(plans, context,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, this));
                } else {
                    GalleryHelper.showCustomToast(this, reply.getString("message"));
                }
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                GalleryHelper.showCustomToast(this, getResources().getString(R.string.error_json_exception));
            }
        }, this::onNetworkError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // getParams is called when the request is sent, so the token sent is the one most
                // recently saved by readReply.
                params.put("access_token", BusinessPrefs.getStringPref("access_token", context));
                return params;
            }
        };
        send(req);
    }

    /**
     * POSTs the access token and the plan id. On success 1 the reply's "coin_balance" is the balance left
     * and its message is shown; otherwise only the message is shown.
     */
    private void redeem(PlanItem plan) {
        String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.redeem));
        StringRequest req = new StringRequest(Request.Method.POST, url, response -> {
            JSONObject reply = SelectPlanActivity.readReply(this, response);
            if (reply == null) {
                return;
            }
            try {
                if (reply.has("success") && reply.getInt("success") == 1) {
                    // Unlike in fetchPlans, coin_balance is required here. If it is absent, getInt
                    // throws, the catch shows the JSON error, and the server's message is never
                    // shown.
                    SuperCoinHistoryActivity.coinBalance = reply.getInt("coin_balance");
                    coinBalanceText.setText(String.valueOf(SuperCoinHistoryActivity.coinBalance));
                    // The redeemed plan becomes the current plan when the reply carries it.
                    GalleryHelper.parseCurrentPlan(reply);
                }
                // Also reached for any success value other than 1, so a refused redeem still shows
                // the server's reason.
                GalleryHelper.showCustomToast(this, reply.getString("message"));
            } catch (JSONException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                GalleryHelper.showCustomToast(this, getResources().getString(R.string.error_json_exception));
            }
        }, this::onNetworkError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", BusinessPrefs.getStringPref("access_token", context));
                params.put("plan_id", plan.getId());
                return params;
            }
        };
        send(req);
    }

    /**
     * The Volley error's details are not shown; every network failure gives the same toast.
     */
    private void onNetworkError(VolleyError error) {
        GalleryHelper.showCustomToast(this, getResources().getString(R.string.error_volley));
    }

    private void send(Request<String> req) {
        // One queue is created on first use and shared by fetchPlans and redeem.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // 10 s timeout and no retries, so a redeem is never sent twice.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }
}
