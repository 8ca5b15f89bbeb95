/*
 * Shows a personal page for the Q&A section: a header with the user's avatar, name, listener count
 * and a tab grid sits above a paged list of the user's answers, questions or listens, fetched from
 * the API. onCreateView builds the header and list once. onResume refetches the current user to
 * fill the header and reloads the list. Each list fetch goes through getData, which asks for a
 * ten-item page from the page field, and getShowData, which appends to the shared list behind the
 * adapter. Tab taps, pull-to-refresh and resume call setRefresh first to empty the list and return
 * to page 0; load-more raises page and rolls it back when a request fails.
 */
package cn.zalterix.kachang.zhida.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.Utils_CircleImageLoader;
import cn.zalterix.kachang.common.view.EmptyViewTip;
import cn.zalterix.kachang.zhida.adapter.ZhiDaGridAdapter;
import cn.zalterix.kachang.zhida.adapter.ZhiDaWDAdapter;
import cn.zalterix.kachang.zhida.model.ZhaoRenClassBean;
import cn.zalterix.kachang.zhida.model.ZhiDaMineBean;
import cn.zalterix.kachang.zhida.model.ZhiDaMineListBean;
import cn.zalterix.kachang.zhida.model.ZhiDaWoUser;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.CacheType;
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

/**
 * Acts as its own refresh delegate, so pull and load-more gestures arrive in the two
 * onBGARefreshLayout methods below.
 */
public class ZhiDaWDItemFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    private TextView loginBtn, settingBtn;

    private BGARefreshLayout mRefreshLayout;

    private View view, headerView;

    private LinearLayout loginLL, setting_layout;
    private EmptyViewTip tip;
    private LinearLayout tip_ll;

    private LayoutInflater inflater;
    private Map<String, String> map;
    private RecyclerView mDataRv;

    private DisplayImageOptions options;
    private ImageView icon;
    private TextView name, remark;

    private String url = null;
    /**
     * Zero-based page of the current tab; getData turns it into offset page * 10, and the failure
     * paths lower it again so the same page is asked for next time.
     */
    private int page = 0;
    private ZhiDaWDAdapter wdAdapter = null;
    /**
     * Backing list passed to the adapter when it is built; pages are appended here, and setRefresh
     * empties it in place rather than replacing it.
     */
    private ArrayList<ZhiDaMineBean> list = null;
    private String catalogName = "我答";
    /**
     * Selects the endpoint in getData: "0" answers, "1" questions, "2" listens; initClassData sets
     * it to "1" for users who get no 我答 tab.
     */
    private String catalogId = "0";
    /**
     * True while a refresh or load-more is under way; getData shows the loading dialog only when
     * it is false, and onFinish clears it.
     */
    private boolean isReOrLoad = false;

    /**
     * Wraps wdAdapter to put headerView above the rows; it and wdAdapter are created together in
     * getShowData and dropped together in setMark.
     */
    private HeaderAndFooterWrapper headerAndFooterWrapper = null;

    private GridView gridView = null;
    private LinearLayout shenqin_layout, code_edit_layout;
    private ImageView zhida_wode_icon;
    private TextView zhida_wode_name, zhida_wode_listen, zhida_wode_title, zhida_wode_content;
    private View contentView;
    private TextView workCount_tv, shenqin_tv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()) //圆形头像
                .build();//加载
        list = new ArrayList<>();
        Bundle bundle = getArguments();
        LogUtils.e("bundle", bundle + "");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are built only on the first call and reused afterwards, so the header, its tabs
        // and the list survive view recreation. The header is built before the list view, and
        // building it also sets up the tabs and may change catalogId before the first fetch in
        // onResume.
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


    /**
     * Called when a tab in the grid is tapped; empties the list and restarts at page 0 for the new
     * catalogId.
     */
    public void setMark(String catalogName, String catalogId) {
        this.catalogName = catalogName;
        this.catalogId = catalogId;
        setRefresh();
        // The adapter binds rows by the tab it was built for, so the next reply builds one for
        // this tab.
        wdAdapter = null;
        headerAndFooterWrapper = null;
        getData();
    }

    @Override
    public void onResume() {
        // Each time the page becomes visible, the header is refreshed from the server and the list
        // is reloaded from page 0 of the current tab.
        super.onResume();
        getUserInfo();
        setRefresh();
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_zhida_wode_recy, null, false);
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_recyclerview_refresh);
        mDataRv = (RecyclerView) view.findViewById(R.id.rv_recyclerview_data);
