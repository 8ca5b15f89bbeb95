/*
 * Shows a paged list of questions for one of three category tabs, ten per request, inside a
 * pull-to-refresh layout. The first successful response wraps ZhidaRecAdapter in a
 * HeaderAndFooterWrapper whose header holds the tabs. Refresh and tab changes reset page to 0 and
 * clear list. Load-more increments page, and an error reply, parse failure or HTTP failure moves
 * page back so the same offset is requested again. The fields page, type, list and isReOrLoad are
 * shared between the tab clicks, the refresh delegate and the HTTP callbacks, and list becomes the
 * adapter's backing list after the first page.
 */
package cn.zalterix.kachang.zhida.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;
import cn.zalterix.kachang.common.view.EmptyViewTip;
import cn.zalterix.kachang.zhida.adapter.ZhidaRecAdapter;
import cn.zalterix.kachang.zhida.model.QuestionBean;
import cn.zalterix.kachang.zhida.model.QuestionListBean;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGANormalRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.matchHeader.HeaderAndFooterWrapper;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhiDaQAFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate{
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * Backs the adapter only until the first response; after that getShowData hands the adapter
     * list instead.
     */
    private List<QuestionBean> datas = new ArrayList<>();
    private ZhidaRecAdapter recAdapter;
    private EmptyViewTip tip;
    private View headerView;
    /**
     * Tab views in order latest, popular, listening; index i is sent as request type i + 1.
     */
    private View[] tags ={null,null,null};
    /**
     * Current request type, kept so refresh and load-more reuse the selected tab; 1 matches
     * tags[0], which is selected at start.
     */
    private int type=1;
    QuestionListBean slb = null;
    /**
     * Zero-based page index; the request offset is page * 10, so page 2 asks for items 20 to 29.
     */
    private int page = 0;
    /**
     * Index of the selected tab, used to deselect it when another tab is tapped.
     */
    private int lastPos = 0;
    private Map<String, String> map = null;
    private List<QuestionBean> list = null;
    /**
     * True while a pull-refresh or load-more is running, so getData skips the loading dialog whose
     * spinner would duplicate the layout's own indicator.
     */
    private boolean isReOrLoad = false;
    /**
     * Created lazily on the first successful response and kept afterwards, so the header is
     * attached once.
     */
    private HeaderAndFooterWrapper headerAndFooterWrapper=null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view=inflater.inflate(R.layout.fragment_zhida_qa,null);
        // list must exist before getData, because the response callbacks and onFinish read it.
        list=new ArrayList<>();
        // The header view is built here but added only when getShowData creates the wrapper.
        headerView=initHeaderView(inflater);
        initView(view);
        getData(type);
        return view;
    }

    /**
     * 初始化头部悬浮类目
     */
    private View initHeaderView(LayoutInflater inflater) {
        View views = inflater.inflate(R.layout.view_common_tag, null, false);
        LinearLayout container = (LinearLayout) views.findViewById(R.id.layout_zhida);
        WindowManager manager = getActivity().getWindowManager();
        int screenWidth = manager.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) container.getLayoutParams();
        // Narrows the tab row to the screen width minus 28 dp; if dip2px gives 84 px on a 1080 px
        // wide screen, the row is 996 px wide.
        lps.width = screenWidth - DisplayUtils.dip2px(getActivity(), 28);
        container.setLayoutParams(lps);
        container.requestLayout();
        initDatas(container);
        return views;
    }

    /**
     * 初始化分类文本数据，并配置监听器
     */
    private void initDatas(View view) {
        LinearLayout latest = (LinearLayout) view.findViewById(R.id.latest);
        LinearLayout popular = (LinearLayout) view.findViewById(R.id.popular);
        LinearLayout listening = (LinearLayout)view.findViewById(R.id.listening);
        tags[0] = latest;
        tags[1] = popular;
        tags[2] = listening;
        // Selecting tag 0 at start matches lastPos 0 and type 1.
        tags[0].setSelected(true);
        for (int i = 0; i < tags.length; i++) {
            tags[i].setOnClickListener(new OptionClick(i));
        }
    }

    private void initView(View view) {
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.yxt_kc_zhida_recyc);
        initRefreshLayout(mRefreshLayout);
        recAdapter = new ZhidaRecAdapter(getActivity(), datas);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Vertical is the layout manager's default, so this call leaves the orientation unchanged.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recAdapter);
        tip = (EmptyViewTip) view.findViewById(R.id.empty_tip_qa);
        tip.setIconTip(R.drawable.kc_common_empty_photo);
        tip.setTextTip(getContext().getString(R.string.kc_nodaka));
    }

    private void initRefreshLayout(BGARefreshLayout refreshLayout) {
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        mRefreshLayout.setDelegate(this);
    }

    private void getData(int type) {
        // The dialog is shown only for the first load and tab changes, where isReOrLoad is false.
        if (loadingDialog != null && !isReOrLoad) {
            loadingDialog.show();
        }
        map = new HashMap<>();
        map.put("type",""+type);
        map.put("limit", String.valueOf(10));
        map.put("offset", String.valueOf(page*10));
        OKHttpUtil.getInstance().get(getActivity(), "https://api.media.example/v1/zhida/questions", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("QuestionListBean======", responseString);
                try {
                        slb = HttpJsonCommonParser.getResponse(responseString,QuestionListBean.class);
                        // A reply without datas on a later page steps page back; on page 0 there
                        // is nothing to undo.
                        if (slb.getDatas() == null && page > 0) {
                            page--; // an error reply: the next load-more asks for this page again
                        }
                        // A null list is passed on too; getShowData then only ensures the wrapper
                        // exists and leaves the rows unchanged.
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
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Resetting the flag here lets the next tab change show the loading dialog again.
                isReOrLoad = false;
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                // The empty tip follows the accumulated list, not just the last page, so an empty
                // later page keeps the rows visible.
                if (list != null && list.size() == 0) {
                        tip.setVisibility(View.VISIBLE);
                } else {
                        tip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                // Moves the offset back so the next load-more retries the page that failed.
                if (page > 0) {
                    page--;
                }
            }
        });
    }

    private void getShowData(List<QuestionBean> lists) {
        if (headerAndFooterWrapper==null) {
            headerAndFooterWrapper = new HeaderAndFooterWrapper(recAdapter);
            headerAndFooterWrapper.addHeaderView(headerView);
            recyclerView.setAdapter(headerAndFooterWrapper);
        }
        if (lists != null) {
            // Page 0 replaces the rows; later pages append to them.
            if(page == 0) list.clear();
            list.addAll(lists);
            // From here on the adapter holds list itself, so clearing list elsewhere also empties
            // the adapter.
            recAdapter.setData(list);
            recAdapter.notifyDataSetChanged();
            // Notifying the wrapper is needed because the RecyclerView observes the wrapper, not
            // recAdapter directly.
            headerAndFooterWrapper.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Moves to the next offset before requesting; the HTTP callbacks undo this step if that
        // page fails.
        page++;
        isReOrLoad = true;
        getData(type);
        return true;
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Must run before getData so the request is built with page 0.
        setRefresh();
        getData(type);
    }

    /**
     * 重置page，重新加载
     */
    private void setRefresh() {
        list.clear();
        // The shown wrapper reads list, so it has to hear that list is empty now.
        if (headerAndFooterWrapper != null) {
            headerAndFooterWrapper.notifyDataSetChanged();
        }
        page=0;
        isReOrLoad = true;
    }

    /**
     * 切换分类标签
     */
    private void changeTag(int iType) {
        list.clear();
        if (headerAndFooterWrapper != null) {
            headerAndFooterWrapper.notifyDataSetChanged();
        }
        // isReOrLoad is left false here, so the loading dialog appears for a tab switch.
        page = 0;
        getData(iType);
    }

    private class OptionClick implements View.OnClickListener {
        private int pos = 0;

        public OptionClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Tapping the tab that is already selected does nothing, so no request is repeated.
            if (pos != lastPos) {
                // Tab indexes 0 to 2 map to request types 1 to 3.
                type=pos+1;
                tags[pos].setSelected(true);
                tags[lastPos].setSelected(false);
                lastPos = pos;
                changeTag(type);
            }
        }
    }
}
