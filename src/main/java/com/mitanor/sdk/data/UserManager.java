/*
 * Tracks the logged-in user and the locally saved account and phone logins for the SDK through one
 * lazily created instance. Each login path (loginUser, phoneLogin, regQuickUser, refreshLogin)
 * subscribes to a UserApi request through SdkContext; on success it replaces mUser, persists it to
 * UserDb, records the last login method in SdkFilePrefs (1 for account, 0 for phone) and then
 * calls the caller's consumer. A UserDb change listener reloads the local lists, and getFirstUser
 * uses them to pick a user to offer. After the player picks a child entry, beginGame reports it to
 * the game callback and shows the float ball.
 */
package com.mitanor.sdk.data;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.account.DialogUtil;
import com.mitanor.sdk.account.DialogViewFactory;
import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.db.UserDb;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.PackerNg;
import com.mitanor.sdk.utils.Validate;
import com.mitanor.sdk.utils.prefs.SdkFilePrefs;
import com.mitanor.sdk.utils.prefs.SdkPrefs;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.List;

public class UserManager {
    private static UserManager INSTANCE;
    public User mUser; //当前登录用户
    public List<User> localAccountUsers;//缓存的本地账号登录用户
    public List<User> localPhoneUsers;//缓存的本地手机登录用户
    /**
     * Market channel parts; the constructor sets defaults, then initMarketInfo replaces them at
     * once.
     */
    public String locType,locId;

    /**
     * Registered in the constructor and removed in onDestory; a save, update or delete in UserDb
     * reloads both local lists so later reads see current rows.
     */
    private UserDb.DbChangeListener dbChangeListener = new UserDb.DbChangeListener() {
        @Override
        public void onUserDelete() {
            refreshLocalUser();
        }

        @Override
        public void onUserSave() {
            refreshLocalUser();
        }

        @Override
        public void onUserUpdate() {
            refreshLocalUser();
        }
    };

    /**
     * initMarketInfo passes SdkContext's current activity to PackerNg, so these values depend on
     * what SdkContext holds at the first getInstance call.
     */
    private UserManager(){
        locType = "default";
        locId = "@";
        initMarketInfo();
        refreshLocalUser();
        UserDb.addDbChangeListener(dbChangeListener);
    }

    /**
     * Builds the string map handed to the game's onLogin from the child at selectIndex in
     * user.child, and writes that child's id into mUser.selectChildID; callers pass mUser as user.
     */
    private void callBackGameClient(User user,
                                    int loginType, int selectIndex) {
        HashMap<String,String> infos = new HashMap<>();
        User.Child child = user.child.get(selectIndex);
        // selectIndex must lie within the child list, since get throws for an index outside it;
        // this check only covers a null entry.
        if(child != null){
            mUser.selectChildID=child.user_id;
            infos.put("userId", child.user_id);
            infos.put("token", child.checkToken);
            // Boolean and int values are sent as strings, for example isRealCheck true becomes
            // "1". Empty profile fields get fixed default text, while headimgurl falls back to an
            // empty string.
            infos.put("isRealCheck", user.tip.isRealCheck ? String.valueOf(1) : String.valueOf(0));
            infos.put("loginType", String.valueOf(loginType));
            infos.put("nickname", TextUtils.isEmpty(child.nickname)? "未命名" : child.nickname);
            infos.put("sex", TextUtils.isEmpty(user.sex) ? "未知" : user.sex);
            infos.put("province", TextUtils.isEmpty(user.province) ? "广东" : user.province);
            infos.put("city", TextUtils.isEmpty(user.city)? "广州" : user.city);
            infos.put("country", TextUtils.isEmpty(user.country)? "中国":user.country);
            infos.put("headimgurl", TextUtils.isEmpty(user.headimgurl) ? "" : user.headimgurl);

            // The game is notified first; the notice data is requested only after onLogin returns.
            SdkContext.getInstance().callback.onLogin(infos);
            SdkContext.getInstance().getNoticeData();
        }
    }

