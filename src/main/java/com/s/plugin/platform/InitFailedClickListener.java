/*
 * Dialog button handler that closes the dialog, records it as not confirmed, and passes an error
 * built from the init-failure message to handleInitFailure.
 */
package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.task.SdkHelper;

class InitFailedClickListener implements DialogInterface.OnClickListener {

    final SPlatformWrapper wrapper;

    InitFailedClickListener(SPlatformWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SPlatformWrapper.setDialogConfirmed(this.wrapper, false);
        SPlatformWrapper.handleInitFailure(this.wrapper, SdkHelper.errorOf("初始化失败"));
    }

}
