/*
 * A process-wide holder for the choices the game makes before a login starts; silentLogin defaults
 * to false.
 */
package com.ralsatec.global.global;

/**
 * Settings the game chooses before a login.
 */
public class GlobalSettings {
    /**
     * Created eagerly, so every caller reads and writes the same settings.
     */
    private static final GlobalSettings INSTANCE = new GlobalSettings();

    /** A silent login reports its result without the login tip. */
    private boolean silentLogin;

    public static GlobalSettings getInstance() {
        return INSTANCE;
    }

    public boolean isSilentLogin() {
        return silentLogin;
    }

    public void setSilentLogin(boolean silentLogin) {
        this.silentLogin = silentLogin;
    }
}
