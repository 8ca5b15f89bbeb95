/*
 * Hosts three child fragments in a ViewPager that is kept in step with a three-button RadioGroup.
 * initData builds the fragment list in onCreate, giving each fragment a string argument. initView
 * runs once per fragment instance and attaches a FragmentPagerAdapter over that list through the
 * child fragment manager. Checking a button moves the pager, and changing the page checks the
 * button at the same index, so the buttons and the list must be in the same order.
 */
package cn.zalterix.kachang.zhida.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 智答 主页
 */
public class ZhidaMainFragment extends BaseFragment implements View.OnClickListener {

    @Nullable
    private View contentView;

    /**
     * Built once in onCreate; its order sets page indexes 0 to 2, which must match the order of
     * the radio buttons.
     */
    private List<Fragment> fragmentList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the list before onCreateView, so the pager adapter never sees it empty.
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated and wired only the first time; later calls return the cached view.
        if (contentView == null) {
            contentView = initView(inflater);
        }
        return contentView;
    }

    private void initData() {

        fragmentList = new ArrayList<>();

        ZhiDaQAFragment qaFragment = new ZhiDaQAFragment();
        Bundle qaBundle = new Bundle();
        // Each child gets the same key with its own label string.
        qaBundle.putString("zhida", "问题");
        qaFragment.setArguments(qaBundle);
        fragmentList.add(qaFragment);

        ZhiDaZRFragment zrFragment = new ZhiDaZRFragment();
        Bundle zrBundle = new Bundle();
        zrBundle.putString("zhida", "找人");
        zrFragment.setArguments(zrBundle);
        fragmentList.add(zrFragment);


        ZhiDaWDFragment mine = new ZhiDaWDFragment();
        Bundle mineBundle = new Bundle();
        mineBundle.putString("zhida", "我的");
        mine.setArguments(mineBundle);
        fragmentList.add(mine);
    }

    @Override
    public void onClick(View v) {

    }


    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_zhida_main, null, false);

        final RadioGroup square_Rradio = (RadioGroup) view.findViewById(R.id.square_radiogroup);
        final ViewPager zhida_viewpage = (ViewPager) view.findViewById(R.id.zhida_viewpager);
        // The child fragment manager nests the pages inside this fragment.
        SquareFragmentAdapter fragmentAdapter = new SquareFragmentAdapter(getChildFragmentManager());
        zhida_viewpage.setAdapter(fragmentAdapter);
        zhida_viewpage.setCurrentItem(0);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs never destroys
        // one.
        zhida_viewpage.setOffscreenPageLimit(3);
        square_Rradio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button id maps to a fixed page index, and ids not listed leave the pager
                // where it is.
                if (checkedId == R.id.square_rb1) {
                    zhida_viewpage.setCurrentItem(0);
                } else if (checkedId == R.id.square_rb2) {
                    zhida_viewpage.setCurrentItem(1);
                } else if (checkedId == R.id.square_rb3) {
                    zhida_viewpage.setCurrentItem(2);
                }

            }

        });
        zhida_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Assumes the group's children are exactly the buttons in page order. The check
                // change calls setCurrentItem on the page already shown, so the two listeners do
                // not keep triggering each other.
                RadioButton radioButton = (RadioButton) square_Rradio
                        .getChildAt(position);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    /**
     * Returns the fragments built in initData rather than creating new ones.
     */
    class SquareFragmentAdapter extends FragmentPagerAdapter {

        public SquareFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position goes straight into the list, so it must be below getCount, which is 3 here.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }

}
