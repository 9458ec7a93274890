/*
 * Builds the SdkView screens shown inside an SdkDialog and keeps their back navigation. startView
 * asks create for a view, swaps its content into the dialog's "hd_root" container and pauses the
 * previous view. It then starts the new view and records the view id in a per-dialog history list
 * keyed by the dialog's hashCode string. The view's bundle goes into a map keyed by view id alone.
 * onBackPressed drops the top id and restarts the one below it with its saved bundle, and
 * clearHistory resets the state. The current view id, header and last view are static fields
 * shared across all dialogs.
 */
package com.mitanor.sdk.account;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.account.view.InputAccountView;
import com.mitanor.sdk.account.view.InputPhoneCodeView;
import com.mitanor.sdk.account.view.NoEncryptedView;
import com.mitanor.sdk.account.view.NormalLoginView;
import com.mitanor.sdk.account.view.OnekeyLoginView;
import com.mitanor.sdk.account.view.PhoneLoginView;
import com.mitanor.sdk.account.view.RegisterView;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.http.ImageHttpsDlHelper;
import com.mitanor.sdk.utils.Device;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.ViewHepler;
import com.mitanor.sdk.view.BindMitanorView;
import com.mitanor.sdk.view.CouponsView;
import com.mitanor.sdk.view.NewPaymentView;
import com.mitanor.sdk.view.PayHintView;
import com.mitanor.sdk.view.SdkView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogViewFactory
{
    /**
     * Header layout selectors passed to addHeaderView. Only ONE and TWO inflate a layout.
     */
    public static final int VIEW_HEADER_TWO = 102;
    public static final int VIEW_HEADER_ONE = 101;
    public static final int VIEW_HEADER_NONE = 103;
    /**
     * Last started view id. startView skips a request for the id already current, and clearHistory
     * resets it to 0 so any id can start again.
     */
    private static int _currentHeaderId;
    private static int _currentViewId;
    private static View _headerView;
    /**
     * The view currently on screen. It receives onPause when replaced and onDestory on back or
     * clear.
     */
    private static SdkView oldSdkView;
    private static ImageHttpsDlHelper dlHelper;

    public static final int VIEW_ID_ONEKEY_LOGIN = 2006;
    public static final int VIEW_ID_REGISTER = 2005;
    public static final int VIEW_ID_NORMAL_LOGIN = 2009;
    public static final int VIEW_ID_PHONE_LOGIN = 2008;
    public static final int VIEW_ID_FORGOT_PASSWORD_SET_ACCOUNT = 2010;
    public static final int VIEW_ID_FORGOT_PASSWORD_INPUT_PHONECODE = 2013;
    public static final int VIEW_ID_FORGOT_PASSWORD_NO_ENCRYPTED = 2014;
    public static final int VIEW_ID_SET_ACCOUNT = 2016;
    public static final int VIEW_ID_ENCRYPT_SETTING = 2017;
    public static final int VIEW_ID_CHANGE_PHONE = 2018;
    public static final int VIEW_ID_HIDE_FLOATING = 2020;
    public static final int VIEW_ID_PAYMENT = 2021;
    public static final int VIEW_ID_BIND_PHONE_WARN = 2022;
    public static final int VIEW_ID_REGISTER_AGREEMENT = 2023;
    public static final int VIEW_ID_REAL_NAME = 2024;
    public static final int VIEW_ID_FORUM = 2027;
    public static final int VIEW_ID_REBATE = 2028;
    public static final int VIEW_ID_FAQ = 2029;
    public static final int VIEW_ID_ACTIVE = 2030;
    public static final int VIEW_ID_GIFT_DETAIL = 2031;
    public static final int VIEW_ID_CARD_COPY = 2032;
    public static final int VIEW_ID_MORE = 2033;
    public static final int VIEW_ID_SPEED = 2034;

    public static final int VIEW_ID_BINDBYFEN = 3000;
    public static final int VIEW_ID_COUPONS = 3001;
    public static final int VIEW_ID_UPDATE_SMALL_NAME = 3002;
    public static final int VIEW_ID_BEANBIND = 3003;
    public static final int VIEW_ID_BEANPAY = 3004;

    public static final int VIEW_ID_CHOOSE_THE_TRUMPET = 4000;

    /**
     * Each list is ordered bottom to top, and the last element is the visible view. addHistory
     * removes before adding, so an id appears at most once per list.
     */
    public static Map<String, List<Integer>> viewHistorys = new HashMap<>();
    /**
     * Keyed by view id only and shared by all dialogs. A later startView for the same id
     * overwrites the bundle, even with null.
     */
    public static Map<Integer, Bundle> viewBundleHistorys = new HashMap<>();

    private DialogViewFactory()
    {
    }

    /**
     * Destroys the current view, then wipes every dialog's history and all saved bundles, and
     * resets the current ids to 0.
     */
    public static void clearHistory()
    {
        if (null != oldSdkView)
        {
            oldSdkView.onDestory();
        }
        if (null != viewHistorys)
        {
            viewHistorys.clear();
            viewBundleHistorys.clear();
            _currentViewId = 0;
            _currentHeaderId = 0;
            _headerView = null;
        }
    }

    /**
     * Only this dialog's list is emptied, but the shared bundle map is cleared for all dialogs.
     * Nothing is reset when this dialog has no list yet.
     */
    public static void clearHistory(SdkDialog sdkDialog)
    {
        if (null != oldSdkView)
        {
            oldSdkView.onDestory();
        }
        if (null != viewHistorys)
        {
            if (null != viewHistorys.get(String.valueOf(sdkDialog.hashCode())))
            {
                viewHistorys.get(String.valueOf(sdkDialog.hashCode())).clear();
                _currentViewId = 0;
                _currentHeaderId = 0;
                _headerView = null;
                viewBundleHistorys.clear();
            }
        }
    }

    public static SdkView create(SdkDialog dialog, int viewId, Bundle bundle)
    {
        SdkView view = null;

        int headerId;
        // Ids 2005 to 2009 (register, one-key, phone and account login) get header one. For
        // example, 2008 gets VIEW_HEADER_ONE, while 2021 (payment) gets VIEW_HEADER_TWO.
        if (viewId >= VIEW_ID_REGISTER && viewId <= VIEW_ID_NORMAL_LOGIN)
        {
            headerId = VIEW_HEADER_ONE;
        }
        else
        {
            headerId = VIEW_HEADER_TWO; // default is header2;
        }

        switch (viewId)
        {
            case VIEW_ID_REGISTER:// 注册.
                view = new RegisterView(dialog);
                break;
            case VIEW_ID_ONEKEY_LOGIN:// 一键登录.
                view = new OnekeyLoginView(dialog);
                break;
            case VIEW_ID_PHONE_LOGIN:// 手机号登陆方式.
                view = new PhoneLoginView(dialog);
                break;
            case VIEW_ID_NORMAL_LOGIN:// 普通登录.
                view = new NormalLoginView(dialog);
                break;
            case VIEW_ID_FORGOT_PASSWORD_SET_ACCOUNT:// 忘记密码输入账号.
                view = new InputAccountView(dialog);
                break;
            case VIEW_ID_FORGOT_PASSWORD_INPUT_PHONECODE:// 忘记密码获取验证码.
                view = new InputPhoneCodeView(dialog);
                break;
            case VIEW_ID_FORGOT_PASSWORD_NO_ENCRYPTED:// 忘记密码未绑定手机号显示.
                view = new NoEncryptedView(dialog);
                break;
            case VIEW_ID_PAYMENT:// 充值界面.
                view = new NewPaymentView(dialog);
                break;
            case VIEW_ID_BINDBYFEN:// 卡券绑定.
                view = new BindMitanorView(dialog, "卡券列表");
                break;
            case VIEW_ID_COUPONS:// 卡券.
                view = new CouponsView(dialog);
                break;
            case VIEW_ID_BEANBIND:// 豆绑定
                view = new BindMitanorView(dialog, "绑定示例平台客户端");
                break;
            case VIEW_ID_BEANPAY:// 豆转换
                // This case needs a non-null bundle. A missing "beanNum" key reads as 0.
                view = new PayHintView(dialog, bundle.getInt("beanNum"));
                break;

            default:
                break;
        }

        // Only ids listed in the switch yield a view; any other id yields none.
        if (view == null)
        {
            return null;
        }
        if (headerId == VIEW_HEADER_NONE)
        {
            dialog.findViewById(MResource.getId(dialog.getContext(), "hd_header")).setVisibility(View.GONE);
        }
        else
        {
            // The header container is made visible before the header is inflated into it, then the
            // same _headerView is handed to the new view.
            dialog.findViewById(MResource.getId(dialog.getContext(), "hd_header")).setVisibility(View.VISIBLE);
            addHeaderView(dialog, headerId);
            view.setHeaderView(_headerView);
        }

        if (bundle != null)
        {
            // The bundle is set before bindView, so bindView can already read it.
            view.setBundle(bundle);
        }
        view.bindView();

        return view;
    }

    /**
     * 获取当前viewID
     */
    public static int getCurrentViewId()
    {
        return _currentViewId;
    }

    /**
     * Returns true only when an earlier screen was restored. For history [2009, 2010, 2013], 2013
     * is removed, 2010 is restarted with its saved bundle, the list becomes [2009, 2010] and the
     * result is true. With one or zero entries the result is false.
     */
    public static boolean onBackPressed(SdkDialog dialog)
    {
        boolean ret = false;
        // 结束掉这个View的生命周期;
        if (null != oldSdkView)
        {
            // This runs before the size check, so the current view is destroyed even when false is
            // returned.
            oldSdkView.onDestory();
        }
        if (null != viewHistorys)
        {
            if (null != viewHistorys.get(String.valueOf(dialog.hashCode())))
            {
                int size = viewHistorys.get(String.valueOf(dialog.hashCode())).size();
                if (size <= 1)
                {
                    ret = false;
                }
                else if (size > 1)
                {
                    // 移除当前的ID 并获取最上层的画面 跳转
                    removeHistory(dialog, viewHistorys.get(String.valueOf(dialog.hashCode())).get(size - 1));

                    int viewId = viewHistorys.get(String.valueOf(dialog.hashCode())).get(
                            viewHistorys.get(String.valueOf(dialog.hashCode())).size() - 1);
                    // startView is not skipped here because _currentViewId still holds the removed
                    // id, which differs from the restored one.
                    startView(dialog, viewId, null != viewBundleHistorys && viewBundleHistorys.containsKey(viewId)
                            ? viewBundleHistorys.get(viewId) : null);
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static void startView(SdkDialog dialog, int viewId)
    {
        startView(dialog, viewId, null);
    }

    /**
     * 切换到另一个view
     */
    public static void startView(SdkDialog dialog, int viewId, Bundle bundle)
    {
        // Repeating the visible id changes nothing. For example, calling startView(d, 2021) twice
        // leaves one history entry and keeps the first view.
        if (_currentViewId == viewId)
        {
            return;
        }

        SdkView view = create(dialog, viewId, bundle);
        // When create returns null, the screen, history and current id all stay untouched.
        if (view == null)
        {
            return;
        }
        View contentView = null;

        try
        {
            contentView = view.getContentView();
        }
        catch ( Throwable e )
        {
            // A failure building the content is only printed, and the switch carries on.
            e.printStackTrace();
        }

        // The isDestory check skips onPause for a view that onBackPressed or clearHistory has
        // already destroyed.
        if (null != oldSdkView && !oldSdkView.isDestory)
        {
            oldSdkView.onPause();
        }
        //添加到viewgroup中并显示
        ViewHepler.replace((ViewGroup) dialog.findViewById(MResource.getId(dialog.getContext(), "hd_root")), contentView);
        // The new view starts only after its content is in the container, and it becomes
        // oldSdkView only after onStart.
        view.onStart();
        oldSdkView = view;
        _currentViewId = viewId;
        addHistory(dialog, viewId);
        viewBundleHistorys.put(_currentViewId, bundle);
    }

    private static void addHistory(SdkDialog dialog, int viewId)
    {
        // Removing first moves a revisited id to the top. For example, [A, B, C] with B started
        // becomes [A, C, B].
        removeHistory(dialog, viewId);
        List<Integer> viewOrder = viewHistorys.get(String.valueOf(dialog.hashCode()));
        if (null == viewOrder || viewOrder.size() == 0)
        {
            viewOrder = new ArrayList<>();
        }
        viewOrder.add(viewId);
        viewHistorys.put(String.valueOf(dialog.hashCode()), viewOrder);
    }

    private static void removeHistory(SdkDialog dialog, int viewId)
    {
        if (null != viewHistorys.get(String.valueOf(dialog.hashCode())))
        {
            // 清理重复
            if (viewHistorys.get(String.valueOf(dialog.hashCode())).contains(viewId))
            {
                // The cast selects List.remove(Object), which removes the value; without it,
                // remove(int) would treat viewId as an index.
                viewHistorys.get(String.valueOf(dialog.hashCode())).remove((Integer) viewId);
            }
        }
    }

    private static void addHeaderView(SdkDialog dialog, int headerId)
    {
        // Header one loads the channel logo from the app's files directory, under a file name
        // derived from config.channel.logoPath, scaled to 50dp square. If no local file exists the
        // ImageView keeps its inflated look. The cached config must be present.
        _currentHeaderId = headerId;
        View view = null;
        if (headerId == VIEW_HEADER_ONE)
        {
            view = View.inflate(dialog.getContext(),
                    MResource.getLayoutId(dialog.getContext(), "bf_layout_header_one"), null);

            ImageView imageview = (ImageView) view.findViewById(MResource.getId(dialog.getContext(),
                    "hd_image_logo"));
            Config config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
            if (dlHelper == null)
            {
                dlHelper = new ImageHttpsDlHelper();
            }
            Bitmap b = ImageHttpsDlHelper.getLoacalBitmap(SdkContext.getInstance().mActivity.getFilesDir() + "/"
                    + ImageHttpsDlHelper.getFileName(config.channel.logoPath));
            if (b != null)
            {
                imageview.setBackgroundDrawable(new BitmapDrawable(SdkContext.getInstance().mActivity.getResources(),
                        zoomBitmap(b, Device.dpToPx(SdkContext.getInstance().mActivity, 50), Device.dpToPx(
                                SdkContext.getInstance().mActivity, 50))));
            }

        }

        if (headerId == VIEW_HEADER_TWO)
        {
            view = View.inflate(dialog.getContext(), MResource.getLayoutId(dialog.getContext(), "bf_layout_header_two"), null);
        }

        // For any other header id nothing is inflated, and the existing header content and
        // _headerView stay as they were.
        if (view != null)
        {
            addHeaderView(dialog, view);
        }
    }

    private static void addHeaderView(SdkDialog dialog, View view)
    {
        ViewGroup parent = (ViewGroup) dialog.findViewById(MResource.getId(dialog.getContext(), "hd_header"));
        ViewHepler.replace(parent, view);
        // _headerView always refers to the last header placed into "hd_header", and create hands
        // it to each new view.
        _headerView = view;
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept. For example, a 200x100
        // bitmap zoomed to 150x150 uses scales 0.75 and 1.5.
        float scaleWidht = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return newbmp;
    }
}
