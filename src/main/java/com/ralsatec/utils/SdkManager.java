/*
 * Process-wide singleton holding two values with plain accessors; each getter returns whatever the
 * last setter stored, or null before any set.
 */
package com.ralsatec.utils;

import com.ralsatec.bean.RoleInfo;
import com.ralsatec.listener.IBrowserCallback;

/** Holds the in-game browser's callback and the game's current role. */
public class SdkManager {

    private static final SdkManager instance = new SdkManager();

    private IBrowserCallback browserCallback;
    private RoleInfo roleInfo;

    public static SdkManager getInstance() {
        return instance;
    }

    public IBrowserCallback getBrowserCallback() {
        return browserCallback;
    }

    public void setBrowserCallback(IBrowserCallback browserCallback) {
        this.browserCallback = browserCallback;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }
}
