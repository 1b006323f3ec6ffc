/*
 * A hook on OrderInfo through which the game handles message pay itself, in place of the SDK's
 * payment.
 */
package com.obtatec.game.offlinesdk;

/**
 * Set on an OrderInfo to offer message pay in the pay method dialog. Called on the thread that
 * handles the dialog click; the game takes over the payment from there, so the PayCallback of
 * that payment is never called.
 */
public interface MessagePayCallback {
    void onCallback();
}
