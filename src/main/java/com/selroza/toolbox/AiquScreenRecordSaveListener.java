/*
 * Receives the outcome of saving a screen recording, either success or an error.
 */
package com.selroza.toolbox;

public interface AiquScreenRecordSaveListener {

    void onSaveFinish(String outputPath);

    void onSaveError(String outputPath, String error);
}
