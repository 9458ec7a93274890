/*
 * Base class for one screen shown inside an SdkDialog. The constructor resolves header resource
 * ids by name through MResource. A subclass supplies its layout with setContentView and wires it
 * in bindView, after which the protected helpers look up views in that layout by id. A header
 * passed to setHeaderView gets a back button routed through onBackPressed and a close button that
 * calls closeDialog, and both honour the dialog's disableClose flag. Navigation goes through
 * DialogViewFactory, and the lifecycle hooks hide the keyboard, clear the dialog's show listener
 * and report page start and end to SdkStatic while a dialog is attached. setContentView must run
 * before any id-based helper, because they all dereference the inflated view.
 */
package com.mitanor.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.SdkStatic;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.account.SdkDialog;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.http.ImageHttpsDlHelper;
import com.mitanor.sdk.utils.Device;
import com.mitanor.sdk.utils.Encrypt;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.squareup.picasso.Picasso;

import io.reactivex.functions.Consumer;

public abstract class SdkView {

    /**
     * Set to true only by onDestory and never reset in this class.
     */
    public boolean isDestory;
    /**
     * 当前view的context
     */
    protected Context _context;
    protected SdkDialog _dialog;
    private Bundle _bundle;
    private View _headerView;
    private View _view;
    /**
     * Resolved once in the constructor from resource names. hd_icon_back_switch is a drawable id,
     * and the others are view ids looked up inside the header view.
     */
    private int hd_icon_back_switch, hd_txt_title, hd_btn_back, hd_btn_close, tvAddChild;
    /**
     * Written only by setContentView(int); setContentView(View) leaves it unchanged.
     */
    private int _resId;

    public SdkView(SdkDialog dialog) {
        _dialog = dialog;
        _context = dialog.getContext();
        hd_icon_back_switch = MResource.getDrawableId(_context, "bf_icon_back_switch");
        hd_txt_title = MResource.getId(_context, "hd_txt_title");
        hd_btn_back = MResource.getId(_context, "hd_btn_back");
        hd_btn_close = MResource.getId(_context, "hd_btn_close");
        tvAddChild = MResource.getId(_context, "tvAddChild");
        // Lightness is raised at construction and again on every touch of the content view (see
        // the touch listeners in both setContentView overloads).
        _dialog.openLightness();
    }

    /**
     * 子类绑定界面
     */
    public abstract void bindView();

    /**
     * 切换dialog
     *
     * @param dialog
     */
    public void changeDialog(SdkDialog dialog) {
        // The keyboard is closed before control passes to the other dialog.
        hideSoftInput();
        _dialog.changeDialog(dialog);
    }

    /**
     * 关闭dialog
     */
    protected void closeDialog() {
        // While disableClose is set, closing does nothing, and that also covers the header close
        // button. Once the dialog is dismissed, the view drops its references. Methods that guard
        // on a null _dialog (hideSoftInput, onStart, onPause, onDestory) then skip their dialog
        // work.
        if (!_dialog.disableClose) {
            _dialog.dismiss();
            _context = null;
            _dialog = null;
            _bundle = null;
            _headerView = null;
        }
    }

    /**
     * 得到启动view的时候传递进来的bundle
     *
     * @return
     */
    protected Bundle getBundle() {
        return _bundle;
    }

    /**
     * 得到封装的view
     *
     * @return
     * @throws Throwable
     */
    public View getContentView() throws Throwable {
        // Throws instead of returning null, so a caller learns at once that no layout was set.
        if (_view == null) throw new Throwable("setContentView(int resId) first");
        return _view;
    }

    /**
     * 得到dialog中的标题区域
     *
     * @return
     */
    public View getHeaderView() {
        return _headerView;
    }

    protected String getText(int id) {
        // Returns null both when the id is absent from the layout and when the view found is not a
        // TextView.
        return (!(getView(id) instanceof TextView)) ? null : ((TextView) getView(id))
                .getText().toString();
    }

