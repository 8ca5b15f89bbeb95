/*
 * Lists the user's own works in a two-column grid, fetched page by page with the user's token and
 * ten items per page. page is the shared cursor. Pull-down resets it to 0 and reloads. Pull-up
 * increments it before requesting. A failed, unparsable or non-200 reply steps it back, so the
 * next pull-up asks for the same page again. getShowData replaces the list on page 0 and appends
 * on later pages, and onFinish stops both indicators and shows the empty tip when the list is
 * still empty. The fragment must be created with an arguments bundle holding the key "square".
 */
package cn.zalterix.kachang.mine.fragment;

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
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.view.EmptyViewTip;
import cn.zalterix.kachang.faxian.adapter.YuanChuangAdapter;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.CacheType;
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

public class MineWorksFragment extends Fragment implements View.OnClickListener,BGARefreshLayout.BGARefreshLayoutDelegate{

    //数据
    private String daohangTitle;//页面描述
    //开始页
    private int page = 0;
    // 刷新控件
    private BGARefreshLayout mRefreshLayout;
    /**
     * Inflated once in onCreateView, which is also the only place the first request is sent.
     */
    @Nullable
    private View contentView;
    private String url = null;
    private YuanChuangAdapter yuanChuangAdapter;
    private RecyclerView squareRv;
    /**
     * A single list instance is shared with the adapter. getShowData changes it in place, so the
     * adapter and this field must stay the same object.
     */
    private List<SquareListBean.OneData.TwoData.ThreeData> list = null;
    /**
     * Rebuilt from scratch by every getData call, so parameters never carry over between requests.
     */
    private Map<String,String> map;
    private EmptyViewTip tip;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        Bundle bundle = getArguments();
        LogUtils.e("bundle",bundle+"");
        // getArguments() is dereferenced directly, so a missing bundle throws here. If the
        // "square" key is missing, daohangTitle is null, and getData then sends that null as the
        // category.
        daohangTitle = bundle.getString("square");
        if ("全部".equals(daohangTitle)) {
            url = "https://api-works.example/workSearch/recommend";
        } else {
            url ="https://api-works.example/workSearch/newest";
        }
        url ="https://api-works.example//workSearch/myself/workInfo";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = initView(inflater);
            // The first load happens only when the view is first built, not on every onCreateView
            // or resume.
            getData();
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
     * 获取页面
     * @param inflater
     * @return
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_faxian_yuanchuang, null, false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshLayout);
        squareRv = (RecyclerView) view.findViewById(R.id.data);
        squareRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Each cell gets 5dp (converted to pixels) on every side. Neighbouring cells therefore sit
        // 10dp apart, and the outer edge of the grid is 5dp.
        MineWorksFragment.SpacesItemDecoration spacesItemDecoration = new MineWorksFragment.SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 5));
        squareRv.addItemDecoration(spacesItemDecoration);
        initRefreshLayout(mRefreshLayout);
        // The adapter receives the same list that getShowData fills.
        yuanChuangAdapter=new YuanChuangAdapter(getActivity(),list, "mine");
        squareRv.setAdapter(yuanChuangAdapter);
        tip = (EmptyViewTip) view.findViewById(R.id.empty_tip_yuanchuan);
        tip.setIconTip(R.drawable.kc_common_empty_photo);
        tip.setTextTip("暂无数据");
        return view;
    }
    /**
     * 刷新用实现的监听方法
     * @param refreshLayout
     */
    private void initRefreshLayout(BGARefreshLayout refreshLayout) {
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        mRefreshLayout.setDelegate(this);
    }
    private void getData() {
        // The empty tip is hidden before each request. onFinish shows it again if nothing is
        // loaded.
        tip.setVisibility(View.GONE);
       map = new HashMap<>();
       // "全部" means no category filter. Any other title is sent as the myWorkClass filter.
       if (!"全部".equals(daohangTitle)){
           map.put("myWorkClass", daohangTitle);
       }
        // pageNumber is zero-based. For example, after two pull-ups page is 2, and the request
        // asks for page 2 with pageSize 10.
        map.put("pageNumber", String.valueOf(page));
        map.put("pageSize", String.valueOf(10));
        map.put("token",UserInfo.getUserInfo().getToken());
        OKHttpUtil.getInstance().get(getActivity(),CacheType.ONLY_NETWORK,url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String modelData) {
                super.onSuccess(statusCode, responseString, modelData);
                try {
                    SquareListBean slb = HttpJsonCommonParser.getResponse(responseString, SquareListBean.class);
                    // A null or non-numeric status throws and falls into the catch block, which
                    // rolls the page back the same way.
                    if(200 == Integer.parseInt(slb.getStatus())){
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
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                // Show the empty tip after both success and failure whenever the shared list holds
                // nothing.
                if (list==null||list.size()==0) {
                    tip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable error) {
                super.onFailure(statusCode, responseString, error);
                // A network failure rolls the page back, the same as a bad reply.
                if (page > 0) {
                    page--;
                }

            }
        });
    }
    /**
     * 数据展示
     */
    private void getShowData(List<SquareListBean.OneData.TwoData.ThreeData> lists) {
        // Page 0 replaces the list (an empty page 0 empties the grid), and later pages append to
        // it. An empty later page leaves the list as it was.
        if(page == 0){
            list.clear();
            // Notify right after clearing, so old cells disappear even when the new page is empty
            // and the branch below is skipped.
            yuanChuangAdapter.notifyDataSetChanged();
        }
        if(lists!=null && lists.size()>0){
            list.addAll(lists);

            yuanChuangAdapter.setData(list);
            yuanChuangAdapter.notifyDataSetChanged();
        }


    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Advance before requesting. Each failure path in getData undoes this.
        page++;
        getData();
        // Returning true marks a load-more as running. onFinish ends it.
        return true;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Resetting to 0 before the request makes getShowData replace the list instead of
        // appending to it.
        setRefresh();
        getData();

    }
    /**
     * 重置页码
     */
    private void setRefresh(){
        page = 0;
    }

    /**
     * Applies the same inset to all four sides of every item.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }
}
