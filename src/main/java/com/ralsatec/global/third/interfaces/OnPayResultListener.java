/*
 * Adds the continue-after-cancel choice to OnPayListener, tagged with the channel.
 */
package com.ralsatec.global.third.interfaces;

import com.ralsatec.global.third.ThirdChannel;

/**
 * The pay pages' listener: the channel's results, plus onPayContinue when the user chose to go on
 * paying after a cancel.
 */
public interface OnPayResultListener extends OnPayListener {
    void onPayContinue(ThirdChannel channel);
}
