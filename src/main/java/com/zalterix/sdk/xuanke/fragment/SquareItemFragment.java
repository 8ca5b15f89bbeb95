/*
 * Shows recommended public works in a two-column grid, page by page, with pull-to-refresh and
 * load-more. The view is built once and cached, and building it also sends the first request. The
 * page field drives both paging and how results merge: the refresh and load-more callbacks set it,
 * getData sends it, and showData replaces or appends according to it. The request's onFinish ends
 * both loading indicators whatever the outcome.
 */
package com.zalterix.sdk.xuanke.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGAMoocStyleRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.activity.SearchActivity;
import com.zalterix.sdk.xuanke.adapter.MyAdapter;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广场：公开作品（推荐）两列排列；下拉刷新第一页，上拉加载下一页，点开作品详情；标题栏的搜索按钮打开搜索。
 */
public class SquareItemFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    /**
     * Built on the first onCreateView and returned again later. The grid, adapter and list
     * therefore survive the view being recreated, and no new first request is made.
     */
    private View contentView;
    private RecyclerView squareRv;
    private View nullLayout;
    private BGARefreshLayout mRefreshLayout;
    private MyAdapter myAdapter;
    /**
     * Backing list handed to MyAdapter, and passed to it again after each change.
     */
    private List<SquareListBean.OneData.TwoData.ThreeData> list = new ArrayList<>();
    /**
     * Zero-based page number sent as pageNumber. A value of 0 makes the next response replace the
     * list.
     */
    private int page = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = initView(inflater);
        }
        return contentView;
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.square_item_fragment, null, false);
        view.findViewById(R.id.square_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchActivity.class).putExtra("flag", "search"));
            }
        });
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshLayout);
        nullLayout = view.findViewById(R.id.null_layout);
        squareRv = (RecyclerView) view.findViewById(R.id.data);
        squareRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // 5 dp on every side of each item gives 10 dp between neighbours and 5 dp at the grid
        // edges.
        squareRv.addItemDecoration(new SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 5)));

        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
        moocStyleRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.barBlue);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        mRefreshLayout.setDelegate(this);
        myAdapter = new MyAdapter(getActivity(), list, "square");
        squareRv.setAdapter(myAdapter);

        // Runs only once, because initView runs only while contentView is null.
        getData();
        return view;
    }

    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(page));
        // Ten works per page.
        map.put("pageSize", String.valueOf(10));
        map.put("belongs", "xkapp");
        map.put("push", "1");
        OKHttpUtil.getInstance().get(getActivity(), "https://api.workshow.example/workSearch/recommend", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    SquareListBean slb = HttpJsonCommonParser.getResponse(responseString, SquareListBean.class);
                    // The status arrives as a string. A non-numeric status throws and is caught
                    // below, and any status other than 200 leaves the list and the empty view
                    // untouched.
                    if (200 == Integer.parseInt(slb.getStatus())) {
                        showData(slb.getData().getResult().getContent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both are ended because this one handler serves refresh and load-more alike.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
            }
        });
    }

    /**
     * 第一页替换，后面的页接在后面；没有作品时显示空白提示。
     */
    private void showData(List<SquareListBean.OneData.TwoData.ThreeData> lists) {
        if (lists != null) {
            // Relies on page having been set by the refresh or load-more callback before the
            // request was sent.
            if (page == 0) {
                list.clear();
            }
            list.addAll(lists);
            myAdapter.setData(list);
            myAdapter.notifyDataSetChanged();
        }
        // Runs even when lists is null, so the blank hint appears if nothing was loaded before.
        nullLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        squareRv.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Resetting to 0 makes showData replace the list rather than append to it.
        page = 0;
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Incremented before the request. For example, after pages 0 and 1, this asks for page 2.
        page++;
        getData();
        // Returning true lets the load-more go ahead; its indicator is ended in onFinish.
        return true;
    }

    /**
     * 每项四周留 space 的间距。
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every side gets space, so two neighbouring items end up 2 × space apart.
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }
}
