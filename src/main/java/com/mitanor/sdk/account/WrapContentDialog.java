package com.mitanor.sdk.account;

import android.app.Activity;
import android.os.Bundle;

import com.mitanor.sdk.utils.MResource;

/**
 * The dialog that hosts the DialogViewFactory pages: a header frame and a content frame, with its
 * first page started at once.
 */
public class WrapContentDialog extends SdkDialog {

    public WrapContentDialog(Activity activity, int viewId) {
        this(activity, viewId, null);
    }

    public WrapContentDialog(Activity activity, int viewId, Bundle bundle) {
        super(activity);

        setContentView(MResource.getLayoutId(activity, "bf_layout_login_wrap_content"));
        setCanceledOnTouchOutside(false);
        DialogViewFactory.startView(this, viewId, bundle);
    }

    @Override
    public void startView(int viewId) {
        DialogViewFactory.startView(this, viewId);
    }
}
