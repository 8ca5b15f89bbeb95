/*
 * Shows the user's profile header above a two-column grid of works. The grid is first filled from
 * locally stored items and then paged from the server. onCreate picks the endpoint from the "mine"
 * argument and starts the first request. onCreateView builds the header and the list once, and
 * onResume refreshes the profile and, depending on AppContext.flag, reloads the grid. getData
 * sends each page request and getShowData appends the results. Pull-to-refresh goes back to page
 * 0, load-more moves to the next page, and the share-board callbacks copy or share workUrl.
 */
package com.zalterix.sdk.xuanke.fragment;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.zalterix.log.Log;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGAMoocStyleRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.activity.InfomationActivity;
import com.zalterix.sdk.xuanke.activity.LoginActivity;
import com.zalterix.sdk.xuanke.activity.SettingActivity;
import com.zalterix.sdk.xuanke.adapter.MyAdapter;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.bean.UserInfoBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.data.SharedpreferenceLocal;
import com.zalterix.sdk.xuanke.data.SquareData;
import com.zalterix.sdk.xuanke.matchHeader.HeaderAndFooterWrapper;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;
import com.zalterix.sdk.xuanke.utils.ImageLoadUtil;
import com.zalterix.sdk.xuanke.utils.LogUtils;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineItemFragment extends Fragment implements BGARefreshLayout.BGARefreshLayoutDelegate, View.OnClickListener {
    @Nullable
    private View view;
    private DisplayImageOptions options;  //加载图片的参数
    private String daohangTitle;
    private LayoutInflater inflater;

    /**
     * Holds one of SquareData's tab codes. Only work and collect map to an endpoint in geturl; any
     * other code leaves url null.
     */
    private int daohangtype;
    private String url = null;

    private BGARefreshLayout mRefreshLayout;
    /**
     * Sent as pageNumber. setRefresh resets it to 0 and load-more increments it, so the third
     * request after a refresh sends 2.
     */
    private int page = 0;
    private RecyclerView mDataRv;

    private MyAdapter myAdapter = null;
    /**
     * The same list object is given to myAdapter at construction and again through setData.
     * getShowData only appends to it, so it must be cleared before a full reload.
     */
    private List<SquareListBean.OneData.TwoData.ThreeData> list = null;
    private HeaderAndFooterWrapper headerAndFooterWrapper = null;
    private TextView name, remark, loginBtn,settingBtn;
    private ImageView icon;
    private LinearLayout loginLL,setting_layout;
    private TextView workCount_tv;
    /**
     * Both views are built once in onCreateView. headerView is attached to the grid later, by
     * getShowData.
     */
    private View headerView,contentView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CircleBitmapDisplayer draws the avatar loaded in setUserInfo as a circle.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 是否缓存都内存中
                .cacheOnDisk(true)// 是否缓存到sd卡上
                .displayer(new CircleBitmapDisplayer())
                .build();
        list = new ArrayList<>();
        // Local items come first, before any server page is appended.
        list.addAll(SharedpreferenceLocal.getLocalList(getActivity()));
        Bundle bundle = getArguments();
        LogUtils.e("bundle", bundle + "");
        // The arguments must carry a "mine" title, because getSquareType needs a non-null string.
        daohangTitle = bundle.getString("mine");
        daohangtype = SquareData.getSquareType(daohangTitle);
        LogUtils.e("bundle", "==" + daohangtype);
        url = geturl();
        // Fetches page 0 right away, before the view exists.
        getData();
    }

    /**
     * Returns null for every tab code other than work and collect.
     */
    private String geturl() {
        String url = null;
        switch (daohangtype) {
            case SquareData.work:
                //我的作品
                url = "https://api.app.example/workSearch/myself/workInfo";
                break;
            case SquareData.collect:
                url = "https://api.app.example/workSearch/other/workInfo";
                break;
            default:
                break;
        }
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // contentView is kept across view recreation, so the header and the grid are inflated and
        // wired only once, and later calls return the same views.
        if (contentView==null){
            this.inflater = inflater;
            headerView = initHeaderView(inflater);
            contentView = initView(inflater);
        }

        return contentView;
    }

    /**
     * workUrl is the link used by both share paths. iconUrl holds the avatar URL from the last
     * successful profile load and doubles as the share image.
     */
    private String workUrl="";
    private String iconUrl="";

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // When someone is logged in, two requests run: the profile by user id, and the work count
        // by token with isPrivate set to 0. Otherwise the header switches to the logged-out state.
        if (AppContext.loginBean!=null){
            Map<String ,String> userMap = new HashMap<>();
            userMap.put("userId",AppContext.loginBean.getData().getResult().getId());
            getUserInfo(userMap);
            Map<String ,String> map = new HashMap<>();
            map.put("token",AppContext.loginBean.getData().getResult().getToken());
            map.put("isPrivate","0");
            getUserInfoAll(map);
        }else{
            setUserInfoLogout();
        }

        // AppContext.flag is state shared with other screens. A value of 1 rebuilds the list from
        // local items and then fetches page 0; a value of 2 only resets to page 0 and refetches.
        // Either way it is set back to 0 so the next resume does not reload again.
        if (AppContext.flag == 1) {
            list.clear();
            Log.e("local------" + SharedpreferenceLocal.getLocalList(getActivity()).size());
            setRefresh();
            list.addAll(SharedpreferenceLocal.getLocalList(getActivity()));
            Log.e("local---===---" + list.size());
            getData();
            AppContext.flag = 0;
        } else if (AppContext.flag == 2) {
            setRefresh();
            getData();
            AppContext.flag = 0;
        }
    }

    private void getUserInfoAll( Map<String, String> map) {

        // Integer.parseInt on the status means a non-numeric status throws; the catch swallows it
        // and the count text stays as it was.
        OKHttpUtil.getInstance().get(getActivity(), "https://api.app.example/workSearch/workCount/myself", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {

                    UserInfoBean userInfo = HttpJsonCommonParser.getResponse(responseString, UserInfoBean.class );
                    if (200 == Integer.parseInt(userInfo.getStatus())) {
                        //获取到数据
                        workCount_tv.setText(userInfo.getData().getResult().getWorkCount());
                    }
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
    private void getUserInfo(Map<String ,String> map) {

            // This profile request runs on every resume while logged in, so name, sign and avatar
            // track edits made on other screens.
            OKHttpUtil.getInstance().get(getActivity(), "https://api.app.example/user/getOneInfo", map, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String responseString, String errorMsg) {
                    super.onSuccess(statusCode, responseString, errorMsg);
                    try {

                        UserInfoBean userInfo = HttpJsonCommonParser.getResponse(responseString, UserInfoBean.class );
                        if (200 == Integer.parseInt(userInfo.getStatus())) {
                            //获取到数据
                            AppContext.userInfoBean = userInfo;
                            setUserInfo(AppContext.userInfoBean);
                        }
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
     * Switches the header to logged-in mode: the setting button shows, the login button hides, and
     * the sign text stops accepting input. Both header areas open InfomationActivity, replacing
     * the listeners set by setUserInfoLogout.
     */
    private void setUserInfo(UserInfoBean userInfo) {
        settingBtn.setVisibility(View.VISIBLE);
        name.setText(userInfo.getData().getResult().getNickName());
        remark.setText(userInfo.getData().getResult().getSelfSign());
        remark.setEnabled(false);
        loginBtn.setVisibility(View.GONE);
        iconUrl = userInfo.getData().getResult().getLogoURL();
        ImageLoadUtil loadUtil = new ImageLoadUtil();
        loadUtil.LoadImgOption(icon, iconUrl , options);
        loginLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), InfomationActivity.class));
            }
        });
        setting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), InfomationActivity.class));
            }
        });
    }

    /**
     * Reverses setUserInfo: a default name, a prompt in the sign text, the placeholder avatar and
     * a count of 0. The sign text, the header row and the setting area all lead to LoginActivity.
     */
    private void setUserInfoLogout() {
        name.setText("炫课用户");
        remark.setText("未登录");
        remark.setEnabled(true);
        remark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        loginBtn.setVisibility(View.VISIBLE);
        loginBtn.setText("登录/注册");
        icon.setImageResource(R.drawable.login_off);
        loginLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        setting_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        workCount_tv.setText("0");
    }

    private View initHeaderView(LayoutInflater inflater) {
        // Inflated with no parent, because HeaderAndFooterWrapper adds it as the grid's header
        // later.
        View view = inflater.inflate(R.layout.mine_header_fragment, null, false);
        name = (TextView) view.findViewById(R.id.name);
        remark = (TextView) view.findViewById(R.id.remark);
        icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.login_off);
        workCount_tv = (TextView) view.findViewById(R.id.workCount_tv);
        loginLL = (LinearLayout) view.findViewById(R.id.login_ll);
        setting_layout = (LinearLayout) view.findViewById(R.id.setting_layout);
        return view;
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.mine_item_frament, null, false);

        settingBtn = (TextView) view.findViewById(R.id.btn_setting);
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SettingActivity.class));

            }
        });
        loginBtn = (TextView) view.findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens login only when no one is signed in.
                if (AppContext.loginBean==null)
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_recyclerview_refresh);
            mDataRv = (RecyclerView) view.findViewById(R.id.rv_recyclerview_data);

            BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
            moocStyleRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
            moocStyleRefreshViewHolder.setUltimateColor(R.color.barBlue);
            mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
            mRefreshLayout.setDelegate(this);

            // Reuses SquareItemFragment's spacing decoration, with 5 dp converted to pixels for
            // the screen density.
            SquareItemFragment.SpacesItemDecoration itemDecoration
                    = new SquareItemFragment.SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 5));
            mDataRv.addItemDecoration(itemDecoration);

            // Two vertical columns. The adapter is created next but reaches the RecyclerView only
            // through the header wrapper in getShowData.
            mDataRv.setLayoutManager(new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false));
            //创建适配器
            myAdapter = new MyAdapter(getActivity(), list, "mine");

        return view;
    }

    private Map<String, String> map;

    /**
     * 获取数据
     */
    private void getData() {
        // A new map is built on each call, so the current token and page are read when the request
        // is sent. A logged-out user sends an empty token.
        map = new HashMap<>();
        if (AppContext.loginBean!=null){
            map.put("token", AppContext.loginBean.getData().getResult().getToken());
        }else{
            map.put("token", "");
        }
        map.put("pageNumber", String.valueOf(page));
        // The page size is fixed at 10, so a full page adds 10 items to list.
        map.put("pageSize", String.valueOf(10));
        map.put("allowDefault","true");
        OKHttpUtil.getInstance().get(getActivity(), url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {

                    SquareListBean slb = HttpJsonCommonParser.getResponse(responseString, SquareListBean.class);
                    // Results are added only when the status parses to 200. A bad status or a
                    // parse error leaves the list as it was.
                    if (200 == Integer.parseInt(slb.getStatus())) {
                        //获取到数据
                        getShowData(slb.getData().getResult().getContent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                //取消动画
                mRefreshLayout.endLoadingMore();
                // Stops both the refresh and load-more animations after each request and clears
                // AppContext.flag.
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
     * 显示数据
     */
    private void getShowData(List<SquareListBean.OneData.TwoData.ThreeData> lists) {
        // The wrapper is created on the first successful response, so the header and grid appear
        // only then. Later calls reuse the same wrapper.
        if (headerAndFooterWrapper == null) {
            headerAndFooterWrapper = new HeaderAndFooterWrapper<>(myAdapter);
            headerAndFooterWrapper.addHeaderView(headerView);
            mDataRv.setAdapter(headerAndFooterWrapper);
        }
        // A null or empty page changes nothing, so loading more past the end leaves the list as it
        // is, though page has still advanced.
        if (lists != null && !lists.isEmpty()) {
            list.addAll(lists);
            myAdapter.setData(list);
            myAdapter.notifyDataSetChanged();
            // The wrapper is the adapter the RecyclerView actually holds, so it is notified as
            // well as myAdapter.
            headerAndFooterWrapper.notifyDataSetChanged();
        }
    }

    /**
     * 刷新数据
     *
     * @param bgaRefreshLayout
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // The order matters: clear and reset to page 0 first, then re-add the local items, then
        // fetch, so server items follow the local ones.
        setRefresh();
        list.addAll(SharedpreferenceLocal.getLocalList(getActivity()));
        getData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // The page advances before the request, so getData sends the next page number. A failed
        // load does not roll it back.
        page++;
        getData();
        return true;
    }

    /**
     * 清除数据
     */
    private void setRefresh() {
        // The page resets only once the adapter exists, which is after onCreateView.
        if (myAdapter != null) {
            myAdapter.clearData();
            page = 0;
        }
    }

    //分享
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            // A null platform means a custom board button was pressed. Only the copy button's
            // keyword is handled, and it puts workUrl on the clipboard.
            if (share_media == null) {
                if (snsPlatform.mKeyword.equals("umeng_sharebutton_custom")) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    clipboard.setText(workUrl);
                }
            } else {
                // A platform button shares workUrl with iconUrl as the image.
                new ShareAction(getActivity()).setPlatform(share_media)
                        .setCallback(umShareListener)
                        .withText("分享自[炫课]")
                        .withTitle("炫课")
                        .withTargetUrl(workUrl)
                        .withMedia(new UMImage(getActivity(), iconUrl))
                        .share();
            }
        }
    };

    /**
     * Share results, errors and cancellations are all ignored.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    //开始分享
    private void share(String title, String imgUrl) {
        // Offers two platforms plus the custom copy button. Board clicks go to shareBoardlistener,
        // which shares or copies workUrl.
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
        };

        UMImage image = new UMImage(getActivity(), imgUrl);
        new ShareAction(getActivity()).setDisplayList(displaylist)
                .withText("炫课")
                .withTitle(title)
                .withTargetUrl(workUrl)
                .withMedia(image)
                .addButton("umeng_sharebutton_custom", "umeng_sharebutton_custom", "copy", "copy")
                .setShareboardclickCallback(shareBoardlistener)
                .setListenerList(umShareListener, umShareListener)
                .open();
    }
}
