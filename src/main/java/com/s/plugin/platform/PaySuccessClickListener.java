/*
 * Dialog button handler that closes the dialog, marks it as confirmed on the wrapper, and then
 * reports payment success through notifyPaySuccess.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;

class PaySuccessClickListener implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;

    PaySuccessClickListener(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SPlatformWrapper.setDialogConfirmed(this.wrapper, true);
        this.wrapper.notifyPaySuccess();
    }

}
