package com.evredex.bluestack.ui;

import com.evredex.bluestack.entity.request.RegisterRequest;

/**
 * Bluestack SDK stand-in: the answer to a registration, which signs the new account in and
 * remembers it.
 */
class h extends i {
    h(LoginActiviy activity, RegisterRequest request) {
        super(activity, true);
    }
}
