/*
 * Binds question items into two row layouts, chosen per item by whether its free-listening end
 * time has passed. getItemViewType picks the layout, onCreateViewHolder inflates it, and
 * onBindViewHolder fills the avatar, title, duration and "name | title" line. The same bind step
 * sets the voice icon to a running animation when VoicePlayClickListener's static tagUrl and
 * isPlaying mark this row's voice URL as playing. Tapping a row opens the question detail page in
 * CommonWebViewActivity with the user's token appended. The list is held by reference, so whoever
 * calls setData must also call notifyDataSetChanged.
 */
package cn.zalterix.kachang.zhida.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.ui.CommonWebViewActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.Utils_CircleImageLoader;
import cn.zalterix.kachang.zhida.model.QuestionBean;

import com.zalterix.sdk.xuanke.voicebroadcast.VoicePlayClickListener;

import java.util.ArrayList;
import java.util.List;

public class  ZhidaRecAdapter extends RecyclerView.Adapter <RecyclerView.ViewHolder>{
    /**
     * Starts as an empty list, so getItemCount returns 0 until a list is supplied through the
     * constructor or setData.
     */
    private List<QuestionBean> datas = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    public ZhidaRecAdapter(Context context, List<QuestionBean> datas) {
        // With a null context nothing is stored: datas stays the empty list and inflater stays
        // null, which onCreateViewHolder needs for inflating.
        if (context != null) {
            mContext = context;
            this.datas = datas;
            inflater = LayoutInflater.from(context);
        }
    }

