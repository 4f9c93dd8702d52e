/*
 * Collects a country code and a mobile number, checks that neither is blank, and hands both to
 * VerifyPhoneActivity. The static instance is set on create so that screen can close this one. It
 * is cleared on destroy only when it still points here.
 */
package com.lorbeza;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks for the country code and mobile number, then opens the code check.
 */
public class LoginActivity extends AppCompatActivity
{
    /**
     * Lets VerifyPhoneActivity finish this screen once the login succeeds.
     */
    public static LoginActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        instance = this;

        final EditText codeText = findViewById(R.id.edtCountryCode);
        final EditText mobileText = findViewById(R.id.edtMobile);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String code = codeText.getText().toString().trim();
                String mobile = mobileText.getText().toString().trim();
                // The fields are checked in order, and only the first blank one is flagged per
                // tap; values are trimmed both before the check and before being passed on.
                if (BusinessPrefs.isBlankValue(code)) {
                    codeText.setError(getResources().getString(R.string.msg_enter_country_code));
                    return;
                }
                if (BusinessPrefs.isBlankValue(mobile)) {
                    mobileText.setError(getResources().getString(R.string.msg_enter_mobile));
                    return;
                }
                Intent intent = new Intent(LoginActivity.this, VerifyPhoneActivity.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("code", code);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A newer LoginActivity may have replaced the reference; only our own is cleared.
        if (instance == this) {
            instance = null;
        }
    }
}
