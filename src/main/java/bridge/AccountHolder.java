package bridge;

import platform.bridge.TapTapLoginAdapter;

/**
 * Holds the login adapter that the login module signs in with.
 */
public class AccountHolder {
    public final TapTapLoginAdapter loginClient;

    public AccountHolder(TapTapLoginAdapter loginClient) {
        this.loginClient = loginClient;
    }
}
