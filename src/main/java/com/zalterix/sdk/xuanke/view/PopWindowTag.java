/*
 * A drop-down popup that lists tags fetched from a server in a flow layout. The constructor builds
 * the PopupWindow and starts the request at once. When a reply with status 200 arrives, the tag
 * list is stored and bound to the TagFlowLayout, so the popup can open empty and fill in later.
 * Tapping a tag passes its name to the listener stored by showPopWindow, and the tag argument
 * picks which of two endpoints is queried.
 */
package com.zalterix.sdk.xuanke.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.CacheType;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.TagListBean;
import com.zalterix.sdk.xuanke.view.flowlayout.FlowLayout;
import com.zalterix.sdk.xuanke.view.flowlayout.TagAdapter;
import com.zalterix.sdk.xuanke.view.flowlayout.TagFlowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PopWindowTag {
    private Activity activity;
    private View mViewPop;
    private PopupWindow mPopupWindow;
    private CallBackListener callBackListener;
    private LinearLayout layout;
    /**
     * 0 selects the first endpoint; any other value selects the second.
     */
    private int tag = 0;
    private String url = "";
    /**
     * Filled only by a successful reply; the tag click listener reads names from it by position.
     */
    private List<TagListBean.OneData.TwoData.ThreeData> td;
    private TagFlowLayout mFlowLayout;

    public PopWindowTag(Activity activity, int tag) {
        this.activity = activity;
        this.tag = tag;
        this.mViewPop = LayoutInflater.from(activity).inflate(R.layout.fragment_single_choose, null);
        if (this.mPopupWindow == null) {
            this.mPopupWindow = new PopupWindow(this.mViewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.mPopupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.color.c_map_transparent_50));
            this.mPopupWindow.setOutsideTouchable(true);
            this.mPopupWindow.setFocusable(true);
            this.mPopupWindow.setTouchable(true);
            this.mPopupWindow.update();
            getTag(tag);
        }
    }

    /**
     * Both requests ask for page 0 with 15 entries. Only the endpoint and the isHot value ("1" or
     * "true") differ between the two cases.
     */
    private void getTag(int tag) {
        Map<String, String> map = new HashMap<>();
        if (tag == 0) {
            map.put("isHot", "1");
            url = "https://api.tags.example/workTag/query";
        } else {
            map.put("isHot", "true");
            url = "https://api.tags.example/searchTag/query";
        }
        map.put("pageNumber", "0");
        map.put("pageSize", "15");
        // The query map and the cache type are passed to OKHttpUtil together with the chosen
        // endpoint.
        OKHttpUtil.getInstance().get(activity, CacheType.CACHED_ELSE_NETWORK, url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    // Reads "status" as a string and parses it as an int. A missing field, a
                    // non-numeric value or any other status leaves the popup without tags, and any
                    // exception from parsing or binding is printed and swallowed.
                    if (200 == Integer.parseInt(new JSONObject(responseString).getString("status"))) {
                        TagListBean lb = HttpJsonCommonParser.getResponse(responseString, TagListBean.class);
                        td = lb.getData().getResult().getContent();
                        initView(td);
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

    private void initView(final List<TagListBean.OneData.TwoData.ThreeData> td) {
        final LayoutInflater mInflater = LayoutInflater.from(activity);
        // The flow layout is looked up only once data is available, and each reply replaces its
        // adapter.
        mFlowLayout = (TagFlowLayout) this.mViewPop.findViewById(R.id.id_flowlayout);
        mFlowLayout.setAdapter(new TagAdapter<TagListBean.OneData.TwoData.ThreeData>(td) {
            @Override
            public View getView(FlowLayout parent, int position, TagListBean.OneData.TwoData.ThreeData threeData) {
                // attachToRoot is false because TagFlowLayout adds the returned view itself;
                // passing mFlowLayout still supplies the layout params.
                TextView tv = (TextView) mInflater.inflate(R.layout.popwindow_tag_item, mFlowLayout,
                        false);
                tv.setText(threeData.getTagName());
                return tv;
            }
        });

        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // position indexes td, the same list that was given to the adapter, so it names
                // the tapped tag.
                callBackListener.touchPoi(td.get(position).getTagName());
                // Returning true marks the click as handled.
                return true;
            }
        });

        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Shows the selected positions in the activity title, so selecting only the third
                // tag gives "choose:[2]".
                activity.setTitle("choose:" + selectPosSet.toString());
            }
        });
    }

    /**
     * Opens below view, or closes the popup if it is already showing; the listener is replaced in
     * both cases.
     */
    public void showPopWindow(View view, final CallBackListener callBackListener) {
        this.callBackListener = callBackListener;
        if (this.mPopupWindow.isShowing())
            this.mPopupWindow.dismiss();
        else
            this.mPopupWindow.showAsDropDown(view);
    }

    /**
     * Receives the tapped tag's display name.
     */
    public interface CallBackListener {
        void touchPoi(String tag);
    }
}
