/*
 * Outcome codes carried by CounterInfo and DataInfo replies.
 */
package com.zaldefen.livewall.common;

public enum Status {
    SEND_OK,
    GCM_ERROR,
    SERVER_ERROR,
    OFFLINE,
    FORBIDDEN,
    NOOP,
    SOCIAL_ERROR, BAD_INPUT;
}
