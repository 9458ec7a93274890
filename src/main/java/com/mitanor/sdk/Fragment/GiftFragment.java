/*
 * Shows the gift cards fetched from UserApi and lets the user claim one. onCreateView inflates the
 * layout and binds the views and adapter, then requests the cards behind a loading indicator. A
 * null list, an empty list or an error shows the no-gift panel instead of the list. Claim requests
 * arrive as EventBus events, with registration in onCreate and removal in onDestroy. Each claim
 * calls receiveCard with the card id and opens a copy dialog that shows the returned code.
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
import android.widget.TextView;

import com.mitanor.sdk.SdkContext;
import com.mitanor.sdk.adapter.GiftAdapter;
import com.mitanor.sdk.data.model.Card;
import com.mitanor.sdk.dialog.GiftCardCopyDialog;
import com.mitanor.sdk.http.BaseSubacriber;
import com.mitanor.sdk.http.api.UserApi;
import com.mitanor.sdk.utils.Event;
import com.mitanor.sdk.utils.MResource;
import com.mitanor.sdk.utils.UI;
import com.mitanor.sdk.view.SdkLoading;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description: 礼包内容界面
 */

public class GiftFragment extends Fragment {
  private ListView mGiftList;
  private TextView mGiftHint;
  private GiftAdapter mAdapter;
  private LinearLayout noGift;

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(MResource.getLayoutId(getActivity(), "bf_fragment_gift"), container, false);
    initView(view);
    // The request starts only after initView, because both callbacks write to mGiftList, noGift,
    // mGiftHint and mAdapter, which are null until initView has run.
    getGiftData();
    return view;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private void initView(View view) {
    mGiftList = (ListView) view.findViewById(MResource.getId(getActivity(), "bf_gift_list"));
    mGiftHint = (TextView) view.findViewById(MResource.getId(getActivity(), "gift_hint"));
    noGift = (LinearLayout) view.findViewById(MResource.getId(getActivity(), "no_gift"));
    mAdapter = new GiftAdapter(getActivity());
    mGiftList.setAdapter(mAdapter);
  }

  private void getGiftData() {
    SdkLoading.show(getActivity());
    SdkContext.getInstance().addSubscription(UserApi.getInstance().getCards(), new BaseSubacriber<List<Card>>() {
      @Override public void onNext(List<Card> cards) {
        super.onNext(cards);
        SdkLoading.dismiss();
        // Null and empty lists both go to the no-gift branch. For a non-empty list, the hint shows
        // only the first card's des; with three cards, only cards.get(0).des appears and the
        // adapter gets all three.
        if (null != cards && cards.size() > 0) {
          mGiftList.setVisibility(View.VISIBLE);
          noGift.setVisibility(View.GONE);
          mGiftHint.setText(cards.get(0).des);
          mAdapter.setGiftList(cards);
          mAdapter.notifyDataSetChanged();
        } else {
          noGift.setVisibility(View.VISIBLE);
          mGiftList.setVisibility(View.GONE);
        }
      }

      @Override public void onError(Throwable e) {
        super.onError(e);
        // On error the list is hidden and the no-gift panel is shown, so a failed request looks
        // the same as having no cards.
        noGift.setVisibility(View.VISIBLE);
        mGiftList.setVisibility(View.GONE);
        SdkLoading.dismiss();
      }
    });
  }

  /**
   * Delivered on the main thread, so receiveGift can show the loader and later the dialog
   * directly. Event codes other than 10007 are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventBus(final Event event) {
    switch (event.getCode()) {
      case 10007:
        // The cast assumes that every event with code 10007 carries a Card in getData.
        Card gift = (Card) event.getData();
        receiveGift(gift);
        break;
    }
  }

  private void receiveGift(final Card gift) {
    SdkLoading.show(getActivity());
    SdkContext.getInstance().addSubscription(UserApi.getInstance().receiveCard(gift.id), new BaseSubacriber<String>() {
      @Override public void onError(Throwable e) {
        super.onError(e);
        SdkLoading.dismiss();
        // A failed claim shows the throwable's message as a toast and opens no dialog.
        UI.showToast(getActivity(), e.getMessage());
      }

      @Override public void onNext(String giftCode) {
        super.onNext(giftCode);
        SdkLoading.dismiss();
        GiftCardCopyDialog copyDialog = new GiftCardCopyDialog(getActivity());
        copyDialog.show();
        // The dialog shows the claimed Card's content as the name and the server's response string
        // as the code to copy.
        copyDialog.setGiftName(gift.content);
        copyDialog.setGiftCard(giftCode);
      }
    });
  }
}
