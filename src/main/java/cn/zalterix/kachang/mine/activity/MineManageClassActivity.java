/*
 * Lists the user's category tags and sends edits to MineManageEditeClassActivity. The first list
 * arrives in the "list" extra. Tapping a row opens the editor with that tag, and the title's add
 * icon opens it with none. Both launches use request code 99. When the editor returns RESULT_OK,
 * this screen forwards RESULT_OK to its own caller and reloads all tags with getWorkClass, which
 * replaces datas and refreshes the adapter and the empty tip.
 */
package cn.zalterix.kachang.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.callback.OnItemRecyclerViewClickListener;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.model.WorkClass;
import cn.zalterix.kachang.common.model.WorkClassBean;
import cn.zalterix.kachang.common.view.EmptyViewTip;
import cn.zalterix.kachang.common.view.SpacesItemDecoration;
import cn.zalterix.kachang.mine.adapter.MineClassLableListAdapter;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGAMoocStyleRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 管理分类标签页面
 */

public class MineManageClassActivity extends BaseToolBarActivity {
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView squareRv;
    /**
     * Built over the datas list given at creation; getWorkClass later hands it the reloaded list
     * through setData.
     */
    MineClassLableListAdapter mineClassLableAdapter = null;

    /**
     * Current tags. The row click listener reads this field at click time, so a tapped position
     * maps into the list last loaded.
     */
    ArrayList<WorkClassBean> datas = new ArrayList<>();
    private EmptyViewTip tip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_manage_class);
        setTitleName(true, "管理分类标签");
        setRightIcon(true, R.drawable.kc_mine_works_icon_add);
        Intent intent = getIntent();
        if (intent.hasExtra("list")) {
            // Replaces the empty default. If the extra is absent, the list stays empty and the tip
            // shows.
            datas = (ArrayList<WorkClassBean>) intent.getSerializableExtra("list");
        }
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.refreshLayout);
        squareRv = (RecyclerView) findViewById(R.id.data);
        // A one-column grid, which lays the rows out like a vertical list.
        squareRv.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false));

        // 3 dp converted to pixels, used as the gap between rows.
        int spacing = DisplayUtils.dip2px(this, 3.0F);
        SpacesItemDecoration decoration = new SpacesItemDecoration(spacing);
        squareRv.addItemDecoration(decoration);


        // 为BGARefreshLayout设置代理
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(this, true);
        moocStyleRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.barBlue);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        mineClassLableAdapter = new MineClassLableListAdapter(this, datas);

        squareRv.setAdapter(mineClassLableAdapter);
        mineClassLableAdapter.setOnItemRecyclerViewClickListener(new OnItemRecyclerViewClickListener() {
            @Override
            public void onItemRecyclerViewClick(View v, int position) {
                Intent intent = new Intent(mContext, MineManageEditeClassActivity.class);
                // Passing a tag puts the editor in edit mode, with its name filled in and a delete
                // icon.
                intent.putExtra("workclass", datas.get(position));
                startActivityForResult(intent, 99);
            }
        });

        tip = (EmptyViewTip) findViewById(R.id.empty_tip_labels);
        tip.setIconTip(R.drawable.kc_common_empty_photo);
        tip.setTextTip("暂无数据");
        // Shows the empty tip when there are no tags, including when the "list" extra held null.
        if (datas != null && datas.size() != 0) {
            tip.setVisibility(View.GONE);
        } else {
            tip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_right_icon:
                Intent intent = new Intent(this, MineManageEditeClassActivity.class);
                // The editor reads only the "workclass" extra, so with none it opens in add mode;
                // the list passed here is not read there.
                intent.putExtra("list", datas);
                startActivityForResult(intent, 99);
                break;
        }
    }

    /**
     * 获取所有分类
     */
    private void getWorkClass() {
        // Asks for page 0 with up to 100 tags of type 2, the same type addLabel sends. Any tags
        // past the first 100 are not loaded.
        Map<String, String> map = new HashMap<>();
        map.put("pageNumber", String.valueOf(0));
        map.put("pageSize", String.valueOf(100));
        map.put("type", "2");
        map.put("token", UserInfo.getUserInfo().getToken());
        OKHttpUtil.getInstance().get(this, "https://api.service.example/workClass/query",
                map, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String responseString, String errorMsg) {
                        super.onSuccess(statusCode, responseString, errorMsg);
                        Log.e("YuanChuangFragment-----", responseString);
                        // Only HTTP 200 is parsed; any other status leaves the list and tip as
                        // they were.
                        if (statusCode == 200) {
                            try {
                                WorkClass slb = HttpJsonCommonParser.getResponse(responseString, WorkClass.class);
                                // Each level of the response is checked before use, so a missing
                                // result or content leaves the current list and tip unchanged. A
                                // parse error is only printed.
                                if (slb != null && slb.getData().getResult() != null && slb.
                                        getData().getResult().getContent() != null) {
                                    datas = slb.getData().getResult().getContent();
                                    mineClassLableAdapter.setData(datas);
                                    mineClassLableAdapter.notifyDataSetChanged();
                                    if (datas != null && datas.size() != 0) {
                                        tip.setVisibility(View.GONE);
                                    } else {
                                        tip.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Both launches use 99, so RESULT_OK here means the
        // editor added, renamed or removed a tag.
        if (resultCode == RESULT_OK) {
            // Tells the screen that opened this one that tags changed, while this screen stays
            // open.
            setResult(RESULT_OK);
            getWorkClass();
        }
    }
}
