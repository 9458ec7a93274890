/*
 * OkHttp interceptor that rewrites each outgoing request. It appends game, device and location
 * query parameters and an ApiVer header, and when UserManager.mUser is set it also adds user,
 * childId and token headers before passing the request down the chain.
 */
package com.mitanor.sdk.http;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.data.UserManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class HttpInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();

        HttpUrl httpUrl = original.url();

        if (null != httpUrl) {
            // addQueryParameter appends rather than replaces, so a key the request already carries
            // ends up in the URL twice.
            httpUrl = original.url().newBuilder()
                    .addQueryParameter("game_id", SdkContext.getInstance().mGameId)
                    .addQueryParameter("device_id", UserManager.getInstance().getActiveId())
                    .addQueryParameter("loc_id", UserManager.getInstance().getLocId())
                    .addQueryParameter("loc_type", UserManager.getInstance().getLocType())
                    .build();
        }

        assert httpUrl != null;
        Request.Builder requestBuilder = original.newBuilder()
                .url(httpUrl);
        requestBuilder.addHeader("ApiVer", "1.1");

        if (null != UserManager.getInstance().mUser) {
            requestBuilder.addHeader("user", String.valueOf(UserManager.getInstance().mUser.userId));
            // childId falls back to the user id: userId 42 with no selected child sends childId
            // 42.
            requestBuilder.addHeader("childId", (UserManager.getInstance().mUser.selectChildID == null) ? String.valueOf(UserManager.getInstance().mUser.userId) : UserManager.getInstance().mUser.selectChildID);
            requestBuilder.addHeader("token", UserManager.getInstance().newToken());
        }

        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
