/*
 * Shows a drop-down list of saved users under a CheckBox trigger and passes the chosen user to an
 * OnItemClickListener. Each click on the trigger reloads the list from UserManager's in-memory
 * phone or account users and hides the trigger when that list is empty. Otherwise it shows a
 * PopupWindow that is built once and then reused. Removing a row deletes the user from UserDb and
 * from the shared list, and checkUserList then reports the new first user or null. Dismissing the
 * popup unchecks the trigger.
 */
package com.mitanor.sdk.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.db.UserDb;
import com.mitanor.sdk.utils.Device;
import com.mitanor.sdk.utils.MResource;

import java.util.ArrayList;
import java.util.List;

public class UserListPopup implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener, UserDb.DbChangeListener {

    /**
     * The trigger's parent view is both the anchor for the popup and the source of its width.
     */
    private CheckBox _trigger;
    private OnItemClickListener _listener;
    private PopupWindow _popupUserlist;
    /**
     * Starts as an empty list, so checkUserList works before the first click. updateUserList later
     * replaces it by reference.
     */
    private List<User> _userlist = new ArrayList<User>();
    /**
     * Chooses which UserManager list onClick loads: phone users when true, account users
     * otherwise.
     */
    private boolean _isPhone = false;

    public UserListPopup(CheckBox trigger, OnItemClickListener listener, boolean isphoneuser) {
        _listener = listener;
        _trigger = trigger;
        _trigger.setOnClickListener(this);
        _isPhone = isphoneuser;
    }

    /**
     * 校验是否有用户保存在本地
     *
     * @param needcallback
     */
    public void checkUserList(boolean needcallback) {
        // A non-empty list shows the trigger and, when needcallback is set, selects the first
        // user. An empty list hides the trigger, closes any open popup and reports null.
        if (_userlist.size() > 0) {
            _trigger.setVisibility(View.VISIBLE);
            if (needcallback)
                _listener.onItemClick(_userlist.get(0));
        } else {
            _trigger.setVisibility(View.GONE);
            if (_popupUserlist != null)
                _popupUserlist.dismiss();
            if (needcallback)
                _listener.onItemClick(null);
        }
    }

    @Override
    public void onClick(View v) {
        //默认从内存取
        updateUserList(_isPhone ? UserManager.getInstance().localPhoneUsers : UserManager.getInstance().localAccountUsers);

        // The trigger is shown or hidden to match the freshly loaded list, and an empty list stops
        // here without a popup.
        if (_userlist == null || _userlist.size() == 0) {
            _trigger.setVisibility(View.GONE);
        } else {
            _trigger.setVisibility(View.VISIBLE);
        }

        if (_userlist.size() < 1)
            return;

        // Built on first use only. The adapter reads _userlist at each call, so a reused popup
        // shows the list most recently loaded.
        if (_popupUserlist == null) {
            Context context = _trigger.getContext();
            ListView listView = (ListView) View.inflate(context, MResource.getLayoutId(context, "bf_account_login_userlist"), null);
            listView.setAdapter(new UserlistAdapter());
            listView.setOnItemClickListener(this);
            // Height is fixed at dp2px(270). The final true makes the window focusable, so it
            // takes key and back events while open.
            _popupUserlist = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, Device.dp2px(270), true);
            _popupUserlist.setTouchable(true);
            _popupUserlist.setOutsideTouchable(true);

            // setFocusable(true) 此模式下除了Text其他键盘事件等都无用
            // 填充系统空白按钮
            _popupUserlist.setOnDismissListener(this);
            // A background drawable is set so that touches outside the window dismiss it, as older
            // Android releases require.
            _popupUserlist.setBackgroundDrawable(new BitmapDrawable());
        }

        View tvtrigger = (View) _trigger.getParent();
        // Width is matched to the trigger's parent each time, because that width may change
        // between openings.
        _popupUserlist.setWidth(tvtrigger.getWidth());
        _popupUserlist.showAsDropDown(tvtrigger, 0, Device.dp2px(-1));

    }

    @Override
    public void onDismiss() {
        // Keeps the CheckBox state in step with the popup, so a dismissal by any path unchecks it.
        _trigger.setChecked(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The chosen user is reported first, and then the popup closes, which also unchecks the
        // trigger through onDismiss.
        _listener.onItemClick(_userlist.get(position));
        _popupUserlist.dismiss();
    }

    @Override
    public void onUserDelete() {
    }

    @Override
    public void onUserSave() {
    }

    @Override
    public void onUserUpdate() {
    }

    public void updateUserList(List<User> userlist) {
        // The list is shared, not copied. After onClick it is the UserManager list object itself,
        // so removals here also affect that list.
        _userlist = userlist;
    }

    public interface OnItemClickListener {
        void onItemClick(User user);
    }

    public class UserlistAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return _userlist.size();
        }

        @Override
        public Object getItem(int position) {
            return _userlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = View.inflate(parent.getContext(), MResource.getLayoutId(parent.getContext(), "bf_account_login_useritem"), null);

            User user = (User) getItem(position);
            // The row position is stored as the remove button's tag on every getView, so a
            // recycled row carries its current position.
            view.findViewById(MResource.getId(parent.getContext(), "hd_btn_remove")).setTag(position);
            view.findViewById(MResource.getId(parent.getContext(), "hd_btn_remove")).setOnClickListener(this);
            ((TextView) view.findViewById(MResource.getId(parent.getContext(), "hd_txt_username"))).setText(user.loginAlias);

            return view;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The tag is unboxed from the Integer set in getView.
            int index = (int) view.getTag();
            if (id == MResource.getId(view.getContext(), "hd_btn_remove")) {
                // The database delete uses the user object before the removal by index.
                // checkUserList then re-reports the new first user or null, and
                // notifyDataSetChanged redraws the shorter list.
                UserDb.delete(_userlist.get(index));
                _userlist.remove(index);
                checkUserList(true);
                notifyDataSetChanged();
            }
        }
    }

}
