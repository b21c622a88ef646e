/*
 * Collects a file name and a display name for a new recording started from RecordActivity. The
 * file name is prefilled with a timestamp, and the result goes back through SaveRecordingCallback.
 * On save it rejects an empty name, and it rejects a name whose .mp3 already exists under
 * VoiceRecorder in external storage. Otherwise it fills a BeanRecord, hands it to the callback and
 * dismisses.
 */
package com.ixritra.design;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.ixritra.R;
import com.ixritra.bean.BeanRecord;
import com.ixritra.callback.SaveRecordingCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddTextDialog extends Dialog implements View.OnClickListener {

    public RecordActivity activity;
    Button saveButton, cancelButton;
    Calendar cal;
    String outputFilePath;
    BeanRecord recordBean;
    EditText nameEditText, fileNameEditText;
    SaveRecordingCallback callback;
    SimpleDateFormat sdf;

    public AddTextDialog(RecordActivity a, String outputFilePath) {
        super(a);
        this.activity = a;
        this.outputFilePath = outputFilePath;
    }

    /**
     * Must be called before the save button is tapped, since onClick calls the callback without a
     * null check.
     */
    public void setCallback(SaveRecordingCallback callback) {
        this.callback = callback;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_text_dialog);
        // Keeps the soft keyboard open so the focused file name field can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        initViews();

        cal = Calendar.getInstance();
        // The default file name is a two-digit year, month and day, an underscore, then the
        // 24-hour hour, minute and second, taken once each time onCreate runs.
        sdf = new SimpleDateFormat("yyMMdd_HHmmss");
        String fileName = sdf.format(cal.getTime());
        fileNameEditText.setText(fileName);
        // Puts the cursor at the end of each field so typing appends to the prefilled text.
        nameEditText.setSelection(nameEditText.length());
        fileNameEditText.setSelection(fileNameEditText.length());
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        fileNameEditText.requestFocus();
    }

    void initViews() {
        cancelButton = findViewById(R.id.activity_add_text_btn_cancel);
        saveButton = findViewById(R.id.activity_add_text_btn_save);
        nameEditText = findViewById(R.id.activity_add_text_et_name);
        fileNameEditText = findViewById(R.id.activity_add_text_et_filename);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_text_btn_save:
                recordBean = new BeanRecord();

                if (fileNameEditText.getText().length() > 0) {
                    // The trimmed name plus .mp3 gives the target path, and an existing file there
                    // blocks saving and flags the field instead.
                    File fileExist = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/VoiceRecorder/" + fileNameEditText.getText().toString().trim() + ".mp3");
                    if (!fileExist.exists()) {
                        // Only the bare trimmed name goes into the record path, with no folder and
                        // no .mp3 extension.
                        recordBean.setRecordpath(fileNameEditText.getText().toString().trim());
                        recordBean.setRecordtext(nameEditText.getText().toString());
                        callback.onSaveRecord(recordBean);
                        dismiss();
                    } else {
                        fileNameEditText.setError(getContext().getString(R.string.file_exists));
                    }
                } else {
                    fileNameEditText.setError(getContext().getString(R.string.proper_file_name));
                }
                break;
            case R.id.activity_add_text_btn_cancel:
                dismiss();
                break;

            default:
                break;
        }
    }
}
