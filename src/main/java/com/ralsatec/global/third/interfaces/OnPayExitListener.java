/*
 * Answers from the pay cancel tip, one call per choice.
 */
package com.ralsatec.global.third.interfaces;

/**
 * The choice made in the pay cancel tip: go on paying, or leave the pay flow.
 */
public interface OnPayExitListener {
    void onPayContinue();

    void onPayExit();
}
