/*
 * Lists the two screen orientations a game can request.
 */
package com.prilarel.fvsdkbase;

/**
 *
 * Orientation
 */
public enum FVOrientation {
    PORTRAIT, LANDSCAPE
}
