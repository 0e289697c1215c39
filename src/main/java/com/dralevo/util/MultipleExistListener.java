package com.dralevo.util;

import androidx.annotation.NonNull;

import java.util.List;

public interface MultipleExistListener {
    void onReturnExistList(@NonNull List<Boolean> existList);

    /**
     * @param index position of the url in the batch
     */
    void onReturnExist(int index, boolean result);
}
