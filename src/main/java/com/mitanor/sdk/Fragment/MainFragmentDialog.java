/*
 * Shows a full-height side panel dialog on the left edge, with a bottom tab bar that swaps one
 * child fragment at a time into the "realcontent" container. onCreateView reads the cached Config
 * and inflates the layout once, keeping it in a field. initView then binds the close, hide and
 * speed buttons and opens the home tab. Tab clicks from CustomFragmentTabHost reach the show
 * methods, which create their fragment lazily and replace the content through the child fragment
 * manager. Horizontal drags on the root view move the panel left, and on release it either
 * dismisses or slides back.
 */
package com.mitanor.sdk.Fragment;

import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.dialog.FloatingHintDialog;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.prefs.SdkPrefs;
import com.mitanor.sdk.view.CustomFragmentTabHost;

public class MainFragmentDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener, CustomFragmentTabHost.TabHostClickListener {
    private CustomFragmentTabHost mCustomFragmentTabHost;
    //关闭
    private TextView mCloseBtn;
    //隐藏
    private TextView mHiddenBtn;
    //加速
    private LinearLayout mSpeedBtn;
    private TextView mSpeed;
    /**
     * These three resource ids are resolved by name through MResource at runtime and kept so
     * onClick can compare the clicked view's id against them.
     */
    private int bf_close_main_btn;
    private int bf_hidden_main_btn;
    private int bf_speed_main_btn;
    /**
     * The root view is inflated only while this field is null, so a later onCreateView returns the
     * same instance.
     */
    private View view;
    //首页
    private HomeFragment mHomeFragment;
    //客服
    private CustomerServiceFragment mCustomerServiceFragment;
    //新服开服
    private GameServiceListFragment mGameServiceListFragment;
    //礼包
    private GiftFragment mGiftFragment;
    //游戏推荐
    private GameRecommendFragment mGameRecommendFragment;
    private MerchandiseFragment mMerchandiseFragment;
    /**
     * Assigned from the Cache in onCreateView before initView reads config.system.menu.speed, so a
     * config must already be cached when the dialog opens.
     */
    private Config config;

    /**
     * Depends on both view and config being set, so it is called from onCreateView after both are
     * assigned; it finishes by putting the home tab into the content area.
     */
    private void initView() {
        bf_close_main_btn = MResource.getId(view.getContext(), "bf_close_main_btn");
        bf_hidden_main_btn = MResource.getId(view.getContext(), "bf_hidden_main_btn");
        bf_speed_main_btn = MResource.getId(view.getContext(), "bf_speed_main_btn");
        mCustomFragmentTabHost = (CustomFragmentTabHost) view.findViewById(MResource.getId(view.getContext(), "bottom_tab_host"));
        mCloseBtn = (TextView) view.findViewById(bf_close_main_btn);
        mHiddenBtn = (TextView) view.findViewById(bf_hidden_main_btn);

        mSpeedBtn = (LinearLayout) view.findViewById(bf_speed_main_btn);
        mCloseBtn.setOnClickListener(this);
        mHiddenBtn.setOnClickListener(this);
        mSpeedBtn.setOnClickListener(this);
        mCustomFragmentTabHost.setTabHostClickListener(this);
        // When the config disables speed, the button is INVISIBLE rather than GONE, so it still
        // takes its layout space; mSpeed is looked up only in the enabled branch.
        if (config.system.menu.speed) {
            mSpeedBtn.setVisibility(View.VISIBLE);
            mSpeed = (TextView) view.findViewById(MResource.getId(view.getContext(), "bf_speed_main"));
            // Shows the current multiplier with an X prefix, so a speed of 2 displays as X2.
            mSpeed.setText("X" + SdkContext.getInstance().speed);
        } else {
            mSpeedBtn.setVisibility(View.INVISIBLE);
        }
        showHomeFragment();
    }

    /**
     * Each show method reuses its cached fragment and skips the transaction while that fragment is
     * already added, so tapping the active tab again does nothing; otherwise replace swaps it in
     * and pushes a back stack entry under the tab's name.
     */
    private void showCustomerServiceFragment() {
        if (mCustomerServiceFragment == null) {
            mCustomerServiceFragment = new CustomerServiceFragment();
        }
        if (!mCustomerServiceFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().addToBackStack("CustomerService").replace(MResource.getId(getActivity(), "realcontent"), mCustomerServiceFragment).commit();
        }

    }

    private void showGameRecommendFragment() {
        if (mGameRecommendFragment == null) {
            mGameRecommendFragment = new GameRecommendFragment();
        }
        if (!mGameRecommendFragment.isAdded()) {
            // This back stack name is the same one the open-service tab uses.
            getChildFragmentManager().beginTransaction().addToBackStack("OpenService").replace(MResource.getId(getActivity(), "realcontent"), mGameRecommendFragment).commit();
        }
    }

    private void showGiftFragment() {
        if (mGiftFragment == null) {
            mGiftFragment = new GiftFragment();
        }
        if (!mGiftFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().addToBackStack("gift").replace(MResource.getId(getActivity(), "realcontent"), mGiftFragment).commit();
        }
    }

