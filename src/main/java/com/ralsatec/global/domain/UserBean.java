package com.ralsatec.global.domain;

/**
 * User handed to IDialogResultListener.replyCannel; no caller reads a field of it.
 */
public class UserBean {
}
