/*
 * Fetches the business types from the server and shows them as a three-column grid; tapping a cell
 * starts AddBusinessActivity with that type's id and name. The is_add_more extra set by the caller
 * decides the flow. When it is set, the form is started for a result, and an OK result is passed
 * back up before this screen closes. When it is not set, the form is started plainly and told to
 * replace the logo. The static instance is cleared on destroy only if it still points here.
 */
package com.lorbeza;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorbeza.adapter.OthersAdapter;
import com.lorbeza.common.GalleryHelper;

import model.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the server's business types; a tap opens the business form for that type.
 */
public class BusinessTypeActivity extends AppCompatActivity
{
    /**
     * Lets AddBusinessActivity finish this screen once the business is saved.
     */
    public static BusinessTypeActivity instance;

    /**
     * Request code for the add-more form, matched in onActivityResult.
     */
    private static final int ADD_MORE = 1;

    /**
     * Starts empty, so openType's bounds check rejects a tap made before the reply arrives; each
     * successful fetch replaces it with a new list.
     */
    ArrayList<CategoryItem> types = new ArrayList<>();
    RecyclerView typeRecycler;
    boolean isAddMore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_type);
        instance = this;
        isAddMore = getIntent().getBooleanExtra("is_add_more", false);

        typeRecycler = findViewById(R.id.rvBusinessTypes);
        typeRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        fetchTypes();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A newer instance may already have replaced the static reference; clearing only our own
        // keeps that newer screen reachable.
        if (instance == this) {
            instance = null;
        }
    }

    private void openType(int position)
    {
        // Rejects any position outside the current list, which also covers the empty list before
        // the first reply.
        if (position < 0 || position >= types.size()) {
            return;
        }
        CategoryItem type = types.get(position);
        Intent intent = new Intent(BusinessTypeActivity.this, AddBusinessActivity.class);
        intent.putExtra("business_type_id", String.valueOf(type.getId()));
        intent.putExtra("business_type_name", type.getName());
        intent.putExtra("is_add_more", isAddMore);
        if (isAddMore) {
            startActivityForResult(intent, ADD_MORE);
        } else {
            // The first business becomes the default one, and its logo is kept locally.
            intent.putExtra("replace_logo", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the form's success on to whoever started this screen and then closes it, so the
        // caller sees one OK result for the whole add-more flow.
        if (requestCode == ADD_MORE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void fetchTypes()
    {
        String url = BusinessPrefs.getImageUrl(getResources().getString(R.string.business_types));
        StringRequest req = new StringRequest(Request.Method.POST, url, response -> {
            // readReply logs a refused session (403) out, as on the plan screens.
            JSONObject result = SelectPlanActivity.readReply(this, response);
            if (result == null) {
                return;
            }
            try {
                if (result.getInt("success") == 1) {
                    JSONArray array = result.getJSONArray("result");
                    types = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CategoryItem item = new CategoryItem();
                        item.setId(object.getInt("id"));
                        item.setName(object.getString("name"));
                        item.setImage(object.getString("img"));
                        types.add(item);
                    }
                    // Each cell is a third of the screen to match the three grid columns, so 1080
                    // px gives 360 px square cells; 240 px is used when the width has not been
                    // recorded (0).
                    int width = BusinessPrefs.screenWidth > 0 ? BusinessPrefs.screenWidth / 3 : 240;
                    typeRecycler.setAdapter(new OthersAdapter(types, this, width, width, this::openType));
                } else {
                    GalleryHelper.showCustomToast(this, result.getString("message"));
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                GalleryHelper.showCustomToast(this, getResources().getString(R.string.error_json_exception));
            }
        }, error -> GalleryHelper.showCustomToast(this, getResources().getString(R.string.error_volley))) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("access_token", BusinessPrefs.getStringPref("access_token", BusinessTypeActivity.this));
                return params;
            }
        };
        // A single attempt with a 10 s timeout; a new request queue is created for each fetch.
        req.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(req);
    }
}
