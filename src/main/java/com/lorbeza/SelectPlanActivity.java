/*
 * Lists the plans the user can buy and sends a checkout request when one is tapped, falling back
 * to a retry screen when offline. It also holds two static helpers used by the other plan and type
 * screens. readReply decodes every server reply, saves a refreshed access token, and handles
 * logout and error messages itself. parsePlan turns one plan object into a PlanItem. Each request
 * is a form POST carrying the saved access token, sent through one lazily created queue with a
 * single 10 s attempt. Replies reach the listeners only through readReply, which returns null once
 * it has dealt with them.
 */
package com.lorbeza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorbeza.adapter.PlanListAdapter;
import com.lorbeza.common.GalleryHelper;

import core.ConnectionChecker;
import core.ResponseDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.PlanItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plans the user can buy. A tap on a plan's button sends a checkout for it; the server records
 * the order (or the enquiry) and its message is shown.
 */
public class SelectPlanActivity extends AppCompatActivity implements PlanListAdapter.PlanClickListener {

    Context context;
    RequestQueue requestQueue;
    ConnectionChecker networkChecker = null;
    /**
     * Null until the first successful fetch; onPlanClick ignores taps until then.
     */
    ArrayList<PlanItem> plans;
    RecyclerView planList;
    /**
     * Shown only when the plan fetch returns a success value other than 1.
     */
    AppCompatTextView messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        networkChecker = new ConnectionChecker(this);
        // The layout is chosen once at start; afterwards only the retry buttons can switch to the
        // plan layout.
        if (networkChecker.isConnected()) {
            showPlanLayout();
        } else {
            showNoInternet();
        }
    }

    private void showPlanLayout() {
        setContentView(R.layout.activity_select_plan);
        setTitle(getResources().getString(R.string.title_select_plan));

        messageText = findViewById(R.id.txtPlanMessage);
        // Stays hidden until a fetch reply with a non-1 success value sets its text.
        messageText.setVisibility(View.GONE);
        planList = findViewById(R.id.rv_plans);
        planList.setLayoutManager(new LinearLayoutManager(context));

        fetchPlans();
    }

    private void showNoInternet() {
        setContentView(R.layout.activity_no_internet);
        View.OnClickListener retry = v -> {
            // A tap while still offline does nothing.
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
        // Rejects taps made before the list loads, or outside its bounds.
        if (plans == null || position < 0 || position >= plans.size()) {
            return;
        }
        // Connectivity is checked again at tap time because it may have dropped since the list
        // loaded.
        if (networkChecker.isConnected()) {
            checkout(plans.get(position));
        } else {
            GalleryHelper.showCustomToast(this, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * POSTs the access token; a reply with success 1 lists the plans in "result". Any other
     * success value shows its message in place of the list.
     */
    private void fetchPlans() {
        String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.plans));
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject result = readReply(SelectPlanActivity.this, response);
                if (result == null) {
                    return;
                }
                try {
                    // For example, {"success":1,"result":[...]} fills the list, while
                    // {"success":0,"message":"No plans"} shows that text in messageText.
                    if (result.getInt("success") == 1) {
                        JSONArray array = result.getJSONArray("result");
                        plans = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // One bad plan object throws and aborts the whole list, so no partial
                            // list is ever shown.
                            plans.add(parsePlan(array.getJSONObject(i)));
                        }
                        planList.setAdapter(new PlanListAdapter(plans, context,
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, SelectPlanActivity.this));
                    } else {
                        messageText.setText(result.getString("message"));
                        messageText.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    GalleryHelper.showCustomToast(SelectPlanActivity.this, getResources().getString(R.string.error_json_exception));
                }
            }
        }, this::onNetworkError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", BusinessPrefs.getStringPref("access_token", context));
                return params;
            }
        };
        send(req);
    }

    /**
     * POSTs the access token and the plan id. The server records a pending order (or an enquiry)
     * and its message is shown.
     */
    private void checkout(PlanItem plan) {
        String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.checkout));
        StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject result = readReply(SelectPlanActivity.this, response);
                if (result == null) {
                    return;
                }
                try {
                    // The message is shown whatever the success value, so the same toast reports
                    // both an accepted and a refused checkout.
                    GalleryHelper.showCustomToast(SelectPlanActivity.this, result.getString("message"));
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    GalleryHelper.showCustomToast(SelectPlanActivity.this, getResources().getString(R.string.error_json_exception));
                }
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
     * Every key is read with a throwing getter, so a missing or wrongly typed field throws
     * JSONException instead of leaving a default. Callers catch it and show the JSON error toast.
     * ReferPlanActivity builds its rows with this method too.
     */
    static PlanItem parsePlan(JSONObject obj) throws JSONException {
        PlanItem plan = new PlanItem();
        plan.setId(obj.getString("id"));
        plan.setName(obj.getString("name"));
        plan.setValidity(obj.getString("validity"));
        plan.setCurrency(obj.getString("currency"));
        plan.setAmount(obj.getDouble("amount"));
        plan.setDiscount(obj.getDouble("discount"));
        plan.setDiscountType(obj.getString("discount_type"));
        plan.setCountryCode(obj.getString("country_code"));
        plan.setEnquiryStatus(obj.getString("enquiry_status"));
        plan.setCredit(obj.getString("credit"));
        // org.json accepts either a JSON boolean or a "true"/"false" string for is_disabled.
        plan.setDisabled(obj.getBoolean("is_disabled"));
        ArrayList<String> features = new ArrayList<>();
        JSONArray featureArray = obj.getJSONArray("features");
        for (int i = 0; i < featureArray.length(); i++) {
            features.add(featureArray.getString(i));
        }
        plan.setFeatures(features);
        return plan;
    }

    /**
     * Decodes a reply the way OrderListActivity.fetchOrders does: a new access token is saved
     * first; a reply with "success" is returned to the caller; error 403 logs out; another error,
     * or a reply with neither key, shows its message. Returns null when the reply was handled here.
     */
    static JSONObject readReply(Activity activity, String response) {
        // The JSON text comes from ResponseDecoder's result; if that text does not parse, the
        // catch shows the JSON error toast and null is returned.
        ResponseDecoder decoder = new ResponseDecoder();
        decoder.load(response);
        try {
            JSONObject result = new JSONObject(decoder.getResult());
            // Saved before any other check, so an error reply that carries a new token still
            // refreshes it.
            if (result.has("access_token")) {
                BusinessPrefs.saveStringPref("access_token", result.getString("access_token"), activity);
            }
            // Any reply that has success, whatever its value, goes back to the caller, which
            // decides between the list, a message or a toast.
            if (result.has("success")) {
                return result;
            } else if (result.has("error") && result.getInt("error") == 403) {
                BusinessPrefs.clearPrefs(activity);
                GalleryHelper.showCustomToast(activity, result.getString("message"));

                Intent intent = new Intent(activity, LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the existing back stack, so the login
                // screen becomes the only screen in its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                activity.startActivity(intent);

                // MainActivity is also finished explicitly through its static reference, before
                // the calling screen finishes itself.
                if (MainActivity.activeInstance != null) {
                    MainActivity.activeInstance.finish();
                }
                activity.finish();
            } else {
                // getString throws if message is absent, which leads to the JSON error toast
                // instead.
                GalleryHelper.showCustomToast(activity, result.getString("message"));
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            GalleryHelper.showCustomToast(activity, activity.getResources().getString(R.string.error_json_exception));
        }
        // Every path except a reply with success returns null, and the callers stop on null.
        return null;
    }

    /**
     * All network failures share one toast; the error details are dropped.
     */
    private void onNetworkError(VolleyError error) {
        GalleryHelper.showCustomToast(this, getResources().getString(R.string.error_volley));
    }

    private void send(Request<String> req) {
        // One queue, created on first use, serves both fetchPlans and checkout.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // 10 s timeout and no retries, so a checkout is never sent twice.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(req);
    }
}
