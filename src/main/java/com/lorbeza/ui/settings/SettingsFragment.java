/*
 * Builds the settings screen and wires each row to one action: logging out, opening the privacy
 * policy page, help, order history, rating the app or sharing it. onCreateView captures the
 * context, the activity and a connectivity checker before it attaches the listeners, and each
 * click handler reads one of them, so no handler can run before that setup.
 */
package com.lorbeza.ui.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.lorbeza.BusinessPrefs;
import com.lorbeza.HelpActivity;
import com.lorbeza.LoginActivity;
import com.lorbeza.MainActivity;
import com.lorbeza.OrderListActivity;
import com.lorbeza.R;
import com.lorbeza.common.GalleryHelper;

import core.ConnectionChecker;

public class SettingsFragment extends Fragment {

    Context context;
    Activity activity;

    /**
     * Static, so a new checker replaces the shared one each time the view is created.
     */
    static ConnectionChecker connectivity;
    LinearLayout logoutLayout, privacyLayout, helpLayout, shareLayout, rateLayout, orderHistoryLayout;
    AppCompatTextView versionText;

    /**
     * Wipes stored preferences, opens login in a fresh task that clears the back stack, and
     * finishes the main activity, so no session screen stays reachable.
     */
    private void logout(View view){
        BusinessPrefs.clearPrefs(context);

        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        MainActivity.activeInstance.finish();
    }

    private void openPrivacyPolicy(View view){
        // The browser opens only when connected; otherwise a no-internet toast is shown and
        // nothing starts.
        if (connectivity.isConnected()) {
            Uri uri = Uri.parse(getResources().getString(R.string.url_privacy));
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
            launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(launchBrowser);
        } else {
            GalleryHelper.showCustomToast(activity, getResources().getString(R.string.no_internet));
        }
    }

    private void openHelp(View view){
        try {
            Intent intent = new Intent(context, HelpActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the store's web page first and falls back to the market: scheme when no activity
     * handles the link; if neither works, the failure is only logged.
     */
    private void rateApp(View view){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void shareApp(View view){
        String packageLink = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        // The shared text is the store link, a blank line, then the share message; the chooser
        // lets the user pick the target app.
        String shareBody = packageLink + "\n\n" + activity.getResources().getString(R.string.msg_share);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.title_share_with)));
    }

    private void openOrderHistory(View view){
        try {
            Intent intent = new Intent(context, OrderListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        activity = getActivity();
        connectivity = new ConnectionChecker(context);

        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        privacyLayout = view.findViewById(R.id.llPrivacyPolicy);
        helpLayout =  view.findViewById(R.id.llHelp);
        shareLayout =  view.findViewById(R.id.llShareApp);
        rateLayout =  view.findViewById(R.id.llRateApp);
        orderHistoryLayout =  view.findViewById(R.id.llOrderHistory);
        logoutLayout =  view.findViewById(R.id.llLogout);

        versionText = view.findViewById(R.id.txtVersionName);

        try {
            versionText.setText("2.3");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are attached only after every view is found, so each row's click goes to its
        // matching private handler.
        logoutLayout.setOnClickListener(this::logout);
        privacyLayout.setOnClickListener(this::openPrivacyPolicy);
        helpLayout.setOnClickListener(this::openHelp);
        rateLayout.setOnClickListener(this::rateApp);
        shareLayout.setOnClickListener(this::shareApp);
        orderHistoryLayout.setOnClickListener(this::openOrderHistory);

        return view;
    }
}