    /**
     * Only swaps the reference and does not notify, so the caller must call notifyDataSetChanged
     * afterwards, as the fragment does after each page.
     */
    public void setData(List<QuestionBean> datas) {
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        FreeViewHolder freeViewHolder=null;
        EaveseDropViewHolder eaveseDropViewHolder = null;
        boolean free=false,eavesDrop=false;
        // The type codes come from getItemViewType: 0 for a question still in its free period, 1
        // once that period has ended; any other value returns a null holder.
        if (viewType==0){
            if (!free){
                freeViewHolder = new FreeViewHolder(inflater.inflate(R.layout.item_zhida_freevoices,parent,false));
            }
            holder=freeViewHolder;
        }else if (viewType==1){
            if (!eavesDrop){
                eaveseDropViewHolder = new EaveseDropViewHolder(inflater.inflate(R.layout.item_zhida_eaves,parent,false));
            }
            holder=eaveseDropViewHolder;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,final int position) {
        String headUrl=datas.get(position).getAnswerImageUrl();
        String title=datas.get(position).getContent();
        // Concatenation never yields null here; an audio length of 60 is shown as 60''.
        String duration=datas.get(position).getAudioLength()+"''";
        String name=datas.get(position).getAnswerName();
        String nameTitle=datas.get(position).getAnswerTitle();
        String nameAndTitle = "";
        String voiceUrl = "";
        // The combined line is built only when both parts exist, e.g. name "Li" and title "Coach"
        // give "Li | Coach"; otherwise the name view gets the initial empty value.
        if (name != null&&nameTitle!=null) {
            nameAndTitle = name + " | " + nameTitle;
        }
        if (holder instanceof FreeViewHolder){
            if (headUrl != null) {
                Utils_CircleImageLoader.loadCircleImg(headUrl,
                        (ImageView) holder.itemView.findViewById(R.id.img_head_zd_free), true);
            }
            if (title!=null){
                ((TextView)holder.itemView.findViewById(R.id.title_freevoice)).setText(title);
            }
            if (duration!=null){
                ((TextView)holder.itemView.findViewById(R.id.duration_free)).setText(duration);
            }
            ((TextView)holder.itemView.findViewById(R.id.name_freevoice)).setText(nameAndTitle);
            final RelativeLayout itemControl = (RelativeLayout) holder.itemView.findViewById(R.id.rlt_voice_item_zd_free);
            final ImageView img_anim = (ImageView) holder.itemView.findViewById(R.id.img_voice_free);
            itemControl.setOnClickListener(new VoicePlayClickListener(mContext, 1, true, position, voiceUrl,
                    img_anim, this, new VoicePlayClickListener.FinishPlay() {
                @Override
                public void finishPlaying(int position) {
                }
            }));
            // Chooses the icon from the player's static state, so a recycled row shows the
            // animation only if its own voice URL is the one currently playing.
            if (VoicePlayClickListener.tagUrl != null && VoicePlayClickListener.tagUrl.equals(voiceUrl) && VoicePlayClickListener.isPlaying) {
                img_anim.setImageResource(R.drawable.kc_zhida_play_anim);
                // The cast relies on kc_zhida_play_anim being an animation-list drawable; start()
                // is needed because an AnimationDrawable does not run by itself.
                AnimationDrawable voiceAnimation = (AnimationDrawable) img_anim.getDrawable();
                voiceAnimation.start();
            } else {
                img_anim.setImageResource(R.drawable.kc_zhida_v_anim3);
            }
            holder.itemView.findViewById(R.id.rlt_voice_item_zd_free).setOnClickListener(new ClickListener(position));
        }else if (holder instanceof EaveseDropViewHolder){
            if (headUrl != null) {
                // Avatar URLs on the test media host get a 100x100 size suffix unless they already
                // carry one.
                if (headUrl.contains("test.media.example") && !headUrl.contains("@w_")) {
                    headUrl += "@w_100,h_100";
                }
                // A bare path is turned into a full URL on the image host with the size suffix,
                // e.g. "u/7.png" becomes the host prefix plus "u/7.png@w_100,h_100".
                if (!headUrl.contains("http://") && !headUrl.contains("https://")) {
                    headUrl = "https://images.media.example/" + headUrl + "@w_100,h_100";
                }
                Utils_CircleImageLoader.loadCircleImg(headUrl,
                        (ImageView) holder.itemView.findViewById(R.id.img_head_zd_eaves), true);
            }
            if (title!=null){
                ((TextView)holder.itemView.findViewById(R.id.title_eaves)).setText(title);
            }
            if (duration!=null){
                ((TextView)holder.itemView.findViewById(R.id.duration_eaves)).setText(duration);
            }
            ((TextView)holder.itemView.findViewById(R.id.name_eaves)).setText(nameAndTitle);

            final RelativeLayout itemControl=(RelativeLayout) holder.itemView.findViewById(R.id.rlt_voice_item_zd_eaves);
            final ImageView img_anim=(ImageView)holder.itemView.findViewById(R.id.img_voice_eaves);
            itemControl.setOnClickListener(new VoicePlayClickListener(mContext, 1, true, position, voiceUrl,
                    img_anim, this, new VoicePlayClickListener.FinishPlay() {
                @Override
                public void finishPlaying(int position) {
                }
            }));
            if (VoicePlayClickListener.tagUrl != null && VoicePlayClickListener.tagUrl.equals(voiceUrl) && VoicePlayClickListener.isPlaying) {
                img_anim.setImageResource(R.drawable.kc_zhida_play_anim);
                AnimationDrawable voiceAnimation = (AnimationDrawable) img_anim.getDrawable();
                voiceAnimation.start();
            } else {
                img_anim.setImageResource(R.drawable.kc_zhida_v_anim3);
            }
            holder.itemView.findViewById(R.id.rlt_voice_item_zd_eaves).setOnClickListener(new ClickListener(position));
        }
        // The whole row opens the detail page for the bound position.
        holder.itemView.setOnClickListener(new ClickListener(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // freeEndTime is parsed as epoch milliseconds; a null or non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        long current = System.currentTimeMillis();
        long freeEndTime=Long.parseLong(datas.get(position).getFreeEndTime());
        Log.e("ZhidaRecAdapter","current: "+current+"--freeEndTime: "+freeEndTime);
        // 1: free period is over, 0: still free
        return (current-freeEndTime)>0?1:0;
    }

    /**
     * Marker type only; binding tells the two layouts apart with instanceof and looks views up
     * through itemView.
     */
    class FreeViewHolder extends RecyclerView.ViewHolder{
        public FreeViewHolder(View itemView) {
            super(itemView);
        }
    }
    class EaveseDropViewHolder extends RecyclerView.ViewHolder{
        public EaveseDropViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Holds the adapter position captured at bind time and reads datas at click time, so it uses
     * whatever list is current when tapped.
     */
    class ClickListener implements View.OnClickListener{
        int position;
        public ClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            String url="https://web.media.example/#/question/detail_"+datas.get(position).getPid();
            // Picks the separator for the token: "&" if the URL already has a query, else "?"; pid
            // 42 and token "abc" give ".../detail_42?token=abc".
            if (url.contains("?")){
                url=url+"&token="+ UserInfo.getUserInfo().getToken();
            }else {
                url=url+"?token="+UserInfo.getUserInfo().getToken();
            }
            // Starts the activity from the context passed to the constructor, so that context must
            // be able to start activities.
            Intent intent = new Intent(mContext, CommonWebViewActivity.class);
            intent.putExtra(CommonWebViewActivity.key_url, url);
            mContext.startActivity(intent);
        }
    }
}
