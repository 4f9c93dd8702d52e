/*
 * Holds the home screen's state: the current business's name, type name and logo are seeded from
 * stored preferences, and the trending, business image, category and festival lists plus a
 * first-user flag are filled from one POST to the home endpoint. The constructor starts a default
 * load, and bindBusiness starts a load for a chosen business; both go through loadHome. The reply
 * is decoded and then parsed section by section. Each array that is present replaces its list and
 * is pushed to its LiveData, while the business list, languages, reward time and access token go
 * into shared global or stored state. The request and its callbacks read static context, activity,
 * queue and connectivity checker fields on HomeFragment, so these must be set before any load
 * runs, including the one started by the constructor.
 */
package com.lorbeza.ui.home;

import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorbeza.BusinessPrefs;
import com.lorbeza.Global;
import com.lorbeza.LoginActivity;
import com.lorbeza.MainActivity;
import com.lorbeza.R;
import com.lorbeza.common.GalleryHelper;

import model.Business;
import model.BusinessType2;
import model.CategoryItem;
import model.ConfigHolder;
import model.FestivalItem;
import model.LanguageItem;
import core.ResponseDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewModel extends ViewModel {

    /**
     * Backing lists are replaced wholesale only when a reply carries their section, so a reply
     * without a section keeps the previous list and the previous LiveData value.
     */
    ArrayList<CategoryItem> trending, categories;
    ArrayList<BusinessType2> businessImages;
    ArrayList<FestivalItem> festivals;

    /**
     * These three are seeded from stored preferences in the constructor and overwritten by
     * bindBusiness; loadHome never changes them, even when the reply carries business data.
     */
    private MutableLiveData<String> businessName;
    private MutableLiveData<String> bTypeName;
    private MutableLiveData<String> logo;
    MutableLiveData<ArrayList<CategoryItem>> trendingLiveData;
    MutableLiveData<ArrayList<BusinessType2>> imagesLiveData;
    MutableLiveData<ArrayList<CategoryItem>> categoriesLiveData;
    MutableLiveData<ArrayList<FestivalItem>> festivalsLiveData;
    /**
     * Stays null until the first successful reply, then is set on every successful reply: the
     * is_first_user value when present, otherwise false.
     */
    private MutableLiveData<Boolean> isFirstUser;

    /**
     * Shows the stored business details at once, then starts a default load; loadHome(0, 0) takes
     * the default branch because 0 is not above 0, so b_type_id is read from stored preferences.
     */
    public HomeViewModel() {

        businessName = new MutableLiveData<>();
        businessName.setValue(BusinessPrefs.getStringPref("business_name", Global.getAppContext()));

        bTypeName = new MutableLiveData<>();
        bTypeName.setValue(BusinessPrefs.getStringPref("b_type_name", Global.getAppContext()));

        logo = new MutableLiveData<>();
        logo.setValue(BusinessPrefs.getStringPref("logo", Global.getAppContext()));

        trendingLiveData = new MutableLiveData<>();

        imagesLiveData = new MutableLiveData<>();

        categoriesLiveData = new MutableLiveData<>();

        festivalsLiveData = new MutableLiveData<>();

        isFirstUser = new MutableLiveData<>();

        loadHome(0, 0);
    }

    /**
     * Updates the header values synchronously, then reloads for this business; the lists keep
     * their old values until the reply arrives.
     */
    public void bindBusiness(Business business){
        businessName.setValue(business.getName());
        bTypeName.setValue(business.getTypeName());
        logo.setValue(business.getLogo());
        loadHome(business.getId(), business.getTypeId());
    }

    public MutableLiveData<ArrayList<FestivalItem>> getFestivalsLiveData() {
        return festivalsLiveData;
    }

    public MutableLiveData<ArrayList<CategoryItem>> getCategoriesLiveData() {
        return categoriesLiveData;
    }

    public MutableLiveData<ArrayList<BusinessType2>> getImagesLiveData() {
        return imagesLiveData;
    }

    public LiveData<String> getBusinessName() {
        return businessName;
    }

    public LiveData<String> getBTypeName() {
        return bTypeName;
    }

    public MutableLiveData<ArrayList<CategoryItem>> getTrendingLiveData() {
        return trendingLiveData;
    }

    public LiveData<Boolean> getIsFirstUser() {
        return isFirstUser;
    }

    /**
     * A businessId that is null or not above 0 loads the default home, and businessTypeId is then ignored.
     */
    public void loadHome(final Integer businessId, final Integer businessTypeId){
        try {
            StringRequest request = new StringRequest(Request.Method.POST, Global.homeUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The raw body goes through ResponseDecoder first, and only its result is
                    // parsed; a result that is not a JSON object ends in the JSONException handler
                    // below.
                    ResponseDecoder decoder = new ResponseDecoder();
                    decoder.load(response);
                    try {
                        JSONObject object = new JSONObject(decoder.getResult());
                        // A refreshed token is stored before any other step, so getParams of later
                        // loads sends it.
                        if(object.has("access_token")) {
                            BusinessPrefs.saveStringPref("access_token", object.getString("access_token"), HomeFragment.context);
                        }
                        // Set for any reply that parses as a JSON object, including error replies
                        // and replies whose success is not 1.
                        MainActivity.isReady = true;

                        // When a success key is present, error is never checked; only success == 1
                        // is handled, and any other value leaves every list and flag unchanged.
                        if (object.has("success")) {
                            if (object.getInt("success") == 1) {
                                JSONObject resObject = object.getJSONObject("result");

                                if (resObject != null) {

                                    if (resObject.has("rewarded_time")) {
                                        Global.setTimeoutMinutes(resObject.getInt("rewarded_time"));
                                    }

                                    GalleryHelper.parseCurrentPlan(resObject);

                                    if (resObject.has("my_business")) {
                                        JSONArray businessArr = resObject.getJSONArray("my_business");

                                        if (businessArr != null) {
                                            // The shared business list is replaced by a fresh one
                                            // before filling, so entries from an earlier reply do
                                            // not linger; entries for which parseBusiness returns
                                            // null are dropped. If my_business is absent, the old
                                            // list stays.
                                            Global.setStoredItems(new ArrayList<Business>());

                                            for (int i = 0; i < businessArr.length(); i++) {
                                                JSONObject bItem = businessArr.getJSONObject(i);
                                                Business business = BusinessPrefs.parseBusiness(bItem);
                                                if (business != null) {
                                                    Global.getStoredItems().add(business);
                                                }
                                            }
                                        }
                                    }

                                    if (resObject.has("trending_data")) {
                                        JSONArray dataArr = resObject.getJSONArray("trending_data");

                                        if (dataArr != null) {
                                            // Here id, name and the flags are optional, but img is
                                            // required: an item without img throws JSONException,
                                            // which abandons the rest of the reply, so the
                                            // sections parsed after this one keep their old
                                            // values.
                                            trending = new ArrayList<>();

                                            for (int i = 0; i < dataArr.length(); i++) {
                                                JSONObject dObject = dataArr.getJSONObject(i);
                                                CategoryItem item = new CategoryItem();
                                                if (dObject.has("id")) {
                                                    item.setId(dObject.getInt("id"));
                                                }
                                                if (dObject.has("name")) {
                                                    item.setName(dObject.getString("name"));
                                                }
                                                item.setImage(dObject.getString("img"));

                                                if (dObject.has("is_festival")) {
                                                    item.setFestival(dObject.getBoolean("is_festival"));
                                                    // The free-user flag is read only when is_festival
                                                    // is present, so it keeps the CategoryItem default
                                                    // otherwise.
                                                    if (dObject.has("is_festival_for_free_user")) {
                                                        item.setFestivalForFreeUser(dObject.getBoolean("is_festival_for_free_user"));
                                                    }
                                                }
                                                if (dObject.has("is_category")) {
                                                    item.setCategory(dObject.getBoolean("is_category"));
                                                }
                                                if (dObject.has("is_plan")) {
                                                    item.setPlan(dObject.getBoolean("is_plan"));
                                                }
                                                trending.add(item);
                                            }

                                            // setValue needs the main thread, which holds here
                                            // because Volley delivers responses on it.
                                            trendingLiveData.setValue(trending);
                                        }
                                    }

                                    if (resObject.has("my_business_images")) {
                                        JSONArray dataArr = resObject.getJSONArray("my_business_images");

                                        if (dataArr != null) {
                                            businessImages = new ArrayList<>();

                                            for (int i = 0; i < dataArr.length(); i++) {
                                                JSONObject dObject = dataArr.getJSONObject(i);
                                                BusinessType2 item = new BusinessType2();
                                                // Both id and img are required; one missing key
                                                // aborts parsing of this and every later section.
                                                item.setId(dObject.getInt("id"));
                                                item.setImage(dObject.getString("img"));

                                                businessImages.add(item);
                                            }

                                            imagesLiveData.setValue(businessImages);
                                        }
                                    }

                                    if (resObject.has("all_category")) {
                                        JSONArray dataArr = resObject.getJSONArray("all_category");

                                        if (dataArr != null) {
                                            categories = new ArrayList<>();

                                            for (int i = 0; i < dataArr.length(); i++) {
                                                JSONObject dObject = dataArr.getJSONObject(i);
                                                CategoryItem item = new CategoryItem();
                                                // The id, name and img keys are all required, unlike
                                                // the trending items above, where only img is
                                                // required.
                                                item.setId(dObject.getInt("id"));
                                                item.setName(dObject.getString("name"));
                                                item.setImage(dObject.getString("img"));

                                                categories.add(item);
                                            }

                                            categoriesLiveData.setValue(categories);
                                        }
                                    }

                                    if (resObject.has("all_festival")) {
                                        JSONArray dataArr = resObject.getJSONArray("all_festival");

                                        if (dataArr != null) {
                                            festivals = new ArrayList<>();

                                            for (int i = 0; i < dataArr.length(); i++) {
                                                JSONObject dObject = dataArr.getJSONObject(i);
                                                FestivalItem item = new FestivalItem();
                                                item.setId(dObject.getInt("id"));
                                                item.setName(dObject.getString("name"));
                                                item.setImage(dObject.getString("img"));
                                                // festival_date is required, while is_open and the
                                                // free-user flag are optional and keep the
                                                // FestivalItem defaults when missing.
                                                item.setFestivalDate(dObject.getString("festival_date"));
                                                if (dObject.has("is_open")) {
                                                    item.setOpen(dObject.getBoolean("is_open"));
                                                }
                                                if (dObject.has("is_festival_for_free_user")) {
                                                    item.setFestivalForFreeUser(dObject.getBoolean("is_festival_for_free_user"));
                                                }

                                                festivals.add(item);
                                            }

                                            festivalsLiveData.setValue(festivals);
                                        }
                                    }

                                    if (resObject.has("languages")) {
                                        JSONArray dataArr = resObject.getJSONArray("languages");

                                        if (dataArr != null) {
                                            // Rebuilds the global language list from an array of
                                            // plain strings, using each index as its id; for
                                            // example, a two-element array gives ids 0 and 1.
                                            Global.languages = new ArrayList<>();

                                            for (int i = 0; i < dataArr.length(); i++) {
                                                LanguageItem item = new LanguageItem();
                                                item.setId(i);
                                                item.setName(dataArr.getString(i));

                                                Global.languages.add(item);
                                            }
                                        }
                                    }

                                    if (resObject.has("is_first_user")) {
                                        isFirstUser.setValue(resObject.getBoolean("is_first_user"));
                                    } else {
                                        isFirstUser.setValue(false);
                                    }

                                    // Consent setup runs only when no helper exists yet or it is
                                    // not initialised, so later loads do not repeat it.
                                    ConfigHolder holder = Global.consentHelper;
                                    if (holder == null || !holder.isInitialized()) {
                                        Global.initConsent(MainActivity.activeInstance, HomeFragment.context);
                                    }
                                }
                            }
                        } else if (object.has("error")) {
                            // A 403 ends the session: stored preferences are wiped, the server's
                            // message is shown, login opens, and the main activity is finished.
                            if (object.getInt("error") == 403) {
                                // Session rejected: clear stored data and return to login
                                BusinessPrefs.clearPrefs(HomeFragment.context);

                                String msg = object.getString("message");
                                GalleryHelper.showCustomToast(HomeFragment.hostActivity, msg);

                                Intent intent = new Intent(HomeFragment.context, LoginActivity.class);
                                // NEW_TASK with CLEAR_TASK removes every existing activity in the
                                // task, so Back from login cannot return to the home screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                HomeFragment.context.startActivity(intent);

                                if (MainActivity.activeInstance != null) {
                                    MainActivity.activeInstance.finish();
                                }
                            } else {
                                // Other error codes only show the server message; if message is
                                // missing, the JSONException handler shows the generic toast
                                // instead.
                                String msg = object.getString("message");
                                GalleryHelper.showCustomToast(HomeFragment.hostActivity, msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        GalleryHelper.showCustomToast(HomeFragment.hostActivity, HomeFragment.context.getResources().getString(R.string.error_json_exception));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Covers network failures, timeouts and HTTP error statuses; only a toast is
                    // shown, and the lists and flags are untouched.
                    GalleryHelper.showCustomToast(HomeFragment.hostActivity, HomeFragment.context.getResources().getString(R.string.error_volley));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the request body, so the token values are
                    // read at send time rather than when loadHome was called.
                    Map<String, String> params = new HashMap<>();
                    params.put("access_token", BusinessPrefs.getStringPref("access_token", HomeFragment.context));

                    // For example, bindBusiness with id 7 and type 3 sends business_id=7 and
                    // b_type_id=3, while an id of 0 or null sends only the stored b_type_id.
                    if (businessId != null && businessId > 0) {
                        params.put("business_id", String.valueOf(businessId));
                        params.put("b_type_id", String.valueOf(businessTypeId));
                    } else {
                        params.put("b_type_id", String.valueOf(BusinessPrefs.getBusinessTypeId(HomeFragment.context)));
                    }

                    // A blank global token is refilled from stored preferences and kept in the
                    // global, so later requests skip this lookup.
                    if(BusinessPrefs.isBlankValue(Global.firebaseToken)){
                        Global.firebaseToken = BusinessPrefs.getStringPref("firebase_token", HomeFragment.hostActivity);
                    }

                    params.put("firebase_token", Global.firebaseToken);
                    params.put("ver", HomeFragment.context.getResources().getString(R.string.ver));
                    return params;
                }
            };

            // When offline, nothing is sent and no message is shown; the LiveData values keep
            // whatever they held.
            if (HomeFragment.networkChecker.isConnected()) {
                // The queue is created lazily on first use and then shared through the static
                // field by every later load.
                if (HomeFragment.requestQueue == null) {
                    HomeFragment.requestQueue = Volley.newRequestQueue(HomeFragment.context);
                }
                // 10-second timeout with 0 retries, so a single timeout goes straight to the error
                // listener.
                request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // An earlier load still in flight is dropped, so its late reply cannot overwrite
                // this one's lists.
                HomeFragment.requestQueue.cancelAll(this);
                // The tag is this ViewModel, so the cancelAll above only drops loads started by
                // this same instance.
                request.setTag(this);
                HomeFragment.requestQueue.add(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception thrown while building or queueing the request lands here and shows a
            // generic error toast.
            GalleryHelper.showCustomToast(HomeFragment.hostActivity, HomeFragment.context.getResources().getString(R.string.error_exception));
        }
    }
}
