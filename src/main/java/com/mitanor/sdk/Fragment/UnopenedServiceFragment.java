/*
 * Shows the game's unopened services in a list, with an empty-state panel used instead when there
 * is nothing to show. onCreateView inflates the layout, initView attaches a ServiceListAdapter,
 * and initData then requests the list for SdkContext's game id, registering the request with
 * SdkContext. A loading indicator is shown before the request. Each callback hides it and switches
 * the list or the empty panel to visible.
 */
package com.mitanor.sdk.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.adapter.ServiceListAdapter;
import com.mitanor.sdk.data.model.GameServiceListInfo;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.view.SdkLoading;

import java.util.List;

public class UnopenedServiceFragment extends Fragment {
    private ListView mListView;
    private LinearLayout noService;
    private ServiceListAdapter mAdapter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getLayoutId(this.getActivity(),
                "bf_layout_unopened_service"), container, false);
        mListView = (ListView) view.findViewById(MResource.getId(this.getActivity(),
                "service_list"));
        noService = (LinearLayout) view.findViewById(MResource.getId(this.getActivity(),
                "no_service"));
        // initView has to come first because the onNext callback writes into mAdapter, which
        // initView creates.
        initView();
        initData();
        return view;
    }
    private void initView() {
        mAdapter = new ServiceListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
    }
    private void initData() {
        // Both onError and onNext call SdkLoading.dismiss, so the indicator is hidden whether the
        // request fails or succeeds.
        SdkLoading.show(getActivity());
        SdkContext.getInstance().addSubscription(UserApi.getInstance().getUnopenedService(SdkContext.getInstance().mGameId), new BaseSubacriber<List<GameServiceListInfo>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A failed request shows the empty panel, the same screen as an empty result, so
                // the user never sees a blank list.
                noService.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                SdkLoading.dismiss();
            }

            @Override
            public void onNext(List<GameServiceListInfo> unopenedService) {
                super.onNext(unopenedService);
                // A null list and a zero-size list both take the else branch. For example, a
                // three-item list shows the ListView, and an empty list shows only the no_service
                // panel.
                if (unopenedService != null&&unopenedService.size()>0) {
                    noService.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setGameServiceList(unopenedService);
                    // The adapter's list is replaced in place, so the ListView is only redrawn
                    // after this notification.
                    mAdapter.notifyDataSetChanged();
                }else {
                    noService.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                SdkLoading.dismiss();
            }
        });
    }
}
