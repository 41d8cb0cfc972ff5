package com.dortarel.jia;

import com.dortarel.jia.model.FileInfo;

/**
 * Called on the main thread with the uploaded file's info, or with the error that stopped it.
 */
public interface JiverFileUploadEventHandler {
    void onUpload(FileInfo fileInfo, Exception e);
}
