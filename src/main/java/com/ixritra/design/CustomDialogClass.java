/*
 * Renames one saved recording and is opened from PlayerListActivity. It shows the current file
 * name without its extension and warns while typing if the text contains .mp3. On rename it moves
 * the file into VoiceRecorder under external storage, writes the new path to the database row
 * matched by record id, and asks the activity to reload its list. Cancel asks for confirmation and
 * reports a Yes to the AlertYesClick listener.
 */
package com.ixritra.design;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixritra.R;
import com.ixritra.adapter.RecordAdapter;
import com.ixritra.bean.BeanRecord;
import com.ixritra.dbHelper.DbHelper_Records;

import java.io.File;

public class CustomDialogClass extends Dialog implements View.OnClickListener {

    public PlayerListActivity activity;
    Button renameButton, cancelButton;
    BeanRecord recordBean;
    RecordAdapter.AlertYesClick yesClickListener;
    EditText nameEditText;

    public CustomDialogClass(PlayerListActivity a, BeanRecord recordBean) {
        super(a);
        this.activity = a;
        this.recordBean = recordBean;
    }

    /**
     * Must be set before the user confirms cancel, because the Yes handler calls it without a null
     * check.
     */
    public void setYesClickListener(RecordAdapter.AlertYesClick yesClickListener) {
        this.yesClickListener = yesClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is added, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initViews();
        setListeners();
    }

    void setListeners() {
        renameButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check ignores case, so "Memo.MP3" also triggers it. The warning only marks
                // the field; the check in onClick is what actually blocks such a name.
                if (s.toString().toLowerCase().contains(".mp3")) {
                    nameEditText.setError(getContext().getString(R.string.error_file_name));
                }
            }
        });
    }

    void initViews() {
        cancelButton = findViewById(R.id.activity_rename_btn_cancel);
        renameButton = findViewById(R.id.activity_rename_btn_rename);
        nameEditText = findViewById(R.id.activity_rename_et_name);
        String fullPath = recordBean.getRecordpath().trim();
        String fileName = new File(fullPath).getName();
        // Cuts the name at its last dot, so "VoiceRecorder/memo.take1.mp3" gives getName
        // "memo.take1.mp3" and then "memo.take1".
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        nameEditText.setText(fileName);
        nameEditText.setSelection(nameEditText.length());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_rename_btn_cancel:
                // Yes reports to the listener and closes only the confirmation, while No cancels
                // the confirmation and leaves the rename dialog open.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getContext().getString(R.string.close_dialog));
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        yesClickListener.onYesClick();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

                builder.create().show();
                break;
            case R.id.activity_rename_btn_rename:
                // The name must be non-empty and free of ".mp3" in any case, because the code
                // appends the extension itself.
                if (nameEditText.getText().length() > 0 && !nameEditText.getText().toString().toLowerCase().contains(".mp3")) {
                    File fileExist = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceRecorder/" + nameEditText.getText().toString().trim() + ".mp3");
                    // Checking first keeps the rename from targeting a path that another recording
                    // already uses.
                    if (!fileExist.exists()) {
                        // A failed move keeps the row as it is, and the dialog stays open.
                        if (!new File(recordBean.getRecordpath().trim()).renameTo(new File(Environment.getExternalStorageDirectory() + "/VoiceRecorder/" + nameEditText.getText().toString().trim() + ".mp3"))) {
                            nameEditText.setError(getContext().getString(R.string.rename_failed));
                            break;
                        }
                        // The database is updated only after the move succeeds, so the stored path
                        // and the file on disk stay in step.
                        ContentValues values = new ContentValues();
                        values.put(DbHelper_Records.RecordPath, Environment.getExternalStorageDirectory() + "/VoiceRecorder/" + nameEditText.getText().toString().trim() + ".mp3");
                        // updateRecord takes the row id as a string, so the numeric id is
                        // converted.
                        new DbHelper_Records(getContext()).updateRecord(String.valueOf(recordBean.getId()), values);
                        // Reloading rebuilds the activity's adapter from the database, so the list
                        // shows the new name.
                        activity.updateList();
                        dismiss();
                    } else {
                        nameEditText.setError(getContext().getString(R.string.file_exists));
                    }
                } else {
                    nameEditText.setError(getContext().getString(R.string.proper_file_name));
                }
                break;

            default:
                break;
        }
    }

    private String removeIllegalChar(String val) {
        for (int i = 0; i < val.length(); i++) {
            if (String.valueOf(val.charAt(i)).matches(".mp3")) {
                String substring1 = val.substring(0, i);
                String substring2 = val.substring(i + 1);
                return substring1 + substring2;
            }
        }
        return val;
    }

}
