/*
 * Shows one question addressed to the current user and lets them answer it with a voice recording
 * or refuse it with a note. The question arrives as a serialized ZhiDaMineBean in the "item"
 * extra, or is fetched by the "pid" extra when no item was given; initDatas then fills the views
 * from the bean. A finished recording goes to upFileVoice as a multipart upload, and a confirmed
 * refusal goes to refuseAnswer. Both requests build their URL from the loaded bean's pid, falling
 * back to the extra, and on status 201 they set RESULT_OK and close.
 */
package cn.zalterix.kachang.zhida.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.TimeUtils;
import cn.zalterix.kachang.common.utils.Utils_CircleImageLoader;
import cn.zalterix.kachang.common.widget.VoicePlayRecoderFragment;
import cn.zalterix.kachang.zhida.model.ZhiDaMineBean;

import com.zalterix.sdk.http.Interface.FileHttpResponseHandler;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.ui.pickerview.listener.CallBackListener;
import com.zalterix.sdk.ui.util.ConfirmDialogPicUtil;
import com.zalterix.sdk.ui.util.ConfirmInputDialogUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ZhidaMyAnswerActivity extends BaseToolBarActivity implements View.OnClickListener {

    private ImageView img_head;
    private TextView name, price, content, time, accept, statue;

    private  TextView tv_open_private_tips;
    private ZhiDaMineBean bean;

    /**
     * Question id from the launch intent. It drives the fetch, and it appears in both request URLs
     * only while no bean is loaded.
     */
    String pid = "";
    /**
     * Recording and playback fragment; this activity forwards its pause and destroy to it.
     */
    private VoicePlayRecoderFragment voicePlayRecoderFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhida_myanswer);
        setTitleName(true, "我答");
        // Views must be bound before initDatas writes into them.
        initView();
        if (getIntent().hasExtra("item")) {
            bean = (ZhiDaMineBean) getIntent().getSerializableExtra("item");
            initDatas();
        }

        if (getIntent().hasExtra("pid")) {
            pid = getIntent().getStringExtra("pid");
            // A passed-in item takes precedence, so the network fetch runs only when the intent
            // carries a pid but no item.
            if (bean == null) {
                getQuestion(pid);
            }
        }

    }

    private void initView() {
        voicePlayRecoderFragment = (VoicePlayRecoderFragment) findView(R.id.fragment_voice);
        tv_open_private_tips = (TextView) findView(R.id.tv_open_private_tips);
        img_head = (ImageView) findViewById(R.id.recycle_iv_myanswer);
        name = (TextView) findViewById(R.id.name_myanser);
        price = (TextView) findViewById(R.id.price_myanser);
        content = (TextView) findViewById(R.id.content_myanser);
        time = (TextView) findViewById(R.id.zhida_time_myanser);
        accept = (TextView) findViewById(R.id.zhida_accept);
        statue = (TextView) findViewById(R.id.title_statue_myanser);
        accept.setOnClickListener(this);
        voicePlayRecoderFragment.setVoiceinfoCallBack(new VoicePlayRecoderFragment.VoiceinfoCallBack() {
            @Override
            public void voice_infoCallback(long duration, String voiceLocalPath, File audioFile) {
                //在这里监听用户的录制音频是否小于30秒
                if (duration < 30 && duration > 1) {
                    // Reached only for durations strictly between 1 and 30, for example 15. A
                    // value of 1, 30 or 45 goes straight to upFileVoice instead.
                    ConfirmDialogPicUtil.getInstance(ZhidaMyAnswerActivity.this).showConfirm(R.mipmap.ic_launcher,
                            "语音不足30秒,不能发送哦! 每次回答都是您传道授业解惑的好机会，请多说会吧~", "我知道了", false, new CallBackListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onSuccess(String text) {

                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                } else {
                    upFileVoice(duration, voiceLocalPath);
                }
            }
        });


    }

    /**
     * Does nothing while no bean is loaded. It runs from onCreate for a passed-in item, or from
     * the fetch callback once the response parses.
     */
    private void initDatas() {
        if (bean != null) {
            // Values containing "http" are used as they are. Any other value is treated as a path
            // and gets the host prefix and a 100 by 100 size suffix.
            if (bean.getRequesterImageUrl().contains("http")) {
                Utils_CircleImageLoader.loadCircleImg(bean.getRequesterImageUrl(), img_head, true);
            } else {
                Utils_CircleImageLoader.loadCircleImg("https://img.example/" + bean.getRequesterImageUrl() + "@w_100,h_100", img_head, true);
            }
            name.setText(bean.getRequesterName());
            price.setText("￥" + bean.getFee());
            content.setText(bean.getContent());
            // Shows the age of createTime, falling back to questionTime when createTime is empty.
            // Both are parsed with the same millisecond pattern.
            if (TextUtils.isEmpty(bean.getCreateTime())) {
                time.setText(TimeUtils.GetTimeDifference(bean.getQuestionTime(), "yyyy-MM-dd HH:mm:ss.S"));
            } else {
                time.setText(TimeUtils.GetTimeDifference(bean.getCreateTime(), "yyyy-MM-dd HH:mm:ss.S"));
            }
            String statusText = "";
            // Statuses 0 to 3 map to recalled, pending, answered and refused. Any other value
            // leaves the status text empty.
            int status = bean.getStatus();
            if (status == 0) {
                statusText = "已撤回";
            } else if (status == 1) {
                statusText = "待回答";
            } else if (status == 2) {
                statusText = "已回答";
            } else if (status == 3) {
                statusText = "已拒绝";
            }
            statue.setText(statusText);
            // Only a pending question (status 1) keeps the button active as the refuse action. For
            // every other status the button is disabled and shows the status text; status 2, for
            // example, shows the answered label.
            if (status != 1) {
                accept.setEnabled(false);
                accept.setText(statusText);
            } else {
                accept.setText("拒绝回答");
            }

            int type=bean.getType();
            final ForegroundColorSpan redSpan =new ForegroundColorSpan(getResources().getColor(R.color.c_kc_6f9da2));
            // Type 1 is a public question. The per-listen earning shown is listenPercent4Requester
            // times listenPrice, formatted to one decimal, so 0.5 and 2.0 give 1.0.
            if (type==1){
                DecimalFormat df =new DecimalFormat(".0");
                String tips = "公开提问公开回答,答案每被人偷偷听1次,你就赚取\u00a5"+ String.format("%.1f",UserInfo.getUserInfo().getListenPercent4Requester()*UserInfo.getUserInfo().getListenPrice());
                SpannableStringBuilder style =new SpannableStringBuilder(tips);
                // Highlights the first two characters, the word for public.
                style.setSpan(redSpan,0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_open_private_tips.setText(style);
            }else {
                String tips="这是一个私密提问,回答也是私密的";
                SpannableStringBuilder style =new SpannableStringBuilder(tips);
                // Highlights characters 4 and 5, the word for private in this sentence.
                style.setSpan(redSpan,4,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_open_private_tips.setText(style);
            }


        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.zhida_accept:
                // The input dialog's confirm passes the typed text to refuseAnswer. An empty text
                // sends the refusal without a reason.
                ConfirmInputDialogUtil.getInstance(this)
                        .showConfirm("咖场", "确认拒绝回答这个问题吗？",
                                new String[]{"取消","确定"}, new CallBackListener() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onSuccess(String text) {
                                        refuseAnswer(text);
                                    }

                                    @Override
                                    public void onFailure() {

                                    }
                                });
                break;
        }
    }

    /**
     * Fetches the question by id, parses it into bean and fills the views. If parsing throws, bean
     * keeps its previous value and the views stay unfilled.
     */
    private void getQuestion(String pid) {
        // Shown before the request is made and dismissed in onFinish.
        loadingDialog.show();
        OKHttpUtil.getInstance().get(this, "https://api.example/v1/zhida/questions/" + pid, null, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("YuanChuangFragment-----", responseString);
                try {
                    bean = HttpJsonCommonParser.getResponse(
                            responseString, ZhiDaMineBean.class);
                    initDatas();

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable error) {
                super.onFailure(statusCode, responseString, error);

            }
        });


    }


    /**
     * Uploads the recorded file for the question with its length in the audioLength field, sending
     * the Source and Token headers.
     */
    public void upFileVoice(long duration, String voiceLocalPath) {



        loadingDialog.show();
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("Source", "303");
        headerMap.put("Token", UserInfo.getUserInfo().getToken());

        Map<String, String> entityMapparam = new HashMap<>();
        entityMapparam.put("audioLength", duration + "");
        // The loaded bean's pid, or, while the question has not loaded, the pid the screen was
        // opened with.
        String url = "https://api.example/v1/zhida/accounts/questions/" + (bean != null ? bean.getPid() : pid) + "/appanswers";
        OKHttpUtil.getInstance().UploadFileByMultipartBodyAndProgress(this, url, url, headerMap, entityMapparam, new File(voiceLocalPath), new FileHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {

                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    // 201 means the answer was created. The caller receives the returned "url" and
                    // the duration, so a 45-second answer comes back with duration 45.
                    if (statusCode == 201) {

                        JSONObject jsonObject = new JSONObject(responseString);
                        Intent intent = new Intent();
                        intent.putExtra("url", jsonObject.optString("url"));
                        intent.putExtra("duration", duration);
                        setResult(Activity.RESULT_OK, intent);
                        showToast("回答成功");
                        finish();
                    } else if(statusCode==400){
                        JSONObject object = new JSONObject(responseString);
                        JSONObject error = object.getJSONObject("error");
                        String key = error.optString("key");
                        if(key.contains("apis.zhida.question.validation.audioLength.Size")){
                            //如果录音时间范围必须在30秒和60秒之间
                            showToast("录音时间范围必须在30秒和60秒之间");
                        }
                    }
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable error) {
                super.onFailure(statusCode, responseString, error);
                // A failure only closes the loading dialog and leaves the screen open.
                loadingDialog.dismiss();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });


    }


    /**
     * Posts a refusal (type "2") for the question, adding the note as content only when it is
     * non-empty. On 201 it reports success, sets RESULT_OK and closes; any other status leaves the
     * screen as it is.
     */
    public void refuseAnswer(String message) {


        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", "2");
        if(!TextUtils.isEmpty(message)) {
            map.put("content", message + "");
        }


        String url = "https://api.example/v1/zhida/accounts/questions/" + (bean != null ? bean.getPid() : pid) + "/answers";
        OKHttpUtil.getInstance().post(this, url, map, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {

                super.onSuccess(statusCode, responseString, errorMsg);

                try {
                    if (statusCode == 201) {
                        showToast("已经拒绝");
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable error) {
                super.onFailure(statusCode, responseString, error);
            }

            @Override
            public void onStart() {
                super.onStart();
                // For this request the loading dialog follows the request's own start and finish
                // callbacks.
                loadingDialog.show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });


    }
    @Override
    protected void onPause() {
        // Forwards the pause to the voice fragment before the activity's own pause.
        if (voicePlayRecoderFragment != null)
            voicePlayRecoderFragment.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {

       // Forwards destruction to the voice fragment before the activity's own teardown.
       if(voicePlayRecoderFragment!=null)
           voicePlayRecoderFragment.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the key. No result is set here, so the
        // caller gets RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
