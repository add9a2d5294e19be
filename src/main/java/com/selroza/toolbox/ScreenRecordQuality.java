/*
 * Three presets read by ScreenRecordController.begin: shortSide caps the video's shorter side,
 * bitRate is in bits per second, and all presets share FRAME_RATE.
 */
package com.selroza.toolbox;

/**
 * Encoder settings of a recording: the short side in pixels (never above the screen's), the bit
 * rate and the frame rate.
 */
enum ScreenRecordQuality {
    NORMAL(480, 2_000_000),
    STANDARD(720, 4_000_000),
    HD(1080, 8_000_000);

    static final int FRAME_RATE = 30;

    final int shortSide;
    final int bitRate;

    ScreenRecordQuality(int shortSide, int bitRate) {
        this.shortSide = shortSide;
        this.bitRate = bitRate;
    }
}