    /**
     * Reads the list last loaded by refreshLocalUser or hasLocalUser; returns null when that list
     * is empty.
     */
    private User getFirstAccountUsers() {
        return getInstance().localAccountUsers.size() == 0? null : getInstance().localAccountUsers.get(0);
    }

    private User getFirstPhoneUsers() {
        return getInstance().localPhoneUsers.size() == 0? null : getInstance().localPhoneUsers.get(0);
    }

    /**
     * The first call runs the constructor, which also registers the database listener.
     */
    public static UserManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UserManager();
        }
        return INSTANCE;
    }

    /**
     * mUser and its loginAlias must be set. loginType becomes 1 when the alias contains "微信" and 0
     * otherwise; for example the alias "13800000000" gives 0.
     */
    private void userLoginSuccess(int selectIndex) {
        //保存记录
        SdkPrefs.saveLoginRecord(SdkContext.getInstance().mGameId,
                String.valueOf(mUser.userId));

        int loginType = 0;
        if(mUser.loginAlias.contains("微信")){
            loginType = 1;
        }
        //回调游戏客户端
        callBackGameClient(mUser, loginType, selectIndex);
    }

    /**
     * Call after a login has set mUser; selectIndex picks the child entry reported to the game.
     */
    public void beginGame(int selectIndex){
        userLoginSuccess(selectIndex);
        SdkContext.getInstance().mFloatballManager.show();
    }

    /**
     * Looks in the memory cache first, then SdkPrefs, and puts a non-empty result back in the
     * cache so later calls skip the prefs; with neither source set, the empty or null value is
     * returned.
     */
    public String getActiveId(){
        String actvieId = Cache.getInstance().get(Cache.Key.REG_ACTIVE);
        if(TextUtils.isEmpty(actvieId)){
            actvieId = SdkPrefs.getActiveId();
        }

        if(!TextUtils.isEmpty(actvieId)){
            Cache.getInstance().store(Cache.Key.REG_ACTIVE,actvieId);
        }

        return actvieId;
    }

    /**
     * 获取本地上次登录的用户，先检查最后一次登录方式，再取默认登录方式的第一条记录，如果没有记录，再取非默认登录方式的第一条记录
     * @return
     */
    public User getFirstUser() {
        // Reloads from the database first, so the choice reflects the current rows and not stale
        // lists.
        refreshLocalUser();

        User user;

        // 1 means the last login was by account; any other value is treated as phone. For example,
        // with 0 stored, no phone rows and two account rows, the first account row is returned;
        // null only when both lists are empty.
        int lastLoginMethod = SdkFilePrefs.getLastAccountLogin();

        if(lastLoginMethod == 1 ){
            //本地记录的最新登录方式为账号
            user = getFirstAccountUsers();
        } else {
            //本地记录的最新登录方式为手机号
            user = getFirstPhoneUsers();
        }
        if(user == null){//同上，如果账号记录为空，退而求其次
            if(lastLoginMethod == 1 ){
                //本地记录的最新登录方式为账号
                user = getFirstPhoneUsers();
            }else {
                user = getFirstAccountUsers();
            }
        }

        return user;
    }

    public String getLocId() {
        return locId;
    }

    public String getLocType() {
        return locType;
    }

    /**
     * Requests a verification code for the phone. Exceptions thrown by either consumer are printed
     * and not passed on.
     */
    @SuppressLint("CheckResult")
    public void getPhoneCode(String phone ,final Consumer successAction, final Consumer<Throwable> errorAction) {
        SdkContext.getInstance().addSubscription(UserApi.getInstance().sendPhoneCode(phone), new BaseSubacriber<Void>(){
            @Override
            public void onNext(Void response) {
                super.onNext(response);
                try {
                    successAction.accept(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                try {
                    errorAction.accept(e);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    public boolean hasBindPhone(){
        return mUser != null && !TextUtils.isEmpty(mUser.phone);
    }

    /**
     * Reloads both lists as a side effect, like refreshLocalUser, before counting.
     */
    public boolean hasLocalUser() {
        localAccountUsers = UserDb.UserDao.entityAllUsers();
        localPhoneUsers = UserDb.UserPhoneDao.entityAllUsers();
        return (localAccountUsers.size() + localPhoneUsers.size()) > 0;
    }

    /**
     * Based on a stored ID card number, not on the tip.isRealCheck flag sent to the game.
     */
    public boolean hasRealCheck(){
        return mUser != null && !TextUtils.isEmpty(mUser.idCard);
    }

    public void httpCancel() {

    }

    /**
     * The market string is split on "@" into type and id; an empty value falls back to
     * "default@0", giving locType "default" and locId "0", and "abc@12" gives "abc" and "12".
     */
    public void initMarketInfo() {
        String marketInfo = PackerNg.getMarket(SdkContext.getInstance().mActivity);
        if(TextUtils.isEmpty(marketInfo)){
            marketInfo = "default@0";
        }
        String[] marketInfoArr = marketInfo.split("@");
        locType = marketInfoArr[0];
        locId = marketInfoArr[1];
    }

    /**
     * 帐号登录
     * @param username
     * @param password
     * @param successAction
     * @param errorAction
     */
    public void loginUser(String username, String password, final Consumer successAction, final Consumer<Throwable> errorAction) {
        SdkContext.getInstance().addSubscription(UserApi.getInstance().loginByPassword(username,password), new BaseSubacriber<User>() {
            @Override
            public void onNext(User user) {
                super.onNext(user);

                mUser = user;
                // The typed password goes into session and the username into loginAlias before
                // saving; phoneLogin passes true to UserDb.save at the same point.
                mUser.session = password;
                mUser.loginAlias = username;
                UserDb.save(mUser,false);

                SdkFilePrefs.setLastLoginMethod(1);

                try {
                    successAction.accept(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(errorAction != null){
                    try {
                        errorAction.accept(e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only the in-memory user is dropped; saved local logins stay, and the flag is forwarded
     * unchanged to the game callback.
     */
    public void logout(boolean callback) {
        mUser = null;
        SdkContext.getInstance().callback.onLogout(callback);
        SdkContext.getInstance().mFloatballManager.hide();
    }

    /**
     * 获取新token
     * @return
     */
    public String newToken(){
        // Reads a token for the current user id from UserDb and writes it into mUser.token;
        // returns null when nobody is logged in.
        String refToken = null;
        if(mUser != null){
            mUser.token = UserDb.getNewToken(mUser.userId);
            refToken = mUser.token;
        }
        return refToken;
    }

    /**
     * The listener is detached before the database is closed. Clearing INSTANCE lets the next
     * getInstance build a new manager that registers again.
     */
    public void onDestory() {
        mUser = null;
        localPhoneUsers = null;
        localAccountUsers = null;
        UserDb.removeDbChangeListener(dbChangeListener);
        UserDb.colse();
        dbChangeListener = null;
        INSTANCE = null;
    }

    public void phoneBind(String unbindToken, String newPhone, String vcode, final Consumer successAction,final Consumer<Throwable> errorAction) {
        // onNext writes to mUser, so without a logged-in user the request is not sent and only
        // errorAction is told.
        if(mUser == null){
            Throwable tr = new Throwable("用户未登录或登录信息丢失，请重新登录");
            if(errorAction != null){
                try {
                    errorAction.accept(tr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        SdkContext.getInstance().addSubscription(UserApi.getInstance().bindPhone(unbindToken,newPhone,vcode), new BaseSubacriber<Void>() {
            @Override
            public void onNext(Void response) {
                super.onNext(response);

                // The success consumer gets the updated mUser rather than the empty response.
                mUser.phone = newPhone;
                UserDb.updata(mUser);

                try {
                    successAction.accept(mUser);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(errorAction != null){
                    try {
                        errorAction.accept(e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 手机登录
     * @param phone
     * @param code
     * @param successAction
     * @param errorAction
     */
    public void phoneLogin(String phone, String code, final Consumer successAction,final Consumer<Throwable> errorAction) {
        SdkContext.getInstance().addSubscription(UserApi.getInstance().loginByPhone(phone,code), new BaseSubacriber<User>() {
            @Override
            public void onNext(User user) {
                super.onNext(user);

                // The phone number serves as both phone and loginAlias, and session is cleared
                // because this login uses no password.
                mUser = user;
                mUser.phone = phone;
                mUser.loginAlias = phone;
                mUser.session = null;
                UserDb.save(mUser,true);

                SdkFilePrefs.setLastLoginMethod(0);

                try {
                    successAction.accept(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(errorAction != null){
                    try {
                        errorAction.accept(e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 刷新本地用户信息缓存
     */
    public void refreshLocalUser() {
        localAccountUsers = UserDb.UserDao.entityAllUsers();
        localPhoneUsers = UserDb.UserPhoneDao.entityAllUsers();
    }

    /**
     * 刷新登录，更新当前用户信息
     */
    public void refreshLogin(final User newUser, final Consumer successAction, final Consumer<Throwable> errorAction) {
        // Uses the id and token of newUser to fetch a fresh user, then copies newUser's alias onto
        // it, since the response replaces mUser wholesale.
        SdkContext.getInstance().addSubscription(UserApi.getInstance().getUserRef(newUser.userId,newUser.token), new BaseSubacriber<User>() {
            @Override
            public void onNext(User user) {
                super.onNext(user);

                mUser = user;
                mUser.loginAlias = newUser.loginAlias;

                UserDb.updata(mUser);

                //updata login record
                SdkPrefs.saveLoginRecord(SdkContext.getInstance().mGameId,
                        String.valueOf(mUser.userId));

                // The last login method comes from the alias format: Validate.isPhone true stores
                // 0, otherwise 1; an empty alias leaves the stored value as it was.
                if(!TextUtils.isEmpty(newUser.loginAlias)){
                    SdkFilePrefs.setLastLoginMethod(Validate.isPhone(newUser.loginAlias) ? 0 : 1);
                }

                try {
                    successAction.accept(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(newUser != null){
                }
                // After a failed refresh no user is logged in, so hasBindPhone, hasRealCheck and
                // newToken see none.
                mUser = null;
                if(errorAction != null){
                    try {
                        errorAction.accept(e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Registers a new account from only a password; the server-assigned userId becomes the
     * loginAlias, and the row is saved and marked as an account login (1).
     */
    public void regQuickUser(final String password, final Consumer successAction, final Consumer<Throwable> errorAction) {
        SdkContext.getInstance().addSubscription(UserApi.getInstance().registerQuick(password), new BaseSubacriber<User>() {
            @Override
            public void onNext(User user) {
                super.onNext(user);
                mUser = user;
                mUser.loginAlias = String.valueOf(user.userId);
                UserDb.save(mUser,false);

                SdkFilePrefs.setLastLoginMethod(1);
                
                try {
                    successAction.accept(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(errorAction != null){
                    try {
                        errorAction.accept(e);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Writes both places that getActiveId reads, the memory cache first and then prefs.
     */
    public void saveActiveId(String activeId){
        Cache.getInstance().store(Cache.Key.REG_ACTIVE,activeId);
        SdkPrefs.saveActiveId(activeId);
    }

    /**
     * Acts only when a user is logged in and the current dialog is neither login view: dialog
     * history and dialogs are cleared before SdkContext logs out with the callback flag set to
     * true.
     */
    public void userTokenError() {
        if(mUser != null && DialogViewFactory.getCurrentViewId() != DialogViewFactory.VIEW_ID_PHONE_LOGIN && DialogViewFactory.getCurrentViewId() != DialogViewFactory.VIEW_ID_NORMAL_LOGIN  ){
            //dialog token error,clear dialog cache
            DialogViewFactory.clearHistory();
            DialogUtil.onDestroy();
            SdkContext.getInstance().logout(true);
        }
    }

}
