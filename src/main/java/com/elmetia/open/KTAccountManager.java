package com.elmetia.open;

/**
 * The community account as the SDK hands it to the game.
 */
public class KTAccountManager {
    /** Hears how a login or registration ended. */
    public interface KTLoginListener {
        /**
         * @param user the logged-in user (on success)
         * @param error why it failed (on failure)
         */
        void onLoginResult(boolean ok, KTUser user, KTError error);
    }
}
