/*
 * Binds each saved recording to a list row in PlayerListActivity and handles the row's popup menu.
 * getView fills a row from a BeanRecord: the audio duration read through MediaMetadataRetriever
 * and formatted by msToString, the file's last-modified time, the file name and the note. The menu
 * can delete a recording from the database, the disk and the list after a confirmation. It can
 * also open CustomDialogClass to rename the recording, or share the file through a FileProvider
 * URI. The list given to the constructor is the adapter's own item list, so removing from dataSet
 * changes what is shown once notifyDataSetChanged runs.
 */
package com.ixritra.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.ixritra.R;
import com.ixritra.bean.BeanRecord;
import com.ixritra.dbHelper.DbHelper_Records;
import com.ixritra.design.CustomDialogClass;
import com.ixritra.design.PlayerListActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter for handling PlayerListActivity RecordingList
 */

public class RecordAdapter extends ArrayAdapter<BeanRecord> {

    /**
     * Holds the same ArrayList object that the constructor hands to ArrayAdapter, so the delete
     * action's remove() shrinks the adapter's own items as well.
     */
    public ArrayList<BeanRecord> dataSet = new ArrayList<BeanRecord>();
    PlayerListActivity activity;
    DbHelper_Records dbHelper;
    private int lastPosition = -1;

    /**
     * Init method for handling data and its associated views
     * @param data  Data set and Name is data
     * @param a     A for Activity reference
     */
    public RecordAdapter(ArrayList<BeanRecord> data, PlayerListActivity a) {
        // The row layout passed here is the same one getView inflates itself.
        super(a, R.layout.record_list_pattern, data);
        this.dataSet = data;
        this.activity=a;
        this.dbHelper = new DbHelper_Records(activity);
    }

    /**
     * ViewHolder for setting view of the list
     */
    private static class  ViewHolder{
        /**
         * Child views of one row, looked up once when the row is inflated and then reached again
         * through the row's tag when the list recycles it.
         */
        TextView nameText;
        TextView recordText;
        ImageView menuIcon;
        TextView dateText;
        TextView durationText;
    }

