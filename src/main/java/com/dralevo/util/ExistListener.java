/*
 * One-method callback that delivers a single boolean result.
 */
package com.dralevo.util;

public interface ExistListener {
    void onReturnExist(boolean result);
}
