package com.ralsatec.global.listener;

import com.ralsatec.global.domain.AckResult;

/**
 * The server's check of a Google purchase: code "success" when accepted (never null), with the
 * server's answer.
 */
public interface IGoogleOrderListener {
    void onRet(String code, AckResult ackResult);
}
