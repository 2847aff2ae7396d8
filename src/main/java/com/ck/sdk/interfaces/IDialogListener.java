/*
 * Two callbacks that let a caller react to a prompt dialog's buttons.
 */
package com.ck.sdk.interfaces;

public interface IDialogListener {
    /**
     * 提示框取消按钮回调
     */
    void clickCancel();

    /**
     * 提示框确定按钮回调
     */
    void clickConfirm();
}
