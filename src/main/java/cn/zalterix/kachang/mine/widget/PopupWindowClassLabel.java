/*
 * Shows a full-screen drop-down of class tags over a ViewPager and turns a tag tap into a page
 * change. The constructor inflates the layout once and wires the close and manage controls. Each
 * showPopupWindow call stores the tag list, rebuilds the TagFlowLayout adapter through initView
 * with the given selected position, and anchors the popup below a view.
 */
package cn.zalterix.kachang.mine.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.model.WorkClassBean;
import cn.zalterix.kachang.mine.activity.MineManageClassActivity;

import com.zalterix.sdk.xuanke.view.flowlayout.FlowLayout;
import com.zalterix.sdk.xuanke.view.flowlayout.TagAdapter;
import com.zalterix.sdk.xuanke.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PopupWindowClassLabel implements View.OnClickListener,AdapterView.OnItemClickListener {

    ViewPager viewPager;
    Context mContext;
    PopupWindow popupWindow;//弹出窗口
    /**
     * Replaced on every showPopupWindow call; this is the list the manage control sends on.
     */
    ArrayList<WorkClassBean> mDatas=new ArrayList<>();//分类标签

    public PopupWindowClassLabel(Context context, ViewPager viewPager) {
        mContext=context;
        this.viewPager=viewPager;
        //加载弹出框的布局
        View contentView= LayoutInflater.from(mContext).inflate(R.layout.view_mine_pop_classlabel,null);
        // The final true makes the window focusable, so it takes key and touch focus while it is
        // open.
        popupWindow=new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupWindow.setTouchable(true);

        contentView.findViewById(R.id.m_class_label).setOnClickListener(this);
        contentView.findViewById(R.id.tv_admin_label).setOnClickListener(this);

        mFlowLayout = (TagFlowLayout) contentView.findViewById(R.id.id_flowlayout);

        // Any touch that reaches the content view closes the popup. Returning false leaves the
        // event unconsumed, so the view's own handling still runs.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popupWindow.dismiss();
                return false;
            }
        });
    }



    /**
     * Assigned in the constructor and read by initView, so showPopupWindow only works on a
     * constructed instance.
     */
    private TagFlowLayout mFlowLayout;
    /**
     * Builds a new adapter on each call. pos is the tag index to mark as selected, and it is
     * collected in selectedList when the adapter renders that position.
     */
    private void initView(List<WorkClassBean> mDatas,int pos) {
        final LayoutInflater mInflater = LayoutInflater.from(mContext);
        final List<Integer> selectedList=new ArrayList<>();
        TagAdapter tagAdapter = new TagAdapter<WorkClassBean>(mDatas) {
            @Override
            public View getView(FlowLayout parent, int position, WorkClassBean workClassBean) {
                TextView tv = (TextView) mInflater.inflate(R.layout.popwindow_tag_item,
                        mFlowLayout, false);
                tv.setText(workClassBean.getTagName());
                if (pos==position){
                    selectedList.add(position);
                }
                return tv;
            }
        };
        mFlowLayout.setAdapter(tagAdapter);

        tagAdapter.setSelectedList(selectedList);

        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
        {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent)
            {
                // Tags map to pages offset by one, so tag 0 opens page 1 and tag 2 opens page 3.
                viewPager.setCurrentItem(position+1);
                popupWindow.dismiss();
                return true;
            }
        });
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener()
        {
            @Override
            public void onSelected(Set<Integer> selectPosSet)
            {

            }
        });
    }

    /**
     * Stores the caller's list before rebuilding, so a later manage tap sends the list from the
     * most recent show.
     */
    public void showPopupWindow(View view,ArrayList<WorkClassBean> mDatas,int pos) {
        this.mDatas=mDatas;
        initView(mDatas,pos);

        popupWindow.showAsDropDown(view);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.m_class_label){
            popupWindow.dismiss();
        }else if (view.getId()==R.id.tv_admin_label){
            // Passes the current list under "list" and starts the manage screen for result with
            // request code 99, so the host activity gets the outcome in onActivityResult. The cast
            // needs the constructor's context to be an Activity.
            Intent intent=new Intent(mContext,MineManageClassActivity.class);
            intent.putExtra("list",mDatas);
            ((Activity)mContext).startActivityForResult(intent,99);
            popupWindow.dismiss();
        }
    }
}
