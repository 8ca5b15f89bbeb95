/*
 * Shows a grid of people catalogs above a child list fragment that is filtered by the chosen
 * catalog. onCreate requests the catalogs. The response keeps the full list in allDatas, builds
 * one pager fragment per catalog plus a final 全部 page, and passes the first six catalogs, plus the
 * 所有 and 全部 tags, to the grid. Tapping a catalog calls setMark on itemFragment. Tapping 全部 opens
 * ZhidaAllTagsActivity with allDatas, and onActivityResult applies the returned catalog and grid
 * position. initAdapter wires a radio row, a ViewPager and a sliding indicator so that they follow
 * one another.
 */
package cn.zalterix.kachang.zhida.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;
import cn.zalterix.kachang.common.model.WorkClassBean;
import cn.zalterix.kachang.common.viewpager.NoScrollViewPager;
import cn.zalterix.kachang.faxian.fragment.YuanChuangItemFragment;
import cn.zalterix.kachang.zhida.Constants;
import cn.zalterix.kachang.zhida.activity.ZhidaAllTagsActivity;
import cn.zalterix.kachang.zhida.adapter.ZhiDaGridAdapter;
import cn.zalterix.kachang.zhida.model.ZhaoRenClassBean;
import cn.zalterix.kachang.zhida.model.ZhaoRenClassListBean;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 揪人
 */

public class ZhiDaZRFragment extends BaseFragment implements View.OnClickListener {


    private View xuanfu_view;//悬浮view
    @Nullable
    private View contentView;

