/*
 * The three states a session passes through, with checks for opened and closed.
 */
package com.prilarel.fvsdkbase;

public enum FVSessionState {
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
