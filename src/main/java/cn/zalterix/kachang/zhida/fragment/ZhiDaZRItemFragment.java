/*
 * Shows a paged, pull-to-refresh list of people for one catalog id in a single-column
 * RecyclerView, with an empty-state tip when nothing is loaded. getData sends limit 10 and offset
 * page*10, and a successful reply is parsed and appended through getShowData. onFinish then stops
 * both refresh indicators and shows or hides the tip. Pull-down and setMark run setRefresh first,
 * which empties the list and sets page back to 0, while load-more raises page before fetching. The
 * map field also serves as a token, so only the newest request may change page or the list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;
import cn.zalterix.kachang.common.model.NiuRenListBean;
import cn.zalterix.kachang.common.model.PersonBean;
import cn.zalterix.kachang.common.view.EmptyViewTip;
import cn.zalterix.kachang.zhida.adapter.ZhiDaZRAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGANormalRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.matchHeader.HeaderAndFooterWrapper;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;
import com.zalterix.sdk.xuanke.utils.LogUtils;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhiDaZRItemFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {

    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mDataRv;
    private String url = null;
    /**
     * Zero-based page index; page 2 sends offset 20 and asks for items 20 to 29.
     */
    private int page = 0;
    private ZhiDaZRAdapter zrAdapter = null;
    /**
     * The one list shared with the adapter; it holds every page loaded since the last setRefresh.
     */
    private List<PersonBean> list = null;
    /**
     * Parameters of the latest request; the callbacks compare their own map with this one by
     * identity.
     */
    private Map<String, String> map;
    private TextView name, remark, workCount_tv;
    private TextView loginBtn;
    private ImageView icon;
    private TextView settingBtn;
    private LinearLayout loginLL;
    private LinearLayout setting_layout;
    private DisplayImageOptions options;
    private String catalogName = "";
    /**
     * Starts empty, so the first request from initView sends an empty catalogId unless setMark has
     * already run.
     */
    private String catalogId = "";
    private boolean isReOrLoad = false;//加载更多，还是下拉刷新
    private HeaderAndFooterWrapper headerAndFooterWrapper = null;
    private View view;
    private LayoutInflater inflater;
    private EmptyViewTip tip;///空页面提示


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Round-cropped images cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        // Created here, before initView, so the adapter and getShowData work on the same instance.
        list = new ArrayList<>();
        Bundle bundle = getArguments();
        LogUtils.e("bundle", bundle + "");
    }

    @Nullable
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once per fragment instance; later calls return it unchanged, so
        // initView and its first request do not run again.
        if (contentView == null) {
            this.inflater = inflater;
            contentView = initView(inflater);

        }
        return contentView;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Switches to another catalog. setRefresh clears and restarts at page 0, and because getData
     * replaces map, a reply still due for the old catalog is ignored.
     */
    public void setMark(String catalogName, String catalogId) {

        this.catalogName = catalogName;
        this.catalogId = catalogId;

        setRefresh();
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Sets up the refresh layout, item spacing, layout manager, adapter and empty tip, then starts
     * the first fetch. The adapter reaches the RecyclerView only when getShowData wraps it on the
     * first successful reply.
     */
    private View initView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.fragment_faxian_niuren, null, false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_recyclerview_refresh);
        mDataRv = (RecyclerView) view.findViewById(R.id.rv_recyclerview_data);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        mRefreshLayout.setDelegate(this);
        SpacesItemDecoration decoration = new SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 10));
        mDataRv.addItemDecoration(decoration);
        // A span count of 1 makes the grid a plain vertical single-column list.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        mDataRv.setLayoutManager(layoutManager);

        zrAdapter = new ZhiDaZRAdapter(getActivity(), list, "zhaoren");

        tip = (EmptyViewTip) view.findViewById(R.id.empty_tip_zhaoren);
        tip.setIconTip(R.drawable.kc_common_empty_picture);
        tip.setTextTip("暂无数据");
        getData();

        return view;
    }

    private void getData() {

        // Both setRefresh and load-more set isReOrLoad, so among the shown callers only the first
        // load from initView shows the dialog. The other loads rely on the refresh layout's own
        // indicators.
        if (loadingDialog != null && !isReOrLoad) {
            loadingDialog.show();
        }

        map = new HashMap<>();
        map.put("limit", String.valueOf(10));
        // Page size is 10, so page 3 gives offset 30.
        map.put("offset", String.valueOf(page * 10));
        map.put("catalogId", catalogId);
        map.put("scope", "2");
        // A later getData (refresh or another catalog) replaces map, and this reply is then dropped.
        final Map<String, String> sent = map;

        OKHttpUtil.getInstance().get(getActivity(), "https://api.service.example/v1/zhida/search/niuren", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                if (sent != map) {
                    return;
                }

                Log.e("ZhiDaZRItem======", responseString);

                NiuRenListBean slb = null;
                try {
                    // If parsing fails or the page is null, the exception is caught and the list
                    // is left as it was, with the page counter back on the page that did not come.
                    // onFinish still ends the spinners and updates the empty tip.
                    slb = HttpJsonCommonParser.getResponse(responseString, NiuRenListBean.class);
                    // An error reply has no datas: the page is asked for again by the next load-more.
                    if (slb.getDatas() == null && page > 0) {
                        page--;
                    }
                    getShowData(slb.getDatas());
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
                // This method does not compare sent with map, so a superseded request also
                // dismisses the dialog, ends the indicators and resets isReOrLoad.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();

                }
                // Cleared so that a later load that did not pass through setRefresh or load-more
                // shows the dialog again.
                isReOrLoad = false;
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();

                // The tip follows the whole accumulated list, not the page just received, so an
                // empty later page keeps the earlier rows on screen.
                if (list != null && list.size() != 0) {
                    tip.setVisibility(View.GONE);
                } else {
                    tip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                // Only the current request may roll the page back, and the floor at 0 keeps the
                // offset from going negative.
                if (sent == map && page > 0) {
                    page--;
                }
            }
        });
    }

    /**
     * Creates the header/footer wrapper on the first call and attaches it once. Each non-empty
     * page is appended to the shared list, and both adapters are notified. A null or empty page
     * changes nothing on screen.
     */
    private void getShowData(List<PersonBean> lists) {

        if (headerAndFooterWrapper == null) {
            headerAndFooterWrapper = new HeaderAndFooterWrapper(zrAdapter);
            mDataRv.setAdapter(headerAndFooterWrapper);
        }
        if (lists != null && !lists.isEmpty()) {
            list.addAll(lists);
            // The same list instance is handed back, so the adapter sees every page appended so
            // far.
            zrAdapter.setData(list);
            zrAdapter.notifyDataSetChanged();
            headerAndFooterWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {

        setRefresh();

        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Page moves forward before the request and is stepped back if that page fails. Returning
        // true tells the layout that loading is under way, and onFinish ends it.
        page++;
        isReOrLoad = true;
        getData();
        return true;
    }

    /**
     * Empties the adapter and the list and resets page so the next request starts at offset 0. All
     * of this is skipped before initView has built the adapter.
     */
    private void setRefresh() {
        if (zrAdapter != null) {

            zrAdapter.clearData();
            zrAdapter.notifyDataSetChanged();
            // the wrapper only exists once the first response has arrived
            if (headerAndFooterWrapper != null) {
                headerAndFooterWrapper.notifyDataSetChanged();
            }
            list.clear();
            page = 0;
        }
        // Set even when nothing was cleared, so the request that follows skips the loading dialog.
        isReOrLoad = true;
    }


    /**
     * Adds a gap only below each item, with no left, right or top offset.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space;
            outRect.top = 0;
        }
    }
}
