/*
 * Shows a people list under a header grid of catalogs, with pull-to-refresh and load-more.
 * onCreate requests the catalogs. A successful catalog response fills the header grid and then
 * starts the first people request. Each people response is appended to the shared list behind
 * niuRenAdapter. The first people response also wraps that adapter with the header and attaches it
 * to the RecyclerView. A pull rewinds page and clears the rows before refetching, and a load-more
 * advances page; both reuse getData.
 */
package cn.zalterix.kachang.zhida.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;
import cn.zalterix.kachang.common.model.NiuRenListBean;
import cn.zalterix.kachang.common.model.PersonBean;
import cn.zalterix.kachang.faxian.adapter.NiuRenAdapter;
import cn.zalterix.kachang.zhida.adapter.ZhiDaGridAdapter;
import cn.zalterix.kachang.zhida.model.ZhaoRenClassBean;
import cn.zalterix.kachang.zhida.model.ZhaoRenClassListBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGAMoocStyleRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.matchHeader.HeaderAndFooterWrapper;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;
import com.zalterix.sdk.xuanke.utils.LogUtils;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找人
 */
public class ZhiDaZHRFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    private View view, headerView;
    private RecyclerView mDataRv;
    private BGARefreshLayout mRefreshLayout;
    private DisplayImageOptions options;  // 图片加载配置class
    private LayoutInflater inflater;
    private String url = null;
    /**
     * Load-more counter: setRefresh sets it back to 0, each load-more adds one, and getData turns
     * it into an item offset.
     */
    private int page = 0;
    private NiuRenAdapter niuRenAdapter = null;
    /**
     * Collects every people page received; getShowData appends to it and passes it back to
     * niuRenAdapter.
     */
    private List<PersonBean> list = null;
    private GridView gridView = null;
    /**
     * Created by the first getShowData so the grid header sits above the people rows; null means
     * no people response has been handled yet.
     */
    private HeaderAndFooterWrapper headerAndFooterWrapper = null;
    private TextView name, remark, loginBtn, settingBtn, workCount_tv;
    private ImageView icon;
    private LinearLayout setting_layout, loginLL;
    private String workUrl = "";
    private String iconURl = "";
    /**
     * Cached root view: onCreateView inflates once and returns the same view on later calls, so
     * the header and the list keep their state.
     */
    @Nullable
    private View contentView;
    private Map<String, String> map;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Round avatar images, cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        list = new ArrayList<>();
        Bundle bundle = getArguments();
        LogUtils.e("bundle", bundle + "");
        // The catalog request starts before any view exists. Only its success path reaches
        // getData, so people load only after the catalogs have loaded.
        getWorkClass();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            this.inflater = inflater;
            // The header is inflated first so gridView is set before the catalog response uses it.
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

    private void getWorkClass() {
        map = new HashMap<>();
        // offset here is the raw page value, which is 0 when this runs from onCreate.
        map.put("offset", String.valueOf(page));
        map.put("limit", "10");
        OKHttpUtil.getInstance().get(getActivity(), "https://catalog-service.example/v1/zhida/catalogs", map,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String responseString, String errorMsg) {
                        super.onSuccess(statusCode, responseString, errorMsg);
                        Log.e("ZhaoRenClass-----", responseString);
                        try {
                            // Any exception from parsing or building the grid is caught and
                            // printed, and getData is then skipped, so nothing loads until the
                            // user pulls to refresh.
                            ZhaoRenClassListBean slb = HttpJsonCommonParser.getResponse(responseString, ZhaoRenClassListBean.class);
                            initGridView(slb.getDatas());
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

    /**
     * Puts the catalogs into the header grid, then chains the first people request; the grid lives
     * in headerView, which getShowData later attaches to the list.
     */
    private void initGridView(ArrayList<ZhaoRenClassBean> list) {
        ZhiDaGridAdapter zhiDaGridAdapter = new ZhiDaGridAdapter(getActivity(), list);
        gridView.setAdapter(zhiDaGridAdapter);
        getData();
    }

    private View initHeaderView(LayoutInflater inflater) {
        // Inflated without a parent so it can be handed to HeaderAndFooterWrapper as a header row.
        View views = inflater.inflate(R.layout.fragment_zhida_zhaoren_header, null, false);
        gridView = (GridView) views.findViewById(R.id.zhida_zhaoren_gvs);
        return views;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sets up the pull-to-refresh list: this fragment is the refresh delegate, rows get a 10dp
     * bottom gap, and a one-column GridLayoutManager stacks them vertically. The adapter is built
     * here over the shared list, but the RecyclerView receives it only through the wrapper in
     * getShowData.
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_faxian_niuren, null, false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_recyclerview_refresh);
        mDataRv = (RecyclerView) view.findViewById(R.id.rv_recyclerview_data);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
        moocStyleRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.c_kc_666666);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        mRefreshLayout.setDelegate(this);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 10));
        mDataRv.addItemDecoration(decoration);
        mDataRv.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
        niuRenAdapter = new NiuRenAdapter(getActivity(), list, "mine");
        return view;
    }

    /**
     * 获取数据
     */
    private void getData() {
        map = new HashMap<>();
        url = "http://dev-service.example/zhidaapi/v1/zhida/daren/newList";
        map.put("isApp", "true");
        map.put("limit", String.valueOf(10));
        // offset counts items, page times the limit: the third load-more sends offset=30.
        map.put("offset", String.valueOf(page * 10));
        OKHttpUtil.getInstance().get(getActivity(), url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("niurenfragment======", responseString);
                try {
                    NiuRenListBean slb = HttpJsonCommonParser.getResponse(responseString, NiuRenListBean.class);
                    getShowData(slb.getDatas());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so both the load-more footer and the pull
                // indicator are dismissed, whichever gesture started the request.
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

    /**
     * 用于展示数据
     */
    private void getShowData(List<PersonBean> lists) {
        if (headerAndFooterWrapper == null) {
            headerAndFooterWrapper = new HeaderAndFooterWrapper(niuRenAdapter);
            headerAndFooterWrapper.addHeaderView(headerView);
            mDataRv.setAdapter(headerAndFooterWrapper);

        }
        // A null or empty page leaves the rows unchanged, so a load-more past the end only stops
        // the spinner. A non-empty page is appended: a second page of 10 gives 20 rows below the
        // header.
        if (lists != null && !lists.isEmpty()) {
            list.addAll(lists);
            niuRenAdapter.setData(list);
            niuRenAdapter.notifyDataSetChanged();
            // The RecyclerView observes the wrapper, not the inner adapter, so the wrapper has to
            // be notified as well.
            headerAndFooterWrapper.notifyDataSetChanged();
        }
    }

    /**
     * 下拉刷新
     *
     * @param bgaRefreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Clears the rows and rewinds page to 0 before refetching, so the first page is requested
        // at offset 0 and is not appended after old rows.
        setRefresh();
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // page is advanced before the request so getData asks for the next block. Returning true
        // tells the layout a load is under way, and onFinish ends it.
        page++;
        getData();
        return true;
    }

    /**
     * 设置刷新
     */
    private void setRefresh() {
        if (niuRenAdapter != null) {
            niuRenAdapter.clearData();
            page = 0;
        }
    }

    /**
     * 设置recycleView间距
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        /**
         * Adds only a bottom gap of space pixels, so the first row has no top margin and each row
         * is separated from the next.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space;
            outRect.top = 0;
        }
    }
}
