/*
 * Callbacks a pay dialog uses to report back: finish with a pause flag, a cancel reply carrying
 * the user, and logout.
 */
package com.ralsatec.global.pay.view.dialog;

import com.ralsatec.global.domain.UserBean;
import com.ralsatec.global.listener.IResultListener;

/**
 * Result callbacks of a pay dialog. It is an IResultListener too, since the dialog that receives
 * it under "iResultListener" reports through onRet: that result ends the dialog, so it is finish.
 */
public interface IDialogResultListener extends IResultListener {
    void finish(boolean pause);

    void replyCannel(UserBean user);

    void logout();

    /**
     * Any onRet result, whatever its text, finishes the dialog with pause false; implementers
     * override onRet to act on the text.
     */
    @Override
    default void onRet(String result) {
        finish(false);
    }
}
