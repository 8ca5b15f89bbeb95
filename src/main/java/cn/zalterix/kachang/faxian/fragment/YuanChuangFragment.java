/*
 * Builds a tabbed pager of work categories: a fixed recommended page first, then one page per
 * category fetched from the server. onCreate creates the recommended fragment and starts the
 * category request; on a 200 status the reply adds one YuanChuangItemFragment per category and one
 * radio button per category, then wires the pager. Radio clicks switch pages, and page changes
 * slide the indicator, check the matching radio child and scroll the tab strip toward the middle
 * of the screen. The views used by the callback come from onCreateView, so the reply is expected
 * after the views exist.
 */
package cn.zalterix.kachang.faxian.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;
import cn.zalterix.kachang.common.model.WorkClass;
import cn.zalterix.kachang.common.model.WorkClassBean;
import cn.zalterix.kachang.common.viewpager.NoScrollViewPager;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YuanChuangFragment extends BaseFragment implements View.OnClickListener {
    private RadioGroup xinwen_Rradio;//单选框
    /**
     * Page fragments in pager order: index 0 is the recommended page, and category i sits at index
     * i + 1.
     */
    private List<Fragment> xinwen_framentlist;
    private NoScrollViewPager xinwen_viewpage;//viewpager
    private HorizontalScrollView xinwen_scrollView;
    private TextView xinwen_indicator;
    private ImageButton btn_right;


    private Map<String, String> map = null;
    /**
     * Never changed here, so the category request always asks for page 0 with up to 100
     * categories.
     */
    private int page = 0;
    private List<WorkClassBean> list = null;

    private View xuanfu_view;
    @Nullable
    private View contentView;

    /**
     * initData must run before getWorkClass so the recommended fragment is at index 0 before
     * categories are appended.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        getWorkClass();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        // The view hierarchy is built once and reused on later onCreateView calls.
        if (contentView == null) {
            contentView = initView(inflater);
        }
        return contentView;
    }

    //请求网络获取作品分类
    private void getWorkClass() {
        // Requests categories of type 1; only the first 100 come back, since the page number stays
        // 0.
        map = new HashMap<>();
        map.put("pageNumber", String.valueOf(page));
        map.put("pageSize", String.valueOf(100));
        map.put("type", "1");
        OKHttpUtil.getInstance().get(getActivity(), "https://api-b.example/workClass/query", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("YuanChuangFragment-----", responseString);
                try {
                    WorkClass slb = HttpJsonCommonParser.getResponse(responseString, WorkClass.class);
                    // Any status other than 200 leaves the pager without an adapter, so only the
                    // empty view shows.
                    if (200 == slb.getStatus()) {
                        list = slb.getData().getResult().getContent();
                        initClassData(list);
                        initAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }
        });
    }

    /**
     * 初始化推荐fragment
     */
    private void initData() {
        // Seeds the page list with the recommended fragment, whose "square" argument names its
        // tab.
        xinwen_framentlist = new ArrayList<>();

        YuanChuangItemFragment tuijian = new YuanChuangItemFragment();
        Bundle bundletuijian = new Bundle();
        bundletuijian.putString("square", "推荐");
        tuijian.setArguments(bundletuijian);
        xinwen_framentlist.add(tuijian);

    }

    /**
     * Each category gets its own fragment, with its tag name passed under the same "square" key
     * the recommended page uses.
     */
    private void initClassData(List<WorkClassBean> list) {
        for (WorkClassBean workClassBean : list) {
            YuanChuangItemFragment classFragment = new YuanChuangItemFragment();

            Bundle classBundle = new Bundle();
            classBundle.putString("square", workClassBean.getTagName());

            classFragment.setArguments(classBundle);
            xinwen_framentlist.add(classFragment);

        }
    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        // Each category button gets its list index as its view id; the checked-change listener
        // turns that id back into a page number.
        if (list != null && list.size() > 0) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                RadioButton rdbtn = (RadioButton) LayoutInflater.from(
                        getActivity()).inflate(
                        R.layout.fragment_faxian_yuanchuang_radiobutton, null);
                rdbtn.setId(i);
                rdbtn.setText(list.get(i).getTagName());
                xinwen_Rradio.addView(rdbtn);
            }
        }
        XinWenFragmentAdapter fragmentAdapter = new XinWenFragmentAdapter(
                getChildFragmentManager());
        // 为ViewPager创建适配器
        xinwen_viewpage.setAdapter(fragmentAdapter);
        // Keeps two pages on each side of the current one alive.
        xinwen_viewpage.setOffscreenPageLimit(2);
        xinwen_Rradio
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        for (int i = 0; i < group.getChildCount(); i++) {
                            RadioButton childAt = (RadioButton) group.getChildAt(i);
                        }
                        // 第一个按钮对应推荐页，其余按钮 id 为分类下标，对应页面为下标 + 1
                        if (checkedId == R.id.xinwen_rb0) {
                            xinwen_viewpage.setCurrentItem(0);

                        } else {
                            // For example, the button for category 2 has id 2 and opens page 3.
                            xinwen_viewpage.setCurrentItem(checkedId + 1);
                        }
                    }
                });

        /**
         * 设置回调监听事件
         */
        xinwen_viewpage
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) xinwen_indicator
                                .getLayoutParams();
                        // The indicator slides by whole tab widths: at position 1 with offset 0.5
                        // and a 100px-wide indicator, leftMargin is (1 + 0.5) * 100 = 150.
                        params.leftMargin = (int) ((position + positionOffset) * params.width);
                        xinwen_indicator.setLayoutParams(params);
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The page index picks the radio child at the same index in the group, so
                        // page order and button order must match.
                        RadioButton radioBtn = (RadioButton) xinwen_Rradio
                                .getChildAt(position);
                        radioBtn.setChecked(true);
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay()
                                .getMetrics(outMetrics);

                        int width = radioBtn.getWidth();
                        int space = 0;
                        // Widths of the buttons before the selected one are summed only from
                        // position 2 on; for positions 0 and 1 the sum stays 0 and the strip
                        // scrolls to 0.
                        if (position > 1) {
                            for (int i = 0; i < position; i++) {
                                RadioButton radioBtns = (RadioButton) xinwen_Rradio
                                        .getChildAt(i);
                                space += radioBtns.getWidth();
                            }
                        }
                        // Subtracting half the screen width puts the selected tab near the centre:
                        // at position 3 with 120px buttons on a 1080px screen, 360 - 540 = -180,
                        // clamped to 0.
                        space = space - (outMetrics.widthPixels / 2);
                        space = space < 0 ? 0 : space;
                        xinwen_scrollView.scrollTo(space, 0);

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_faxian_yuanchuang_main, null, false);
        xinwen_Rradio = (RadioGroup) view.findViewById(R.id.xinwen_radiogroup);
        xinwen_viewpage = (NoScrollViewPager) view.findViewById(R.id.xinwen_viewpager);
        xinwen_scrollView = (HorizontalScrollView) view
                .findViewById(R.id.xinwen_scroll);
        xinwen_indicator = (TextView) view.findViewById(R.id.xinwen_indicator);

        return view;
    }

    /**
     * 内部类
     */
    class XinWenFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Serves pages straight from xinwen_framentlist, so the page count is one plus the number
         * of loaded categories.
         */
        public XinWenFragmentAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            return xinwen_framentlist.get(position);
        }


        @Override
        public int getCount() {
            return xinwen_framentlist.size();
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
