/*
 * Sends a periodic online report while a user is logged in. init reads the period in seconds from
 * the cached Config, falling back to 180 when the config, its system block or onlineStep is
 * missing or zero. The timer task calls postStatic only when SdkStatic reports no logout and
 * UserManager holds a user.
 */
package com.mitanor.sdk;

import com.mitanor.sdk.data.Cache;
import com.mitanor.sdk.data.UserManager;
import com.mitanor.sdk.data.model.Config;
import com.mitanor.sdk.data.model.User;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;

import java.util.Timer;
import java.util.TimerTask;

public class OnlineStatic {

	private static Timer timer;
	
	public static void init(){
		Config mConfig = (Config) Cache.getInstance().get(Cache.Key.CONFIG) ;
		int step = (mConfig == null || mConfig.system == null || mConfig.system.onlineStep == 0) ? 180 : mConfig.system.onlineStep ;
		// Each call cancels the Timer of the call before, so one report goes out per period.
		if (timer != null) timer.cancel();
		timer = new Timer();
		// The first delay and the repeat period are the same. With onlineStep 60 both are 60000
		// ms, and the fallback gives 180000 ms.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if (!SdkStatic.isLogout() &&  UserManager.getInstance().mUser != null){
					postStatic(UserManager.getInstance().mUser);
				}
			}
		}, step * 1000, step * 1000);
	}

	protected static void postStatic(User user) {
		SdkContext.getInstance().addSubscription(UserApi.getInstance().reportOnline(), new BaseSubacriber<Void>(){

			@Override
			public void onError(Throwable e) {
				super.onError(e);
			}

			@Override
			public void onNext(Void t) {
				super.onNext(t);
			}
			
		});
	}

}