    protected View getView(int id) {
        // Searches only the content view, never the header, and returns null for an id that the
        // layout lacks.
        return _view.findViewById(id);
    }

    /**
     * 隐藏等待框
     */
    protected void hideLoading() {
        SdkLoading.dismiss();
    }

    public void hideSoftInput() {
        // The null check lets this run after closeDialog has cleared _dialog.
        if (_dialog != null)
            _dialog.colseKeyboard();
    }

    /**
     * 不显示关闭按钮
     */
    public void hideTitleClose() {
        if (_headerView != null && _headerView.findViewById(hd_btn_close) != null)
            _headerView.findViewById(hd_btn_close).setVisibility(View.GONE);
    }

    /**
     * 用户点击后退按钮
     */
    protected void onBackPressed() {
        // A blocked dialog ignores back entirely. Otherwise the factory gets first chance, and
        // only when it returns false is the dialog closed.
        if (_dialog.disableClose)
            return;

        if (!DialogViewFactory.onBackPressed(_dialog)) {
            closeDialog();
        }
    }

    /**
     * 当前view销毁时调用
     */
    public void onDestory() {
        // The page end is reported only while a dialog is attached, but isDestory is set in every
        // case.
        if (_dialog != null) {
            _dialog.setOnShowListener(null);
            SdkStatic.pageEnd(this.getClass().getSimpleName());
        }
        hideSoftInput();
        isDestory = true;
    }

    /**
     * 当前view暂停时调用
     */
    public void onPause() {
        if (_dialog != null)
            _dialog.setOnShowListener(null);
        hideSoftInput();
    }

    /**
     * 当前view启动时调用
     */
    public void onStart() {
        if (_dialog != null) {
            hideSoftInput();
            _dialog.setOnShowListener(null);
            // The page name is the runtime subclass name, so each concrete view is tracked on its
            // own.
            SdkStatic.pageStart(this.getClass().getSimpleName());
        }
    }

    /**
     * 打开dialog
     *
     * @param dialog
     */
    public void openDialog(SdkDialog dialog) {
        hideSoftInput();
        _dialog.openDialog(dialog);
    }

    /**
     * Builds a signed query string from the current user's id, a fresh token and the time in
     * seconds. For example, user 42, token "t" and time 1000 give sign=md5("42t1000"), because the
     * int is concatenated as text.
     */
    protected String params(String url) {
        long time = System.currentTimeMillis() / 1000;
        int user_id = UserManager.getInstance().mUser.userId;
        String token = UserManager.getInstance().newToken();

        StringBuffer params = new StringBuffer();
        params.append("user_id=").append(user_id);
        params.append("&time=").append(time);
        params.append("&sign=").append(Encrypt.md5(user_id + token + time));
        // The url is appended as passed and is not part of the signed value.
        params.append("&url=").append(url);
        return params.toString();
    }

    protected void setBackground(int id, int _drawable) {
        getView(id).setBackgroundDrawable(_view.getContext().getResources()
                .getDrawable(_drawable));
    }

    protected void setBackground(int id, String url) {
        // The view must be an ImageView, because the cast has no instanceof check, unlike
        // setImage.
        Picasso.with(getView(id).getContext()).load(url).into((ImageView) getView(id));
    }

    public void setBundle(Bundle bundle) {
        _bundle = bundle;
    }

