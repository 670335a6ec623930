package com.evredex.bluestack.open;

/**
 * Bluestack SDK stand-in: the service environment.
 */
public enum BSEnvironment {
    ONLINE
}
