/*
 * Shows the signed-in user's profile screen: avatar, name and one-line intro taken from the cached
 * UserInfo, plus menu rows that open native screens or web pages carrying the user's token. The
 * view is inflated once and kept in contentView, so later onCreateView calls return the same tree
 * with its listeners. Each onResume redraws from the cache without touching the network. A
 * pull-down refresh fetches the current user from the server, stores it into UserInfo with the old
 * token kept, and then redraws through the same setUserInfo path. The two works rows first require
 * a bound mobile number.
 */
package cn.zalterix.kachang.mine.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.activity.ui.LoginPhoneBindActivity;
import cn.zalterix.kachang.common.fragment.base.BaseFragment;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.Utils_ImageLoader;
import cn.zalterix.kachang.mine.activity.MineEditeActivity;
import cn.zalterix.kachang.mine.activity.MineLocalWorksActivity;
import cn.zalterix.kachang.mine.activity.MineSettingActivity;
import cn.zalterix.kachang.mine.activity.MineWorksActivity;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGANormalRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.ui.pickerview.listener.CallBackListener;
import com.zalterix.sdk.ui.util.ConfirmDialogUtil;

public class MineFragment extends BaseFragment implements View.OnClickListener , BGARefreshLayout.BGARefreshLayoutDelegate{

    /**
     * Holds the inflated tree across onCreateView calls. It is null until the first call.
     */
    @Nullable
    private View contentView;