    /**
     * 设置当前view显示的layout
     *
     * @param res_layout
     */
    public void setContentView(int res_layout) {
        _resId = res_layout;
        // The layout is inflated without a parent, so the view stays detached until the dialog
        // places it.
        _view = View.inflate(_context, res_layout, null);
        _view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch event unconsumed, so the view's normal touch
                // handling still runs.
                _dialog.openLightness();
                return false;
            }
        });
    }

    public void setContentView(View layout) {
        _view = layout;
        _view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                _dialog.openLightness();
                return false;
            }
        });
    }

    public void setHeaderView(View headerview) {
        // res_header_layout 标题区域动态增加到dialog中
        _headerView = headerview;
        // The header defaults to the back-switch icon with onBackPressed and a close button
        // calling closeDialog. A subclass can replace either one afterwards through setTitleBack,
        // setTitleBackText or setTitleClose.
        setTitleBack(hd_icon_back_switch, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setTitleClose(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    protected void setImage(int id, int _source) {
        if (getView(id) instanceof ImageView)
            ((ImageView) getView(id)).setImageResource(_source);
    }

    protected void setImage(int id, String url) {
        if (getView(id) instanceof ImageView)
            Picasso.with(((ImageView) getView(id)).getContext()).load(url).into((ImageView) getView(id));
    }

    protected void setOnClickListener(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }

    protected void setOnClickListener(View.OnClickListener listener, Integer... ids) {
        for (int id : ids) {
            if (getView(id) != null)
                getView(id).setOnClickListener(listener);
        }
    }

    protected void setTag(int id, Object tag) {
        getView(id).setTag(tag);
    }

    protected void setText(int id, SpannableString text) {
        if (getView(id) instanceof TextView)
            ((TextView) getView(id)).setText(text);
    }

    protected void setText(int id, String text) {
        if (getView(id) instanceof TextView)
            ((TextView) getView(id)).setText(text);
    }

    protected void setTextColor(int id, int color) {
        if (getView(id) instanceof TextView)
            ((TextView) getView(id)).setTextColor(color);
    }

    public void setTitle(String title) {
        if (_headerView != null) {
            // The header must contain a TextView with id hd_txt_title, since the result of the
            // lookup is used without a null check.
            TextView txtTitle = (TextView) _headerView.findViewById(hd_txt_title);
            txtTitle.setText(title);
        }
    }

    public void setTitleAddChild(View.OnClickListener onClickListener) {
        if (_headerView != null && _headerView.findViewById(tvAddChild) != null) {
            TextView tv = (TextView) _headerView.findViewById(tvAddChild);
            tv.setOnClickListener(onClickListener);
            // Clears all compound drawables from the add-child text, leaving only its text and the
            // new listener.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setTitleBack(int background, View.OnClickListener onClickListener) {
        if (_headerView != null && _headerView.findViewById(hd_btn_back) != null) {
            Button back = (Button) _headerView.findViewById(hd_btn_back);
            // A null listener is swapped for a no-op, so the button still replaces any earlier
            // listener but does nothing when clicked.
            back.setOnClickListener(onClickListener == null ? new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            } : onClickListener);

            // background is a drawable resource id placed on the left of the button.
            back.setCompoundDrawablesWithIntrinsicBounds(background, 0, 0, 0);
        }
    }

    public void setTitleBack(String url, View.OnClickListener onClickListener) {
        if (_headerView != null && _headerView.findViewById(hd_btn_back) != null) {
            Button back = (Button) _headerView.findViewById(hd_btn_back);
            back.setOnClickListener(onClickListener == null ? new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            } : onClickListener);

            float density = Device.getDisplayMetrics(SdkContext.getInstance().mActivity).density;
            // Reads only a file already cached in the app's files directory under the name
            // ImageHttpsDlHelper derives from the url. When that file is absent, the button keeps
            // its current icon.
            Bitmap bitmap = ImageHttpsDlHelper.getLoacalBitmap(SdkContext.getInstance().mActivity.getFilesDir() + "/" + ImageHttpsDlHelper.getFileName(url));
            if (bitmap != null) {
                // The cached bitmap is scaled to a 50dp by 50dp square and set as the left
                // drawable.
                back.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(SdkContext.getInstance().mActivity.getResources(), zoomBitmap(bitmap, Device.dpToPx(SdkContext.getInstance().mActivity, 50), Device.dpToPx(SdkContext.getInstance().mActivity, 50))), null, null, null);
            }
        }
    }

    /**
     * 标题返回按钮显示文字的处理
     *
     * @param onClickListener
     */
    public void setTitleBackText(String text, View.OnClickListener onClickListener) {

        if (_headerView != null && _headerView.findViewById(hd_btn_back) != null) {
            Button back = (Button) _headerView.findViewById(hd_btn_back);
            back.setOnClickListener(onClickListener == null ? new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            } : onClickListener);

            // Removes any icon so that only the text shows.
            back.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            back.setText(text);
        }
    }

    public void setTitleClose(View.OnClickListener onClickListener) {
        if (_headerView != null && _headerView.findViewById(hd_btn_close) != null) {
            _headerView.findViewById(hd_btn_close).setOnClickListener(onClickListener);
        }
    }

    /**
     * visible takes View.VISIBLE, INVISIBLE or GONE. Ids that are not in the layout are skipped.
     */
    protected void setVisibility(int visible, Integer... ids) {
        for (int id : ids) {
            if (getView(id) != null)
                getView(id).setVisibility(visible);
        }
    }

    /**
     * 显示添加游戏角色按钮
     */
    public void showAddChild() {
        // The close button and the add-child entry swap places: close is hidden and add-child is
        // shown, with each checked separately.
        if (_headerView != null && _headerView.findViewById(hd_btn_close) != null)
            _headerView.findViewById(hd_btn_close).setVisibility(View.GONE);

        if (_headerView != null && _headerView.findViewById(tvAddChild) != null)
            _headerView.findViewById(tvAddChild).setVisibility(View.VISIBLE);
    }

    protected void showError(Throwable ex) {
        _dialog.showError(ex);
    }

    /**
     * 显示等待框
     */
    protected void showLoading() {
        SdkLoading.show(_context);
    }

    protected void showLoading(String message) {
        SdkLoading.show(_context, message);
    }

    /**
     * 简单的提示框
     *
     * @param resId
     */
    protected void showToast(int resId) {
        UI.showToast(_context, _context.getString(resId));
    }

    /**
     * 简单的提示框
     *
     * @param message
     */
    protected void showToast(String message) {
        UI.showToast(_context, message);
    }

    /**
     * 启动其他view
     *
     * @param resId
     */
    protected void startView(int resId) {
        hideSoftInput();
        // Moves to another screen in the same dialog through the factory, closing the keyboard
        // first.
        DialogViewFactory.startView(_dialog, resId);
    }

    /**
     * 启动其他view
     *
     * @param resId
     * @param bundle
     */
    protected void startView(int resId, Bundle bundle) {
        hideSoftInput();
        DialogViewFactory.startView(_dialog, resId, bundle);
    }

    /**
     * 缩放Bitmap
     *
     * @param bitmap
     * @param width
     * @param height
     * @return
     */
    public Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Width and height scale independently, so the aspect ratio can change. For example, a
        // 100x200 bitmap zoomed to 50x50 gets factors 0.5 and 0.25.
        float scaleWidht = ((float) width / w);
        float scaleHeight = ((float) height / h);
        matrix.postScale(scaleWidht, scaleHeight);
        // The final true turns on bilinear filtering while the pixels are resampled.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        return newBitmap;
    }

    /**
     * 登录成功
     */
    public Consumer onLoginSuccess = new Consumer() {
        @Override
        public void accept(Object o) throws Exception {
            // The loading indicator is hidden before the dialog's screen history is cleared and
            // the dialog is dismissed.
            hideLoading();
            // 跳转到游戏角色页面
            DialogViewFactory.clearHistory(_dialog);
            _dialog.dismiss();
            // The game-entry activity is started only after the dialog has been dismissed.
            SdkContext.getInstance().startEnterGameActivity();
        }
    };

    /**
     * 登录失败
     */
    public Consumer<Throwable> onLoginError = new Consumer<Throwable>()  {
        @Override
        public void accept(Throwable e) {
            // The error is shown through the dialog, so the view must still be attached and not
            // closed.
            showError(e);
            hideLoading();
        }
    };
}
