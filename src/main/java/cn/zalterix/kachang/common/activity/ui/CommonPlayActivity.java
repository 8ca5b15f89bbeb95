/*
 * Plays the one video URL passed in the key_url extra, using an MplayerView that onCreate builds
 * inside linear_holder and that the activity lifecycle then drives. Each onResume calls play with
 * a one-element list holding that URL, onPause pauses, onDestroy destroys the player, and the back
 * key goes to the player instead of the default handling.
 */
package cn.zalterix.kachang.common.activity.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseActivity;

import com.zalterix.sdk.course.bplayer.bplayermodulely.MplayerView;
import com.zalterix.sdk.course.bplayer.logic.PlaymoduleLogic;
import com.zalterix.sdk.course.bplayer.logic.VideoPlayerEventHandler;

import java.util.ArrayList;
import java.util.List;

public class CommonPlayActivity extends BaseActivity{
    public static final String key_url="CommonPlayActivity_url";
    private static final String TAG="LoginActivity";
    String url="";
    FrameLayout linear_holder;
    MplayerView mplayerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        // Without the extra, url stays "" and that empty string is what gets passed to play.
        if (intent.hasExtra(key_url))url=intent.getStringExtra(key_url);

        setContentView(R.layout.activity_common_play);
        linear_holder= (FrameLayout) findViewById(R.id.linear_holder);
        /**********视频播放**********/
        //ui层统一调用
        PlaymoduleLogic.getIns().setAppType(1);
        // The app type is set on the shared PlaymoduleLogic before the player view is created.
        mplayerView = new MplayerView(this);
        linear_holder.addView(mplayerView);
        //视频返回事件
        new VideoPlayerEventHandler(){
            /**
             * 下载视频
             */
            @Override
            public void download(String kngId, String filefid,
                                 String selectvideoid, String url, String name) {
                // Each override in this handler only forwards to super, so it adds no behaviour of
                // its own.
                super.download(kngId, filefid, selectvideoid, url, name);
            }

            /**
             * 切换视频方向
             */
            @Override
            public void changeVideoOrientation(int value) {
                super.changeVideoOrientation(value);
            }

            /**
             * 播放清晰度发生变化
             *
             * @param value 选中清晰度
             */
            @Override
            public void changeSelectUrl(int value) {
                super.changeSelectUrl(value);
            }

            /**
             * 切换到新的地址
             *
             * @param num 选中地址的序号
             */
            @Override
            public void returnSelectedNum(int num) {
                super.returnSelectedNum(num);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // play is called on every resume, including a return from the background, each time with a
        // new single-item list.
        List<String> list=new ArrayList<String>();
        list.add(url);
        mplayerView.play(list,false,0l,"",false,"",false,false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mplayerView.onPausePlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyPlay runs after super.onDestroy, so the player is released as the last step.
        mplayerView.destroyPlay();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key, so the activity does not finish here; what
                // happens next is left to the player's onPlayBack.
                mplayerView.onPlayBack();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
