package com.dralevo.util;

import java.io.File;

public interface DownloadListener {
    void onCompleteFile(File file);

    void onCompleteBytes(byte[] fileBytes);

    /**
     * @param progress percentage from 0 to 100, or -1 when the total length is unknown
     */
    void onProgress(float progress, long downloadedLengthKb, long totalLengthKb);

    void onFailed(String errMsg);
}
