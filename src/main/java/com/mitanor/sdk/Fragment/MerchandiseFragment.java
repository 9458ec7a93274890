/*
 * Inflates the layout resolved by name as bf_fragment_home and adds no data loading, state or
 * listeners of its own, so this tab shows that layout as it is.
 */
package com.mitanor.sdk.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitanor.sdk.utils.MResource;

public class MerchandiseFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout id is looked up by name through MResource at runtime.
        return inflater.inflate(MResource.getLayoutId(getActivity(), "bf_fragment_home"), container, false);
    }
}