    /**
     * Pages for XinWenFragmentAdapter: one per catalog plus a final 全部 page, rebuilt by each
     * initClassData.
     */
    private List<Fragment> xinwen_framentlist;
    private NoScrollViewPager xinwen_viewpage;
    private RadioGroup xinwen_Rradio;
    private TextView xinwen_indicator;
    private HorizontalScrollView xinwen_scrollView;
    /**
     * Child list filtered through setMark; initView finds it in fragmnet_add, or initGridView
     * creates it.
     */
    private ZhiDaZRItemFragment itemFragment;
    private Map<String, String> map = null;
    private int page = 0;
    private List<WorkClassBean> list = null;
    /**
     * Catalog list from the last response, without the two added tags; it is sent to
     * ZhidaAllTagsActivity.
     */
    private ArrayList<ZhaoRenClassBean> allDatas = new ArrayList<>();
    private GridView gridView = null;
    private ImageButton btn_right;
    private ZhiDaGridAdapter zhiDaGridAdapter;
    private LinearLayout addFragmnet;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested in onCreate. initGridView uses gridView and the fragmnet_add container from
        // initView, so the response must be handled after onCreateView.
        getWorkClass();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once; later calls return the cached view.
        if (contentView == null) {
            contentView = initView(inflater);
        }
        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Constants.RESULT_CODE_FROMTAG) {
            // When the extra is missing, 8 is returned, which fails the resultNum < 6 test and
            // leaves the highlight as it was.
            int resultNum = data.getIntExtra("resultNum", 8);
            ZhaoRenClassBean bean = (ZhaoRenClassBean) data.getSerializableExtra("result");

            if (bean != null) {
                // itemFragment is created in initGridView, or restored with this fragment when
                // the screen was recreated.
                itemFragment.setMark(bean.getCatalogName(), bean.getCatalogId());
            }
            if (zhiDaGridAdapter != null) {
                // Grid positions 0 to 5 hold the first six catalogs, so resultNum 3 highlights the
                // fourth. Larger numbers only change the child list through setMark.
                if (resultNum < 6) {
                    zhiDaGridAdapter.setSelection(resultNum);
                    zhiDaGridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    //获取找人分类
    private void getWorkClass() {
        map = new HashMap<>();
        // offset is the raw page value, and nothing in this class changes page, so it is 0; up to
        // 30 catalogs are requested.
        map.put("offset", String.valueOf(page));
        map.put("limit", "30");
        OKHttpUtil.getInstance().get(getActivity(), "https://catalog-service.example/v1/zhida/catalogs", map,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String responseString, String errorMsg) {
                        super.onSuccess(statusCode, responseString, errorMsg);
                        Log.e("ZhaoRenClass-----", responseString);
                        try {
                            ZhaoRenClassListBean slb =
                                    HttpJsonCommonParser.getResponse(responseString, ZhaoRenClassListBean.class);
                            // Any exception while parsing or building the grid is caught and
                            // printed, and the grid is left without an adapter.
                            initClassData(slb.getDatas());
                        } catch (Exception e1) {
                            e1.printStackTrace();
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

    private void initClassData(ArrayList<ZhaoRenClassBean> list) {
        ArrayList<ZhaoRenClassBean> listSub = new ArrayList<>();
        xinwen_framentlist = new ArrayList<>();
        // allDatas is copied before any tags are appended, so the activity receives only the
        // catalogs from the response.
        allDatas.clear();
        allDatas.addAll(list);
        // Each catalog gets its own pager page, whose square argument is the catalog name.
        for (ZhaoRenClassBean zhaoRenClassBean : list) {
            YuanChuangItemFragment catalogFragment = new YuanChuangItemFragment();
            Bundle catalogBundle = new Bundle();
            catalogBundle.putString("square", zhaoRenClassBean.getCatalogName());
            catalogFragment.setArguments(catalogBundle);
            xinwen_framentlist.add(catalogFragment);
        }
        YuanChuangItemFragment allFragment = new YuanChuangItemFragment();
        Bundle allBundle = new Bundle();
        allBundle.putString("square", "全部");
        allFragment.setArguments(allBundle);
        xinwen_framentlist.add(allFragment);
        // The grid shows at most six catalogs. With 10 catalogs, listSub holds the first 6, then
        // 所有 at 6 and 全部 at 7, eight cells in all. With six or fewer, listSub is the response list
        // itself, so the two tags are appended to that list.
        if (list.size() > 6) {
            listSub.addAll(list.subList(0, 6));
        } else {
            listSub = list;
        }
        //末尾添加一个“所有”的tag和一个“全部”的tag
        ZhaoRenClassBean zb_all = new ZhaoRenClassBean();
        // 所有 carries an empty id; 全部 carries -1, which the click handler uses to open the full tag
        // list instead of filtering.
        zb_all.setCatalogId("");
        zb_all.setCatalogName("所有");
        listSub.add(zb_all);

        ZhaoRenClassBean zb = new ZhaoRenClassBean();
        zb.setCatalogId("-1");
        zb.setCatalogName("全部");
        listSub.add(zb);

        initGridView(listSub);
    }

    private void initGridView(final ArrayList<ZhaoRenClassBean> list) {
        zhiDaGridAdapter = new ZhiDaGridAdapter(getActivity(), list);
        gridView.setAdapter(zhiDaGridAdapter);
        // Starts with 所有 highlighted, the second-to-last cell: with eight cells that is index 6.
        if (list.size() > 2) {
            zhiDaGridAdapter.setSelection(list.size() - 2);
        }
        // The catalog load adds the ZhiDaZRItemFragment to fragmnet_add, unless the fragment
        // manager restored one there with this fragment's state.
        if (itemFragment == null) {
            itemFragment = new ZhiDaZRItemFragment();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.fragmnet_add, itemFragment).commit();
        }
        zhiDaGridAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Index 7 is 全部 when there are six or more catalogs; tapping it clears the
                // highlight. With 3 catalogs, 全部 sits at 4, so it gets highlighted, and the id
                // test below still sends it to the activity.
                if (position != 7) {
                    zhiDaGridAdapter.setSelection(position);
                    zhiDaGridAdapter.notifyDataSetChanged();
                } else {
                    zhiDaGridAdapter.setSelection(-1);
                    zhiDaGridAdapter.notifyDataSetChanged();
                }

                // A real catalog filters the child list through itemFragment, which is set by this
                // point. The -1 id opens ZhidaAllTagsActivity instead, and its answer returns
                // through onActivityResult.
                if (!"-1".equals(list.get(position).getCatalogId())) {
                    itemFragment.setMark(list.get(position).getCatalogName(), list.get(position).getCatalogId());
                } else {
                    Intent intent = new Intent(getActivity(), ZhidaAllTagsActivity.class);
                    intent.putExtra("alldatas", allDatas);
                    startActivityForResult(intent, Constants.REQUEST_CODE_TOTAG);
                }
            }
        });
    }

    /**
     * 初始化tab
     */
    private void initAdapter() {
        // One radio button per tag, with its index as the view id, so a checked id can be mapped
        // back to a pager position.
        if (null != list && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {
                RadioButton rdbtn = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_faxian_yuanchuang_radiobutton, null);
                rdbtn.setId(i);
                rdbtn.setText(list.get(i).getTagName());
                xinwen_Rradio.addView(rdbtn);
            }
        }
        // The pager reads its pages from xinwen_framentlist, so initClassData has to build that
        // list first. Two pages on each side of the current one are kept alive.
        XinWenFragmentAdapter fragmentAdapter = new XinWenFragmentAdapter(getActivity().getSupportFragmentManager());
        xinwen_viewpage.setAdapter(fragmentAdapter);
        xinwen_viewpage.setOffscreenPageLimit(2);
        xinwen_Rradio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //放大动画
                ScaleAnimation sAnim = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                sAnim.setDuration(500);
                sAnim.setFillAfter(true);
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radioBtn = (RadioButton) group.getChildAt(i);
                    if (radioBtn.isChecked()) {
                        radioBtn.startAnimation(sAnim);
                    } else {
                        radioBtn.clearAnimation();
                    }
                }
                //左右滑动的
                if (checkedId == R.id.xinwen_rb0) {
                    xinwen_viewpage.setCurrentItem(0);
                } else {
                    xinwen_viewpage.setCurrentItem(checkedId + 1);
                }
            }
        });

        xinwen_viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //滑动后触发
            @Override
            public void onPageSelected(int position) {
                // Keeps the radio row in step with swiped pages.
                RadioButton radioBtn = (RadioButton) xinwen_Rradio.getChildAt(position);
                radioBtn.setChecked(true);
                //HorizontalScrollView移动
                DisplayMetrics outMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                int radioBtnPixels = radioBtn.getWidth();
                // Scrolls the row so the selected button's centre lands mid-screen. With 200px
                // buttons, page 3 and a 1080px screen: 200 × 3.5 − 540 = 160.
                int distance = (int) (radioBtnPixels * (position + 0.5) - outMetrics.widthPixels / 2);
                xinwen_scrollView.scrollTo(distance, 0);

            }

            //滑动触发
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //指示器跟随滑动
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) xinwen_indicator.getLayoutParams();
                // The indicator moves one indicator width per page and follows the drag: page 1 at
                // half offset with a 120px width gives a 180px left margin.
                params.leftMargin = (int) ((position + positionOffset) * params.width);
                xinwen_indicator.setLayoutParams(params);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Only looks up views; the grid content and the child list come later from the catalog
     * response.
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_zhida_zhaoren_main, null, false);
        xinwen_viewpage = (NoScrollViewPager) view.findViewById(R.id.xinwen_viewpager);
        gridView = (GridView) view.findViewById(R.id.zhida_zhaoren_gv);
        addFragmnet = (LinearLayout) view.findViewById(R.id.fragmnet_add);
        // After a recreation the list is already back in the child fragment manager.
        itemFragment = (ZhiDaZRItemFragment) getChildFragmentManager().findFragmentById(R.id.fragmnet_add);
        return view;

    }

    //左右滚动的tab
    class XinWenFragmentAdapter extends FragmentPagerAdapter {

        public XinWenFragmentAdapter(FragmentManager fm) {
            // Uses the activity's fragment manager, not the child one, for the pager pages.
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the fragment already built for that position rather than creating a new one.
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
