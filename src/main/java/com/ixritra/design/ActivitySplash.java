/*
 * Shows the splash layout, starts Crashlytics reporting through Fabric, and locks the screen to
 * portrait and full screen. After a three-second pause on a background thread it opens
 * RecordActivity, then finishes itself so Back does not return to the splash.
 */
package com.ixritra.design;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixritra.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class ActivitySplash extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because BaseActivity.onCreate calls
        // initWidgetReference and bindWidgetEvents, and those would otherwise find no views.
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        configureWindow();
        openRecordActivityDelayed();
    }

    @Override
    public void initWidgetReference() {

    }

    @Override
    public void bindWidgetEvents() {

    }

    void openRecordActivityDelayed() {
        //Inline class Runnable:
        new Thread(new Runnable() {
            public void run() {
                try {
                    // If the sleep is interrupted, the catch skips the launch and the splash stays
                    // on screen.
                    Thread.sleep(3000);     //This is Delay
                    Intent intent = new Intent(ActivitySplash.this, RecordActivity.class);
                    startActivity(intent);
                    ActivitySplash.this.finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();         //We start the new Thread
    }


    void configureWindow() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
