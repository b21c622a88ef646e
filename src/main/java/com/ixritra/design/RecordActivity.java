/*
 * Records microphone audio into a VoiceRecorder folder on external storage and saves each finished
 * recording as a database entry. Tapping the record button while idle opens an AddTextDialog; its
 * callback calls startRecording, which builds the file path, configures the recorder through
 * MediaRecorderReady and starts the chronometer. Tapping again calls stopRecording, which releases
 * the recorder and inserts the record through DbHelper_Records. The isReady flag tells the two
 * button states apart, and the options menu is hidden while recording. Back presses either confirm
 * stopping or need a second press within two seconds to close.
 */
package com.ixritra.design;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixritra.R;
import com.ixritra.bean.BeanRecord;
import com.ixritra.callback.SaveRecordingCallback;
import com.ixritra.dbHelper.DbHelper_Records;
import com.ixritra.utility.Constants;

import java.io.File;
import java.io.IOException;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class RecordActivity extends BaseActivity{

    TextView statusText;
    ImageButton recordButton,listButton;
    EditText fileNameEditText;
    String outputFilePath = null;
    MediaRecorder mediaRecorder;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the request made in
     * requestPermission.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Assigned only in onCreateOptionsMenu, so they stay null until the menu has been created.
     */
    MenuItem listMenuItem,shareMenuItem,updateMenuItem,aboutMenuItem,otherAppsMenuItem,feedbackMenuItem;
    private Chronometer myChronometer;
    /**
     * True while idle and false while recording; it decides which branch a button tap takes.
     */
    boolean isReady = true;
    /**
     * True for two seconds after a first back press.
     */
    boolean exitPending = false;
    /**
     * Set by the dialog callback before recording starts, and inserted into the database by
     * stopRecording.
     */
    BeanRecord record;
    @Override
    public void initWidgetReference() {
    myChronometer = findViewById(R.id.activity_record_chronometer);
    recordButton = findViewById(R.id.activity_record_ib_start);
    listButton = findViewById(R.id.activity_record_ib_list);
    statusText = findViewById(R.id.activity_record_tv_record);
    fileNameEditText = findViewById(R.id.activity_add_text_et_filename);
    }

    @Override
    public void bindWidgetEvents() {

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkPermission()) {

                    if(isReady) {
                        AddTextDialog dialog = new AddTextDialog(RecordActivity.this, outputFilePath );
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.activity_add_text_dialog);
                        dialog.show();

                        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(fileNameEditText, InputMethodManager.SHOW_IMPLICIT);

                        // The callback runs when the dialog saves. The record's path at that point
                        // is only the file name, which startRecording turns into a full path.
                        dialog.setCallback(new SaveRecordingCallback() {
                            @Override
                            public void onSaveRecord(BeanRecord record) {
                                RecordActivity.this.record = record;
                                // On failure the button, status text and isReady stay in the idle
                                // state.
                                if (!startRecording(record.getRecordpath())) {
                                    return;
                                }
                                recordButton.setImageResource(R.mipmap.ic_stop);
                                statusText.setText(getString(R.string.stop));
                                isReady = false;
                            }
                        });
                        dialog.setCancelable(false);
                        // The width is applied after show() so that it covers the full screen
                        // width.
                        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                    else {
                        // The second tap on the same button ends the recording and returns the UI
                        // to the idle state.
                        stopRecording();
                        recordButton.setImageResource(R.mipmap.ic_record);
                        statusText.setText(getString(R.string.record));
                        isReady = true;
                    }
                }
                else {
                    requestPermission();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record);
        super.onCreate(savedInstanceState);
        // Either creates the recording folder at once or asks the user for both permissions.
        requestPermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dash_board, menu);
        listMenuItem = menu.findItem(R.id.activity_record_ib_list);
        updateMenuItem = menu.findItem(R.id.check_for_update);
        feedbackMenuItem = menu.findItem(R.id.feedback);
        shareMenuItem = menu.findItem(R.id.share);
        otherAppsMenuItem = menu.findItem(R.id.other_apps);
        aboutMenuItem = menu.findItem(R.id.about_us);

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * The calls must keep this order (source, then format, then encoder and output file) because
     * MediaRecorder rejects out-of-order configuration. prepare() must follow before start(). A
     * new instance is built every time because stopRecording releases the previous one.
     */
    public void MediaRecorderReady(){
        mediaRecorder=new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(outputFilePath);
    }


    private void requestPermission() {
        if(checkPermission()) {
            createRecordingFolder();
        }
        else {
            // Both permissions are requested in one call, so their results come back in this
            // order: index 0 for storage, index 1 for audio.
            ActivityCompat.requestPermissions(RecordActivity.this, new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, RequestPermissionCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RequestPermissionCode:
                // An empty result array, as when the request is interrupted, leaves everything
                // unchanged.
                if (grantResults.length > 0) {

                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (StoragePermission && RecordPermission) {
                        recordButton.setImageResource(R.mipmap.ic_record);
                        createRecordingFolder();
                    } else {
                        // Denial triggers another permission request straight away, unless each
                        // denied permission is set never to be asked again, which denies at once.
                        if ((!StoragePermission && ActivityCompat.shouldShowRequestPermissionRationale(RecordActivity.this, WRITE_EXTERNAL_STORAGE))
                                || (!RecordPermission && ActivityCompat.shouldShowRequestPermissionRationale(RecordActivity.this, RECORD_AUDIO))) {
                            requestPermission();
                        }
                        // The toast appears on every denial, including when the request is
                        // repeated.
                        Toast.makeText(RecordActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Returns true only when both storage and microphone permissions are granted.
     */
    public boolean checkPermission() {

        int firstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int secondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), RECORD_AUDIO);
        return firstPermissionResult == PackageManager.PERMISSION_GRANTED && secondPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    void createRecordingFolder() {
        File file = new File(Environment.getExternalStorageDirectory(), "VoiceRecorder");
        if (!file.exists()) {
            // The folder name must match the one startRecording puts into the output path.
            file.mkdirs();
        }
    }

    /**
     * Returns false when nothing is recording: without permission, or when prepare or start fails.
     */
    boolean startRecording(String fileName) {
        
        if(checkPermission()) {
            // Needs onCreateOptionsMenu to have run, since the menu item fields are set there.
            hideMenuItems();
            // For example, the file name "memo" becomes "<external
            // storage>/VoiceRecorder/memo.mp3".
            outputFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "VoiceRecorder" + "/" + fileName+".mp3";
            // The record keeps the full path so that the database entry points at the actual file.
            record.setRecordpath(outputFilePath);
            MediaRecorderReady();

            // The chronometer starts before prepare(); if prepare or start throws, it stops and
            // the recorder is released.
            myChronometer.setBase(SystemClock.elapsedRealtime());
            myChronometer.start();
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                // Releasing here frees the microphone; the next attempt builds a fresh recorder
                // through MediaRecorderReady.
                mediaRecorder.release();
                myChronometer.stop();
                myChronometer.setBase(SystemClock.elapsedRealtime());
                showMenuItems();
                Toast.makeText(RecordActivity.this, "Recording failed", Toast.LENGTH_SHORT).show();
                return false;
            }

            Toast.makeText(RecordActivity.this, "Recording started", Toast.LENGTH_SHORT).show();
            return true;
        }
        else {
            requestPermission();
            return false;
        }
    }

    void showMenuItems() {
        listMenuItem.setVisible(true);
        shareMenuItem.setVisible(true);
        updateMenuItem.setVisible(true);
        aboutMenuItem.setVisible(true);
        otherAppsMenuItem.setVisible(true);
        feedbackMenuItem.setVisible(true);
    }
    void hideMenuItems() {
        listMenuItem.setVisible(false);
        shareMenuItem.setVisible(false);
        updateMenuItem.setVisible(false);
        aboutMenuItem.setVisible(false);
        otherAppsMenuItem.setVisible(false);
        feedbackMenuItem.setVisible(false);
    }

    /**
     * Expects a recorder that has been started; stop() and then release() leave it unusable, and
     * the chronometer is reset to zero before the record is inserted.
     */
    void stopRecording() {
        showMenuItems();
        myChronometer.stop();
        mediaRecorder.stop();
        mediaRecorder.release();
        Toast.makeText(RecordActivity.this, "Recording Completed", Toast.LENGTH_SHORT).show();
        myChronometer.setBase(SystemClock.elapsedRealtime());
        new DbHelper_Records(RecordActivity.this).insert(record);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The list item is handled by this switch and every other item by the if-chain below;
        // super is called in all cases.
        switch (item.getItemId()) {
            case R.id.activity_record_ib_list:
                startActivity(new Intent(this,PlayerListActivity.class));
        }
        if (item.getItemId() == R.id.check_for_update) {
            // The market URI with this app's package name opens its store page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + this.getPackageName())));
        } else if (item.getItemId() == R.id.feedback) {
            startActivity(new Intent(this, ActivityFeedback.class));
        } else if (item.getItemId() == R.id.share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Shares the fixed promotional text from Constants as plain text.
            intent.putExtra(Intent.EXTRA_TEXT, Constants.AppPlayStoreLink);
            startActivity(intent);
        } else if (item.getItemId() == R.id.other_apps) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample+Apps+Studio")));
        } else if (item.getItemId() == R.id.about_us) {
            startActivity(new Intent(RecordActivity.this, ActivityDeveloper.class));
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // While recording, a confirmation dialog appears; the double-press check below still runs
        // in the same call.
        if(!isReady){
            AlertDialog.Builder builder = new AlertDialog.Builder(RecordActivity.this);
            builder.setMessage(getString(R.string.close_dialog));
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Yes" performs the same stop and reset as the record button's second tap.
                    stopRecording();
                    recordButton.setImageResource(R.mipmap.ic_record);
                    statusText.setText(getString(R.string.record));
                    isReady = true;
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
            builder.create().show();
        }

        // A second back press within two seconds closes the activity, stopping and saving a
        // recording first
        if (exitPending) {
            // Stops and saves only if a recording is still running.
            if (!isReady) {
                stopRecording();
            }
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            // After 2000 ms the flag is cleared, so a later press counts as a first press again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }

            }, 2000);
        }
    }
}
