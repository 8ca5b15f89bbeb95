/*
 * Hosts a voice recorder/player component titled "我的语音". If the intent carries a url, it preloads
 * that remote recording with its duration. Each new recording the component reports through its
 * callback is uploaded as multipart data with its length. A 200 reply returns the server's url and
 * the duration to the caller via RESULT_OK and closes the screen, while a 400 reply with the
 * audio-length validation key shows a toast. Pause and destroy are forwarded to the component, and
 * the back key closes the screen without setting a result.
 */
package cn.zalterix.kachang.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.widget.VoicePlayRecoderFragment;

import com.zalterix.sdk.http.Interface.FileHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人语音状态
 */
public class MineAnswerVoiceActivity  extends BaseToolBarActivity implements View.OnClickListener {


    /**
     * Public extra names read by onCreate. The result intent uses the literal keys "url" and
     * "duration", which match these values.
     */
    public  static  String key_url ="url";
    public  static  String key_duration ="duration";
    private VoicePlayRecoderFragment voicePlayRecoderFragment = null;
    private TextView                 tv_intro_tips;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_myanswer_voice);
        setTitleName(true,"我的语音");
        initView();
        Intent intent=getIntent();
        if(intent.hasExtra(key_url)){
            String url=intent.getStringExtra(key_url);
            // -1 when no duration extra is present, and it is passed on unchanged.
            int duration =  intent.getIntExtra(key_duration,-1);
            // An empty or missing url skips preloading, leaving the component with no recording.
            if(!TextUtils.isEmpty(url)){
                voicePlayRecoderFragment.setVoiceNetPath(url,duration);
            }
        }
    }

    private void initView(){
        voicePlayRecoderFragment=(VoicePlayRecoderFragment)findView(R.id.fragment_voice);
        tv_intro_tips= (TextView) findView(R.id.tv_open_private_tips);

        // The component reports length and local path; the File argument is not used here.
        voicePlayRecoderFragment.setVoiceinfoCallBack(new VoicePlayRecoderFragment.VoiceinfoCallBack() {
            @Override
            public void voice_infoCallback(long time, String localPath, File audioFile) {
                upFileVoice(time,localPath);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }


    public void upFileVoice(final long voiceTime, String localPath) {

        Map<String, String> headersMap = new HashMap<String, String>();
        // Every upload carries the Source header and the current user's token.
        headersMap.put("Source", "303");
        headersMap.put("Token", UserInfo.getUserInfo().getToken());
        Map<String, String> dataMap = new HashMap<String, String>();
        // The length is sent as a decimal string in whatever units the component reports.
        dataMap.put("audioLength", voiceTime + "");
        File file = new File(localPath);
        String url="https://api-answers.learnhub.example/v1//zhida/bizaudios/upload";
        OKHttpUtil.getInstance().UploadFileByMultipartBodyAndProgress(MineAnswerVoiceActivity.this
                , url, url, headersMap, dataMap, file, new FileHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String responseString, String errorMsg) {
                        super.onSuccess(statusCode, responseString, errorMsg);
                        try {
                            // Only 200 completes the flow. Any other status besides 400 is
                            // ignored, and the screen stays open.
                            if (statusCode == 200) {
                                JSONObject jsonObject = new JSONObject(responseString);
                                Intent data=new Intent();
                                data.putExtra("url",jsonObject.optString("url"));
                                // Written as a long extra, while the incoming duration is read
                                // with getIntExtra, so callers must read this one as a long.
                                data.putExtra("duration",voiceTime);
                                setResult(RESULT_OK,data);

                                showToast("上传成功");
                                // setResult comes before finish so the caller receives the url and
                                // duration.
                                finish();

                            } else if (statusCode == 400) {
                                //异常为参数错误
                                JSONObject jsonObject = new JSONObject(responseString);
                                // getJSONObject throws if there is no "error" object; the catch
                                // below absorbs it and no toast appears.
                                JSONObject error = jsonObject.getJSONObject("error");
                                String key = error.optString("key");
                                // Only this validation key gets a message, which says the
                                // recording must be between 30 and 60 seconds.
                                if (key.contains("apis.zhida.question.validation.audioLength.Size")) {
                                    showToast("录音时间范围必须在30秒和60秒之间");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, responseString, throwable);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The dialog spans onStart to onFinish, so it closes on success and
                        // failure alike.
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
        // The component's lifecycle is forwarded explicitly before the activity's own pause.
        if(voicePlayRecoderFragment !=null ){
            voicePlayRecoderFragment.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(voicePlayRecoderFragment !=null ){
            voicePlayRecoderFragment.onDestroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键直接关闭页面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closing without setResult means a caller waiting for a result gets RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
