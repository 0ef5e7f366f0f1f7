/* Stand-in for the ad SDK's consent page callback (see ATSDK). Not the real SDK. */
package com.anythink.core.api;

public interface ATGDPRAuthCallback {
    void onAuthResult(int level);

    void onPageLoadFail();
}
