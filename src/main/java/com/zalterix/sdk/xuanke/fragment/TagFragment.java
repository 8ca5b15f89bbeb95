/*
 * Shows tag or search results as a two-column grid filled page by page from a remote endpoint,
 * with pull-to-refresh and load-more. onCreate reads the "tag" and "flag" arguments and picks the
 * endpoint. onCreateView builds the view once and starts the first request, and the refresh-layout
 * delegate methods start every later one. All requests go through getData, which sends the current
 * page number; a successful response goes to getShowData, and each failure path moves page back by
 * one, so page and the list shared with the adapter stay in step.
 */
package com.zalterix.sdk.xuanke.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGAMoocStyleRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.adapter.MyAdapter;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;
import com.zalterix.sdk.xuanke.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagFragment extends Fragment implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    @Nullable
    private View contentView;
    private String url = null;
    private String tag = "";
    private String flag = "";
    private Map<String, String> map;
    private View view;
    private RecyclerView squareRv;
    private RelativeLayout nullLayout;
    private int page = 0;
    private MyAdapter myAdapter;
    private List<SquareListBean.OneData.TwoData.ThreeData> list = null;
    private BGARefreshLayout mRefreshLayout;

//获取bundle

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list=new ArrayList<>();
        Bundle bundle = getArguments();
        LogUtils.e("bundle", bundle + "");
        tag = bundle.getString("tag");
        flag = bundle.getString("flag");

        Log.e("----SearchFragment", tag + "::" + flag);
        url = geturl();


    }

    /**
     * Maps flag to the endpoint: "tag" selects the by-tag search, "search" the fuzzy search, and
     * any other value returns null.
     */
    private String geturl() {
        String url = null;
        if (flag.equals("tag")) {
            url = "https://api.videohost.example/workSearch/bytag";
        } else if (flag.equals("search")) {
            url = "https://api.videohost.example/workSearch/fuzzy";
        }
        return url;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a recreated fragment view returns the same hierarchy and
        // initView, with its first request, runs only once per fragment instance.
        if (contentView == null) {
            contentView = initView(inflater);
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {

    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.tag_fragment, null, false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshLayout);
        squareRv = (RecyclerView) view.findViewById(R.id.data);
        nullLayout = (RelativeLayout) view.findViewById(R.id.null_layout);
        squareRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        //列表项间距
        SearchFragment.SpacesItemDecoration decorations = new SearchFragment.SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 5));
        squareRv.addItemDecoration(decorations);


        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
        moocStyleRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.barBlue);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        mRefreshLayout.setDelegate(this);
        // The adapter gets the same list instance that getShowData clears and extends before
        // calling setData and notifyDataSetChanged.
        myAdapter = new MyAdapter(getActivity(), list,"square");
        squareRv.setAdapter(myAdapter);


        getData();
        return view;
    }


    /**
     * Always asks for 10 items of the current zero-based page for the stored tag, with fixed
     * belongs and push values; the same method serves the first load, refresh and load-more.
     */
    private void getData() {

        map = new HashMap<String, String>();
        map.put("tag", tag);
        map.put("pageNumber", String.valueOf(page));
        map.put("pageSize", String.valueOf(10));
        map.put("belongs", "xkapp");
        map.put("push", "1");
        OKHttpUtil.getInstance().get(getActivity(), url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);

                try {
                    SquareListBean slb = HttpJsonCommonParser.getResponse(responseString, SquareListBean.class);

                    // The status arrives as a string; a non-numeric value makes parseInt throw,
                    // which the catch below handles like any other failure.
                    if (200 == Integer.parseInt(slb.getStatus())) {
                        //处理数据呈现在界面上

                        getShowData(slb.getData().getResult().getContent());
                    } else if (page > 0) {
                        // 这一页没取到，退回页码，下次加载更多还取这一页
                        page--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (page > 0) page--;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are ended after every request, whichever one started it, because
                // one method handles both refresh and load-more.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();

            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                // Rolling back keeps page equal to the last page actually loaded: if page 2 fails
                // it returns to 1, and the next load-more asks for 2 again.
                if (page > 0) page--;
            }
        });
    }

    /**
     * Page 0 replaces the list and later pages append: a refresh returning 10 items leaves 10, and
     * page 1 with 10 more makes 20. A null result changes nothing but still recomputes whether the
     * grid or the empty layout is shown.
     */
    private void getShowData(List<SquareListBean.OneData.TwoData.ThreeData> lists) {
        if (lists != null) {
            if (page == 0) {
                list.clear();
            }
            list.addAll(lists);
            myAdapter.setData(list);
            myAdapter.notifyDataSetChanged();
        }


        if (list != null && list.size() > 0) {
            nullLayout.setVisibility(View.GONE);
            squareRv.setVisibility(View.VISIBLE);
        } else {
            nullLayout.setVisibility(View.VISIBLE);
            squareRv.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // The page is advanced before the request and restored by getData's failure paths; always
        // returns true, so each load-more gesture leads to a request.
        page++;
        getData();
        return true;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Resetting page to 0 first makes getShowData clear the old items instead of appending to
        // them.
        setRefresh();
        getData();
    }

    private void setRefresh() {
        page = 0;
    }

    /**
     * Adds the same space on all four sides of each item, so neighbouring items end up 2×space
     * apart and outer items keep space from the edges.
     */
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

}
