/* Stand-in for the ad SDK's splash dismiss info (see com.anythink.core.api.ATSDK). Not the real SDK. */
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
