/*
 * Called once per screen translation: onSuccess with the number of drawn regions, or onFailure
 * with a message.
 */
package com.gt.translate.core;

/** Completion of one screen translation: the boxes are drawn, or it failed. */
public interface TranslateCallback {
    void onSuccess(int regionCount);

    void onFailure(String message);
}
