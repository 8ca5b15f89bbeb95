/*
 * Fills a RecyclerView with ZhiDaMineBean rows in one of three modes, fixed by the tag string
 * given at construction. Modes "0" and "1" share one row layout, and "2" uses another. In mode "0"
 * a row is built from the requester, or from the majia name and logo when majiaId is non-empty. A
 * tap on such a row opens ZhidaMyAnswerActivity for status 1 and a web page otherwise. Mode "1"
 * always opens a question page, and mode "2" opens a question detail page. Each web page URL
 * carries the pid and the current user's token and opens in CommonWebViewActivity. setData and
 * clearData change the list without notifying the RecyclerView, so callers have to do that.
 */
package cn.zalterix.kachang.zhida.adapter;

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
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.TimeUtils;
import cn.zalterix.kachang.common.utils.Utils_CircleImageLoader;
import cn.zalterix.kachang.zhida.activity.ZhidaMyAnswerActivity;
import cn.zalterix.kachang.zhida.model.ZhiDaMineBean;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.List;

public class ZhiDaWDAdapter extends RecyclerView.Adapter<ZhiDaWDAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;
    private List<ZhiDaMineBean> mDatas;
    private DisplayImageOptions options;
    /**
     * Chooses both the row layout and the bind branch. Only "0", "1" and "2" have a bind branch.
     */
    private String tag;

    public ZhiDaWDAdapter(Context context, List<ZhiDaMineBean> datas, String tag) {
        mContext = context;
        mDatas = datas;
        this.tag = tag;
        inflater = LayoutInflater.from(context);
        setOptions();
    }

    /**
     * Leaves mDatas null, so setData has to run before the adapter is attached, since getItemCount
     * reads the list size.
     */
    public ZhiDaWDAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        setOptions();
    }

    private void setOptions() {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    /**
     * Keeps the caller's list by reference and triggers no redraw.
     */
    public void setData(List<ZhiDaMineBean> datas) {
        this.mDatas = datas;
    }

    /**
     * Empties the list that is shared with the caller. A null or empty list returns early instead
     * of being touched.
     */
    public void clearData() {
        if (mDatas == null || mDatas.size() == 0) {
            return;
        }
        mDatas.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        if ("2".equals(tag)) {
            v = inflater.inflate(R.layout.fragment_zhida_woting_item, null);
        } else {
            v = inflater.inflate(R.layout.fragment_zhida_wode_item, null);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // itemStatus is read once here and captured by the click listeners, so a tap acts on the
        // status the row had when it was bound.
        final ZhiDaMineBean item = mDatas.get(position);
        final int itemStatus = mDatas.get(position).getStatus();
        if ("0".equals(tag)) {

            // An empty majiaId selects the personal row, built from the requester's name and full
            // avatar URL. Any other value, including null, goes to the else branch.
            if ("".equals(item.getMajiaId())) {  //个人知答员
                holder.title1.setText(mDatas.get(position).getRequesterName());
                holder.title2.setText("￥" + mDatas.get(position).getFee());
                // Type 1 hides the style marker and shows the content as is. Any other type shows
                // the marker and pads the content with leading spaces so the text starts after the
                // marker.
                if (mDatas.get(position).getType() == 1) {
                    holder.zhida_wode_style.setVisibility(View.GONE);
                    holder.title3.setText(mDatas.get(position).getContent());
                } else {
                    holder.zhida_wode_style.setVisibility(View.VISIBLE);
                    //标记前方加空格
                    String content = "          " + mDatas.get(position).getContent();
                    holder.title3.setText(content);
                }
                Utils_CircleImageLoader.loadCircleImg(item.getRequesterImageUrl(), holder.image, true);
                // createTime is passed to GetTimeDifference together with the date pattern string,
                // and the returned text becomes the time label.
                holder.zhida_wode_time.setText(TimeUtils.GetTimeDifference(mDatas.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss.S"));
                String status = "";
                // Status codes 0, 1, 2, 3 and 9 each get their own label. Any other code leaves
                // the status label empty.
                if (itemStatus == 0) {
                    status = "已撤回";
                } else if (itemStatus == 1) {
                    status = "待回答";
                } else if (itemStatus == 2) {
                    status = "已回答";
                } else if (itemStatus == 3) {
                    status = "拒绝回答";
                } else if (itemStatus == 9) {
                    status = "已删除";
                }
                holder.zhida_wode_status.setText(status);
                holder.itemView.setTag(item);
                // Status 1 opens ZhidaMyAnswerActivity with the whole bean as the "item" extra,
                // which needs ZhiDaMineBean to be Serializable or Parcelable. Every other status
                // opens the answer page in the web view.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemStatus == 1) {
                            Intent myIntent = new Intent(mContext, ZhidaMyAnswerActivity.class);
                            myIntent.putExtra("item", item);
                            mContext.startActivity(myIntent);
                        } else {
                            //进入web
                            String url = "https://answers.example/#/my/answer/" + mDatas.get(position).getPid();
                            // The token follows "&" if the URL already has a query, and "?"
                            // otherwise. For example, pid 42 gives a path ending in 42?token=
                            // followed by the token.
                            if (url.contains("?")) {
                                url += "&token=" + UserInfo.getUserInfo().getToken();
                            } else {
                                url += "?token=" + UserInfo.getUserInfo().getToken();
                            }
                            Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                            intent.putExtra(CommonWebViewActivity.key_url, url);
                            mContext.startActivity(intent);
                        }
                    }
                });
            } else { //企业知答员
                holder.title1.setText(mDatas.get(position).getMajiaName());
                holder.title2.setText("￥" + mDatas.get(position).getFee());
                if (mDatas.get(position).getType() == 1) {
                    holder.zhida_wode_style.setVisibility(View.GONE);
                    holder.title3.setText(mDatas.get(position).getContent());
                } else {
                    holder.zhida_wode_style.setVisibility(View.VISIBLE);
                    //标记前方加空格
                    String content = "          " + mDatas.get(position).getContent();
                    holder.title3.setText(content);
                }
                // getMajiaLogoUrl holds a path that is appended to a fixed static host, unlike the
                // complete requester image URL used in the personal branch.
                Utils_CircleImageLoader.loadCircleImg("https://answers-static.example/" + item.getMajiaLogoUrl(), holder.image, true);
                holder.zhida_wode_time.setText(TimeUtils.GetTimeDifference(mDatas.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss.S"));
                String status = "";
                if (itemStatus == 0) {
                    status = "已撤回";
                } else if (itemStatus == 1) {
                    status = "待回答";
                } else if (itemStatus == 2) {
                    status = "已回答";
                } else if (itemStatus == 3) {
                    status = "拒绝回答";
                } else if (itemStatus == 9) {
                    status = "已删除";
                }
                holder.zhida_wode_status.setText(status);

                holder.itemView.setTag(item);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemStatus == 1) {
                            Intent myIntent = new Intent(mContext, ZhidaMyAnswerActivity.class);
                            myIntent.putExtra("item", item);
                            mContext.startActivity(myIntent);
                        } else {
                            //进入web
                            String url = "https://answers.example/#/my/answer/" + mDatas.get(position).getPid();
                            if (url.contains("?")) {
                                url += "&token=" + UserInfo.getUserInfo().getToken();
                            } else {
                                url += "?token=" + UserInfo.getUserInfo().getToken();
                            }
                            Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                            intent.putExtra(CommonWebViewActivity.key_url, url);
                            mContext.startActivity(intent);
                        }
                    }
                });
            }


        } else if ("1".equals(tag)) {
            // Mode "1" fills the row the same way as the personal branch of mode "0", but its tap
            // ignores the status.
            holder.title1.setText(mDatas.get(position).getRequesterName());
            holder.title2.setText("￥" + mDatas.get(position).getFee());
            if (mDatas.get(position).getType() == 1) {
                holder.zhida_wode_style.setVisibility(View.GONE);
                holder.title3.setText(mDatas.get(position).getContent());
            } else {
                holder.zhida_wode_style.setVisibility(View.VISIBLE);
                //标记前方加空格
                String content = "          " + mDatas.get(position).getContent();
                holder.title3.setText(content);
            }
            Utils_CircleImageLoader.loadCircleImg(mDatas.get(position).getRequesterImageUrl(), holder.image, true);

            holder.zhida_wode_time.setText(TimeUtils.GetTimeDifference(mDatas.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss.S"));
            String status = "";
            if (itemStatus == 0) {
                status = "已撤回";
            } else if (itemStatus == 1) {
                status = "待回答";
            } else if (itemStatus == 2) {
                status = "已回答";
            } else if (itemStatus == 3) {
                status = "拒绝回答";
            } else if (itemStatus == 9) {
                status = "已删除";
            }
            holder.zhida_wode_status.setText(status);
            holder.itemView.setTag(item);
            // Every tap opens the question page for this pid, whatever the item's status is.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入web
                    String url = "https://answers.example/#/my/question/" + mDatas.get(position).getPid();
                    if (url.contains("?")) {
                        url += "&token=" + UserInfo.getUserInfo().getToken();
                    } else {
                        url += "?token=" + UserInfo.getUserInfo().getToken();
                    }
                    Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                    intent.putExtra(CommonWebViewActivity.key_url, url);
                    mContext.startActivity(intent);
                }
            });
        } else if ("2".equals(tag)) {   //收听
            // Joins the answerer's name and the title, so answerer A with title B shows "A | B".
            holder.title1.setText(mDatas.get(position).getAnswerName() + " | " + mDatas.get(position).getTitle());
            // Mode "2" never shows title2 or the style marker, and all holders of one adapter
            // share the mode, so these views are never made visible again.
            holder.title2.setVisibility(View.GONE);
            holder.zhida_wode_style.setVisibility(View.GONE);  //不显示
            holder.title3.setText(mDatas.get(position).getContent());
            Utils_CircleImageLoader.loadCircleImg(mDatas.get(position).getAnswerImageUrl(), holder.image, true);
            holder.zhida_wode_time.setText(TimeUtils.GetTimeDifference(mDatas.get(position).getCreateTime(), "yyyy-MM-dd HH:mm:ss.S"));
            // The status slot shows the listened count after a fixed prefix instead of a status
            // label.
            holder.zhida_wode_status.setText("听过 " + mDatas.get(position).getListenedCount());

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //进入web
                    String url = "https://answers.example/#/question/detail_" + mDatas.get(position).getPid();
                    if (url.contains("?")) {
                        url += "&token=" + UserInfo.getUserInfo().getToken();
                    } else {
                        url += "?token=" + UserInfo.getUserInfo().getToken();
                    }
                    Intent intent = new Intent(mContext, CommonWebViewActivity.class);
                    intent.putExtra(CommonWebViewActivity.key_url, url);
                    mContext.startActivity(intent);
                }
            });
        }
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
     * Both row layouts must contain every one of these ids, because each bind branch writes to all
     * of these fields, and a missing id leaves its field null. zhida_wode_style refers to the view
     * with id zhida_mysecret.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title1;
        public TextView title2,zhida_wode_time,zhida_wode_status,zhida_wode_style;
        public TextView title3;
        public ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.recycle_iv);
            title1 = (TextView) itemView.findViewById(R.id.title1);
            title2 = (TextView) itemView.findViewById(R.id.title2);
            title3 = (TextView) itemView.findViewById(R.id.title3);
            zhida_wode_time = (TextView) itemView.findViewById(R.id.zhida_wode_time);
            zhida_wode_status = (TextView) itemView.findViewById(R.id.zhida_wode_status);
            zhida_wode_style = (TextView) itemView.findViewById(R.id.zhida_mysecret);
        }
    }

}
