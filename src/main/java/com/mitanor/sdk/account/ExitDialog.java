/*
 * Shows the exit confirmation dialog, with a continue button, an exit button and a banner filled
 * from the cached config's logout entry. The constructor looks up view ids by resource name, binds
 * the clicks, builds the banner and starts the sdk_quit page timing that onDismiss ends. Choosing
 * exit clears the logged-in user, reports a logout to the SDK callback, finishes the host activity
 * and ends the process. Choosing continue only dismisses the dialog.
 */
package com.mitanor.sdk.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.adapter.BannerAdapter;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.view.BannerView;

import java.util.ArrayList;
import java.util.List;

public class ExitDialog extends SdkDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnKeyListener, View.OnClickListener {


    private int hd_btn_exit;
    private int hd_btn_no_exit;
    private int hd_exit_banner;

    private List<Config.Logout> _advertInfos;
    public ExitDialog(Activity activity) {
        super(activity);

        // The ids are looked up by resource name at runtime, and the findViewById calls below
        // depend on them.
        hd_btn_no_exit = MResource.getId(activity, "hd_btn_no_exit");
        hd_btn_exit = MResource.getId(activity, "hd_btn_exit");
        hd_exit_banner = MResource.getId(activity,"hd_exit_banner");

        setContentView(MResource.getLayoutId(activity, "bf_layout_exit"));
        // A touch outside the dialog does not close it; only the buttons or the back handling in
        // SdkDialog can.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(this);
        setOnKeyListener(this);

        findViewById(hd_btn_exit).setOnClickListener(this);
        findViewById(hd_btn_no_exit).setOnClickListener(this);
        // This must run after setContentView because it looks up the banner view. bannarListener
        // is already set, because field initializers run before the constructor body.
        initBanner();

        SdkStatic.pageStart("sdk_quit");
    }


    @Override
    public void startView(int viewId) {

    }


    /**
     * Dismissing first lets onDismiss end the page timing and cancel requests. The user is then
     * cleared and the callback is told false before the host activity finishes. System.exit(0)
     * then stops the whole process. The dismiss is skipped while close is disabled.
     */
    private void exit() {
        dismiss();
        UserManager.getInstance().mUser = null;
        SdkContext.getInstance().callback.onLogout(false);
        SdkContext.getInstance().mActivity.finish();
        System.exit(0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View view) {
        // The continue button closes only this dialog, while the exit button tears down the game
        // through exit().
        if (view.getId() == hd_btn_no_exit) {
            SdkStatic.onEvent("sdk_quit_jixu","\u7EE7\u7EED\u6E38\u620F");
            dismiss();
        }
        if (view.getId() == hd_btn_exit) {
            SdkStatic.onEvent("sdk_quit_quit","\u9000\u51FA\u6E38\u620F");
            exit();
        }
    }

    private void initBanner() {
        BannerView bannerView = (BannerView) findViewById(hd_exit_banner);

        bannerView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The banner gets an adapter only when the cached config carries a logout entry. Otherwise
        // _advertInfos stays null and no adapter is set.
        Config config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
        if (config != null && config.system!= null && config.system.logout != null){
            // The list holds exactly this one entry, so 0 is the only index a page click can
            // resolve to.
            _advertInfos = new ArrayList<Config.Logout>();
            _advertInfos.add(config.system.logout);
            bannerView.setAdapter(new BannerAdapter(_advertInfos,bannarListener));
        }
    }

    /**
     * The clicked page's tag is cast to an int and used as an index into _advertInfos. The click
     * is then logged with that entry's url.
     */
    private View.OnClickListener bannarListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!_advertInfos.isEmpty()){
                int i = (int)(view.getTag());
                Config.Logout advertInfo = _advertInfos.get(i);
                SdkStatic.onEvent("sdk_quit_ad","广告点击" + advertInfo.url);
                if (advertInfo.url != null){
                }
            }
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with the pageStart call in the constructor.
        SdkStatic.pageEnd("sdk_quit");
    }
}
