/*
 * Exposes EmailFuncType's function types under this name and adds a longer-named forgot-password
 * check.
 */
package com.ralsatec.global.module.account.email;

import com.ralsatec.global.handler.dialog.func.EmailFuncType;

/**
 * The email function types under the name the verify-code screen uses.
 */
public class FuncType extends EmailFuncType {

    public static boolean isForgotPassword(int funcType) {
        // Delegates unchanged to the inherited isForgotPwd.
        return isForgotPwd(funcType);
    }
}
