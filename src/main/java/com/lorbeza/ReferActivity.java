/*
 * Shows the referral link saved under user_referral_url and offers three actions on it. The
 * bouncing how-it-works text opens WebViewActivity with a help page when online, the button shares
 * the link through a chooser, and a tap on the link copies it to the clipboard. Any exception
 * during setup is reported to Crashlytics and logged, leaving the screen only partly wired.
 */
package com.lorbeza;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.lorbeza.common.GalleryHelper;

import core.ConnectionChecker;

public class ReferActivity extends AppCompatActivity {

    Button referBtn;
    AppCompatTextView howWorkBtn, referLinkTxt;

    ConnectionChecker networkChecker;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            context = this;

            networkChecker = new ConnectionChecker(this);

            setContentView(R.layout.activity_refer);

            referBtn = findViewById(R.id.btnRefer);
            howWorkBtn = findViewById(R.id.txtHowItWork);
            referLinkTxt = findViewById(R.id.txtReferLink);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_anim);

            howWorkBtn.startAnimation(animation);

            // Share and copy read the link back from this text view, so they act on whatever is
            // displayed here.
            String referLink = BusinessPrefs.getStringPref("user_referral_url", context);
            referLinkTxt.setText(referLink);

            howWorkBtn.setOnClickListener(view -> {
                onHowItWorkClick(view);
            });

            referBtn.setOnClickListener(view -> {
                shareReferLink(view);
            });

            referLinkTxt.setOnClickListener(view -> {
                copyReferLink(view);
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    private void onHowItWorkClick(View view) {

        // When offline, a no-internet toast shows instead of opening the page.
        if (networkChecker.isConnected()) {

            Intent i = new Intent(context, WebViewActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("url", getResources().getString(R.string.url_refer_earn));
            i.putExtra("title", getResources().getString(R.string.title_how_it_works));
            startActivity(i);

        }  else GalleryHelper.showCustomToast(this, getResources().getString(R.string.no_internet));
    }

    private void shareReferLink(View view) {

        String referLink = referLinkTxt.getText().toString();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The fixed invitation text comes first, followed by a newline and the link.
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                "Hey guys. I am using PosterPal for my business marketing on social media. It's a creative branding app that provides my brand with daily marketing images. I highly recommend using it.\n" + referLink);
        sendIntent.setType("text/plain");

        // The chooser asks the user to pick the receiving app each time, under the Invite Friends
        // title.
        Intent shareIntent = Intent.createChooser(sendIntent, "Invite Friends");

        startActivity(shareIntent);
    }

    private void copyReferLink(View view) {

        // The clip's label is Invite Friends and its text is the displayed link; the snackbar is
        // anchored to the tapped view.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Invite Friends", referLinkTxt.getText().toString());
        clipboard.setPrimaryClip(clip);

        Snackbar snackbar = Snackbar.make(view, "Copied to Clipboard", Snackbar.LENGTH_SHORT);

        snackbar.show();
    }
}
