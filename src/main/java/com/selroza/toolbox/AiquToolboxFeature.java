/*
 * Lists the toolbox features: speed, auto click, mini window and screen recording.
 */
package com.selroza.toolbox;

public enum AiquToolboxFeature {

    SPEED,

    AUTO_CLICK,

    MINI_WINDOW,

    SCREEN_RECORD;
}
