/*
 * Shared launch helpers for the Robolectric tests, plus one test that prints the first real
 * screen. launch reads the launcher activity from the manifest, builds it, waits until it starts
 * another activity and builds that one too, so tests pass through the splash as a user does.
 * startAllowed grants both permissions before launching, so the record screen can record. record
 * runs one full record cycle through the dialog, then gives the stored path a file and a duration
 * for the list screens to read.
 */
package com.ixritra.design;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixritra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, under Robolectric, and prints the record screen that the
 * splash opens. Outside the default test run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Waits, as the user does, for the activity to start the next one. */
    static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once. There are 100 polls of 100 ms, about ten seconds, before the wait fails.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        // An AssertionError makes the wait report as a test failure that names the activity.
        throw new AssertionError(activity + " started nothing");
    }

    /** Launches the manifest's launcher activity and opens the screen that it starts. */
    static Activity launch() throws Exception {
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry of the manifest, so changing
        // the launcher there changes what every test starts.
        Intent launch = getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Intent next = awaitNextActivity(Robolectric.buildActivity(launcher, launch).setup().get());
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The started intent is passed on, so any extras the launcher set reach the next screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Starts the app with both permissions allowed and returns the record screen. */
    static RecordActivity startAllowed() throws Exception {
        // The grant must come before launch, because the record screen checks permissions while it
        // is set up; RecordActivityTest shows it requesting them when they are missing.
        shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        // The cast fails with ClassCastException if the launcher leads anywhere but
        // RecordActivity.
        return (RecordActivity) launch();
    }

    /**
     * Records a note with the record button and AddTextDialog. Playing the device, it then writes
     * the file that the recorder would have written and registers the file's duration.
     */
    static File record(RecordActivity activity, String fileName, String note, long durationMs) throws IOException {
        // The first tap opens AddTextDialog, and saving there starts recording. The second tap
        // stops it, which is when RecordActivity stores the row.
        activity.findViewById(R.id.activity_record_ib_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.activity_add_text_et_filename)).setText(fileName);
        ((EditText) dialog.findViewById(R.id.activity_add_text_et_name)).setText(note);
        dialog.findViewById(R.id.activity_add_text_btn_save).performClick();
        activity.findViewById(R.id.activity_record_ib_start).performClick();
        // The path comes from the shadow of the recorder that RecordActivity configured, so the
        // file lands exactly where the app will look.
        File file = new File(shadowOf(activity.mediaRecorder).getOutputPath());
        // createNewFile makes an empty file and returns false, without error, if one already
        // exists.
        file.createNewFile();
        // The duration is keyed by the file's path, so a MediaMetadataRetriever given that path
        // reads it back, for example 65000 for 65 seconds.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        return file;
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        // The options menu exists only after setup has run onCreateOptionsMenu.
        Menu menu = shadowOf(screen).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        }
    }

    private static void printTexts(View view) {
        // Buttons and edit fields are TextViews too, so their labels and contents print. Inside a
        // hidden group every child fails isShown, so nothing in it prints.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
