package com.evredex.bluestack.open;

/**
 * Bluestack SDK stand-in: the answer of an SDK call, code 0 for success.
 */
public interface BSCallbackListener<T> {
    void callback(int code, T data);
}
