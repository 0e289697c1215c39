package com.dralevo.util;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

public interface MultipleDownloadListener {
    void onCompleteFileList(@NonNull List<File> fileList);

    void onCompleteBytesList(@NonNull List<byte[]> bytesList);

    /**
     * @param index position of the download in the batch
     */
    void onProgress(int index, float progress, long downloadedLengthKb, long totalLengthKb);

    void onFailed(String errMsg);
}
