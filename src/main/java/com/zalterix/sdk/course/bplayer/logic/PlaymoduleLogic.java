/*
 * Keeps player-wide state in one lazily created shared instance: app type, a bitmap, the selected
 * index, registered views, destroy and lock flags, and a PlayerSession. Callers reach it through
 * getIns(). Its download, orientation and URL-selection methods do no work of their own. Each one
 * passes its arguments to the registered VideoPlayerEventHandler, and drops the call silently
 * while none is registered. The lock flag is read elsewhere, by ScreenSwitchUtils, to block
 * automatic rotation back to portrait.
 */
package com.zalterix.sdk.course.bplayer.logic;

import android.graphics.Bitmap;
import android.view.View;

import com.zalterix.sdk.course.PlayerSession;

import java.util.ArrayList;
import java.util.List;

/**
 * view逻辑层
 */
public class PlaymoduleLogic {

    /**
     * 应用类型，默认为1
     */
    private int appType = 1;

    /**
     * 待绑定的bitmap
     */
    private Bitmap bitmap;
    /**
     * Changed only through setSelectNum; changerSelectedUrl and returnSelectedNum forward their
     * argument without updating this field.
     */
    private int selectNum = 0;
    /**
     * Registered views in insertion order; duplicates are kept because registerView does not check
     * membership.
     */
    private List<View> viewsList = new ArrayList<>();

    private static PlaymoduleLogic ins;


    /**
     * Starts as true and only changes through setDestroy; nothing in this class acts on it.
     */
    private boolean isDestroy = true;


    /**
     * While true, ScreenSwitchUtils will not switch the screen from landscape back to portrait; it
     * does not block the switch into landscape.
     */
    private boolean isLock = false;


    /**
     * Null until registerEventHandle is called; every forwarding method checks it first and does
     * nothing while it is null.
     */
    private VideoPlayerEventHandler videoPlayerEventHandler;

    /**
     * Created eagerly, so getPlayerSession returns non-null unless setPlayerSession is passed
     * null.
     */
    private PlayerSession playerSession = new PlayerSession();

    private PlaymoduleLogic() {

    }

    public void setDestroy(boolean destroy) {
        isDestroy = destroy;
    }

    public boolean getDestroy() {
        return isDestroy;
    }


    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static PlaymoduleLogic getIns() {
        if (ins == null) {
            synchronized (PlaymoduleLogic.class) {
                if (ins == null) {
                    ins = new PlaymoduleLogic();
                }
            }
        }
        return ins;
    }

    public void registerView(View view) {
        if (view != null) {
            viewsList.add(view);
        }
    }

    /**
     * List.remove(Object) drops only the first matching entry, so a view registered twice stays in
     * the list once.
     */
    public void unRegisterView(View view) {
        if (view != null) {
            viewsList.remove(view);
        }
    }

    /**
     * Returns the live list itself, so changes made by the caller affect later registrations and
     * removals.
     */
    public List<View> getViewsList() {
        return viewsList;
    }

    /**
     * 设置appType
     *
     * @param appType 应用类型
     */
    public void setAppType(int appType) {
        this.appType = appType;
    }

    /**
     * 获取appType
     *
     * @return 应用类型
     */
    public int getAppType() {
        return this.appType;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getSelectNum() {
        return selectNum;
    }

    /**
     * Only forwards to the handler; the stored selectNum is left unchanged, so getSelectNum does
     * not reflect this call.
     */
    public void changerSelectedUrl(int selectNum) {
        if (videoPlayerEventHandler != null) {
            videoPlayerEventHandler.changeSelectUrl(selectNum);
        }
    }

    public void returnSelectedNum(int selectNuM) {
        if (videoPlayerEventHandler != null) {
            videoPlayerEventHandler.returnSelectedNum(selectNuM);
        }
    }

    /**
     * 是否锁上了
     *
     * @param isLock 是否锁定
     */
    public void setIsLock(boolean isLock) {
        this.isLock = isLock;

    }

    public boolean getIsLock() {
        return isLock;
    }

    /**
     * 下载视频的方法
     */
    public interface Downloader {
        void downLoad();
    }

    public interface WindowChanger {
        void changeVideoOrientation(int orientation);
    }


    public void setSelectNum(int selectNum) {
        this.selectNum = selectNum;
    }

    /**
     * 下载
     */
    public void downloadVideo(String kngId, String fileId, String videoId, String downloadUrl, String title) {
        if (videoPlayerEventHandler != null) {
            videoPlayerEventHandler.download(kngId, fileId, videoId, downloadUrl, title);
        }
    }

    /**
     * Replaces any earlier handler; passing null stops all forwarding.
     */
    public void registerEventHandle(VideoPlayerEventHandler videoPlayerEventHandler) {
        this.videoPlayerEventHandler = videoPlayerEventHandler;
    }

    /**
     * 横竖屏切换
     */
    public void changeOrientation(int orientation) {
        if (videoPlayerEventHandler != null) {
            videoPlayerEventHandler.changeVideoOrientation(orientation);
        }
    }

    public PlayerSession getPlayerSession() {
        return playerSession;
    }

    public void setPlayerSession(PlayerSession playerSession) {
        this.playerSession = playerSession;
    }
}
