/*
 * Loads a paged two-column grid of items from one of two server endpoints, with pull-to-refresh
 * and load-more. onCreate picks the endpoint from the "square" argument. onCreateView builds the
 * view once, wires the grid, the refresh delegate and an adapter over the shared list, then starts
 * the first fetch. Every fetch sends the current page. A success appends or replaces items through
 * getShowData, and any failure moves the page counter back one. onFinish then stops both refresh
 * indicators and shows the empty tip if nothing has loaded.
 */
package cn.zalterix.kachang.faxian.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.view.EmptyViewTip;
import cn.zalterix.kachang.faxian.adapter.YuanChuangAdapter;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGANormalRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;
import com.zalterix.sdk.xuanke.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description : 发现-新广场fragment
 */

public class YuanChuangItemFragment extends Fragment implements View.OnClickListener,BGARefreshLayout.BGARefreshLayoutDelegate {
    @Nullable
    private View contentView;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView squareRv;
    private String url = null;
    /**
     * Zero-based page index. Load-more raises it before the request, and a failed request lowers
     * it again so the next attempt asks for the same page.
     */
    private int  page  = 0;
    /**
     * Shared with the adapter: pages accumulate here and the adapter is handed this same instance.
     */
    private List<SquareListBean.OneData.TwoData.ThreeData> list = null;
    private EmptyViewTip tip;
    private String daohangTitle;
    private SquareListBean slb = null;
    private YuanChuangAdapter yuanChuangAdapter;
    /**
     * Rebuilt on every request, so parameters never leak from one call to the next.
     */
    private Map<String , String> map;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so the adapter built in initView holds this instance from
        // the start.
        list = new ArrayList<SquareListBean.OneData.TwoData.ThreeData>();

        Bundle b = getArguments();
        LogUtils.e("bundle", b + "");
        // getArguments must carry a "square" string. The "推荐" title selects the recommend
        // endpoint, and any other title selects the newest endpoint and is later sent as the
        // workClass filter.
        daohangTitle = b.getString("square");
        if ("推荐".equals(daohangTitle)){
            url = "https://api.workshow.example/workSearch/recommend";
        } else {
            url = "https://api.workshow.example/workSearch/newest";
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is cached, so a later call returns it unchanged and getData, reached
        // only from initView, does not run again.
        if (contentView == null) {
            contentView = initView(inflater);
        }
        return contentView;


    }

    @Override
    public void onClick(View v) {

    }


    private View initView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.fragment_faxian_yuanchuang, null, false);

        tip = (EmptyViewTip) view.findViewById(R.id.empty_tip_yuanchuan);
        tip.setIconTip(R.drawable.kc_common_empty_photo);
        tip.setTextTip("暂无数据");

        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshLayout);
        squareRv = (RecyclerView) view.findViewById(R.id.data);
        squareRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // 4dp on every side of each cell, so two neighbouring cells end up 8dp apart and the outer
        // edges get 4dp.
        SpacesItemDecoration decoration = new SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 4));
        squareRv.addItemDecoration(decoration);

        initRefreshLayout(mRefreshLayout);
        yuanChuangAdapter = new YuanChuangAdapter(getActivity(),list,"square");
        squareRv.setAdapter(yuanChuangAdapter);

        getData();

        return view;

    }

    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        public SpacesItemDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }

    /**
     * Acts on the mRefreshLayout field rather than the parameter; initView assigns that field
     * first, so both are the same object.
     */
    private void initRefreshLayout(BGARefreshLayout refreshLayout) {
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        mRefreshLayout.setDelegate(this);
    }



    /**
     * 获取数据
     */
    private void getData() {
        // The tip stays hidden while a request is in flight; onFinish shows it again only if the
        // list is still empty.
        tip.setVisibility(View.GONE);
        map = new HashMap<>();
        // Example: page 2 of a non-recommend tab sends workClass=<title>, pageNumber=2,
        // pageSize=10, belongs=xkapp, push=1.
        if (!"推荐".equals(daohangTitle)){
            map.put("workClass",daohangTitle);
        }
        map.put("pageNumber",String.valueOf(page));
        map.put("pageSize",String.valueOf(10));
        map.put("belongs","xkapp");
        map.put("push","1");
        OKHttpUtil.getInstance().get(getActivity(), url,map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    slb = HttpJsonCommonParser.getResponse(responseString, SquareListBean.class);
                    // The status string is parsed as an int. A non-200 status, an unparseable
                    // value or a null body all end in the page rollback.
                    if (200 == Integer.parseInt(slb.getStatus())){
                        getShowData(slb.getData().getResult().getContent());
                    } else if (page > 0) {
                        page--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (page > 0) {
                        page--;
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are ended whichever gesture started the request.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                // list is set in onCreate and never reassigned, so in practice this checks only
                // for an empty list.
                if (list == null || list.size() ==0 ){
                    tip.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                if (page > 0) {
                    page--;
                }
            }
        });
    }


    /**
     * 加载数据
     */
    private void getShowData(List<SquareListBean.OneData.TwoData.ThreeData> lists) {
        // A null content list leaves the shown items untouched, and in that case page is not
        // rolled back.
        if (lists != null){
            // Page 0 means a first load or a refresh, so the old items are replaced rather than
            // appended to.
            if (page == 0){
                list.clear();
            }
            list.addAll(lists);
            yuanChuangAdapter.setData(list);
            yuanChuangAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Raised before the request is sent; the response callbacks undo this on failure.
        page++;
        getData();
        return true;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Resetting to page 0 makes getShowData clear the old items before adding the new ones.
        setRefresh();
        getData();
    }

    private void setRefresh() {
        page = 0;
    }
}
