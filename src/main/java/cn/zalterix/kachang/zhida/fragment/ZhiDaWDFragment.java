/*
 * Inflates this fragment's layout once and places a ZhiDaWDItemFragment into its R.id.fragment
 * container. The child receives this fragment's own arguments.
 */
package cn.zalterix.kachang.zhida.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;

/**
 * 智答 › 我的: hosts ZhiDaWDItemFragment, which draws the profile header, the 我答/我问/我听 tabs
 * and the list.
 */
public class ZhiDaWDFragment extends BaseFragment {

    @Nullable
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView is cached, so when onCreateView runs again the same view is returned and the
        // child fragment is not added a second time.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_zhida_wode, container, false);
            ZhiDaWDItemFragment itemFragment = new ZhiDaWDItemFragment();
            // The child gets the same Bundle rather than a new one, so it reads whatever arguments
            // this fragment was given.
            itemFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.fragment, itemFragment).commit();
        }
        return contentView;
    }
}
