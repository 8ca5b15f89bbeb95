/*
 * Fills a grid of work cards from ThreeData items, each showing a square thumbnail, the title, the
 * read count and the praise count, and opens a screen for the work when a card is tapped. The
 * tapped item's workType and islocal choose the activity. The same set of extras, plus the tag
 * given at construction, goes to whichever activity is chosen. The list is held by reference, and
 * setData and clearData change it without notifying.
 */
package com.zalterix.sdk.xuanke.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.activity.AddNewActivity;
import com.zalterix.sdk.xuanke.activity.AddNewVoiceActivity;
import com.zalterix.sdk.xuanke.activity.ItemActivity;
import com.zalterix.sdk.xuanke.activity.NewItemActivity;
import com.zalterix.sdk.xuanke.activity.VoiceBroadcastActivity;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.utils.Utils;

import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<SquareListBean.OneData.TwoData.ThreeData> mDatas;
    private String tag;


    public MyAdapter(Context context, List<SquareListBean.OneData.TwoData.ThreeData> datas, String tag) {
        this.mContext = context;
        this.mDatas = datas;
        this.tag = tag;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Leaves mDatas null, so setData must be called before the RecyclerView asks for the item
     * count.
     */
    public MyAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<SquareListBean.OneData.TwoData.ThreeData> datas) {
        this.mDatas = datas;
    }

    public void clearData() {
        // Empties the caller's list in place rather than dropping the reference.
        if (mDatas != null && mDatas.size() != 0)
            mDatas.clear();
    }

    static public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView title1;
        public TextView title2;
        public TextView title3;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.recycle_iv);
            title = (TextView) itemView.findViewById(R.id.title);
            title1 = (TextView) itemView.findViewById(R.id.title1);
            title2 = (TextView) itemView.findViewById(R.id.title2);
            title3 = (TextView) itemView.findViewById(R.id.title3);
            // Sizes the image as a square of half the screen width less 30; a screen width of 1080
            // gives (1080 - 30) / 2 = 525 on each side.
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            lp.width = (AppContext.screenWidth - 30) / 2;
            lp.height = (AppContext.screenWidth - 30) / 2;
            image.setLayoutParams(lp);
        }

    }

    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.square_item, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyAdapter.ViewHolder holder, final int position) {
        final SquareListBean.OneData.TwoData.ThreeData item = mDatas.get(position);
        holder.title.setText(mDatas.get(position).getTitle());
        holder.title1.setText(mDatas.get(position).getReadCnt());
        holder.title3.setText(mDatas.get(position).getPraiseCnt());
        // Thumbnails starting with http get ?version= and the item's version appended, so a new
        // version yields a new URL; other paths are loaded as given.
        if(mDatas.get(position).getThumbnailUrl().startsWith("http")){
            Utils.loadImg(mDatas.get(position).getThumbnailUrl()+"?version="+mDatas.get(position).getVersion(), holder.image,false);

        }else {
            Utils.loadImg(mDatas.get(position).getThumbnailUrl(), holder.image, false);

        }


        holder.itemView.setTag(item);
        // The handler reads mDatas with the position captured at bind time, not the click-time
        // layout position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // For work type 004, an islocal of "0" opens AddNewActivity; 006 opens
                // VoiceBroadcastActivity and 005 opens AddNewVoiceActivity, each with islocal set
                // to "0". Any other islocal for these types opens ItemActivity, and other work
                // types open NewItemActivity.
                if("004".equals(mDatas.get(position).getWorkType())){
                    if(!"0".equals(mDatas.get(position).getIslocal())){
                        intent = new Intent(mContext, ItemActivity.class);
                    }else{
                        intent = new Intent(mContext, AddNewActivity.class);
                        intent.putExtra("islocal","0");
                    }
                }else if("006".equals(mDatas.get(position).getWorkType())){
                    if(!"0".equals(mDatas.get(position).getIslocal())){
                        intent = new Intent(mContext, ItemActivity.class);
                    }else {
                        intent = new Intent(mContext, VoiceBroadcastActivity.class);
                        intent.putExtra("islocal","0");
                    }
                }else if("005".equals(mDatas.get(position).getWorkType())){
                    if(!"0".equals(mDatas.get(position).getIslocal())){
                        intent = new Intent(mContext, ItemActivity.class);
                    }else {
                        intent = new Intent(mContext, AddNewVoiceActivity.class);
                        intent.putExtra("islocal","0");
                    }

                }else{
                    intent = new Intent(mContext, NewItemActivity.class);

                }
                // Every branch leaves intent set, so these extras reach any chosen activity; url
                // and workUrl both carry getWorkUrl, and imgUrl and smallThumbnailUrl both carry
                // getSmallThumbnailUrl.
                intent.putExtra("workType", mDatas.get(position).getWorkType());
                intent.putExtra("workId", mDatas.get(position).getId());
                intent.putExtra("url", mDatas.get(position).getWorkUrl());
                intent.putExtra("title", mDatas.get(position).getTitle());
                intent.putExtra("imgUrl", mDatas.get(position).getSmallThumbnailUrl());
                intent.putExtra("workUrl", mDatas.get(position).getWorkUrl());
                intent.putExtra("praiseNum", mDatas.get(position).getPraiseCnt());
                intent.putExtra("readNum", mDatas.get(position).getReadCnt());
                intent.putExtra("desc", mDatas.get(position).getDesc());
                intent.putExtra("isDefault",mDatas.get(position).getIsDefault());
                intent.putExtra("isPrivate",mDatas.get(position).getIsPrivate());
                intent.putExtra("smallThumbnailUrl",mDatas.get(position).getSmallThumbnailUrl());
                intent.putExtra("pageNum",mDatas.get(position).getPageNum());
                intent.putExtra("push",mDatas.get(position).getPush());
                intent.putExtra("tag",tag);
                mContext.startActivity(intent);

            }
        });
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id.
        return i;
    }

    @Override
    public int getItemCount() {
        // Requires mDatas to have been set through the three-argument constructor or setData.
        return mDatas.size();
    }
}
