/*
 * Lets the user pick a cover photo and returns the choice to the caller. The choice comes from a
 * three-column grid of the passed photo list or from a gallery picker. onCreate builds the list
 * from the "photo_list_bean", "now_select" and "now_mark" extras and hands it to a
 * ChangeHeadAdapter. A grid tap returns that item's path and mark in "res" and "mark"; the
 * toolbar's right text button opens a single-photo picker and returns only "res". Both end the
 * screen with result code 1.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.log.alert.Alert;
import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.photoviewer.utils.PhotoViewerUtils;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.adapter.AddListAdapter;
import com.zalterix.sdk.xuanke.adapter.ChangeHeadAdapter;
import com.zalterix.sdk.xuanke.bean.AddListItemBean;

import java.util.ArrayList;
import java.util.List;

public class ChangeCoverActivity extends BaseFragmentActivity{


    private RecyclerView changeList;
    private List<AddListItemBean> itemBeanList;
    private ChangeHeadAdapter changeHeadAdapter;
    private RelativeLayout actionbar_left_icon;
    private String nowSelect;

    private String nowMark;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cover);
        // Missing extras fall back to an empty list and empty strings, so the search below sees
        // non-null values.
        itemBeanList = getIntent().getSerializableExtra("photo_list_bean")==null? new ArrayList<AddListItemBean>() :(List<AddListItemBean>) getIntent().getSerializableExtra("photo_list_bean");
        nowSelect = getIntent().getStringExtra("now_select") ==null?"":getIntent().getStringExtra("now_select");
        nowMark = getIntent().getStringExtra("now_mark") == null?"":getIntent().getStringExtra("now_mark");
        // If no item carries nowMark, the current cover is added as a new first cell with only its
        // path set. Example: nowMark "c" and marks "a", "b" give a list of three, with nowSelect
        // at position 0.
        boolean is_find = false;
        for (AddListItemBean item :itemBeanList){
            if(item.getMark().equals(nowMark)){
                is_find = true;
                break;
            }
        }
        if(!is_find) {
            AddListItemBean item = new AddListItemBean();
            item.setPhotoPath(nowSelect);
            itemBeanList.add(0, item);
        }
        changeList = (RecyclerView) findViewById(R.id.change_list);
        GridLayoutManager girdLayoutManager = new GridLayoutManager(this,3);
        changeList.setLayoutManager(girdLayoutManager);
        changeHeadAdapter = new ChangeHeadAdapter(ChangeCoverActivity.this,nowSelect,nowMark,itemBeanList);
        changeList.setAdapter(changeHeadAdapter);

        initEvent();

        // onResume calls setToolBarLeftIconListener(this). From then on,
        // onClick handles the left icon.
        actionbar_left_icon = (RelativeLayout) findViewById(R.id.actionbar_left_icon);
        actionbar_left_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Toolbar setup lives in onResume because the base onResume may have rebuilt the toolbar
        // with all optional parts hidden. Here the right button becomes the add action on a
        // transparent background.
        setTitle(getString(R.string.select_cover));
        showActionBar();
        showToolBarLeftIcon();
        setToolBarLeftIconListener(this);
        setToolBarRightBtnText(getString(R.string.add));
        setToolBarRightBtnTextColor(getResources().getColor(R.color.login_main_color));
        setToolBarRightBtnColor(getResources().getColor(R.color.transparent));
        showToolBarRigthBtn();
        setToolBarRightBtnListener(this);

    }

    private void initEvent(){
        changeHeadAdapter.setOnItemClickLitener(new AddListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // The launching Intent is reused as the result, so its original extras go back
                // along with res and mark.
                Intent mintent = getIntent();
                setResult(1,mintent);
                mintent.putExtra("res",itemBeanList.get(position).getPhotoPath());
                mintent.putExtra("mark",itemBeanList.get(position).getMark());
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onView(View view, View photoName, View photoShow, String photoPath, int index) {

            }

            @Override
            public void onDelClick(View view, View photoName, TextView delText, String path, int index) {

            }

        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.actionbar_right_text) {
            PhotoViewerUtils.openSingleSelect(false, false,0,0, new GalleryFinal.OnHanlderResultCallback() {
                @Override
                public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {

                    // An empty selection and a picker failure both show the same must-select-one
                    // toast and keep the screen open.
                    if (resultList.size() > 0) {
                        Intent mintent = getIntent();
                        setResult(1,mintent);
                        mintent.putExtra("res",resultList.get(0).getPhotoPath());
                        finish();
                    } else {
                        Alert.showToast(ChangeCoverActivity.this,getString(R.string.must_select_one));
                    }
                }

                @Override
                public void onHanlderFailure(int requestCode, String errorMsg) {
                    Alert.showToast(ChangeCoverActivity.this,getString(R.string.must_select_one));
                }
            });
        }else if(v.getId() == R.id.actionbar_left_icon){
            finish();
        }
    }
}
