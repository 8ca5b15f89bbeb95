/*
 * Shows a list of work items in a RecyclerView, one square_item row each, with title, read count,
 * praise count and a circular thumbnail, and starts an activity when a row is tapped. The target
 * activity depends on the item's work type and islocal flag, and the intent carries the item's
 * fields plus the adapter's tag. The adapter keeps the caller's list by reference: setData swaps
 * it and clearData empties that same list, and neither notifies the RecyclerView, so the caller
 * must refresh it. ViewHolder sizes each thumbnail from AppContext.screenWidth.
 */
package cn.zalterix.kachang.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.utils.Utils_CircleImageLoader;

import com.zalterix.sdk.xuanke.activity.AddNewActivity;
import com.zalterix.sdk.xuanke.activity.AddNewVoiceActivity;
import com.zalterix.sdk.xuanke.activity.ItemActivity;
import com.zalterix.sdk.xuanke.activity.NewItemActivity;
import com.zalterix.sdk.xuanke.activity.VoiceBroadcastActivity;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.data.AppContext;

import java.util.List;

public class MineLocalWorksAdapter extends RecyclerView.Adapter<MineLocalWorksAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The list the caller passed in is stored as is, not copied, so a change the caller makes to
     * it shows up at the next bind.
     */
    private List<SquareListBean.OneData.TwoData.ThreeData> mDatas;
    /**
     * Only the three-argument constructor sets this; with the context-only one it stays null and
     * goes out as a null "tag" extra.
     */
    private String tag;

    private LayoutInflater inflater;

    public MineLocalWorksAdapter(Context context, List<SquareListBean.OneData.TwoData.ThreeData> datas, String tag) {
        mContext = context;
        mDatas = datas;
        this.tag = tag;
        inflater = LayoutInflater.from(context);
    }

    public MineLocalWorksAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);

    }

    public void setData(List<SquareListBean.OneData.TwoData.ThreeData> datas) {
        this.mDatas = datas;
    }

    public void clearData() {
        // A null list returns here before clear() is reached; this happens when the context-only
        // constructor is used and setData is never called.
        if (this.mDatas == null || this.mDatas.size() == 0) return;
        this.mDatas.clear();
    }


    //创建新View，被LayoutManager所调用
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent drops the layout params of the XML root; the ViewHolder
        // sets the image size in code.
        View v = inflater.inflate(R.layout.square_item, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    //将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        final SquareListBean.OneData.TwoData.ThreeData item = mDatas.get(position);
        viewHolder.title.setText(mDatas.get(position).getTitle());
        viewHolder.title1.setText(mDatas.get(position).getReadCnt());
        viewHolder.title3.setText(mDatas.get(position).getPraiseCnt());
        Utils_CircleImageLoader.loadCircleImg(mDatas.get(position).getSmallThumbnailUrl(), viewHolder.image, false);

        // Stores the bound item on the row view, so code holding only the view can get the item
        // back.
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the one captured at bind time; the tap reads mDatas at that index
                // when it happens, not the item stored on the view.
                Intent intent = null;
                // For work types "004", "006" and "005", any islocal value other than "0", null
                // included, opens ItemActivity, while "0" opens that type's own activity with an
                // islocal "0" extra. Any other work type, null included, opens NewItemActivity
                // whatever islocal holds.
                if ("004".equals(mDatas.get(position).getWorkType())) {
                    if (!"0".equals(mDatas.get(position).getIslocal())) {
                        intent = new Intent(mContext, ItemActivity.class);
                    } else {
                        intent = new Intent(mContext, AddNewActivity.class);
                        intent.putExtra("islocal", "0");
                    }
                } else if ("006".equals(mDatas.get(position).getWorkType())) {
                    if (!"0".equals(mDatas.get(position).getIslocal())) {
                        intent = new Intent(mContext, ItemActivity.class);
                    } else {
                        intent = new Intent(mContext, VoiceBroadcastActivity.class);
                        intent.putExtra("islocal", "0");
                    }
                } else if ("005".equals(mDatas.get(position).getWorkType())) {
                    if (!"0".equals(mDatas.get(position).getIslocal())) {
                        intent = new Intent(mContext, ItemActivity.class);
                    } else {
                        intent = new Intent(mContext, AddNewVoiceActivity.class);
                        intent.putExtra("islocal", "0");
                    }

                } else {
                    intent = new Intent(mContext, NewItemActivity.class);
                }
                // Every branch above assigns intent, so it is never null here; "url" and "workUrl"
                // both carry getWorkUrl.
                intent.putExtra("workType", mDatas.get(position).getWorkType());
                intent.putExtra("workId", mDatas.get(position).getId());
                intent.putExtra("url", mDatas.get(position).getWorkUrl());
                intent.putExtra("title", mDatas.get(position).getTitle());
                intent.putExtra("imgUrl", mDatas.get(position).getSmallThumbnailUrl());
                intent.putExtra("workUrl", mDatas.get(position).getWorkUrl());
                intent.putExtra("praiseNum", mDatas.get(position).getPraiseCnt());
                intent.putExtra("readNum", mDatas.get(position).getReadCnt());
                intent.putExtra("desc", mDatas.get(position).getDesc());
                intent.putExtra("isDefault", mDatas.get(position).getIsDefault());
                intent.putExtra("isPrivate", mDatas.get(position).getIsPrivate());
                intent.putExtra("smallThumbnailUrl", mDatas.get(position).getSmallThumbnailUrl());
                intent.putExtra("pageNum", mDatas.get(position).getPageNum());
                intent.putExtra("push", mDatas.get(position).getPush());
                intent.putExtra("tag", tag);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // the context-only constructor leaves the list unset until setData
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title, title1, title2, title3;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.recycle_iv);
            title = (TextView) itemView.findViewById(R.id.title);
            title1 = (TextView) itemView.findViewById(R.id.title1);
            title2 = (TextView) itemView.findViewById(R.id.title2);
            title3 = (TextView) itemView.findViewById(R.id.title3);
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            // Width and height are both half the screen width less 30, with integer division: a
            // 1080 screen gives (1080 - 30) / 2 = 525, and 1081 gives 525 as well.
            lp.width = (AppContext.screenWidth - 30) / 2;
            lp.height = (AppContext.screenWidth - 30) / 2;
            image.setLayoutParams(lp);
        }
    }
}
