/*
 * Binds a list of PersonBean entries into RecyclerView rows showing a round avatar and three text
 * lines, and opens a web page for the tapped person. The list comes from the three-argument
 * constructor or setData, and getItemCount and onBindViewHolder read it directly, so callers must
 * refresh the RecyclerView themselves after changing it. clearData empties that same list object
 * in place. The tag given at construction decides whether the third line shows counts or the
 * intro.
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
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.model.PersonBean;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.Utils_CircleImageLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class NiuRenAdapter extends RecyclerView.Adapter<NiuRenAdapter.ViewHolder> {
    private List<PersonBean> mDatas;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * Selects the third-line content in onBindViewHolder; it must not be null because binding
     * calls tag.equals on it.
     */
    private String tag;
    private Context mContext;

    public NiuRenAdapter(Context context, List<PersonBean> datas, String tag) {
        this.mContext = context;
        this.mDatas = datas;
        this.tag = tag;
        inflater = LayoutInflater.from(context);
        setOptions();
    }

    /**
     * Starts with an empty list and an empty tag, so getItemCount returns 0 until setData supplies
     * rows, and the zhaoren branch is not taken.
     */
    public NiuRenAdapter(Context context) {
        this.mContext = context;
        this.mDatas = new ArrayList<>();
        this.tag = "";
        inflater = LayoutInflater.from(context);
        setOptions();
    }


    private void setOptions() {
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    /**
     * Swaps the list reference only; the adapter keeps using the caller's list object, so later
     * changes to it appear on the next refresh.
     */
    public void setData(List<PersonBean> datas) { // 设置数据
        this.mDatas = datas;
    }

    /**
     * Clears the current list in place, which also empties the list the caller passed in; a null
     * or already empty list is left alone.
     */
    public void clearData() { // 清空数据
        if (mDatas != null && mDatas.size() != 0) {
            mDatas.clear();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.fragment_faxian_niuren_item, null);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final PersonBean item = mDatas.get(i);
        viewHolder.title1.setText(item.getFullName());
        // Both branches write the view, so a recycled row never keeps the previous person's text.
        if (!"".equals(item.getTitle())) {
            viewHolder.title2.setText(item.getTitle());
        } else {
            viewHolder.title2.setText("");
        }
        // With tag zhaoren the third line is built from counts, e.g. 3 answered and 12 subscribed
        // gives "3个回答, 12人收听"; any other tag shows the intro.
        if (tag.equals("zhaoren")) {
            viewHolder.title3.setText(item.getQuestionAnswered() + "个回答, " + item.getSubscribedCount() + "人收听");
        } else {
            if (!"".equals(item.getIntro())) {
                viewHolder.title3.setText(item.getIntro());
            } else {
                viewHolder.title3.setText("");
            }
        }
        String url = item.getUserImageUrl();
        // A path without an http or https scheme is treated as relative: the media base URL is put
        // in front and "@w_100,h_100" after it, e.g. "a/b.jpg" becomes base +
        // "a/b.jpg@w_100,h_100".
        if (!url.contains("http://") && !url.contains("https://")) {
            url = "https://media.example/" + url + "@w_100,h_100";
        }
        Utils_CircleImageLoader.loadCircleImg(url, viewHolder.image, true);
        viewHolder.itemView.setTag(item);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is joined with & if the URL already holds a ? and with ? otherwise,
                // and it is read from UserInfo when the row is tapped, not when it is bound.
                String url = "https://answers.example/#/star/" + item.getUserId();
                if (url.contains("?")) {
                    url = url + "&token=" + UserInfo.getUserInfo().getToken();
                } else {
                    url = url + "?token=" + UserInfo.getUserInfo().getToken();
                }
                Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                intent.putExtra(CommonWebViewActivity.key_url, url);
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
    }

    /**
     * Looks up the avatar and the three text views once per inflated row, so binding does not
     * repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title1;
        public TextView title2;
        public TextView title3;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.recycle_iv);
            title1 = (TextView) view.findViewById(R.id.title1);
            title2 = (TextView) view.findViewById(R.id.title2);
            title3 = (TextView) view.findViewById(R.id.title3);
        }
    }
}
