/*
 * Launch screen that prepares app state and then sends the user to the right next screen. onCreate
 * loads a cached messaging token and fetches one only when it is blank. On Android Q and later it
 * starts PreloadTask at once; on older versions it first needs storage and internet permissions,
 * and onRequestPermissionsResult resumes the same path once they are granted. PreloadTask creates
 * external-storage folders on pre-Q devices and records the screen size into BusinessPrefs off the
 * main thread. Back on the main thread it creates the notification channel, picks the Login,
 * BusinessType or Main screen from login and business state, forwards any notification extras, and
 * finishes the splash.
 */
package com.lorbeza;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;

public class SplashActivity extends AppCompatActivity
{
    /**
     * Both paths are set only by createAppFolders on pre-Q devices; on Q and later they stay null.
     */
    public String packageFolderPath;
    public String appFolderPath;

    private void createAppFolders()
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            appFolderPath = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_folder);
            // The package folder path joins the storage root, folder_path and the package name
            // with no separator added, unlike appFolderPath, so folder_path must carry its own
            // slashes.
            packageFolderPath = Environment.getExternalStorageDirectory().toString() + getResources().getString(R.string.folder_path) + getPackageName();
            File file = new File(packageFolderPath);
            // mkdirs also creates missing parent directories; an existing directory is left alone
            // and the result of mkdirs is not checked.
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            file = new File(appFolderPath);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
    }

    private void saveFirebaseToken(Task task)
    {
        // When the task failed nothing is saved, so the pref stays blank and onCreate requests a
        // token again on the next launch.
        if (!task.isSuccessful()) {
            return;
        }
        // getResult is cast to String and kept in Global for this run and in prefs for later
        // launches; UserNotifications.onNewToken writes the same pref key.
        Global.firebaseToken = (String) task.getResult();
        BusinessPrefs.saveStringPref("firebase_token", Global.firebaseToken, SplashActivity.this);
    }

    private void requestStoragePermissions()
    {
        // Request code 1 is the value onRequestPermissionsResult matches, and the order read,
        // write, internet is the order its grantResults indexes assume.
        ActivityCompat.requestPermissions(
            this,
            new String[]{"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.INTERNET"},
            1);
    }

    /**
     * True only when all three permissions are granted; any one missing sends onCreate to
     * requestStoragePermissions instead of preloading.
     */
    public boolean hasStoragePermissions()
    {
        int readStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),"android.permission.READ_EXTERNAL_STORAGE");
        int writeStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(),"android.permission.WRITE_EXTERNAL_STORAGE");
        int internetPermission = ContextCompat.checkSelfPermission(getApplicationContext(),"android.permission.INTERNET");

       return ((readStoragePermission == PackageManager.PERMISSION_GRANTED) && (writeStoragePermission == PackageManager.PERMISSION_GRANTED)
            && (internetPermission == PackageManager.PERMISSION_GRANTED));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            // The cached token is read first so launches that already stored one skip the network
            // request; the request is asynchronous, so navigation never waits for it.
            Global.firebaseToken = BusinessPrefs.getStringPref("firebase_token", SplashActivity.this);
            if (BusinessPrefs.isBlankValue(Global.firebaseToken)) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> saveFirebaseToken(task));
            }
            // On Q and later no permission is checked and preloading starts at once; below Q it
            // starts only when all three permissions are already held, otherwise it waits for the
            // permission result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                new PreloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if (hasStoragePermissions()) {
                new PreloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                requestStoragePermissions();
            }
        } catch (Exception e) {
            // If the failure comes before PreloadTask is started, the splash stays on screen
            // without navigating.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 1) {
            // An empty result means the request was interrupted; the splash then stays without
            // navigating or asking again.
            if (grantResults.length <= 0) {
                return;
            }
            boolean readStorageAllowed = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeStorageAllowed = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean connectionsAllowed = grantResults[2] == PackageManager.PERMISSION_GRANTED;
            // All three grants lead to preloading; if one was denied but the system still allows a
            // rationale for either storage permission, the same request is simply shown again.
            if (readStorageAllowed && writeStorageAllowed && connectionsAllowed) {
                new PreloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                requestStoragePermissions();
            } else {
                // Denied with "don't ask again": a new request would be denied at once, so the
                // splash closes instead of asking forever.
                finish();
            }
        }
    }

    /**
     * Runs on the shared thread pool so folder creation does not block the UI thread; because
     * doInBackground catches its exceptions, onPostExecute still runs and navigates when folder
     * creation or metrics fail.
     */
    private class PreloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                createAppFolders();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // Height goes to screenHeight and width to screenWidth.
                BusinessPrefs.screenHeight = displayMetrics.heightPixels;
                BusinessPrefs.screenWidth = displayMetrics.widthPixels;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            try {
                // Notification channels exist only from O on; creating a channel whose id already
                // exists does not add a second one, so this can run on every launch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id doubles as its visible name,
                    // and UserNotifications posts to this same id.
                    NotificationChannel notificationChannel = new NotificationChannel(getResources().getString(R.string.default_notification_channel_id), getResources().getString(R.string.default_notification_channel_id), NotificationManager.IMPORTANCE_HIGH);
                    getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Intent intent = getIntent();
                // Extras can come from a notification tap; only the first key found counts, in the
                // order festival, category, topic, and id is read even when none of those keys is
                // present.
                boolean isFestival = false;
                boolean isCategory = false;
                boolean isTopic = false;
                String id = "";
                if (intent.getExtras() != null) {
                    id = getIntent().getExtras().getString("id");
                    if (getIntent().getExtras().containsKey("is_festival")) {
                        isFestival = true;
                    } else if (getIntent().getExtras().containsKey("is_category")) {
                        isCategory = true;
                    } else if (getIntent().getExtras().containsKey("is_topic")) {
                        isTopic = true;
                    }
                }
                Intent nextIntent;
                // Logged in with a first business goes to MainActivity carrying the forwarded
                // extras; logged in without one goes to BusinessTypeActivity with is_add_more
                // false; not logged in goes to LoginActivity, where any notification extras are
                // dropped.
                if (BusinessPrefs.isLoggedIn(getApplicationContext())) {
                    if (BusinessPrefs.isFirstBusinessExist(getApplicationContext())) {
                        nextIntent = new Intent(SplashActivity.this, MainActivity.class);
                        if (isFestival) {
                            nextIntent.putExtra("is_festival", true);
                            nextIntent.putExtra("id", id);
                        } else if (isCategory) {
                            nextIntent.putExtra("is_category", true);
                            nextIntent.putExtra("id", id);
                        } else if (isTopic) {
                            nextIntent.putExtra("is_topic", true);
                            nextIntent.putExtra("id", id);
                        }
                    } else {
                        nextIntent = new Intent(SplashActivity.this, BusinessTypeActivity.class);
                        nextIntent.putExtra("is_add_more", false);
                    }
                } else {
                    nextIntent = new Intent(SplashActivity.this, LoginActivity.class);
                }
                // finish removes the splash from the back stack, so Back from the next screen does
                // not return here; the fade replaces the default transition.
                startActivity(nextIntent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
