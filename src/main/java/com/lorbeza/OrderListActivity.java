/*
 * Shows the user's order history. On creation it shows either the order layout or a no-connection
 * screen whose refresh links retry. The order layout starts five shimmer placeholders and POSTs
 * the stored access token. The decoded reply has any returned token saved, and on success its
 * "result" array becomes Order objects in the static orders list, bound to a new adapter that
 * replaces the shimmer. A 403 error clears preferences, opens LoginActivity in a cleared task and
 * finishes this screen and the live MainActivity; other errors show the server message as a toast.
 */
package com.lorbeza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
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
import com.lorbeza.common.GalleryHelper;
import com.lorbeza.adapter.OrderListAdapter;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import core.ConnectionChecker;
import core.Order;
import core.ResponseDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends AppCompatActivity implements OrderListAdapter.OrderClickListener
{
    /**
     * Set in onCreate and used inside the request callbacks for the adapter, the layout manager
     * and the preference calls.
     */
    Context context;
    /**
     * Created on first use in fetchOrders; onDestroy cancels and stops it only if it exists.
     */
    RequestQueue requestQueue;
    ConnectionChecker networkChecker = null;
    /**
     * Static, so the list outlives this instance. A later instance reuses it until it is
     * reassigned.
     */
    public static ArrayList<Order> orders;
    private RecyclerView orderRecyclerView;
    private OrderListAdapter orderAdapter;

    /**
     * The five placeholders are started and stopped together. hideShimmer checks only the first
     * for null, relying on showOrderLayout assigning all of them at once.
     */
    private ShimmerFrameLayout shimmerContainer1, shimmerContainer2, shimmerContainer3, shimmerContainer4, shimmerContainer5;
    private CustomScrollView shimmerHolder;

    /**
     * Does nothing while orders is null; otherwise it stops the shimmer and attaches a new adapter
     * over the current list, replacing any earlier one. Item clicks come back to onOrderClick.
     */
    private void showOrders()
    {
        if(orders != null)
        {
            hideShimmer();

            orderAdapter = new OrderListAdapter(orders, context, this);
            orderRecyclerView.setAdapter(orderAdapter);
        }
    }

    /**
     * The shimmer starts before the list is configured and before fetchOrders, so the placeholders
     * show while the request runs. Each call, from onCreate or a refresh tap, inflates the layout
     * again and fetches again.
     */
    private void showOrderLayout()
    {
        setContentView(R.layout.activity_order_list);

        shimmerHolder = findViewById(R.id.shimmerHolder);
        shimmerContainer1 = findViewById(R.id.shimmer_view_container1);
        shimmerContainer2 = findViewById(R.id.shimmer_view_container2);
        shimmerContainer3 = findViewById(R.id.shimmer_view_container3);
        shimmerContainer4 = findViewById(R.id.shimmer_view_container4);
        shimmerContainer5 = findViewById(R.id.shimmer_view_container5);
        showShimmer();

        orderRecyclerView = findViewById(R.id.rv_order_list);
        orderRecyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        orderRecyclerView.setLayoutManager(mLayoutManager);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's navigation icon behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fetchOrders();
    }

    /**
     * Same no-connection screen as MainActivity uses, but recovery leads to showOrderLayout.
     */
    private void showNoInternet()
    {
        setContentView(R.layout.activity_no_internet);

        findViewById(R.id.txtRefresh1).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(networkChecker.isConnected())
                {
                    showOrderLayout();
                }
            }
        });

        findViewById(R.id.txtRefresh2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(networkChecker.isConnected())
                {
                    showOrderLayout();
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Must run after the findViewById calls in showOrderLayout, since it dereferences all six
     * views.
     */
    private void showShimmer()
    {
        shimmerHolder.setVisibility(View.VISIBLE);
        shimmerContainer1.startShimmer();
        shimmerContainer2.startShimmer();
        shimmerContainer3.startShimmer();
        shimmerContainer4.startShimmer();
        shimmerContainer5.startShimmer();
    }

    /**
     * The null check covers calls made before the order layout exists, for example a pause while
     * the no-connection screen is shown.
     */
    private void hideShimmer()
    {
        if(shimmerContainer1 != null)
        {
            shimmerContainer1.stopShimmer();
            shimmerContainer2.stopShimmer();
            shimmerContainer3.stopShimmer();
            shimmerContainer4.stopShimmer();
            shimmerContainer5.stopShimmer();
            shimmerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            context = OrderListActivity.this;

            networkChecker = new ConnectionChecker(this);
            if (networkChecker.isConnected())
            {
                showOrderLayout();
            }
            else
            {
                showNoInternet();
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e); // firebase
            e.printStackTrace();
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();

        if(shimmerContainer1 != null)
        {
            hideShimmer();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (requestQueue != null)
        {
            // The filter matches every request, so all pending callbacks are dropped instead of
            // running against a destroyed screen; stop then halts the queue's dispatch.
            requestQueue.cancelAll(request -> true);
            requestQueue.stop();
        }
    }

    /**
     * Empty, so tapping an order has no effect.
     */
    @Override
    public void onOrderClick(int position)
    { }

    public void fetchOrders()
    {
        try
        {
            // The endpoint is BusinessPrefs.getImageUrl applied to the his_order string resource.
            String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.his_order));
            StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    ResponseDecoder decoder = new ResponseDecoder();
                    decoder.load(response);

                    try
                    {
                        JSONObject result = new JSONObject(decoder.getResult());
                        // A returned token is saved before "success" is checked, so it is kept
                        // even when the reply reports an error.
                        if (result.has("access_token"))
                        {
                            BusinessPrefs.saveStringPref("access_token", result.getString("access_token"), context);
                        }

                        // "success" takes precedence over "error". A body with neither shows its
                        // "message", and a missing message throws JSONException, which the catch
                        // below turns into the generic JSON error toast.
                        if (result.has("success"))
                        {
                            int status = result.getInt("success");
                            // A success value other than 1 does nothing: the shimmer keeps running
                            // and the list keeps its earlier contents.
                            if (status == 1)
                            {
                                JSONArray jsonArray = result.getJSONArray("result");
                                if (jsonArray != null)
                                {
                                    int len = jsonArray.length();
                                    // An empty array shows an empty list and stops the
                                    // shimmer.
                                    if (len != 0)
                                    {
                                        // The static list is replaced before parsing, and each
                                        // entry needs all seven keys with the right types. A
                                        // missing or mistyped key throws mid-loop, which skips
                                        // showOrders and leaves orders holding only the entries
                                        // parsed so far.
                                        orders = new ArrayList<>();
                                        for (int i = 0; i < len; i++)
                                        {
                                            JSONObject entry = jsonArray.getJSONObject(i);

                                            Order order = new Order();
                                            order.setId(entry.getString("id"));
                                            order.setPlan(entry.getString("plan"));
                                            order.setAmount(entry.getString("amount"));
                                            order.setDate(entry.getString("date"));
                                            order.setCurrencyCode(entry.getString("currency_code"));
                                            order.setStatus(entry.getString("status"));
                                            order.setExpired(entry.getBoolean("is_expired"));

                                            orders.add(order);
                                        }

                                        if(orders != null && orders.size() > 0)
                                        {
                                            showOrders();
                                        }
                                    }
                                    else
                                    {
                                        orders = new ArrayList<>();
                                        showOrders();
                                    }
                                }
                            }
                        }
                        else if (result.has("error"))
                        {
                            int errorCode = result.getInt("error");
                            // Only 403 resets the session; any other error code just shows its
                            // message.
                            if (errorCode == 403)
                            {
                                BusinessPrefs.clearPrefs(context);
                                String msg = result.getString("message");
                                GalleryHelper.showCustomToast(OrderListActivity.this, msg);

                                Intent loginIntent = new Intent(OrderListActivity.this, LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the activities already
                                // in the task, so pressing back from the login screen does not
                                // return to them.
                                loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(loginIntent);
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                                // activeInstance is null once the main screen has been destroyed;
                                // when it is still live it is finished explicitly as well.
                                if (MainActivity.activeInstance != null)
                                {
                                    MainActivity.activeInstance.finish();
                                }

                                finish();
                            }
                            else
                            {
                                String msg = result.getString("message");
                                GalleryHelper.showCustomToast(OrderListActivity.this, msg);
                            }
                        }
                        else
                        {
                            String msg = result.getString("message");
                            GalleryHelper.showCustomToast(OrderListActivity.this, msg);
                        }
                    }
                    catch (JSONException e1)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e1); // firebase
                        e1.printStackTrace();
                        GalleryHelper.showCustomToast(OrderListActivity.this, getResources().getString(R.string.error_json_exception));
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Network failures and timeouts only show a toast; the shimmer keeps running.
                    GalleryHelper.showCustomToast(OrderListActivity.this, getResources().getString(R.string.error_volley));
                }

            }) {
                protected Map<String, String> getParams()
                {
                    // Volley reads these form parameters when it builds the POST body, so the
                    // token sent is whatever is stored at that moment.
                    String accessToken = BusinessPrefs.getStringPref("access_token", context);
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", accessToken);
                    return params;
                }
            };


            // Offline at call time, nothing is queued and the placeholders keep shimmering.
            if (networkChecker.isConnected())
            {
                if (requestQueue == null)
                {
                    requestQueue = Volley.newRequestQueue(this);
                }

                // A single attempt with a 10-second timeout and no retries.
                req.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(req);
            }
        }
        catch(Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e); // firebase
            e.printStackTrace();
            // A failure while building or queuing the request is reported and shown as the generic
            // error toast.
            GalleryHelper.showCustomToast(OrderListActivity.this, getResources().getString(R.string.error_exception));
        }
    }
}
