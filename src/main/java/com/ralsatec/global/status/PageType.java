/*
 * Pages whose presence StatusManager tracks; the protocol page is the only one.
 */
package com.ralsatec.global.status;

public enum PageType {
    PAGE_PROTOCOL
}
