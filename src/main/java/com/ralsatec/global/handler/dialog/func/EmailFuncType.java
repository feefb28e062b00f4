/*
 * Integer codes for the email screen's purpose, with helpers that test a code against each one.
 */
package com.ralsatec.global.handler.dialog.func;

/**
 * What an email screen is opened for ("func_type"): 0 register, 1 forgot password, 2 bind,
 * 3 unbind. Other values (ProtocolNewDialog uses 4) are not an email function.
 */
public class EmailFuncType {
    public static final int REGISTER = 0;
    public static final int FORGOT_PWD = 1;
    public static final int BIND = 2;
    public static final int UNBIND = 3;

    public static boolean isEnabled(int funcType) {
        // Accepts only the range 0 to 3 inclusive, so 4 and -1 both return false.
        return funcType >= REGISTER && funcType <= UNBIND;
    }

    public static boolean isRegister(int funcType) {
        return funcType == REGISTER;
    }

    public static boolean isForgotPwd(int funcType) {
        return funcType == FORGOT_PWD;
    }

    public static boolean isBind(int funcType) {
        return funcType == BIND;
    }

    public static boolean isUnbind(int funcType) {
        return funcType == UNBIND;
    }
}
