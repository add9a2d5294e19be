package com.selroza.toolbox;

import java.io.File;

/**
 * A saved screen recording, as it was when listed.
 */
public final class AiquScreenRecordVideo {
    private final String filePath;
    private final String fileName;
    private final long lastModified;

    AiquScreenRecordVideo(File file) {
        filePath = file.getAbsolutePath();
        fileName = file.getName();
        lastModified = file.lastModified();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Epoch milliseconds.
     */
    public long getLastModified() {
        return lastModified;
    }
}
