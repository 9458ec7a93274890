/*
 * Lets the user step the game speed multiplier up or down and applies each change at once. The
 * current value lives in SdkContext.speed, which is shared across dialog instances. Each step
 * writes the new value back there and passes it, with the cached speed type, to Speed.setSpeed.
 * The constructor needs a Config already cached under Cache.Key.CONFIG, because it reads
 * system.menu.speed_type from it.
 */
package com.mitanor.sdk.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.ssup.gamespeed.Speed;

/**
 * 加速dialog
 */
public class SpeedDialog extends BaseDialog {

    private Context mContext;
    private TextView speedNum;
    private ImageButton btnAdd;
    private ImageButton btnDel;

    private int hd_txt_speed_num;
    private int hd_btn_del;
    private int hd_btn_add;

    /**
     * Read once at construction, so later changes to the cached Config do not reach an open
     * dialog.
     */
    private int mSpeedType;

    public SpeedDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        mSpeedType = ((Config) Cache.getInstance().get(Cache.Key.CONFIG)).system.menu.speed_type;

        setContentView(MResource.getLayoutId(context, "bf_layout_speed"));
        initView();
    }

    private void initView() {
        setTitle();

        hd_txt_speed_num = MResource.getId(mContext, "hd_txt_speed_num");
        hd_btn_del = MResource.getId(mContext, "hd_btn_del");
        hd_btn_add = MResource.getId(mContext, "hd_btn_add");

        speedNum = (TextView) findViewById(hd_txt_speed_num);
        btnDel = (ImageButton) findViewById(hd_btn_del);
        btnAdd = (ImageButton) findViewById(hd_btn_add);

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speedDown(view);
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speedUp(view);
            }
        });

        // Shows the value left in the shared field, for example "X 3" if an earlier dialog set it
        // to 3.
        speedNum.setText("X " + SdkContext.getInstance().speed);
    }

    private void setTitle() {
        TextView title = (TextView) findViewById(MResource.getId(mContext, "dialog_title"));
        title.setText("游戏加速");

        ImageView close = (ImageView) findViewById(MResource.getId(mContext, "dialog_close"));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpeedDialog.this.dismiss();
            }
        });
    }

    /**
     * Steps down one at a time to 1, then jumps from 1 straight to -1, skipping 0. At -1 it only
     * shows a toast. For example, 2 becomes 1, then -1, then a toast.
     */
    private void speedDown(View v) {
        if (SdkContext.getInstance().speed == -1) {
            UI.showToast(mContext, "已达减速下限");
        } else {
            if (SdkContext.getInstance().speed == 1) {
                SdkContext.getInstance().speed = -1;
            } else {
                SdkContext.getInstance().speed--;
            }
            // The multiplier is applied before the label is refreshed, and the clicked view's
            // context is passed on rather than the stored one.
            Speed.getInstance().setSpeed(v.getContext(), mSpeedType, SdkContext.getInstance().speed);
            speedNum.setText("X " + SdkContext.getInstance().speed);
        }
    }

    /**
     * Mirrors speedDown: -1 jumps to 1, other values go up by one, and 10 is the upper bound that
     * only shows a toast. For example, -1 becomes 1 and then 2, while 10 stays 10.
     */
    private void speedUp(View v) {
        if (SdkContext.getInstance().speed == 10) {
            UI.showToast(mContext, "已达加速上限");
        } else {
            if (SdkContext.getInstance().speed == -1) {
                SdkContext.getInstance().speed = 1;
            } else {
                SdkContext.getInstance().speed++;
            }
            Speed.getInstance().setSpeed(v.getContext(), mSpeedType, SdkContext.getInstance().speed);
            speedNum.setText("X " + SdkContext.getInstance().speed);
        }
    }
}
