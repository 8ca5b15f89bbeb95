/*
 * Backs a RecyclerView with one header row followed by one row per AddListItemBean. Each content
 * row shows a photo, text, a voice icon and up/down arrows. Adapter positions map to list indices
 * by subtracting mHeaderCount, so position 1 is mDatas index 0; getItem, addData and removeData
 * all use that offset and leave header positions alone. Clicks on header and row views go to a
 * single OnItemClickLitener as the clicked region's view plus its current layout position. The
 * same listener receives each row's upload views through onView whenever the row binds. The header
 * image and texts come from setters and appear on the next bind of the header.
 */
package com.zalterix.sdk.xuanke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

/**
 * 添加列表adpter
 */
public class AddListVoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater mInflater;
    private String headImg = "";
    private String headMark = "";
    /**
     * Header strings start empty, and binding skips empty titles, so an unset title leaves the
     * layout's own text in place.
     */
    private String headTitle = "";
    private String musicTitle = "";
    /**
     * Fixed at one since there is no setter, so every position offset in this class is one.
     */
    private int mHeaderCount = 1;
    private List<AddListItemBean> mDatas;
    private OnItemClickLitener mOnItemClickLitener;
    private List<String> tmp = new ArrayList<String>();

    public AddListVoiceAdapter(Context context, List<AddListItemBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    /**
     * Single callback for all taps; the receiver tells regions apart by the View argument, because
     * several header views report the same region view.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        /**
         * Receives the delete view, the row's upload container and percent text, the row's photo
         * path and the click-time position.
         */
        void onDelClick(View view, View uploadView, TextView tv, String s, int position);

        /**
         * Called on every bind of a content row, not on a click, with the row's upload, percent
         * and progress views and its photo path.
         */
        void onView(View upload, View uploadPercent, View progressBar, String s, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.mOnItemClickLitener = onItemClickLitener;
    }

    public static final int ITEM_TYPE_HEADER = 0;
    public static final int ITEM_TYPE_CONTENT = 1;
    public static final int ITEM_TYPE_BOTTOM = 2;

    /**
     * True only for positions below mHeaderCount, which with one header means position 0 alone.
     */
    public boolean isHeaderView(int position) {
        return mHeaderCount != 0 && position < mHeaderCount;
    }

    /**
     * Returns false, so getItem and the add and remove methods exclude only the header.
     */
    public boolean isBottomView(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and every later position is content.
        if (mHeaderCount != 0 && position < mHeaderCount) {
            // 头部View
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_CONTENT;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_HEADER) {
            return new HeaderViewHolder(mInflater.inflate(R.layout.add_list_head, parent, false));
        } else if (viewType == mHeaderCount) {
            return new ContentViewHolder(
                    mInflater.inflate(R.layout.add_list_voice_item, parent, false));
        } else if (viewType == ITEM_TYPE_BOTTOM) {

            return new BottomViewHolder(mInflater.inflate(R.layout.add_list_head, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            Utils.loadImg(getHeadImg(), (ImageView) holder.itemView.findViewById(R.id.head_img),
                    false);
            // Titles are written only when non-empty.
            if (!"".equals(getHeadTitle())) {

                ((TextView) holder.itemView.findViewById(R.id.head_title)).setText(getHeadTitle());
            }
            if (!"".equals(getMusicTitle())) {

                ((TextView) holder.itemView.findViewById(R.id.music_change_tv))
                        .setText(getMusicTitle());
            }
            // Listeners are attached only if a callback was set before this bind; a callback set
            // later takes effect on the next bind.
            if (mOnItemClickLitener != null) {
                // The image, the change area and its label all report the head_change view, so the
                // receiver sees one region for any of the three; the position read at click time
                // is 0 for the header.
                holder.itemView.findViewById(R.id.head_img).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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


                // The music area and its label both report the music_change view.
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

        } else if (holder instanceof ContentViewHolder) {
            // getItem returns null only for header positions, so the bean's photo and text fill
            // every content row.
            if (getItem(position) != null) {
                Utils.loadImg(getItem(position).getPhotoPath(), (ImageView) holder.itemView.findViewById(R.id.select_img), false);
                ((TextView) holder.itemView.findViewById(R.id.context_edit)).setText(getItem(position).getContext());
                // A local or a network voice path each count as a recording and show the start
                // icon; with neither, the record icon is shown.
                if (!TextUtils.isEmpty(getItem(position).getVoiceLocalPath()) || !TextUtils.isEmpty(getItem(position).getVoiceNetPath())) {
                    ((ImageView) holder.itemView.findViewById(R.id.im_add_voice)).setImageResource(R.drawable.xuanke_voice_start);
                } else {
                    ((ImageView) holder.itemView.findViewById(R.id.im_add_voice)).setImageResource(R.drawable.xuanke_voice_record);
                }
            }
            // Arrows hide at the ends of the list: a single row hides both, and with two rows
            // position 1 hides up while position 2 hides down.
            if (getDataCount() == 1) {
                holder.itemView.findViewById(R.id.up).setVisibility(View.GONE);
                holder.itemView.findViewById(R.id.down).setVisibility(View.GONE);
            } else if (getDataCount() == 2) {
                if (position == 1) {
                    holder.itemView.findViewById(R.id.up).setVisibility(View.GONE);
                    holder.itemView.findViewById(R.id.down).setVisibility(View.VISIBLE);
                } else if (position == 2) {
                    holder.itemView.findViewById(R.id.up).setVisibility(View.VISIBLE);
                    holder.itemView.findViewById(R.id.down).setVisibility(View.GONE);
                }
            } else {
                // With three or more rows, the first content position hides up and the last hides
                // down; for three rows, position 3 gives 3 - 1 equal to 3 - 1, so its down arrow
                // is hidden.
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
            if (mOnItemClickLitener != null) {
                holder.itemView.findViewById(R.id.context_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each handler reads getLayoutPosition at click time rather than the
                        // bind-time position, so a row that moved since binding reports where it
                        // stands now.
                        int pos = holder.getLayoutPosition();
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
                    public void onClick(View view) {
                        // The photo path is looked up with the click-time position, which getItem
                        // turns into list index pos - 1.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onDelClick(holder.itemView.findViewById(R.id.del),
                                holder.itemView.findViewById(R.id.upload),
                                (TextView) holder.itemView.findViewById(R.id.upload_percent), getItem(pos).getPhotoPath(),
                                pos);
                    }
                });

                // The up and down handlers sit on the wider up_ll and down_ll areas but report the
                // up and down arrow views.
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
                holder.itemView.findViewById(R.id.im_add_voice).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView.findViewById(R.id.im_add_voice), pos);

                    }
                });
            }

            // Runs on every bind of a content row and passes the row's layout position at bind
            // time.
            if (mOnItemClickLitener != null) {
                mOnItemClickLitener.onView(holder.itemView.findViewById(R.id.upload),
                        holder.itemView.findViewById(R.id.upload_percent),holder.itemView.findViewById(R.id.progressBar), getItem(position).getPhotoPath(),
                        holder.getLayoutPosition());
            }
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class BottomViewHolder extends RecyclerView.ViewHolder {
        public BottomViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ContentViewHolder extends RecyclerView.ViewHolder {
        public ContentViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size to make room for the header, so an empty list still shows
        // the header row.
        return mDatas.size() + mHeaderCount;
    }

    public int getDataCount() {
        return mDatas.size();
    }

    /**
     * Maps an adapter position to a list index by subtracting the header count, so position 3
     * reads mDatas index 2; header positions give null.
     */
    public AddListItemBean getItem(int position) {
        if (isHeaderView(position) || isBottomView(position)) {
            return null;
        } else {
            return mDatas != null ? mDatas.get(position - mHeaderCount) : new AddListItemBean();
        }
    }

    /**
     * 添加一个item
     *
     * @param position
     * @param data
     */
    public void addData(int position, AddListItemBean data) {
        if (isHeaderView(position) || isBottomView(position)) {
            return;
        } else {
            // Position 2 inserts at list index 1 and announces the new row at adapter position 2.
            mDatas.add(position - mHeaderCount, data);
            notifyItemInserted(position);
            // the up/down arrows of the other rows depend on where they now stand
            notifyItemRangeChanged(mHeaderCount, mDatas.size());
        }
    }

    public void addData(AddListItemBean data) {
        mDatas.add(data);
        // The new item lands at adapter position size - 1 + 1: growing a list of 3 to 4 puts it at
        // position 4, and the range change refreshes positions 1 to 3.
        notifyItemInserted(mDatas.size() - 1 + mHeaderCount);
        // the row that was last can now move down
        notifyItemRangeChanged(mHeaderCount, mDatas.size() - 1);
    }

    /**
     * 移除一个item
     *
     * @param position
     */
    public void removeData(int position) {
        if (isHeaderView(position) || isBottomView(position)) {
            return;
        } else {
            // Removes the list entry at position - 1 and announces the removal at the adapter
            // position itself.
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

    /**
     * Returns the held list itself, so changes made through it show only after a notify call.
     */
    public List<AddListItemBean> getDatas() {
        return mDatas;
    }

    /**
     * Replaces the list without notifying, so callers refresh the view themselves.
     */
    public void setDatas(List<AddListItemBean> datas) {
        this.mDatas = datas;
    }

    public String getHeadMark() {
        return headMark;
    }

    public void setHeadMark(String headMark) {
        this.headMark = headMark;
    }

}