    /**
     * Runs from initView on first display as well as from the home tab.
     */
    private void showHomeFragment() {
        if (mHomeFragment == null) {
            mHomeFragment = new HomeFragment();
        }
        if (!mHomeFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().addToBackStack("home").replace(MResource.getId(getActivity(), "realcontent"), mHomeFragment).commit();
        }
    }

    private void showMerchandiseFragment() {
        if (mMerchandiseFragment == null) {
            mMerchandiseFragment = new MerchandiseFragment();
        }
        if (!mMerchandiseFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().addToBackStack("merchandise").replace(MResource.getId(getActivity(), "realcontent"), mMerchandiseFragment).commit();
        }
    }

    private void showOpenServiceFragment() {
        if (mGameServiceListFragment == null) {
            mGameServiceListFragment = new GameServiceListFragment();
        }
        if (!mGameServiceListFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().addToBackStack("OpenService").replace(MResource.getId(getActivity(), "realcontent"), mGameServiceListFragment).commit();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == bf_close_main_btn) {
            dismiss();
        } else if (view.getId() == bf_hidden_main_btn) {
            // With the prefs flag set, a hint dialog appears and this panel stays open; otherwise
            // the sensor helper is added, the floating ball is hidden and the panel closes.
            if (SdkPrefs.isShowFloatingDilaog()) {
                FloatingHintDialog dialog = new FloatingHintDialog(getActivity());
                dialog.show();
            } else {
                SdkContext.getInstance().addSensorHelpr();
                SdkContext.getInstance().mFloatballManager.hide();
                dismiss();
            }

        } else if (view.getId() == bf_speed_main_btn) {
            // The speed dialog is requested first, then this panel is dismissed.
            SdkContext.getInstance().showSpeedDialog();
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The config is read again from the cache on each view creation, so initView sees the
        // currently cached value.
        config = (Config) Cache.getInstance().get(Cache.Key.CONFIG);
        if (view == null) {
            view = inflater.inflate(MResource.getLayoutId(getActivity(), "bf_activity_main"), container, false);
        }
        // A window feature has to be requested before the dialog's content is set, which is why
        // this is done during onCreateView.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        // Touches on the root view drive the swipe-to-dismiss logic in setViewTranslation.
        view.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onCustomerServiceClick() {
        showCustomerServiceFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onGameRecommendClick() {
        showGameRecommendFragment();
    }

    @Override
    public void onGiftViewClick() {
        showGiftFragment();
    }

    @Override
    public void onHomeViewClick() {
        showHomeFragment();
    }

    @Override
    public void onMerchandiseViewClick() {
        showMerchandiseFragment();
    }

    @Override
    public void onOpenSerViceViewClick() {
        showOpenServiceFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window changes are made in onStart because the dialog window exists by then; the
        // transparent background removes the default dialog frame.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // The screen width set here is overridden below, where the width becomes WRAP_CONTENT and
        // the height MATCH_PARENT, so the panel wraps its content and spans the full height.
        getDialog().getWindow().setLayout(width, getDialog().getWindow().getAttributes().height);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.LEFT;
        // Assigning rather than OR-ing replaces any existing window flags with FLAG_FULLSCREEN
        // alone.
        lp.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Enter and exit animations come from the BfMainAnim style, which is looked up by name.
        lp.windowAnimations = MResource.getStyleId(view.getContext(), "BfMainAnim");

        window.setAttributes(lp);
    }

    /**
     * Position of the last ACTION_DOWN in the view's own coordinates; ACTION_MOVE measures the
     * drag from this point.
     */
    float moveX = 0f;
    float moveY = 0f;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        setViewTranslation(motionEvent);
        // Returning true consumes the DOWN event, so the view keeps receiving the MOVE and UP
        // events of the same gesture.
        return true;
    }

    public void setViewTranslation(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveX = event.getX();
                moveY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float newX = event.getX();
                float newY = event.getY();

                float delX = newX - moveX;
                float delY = newY - moveY;
                //判断x y 之间的值
                if (Math.abs(delX) >= Math.abs(delY)) {
                    //判断左右滑动
                    if (delX < 0f) {//左滑
                        // The delta is added to the current x, so a panel at x 0 dragged by -30
                        // gets a translation of -30.
                        view.setTranslationX(view.getX() + delX);
                    } else {//右滑
                        // A rightward drag applies only while the result stays below 0, so the
                        // panel never passes its resting place; at x -100 a delX of 40 gives -60,
                        // but at x -20 it is ignored.
                        if (view.getX() + delX < 0) {
                            view.setTranslationX(view.getX() + delX);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                //确认 边距 进行相应的处理
                if (Math.abs(view.getX()) > view.getWidth() / 5) {
                    dismiss();
                } else {//回到原位置
                    // Animates translationX back to 0 over 500 ms.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0);
                    animator.setDuration(500);
                    animator.start();
                }
                break;
        }
    }
}
