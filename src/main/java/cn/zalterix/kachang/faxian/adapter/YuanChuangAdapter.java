/*
 * Shows SquareListBean items as RecyclerView cells with a square thumbnail, a title, a read count
 * and a praise count, and on tap opens one of two SDK activities with the item's fields passed as
 * extras. The list comes from the three-argument constructor or setData and is read directly on
 * each bind and each click. The tag given at construction is handed through unchanged to the
 * opened activity. Each cell's image size is derived from AppContext.screenWidth when its holder
 * is created.
 */
package cn.zalterix.kachang.faxian.adapter;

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

import com.zalterix.sdk.xuanke.activity.ItemActivity;
import com.zalterix.sdk.xuanke.activity.NewItemActivity;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.data.AppContext;

import java.util.List;

public class YuanChuangAdapter extends RecyclerView.Adapter<YuanChuangAdapter.ViewHolder> {
    private List<SquareListBean.OneData.TwoData.ThreeData> mDatas;
    private LayoutInflater inflater;
    private Context mContext;
    private String tag;
    public YuanChuangAdapter(Context context, List<SquareListBean.OneData.TwoData.ThreeData> datas, String tag) {
        this.mContext = context;
        this.mDatas = datas;
        this.tag = tag;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Leaves mDatas and tag null, so setData must run before the RecyclerView calls getItemCount,
     * which dereferences the list.
     */
    public YuanChuangAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list reference only; the caller must refresh the RecyclerView afterwards.
     */
    public void setData(List<SquareListBean.OneData.TwoData.ThreeData> datas) { // 设置数据
        this.mDatas = datas;
    }

    /**
     * Clears the current list in place, which also empties the caller's list object; a null or
     * empty list is skipped.
     */
    public void clearData() {
        if (mDatas != null && mDatas.size() != 0) // 清空数据
            mDatas.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.square_item, null);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // The click handler below does not use item; it reads mDatas.get(position) again when
        // tapped, so it sees whatever element is at that index at that moment.
        SquareListBean.OneData.TwoData.ThreeData item = mDatas.get(position);
        //绑定数据
        viewHolder.title.setText(mDatas.get(position).getTitle());
        viewHolder.title1.setText(mDatas.get(position).getReadCnt());
        viewHolder.title3.setText(mDatas.get(position).getPraiseCnt());
        Utils_CircleImageLoader.loadCircleImg(mDatas.get(position).getSmallThumbnailUrl(), viewHolder.image,false);
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Work types "004", "005" and "006" open ItemActivity; every other value, null
                // included, opens NewItemActivity. Calling equals on the literal keeps a null work
                // type from throwing.
                if ("004".equals(mDatas.get(position).getWorkType())||"005".equals(mDatas.get(position).getWorkType())||"006".equals(mDatas.get(position).getWorkType())) {
                    intent = new Intent(mContext, ItemActivity.class);
                } else {
                    intent = new Intent(mContext, NewItemActivity.class);
                }
                // The opened activity reads these keys; url and workUrl carry the same value, as
                // do imgUrl and smallThumbnailUrl, and tag is null if the one-argument constructor
                // was used.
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
        return position;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    } // 数据源的数量

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView image;
        public TextView title;
        public TextView title1;
        public TextView title2;
        public TextView title3;
        public ViewHolder(View view) {
            super(view);
            image = (ImageView)view.findViewById(R.id.recycle_iv);
            title = (TextView)view.findViewById(R.id.title);
            title1 = (TextView)view.findViewById(R.id.title1);
            title2 = (TextView)view.findViewById(R.id.title2);
            title3 = (TextView)view.findViewById(R.id.title3);
            //动态修改宽高
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            // Each side is half the screen width after taking off 30, e.g. a width of 1080 gives
            // (1080 - 30) / 2 = 525; integer division drops any remainder, and width and height
            // match so the image is square.
            lp.width = (AppContext.screenWidth - 30) / 2;
            lp.height = (AppContext.screenWidth - 30) / 2;
            image.setLayoutParams(lp);
        }
    }
}
