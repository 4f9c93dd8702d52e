/*
 * Holds process-wide state as static fields that other screens read and write directly, and fills
 * in the server addresses when the application starts. Application.onCreate runs before any
 * activity, so the URL fields and storagePath are set by the time a screen reads them. Until then
 * they are empty strings.
 */
package com.lorbeza;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.lorbeza.common.ProtocolCipher;

import java.io.File;
import java.util.ArrayList;

import model.Business;
import model.ConfigHolder;
import model.LanguageItem;

/**
 * The application: app-wide state, the server addresses and the protocol cipher.
 */
public class Global extends Application {

    private static Context appContext;
    private static ArrayList<Business> storedItems = new ArrayList<>();
    private static int timeoutMinutes;

    public static String firebaseToken = "";
    public static ProtocolCipher cipher = new ProtocolCipher();
    public static String baseUrl = "";
    public static String apiUrl = "";
    public static String folderName = "logos/";
    public static String storagePath = "";
    public static String guestHomeUrl = "";
    public static String homeUrl = "";
    public static String saveBusinessUrl = "";
    public static ConfigHolder consentHelper = new ConfigHolder();
    public static ArrayList<LanguageItem> languages = new ArrayList<>();
    public static int selectedLanguageId;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        baseUrl = getString(R.string.server_url);
        // Concatenated without a separator, so a server_url ending in "/" yields a path ending in
        // "/api/".
        apiUrl = baseUrl + "api/";
        // Absolute path of an app folder inside internal storage; the folder itself is not created
        // here.
        storagePath = new File(getFilesDir(), getString(R.string.app_folder)).getAbsolutePath();
        homeUrl = BusinessPrefs.getImageUrl(getString(R.string.home));
        guestHomeUrl = BusinessPrefs.getImageUrl(getString(R.string.guest_home));
        saveBusinessUrl = BusinessPrefs.getImageUrl(getString(R.string.save_business));
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static ArrayList<Business> getStoredItems() {
        return storedItems;
    }

    public static void setStoredItems(ArrayList<Business> items) {
        // Keeps the caller's list object rather than a copy.
        storedItems = items;
    }

    public static int getTimeoutMinutes() {
        return timeoutMinutes;
    }

    public static void setTimeoutMinutes(int minutes) {
        timeoutMinutes = minutes;
    }

    /**
     * Asks the ads service for consent, then marks the plan holder set up.
     */
    public static void initConsent(Activity activity, Context context) {
        // The callback runs once the Mobile Ads SDK finishes initializing, so consentHelper reads
        // as not initialized until then.
        MobileAds.initialize(context, status -> consentHelper.setInitialized(true));
    }
}
