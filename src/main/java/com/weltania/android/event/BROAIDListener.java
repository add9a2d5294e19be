/*
 * Callback for WeltaNiaApi.getOAID, which always delivers an empty string on the main thread.
 */
package com.weltania.android.event;

/** Receives the device's OAID. */
public interface BROAIDListener {

    void onFinished(String oaid);
}
