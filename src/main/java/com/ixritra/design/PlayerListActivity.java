/*
 * Lists saved recordings from DbHelper_Records, lets the user reorder them from the options menu,
 * and opens a tapped recording in an external audio player through a FileProvider content URI. The
 * records field and the adapter are replaced together each time, so a tapped position indexes the
 * same list the adapter shows. An empty view replaces the list when onCreate finds no records.
 */
package com.ixritra.design;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixritra.R;
import com.ixritra.adapter.RecordAdapter;
import com.ixritra.bean.BeanRecord;
import com.ixritra.dbHelper.DbHelper_Records;

import java.io.File;
import java.util.ArrayList;

public class PlayerListActivity extends BaseActivity {

    TextView emptyView;
    private ListView listView;
    ArrayList<BeanRecord> records;
    RecordAdapter adapter;

    @Override
    public void initWidgetReference() {
        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.tv_empty);
    }

    @Override
    public void bindWidgetEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The authority string must match a FileProvider declared in the app's manifest,
                // which wraps the stored absolute path in a content URI that other apps can open.
                Uri sharedFileUri = FileProvider.getUriForFile(PlayerListActivity.this, "com.ixritra.provider", new File(records.get(position).getRecordpath()));
                Log.d("sharedFileUri:::", sharedFileUri + "");
                intent.setDataAndType(sharedFileUri, "audio/mp3");
                // Without this flag the chosen player has no permission to read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "SELECT PLAYES"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity.onCreate looks up the list
        // views in initWidgetReference and attaches the click listener in bindWidgetEvents.
        setContentView(R.layout.activity_player_list);
        super.onCreate(savedInstanceState);
        // updateList must run before toggleVisibility, which reads the adapter that updateList
        // creates.
        updateList();
        toggleVisibility();
    }

    /**
     * Walks the folder tree depth-first and collects files whose name ends in lowercase .mp3. A
     * root holding a.mp3, notes.txt and sub/b.mp3 yields a.mp3 and b.mp3, while "c.MP3" is skipped
     * because the suffix test is case-sensitive.
     */
    private ArrayList<File> readSongs(File root) {
        ArrayList<File> arrayList = new ArrayList<>();
        File[] files = root.listFiles();

        for (File singleFile : files) {
            if (singleFile.isDirectory()) {
                arrayList.addAll(readSongs(singleFile));
            } else {
                if (singleFile.getName().endsWith(".mp3")) {
                    arrayList.add(singleFile);
                }
            }
        }
        return arrayList;
    }


    /**
     * This is public so the rename dialog can reload the list after changing a path; it loads
     * records with "DESC" order.
     */
    public void updateList() {
        records = new DbHelper_Records(this).getRecords("DESC");
        adapter = new RecordAdapter(records, this);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sort, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_name_dse) {
            // Each branch reloads from the database in the chosen order and replaces both records
            // and the adapter.
            records = new DbHelper_Records(this).sortRecordDESCName("DESC");
            adapter = new RecordAdapter(records, this);
            listView.setAdapter(adapter);
        } else if (item.getItemId() == R.id.action_name_ase) {
            records = new DbHelper_Records(this).sortRecordASCName("ASC");
            adapter = new RecordAdapter(records, this);
            listView.setAdapter(adapter);
        } else if (item.getItemId() == R.id.action_date_dse) {
            records = new DbHelper_Records(this).getRecords("DESC");
            adapter = new RecordAdapter(records, this);
            listView.setAdapter(adapter);
        } else if (item.getItemId() == R.id.action_date_ase) {
            records = new DbHelper_Records(this).getRecords("ASC");
            adapter = new RecordAdapter(records, this);
            listView.setAdapter(adapter);
        }
        return super.onOptionsItemSelected(item);
    }

    public void toggleVisibility() {
        if (adapter.dataSet.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }
}
