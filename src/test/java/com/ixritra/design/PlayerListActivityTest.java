/*
 * Tests the recordings list opened from the record screen's menu. Each test records files through
 * AppStart.record, opens PlayerListActivity and reads rows by asking the adapter for views
 * directly. Rows come from DbHelper_Records, and only those whose file still exists are shown.
 * Each row has a name, an optional note, the modification date and a duration read from the file's
 * metadata. The options menu re-sorts by name or date. Each row's popup menu deletes, renames or
 * shares, and playing or sharing hands out FileProvider content URIs.
 */
package com.ixritra.design;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixritra.R;
import com.ixritra.adapter.RecordAdapter;
import com.ixritra.bean.BeanRecord;
import com.ixritra.dbHelper.DbHelper_Records;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerListActivityTest {

    /** FileProvider keeps each authority's roots in a static, which outlives one test's storage. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static map is reached by reflection; if the support library renames the
        // field, every test fails here with NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static PlayerListActivity openList(RecordActivity recorder) {
        // The menu item id activity_record_ib_list starts PlayerListActivity, and its intent is
        // the next started one.
        shadowOf(recorder).clickMenuItem(R.id.activity_record_ib_list);
        return Robolectric.buildActivity(PlayerListActivity.class, shadowOf(recorder).getNextStartedActivity()).setup().get();
    }

    private static View row(PlayerListActivity list, int position) {
        ListView listView = list.findViewById(R.id.listView);
        // A null convertView makes the adapter inflate a fresh row on every call. Such a row
        // reflects the adapter's current data but is not the view on screen.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static void rowMenu(PlayerListActivity list, int position, int action) {
        row(list, position).findViewById(R.id.record_list_iv_menu).performClick();
        // performIdentifierAction runs the popup's click listener just as a tap on that item
        // would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(action, 0);
    }

    private static String[] names(PlayerListActivity list) {
        ListView listView = list.findViewById(R.id.listView);
        String[] names = new String[listView.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Names come from the adapter's BeanRecord paths in adapter order, so they follow any
            // sort.
            names[i] = new File(((BeanRecord) listView.getAdapter().getItem(i)).getRecordpath()).getName();
        }
        return names;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsRecordingsWhoseFileExistsNewestFirst() throws Exception {
        RecordActivity recorder = AppStart.startAllowed();
        // 65000 ms shows as 1:05 and 5000 ms as 00:05. Under a minute the minutes are padded to
        // two digits; from one minute on they are not.
        File first = AppStart.record(recorder, "first", "Groceries", 65_000);
        AppStart.record(recorder, "second", "", 5_000);
        // The row for "gone" is stored but its file is deleted, so the list must leave it out.
        AppStart.record(recorder, "gone", "lost", 1_000).delete();
        PlayerListActivity list = openList(recorder);

        // Newest first: "second" was recorded after "first", and "gone" is missing.
        assertArrayEquals(new String[]{"second.mp3", "first.mp3"}, names(list));
        // An empty note hides the text view rather than showing a blank line.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.record_list_tv_text).getVisibility());
        assertEquals("00:05", text(row(list, 0), R.id.record_list_tv_duration));
        View row = row(list, 1);
        assertEquals("first.mp3", text(row, R.id.record_list_tv_name));
        assertEquals("Groceries", text(row, R.id.record_list_tv_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.record_list_tv_text).getVisibility());
        // The date comes from the file's lastModified in dd-MM-yyyy HH:mm:ss, not from the moment
        // of recording.
        assertEquals(DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date(first.lastModified())).toString(), text(row, R.id.record_list_tv_date));
        assertEquals("1:05", text(row, R.id.record_list_tv_duration));
        // tv_empty stays hidden while the list has rows.
        assertEquals(View.GONE, list.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void listShowsZeroDurationForAnEmptyOrUnreadableFile() throws Exception {
        RecordActivity recorder = AppStart.startAllowed();
        AppStart.record(recorder, "empty", "", 1_000);
        File unreadable = AppStart.record(recorder, "unreadable", "", 1_000);
        // reset drops every duration registered so far, so "empty" has no metadata, and the
        // unreadable path throws when set as a data source. Both cases must show 00:00 rather than
        // fail.
        ShadowMediaMetadataRetriever.reset();
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable.getPath()), new IllegalArgumentException());
        PlayerListActivity list = openList(recorder);

        assertEquals("00:00", text(row(list, 0), R.id.record_list_tv_duration));
        assertEquals("00:00", text(row(list, 1), R.id.record_list_tv_duration));
    }

    @Test
    public void msToStringGivesSecondsMinutesAndHours() {
        assertEquals("00:07", RecordAdapter.msToString(7_000));
        assertEquals("12:00", RecordAdapter.msToString(720_000));
        // 3665000 ms is 1 h 1 min 5 s. An hour adds a leading unpadded hour field, and the minutes
        // are then padded, giving 1:01:05.
        assertEquals("1:01:05", RecordAdapter.msToString(3_665_000));
    }

    @Test
    public void sortMenuOrdersByNameAndDate() throws Exception {
        RecordActivity recorder = AppStart.startAllowed();
        AppStart.record(recorder, "b", "", 1_000);
        AppStart.record(recorder, "a", "", 1_000);
        AppStart.record(recorder, "c", "", 1_000);
        PlayerListActivity list = openList(recorder);
        // The default is newest first; recording b, a, c gives c, a, b.
        assertArrayEquals(new String[]{"c.mp3", "a.mp3", "b.mp3"}, names(list));
        // dse sorts by name descending and ase ascending.
        shadowOf(list).clickMenuItem(R.id.action_name_dse);
        assertArrayEquals(new String[]{"c.mp3", "b.mp3", "a.mp3"}, names(list));
        shadowOf(list).clickMenuItem(R.id.action_name_ase);
        assertArrayEquals(new String[]{"a.mp3", "b.mp3", "c.mp3"}, names(list));
        // Ascending date gives the recording order b, a, c.
        shadowOf(list).clickMenuItem(R.id.action_date_ase);
        assertArrayEquals(new String[]{"b.mp3", "a.mp3", "c.mp3"}, names(list));
        shadowOf(list).clickMenuItem(R.id.action_date_dse);
        assertArrayEquals(new String[]{"c.mp3", "a.mp3", "b.mp3"}, names(list));
    }

    @Test
    public void tappingARowOffersPlayersTheContentUri() throws Exception {
        RecordActivity recorder = AppStart.startAllowed();
        AppStart.record(recorder, "memo", "", 1_000);
        PlayerListActivity list = openList(recorder);
        ListView listView = list.findViewById(R.id.listView);
        // The row and position are passed to the list's item click listener, position 0 being the
        // only recording.
        listView.performItemClick(row(list, 0), 0, 0);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_VIEW intent under EXTRA_INTENT.
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/mp3", play.getType());
        // The authority is com.ixritra.provider and the path segment is recordings, followed by
        // the file name.
        assertEquals(Uri.parse("content://com.ixritra.provider/recordings/memo.mp3"), play.getData());
        // The read grant lets the chosen player open the content URI without its own storage
        // permission.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteAfterASortRemovesRowFileAndEntryThenShowsEmptyText() throws Exception {
        RecordActivity recorder = AppStart.startAllowed();
        File file = AppStart.record(recorder, "only", "", 1_000);
        PlayerListActivity list = openList(recorder);
        // Sorting first shows that delete still finds the right row and entry after the adapter's
        // list has been reordered.
        shadowOf(list).clickMenuItem(R.id.action_name_ase);

        rowMenu(list, 0, R.id.action_delete);
        // The negative button must leave the file in place.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dialog's click handling and dismissal run before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(file.exists());
        rowMenu(list, 0, R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(file.exists());
        assertEquals(0, names(list).length);
        // The toast text ends with a space, so the match is exact.
        assertEquals("Recording Deleted Successfully ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());
        // The file is recreated first, so a leftover database entry could not be hidden by a
        // missing-file filter.
        file.createNewFile();
        assertTrue(new DbHelper_Records(list).getRecords("DESC").isEmpty());
    }

    @Test
    public void renameMovesTheFileAndItsRow() throws Exception {
        RecordActivity recorder = AppStart.startAllowed();
        File old = AppStart.record(recorder, "old", "Groceries", 1_000);
        PlayerListActivity list = openList(recorder);
        rowMenu(list, 0, R.id.action_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.activity_rename_et_name);
        // The dialog offers the current name without the .mp3 extension.
        assertEquals("old", name.getText().toString());
        name.setText("new");
        rename.findViewById(R.id.activity_rename_btn_rename).performClick();

        // The renamed file keeps its folder, and .mp3 is added to the typed name.
        File renamed = new File(old.getParent(), "new.mp3");
        assertFalse(rename.isShowing());
        assertFalse(old.exists());
        assertTrue(renamed.exists());
        assertArrayEquals(new String[]{"new.mp3"}, names(list));
        ArrayList<BeanRecord> rows = new DbHelper_Records(list).getRecords("DESC");
        // The stored path follows the file, and the note survives the rename.
        assertEquals(renamed.getPath(), rows.get(0).getRecordpath());
        assertEquals("Groceries", rows.get(0).getRecordtext());
    }

    @Test
    public void renameRefusesEmptyMp3AndTakenNamesAndAFailedMoveAndCancelAsksFirst() throws Exception {
        RecordActivity recorder = AppStart.startAllowed();
        File a = AppStart.record(recorder, "a", "", 1_000);
        AppStart.record(recorder, "b", "", 1_000);
        PlayerListActivity list = openList(recorder);
        // Position 1 is "a", since "b" is newer.
        rowMenu(list, 1, R.id.action_rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.activity_rename_et_name);
        View renameButton = rename.findViewById(R.id.activity_rename_btn_rename);

        name.setText("");
        // An empty name is refused with proper_file_name, and the dialog stays open.
        renameButton.performClick();
        assertEquals(list.getString(R.string.proper_file_name), name.getError().toString());
        // A name ending in .MP3 is flagged as it is typed, before any click.
        name.setText("x.MP3");
        assertEquals(list.getString(R.string.error_file_name), name.getError().toString());
        // Clicking with that name still refuses it, now with proper_file_name.
        renameButton.performClick();
        assertEquals(list.getString(R.string.proper_file_name), name.getError().toString());
        name.setText("b");
        renameButton.performClick();
        // The name of an existing recording is refused with file_exists; nothing moves, and the
        // list keeps its order.
        assertEquals(list.getString(R.string.file_exists), name.getError().toString());
        assertTrue(rename.isShowing());
        assertTrue(a.exists());
        assertArrayEquals(new String[]{"b.mp3", "a.mp3"}, names(list));
        // With "a" deleted the move fails, so rename_failed shows and the database still points at
        // a.mp3.
        a.delete();
        name.setText("c");
        renameButton.performClick();
        assertEquals(list.getString(R.string.rename_failed), name.getError().toString());
        assertTrue(rename.isShowing());
        // The file is recreated so the stored entry can be read back; in ASC order "a" comes
        // first.
        a.createNewFile();
        assertEquals(a.getPath(), new DbHelper_Records(list).getRecords("ASC").get(0).getRecordpath());

        // Cancel does not close at once; it asks with close_dialog, and only the positive answer
        // closes.
        rename.findViewById(R.id.activity_rename_btn_cancel).performClick();
        assertEquals(list.getString(R.string.close_dialog), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(rename.isShowing());
    }

    @Test
    public void shareSendsTheRecordingAsAStream() throws Exception {
        RecordActivity recorder = AppStart.startAllowed();
        AppStart.record(recorder, "memo", "", 1_000);
        PlayerListActivity list = openList(recorder);
        rowMenu(list, 0, R.id.action_share);
        // Share also goes through a chooser whose EXTRA_INTENT holds the send intent.
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertEquals(Uri.parse("content://com.ixritra.provider/recordings/memo.mp3"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
