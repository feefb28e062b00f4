package com.ralsatec.global.view.dialog.host;

/**
 * Marks a host activity that is sent a back press when its last dialog or page closes.
 */
public interface BackHandlingActivity {
}
