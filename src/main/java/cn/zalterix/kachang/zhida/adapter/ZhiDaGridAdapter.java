/*
 * Binds a list of ZhaoRenClassBean entries to a grid with one text cell per entry, showing the
 * entry's catalog name. Cells are reused through an ItemViewTag holder kept in each view's tag.
 * setSelection marks one position as selected. Taps on a cell's text go to the listener set with
 * setOnItemClickListener.
 */
package cn.zalterix.kachang.zhida.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.zhida.model.ZhaoRenClassBean;

import java.util.ArrayList;

public class ZhiDaGridAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Holds the caller's own list rather than a copy, so getCount and getView see any later
     * changes made to it.
     */
    private ArrayList<ZhaoRenClassBean> mNameList = new ArrayList<>();
    /**
     * Index of the selected cell. The value -1 matches no position, so nothing is selected at
     * first.
     */
    private int clickTemp = -1;

    public ZhiDaGridAdapter(Context context, ArrayList<ZhaoRenClassBean> nameList) {
        this.mNameList = nameList;
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
    }

    /**
     * Only stores the index. Cells pick it up the next time getView runs, so the caller has to
     * make the grid redraw.
     */
    public void setSelection(int position) {
        clickTemp = position;
    }

    @Override
    public int getCount() {
        return mNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        // 为view设置标签
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_zhida_zhaoren_gridview_item, null);
            viewTag = new ItemViewTag((TextView) convertView
                    .findViewById(R.id.zhida_zhaoren_class_tv));
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        // 设置名称
        viewTag.mName.setText(mNameList.get(position).getCatalogName());

        // Selection is set both ways because a recycled cell may still carry the selected state of
        // the row it showed before.
        if (clickTemp == position) {
            viewTag.mName.setSelected(true);
        } else {
            viewTag.mName.setSelected(false);
        }
        // A new listener is attached on every bind so that the captured position is the one this
        // cell now shows. The listener receives a null AdapterView, the tapped text view, the
        // position, and position + 1 as the id.
        viewTag.mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null,v,position,position+1);
                }
            }
        });
        return convertView;
    }

    LinearLayout.LayoutParams params;

    class ItemViewTag {
        protected TextView mName;
        protected ImageView mIcon;

        public ItemViewTag(TextView name) {
            this.mName = name;
        }
    }

    AdapterView.OnItemClickListener onItemClickListener = null;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
