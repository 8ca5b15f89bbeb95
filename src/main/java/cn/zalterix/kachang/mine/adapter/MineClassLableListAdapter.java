/*
 * Binds a list of WorkClassBean entries to RecyclerView rows, each inflated from
 * item_mine_class_label and showing the entry's tag name. The list and the click listener are both
 * set from outside. getItemCount treats a null list as empty, and onBindViewHolder reads the list
 * by position. A tap on a row reports the tapped view and the holder's adapter position at that
 * moment to the listener, if one is set.
 */
package cn.zalterix.kachang.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.callback.OnItemRecyclerViewClickListener;
import cn.zalterix.kachang.common.model.WorkClassBean;

import java.util.ArrayList;

/**
 * The user's work-class labels, one row each; a tap is passed to the click listener.
 */
public class MineClassLableListAdapter extends RecyclerView.Adapter<MineClassLableListAdapter.ViewHolder> {

    private Context mContext;
    /** May be null (no labels). */
    private ArrayList<WorkClassBean> mDatas;
    private OnItemRecyclerViewClickListener listener;

    public MineClassLableListAdapter(Context context, ArrayList<WorkClassBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * This only swaps the reference and does not notify the RecyclerView, so rows refresh only
     * after the caller triggers a notify or rebind.
     */
    public void setData(ArrayList<WorkClassBean> datas) {
        mDatas = datas;
    }

    public void setOnItemRecyclerViewClickListener(OnItemRecyclerViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mine_class_label, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // This is reached only when getItemCount is above zero, so mDatas is not null here.
        holder.tag_name.setText(mDatas.get(position).getTagName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so a listener set after the rows were bound
                // still receives taps.
                if (listener != null) {
                    // The position is read when the tap happens, not when the row was bound, so it
                    // follows later moves. During removal it can be RecyclerView.NO_POSITION (-1).
                    listener.onItemRecyclerViewClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tag_name;

        ViewHolder(View itemView) {
            super(itemView);
            tag_name = (TextView) itemView.findViewById(R.id.tag_name);
        }
    }
}
