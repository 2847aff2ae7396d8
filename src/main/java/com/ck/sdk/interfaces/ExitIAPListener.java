package com.ck.sdk.interfaces;

/**
 * The game's answer to the exit prompt.
 */
public interface ExitIAPListener {

    void onConfirm();

    void onCancel();
}
