/*
 * Shows a guest home screen with three image lists filled from one POST request. onCreate finds
 * the views, starts six shimmer placeholders, sets up a horizontal single-row list, a three-column
 * grid and a second horizontal list, sizes their items from BusinessPrefs.screenWidth, and then
 * calls init. init queues the request on a shared static Volley queue. Its response listener fills
 * trendingList, othersList and festivalList from the JSON and calls bindAdapters, which stops the
 * placeholders and attaches one adapter per list. A tap on any item in any list opens
 * LoginActivity, and onDestroy cancels the requests tagged with this instance.
 */
package com.lorbeza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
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

import com.lorbeza.adapter.FestivalAdapter;
import com.lorbeza.adapter.OthersAdapter;
import com.lorbeza.adapter.TrendingListAdapter;
import com.lorbeza.common.GalleryHelper;

import core.ConnectionChecker;

import model.CategoryItem;
import model.FestivalItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Set in onCreate to the latest created instance and cleared in onDestroy while it is still
     * this one.
     */
    public static HomeActivity instance;

    /**
     * Shared by every instance and created lazily on the first connected init call, so later
     * screens reuse the same queue; each screen's requests are told apart by their tag.
     */
    public static RequestQueue requestQueue;

    /**
     * Item pixel sizes handed to the adapters; they are set in onCreate before init runs, so they
     * are ready whenever the response builds the adapters.
     */
    int trendingWidth, trendingHeight;
    int othersWidth, othersHeight;
    int festivalWidth, festivalHeight;

    /**
     * Each list is created anew only when its key is present in a successful response; until then
     * it keeps its previous value.
     */
    ArrayList<CategoryItem> trendingList ;
    ArrayList<CategoryItem> othersList;
    ArrayList<FestivalItem> festivalList;

    TrendingListAdapter trendingAdapter;
    OthersAdapter othersAdapter;
    FestivalAdapter festivalAdapter;
    
    RecyclerView rvTrending, rvOthers, rvFestival;

    ConnectionChecker networkChecker = null;
    Context context;
    Activity activity;

    /**
     * Placeholder views that animate while the request is pending; showShimmer starts all six
     * together and hideShimmer stops them together.
     */
    private ShimmerFrameLayout shimmerContainer1,
            shimmerContainer2,shimmerContainer3,
            shimmerContainer4,shimmerContainer5,
            shimmerContainer6;

    /**
     * Parent of the placeholders, hidden once the data is bound or the screen pauses.
     */
    private CustomScrollView shimmerHolder;

    /**
     * The tapped position is not used: a tap on any item in this list opens the login screen, and
     * a failure to start it is only logged.
     */
    private void onOtherItemClick(int position) {

        try {

            goToLogin();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as onOtherItemClick, for the festival list: the position is ignored and the login
     * screen opens.
     */
    private void onFestivalItemClick(int position) {

        try {

            goToLogin();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as onOtherItemClick, for the trending list.
     */
    private void onTrendingItemClick(int position) {

        try {

            goToLogin();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts LoginActivity on top of this screen without finishing it, so going back returns here.
     */
    private void goToLogin() {

        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Runs only from the success branch of the response listener, which Volley calls on the main
     * thread, so it can touch views. The placeholders are stopped first. Then each RecyclerView
     * gets a new adapter built from its list, its item size from onCreate and a listener that
     * forwards taps.
     */
    private void bindAdapters() {

        hideShimmer();

        trendingAdapter = new TrendingListAdapter(
                trendingList,
                context,
                trendingWidth,
                trendingHeight,
                trendingListener());

        rvTrending.setAdapter(trendingAdapter);

        othersAdapter = new OthersAdapter(
                othersList,
                context,
                othersWidth,
                othersHeight,
                otherListener());

        rvOthers.setAdapter(othersAdapter);

        festivalAdapter = new FestivalAdapter(
                festivalList,
                context,
                festivalWidth,
                festivalHeight,
                festivalListener());

        rvFestival.setAdapter(festivalAdapter);

    }

    /**
     * Makes the holder visible before starting the six animations; onCreate calls this right after
     * the views are found, because each container must be non-null here.
     */
    private void showShimmer() {

        shimmerHolder.setVisibility(View.VISIBLE);

        shimmerContainer1
                .startShimmer();

        shimmerContainer2
                .startShimmer();

        shimmerContainer3
                .startShimmer();

        shimmerContainer4
                .startShimmer();

        shimmerContainer5
                .startShimmer();

        shimmerContainer6
                .startShimmer();
    }

    /**
     * Stops all six animations and sets the holder to GONE so it takes no layout space. This runs
     * both after binding and on every pause, and onResume does not restart the placeholders. So a
     * screen that paused before the response arrived shows none when it resumes.
     */
    private void hideShimmer() {

        shimmerContainer1
                .stopShimmer();

        shimmerContainer2
                .stopShimmer();

        shimmerContainer3
                .stopShimmer();

        shimmerContainer4
                .stopShimmer();

        shimmerContainer5
                .stopShimmer();

        shimmerContainer6
                .stopShimmer();

        shimmerHolder.setVisibility(View.GONE);
    }

    /**
     * Adapts the adapter's one-method listener to onOtherItemClick; each call makes a new lambda.
     */
    public OthersAdapter.OthersClickListener otherListener() {

        return position -> {
            onOtherItemClick(position);
        };
    }

    /**
     * Adapts the festival adapter's listener to onFestivalItemClick.
     */
    public FestivalAdapter.FestivalClickListener festivalListener() {

        return position -> {
            onFestivalItemClick(position);
        };
    }

    /**
     * Adapts the trending adapter's listener to onTrendingItemClick.
     */
    public TrendingListAdapter.TrendingClickListener trendingListener() {

        return position -> {
            onTrendingItemClick(position);
        };
    }

    /**
     * Builds a POST to Global.guestHomeUrl and queues it only when networkChecker reports a
     * connection. When offline, nothing is sent and no message is shown, so the placeholders keep
     * running until the screen pauses. Any exception while building or queuing the request shows
     * the generic error toast.
     */
    public void init() {

        try {

            StringRequest postRequest = new StringRequest(Request.Method.POST, Global.guestHomeUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                // A body that is not a JSON object throws JSONException here and
                                // lands in the catch below, which shows the JSON error toast.
                                JSONObject jsonObject = new JSONObject(response);

                                // A body with success takes this branch even if it also has error.
                                // Only success equal to 1 leads to parsing; any other value does
                                // nothing, not even a toast.
                                if (jsonObject.has("success")) {

                                    int success = jsonObject.getInt("success");

                                    if (success == 1) {

                                        // getJSONObject throws when result is absent or not an
                                        // object, which ends in the JSON error toast without
                                        // binding.
                                        JSONObject result = jsonObject.getJSONObject("result");

                                        if (result != null) {

                                            // Missing sections are skipped, leaving their list as
                                            // it was.
                                            if (result.has("trending_data")) {

                                                JSONArray trending_data = result
                                                        .getJSONArray(
                                                                "trending_data");

                                                if (trending_data != null) {

                                                    trendingList = new ArrayList<>();

                                                    // A single bad item, such as one lacking a key read
                                                    // with getString below, throws and aborts the whole
                                                    // response, so nothing is bound.
                                                    for (int i = 0; i < trending_data.length(); i++) {

                                                        JSONObject itemObject = trending_data
                                                                .getJSONObject(i);

                                                        CategoryItem item = new CategoryItem();

                                                        // id and name are optional in this section, unlike
                                                        // the other two sections, which read them
                                                        // unconditionally.
                                                        if (itemObject.has("id"))
                                                            item.setId(
                                                                    itemObject.getInt("id"));

                                                        if (itemObject.has("name"))
                                                            item.setName(
                                                                    itemObject
                                                                            .getString("name"));

                                                        // The flags are checked in the order is_festival,
                                                        // is_category, is_plan, and only the first one
                                                        // present sets the item's kind and image source. For
                                                        // example, an item with both is_festival and is_plan
                                                        // gets the ffp plus fcp image and no plan flag.
                                                        // Presence decides the branch, not the value, so
                                                        // is_festival set to false still takes this branch.
                                                        if (itemObject.has("is_festival")) {
                                                            item.setFestival(
                                                                    itemObject
                                                                            .getBoolean(
                                                                                    "is_festival"));

                                                            // Read only for festival items; this if has no
                                                            // braces, so it covers just the next statement.
                                                            if (itemObject.has(
                                                                    "is_festival_for_free_user"))

                                                                item.setFestivalForFreeUser(itemObject
                                                                        .getBoolean(
                                                                                "is_festival_for_free_user"));

                                                            // The image string joins two fields, ffp followed by
                                                            // fcp, with no separator added.
                                                            item.setImage(
                                                                    itemObject
                                                                            .getString("ffp") +
                                                                            itemObject
                                                                                    .getString(
                                                                                            "fcp"));
                                                        } else if (itemObject.has("is_category")) {

                                                            item.setCategory(
                                                                    itemObject
                                                                            .getBoolean(
                                                                                    "is_category"));

                                                            item.setImage(
                                                                    itemObject
                                                                            .getString("pcfp") +
                                                                            itemObject
                                                                                    .getString(
                                                                                            "pccp"));

                                                        } else if (itemObject.has("is_plan")) {

                                                            item.setPlan(
                                                                    itemObject
                                                                            .getBoolean(
                                                                                    "is_plan"));

                                                            item.setImage(
                                                                    itemObject
                                                                            .getString("bifp") +
                                                                            itemObject
                                                                                    .getString(
                                                                                            "bi"));
                                                        } else {

                                                            // Items with none of the three flags take their
                                                            // image from bifp and bi, as plan items do, but get
                                                            // no kind flag.
                                                            item.setImage(
                                                                    itemObject
                                                                            .getString("bifp") +
                                                                            itemObject
                                                                                    .getString(
                                                                                            "bi"));
                                                        }

                                                        trendingList.add(item);
                                                    }
                                                }
                                            }

                                            if (result.has("all_category")) {

                                                JSONArray all_category = result
                                                        .getJSONArray(
                                                                "all_category");

                                                if (all_category != null) {

                                                    othersList = new ArrayList<>();

                                                    // Every item here must have id, name, pcfp and pcip,
                                                    // or the JSONException aborts the response.
                                                    for (int i = 0; i < all_category.length(); i++) {

                                                        JSONObject itemObject = all_category
                                                                .getJSONObject(i);

                                                        CategoryItem item = new CategoryItem();

                                                        item.setId(
                                                                itemObject.getInt("id"));

                                                        item.setName(
                                                                itemObject
                                                                        .getString("name"));

                                                        item.setImage(
                                                                itemObject
                                                                        .getString("pcfp") +
                                                                        itemObject
                                                                                .getString("pcip"));

                                                        othersList.add(item);
                                                    }
                                                }
                                            }

                                            if (result.has("all_festival")) {

                                                JSONArray all_festival = result
                                                        .getJSONArray(
                                                                "all_festival");

                                                if (all_festival != null) {

                                                    festivalList = new ArrayList<>();

                                                    // id, name, ffp, fip and festival_date are required.
                                                    // is_open and is_festival_for_free_user are read
                                                    // only when present, so absent ones keep whatever
                                                    // FestivalItem starts with.
                                                    for (int i = 0; i < all_festival.length(); i++) {

                                                        JSONObject itemObject = all_festival
                                                                .getJSONObject(i);

                                                        FestivalItem item = new FestivalItem();

                                                        item.setId(itemObject
                                                                .getInt("id"));

                                                        item.setName(itemObject
                                                                .getString("name"));

                                                        item.setImage(itemObject
                                                                .getString("ffp") +
                                                                itemObject
                                                                        .getString("fip"));

                                                        item.setFestivalDate(itemObject
                                                                .getString("festival_date"));

                                                        if (itemObject
                                                                .has(
                                                                        "is_open")) {

                                                            item.setOpen(
                                                                    itemObject
                                                                            .getBoolean(
                                                                                    "is_open"));
                                                        }

                                                        if (itemObject
                                                                .has(
                                                                        "is_festival_for_free_user")) {

                                                            item.setFestivalForFreeUser(
                                                                    itemObject
                                                                            .getBoolean(
                                                                                    "is_festival_for_free_user"));
                                                        }

                                                        festivalList.add(item);
                                                    }
                                                }
                                            }

                                            // Called once all three sections are parsed, even if
                                            // some of them were missing from result.
                                            bindAdapters();
                                        }
                                    }
                                } else if (jsonObject.has("error")) {

                                    // The message is the numeric error code, two spaces and the
                                    // server text; for example, error 5 with message Bad request
                                    // gives "5  Bad request". If error cannot be read as a number,
                                    // the JSON error toast shows instead.
                                    String errorMsg = jsonObject.getInt("error")
                                            + "  " +
                                            jsonObject.getString("message");

                                    GalleryHelper.showCustomToast(activity, errorMsg);
                                }

                            } catch (JSONException e) {

                                e.printStackTrace();

                                GalleryHelper.showCustomToast(activity,
                                        context.getResources().getString(
                                                R.string.error_json_exception));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Covers timeouts, connection failures and HTTP error statuses; with zero
                    // retries, the first failure reaches here.
                    GalleryHelper.showCustomToast(activity, context.getResources().getString(
                            R.string.error_volley));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // The POST carries no form fields.
                    return new HashMap<>();
                }
            };

            // networkChecker is created in onCreate before init runs, so it is non-null here.
            if (networkChecker.isConnected()) {

                if (requestQueue == null) {

                    // Created from this activity's context the first time any instance reaches
                    // this point; later calls reuse it.
                    requestQueue = Volley.newRequestQueue(context);
                }

                // 10 second timeout, no retries
                postRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


                // Tagged with this screen, so onDestroy can cancel it.
                postRequest.setTag(HomeActivity.this);
                requestQueue.add(postRequest);

            }

        } catch (Exception e) {
            e.printStackTrace();

            GalleryHelper.showCustomToast(activity,
                    context.getResources().getString(
                            R.string.error_exception));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        instance = this;

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_home);

        context = this;
        activity = HomeActivity.this;

        networkChecker = new ConnectionChecker(this);

        shimmerHolder = findViewById(R.id.shimmerHolder);

        shimmerContainer1 = findViewById(R.id.shimmer_view_container1);
        shimmerContainer2 = findViewById(R.id.shimmer_view_container2);
        shimmerContainer3 = findViewById(R.id.shimmer_view_container3);
        shimmerContainer4 = findViewById(R.id.shimmer_view_container4);
        shimmerContainer5 = findViewById(R.id.shimmer_view_container5);
        shimmerContainer6 = findViewById(R.id.shimmer_view_container6);

        // The placeholders start as soon as their views exist, before the lists are configured.
        showShimmer();

        rvTrending = findViewById(R.id.rv_trending);
        rvOthers = findViewById(R.id.rv_others);
        rvFestival = findViewById(R.id.rv_festival);

        rvTrending.setItemAnimator(new DefaultItemAnimator());
        // A one-span GridLayoutManager set to horizontal lays items out in a single scrolling row.
        // The variable has the LinearLayoutManager superclass type, which declares setOrientation.
        LinearLayoutManager trendingLayoutManager = new GridLayoutManager(context, 1);
        trendingLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvTrending.setLayoutManager(trendingLayoutManager);

        rvOthers.setItemAnimator(new DefaultItemAnimator());
        // A three-column vertical grid; nested scrolling is turned off for this grid only, not for
        // the two horizontal lists.
        rvOthers.setNestedScrollingEnabled(false);
        GridLayoutManager othersLayoutManager = new GridLayoutManager(context, 3);
        rvOthers.setLayoutManager(othersLayoutManager);

        rvFestival.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager festivalLayoutManager = new GridLayoutManager(context, 1);
        festivalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        rvFestival.setLayoutManager(festivalLayoutManager);

        // Item sizes are derived from the screen width
        trendingWidth = (int)(BusinessPrefs.screenWidth / 1.4);
        // Worked example for a 1080-pixel screen: trendingWidth is (int)(1080 / 1.4) = 771, and
        // trendingHeight is (int)(771 / 1.66) = 464, with the casts truncating toward zero.
        trendingHeight = (int)(trendingWidth / 1.66);

        // Other items are square: (int)(1080 / 3.4) = 317 on a 1080-pixel screen, so three per row
        // leave 129 pixels not used by items.
        othersWidth = (int)(BusinessPrefs.screenWidth / 3.4);
        othersHeight = othersWidth;

        // Festival items are square as well: (int)(1080 / 4.5) = 240 on a 1080-pixel screen.
        festivalWidth = (int)(BusinessPrefs.screenWidth / 4.5);
        festivalHeight = festivalWidth;

        // Called last, once the views, layout managers and sizes above are ready for bindAdapters.
        init();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the placeholders on every pause; onResume does not restart them.
        hideShimmer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clears the static reference only if a newer instance has not already replaced it.
        if (instance == this)
            instance = null;

        // Cancels only the requests tagged with this instance and keeps the shared queue for other
        // instances. A cancelled request delivers no response, so bindAdapters never runs on a
        // destroyed screen.
        if (requestQueue != null)
            requestQueue.cancelAll(HomeActivity.this);
    }
}