//		刷新相关
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), true));
        mRefreshLayout.setDelegate(this);

        // Adds a 10 dp gap under every row; the one-column grid manager lays rows out like a
        // vertical list.
        SpacesItemDecoration decoration = new SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 10.0F));
        mDataRv.addItemDecoration(decoration);
        mDataRv.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));


        // The empty tip is shown or hidden by onFinish depending on whether list holds anything.
        tip = (EmptyViewTip) view.findViewById(R.id.empty_tip_zhaoren);
        tip.setIconTip(R.drawable.kc_common_empty_photo);
        tip.setTextTip("暂无数据");
        tip_ll = (LinearLayout) view.findViewById(R.id.empty_tip_zhaoren_ll);
        return view;
    }

    private void getData() {
        // 显示进度条
        if (loadingDialog != null && !isReOrLoad) {
            loadingDialog.show();
        }
        map = new HashMap<>();
        // An unknown catalogId keeps the answers endpoint set here.
        String url = "https://api-zhida.example/v1/zhida/accounts/myanswers";
        if ("0".equals(catalogId)) {
            url = "https://api-zhida.example/v1/zhida/accounts/myanswers";
        } else if ("1".equals(catalogId)) {
            url = "https://api-zhida.example/v1/zhida/accounts/myquestions";
        } else if ("2".equals(catalogId)) {
            url = "https://api-zhida.example/v1/zhida/accounts/mylistens";
        }
        map.put("limit", String.valueOf(10));
        // Example: page 2 asks for limit 10 and offset 20, that is items 21 to 30.
        map.put("offset", String.valueOf(page * 10));
        Log.e("ZhiDaWDItem======", url);
        OKHttpUtil.getInstance().get(getActivity(), CacheType.ONLY_NETWORK, url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("ZhiDaWDItem======", responseString);
                try {
                    ZhiDaMineListBean slb = HttpJsonCommonParser.getResponse(responseString, ZhiDaMineListBean.class);
                    if (slb.getDatas() == null && page > 0) {
                        page--; // an error reply: the next load-more asks for this page again
                    }
                    // A null or empty page still reaches getShowData, so the adapter and header
                    // get attached on the first reply.
                    getShowData(slb.getDatas());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is treated like a failed request and undoes
                    // the page increment.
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
                isReOrLoad = false;
                // Both indicators are ended, since either gesture may have started this request.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                // 如果数据是空的，那么提示用户没有信息或是其他的
                if ((list == null) || list.size() == 0) {
                    tip.setVisibility(View.VISIBLE);
                    tip_ll.setVisibility(View.VISIBLE);
                } else {
                    tip.setVisibility(View.GONE);
                    tip_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                // Example: load-more moved page from 1 to 2 and the request failed, so page
                // returns to 1 and the next load-more asks for offset 20 again.
                if (page > 0) {
                    page--;
                }
            }
        });

    }


    private void getShowData(List<ZhiDaMineBean> lists) {
        // Built lazily on the first reply after start-up or a tab change, using the shared list
        // and the catalogId current at that moment.
        if (wdAdapter == null) {
            wdAdapter = new ZhiDaWDAdapter(getActivity(), list,catalogId);
        }
        // The wrapper is set on the RecyclerView only when newly built, so the header is attached
        // once per adapter.
        if (headerAndFooterWrapper == null) {
            headerAndFooterWrapper = new HeaderAndFooterWrapper(wdAdapter);
            headerAndFooterWrapper.addHeaderView(headerView);
            mDataRv.setAdapter(headerAndFooterWrapper);
        }
        // Empty pages change nothing, so reaching the end of the data leaves the list as it was.
        if (lists != null && !lists.isEmpty()) {
            list.addAll(lists);
            wdAdapter.setData(list);
            // Both the inner adapter and the wrapper are notified, since the wrapper is what the
            // RecyclerView draws from.
            wdAdapter.notifyDataSetChanged();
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
        // page is raised before the request so getData asks for the next offset; the failure paths
        // lower it again.
        page++;
        isReOrLoad = true;
        getData();
        return true;
    }


    /**
     * wdAdapter and headerAndFooterWrapper are always set and nulled together, so when the adapter
     * exists here the wrapper does too.
     */
    private void setRefresh() {
        list.clear();
        page = 0;
        if (wdAdapter != null) {
            wdAdapter.clearData();
            wdAdapter.notifyDataSetChanged();
            headerAndFooterWrapper.notifyDataSetChanged();
        }
        // Marks the next fetch as a refresh so getData skips the loading dialog.
        isReOrLoad = true;
    }


    /**
     * Fetches the current user, stores it as the app's UserInfo, then reads the same reply as
     * ZhiDaWoUser to fill the header.
     */
    private void getUserInfo() {
        map = new HashMap<>();
        map.put("offset", String.valueOf(page));
        map.put("limit", "10");

        OKHttpUtil.getInstance().get(getActivity(), "https://api-zhida.example/v1/zhida/accounts/currentuser", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("ZhiDaWDFragment-----", responseString);
                try {
                    UserInfo userInfo = HttpJsonCommonParser.getResponse(responseString, UserInfo.class);
                    // The stored token is copied onto the new object, so replacing UserInfo keeps
                    // the session's token.
                    userInfo.setToken(UserInfo.getUserInfo().getToken());
                    userInfo.setLogin(true);
                    if (userInfo != null) {
                        UserInfo.setUserInfo(userInfo);
                    }
                    ZhiDaWoUser slb = HttpJsonCommonParser.getResponse(responseString, ZhiDaWoUser.class);
                    initViewData(slb);
                } catch (Exception e) {
                    e.printStackTrace();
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
     * Builds the tabs from the stored user: an audited user of type 2 gets 我答, 我问 and 我听 in three
     * columns plus the code edit area; anyone else gets 我问 and 我听 in two columns plus the
     * application entry.
     */
    private void initClassData() {
        if (UserInfo.getUserInfo().getType() == 2 && UserInfo.getUserInfo().getIsAudit() == 1) {
            ArrayList<ZhaoRenClassBean> list = new ArrayList<>();
            ZhaoRenClassBean zb0 = new ZhaoRenClassBean();
            zb0.setCatalogId("0");
            zb0.setCatalogName("我答");
            list.add(zb0);

            ZhaoRenClassBean zb1 = new ZhaoRenClassBean();
            zb1.setCatalogId("1");
            zb1.setCatalogName("我问");
            list.add(zb1);

            ZhaoRenClassBean zb2 = new ZhaoRenClassBean();
            zb2.setCatalogId("2");
            zb2.setCatalogName("我听");
            list.add(zb2);
            initGridView(list,3);
            shenqin_layout.setVisibility(View.GONE);
            code_edit_layout.setVisibility(View.VISIBLE);

        } else {
            ArrayList<ZhaoRenClassBean> list = new ArrayList<>();
            ZhaoRenClassBean zb1 = new ZhaoRenClassBean();
            zb1.setCatalogId("1");
            zb1.setCatalogName("我问");
            list.add(zb1);
            ZhaoRenClassBean zb2 = new ZhaoRenClassBean();
            zb2.setCatalogId("2");
            zb2.setCatalogName("我听");
            list.add(zb2);
            initGridView(list,2);
            // The first tab shown here is 我问, so the list starts on my questions.
            catalogId = "1";
            shenqin_layout.setVisibility(View.VISIBLE);
            shenqin_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the account info page in the web view, passing the user's token as a
                    // query parameter.
                    String url = "https://zhida.example/?#/account/info";
                    url += "?token=" + UserInfo.getUserInfo().getToken();
                    Intent intent = new Intent(getActivity(), CommonWebViewActivity.class);
                    intent.putExtra(CommonWebViewActivity.key_url, url);
                    getActivity().startActivity(intent);
                }
            });
            code_edit_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Tapping a tab calls setMark with that tab's name and id and moves the highlight; the first
     * tab starts selected, matching the catalogId chosen in initClassData.
     */
    private void initGridView(final ArrayList<ZhaoRenClassBean> list,int col) {
        final ZhiDaGridAdapter zhiDaGridAdapter = new ZhiDaGridAdapter(getActivity(), list);
        gridView.setAdapter(zhiDaGridAdapter);
        gridView.setNumColumns(col);
        //默认选择第一个
        zhiDaGridAdapter.setSelection(0);
        zhiDaGridAdapter.notifyDataSetChanged();
        zhiDaGridAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setMark(list.get(position).getCatalogName(), list.get(position).getCatalogId());
                zhiDaGridAdapter.setSelection(position);
                zhiDaGridAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initViewData(final ZhiDaWoUser slb) {
        String imgUrl = slb.getImageUrl();
        Log.e("ZhiDaWDFragment-----", slb.getImageUrl());
        // Example: an image URL on test.example without a size suffix, such as .../a.jpg, becomes
        // .../a.jpg@w_100,h_100; URLs already holding @w_ or on other hosts are left alone.
        if (imgUrl.contains("test.example") && !imgUrl.contains("@w_")) {
            imgUrl += "@w_100,h_100";
        }
        Log.e("Utils_CircleImageLoader", imgUrl);
        try {
            // Errors from the image loader are dropped so the name and counts below are still
            // filled.
            Utils_CircleImageLoader.loadCircleImg(imgUrl, zhida_wode_icon, true);
        } catch (Exception e) {
        }
        zhida_wode_name.setText(slb.getFullName());
        // Example: a subscribed count of 12 shows as 12人收听.
        zhida_wode_listen.setText(slb.getSubscribedCount() + "人收听");
        // Audited type-2 users see their own title and intro.
        if (UserInfo.getUserInfo().getType() == 2 && UserInfo.getUserInfo().getIsAudit() == 1) {
            zhida_wode_title.setText(slb.getTitle());
            zhida_wode_content.setText(slb.getIntro());
        } else if(UserInfo.getUserInfo().getType() == 2 && UserInfo.getUserInfo().getIsAudit() == 0){
            shenqin_tv.setText("审核中");
            shenqin_tv.setBackgroundResource(R.drawable.kc_zhida_wode_shenhe_shape);
            zhida_wode_content.setVisibility(View.GONE);
            zhida_wode_title.setText(getString(R.string.kc_zhida_wode_title));
            SpannableStringBuilder builder = new SpannableStringBuilder(zhida_wode_title.getText().toString());
//ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // Characters 2 through 8 of the prompt turn red; the string resource must be at least
            // 9 characters long or setSpan throws.
            builder.setSpan(redSpan, 2, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            zhida_wode_title.setText(builder);
        } else {
            // All other users get only the prompt, with the same seven characters in red.
            zhida_wode_content.setVisibility(View.GONE);
            zhida_wode_title.setText(getString(R.string.kc_zhida_wode_title));
            SpannableStringBuilder builder = new SpannableStringBuilder(zhida_wode_title.getText().toString());
//ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            builder.setSpan(redSpan, 2, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            zhida_wode_title.setText(builder);
        }
    }


    /**
     * Inflates the header and looks up its views; gridView must be found before initClassData
     * runs, since that fills the grid and toggles the layouts found here.
     */
    private View initHeaderView(LayoutInflater inflater) {
        View views = inflater.inflate(R.layout.fragment_zhida_wode_main, null, false);

        zhida_wode_icon = (ImageView) views.findViewById(R.id.zhida_wode_icon);
        zhida_wode_name = (TextView) views.findViewById(R.id.zhida_wode_name);
        zhida_wode_listen = (TextView) views.findViewById(R.id.zhida_wode_listen);
        zhida_wode_title = (TextView) views.findViewById(R.id.zhida_wode_title);
        zhida_wode_content = (TextView) views.findViewById(R.id.zhida_wode_content);
        shenqin_layout = (LinearLayout) views.findViewById(R.id.shenqin_layout);
        shenqin_tv = (TextView) views.findViewById(R.id.shenqin_tv);
        code_edit_layout = (LinearLayout) views.findViewById(R.id.code_edit_layout);

        gridView = (GridView) views.findViewById(R.id.zhida_zhaoren_gv);
        initClassData();
        return views;
    }

    /**
     * Puts a fixed gap below each row and nothing on the other sides; the gap is in pixels,
     * converted from dp by the caller.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = space;
            outRect.top = 0;
        }
    }

}
