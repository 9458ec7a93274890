/*
 * Displays a web page inside a fragment, with a title bar, an optional content subtitle and a back
 * button. The caller's arguments Bundle supplies "title", "url" and "contentTitle". onCreateView
 * finds the WebView before initView installs its client, then initData reads the arguments and
 * setWebView configures settings before loading the URL. Navigation to http and https stays in the
 * same WebView. Two QQ link schemes are handed to SdkContext, and any other scheme is left to the
 * WebView's default handling. The back button pops the fragment manager's back stack.
 */
package com.mitanor.sdk.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.utils.MResource;

public class WebViewFragment extends Fragment {
    private WebView customerServiceWebview;
    private ImageView mWebviewBack;
    private TextView mTitle;
    private TextView webviewContentTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getLayoutId(this.getActivity(),"bf_fragment_webview"), container, false);
        customerServiceWebview = (WebView) view.findViewById(MResource.getId(this.getActivity(),"webview_content"));
        // Order matters: initView configures customerServiceWebview, which must already be found,
        // and initData writes into mTitle and webviewContentTitle, which initView looks up.
        initView(view);
        initData();
        return view;
    }
    private void initView(View view) {
        mWebviewBack=(ImageView) view.findViewById(MResource.getId(this.getActivity(),"bf_webview_back"));
        mTitle=(TextView) view.findViewById(MResource.getId(this.getActivity(),"webview_title"));
        webviewContentTitle = (TextView) view.findViewById(MResource.getId(getActivity(), "webview_content_title"));
        customerServiceWebview.setHorizontalScrollBarEnabled(false);
        customerServiceWebview.setVerticalScrollBarEnabled(false);
        this.customerServiceWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                int result = 1;
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    if (url.startsWith("mqqwpa://")) {
                        SdkContext.getInstance().callQQ(getActivity(), url);
                    } else {
                        if (!url.startsWith("mqqopensdkapi://")) {
                            result = 0;
                        } else {
                            SdkContext.getInstance().openQQService(getActivity(), url);
                        }
                    }
                } else {
                    view.loadUrl(url);
                }
                return result != 0;
            }
        });
        mWebviewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back removes the top back-stack entry instead of finishing the activity.
                getFragmentManager().popBackStack();
            }
        });
    }
    private void initData() {
        String title;
        // Without an arguments Bundle the title views keep their layout text and the WebView is
        // given this empty URL.
        String url = "";
        Bundle arg = getArguments();
        if (arg != null) {
            title = arg.getString("title");
            mTitle.setText(title);
            url = arg.getString("url");
            String contentTitle = arg.getString("contentTitle");
            // TextUtils.isEmpty treats null and "" alike, so a missing "contentTitle" key hides
            // the subtitle row.
            if (TextUtils.isEmpty(contentTitle)) {
                webviewContentTitle.setVisibility(View.GONE);
            } else {
                webviewContentTitle.setVisibility(View.VISIBLE);
                webviewContentTitle.setText(contentTitle);
            }
        }
        setWebView(url);

    }

    private void setWebView(String url) {
        WebSettings webSetting = customerServiceWebview.getSettings();

        webSetting.setDisplayZoomControls(false);
        // settings, settings2 and settings3 are all the same WebSettings object, so every call
        // below configures one instance.
        WebSettings settings = webSetting;
        webSetting.setAppCacheEnabled(false);
        WebSettings settings2 = settings;
        settings.setDomStorageEnabled(true);
        WebSettings settings3 = settings2;
        settings2.setJavaScriptCanOpenWindowsAutomatically(true);
        // JavaScript and DOM storage are switched on. Zoom is disabled through setSupportZoom,
        // setBuiltInZoomControls and setDisplayZoomControls together.
        settings3.setJavaScriptEnabled(true);
        settings3.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings3.setSupportZoom(false);
        settings3.setUseWideViewPort(false);
        settings3.setBuiltInZoomControls(false);
        // The page is loaded only after every setting is applied, so the first load already runs
        // with JavaScript enabled.
        this.customerServiceWebview.loadUrl(url);

    }
}
