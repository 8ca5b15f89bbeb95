/*
 * Lets the user pick one tag from the full list passed in under "alldatas" and returns it to the
 * caller. initView binds the grid to the list field before getDatas fills that same list and
 * notifies the adapter, so the call order in onCreate matters.
 */
package cn.zalterix.kachang.zhida.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.zhida.Constants;
import cn.zalterix.kachang.zhida.adapter.ZhiDaGridAdapter;
import cn.zalterix.kachang.zhida.model.ZhaoRenClassBean;

import java.util.ArrayList;

public class ZhidaAllTagsActivity extends BaseToolBarActivity {

    private GridView gridView;
    private ArrayList<ZhaoRenClassBean> list=new ArrayList<>();
    private ZhiDaGridAdapter gvAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhida_alltags);
        setTitleName(true, "全部分类");
        initView();
        getDatas();
    }
    private void initView(){
        gridView = (GridView) findViewById(R.id.zhida_all_tags_gv);
        gvAdapter = new ZhiDaGridAdapter(this, list);
        gridView.setAdapter(gvAdapter);
        gvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                // A tap returns the position as "resultNum" and the item as "result" with
                // RESULT_CODE_FROMTAG. A null item still returns that code, but with no extras.
                ZhaoRenClassBean item = list.get(position);
                if (item != null){
                    intent.putExtra("resultNum", position);
                    intent.putExtra("result", item);
                }
                setResult(Constants.RESULT_CODE_FROMTAG,intent);
                finish();
            }
        });
    }
    private void getDatas(){
       ArrayList<ZhaoRenClassBean> allTags=(ArrayList<ZhaoRenClassBean>) getIntent().getSerializableExtra("alldatas");
        // A missing or empty extra leaves the list empty, and the grid is still notified.
        if (allTags!=null&&allTags.size()>0){
            list.clear();
            list.addAll(allTags);
        }
        Log.e("ZhidaAllTagsActivity","list :"+list.size());
        gvAdapter.notifyDataSetChanged();
    }
}
