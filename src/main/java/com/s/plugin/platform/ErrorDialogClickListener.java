/*
 * Dialog button handler that closes the dialog and passes SdkHelper.defaultError() to the
 * wrapper's notifyError, so the click ends in a reported error.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.task.SdkHelper;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;

    ErrorDialogClickListener(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SPlatformWrapper.notifyError(this.wrapper, SdkHelper.defaultError());
    }

}
