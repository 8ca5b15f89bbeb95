/*
 * Shows a list of people under a looping banner, with pull-to-refresh and load-more. onCreate
 * fires the banner request and the first list request, and onCreateView builds the header and
 * content views once and caches them. The response callbacks use views made in onCreateView:
 * banner entries become carousel pages with dot indicators, and list pages are appended to a
 * shared list behind an adapter wrapper that carries the header. The page counter ties the pieces
 * together: load-more raises it, failed requests lower it, refresh resets it to zero. A Runnable
 * reposted on a handler advances the carousel until onDestroy removes it.
 */
package cn.zalterix.kachang.faxian.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;
import cn.zalterix.kachang.common.model.BannerBean;
import cn.zalterix.kachang.common.model.NiuRenBannerBean;
import cn.zalterix.kachang.common.model.NiuRenListBean;
import cn.zalterix.kachang.common.model.PersonBean;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.Utils_ImageLoader;
import cn.zalterix.kachang.common.viewpager.LoopViewPager;
import cn.zalterix.kachang.common.viewpager.ViewPagerAdapter;
import cn.zalterix.kachang.faxian.adapter.NiuRenAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGANormalRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.matchHeader.HeaderAndFooterWrapper;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;
import com.zalterix.sdk.xuanke.utils.LogUtils;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NiuRenFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate,View.OnClickListener {
    /**
     * Zero-based page index: the list request sends offset page * 10, and the banner request sends
     * it unscaled as its offset; load-more raises it, failed loads lower it again, refresh sets it
     * back to 0.
     */
    private int page = 0;
    private RecyclerView mDataRv;
    private BGARefreshLayout mRefreshLayout;
    private NiuRenAdapter niuRenAdapter = null;
    /**
     * Accumulated people across all loaded pages; the same list object is handed to
     * NiuRenAdapter's constructor and to setData, and refresh clears it.
     */
    private List<PersonBean> list = null;
    /**
     * Created on the first list response, so it stays null until then; setRefresh checks for that.
     */
    private HeaderAndFooterWrapper headerAndFooterWrapper = null;
    private String workUrl = "";
    private String iconURl = "";

    private LinearLayout loginLL;
    private LinearLayout setting_layout;
    private TextView textView;
    private TextView loginBtn;
    private ImageView icon;
    private TextView name;
    private TextView remark;
    private TextView workCount_tv;
    private TextView settingBtn;

    private LoopViewPager viewpager;
    private ViewGroup group;
    private ViewPagerAdapter adapter;
    private TextView[] textViews;
    private DisplayImageOptions options;
    private View view;
    private LayoutInflater inflater;
    private List<View> lists;
    // 轮播间隔时间
    private static final int TIME = 3000;
    /**
     * Static handler created in initHeaderView; the carousel Runnable posts itself on it.
     */
    private static Handler handler;
    private Runnable myRunnable; // 定时任务：实现轮播

    private View headerView;
    /**
     * Root view kept across onCreateView calls so the views are built only once.
     */
    @Nullable
    private View contentView;
    private String url = null;
    private Map<String, String> map;
    /**
     * Both requests start here, before onCreateView has run; their callbacks touch mRefreshLayout,
     * the inflater, the pager and the header, so they rely on the views being created by the time
     * a response arrives.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        list = new ArrayList<>();
        Bundle bundle = getArguments();
        LogUtils.e("bundle", bundle +"");
        getBanner();
        getData();//获取数据
    }

    /**
     * Fetches up to three banner entries and builds the carousel from them; refresh does not call
     * it again.
     */
    private void getBanner() {
        map = new HashMap<>();
        map.put("isApp", "true");
        map.put("limit", String.valueOf(3));
        map.put("offset", String.valueOf(page));
        OKHttpUtil.getInstance().get(getActivity(), "https://api.example/v1/zhida/search/stars", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("niurenfragment======", responseString);
                try {
                    NiuRenBannerBean slb = HttpJsonCommonParser.getResponse(responseString, NiuRenBannerBean.class);
                    // An empty or missing banner list leaves the carousel unbuilt, so no dots are
                    // added and no rotation is started.
                    if (slb.getDatas() != null && slb.getDatas().size() > 0) {
                        initBanner(slb.getDatas());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ending both loading-more and refreshing covers whichever gesture started the
                // request; the list request's onFinish does the same.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                AppContext.flag = 0;
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The header is built before the content view because getShowData attaches headerView to
        // the wrapper it creates.
        if (contentView == null) {
            this.inflater = inflater;
            headerView = initHeaderView(inflater);
            contentView = initView(inflater);
        }
        return contentView;
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * One page per banner entry is inflated into lists for the pager, and one dot per entry is
     * added to group, so textViews and the pages have the same length.
     */
    private void initBanner(final List<BannerBean> list) {
        int len = list.size();
        textViews = new TextView[len];
        lists = new LinkedList<>();

        for (int i = 0; i < len; i++) {
            View view = inflater.inflate(
                    R.layout.fragment_faxian_niuren_hearder_iv, null);
            ImageView imageview = ((ImageView) view.findViewById(R.id.imageview));

            Utils_ImageLoader.loadImg(list.get(i).getStarBanner(), imageview, false);
            lists.add(view);
            // Copying i into a final local lets each click listener open the profile of its own
            // banner entry.
            final int j = i;
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "https://web.example/#/star/" +
                            list.get(j).getUserId();
                    // The token goes on as a new query if the URL has no "?", otherwise as an
                    // extra parameter joined with "&".
                    if(url.contains("?")){
                        url += "&token=" + UserInfo.getUserInfo().getToken();
                    }else{
                        url += "?token=" + UserInfo.getUserInfo().getToken();
                    }
                    Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                    intent.putExtra(CommonWebViewActivity.key_url, url);
                    getActivity().startActivity(intent);
                }
            });
        }

        for (int i = 0; i < len; i++) {
            textView = new TextView(getActivity());
            // Each dot is a 7dp square with a 10dp right margin, so dots sit in a row with fixed
            // spacing.
            int width = DisplayUtils.dip2px(getActivity(), 7);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    width, width);

            layoutParams.setMargins(0, 0,
                    DisplayUtils.dip2px(getActivity(), 10), 0);
            textView.setLayoutParams(layoutParams);
            textViews[i] = textView;
            // The first dot starts active to match the pager's initial page.
            if (i == 0) {
                textViews[i]
                        .setBackgroundResource(R.drawable.kc_faxian_niuren_circle);
            } else {
                textViews[i]
                        .setBackgroundResource(R.drawable.kc_faxian_niuren_circle_off);
            }

            group.addView(textViews[i]);
        }
        adapter = new ViewPagerAdapter(lists);
        viewpager.setAdapter(adapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) { // 根据切换的不同布局，切换不同颜色的小圆点
                // Sets the selected dot active and all others inactive; position indexes textViews
                // directly, so it must stay within the number of banners.
                for (int i = 0; i < textViews.length; i++) {
                    textViews[position]
                            .setBackgroundResource(R.drawable.kc_faxian_niuren_circle);
                    if (position != i) {
                        textViews[i]
                                .setBackgroundResource(R.drawable.kc_faxian_niuren_circle_off);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The carousel starts only after the adapter is set, since the Runnable reads the
        // adapter's count.
        initRunnable();
    }

    private View initHeaderView(LayoutInflater inflater) {
        View views = inflater.inflate(R.layout.fragment_faxian_niuren_header,
                null, false);
        viewpager = (LoopViewPager) views.findViewById(R.id.viewpager);
        group = (ViewGroup) views.findViewById(R.id.view);
        // The handler exists once the header is built, which initBanner and onDestroy depend on.
        handler = new Handler();

        return views;
    }

    /**
     * 启用定时任务：实现轮播
     */
    protected void initRunnable() {
        // With 3 banners the limit is 3 + 2 = 5: from item 3 it animates to 4, and from item 4 the
        // next index 5 reaches the limit, so it jumps to 0 without animation.
        myRunnable = new Runnable() {
            @Override
            public void run() {
                int nowIndex = viewpager.getCurrentItem();
                int count = viewpager.getAdapter().getCount() + 2;
                if ((nowIndex + 1) >= count) { // 判断是否已到末尾
                    viewpager.setCurrentItem(0, false); // false 没有滑动动画
                } else {
                    viewpager.setCurrentItem(nowIndex + 1, true);
                }
                // Reposting from inside run keeps the carousel going every TIME ms until the
                // callback is removed.
                handler.postDelayed(myRunnable, TIME);
            }
        };
        // 延迟3秒开始轮播
        handler.postDelayed(myRunnable, TIME);
    }

    /**
     * 停止轮播
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing myRunnable breaks the repost chain; if no banner was built, myRunnable is still
        // null.
        handler.removeCallbacks(myRunnable); // 停止轮播
    }

    /**
     * 初始化控件
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_faxian_niuren, null, false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_recyclerview_refresh);
        mDataRv = (RecyclerView) view.findViewById(R.id.rv_recyclerview_data);

        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        mRefreshLayout.setDelegate(this);

        // Adds 10dp below every row (see SpacesItemDecoration).
        SpacesItemDecoration decoration=new SpacesItemDecoration(DisplayUtils.dip2px(getActivity(),10));
        mDataRv.addItemDecoration(decoration);

        // A grid with one span lays items out as a single vertical column.
        mDataRv.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));

        // The adapter is made here but only attached to the RecyclerView through the wrapper in
        // getShowData.
        niuRenAdapter = new NiuRenAdapter(getActivity(), list, "mine");

        return view;
    }

    /**
     * 获取列表数据
     */
    private void getData() {
        // Loads one page of ten people; for page 2 the offset is 2 * 10 = 20.
        map = new HashMap<>();
        url = "https://api.example/v1//zhida/daren/newList";
        map.put("isApp", "true");
        map.put("limit", String.valueOf(10));
        map.put("offset", String.valueOf(page * 10));
        OKHttpUtil.getInstance().get(getActivity(), url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("niurenfragment======", responseString);
                try {
                    NiuRenListBean slb = HttpJsonCommonParser.getResponse(responseString, NiuRenListBean.class);
                    // A null data list (an error reply) puts the page counter back, so the next
                    // load-more asks for the same page; getShowData ignores null and empty input.
                    if (slb.getDatas() == null && page > 0) {
                        page--;
                    }
                    getShowData(slb.getDatas());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure also rolls the page back, so the next load-more asks for the
                    // same page; page 0 is never lowered below zero.
                    if (page > 0) {
                        page--;
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                AppContext.flag = 0;
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                // A network failure rolls the page back in the same way.
                if (page > 0) {
                    page--;
                }
            }
        });
    }

    /**
     * 填充页面数据
     *
     * @param lists
     */
    @SuppressWarnings("unchecked")
    private void getShowData(List<PersonBean> lists) {

        // The first response, even an empty one, installs the header wrapper as the RecyclerView
        // adapter, so the banner header shows before any people are listed.
        if (headerAndFooterWrapper == null) {
            headerAndFooterWrapper = new HeaderAndFooterWrapper(
                    niuRenAdapter);
            headerAndFooterWrapper.addHeaderView(headerView);
            mDataRv.setAdapter(headerAndFooterWrapper);
        }

        // Empty or null pages change nothing; otherwise the new people are appended and both the
        // inner adapter and the wrapper are told to redraw.
        if (lists != null && !lists.isEmpty()) {
            list.addAll(lists);
            niuRenAdapter.setData(list);
            niuRenAdapter.notifyDataSetChanged();
            headerAndFooterWrapper.notifyDataSetChanged();
        }
    }

    /**
     * 监听刷新数据
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // The data is cleared and page reset before the request, so the response starts a fresh
        // list from offset 0.
        setRefresh();
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // The page is raised before the request, and getData lowers it again if the load fails;
        // returning true tells the refresh layout a load is in progress.
        page++;
        getData();
        return true;
    }

    /**
     * 设置刷新
     */
    private void setRefresh() {
        // Clears the adapter's data and the shared list, redraws if the wrapper exists, and sets
        // page to 0 so the next request starts from the beginning.
        if (niuRenAdapter != null) {
            niuRenAdapter.clearData();
            list.clear();
            // the wrapper only exists once the first response has arrived
            if (headerAndFooterWrapper != null) {
                headerAndFooterWrapper.notifyDataSetChanged();
            }
            page = 0;
        }
    }

    /**
     * Item decoration that leaves a gap of the given pixel size under each row and no offset on
     * the other sides.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space=space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the bottom gets the space, so rows are separated without extra padding on the
            // sides or above the first row.
            outRect.left=0;
            outRect.right=0;
            outRect.bottom=space;
            outRect.top=0;
        }
    }
}
