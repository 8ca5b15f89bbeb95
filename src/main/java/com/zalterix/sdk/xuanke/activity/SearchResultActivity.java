/*
 * Shows paged fuzzy-search results for the keyword passed as "search_tag" in a two-column grid
 * with pull-to-refresh and load-more. getData sends the keyword, the current page and a page size
 * of 10. getShowData merges the returned items into the shared list, replacing it when page is 0
 * and appending otherwise, then switches between the grid and an empty-state layout. The refresh
 * callback resets page to 0 before fetching, the load-more callback increments it first, and each
 * request's onFinish ends both loading indicators.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGAMoocStyleRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.adapter.MyAdapter;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends Activity implements View.OnClickListener, BGARefreshLayout.BGARefreshLayoutDelegate {
    private RelativeLayout backzone;
    private TextView tv_next;
    private TextView title;
    private RecyclerView squareRv;

    private MyAdapter myAdapter;

    private String keyWord = "";
    private List<SquareListBean.OneData.TwoData.ThreeData> list;
    private RelativeLayout nullLayout;
    private Map<String, String> map;
    /**
     * Zero-based page index sent as pageNumber; only setRefresh and the load-more callback change
     * it.
     */
    private int page = 0;

    private BGARefreshLayout mRefreshLayout;
    private ImageView nextIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchresult);
        initView();

        initData();
    }

    private void initView() {
        backzone = (RelativeLayout) findViewById(R.id.actionbar_left_icon);
        backzone.setOnClickListener(this);
        tv_next = (TextView) findViewById(R.id.actionbar_right_text);
        tv_next.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.actionbar_title);

        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        squareRv = (RecyclerView) findViewById(R.id.data);

        squareRv.setLayoutManager(new GridLayoutManager(this, 2));

        SpacesItemDecorations decorations = new SpacesItemDecorations(DisplayUtils.dip2px(this, 5.0F));
        squareRv.addItemDecoration(decorations);

        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, true);
        moocStyleRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.barBlue);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        mRefreshLayout.setDelegate(this);

        nullLayout = (RelativeLayout) findViewById(R.id.null_layout);
    }


    private void initData() {
        list = new ArrayList<SquareListBean.OneData.TwoData.ThreeData>();
        myAdapter = new MyAdapter(SearchResultActivity.this, list, "square");
        squareRv.setAdapter(myAdapter);

        keyWord = getIntent().getStringExtra("search_tag");
        // When the extra is missing, the title keeps its layout text and keyWord is null, and that
        // null goes into the request map as it is.
        if (keyWord != null) {
            title.setText(keyWord);
        }
        getData(0);
    }

    private void getData(final int k) {
        map = new HashMap<String, String>();

        // k == 0 marks the first load and clears the list before the request. Refresh and
        // load-more pass 1 and rely on the page check in getShowData instead.
        if (k == 0 && list != null) {
            list.clear();
        }

        map.put("searchInfo", keyWord);
        map.put("pageNumber", String.valueOf(page));
        map.put("pageSize", String.valueOf(10));
        map.put("belongs", "xkapp");
        map.put("push", "1");
        OKHttpUtil.getInstance().get(
                SearchResultActivity.this,
                "https://api.learning-platform.example/workSearch/fuzzy", map,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String responseString, String errorMsg) {
                        super.onSuccess(statusCode, responseString, errorMsg);
                        try {
                            SquareListBean slb = HttpJsonCommonParser.getResponse(responseString, SquareListBean.class);
                            // Only a status that parses to 200 updates the list. Other replies and
                            // parse errors leave both the list and the empty-state view unchanged.
                            if (200 == Integer.parseInt(slb.getStatus())) {
                                List<SquareListBean.OneData.TwoData.ThreeData> arrayList = slb.getData().getResult().getDatas();
                                getShowData(arrayList, k);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Ends both indicators because this one handler serves both refresh and
                        // load-more requests.
                        mRefreshLayout.endLoadingMore();
                        mRefreshLayout.endRefreshing();
                    }

                    @Override
                    public void onFailure(int statusCode, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, responseString, throwable);
                    }
                });
    }


    private void setRefresh() {
        page = 0;
    }

    private void getShowData(List<SquareListBean.OneData.TwoData.ThreeData> lists, final int k) {
        // A null list from the server changes nothing, but the empty state is still re-evaluated.
        // For example, after a refresh page is 0, so the old items are cleared and the new ones
        // replace them; after a load-more to page 2 the new items are appended.
        if (lists != null) {
            if (page == 0)
                list.clear();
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
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_left_icon) {
            finish();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // page is incremented before the request, so the first load-more asks for pageNumber 1.
        page++;
        getData(1);
        return true;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        setRefresh();
        getData(1);
    }


    /**
     * Adds the same space on all four sides of every item, so neighbouring items end up two spaces
     * apart while the outer edges get one. With 5 dp that is 10 dp between cards and 5 dp at the
     * border.
     */
    private class SpacesItemDecorations extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecorations(int space) {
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
