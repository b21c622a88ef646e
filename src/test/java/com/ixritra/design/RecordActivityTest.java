/*
 * Tests the record screen: the splash hand-off, the permission flow, one record cycle through
 * AddTextDialog, the file-name checks, back handling while recording, and the menu's share and
 * store links. Tests read the activity's package-visible fields mediaRecorder, listMenuItem and
 * isReady directly, so renaming those in RecordActivity breaks them. Recordings go to the
 * VoiceRecorder folder on external storage, and each test here begins with that folder absent.
 */
package com.ixritra.design;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixritra.R;
import com.ixritra.bean.BeanRecord;
import com.ixritra.dbHelper.DbHelper_Records;
import com.ixritra.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Every recording is saved here as the typed name plus .mp3.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "VoiceRecorder");

    @Test
    public void launcherShowsSplashThenOpensRecordScreen() throws Exception {
        Intent launch = getApplication().getPackageManager().getLaunchIntentForPackage("com.ixritra");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        assertEquals(RecordActivity.class.getName(), AppStart.awaitNextActivity(splash).getComponent().getClassName());
        // The splash finishes itself after starting the record screen, so back from there does not
        // return to it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void allowingPermissionsMakesTheRecordingFolder() throws Exception {
        RecordActivity activity = (RecordActivity) AppStart.launch();
        // The folder is not made until permissions are granted.
        assertFalse(folder.exists());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The shadow application is granted the same permissions, so later checks inside the
        // activity pass too.
        shadowOf(getApplication()).grantPermissions(request.requestedPermissions);
        // The results array follows requestedPermissions' order; two grants mean both are allowed.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(folder.isDirectory());
    }

    @Test
    public void denyingPermissionsAsksAgainUntilNeverAskAgainAndRecordsNothing() throws Exception {
        RecordActivity activity = (RecordActivity) AppStart.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A true rationale stands for a denial without "never ask again", so the activity asks
        // once more.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        // The second permission is denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(request, again);

        // A false rationale after a denial stands for "never ask again", so no new request is
        // made.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, false);
        activity.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertSame(again, shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(R.id.activity_record_ib_start).performClick();
        // Without permission the record button opens no dialog and creates no folder.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(folder.exists());
    }

    @Test
    public void recordingANoteSavesItsPathAndNote() throws Exception {
        RecordActivity activity = AppStart.startAllowed();
        ImageButton button = activity.findViewById(R.id.activity_record_ib_start);
        TextView status = activity.findViewById(R.id.activity_record_tv_record);
        button.performClick();
        AddTextDialog dialog = (AddTextDialog) ShadowDialog.getLatestDialog();
        EditText fileName = dialog.findViewById(R.id.activity_add_text_et_filename);
        // The suggested name is two groups of six digits joined by an underscore.
        assertTrue(fileName.getText().toString().matches("\\d{6}_\\d{6}"));
        fileName.setText("memo");
        ((EditText) dialog.findViewById(R.id.activity_add_text_et_name)).setText("Groceries");
        dialog.findViewById(R.id.activity_add_text_btn_save).performClick();

        String path = folder.getAbsolutePath() + "/memo.mp3";
        assertFalse(dialog.isShowing());
        // The recorder writes to the folder plus the typed name and .mp3.
        assertEquals(path, shadowOf(activity.mediaRecorder).getOutputPath());
        assertEquals(activity.getString(R.string.stop), status.getText().toString());
        assertEquals(R.mipmap.ic_stop, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The list menu item is hidden for as long as recording lasts.
        assertFalse(activity.listMenuItem.isVisible());

        // The second tap stops recording, and the row is stored at that point.
        button.performClick();
        // The file is created so the stored row has a file behind it when it is read back.
        new File(path).createNewFile();
        ArrayList<BeanRecord> rows = new DbHelper_Records(activity).getRecords("DESC");
        assertEquals(1, rows.size());
        assertEquals(path, rows.get(0).getRecordpath());
        assertEquals("Groceries", rows.get(0).getRecordtext());
        assertEquals(activity.getString(R.string.record), status.getText().toString());
        assertEquals(R.mipmap.ic_record, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(activity.listMenuItem.isVisible());
    }

    @Test
    public void saveRefusesAnEmptyOrTakenFileName() throws Exception {
        RecordActivity activity = AppStart.startAllowed();
        // A file already named taken.mp3 makes that name unavailable.
        new File(folder, "taken.mp3").createNewFile();
        activity.findViewById(R.id.activity_record_ib_start).performClick();
        AddTextDialog dialog = (AddTextDialog) ShadowDialog.getLatestDialog();
        EditText fileName = dialog.findViewById(R.id.activity_add_text_et_filename);

        fileName.setText("");
        dialog.findViewById(R.id.activity_add_text_btn_save).performClick();
        assertEquals(activity.getString(R.string.proper_file_name), fileName.getError().toString());
        fileName.setText("taken");
        dialog.findViewById(R.id.activity_add_text_btn_save).performClick();
        assertEquals(activity.getString(R.string.file_exists), fileName.getError().toString());
        assertTrue(dialog.isShowing());
        // mediaRecorder stays null until a save succeeds, so a refused name starts nothing.
        assertNull(activity.mediaRecorder);

        dialog.findViewById(R.id.activity_add_text_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel leaves isReady true, so the next tap opens the dialog again.
        assertTrue(activity.isReady);
    }

    @Test
    public void backWhileRecordingConfirmsAndSavesThenTwiceLeaves() throws Exception {
        RecordActivity activity = AppStart.startAllowed();
        activity.findViewById(R.id.activity_record_ib_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_add_text_btn_save).performClick();

        // The first back press during recording shows the confirmation dialog and the press-again
        // toast together.
        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.close_dialog), shadowOf(confirm).getMessage().toString());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // The positive answer stops recording, saves the row and returns isReady to true.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isReady);
        new File(shadowOf(activity.mediaRecorder).getOutputPath()).createNewFile();
        assertEquals(1, new DbHelper_Records(activity).getRecords("DESC").size());

        // Idling two seconds lets the window opened by the first press expire, so the next press
        // only warns again.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWhileRecordingStopsAndSavesBeforeLeaving() throws Exception {
        RecordActivity activity = AppStart.startAllowed();
        activity.findViewById(R.id.activity_record_ib_start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.activity_add_text_btn_save).performClick();

        // Two quick presses exit without the dialog, but still stop the recorder and save the row
        // first.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(activity.mediaRecorder).getState());
        new File(shadowOf(activity.mediaRecorder).getOutputPath()).createNewFile();
        assertEquals(1, new DbHelper_Records(activity).getRecords("DESC").size());
    }

    @Test
    public void menuLinksShareTheAppAndOpenTheStore() throws Exception {
        RecordActivity activity = AppStart.startAllowed();
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the store link constant, as plain text.
        assertEquals(Constants.AppPlayStoreLink, share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.check_for_update);
        // The update check opens the store page built from the package name.
        assertEquals(Uri.parse("market://details?id=com.ixritra"), shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(activity).clickMenuItem(R.id.other_apps);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Other apps opens a store search by publisher.
        assertEquals("market://search?q=pub:Sample+Apps+Studio", store.getDataString());
    }
}
