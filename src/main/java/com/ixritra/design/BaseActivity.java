package com.ixritra.design;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Subclasses must call setContentView before super.onCreate. onCreate first runs
 * initWidgetReference, then bindWidgetEvents, so events are bound only after the references exist.
 */
public abstract class BaseActivity extends AppCompatActivity {
    // init of the references of our screen
    public abstract void initWidgetReference();

    // bind the all events of the activity
    public abstract void bindWidgetEvents();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidgetReference();
        bindWidgetEvents();
    }

    // the manifest's version name, shown on the about screen and sent with feedback
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
