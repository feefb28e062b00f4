/*
 * Callbacks that BrowserView uses for its close and share menu items and for closing on back.
 */
package com.ralsatec.browser;

/** What the browser's view asks of the dialog that holds it. */
public interface BrowserHost {

    void closeDialog();

    void share();
}
