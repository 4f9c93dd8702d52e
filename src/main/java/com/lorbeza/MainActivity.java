/*
 * Acts as the launcher screen. On creation it records whether the launch intent carries an
 * "is_topic" flag, then shows either the bottom-navigation layout or a no-connection screen whose
 * refresh links retry the same check. Showing the main layout starts an update check, initialises
 * ads, subscribes to notification topics not yet flagged, builds the shared scale transformer, and
 * polls the static isReady flag each second for up to ten seconds before routing launch extras to
 * EditPosterActivity. When the Play update manager reports any availability other than 2, a GET
 * request fetches version info from the server and may show a dialog linking to the store.
 */
package com.lorbeza;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lorbeza.common.NotificationPrefs;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import core.ConnectionChecker;
import core.ResponseDecoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
{
    /**
     * Set to this in onCreate; the update manager, preference calls, the update dialog and the
     * request queue all take it, so they must not run before onCreate.
     */
    MainActivity context;
    /**
     * Created in onCreate; every connectivity check in this class goes through it, including the
     * refresh links and fetchVersionInfo.
     */
    ConnectionChecker networkChecker = null;
    RequestQueue requestQueue;
    /**
     * Stays null until checkForUpdate runs while connected; onResume queries for a resumable
     * update only when it is non-null.
     */
    AppUpdateManager updateManager = null;
    Task<AppUpdateInfo> updateInfoTask;
    /**
     * Passed with each Play update flow and compared in onActivityResult to pick out that flow's
     * result.
     */
    int updateRequestCode = 11;
    /**
     * Recomputed on every onCreate: false when the launch intent has no extras or no "is_topic"
     * key, otherwise the boolean stored under that key.
     */
    public static boolean isTopicIntent;
    /**
     * Read by the countdown in showMainLayout; launch extras are handled only after it reads true
     * during the ten-second window.
     */
    public static boolean isReady;
    /**
     * Points at the newest created instance and is cleared in onDestroy only if it still points at
     * the one being destroyed, so an older instance's teardown cannot unset a newer one.
     * OrderListActivity finishes it after a 403 reply.
     */
    public static MainActivity activeInstance;
    /**
     * Built in showMainLayout; it stays null if the builder throws there, and each later call of
     * showMainLayout replaces it.
     */
    public static ScaleTransformer scrollConfig;

    /**
     * Swaps in the no-connection layout. Both refresh links switch to the main layout only if the
     * connection is back, otherwise the tap does nothing; the close button finishes the activity.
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
                    showMainLayout();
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
                    showMainLayout();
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
     * Offline, nothing happens and updateManager stays null. The update info arrives
     * asynchronously, and only a successful result reaches startUpdateFlow, so a failed query
     * neither starts a flow nor falls back to the server check.
     */
    private void checkForUpdate()
    {
        try
        {
            if(networkChecker.isConnected())
            {
                updateManager = AppUpdateManagerFactory.create(context);
                updateInfoTask = updateManager.getAppUpdateInfo();

                updateInfoTask.addOnSuccessListener(appUpdateInfo -> startUpdateFlow(appUpdateInfo));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e); // firebase
        }
    }

    /**
     * Picks at most one flag, by key presence rather than value, in fixed priority: "is_festival"
     * over "is_category" over "is_topic". Each case opens EditPosterActivity with that flag set to
     * true and the "id" extra; an intent without extras or without any of the keys opens nothing.
     */
    private void handleIntentExtras()
    {
        Intent intent = getIntent();
        boolean isFestival = false, isCategory = false, isTopic = false;
        String id = "";
        if(intent.getExtras() != null)
        {
            // getString yields null when "id" is absent, and that null is passed on to the editor.
            id = intent.getExtras().getString("id");
            if (intent.getExtras().containsKey("is_festival"))
            {
                isFestival = true;
            }
            else if (intent.getExtras().containsKey("is_category"))
            {
                isCategory = true;
            }
            else if (intent.getExtras().containsKey("is_topic"))
            {
                isTopic = true;
            }
        }

        if (isFestival)
        {
            Intent festivalIntent = new Intent(MainActivity.this, EditPosterActivity.class);
            festivalIntent.putExtra("is_festival", isFestival);
            festivalIntent.putExtra("id", id);

            startActivity(festivalIntent);
        }
        else if (isCategory)
        {
            Intent categoryIntent = new Intent(MainActivity.this, EditPosterActivity.class);
            categoryIntent.putExtra("is_category", isCategory);
            categoryIntent.putExtra("id", id);

            startActivity(categoryIntent);
        }
        else if(isTopic)
        {
            String businessId = String.valueOf(BusinessPrefs.getBusinessTypeId(getApplicationContext()));
            // The stored business type id is turned into a string and compared ignoring case: a
            // stored 7 with id "7" opens the editor, while id "12" returns without starting
            // anything.
            if(!businessId.equalsIgnoreCase(id)) return;

            Intent topicIntent = new Intent(MainActivity.this, EditPosterActivity.class);
            topicIntent.putExtra("is_topic", isTopic);
            topicIntent.putExtra("id", id);

            startActivity(topicIntent);
        }
    }

    /**
     * Runs from onCreate and from each successful refresh tap, so every reconnect reruns the
     * update check, ads initialisation, topic subscriptions and a fresh countdown.
     */
    private void showMainLayout()
    {
        setContentView(R.layout.activity_main);

        BottomNavigationView navView = findViewById(R.id.nav_view);

        new AppBarConfiguration.Builder(
                R.id.navigation_home, R.id.navigation_download, R.id.navigation_business, R.id.navigation_settings).build();

        // The cast assumes the layout's nav_host_fragment is a NavHostFragment; the bottom bar
        // then drives that fragment's navigation controller.
        NavigationUI.setupWithNavController(navView,
                ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController());

        checkForUpdate();
        initAds();

        // Each topic is subscribed only while its stored flag reads false, and false is also the
        // default passed for a flag never stored.
        if(!NotificationPrefs.getNotificationPref("festival", false, context))
        {
            NotificationPrefs.subscribeToTopic("festival", context);
        }

        if(!NotificationPrefs.getNotificationPref("category", false, context))
        {
            NotificationPrefs.subscribeToTopic("category", context);
        }

        try
        {
            // Items scale between 0.80 and 1.04 around their centre; a builder failure is reported
            // and leaves scrollConfig unchanged.
            ScaleTransformer.Builder builder = new ScaleTransformer.Builder();
            builder.setMaxScale(1.04f);
            builder.setMinScale(0.80f);
            builder.setPivotX(Pivot.X.CENTER);
            builder.setPivotY(Pivot.Y.CENTER);
            scrollConfig = builder.build();
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e); // firebase
            e.printStackTrace();
        }

        // waits up to 10 seconds for the app to become ready before handling the launch extras
        new CountDownTimer(10000, 1000)
        {
            // Fires about once a second; the first tick that sees isReady true cancels the timer,
            // so the extras are handled once per countdown.
            public void onTick(long millisUntilFinished) {
                if(isReady)
                {
                    cancel();
                    handleIntentExtras();
                }
            }

            // If isReady never turns true within ten seconds, the launch extras are never handled.
            public void onFinish() {

            }

        }.start();
    }

    /**
     * Uses the application context; the completion callback is empty, so nothing here waits for
     * initialisation to finish.
     */
    private void initAds()
    {
        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {

            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * When updateAvailability() returns 2, the Play flow starts with type 1 and updateRequestCode. Any other value
     * falls back to the server version check.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo)
    {
        if (appUpdateInfo.updateAvailability() == 2)
        {
            try
            {
                // This activity is the caller, so the flow's outcome comes back through
                // onActivityResult tagged with updateRequestCode.
                updateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, updateRequestCode);
            }
            catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e); // firebase
            }
        }
        else
        {
            // check manually
            String url = BusinessPrefs.getMediaUrl(getResources().getString(R.string.update_check));
            // The URL is BusinessPrefs.getMediaUrl applied to the update_check string resource.
            fetchVersionInfo(url);
        }
    }

    /**
     * Called from onResume. Restarts the Play flow only when updateAvailability() returns 3; every other value is
     * ignored.
     */
    private void resumeUpdateFlow(AppUpdateInfo appUpdateInfo)
    {
        if (appUpdateInfo.updateAvailability() == 3)
        {
            try
            {
                updateManager.startUpdateFlowForResult(appUpdateInfo, 1, this, updateRequestCode);
            }
            catch (IntentSender.SendIntentException e)
            {
                FirebaseCrashlytics.getInstance().recordException(e); // firebase
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog has only a positive button. Tapping it dismisses the dialog and opens the store
     * page for pkg through an https link; if no activity handles that, it tries a market URI, and
     * if that also fails it only reports the error. Failures while building or showing the dialog
     * are reported, not thrown.
     */
    private void showUpdateDialog(final String pkg)
    {
        try
        {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(context);
            alertDialog.setTitle(getResources().getString(R.string.title_update_app));
            alertDialog.setMessage(getResources().getString(R.string.msg_update_app));
            alertDialog.setPositiveButton(getResources().getText(R.string.action_update), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();

                    try
                    {
                        // For a pkg of com.lorbeza the link ends in details?id=com.lorbeza.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e); // firebase
                        try
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
                        }
                        catch (ActivityNotFoundException e2)
                        {
                            FirebaseCrashlytics.getInstance().recordException(e2); // firebase
                        }
                    }
                    catch (Exception e)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e); // firebase
                        e.printStackTrace();
                    }
                }
            });
            alertDialog.create().show();
        } 
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e); // firebase
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results carrying updateRequestCode are inspected here; everything else is left to
        // the superclass call above.
        if (requestCode == updateRequestCode)
        {
            if (resultCode != RESULT_OK) {
                String message = "Update flow failed! Result code: " + resultCode;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // The checker and context are assigned before either layout is chosen, because code in
            // both layouts dereferences them.
            networkChecker = new ConnectionChecker(MainActivity.this);
            context = MainActivity.this;
            activeInstance = this;

            Intent mIntent = getIntent();
            if(mIntent.getExtras() != null)
            {
                if (mIntent.getExtras().containsKey("is_topic"))
                {
                    isTopicIntent = mIntent.getExtras().getBoolean("is_topic");
                }
                else
                {
                    isTopicIntent = false;
                }
            }
            else
            {
                isTopicIntent = false;
            }

            // A screen recreated from saved state has handled its launch extras already.
            if (savedInstanceState != null)
            {
                // An extras-free copy replaces the intent, so handleIntentExtras finds nothing
                // after recreation and the editor is not opened a second time. isTopicIntent has
                // already been taken from the original extras above.
                setIntent(new Intent(mIntent).replaceExtras((Bundle) null));
            }

            if (networkChecker.isConnected())
            {
                showMainLayout();
            }
            else
            {
                showNoInternet();
            }
        }
        catch (Exception e)
        {
            // Any setup failure is reported, and the activity keeps whatever layout was set before
            // the exception.
            FirebaseCrashlytics.getInstance().recordException(e); // firebase
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy()
    {
        if (activeInstance == this)
        {
            activeInstance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            // Every resume after a connected update check queries the update state again, so
            // resumeUpdateFlow can restart the Play flow; a failed query does nothing.
            if (updateManager != null)
            {
                updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> resumeUpdateFlow(appUpdateInfo));
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e); // firebase
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET to url and runs the body through ResponseDecoder before parsing it as JSON. The
     * dialog appears only when "version_code" exceeds the fixed 11, and "version_pkg", when
     * present, replaces this app's package in the store link. For example, version_code 12 without
     * version_pkg shows the dialog for getPackageName(), while 11, a lower value or a missing key
     * shows nothing.
     */
    public void fetchVersionInfo(final String url)
    {
        try
        {
            StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    ResponseDecoder decoder = new ResponseDecoder();
                    decoder.load(response);

                    try
                    {
                        JSONObject result = new JSONObject(decoder.getResult());
                        if(result.has("version_code"))
                        {
                            int versionCode = result.getInt("version_code");
                            int currentCode = 11;

                            String pkg = getPackageName();
                            if(result.has("version_pkg"))
                            {
                                pkg = result.getString("version_pkg");
                            }

                            if(versionCode > currentCode)
                            {
                                showUpdateDialog(pkg);
                            }
                        }
                    }
                    catch (JSONException e1)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e1); // firebase
                        e1.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    error.getStackTrace();
                }

            }) {
                protected Map<String, String> getParams()
                {
                    return new HashMap<String, String>();
                }
            };


            // Offline, the request is built but never queued, so no check happens. The queue is
            // created once, on first use, and reused afterwards.
            if (networkChecker.isConnected())
            {
                if (requestQueue == null)
                {
                    requestQueue = Volley.newRequestQueue(context);
                }

                // A single attempt with a 10-second timeout; a slow or failed reply is not
                // retried.
                req.setRetryPolicy(new DefaultRetryPolicy(
                        10000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(req);
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e); // firebase
            e.printStackTrace();
        }
    }
}
