/*
 * Gives DialogLauncher a second name in this package; it adds nothing of its own.
 */
package com.ralsatec.global.module.account.dialog;

import com.ralsatec.global.core.dialog.manager.DialogLauncher;

/**
 * The name some dialogs use for DialogLauncher: the same static methods and the same stacks.
 */
public class DialogManager extends DialogLauncher {
    /**
     * Protected, so only this package and subclasses can create an instance; callers use the
     * inherited static methods.
     */
    protected DialogManager() {
    }
}
