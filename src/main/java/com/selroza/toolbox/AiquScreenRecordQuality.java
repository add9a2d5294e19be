/*
 * Maps the public screen-recording quality choices to the integer codes 0, 1 and 2 and to the
 * internal ScreenRecordQuality values.
 */
package com.selroza.toolbox;

public enum AiquScreenRecordQuality {
 NORMAL(0),

    STANDARD(1),

    HD(2);

    private final int type;

    AiquScreenRecordQuality(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns null for any code other than 0, 1 or 2, so callers have to handle unknown codes
     * themselves.
     */
    static AiquScreenRecordQuality fromType(int type) {
        if (type == NORMAL.type) {
            return NORMAL;
        }
        if (type == HD.type) {
            return HD;
        }
        if (type == STANDARD.type) {
            return STANDARD;
        }
        return null;
    }

    ScreenRecordQuality toInternalQuality() {
        switch (this) {
            case NORMAL:
                return ScreenRecordQuality.NORMAL;
            case HD:
                return ScreenRecordQuality.HD;
            case STANDARD:
            // STANDARD shares the default branch.
            default:
                return ScreenRecordQuality.STANDARD;
        }
    }
}