    /**
     * Method for setting components of the list view item.
     * @param position
     * @param convertView
     * @param parent
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final BeanRecord record = getItem(position);
        ViewHolder  viewHolder; // view lookup cache stored in tag

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is stored as the tag for later reuse.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.record_list_pattern, parent, false);
            viewHolder.nameText= convertView.findViewById(R.id.record_list_tv_name);
            viewHolder.recordText = convertView.findViewById(R.id.record_list_tv_text);
            viewHolder.menuIcon = convertView.findViewById(R.id.record_list_iv_menu);
            viewHolder.dateText = convertView.findViewById(R.id.record_list_tv_date);
            viewHolder.durationText = convertView.findViewById(R.id.record_list_tv_duration);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        lastPosition = position;

        // The duration comes from the audio file's metadata on every bind. It arrives as a string
        // of milliseconds; an empty or unreadable file has none and shows zero. The retriever is
        // released right after the read to free its native resources.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String durationStr = null;
        try {
            mmr.setDataSource(record.getRecordpath());
            durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A missing duration counts as 0 ms, which msToString turns into "00:00".
        viewHolder.durationText.setText(msToString(durationStr == null ? 0 : Long.parseLong(durationStr)));

        // File.lastModified() returns 0 for a missing file, so such a row shows the epoch date;
        // the pattern gives day-month-year with a 24-hour clock.
        File recordFile = new File(record.getRecordpath());
        CharSequence sequence = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date(recordFile.lastModified()));
        viewHolder.dateText.setText(sequence);

        // The shown name is the text after the last '/'; a path with no '/' gives lastIndexOf -1,
        // so substring(0) keeps the whole path.
        viewHolder.nameText.setText(record.getRecordpath().substring(record.getRecordpath().lastIndexOf('/') + 1));
        viewHolder.recordText.setText(record.getRecordtext());

        // Rows are recycled, so visibility has to be set in both branches; otherwise a row with no
        // note could keep the visible state of an earlier row.
        if(viewHolder.recordText.length() > 0){
            viewHolder.recordText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recordText.setVisibility(View.GONE);
        }

        viewHolder.menuIcon.setTag(position);

        // The listener is replaced on every bind, so a recycled icon acts on the record and
        // position of its current row and not on an earlier one.
        viewHolder.menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PopupMenu popup = new PopupMenu(activity, viewHolder.menuIcon);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        if (item.getItemId() == R.id.action_delete) {
                            // The dialog cannot be cancelled by tapping outside it or by pressing
                            // back, so it closes only through Yes or No.
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setCancelable(false);
                            builder.setMessage("Are you sure you want delete this?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The database row is removed by the record's id, then the
                                    // audio file, then the list entry. notifyDataSetChanged
                                    // redraws the list, and the activity's toggleVisibility is
                                    // called after the list has shrunk.
                                    DbHelper_Records dbHelper = new DbHelper_Records(activity);
                                    dbHelper.deleteRecord(dataSet.get(position).getId());
                                    File file = new File(record.getRecordpath());
                                    file.delete();
                                    dataSet.remove(position);
                                    notifyDataSetChanged();
                                    activity.toggleVisibility();
                                    Toast.makeText(activity, "Recording Deleted Successfully ", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            });

                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                            } else if (item.getItemId() == R.id.action_rename) {
                                // The dialog gets the record itself. Its Yes callback here only
                                // dismisses it, and it cannot be cancelled.
                                final CustomDialogClass renameDialog = new CustomDialogClass(activity, record);
                                renameDialog.show();
                                    renameDialog.setYesClickListener(new AlertYesClick() {
                                        @Override
                                        public void onYesClick() {
                                            renameDialog.dismiss();
                                        }
                                    });
                                    renameDialog.setCancelable(false);
                                // Called after show(); it widens the dialog window to the screen
                                // width while keeping its height fitted to its content.
                                renameDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            } else if (item.getItemId() == R.id.action_share) {
                                // FileProvider needs this authority to match a provider declared
                                // in the app manifest; otherwise getUriForFile throws
                                // IllegalArgumentException.
                                Uri uri = FileProvider.getUriForFile(
                                        activity,
                                        "com.ixritra.provider", //(use your app signature + ".provider" )
                                        new File(record.getRecordpath()));
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("audio/*");
                                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                activity.startActivity(Intent.createChooser(sharingIntent, "Share Sound File"));
                            } else {
                                // Returning false leaves any menu item not handled above
                                // unconsumed.
                                return false;
                            }
                        return true;
                    }
                });

                popup.show();
            }
        });

        return convertView;
    }

    /**
     * Returns String value for given Milliseconds
     * @param mSec
     * @return
     */
    public static String msToString(long mSec) {

        // Example: 3725000 ms gives second 3725 % 60 = 5, minute 62 % 60 = 2 and hour 1, so the
        // result is "1:02:05". Hours are not wrapped, so 25 hours shows as "25:00:00".
        long second = (mSec / 1000) % 60;
        long minute = (mSec / (1000 * 60)) % 60;
        long hour = (mSec / 1000) / 3600;

        String time;
        // Seconds and minutes are padded to two digits: 7 becomes "07" and 0 becomes "00".
        String secondString = second == 0 ? "00" : second < 10 ? "0" + second : "" + second;
        String minuteString = minute == 0 ? "00" : minute < 10 ? "0" + minute : "" + minute;

        // Under an hour, the minutes are printed without padding, so 65000 ms gives "1:05" and
        // 5000 ms gives "00:05".
        if (hour > 0)
            time = hour + ":" + minuteString + ":" + secondString;
        else if (minute > 0)
            time = minute + ":" + secondString;
        else
            time = "00:" + secondString;
        return time;
    }

    /**
     * Interface for callback
     */
    public interface AlertYesClick
    {
        /**
         * Callback set on the rename dialog; the adapter runs it to dismiss that dialog.
         */
        void onYesClick();
    }
}
