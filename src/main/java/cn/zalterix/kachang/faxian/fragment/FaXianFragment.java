/*
 * Hosts two tabbed pages, NiuRenFragment and YuanChuangFragment, in a ViewPager kept in step with
 * a RadioGroup, plus a search button that opens a web page. onCreate builds the page fragments
 * once per instance. onCreateView inflates and wires the layout on its first call and returns the
 * cached view after that. The checked radio button moves the pager, and each page selection checks
 * the radio child at the same index, so the group's children must follow page order.
 */
package cn.zalterix.kachang.faxian.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;
import cn.zalterix.kachang.common.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class FaXianFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Held across onCreateView calls so the layout is inflated and its listeners are wired only
     * once per fragment instance.
     */
    @Nullable
    private View contentView;

    /**
     * Page fragments in tab order: index 0 goes with square_rb1 and index 1 with square_rb2.
     */
    private List<Fragment> fragmentList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = initView(inflater);
        }
        return contentView;
    }

    /**
     * Each page gets a Bundle with its label under the key faxian; the order in which pages are
     * added fixes their page index.
     */
    private void initData() {
        fragmentList = new ArrayList<>();
        NiuRenFragment niuRen = new NiuRenFragment();
        Bundle niuRenBundle = new Bundle();
        niuRenBundle.putString("faxian", "牛人");
        niuRen.setArguments(niuRenBundle);
        fragmentList.add(niuRen);

        YuanChuangFragment yuanChuang = new YuanChuangFragment();
        Bundle yuanChuangBundle = new Bundle();
        yuanChuangBundle.putString("faxian", "原创");
        yuanChuang.setArguments(yuanChuangBundle);
        fragmentList.add(yuanChuang);
    }

    /**
     * Does nothing; the search button and the page controls use their own anonymous listeners set
     * up in initView.
     */
    @Override
    public void onClick(View v) {

    }

    private View initView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.fragment_faxian, null, false);

        ImageButton search_ib = (ImageButton)view.findViewById(R.id.search_ib);
        search_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The token is joined with & if the URL already holds a ? and with ? otherwise,
                // and it is read from UserInfo at tap time.
                String url = "https://answers.example/#/search/person";
                if (url.contains("?")){
                    url = url + "&token=" + UserInfo.getUserInfo().getToken();
                }else {
                    url = url + "?token=" + UserInfo.getUserInfo().getToken();
                }
                // Relies on getActivity(), so the fragment must still be attached when the button
                // is tapped.
                Intent intent = new Intent(getActivity(),CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url,url);
                getActivity().startActivity(intent);

            }
        });

        final RadioGroup square_Rradio = (RadioGroup) view.findViewById(R.id.square_radiogroup);
        final ViewPager square_viewpage = (ViewPager) view.findViewById(R.id.square_viewpager);
        // The pages live in this fragment's child fragment manager.
        SquareFragmentAdapter fragmentAdapter = new SquareFragmentAdapter(getChildFragmentManager());
        square_viewpage.setAdapter(fragmentAdapter);
        square_viewpage.setCurrentItem(0);
        // A limit of 3 is larger than the two pages, so once set up neither page fragment is torn
        // down when the user swipes between them.
        square_viewpage.setOffscreenPageLimit(3);
        // Only square_rb1 and square_rb2 move the pager; any other checked id is ignored.
        square_Rradio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.square_rb1) {
                    square_viewpage.setCurrentItem(0);
                } else if (id == R.id.square_rb2) {
                    square_viewpage.setCurrentItem(1);
                }
            }
        });
        square_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Checking the child fires onCheckedChanged, which then calls setCurrentItem for the
            // page already shown. The child index must equal the page position, and the child must
            // be a RadioButton, or the cast fails.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) square_Rradio.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return view;
    }

    /**
     * getItem returns instances from the prebuilt fragmentList rather than creating new ones, so
     * each position maps to the same fragment every time.
     */
    class SquareFragmentAdapter extends FragmentPagerAdapter {

        public SquareFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

}
