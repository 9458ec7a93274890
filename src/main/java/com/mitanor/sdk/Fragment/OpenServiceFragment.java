/*
 * Lists the game's servers, fetched for the current game id when the view is created, and shows a
 * loading indicator until the request ends. onCreateView inflates the layout and finds the list
 * and the empty-state view. initView then attaches an empty adapter, and initData subscribes to
 * the request through SdkContext. On success the adapter is filled; when the result is null or
 * empty, or the request fails, the list is hidden and the empty state is shown.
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

public class OpenServiceFragment extends Fragment {
    private ListView mListView;
    private ServiceListAdapter mAdapter;
    private LinearLayout noService;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Has to run before initData so the adapter already exists when the callback fills it.
     */
    private void initView(){
        mAdapter = new ServiceListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
    }

    private void initData(){
        // The loading indicator is dismissed on both the onNext and the onError path.
        SdkLoading.show(getActivity());
        SdkContext.getInstance().addSubscription(UserApi.getInstance().getOpenService(SdkContext.getInstance().mGameId),new BaseSubacriber<List<GameServiceListInfo>>(){

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                noService.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                SdkLoading.dismiss();
            }

            @Override
            public void onNext(List<GameServiceListInfo> gameServiceListInfos) {
                super.onNext(gameServiceListInfos);
                // A null or empty list leads to the same visible state as an error.
                if(gameServiceListInfos !=null && gameServiceListInfos.size() > 0){
                    noService.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mAdapter.setGameServiceList(gameServiceListInfos);
                    mAdapter.notifyDataSetChanged();
                }else{
                    noService.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                SdkLoading.dismiss();
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getLayoutId(getActivity(),"bf_layout_unopened_service"),container,false);
        mListView = (ListView) view.findViewById(MResource.getId(getActivity(),"service_list"));
        noService = (LinearLayout) view.findViewById(MResource.getId(getActivity(),"no_service"));
        initView();
        // The request runs on each view creation, so recreating this fragment's view fetches the
        // list again.
        initData();
        return view;
    }
}
