package com.evredex.bluestack.open;

/**
 * Bluestack SDK stand-in: the screen orientation of the SDK's pages.
 */
public enum BSOrientation {
    LANDSCAPE, PORTRAIT
}