    /**
     * The header widgets are assigned in initView and written by setUserInfo, which runs from
     * onResume, after onCreateView in the fragment lifecycle.
     */
    protected ImageView im_kc_mine_head;
    protected TextView tv_kc_mine_name;
    protected TextView tv_kc_mine_intro;
    /**
     * Also used by getUserInfo's onFinish to stop the indicators, so it must be set before any
     * refresh can start.
     */
    BGARefreshLayout refreshLayout ;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate only once, so a second onCreateView returns the same view instead of building a
        // fresh tree without the header data.
        if (contentView == null) {
            contentView = initView(inflater);
        }
        return contentView;
    }

    protected View initView(LayoutInflater inflater) {
        View mView = inflater.inflate(R.layout.fragment_mine_main, null, false);

        refreshLayout= (BGARefreshLayout) findView(mView, R.id.refreshLayout);
        // As delegate, this fragment receives pull-down (which calls getUserInfo) and pull-up
        // (which loads nothing).
        refreshLayout.setDelegate(this);
        BGANormalRefreshViewHolder refreshViewHolder=new BGANormalRefreshViewHolder(getActivity(),true);
        refreshLayout.setRefreshViewHolder(refreshViewHolder);

        im_kc_mine_head = (ImageView) findView(mView, R.id.im_kc_mine_head);
        tv_kc_mine_name = (TextView) findView(mView, R.id.tv_kc_mine_name);
        tv_kc_mine_intro = (TextView) findView(mView, R.id.tv_kc_mine_intro);

        // Every menu row shares this fragment as its listener, and onClick dispatches on the view
        // id. A new row needs both a listener here and a case there.
        mView.findViewById(R.id.linear_head).setOnClickListener(this);
        mView.findViewById(R.id.im_kc_mine_modify_self).setOnClickListener(this);
        mView.findViewById(R.id.kc_mine_item_card).setOnClickListener(this);
        mView.findViewById(R.id.kc_mine_item_works).setOnClickListener(this);
        mView.findViewById(R.id.kc_mine_item_works_local).setOnClickListener(this);
        mView.findViewById(R.id.kc_mine_item_zhida).setOnClickListener(this);
        mView.findViewById(R.id.kc_mine_item_ketang).setOnClickListener(this);
        mView.findViewById(R.id.kc_mine_item_bags).setOnClickListener(this);
        mView.findViewById(R.id.kc_mine_item_setting).setOnClickListener(this);

        return mView;
    }



    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume shows any change made to the cached UserInfo while another
        // screen was in front, such as after the edit or phone-binding screens.
        setUserInfo();
    }

    /*设置用户信息*/
    public void  setUserInfo(){
        // The result is dereferenced with no null check, so the cache must always return an
        // instance here.
        UserInfo userInfo= UserInfo.getUserInfo();
        // Prefixing "" turns a null image address into the text "null" rather than passing null to
        // the loader.
        Utils_ImageLoader.loadImg(""+userInfo.getImageUrl(),im_kc_mine_head ,true);

        // The placeholder is used when the value is null or empty (a null stored value reads back
        // as ""), and a title of only spaces becomes blank after trim.
        String name="姓名";
        if (!TextUtils.isEmpty(userInfo.getFullName()))
            name=""+userInfo.getFullName();
        String intro="一句话自我介绍";
        if (!TextUtils.isEmpty(userInfo.getTitle()))
            intro=""+userInfo.getTitle().trim();

        tv_kc_mine_name.setText(name);
        tv_kc_mine_intro.setText(intro);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The header block and the edit icon fall through to the same edit screen.
            case R.id.linear_head:      //基本信息
            case R.id.im_kc_mine_modify_self:      //基本信息
                Intent intent=new Intent(getActivity(),MineEditeActivity.class);
                startActivity(intent);
                break;
            case R.id.kc_mine_item_card:      //名片信息
                String part="https://zhida.example/";
                // With no card id (null, or "" as a stored null reads back), this opens the create
                // page. Otherwise it opens the card itself,
                // e.g. id 42 and token t give base + "#/bizcard/42?token=t". A null token is
                // concatenated as the text "null".
                if(TextUtils.isEmpty(UserInfo.getUserInfo().getBizcardId())){    //没有名片信息
                    part+="#/card/create?token=";
                    part+= UserInfo.getUserInfo().getToken();

                }else{
                    part+="#/bizcard/";
                    part+=UserInfo.getUserInfo().getBizcardId()+"?token="+ UserInfo.getUserInfo().getToken();
                }

                // Web rows all open CommonWebViewActivity and pass the built address under
                // key_url.
                intent=new Intent(getActivity(),CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url,part);
                startActivity(intent);
                break;
            case R.id.kc_mine_item_works:      //创作
                // With no mobile number, a confirm dialog is shown. Its onSuccess() opens the
                // phone-binding screen, and the other two callbacks do nothing.
                if(TextUtils.isEmpty(UserInfo.getUserInfo().getMobile())){      //没有绑定手机号
                    ConfirmDialogUtil confirmDialogUtil = ConfirmDialogUtil.getInstance(getActivity());
                    confirmDialogUtil.showConfirm("咖场", "是否绑定手机号？", new String[]{"取消", "确定"}, new CallBackListener() {
                        @Override
                        public void onSuccess() {
                            startActivity(new Intent(getActivity(), LoginPhoneBindActivity.class));
                        }

                        @Override
                        public void onSuccess(String s) {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });

                    // Return rather than break, so the works screen never opens while the number
                    // is missing, whatever the dialog outcome.
                    return;
                }
                intent=new Intent(getActivity(),MineWorksActivity.class);
                startActivity(intent);
                break;
            case R.id.kc_mine_item_works_local:      //创作--本地
                // The same binding check as the works row, here guarding the local works screen.
                if(TextUtils.isEmpty(UserInfo.getUserInfo().getMobile())){      //没有绑定手机号
                    ConfirmDialogUtil confirmDialogUtil = ConfirmDialogUtil.getInstance(getActivity());
                    confirmDialogUtil.showConfirm("咖场", "是否绑定手机号？", new String[]{"取消", "确定"}, new CallBackListener() {
                        @Override
                        public void onSuccess() {
                            startActivity(new Intent(getActivity(), LoginPhoneBindActivity.class));
                        }

                        @Override
                        public void onSuccess(String s) {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });

                    return;
                }
                intent=new Intent(getActivity(),MineLocalWorksActivity.class);
                startActivity(intent);
                break;
            case R.id.kc_mine_item_zhida:      //智答
                // part and intent were declared in earlier cases. A switch shares one scope across
                // its cases, so later cases reassign them instead of declaring them again.
                part="https://zhida.example/";
                part+="#/my?token="+ UserInfo.getUserInfo().getToken();

                intent=new Intent(getActivity(),CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url,part);
                startActivity(intent);
                break;

            case R.id.kc_mine_item_ketang:      //课堂
                part="https://zhida.example/";
                part+="#/my/class?token="+ UserInfo.getUserInfo().getToken();

                intent=new Intent(getActivity(),CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url,part);
                startActivity(intent);
                break;

            case R.id.kc_mine_item_bags://咖币
                part="https://zhida.example/";
                part+="#/my/wallet?token="+ UserInfo.getUserInfo().getToken();

                intent=new Intent(getActivity(),CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url,part);
                startActivity(intent);
                break;

            case R.id.kc_mine_item_setting:      //设置
                intent=new Intent(getActivity(),MineSettingActivity.class);
                startActivity(intent);
                break;

        }

    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Pull-down is the only path that reloads the user from the server. onResume only reads
        // the cache.
        getUserInfo();  //获取用户信息
    }
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        Log.i("TAG", "加载更多") ;
        // Returning false tells the refresh layout that no load-more has started, since this
        // screen has no paged content.
        return false;
    }

    /**
     * 获取个人信息
     */
    public void getUserInfo() {
        OKHttpUtil.getInstance().get(getActivity(), "https://api-zhida.example/v1/zhida/accounts/currentuser", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String modelData) {
                super.onSuccess(statusCode, responseString, modelData);
                try {
                    // If the parsed object is null the cache is left as it was, but setUserInfo
                    // below still redraws from it.
                    UserInfo userInfo = HttpJsonCommonParser.getResponse(responseString, UserInfo.class);

                    if (userInfo != null) {
                        // The token comes from the cached user, not from the response, and is
                        // copied before the cache is replaced. Otherwise the web links in onClick
                        // would lose it.
                        userInfo.setToken(UserInfo.getUserInfo().getToken());
                        userInfo.setLogin(true);
                        UserInfo.setUserInfo(userInfo);
                    }
                    setUserInfo();   //用户信息
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends both the refresh and the load-more indicators once the request finishes.
                refreshLayout.endLoadingMore();
                refreshLayout.endRefreshing();
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable error) {
                super.onFailure(statusCode, responseString, error);
            }
        });
    }
}
