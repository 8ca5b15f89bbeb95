/*
 * Shows one selectable head image per AddListItemBean and shows the zhezhao overlay on each entry
 * whose mark equals the mark given at construction. Image taps go to an
 * AddListAdapter.OnItemClickLitener as the image view and its current layout position.
 */
package com.zalterix.sdk.xuanke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.AddListItemBean;
import com.zalterix.sdk.xuanke.utils.Utils;

import java.util.List;

public class ChangeHeadAdapter extends RecyclerView.Adapter<ChangeHeadAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<AddListItemBean> mDatas;
    private AddListAdapter.OnItemClickLitener mOnItemClickLitener;
    private String nowSelect = "";
    private String nowMark = "";

    public ChangeHeadAdapter(Context context, String select, String mark, List<AddListItemBean> datas) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
        this.nowSelect = select;
        this.nowMark = mark;
    }

    public void setOnItemClickLitener(AddListAdapter.OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.select_head_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // nowMark must be non-null because equals is called on it; a bean with a null mark never
        // matches.
        if (nowMark.equals(getItem(position).getMark())) {
            viewHolder.relativeLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.relativeLayout.setVisibility(View.GONE);
        }

        Utils.loadImg(getItem(position).getPhotoPath(), viewHolder.imageView, false);

        // The tap listener is attached only if a callback was set before this bind, and it reads
        // the layout position when tapped.
        if (mOnItemClickLitener != null) {
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = viewHolder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(viewHolder.imageView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public AddListItemBean getItem(int position) {
        return mDatas != null ? mDatas.get(position) : new AddListItemBean();
    }

    static public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public RelativeLayout relativeLayout;

        /**
         * Views are looked up once per holder, so rebinding reuses them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.head_select_img);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.zhezhao);
        }

    }

}
