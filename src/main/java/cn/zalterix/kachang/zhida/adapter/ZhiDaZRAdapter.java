/*
 * Fills a RecyclerView with PersonBean rows. Each row shows a name, a title, a third line chosen
 * by the tag string, a circular avatar and one of two listen indicators. The avatar loads only
 * when the holder was last bound to a different bean object, which depends on the bean being
 * stored in the view's tag at the end of every bind. A tap opens the person's page in
 * CommonWebViewActivity, with a URL built from the user id and the current token. setData and
 * clearData replace or empty the shared list without notifying the RecyclerView.
 */
package cn.zalterix.kachang.zhida.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.model.PersonBean;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.Utils_CircleImageLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.List;

public class ZhiDaZRAdapter extends RecyclerView.Adapter<ZhiDaZRAdapter.ViewHolder>{

    private Context mContext;
    private LayoutInflater inflater;
    private List<PersonBean> mDatas;
    private DisplayImageOptions options;
    private String tag;


    public ZhiDaZRAdapter(Context context, List<PersonBean> datas,String tag) {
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
    public ZhiDaZRAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        setOptions();
    }
    private void setOptions(){
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
    }

    public void setData(List<PersonBean> datas){
        this.mDatas = datas;
    }

    /**
     * Empties the list shared with the caller. A null or empty list returns early.
     */
    public void clearData(){
        if(mDatas == null || mDatas.size() == 0){
            return;
        }
        mDatas.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.fragment_zhida_zhaoren_item, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final PersonBean item = mDatas.get(position);
        holder.title1.setText(mDatas.get(position).getFullName());
        holder.title2.setText(mDatas.get(position).getTitle());
        // Tag "zhaoren" shows the answered and subscriber counts, so 12 and 30 give "12个回答,
        // 30人收听". Any other tag shows the intro.
        if(tag.equals("zhaoren")){
            holder.title3.setText(mDatas.get(position).getQuestionAnswered()+"个回答, "+mDatas.get(position).getSubscribedCount()+"人收听");
        }else{
            holder.title3.setText(mDatas.get(position).getIntro());
        }
        String imgUrl = mDatas.get(position).getUserImageUrl();
        // 测试服务器的头像追加尺寸参数
        if (imgUrl.contains("test.example") && !imgUrl.contains("@w_")) {
            imgUrl += "@w_100,h_100";
        }
        // 同一条目重复绑定时不重新加载头像
        if(holder.itemView.getTag() != item){
            Utils_CircleImageLoader.loadCircleImg(imgUrl,holder.image,true);
        }
        // Any non-zero value counts as subscribed and shows listen_on.
        if(item.getSubscribed() == 0){  //0未收听；1已收听
            holder.listen_on.setVisibility(View.GONE);
            holder.listen_off.setVisibility(View.VISIBLE);
        } else {
            holder.listen_on.setVisibility(View.VISIBLE);
            holder.listen_off.setVisibility(View.GONE);
        }

        // Must stay after the avatar check above, which reads the previous bean from this same
        // tag.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入web
                String   url = "https://answers.example/#/daren/" + mDatas.get(position).getUserId();
                if(url.contains("?")) {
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Both listen indicators are looked up once per holder, and each bind shows exactly one of
     * them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView title1;
        public TextView title2;
        public TextView title3;
        public ImageView image;
        public LinearLayout listen_on,listen_off;
        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.recycle_iv);
            title1 = (TextView) itemView.findViewById(R.id.title1);
            title2 = (TextView) itemView.findViewById(R.id.title2);
            title3 = (TextView) itemView.findViewById(R.id.title3);
            listen_on = (LinearLayout) itemView.findViewById(R.id.listen_on);
            listen_off = (LinearLayout) itemView.findViewById(R.id.listen_off);
        }
    }

}
