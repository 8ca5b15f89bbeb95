/*
 * Backs a RecyclerView that shows one header row followed by one row per AddListItemBean, mapping
 * each adapter position to a list index by subtracting the header count. The header shows an image
 * and optional titles taken from string fields the caller sets. Content rows show the item's photo
 * and text, plus up/down arrows whose visibility depends on where the row stands in the list. Taps
 * go to a single OnItemClickLitener, which tells controls apart by the view it receives, and each
 * content bind also hands it that row's upload views. The add and remove methods change the list
 * and then rebind every content row so the arrows stay correct.
 */
package com.zalterix.sdk.xuanke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.AddListItemBean;
import com.zalterix.sdk.xuanke.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AddListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null until setOnItemClickLitener is called; binding checks it, so rows bound before a
     * listener is set get no click handlers until they are bound again.
     */
    private OnItemClickLitener mOnItemClickLitener;

    private LayoutInflater mInflater;
    /**
     * The caller's list object itself is kept, so addData and removeData change that same list.
     */
    private List<AddListItemBean> mDatas;
    private String headImg = "";
    private String headMark = "";
    /**
     * Empty by default; onBindViewHolder skips setText for an empty title, so the layout's own
     * text stays in place.
     */
    private String headTitle = "";
    private String musicTitle = "";
    /**
     * Fixed at 1 with no setter, so adapter position 0 is the header and content position p maps
     * to mDatas index p - 1.
     */
    private int mHeaderCount = 1;// 头部View个数

    /**
     * getItemViewType only ever returns ITEM_TYPE_HEADER or ITEM_TYPE_CONTENT.
     */
    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    private List<String> tmp=new ArrayList<>();

    /**
     * Every callback gets the holder's layout position, where content rows start at 1, not a list
     * index.
     */
    public interface OnItemClickLitener {
        /**
         * Receives the delete, upload and upload-percent views of the tapped row and the item's
         * photo path as id.
         */
        void onDelClick(View view, View view1, TextView textView, String id, int pos);

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

        /**
         * Called on every content bind with the row's upload, upload-percent and progress-bar
         * views, the photo path and the position.
         */
        void onView(View view, View view1, View view2, String id, int pos);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public AddListAdapter(Context context, List<AddListItemBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    /**
     * With mHeaderCount at 1 this is true only for position 0.
     */
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && (position < mHeaderCount);
    }

    public boolean isBottomView(int position) {
        return false;
    }

    /**
     * Any position at or past mHeaderCount counts as content, including one beyond the end of the
     * list.
     */
    @Override
    public int getItemViewType(int position) {
        if (mHeaderCount != 0 && position < mHeaderCount) {
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_CONTENT;
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public ContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Content rows are matched by comparing viewType with mHeaderCount, which equals
     * ITEM_TYPE_CONTENT while mHeaderCount is 1.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_TYPE_HEADER) {
            viewHolder = new HeaderViewHolder(mInflater.inflate(R.layout.add_list_head, parent, false));
        } else if (viewType == mHeaderCount) {
            viewHolder = new ContentViewHolder(mInflater.inflate(R.layout.add_list_item,
                    parent, false));
        } else if (viewType == ITEM_TYPE_BOTTOM) {
            viewHolder = new BottomViewHolder(mInflater.inflate(R.layout.add_list_head, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Header binding loads the image, sets whichever titles are non-empty and, if a listener
        // exists, wires the header controls.
        if (holder instanceof HeaderViewHolder) {
            Utils.loadImg(getHeadImg(), ((ImageView) holder.itemView.findViewById(R.id.head_img)), false);
            if (!"".equals(getHeadTitle())) {
                ((TextView) holder.itemView.findViewById(R.id.head_title)).setText(getHeadTitle());
            }
            if (!"".equals(getMusicTitle())) {
                ((TextView) holder.itemView.findViewById(R.id.music_change_tv)).setText(getMusicTitle());
            }
            if (mOnItemClickLitener != null) {
                // The image, head_change and head_change_tv all report the head_change view, so
                // the listener handles the three as one action.
                holder.itemView.findViewById(R.id.head_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens rather than captured at bind
                        // time, so it matches where the row stands now.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.head_change), pos);
                    }
                });
                holder.itemView.findViewById(R.id.head_change).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.head_change), pos);
                    }
                });
                holder.itemView.findViewById(R.id.head_change_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.head_change), pos);
                    }
                });
                // music_change and its text both report the music_change view, so either tap means
                // the same action.
                holder.itemView.findViewById(R.id.music_change).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.music_change), pos);
                    }
                });
                holder.itemView.findViewById(R.id.music_change_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.music_change), pos);
                    }
                });
                holder.itemView.findViewById(R.id.head_title).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.head_title), pos);
                    }
                });
                holder.itemView.findViewById(R.id.new_item_head).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.new_item_head), pos);
                    }
                });

            }
        } else if (holder instanceof BottomViewHolder) {
            // bottom rows have nothing to bind
        } else if (holder instanceof ContentViewHolder) {
            // getItem turns the adapter position into a list index and returns null only for the
            // header.
            if (getItem(position) != null) {
                Utils.loadImg(getItem(position).getPhotoPath(), ((ImageView) holder.itemView.findViewById(R.id.select_img)), false);
                ((TextView) holder.itemView.findViewById(R.id.context_edit)).setText(getItem(position).getContext());
            }

            // A single item can move neither way, so both arrows are hidden.
            if (getDataCount() == 1) {
                holder.itemView.findViewById(R.id.up).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.down).setVisibility(View.GONE);
            } else if (getDataCount() == 2) {
                // With one header row, positions 1 and 2 are the first and last of the two items:
                // the first can only go down and the second only up.
                if (position == 1) {
                    holder.itemView.findViewById(R.id.up).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.down).setVisibility(View.VISIBLE);
                } else if(position == 2) {
                    holder.itemView.findViewById(R.id.up).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.down).setVisibility(View.GONE);
                }
            } else {
                // For three or more items, the first content row hides up and the last hides down;
                // with 3 items at positions 1 to 3, position 3 gives 3 - 1 == 3 - 1, so its down
                // arrow is hidden.
                if (position == mHeaderCount) {
                    holder.itemView.findViewById(R.id.up).setVisibility(View.GONE);
                } else {
                    holder.itemView.findViewById(R.id.up).setVisibility(View.VISIBLE);
                }
                if (position - mHeaderCount == getDataCount() - 1) {
                    holder.itemView.findViewById(R.id.down).setVisibility(View.GONE);
                } else {
                    holder.itemView.findViewById(R.id.down).setVisibility(View.VISIBLE);
                }
            }
            //如果设置了回调，则设置点击事件
            if (mOnItemClickLitener != null) {
                holder.itemView.findViewById(R.id.context_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        // The edit text and the image report themselves, so the listener can tell
                        // them apart by the view.
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.context_edit), pos);
                    }
                });
                holder.itemView.findViewById(R.id.select_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.select_img), pos);
                    }
                });
                holder.itemView.findViewById(R.id.del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        // The id passed is the photo path of the item at the click-time position,
                        // looked up through getItem.
                        mOnItemClickLitener.onDelClick(holder.itemView.findViewById(R.id.del), holder.itemView.findViewById(R.id.upload), (TextView) holder.itemView.findViewById(R.id.upload_percent), getItem(pos).getPhotoPath(), pos);
                    }
                });
                // The containers report the arrow views inside them (up or down), so the listener
                // checks for those views, not for the containers.
                holder.itemView.findViewById(R.id.up_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.up), pos);
                    }
                });
                holder.itemView.findViewById(R.id.down_ll).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.down), pos);
                    }
                });
                holder.itemView.findViewById(R.id.new_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.new_item), pos);
                    }
                });


            }
            if (mOnItemClickLitener != null) {
                // Runs on every content bind, even with no click handlers set, letting the
                // listener point upload progress at the views of the row now showing that item.
                mOnItemClickLitener.onView(holder.itemView.findViewById(R.id.upload), holder.itemView.findViewById(R.id.upload_percent), holder.itemView.findViewById(R.id.progressBar), getItem(position).getPhotoPath(), holder.getLayoutPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data size for the header; for example, 3 items give 4 rows.
        return mDatas.size() + mHeaderCount;
    }

    public int getDataCount() {
        return mDatas.size();
    }

    /**
     * Position 1 returns mDatas.get(0); header positions return null, so callers must check before
     * using the result.
     */
    public AddListItemBean getItem(int position) {
        if (!isHeaderView(position) && !isBottomView(position)) {
            return mDatas != null ? mDatas.get(position - mHeaderCount) : new AddListItemBean();
        }
        return null;
    }

    /**
     * The position is an adapter position and inserts at list index position - mHeaderCount; for
     * example, position 1 puts the bean first. Header positions are ignored.
     */
    public void addData(int position, AddListItemBean bean) {
        if (!isHeaderView(position) && !isBottomView(position)) {
            // The index must be between 0 and the list size, or List.add throws.
            mDatas.add(position - mHeaderCount, bean);
            notifyItemInserted(position);
            // the up/down arrows of the other rows depend on where they now stand
            notifyItemRangeChanged(mHeaderCount, mDatas.size());
        }
    }

    public void addData(AddListItemBean bean) {
        mDatas.add(bean);
        // adapter positions are shifted by the header rows
        notifyItemInserted(mDatas.size() - 1 + mHeaderCount);
        // the row that was last can now move down
        notifyItemRangeChanged(mHeaderCount, mDatas.size() - 1);
    }

    /**
     * The position is an adapter position; for example, position 2 removes list index 1. Header
     * positions are ignored.
     */
    public void removeData(int position) {
        if (!isHeaderView(position) && !isBottomView(position)) {
            // Removing first means notifyItemRemoved reports the row after the list has already
            // shrunk, which is the order RecyclerView expects.
            mDatas.remove(position - mHeaderCount);
            notifyItemRemoved(position);
            // the up/down arrows of the remaining rows depend on where they now stand
            notifyItemRangeChanged(mHeaderCount, mDatas.size());
        }
    }

    public int getHeaderCount() {
        return mHeaderCount;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }

    public List<String> getTmp() {
        return tmp;
    }

    public List<AddListItemBean> getDatas() {
        // Returns the list the adapter draws from; changing it directly makes no notify call, so
        // the caller must tell the adapter afterwards.
        return mDatas;
    }

    public void setDatas(List<AddListItemBean> mDatas) {
        // Only the reference is replaced and nothing is notified, so the rows on screen change
        // only after the caller calls a notify method such as notifyDataSetChanged.
        this.mDatas = mDatas;
    }

    public String getHeadMark() {
        return headMark;
    }

    public void setHeadMark(String headMark) {
        this.headMark = headMark;
    }
}
