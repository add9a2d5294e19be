/*
 * Declares the callbacks through which the game learns the outcome of each SDK call.
 * WeltaNiaChannel invokes them from posted main-thread runnables and drops them when no listener
 * is set.
 */
package com.weltania.android.event;

import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.bean.WeltaNiaState;
import com.weltania.android.bean.WeltaNiaUser;

/** The game's receiver of the aggregator's results; called on the main thread. */
public interface BREventListener {

    void onInitFinished(WeltaNiaState state);

    /**
     * user is null when the state is fail.
     */
    void onLoginFinished(WeltaNiaState state, WeltaNiaUser user);

    void onPayFinished(WeltaNiaState state, WeltaNiaPay pay);

    /**
     * role is the object last given to WeltaNiaApi.onUpRole, not a copy.
     */
    void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role);

    void onLogoutFinished(WeltaNiaState state);

    void onExitFinished(WeltaNiaState state);

    void onProtocolEnd(WeltaNiaState state);
}
