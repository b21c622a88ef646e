/*
 * Fills the about screen and makes its contacts tappable. initWidgetReference looks up the three
 * text views and writes the version and the two contact constants into them. bindWidgetEvents
 * reads those same fields, so it has to run after initWidgetReference. A tap on the email row
 * hands off to a mail app, and a tap on the mobile row opens the dialer.
 */
package com.ixritra.design;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixritra.R;
import com.ixritra.utility.Constants;

/**
 * About us: the app's name and version, and the contact email and mobile, which a tap mails or
 * dials.
 */
public class ActivityDeveloper extends BaseActivity {

    TextView versionText, emailText, mobileText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place ahead of any view lookup in
        // initWidgetReference.
        setContentView(R.layout.activity_developer);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initWidgetReference() {
        versionText = findViewById(R.id.activity_developer_tv_version);
        emailText = findViewById(R.id.activity_developer_tv_email);
        mobileText = findViewById(R.id.activity_developer_tv_mobile);
        versionText.setText("Version " + getVersionName());
        emailText.setText(Constants.ASWDCEmailAddress);
        mobileText.setText(Constants.AdminMobileNo);
    }

    @Override
    public void bindWidgetEvents() {
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto: URI lets only mail apps answer, and the address
                // arrives already filled in.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Constants.ASWDCEmailAddress)));
            }
        });
        mobileText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number entered; it places no call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Constants.AdminMobileNo)));
            }
        });
    }
}
