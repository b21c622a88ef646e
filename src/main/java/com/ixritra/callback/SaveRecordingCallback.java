/*
 * Callback that receives a BeanRecord through onSaveRecord.
 */
package com.ixritra.callback;

import com.ixritra.bean.BeanRecord;

public interface SaveRecordingCallback {
    void onSaveRecord(BeanRecord record);
}
