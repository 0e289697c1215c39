package com.dralevo.util;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * MediaMetadataRetriever for try-with-resources on every API level: close() releases the
 * retriever and throws no checked exception.
 */
public class NbbMediaMetadataRetriever implements AutoCloseable {

    private final MediaMetadataRetriever _retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) throws IllegalArgumentException {
        _retriever.setDataSource(path);
    }

    public String extractMetadata(int keyCode) {
        return _retriever.extractMetadata(keyCode);
    }

    @Override
    public void close() {
        try {
            _retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
