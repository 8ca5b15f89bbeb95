// Stand-in for the Umeng Social share SDK 6.0's com.umeng.socialize.ShareAction (not served by Maven
// Central). Nothing is sent to any platform: share() reports success (onResult) to the callback on
// the main thread; open() shows a plain list of the display platforms and custom buttons and hands
// the tap to the share-board callback, or else reports the chosen platform's share as done.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private final List<String[]> buttons = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private UMShareListener[] listenerList = new UMShareListener[0];

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    /**
     * The text is dropped here, where the library's ShareAction attaches it to the content to be
     * shared; withTitle, withTargetUrl and withMedia below likewise ignore their argument.
     */
    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    /** showWord names a string resource (or is the label itself); keyword becomes SnsPlatform.mKeyword. */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new String[]{showWord, keyword});
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        this.listenerList = listeners;
        return this;
    }

    /**
     * Nothing is sent: the set callback gets onResult on the main thread for whatever platform is
     * set, where the library opens that platform to share and can report an error or a cancel
     * instead.
     */
    public void share() {
        report(callback, platform);
    }

    public void open() {
        final int platforms = displayList.length;
        String[] labels = new String[platforms + buttons.size()];
        for (int i = 0; i < platforms; i++) {
            labels[i] = label(displayList[i]);
        }
        for (int i = 0; i < buttons.size(); i++) {
            String showWord = buttons.get(i)[0];
            int id = activity.getResources().getIdentifier(showWord, "string", activity.getPackageName());
            labels[platforms + i] = id != 0 ? activity.getString(id) : showWord;
        }
        new AlertDialog.Builder(activity).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SnsPlatform sns = new SnsPlatform();
                SHARE_MEDIA media = null;
                if (which < platforms) {
                    media = displayList[which];
                    sns.mKeyword = media.name();
                } else {
                    sns.mKeyword = buttons.get(which - platforms)[1];
                }
                if (boardListener != null) {
                    boardListener.onclick(sns, media);
                } else if (media != null && which < listenerList.length) {
                    report(listenerList[which], media);
                }
            }
        }).show();
    }

    private static void report(final UMShareListener listener, final SHARE_MEDIA media) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(media);
            }
        });
    }

    private static String label(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case QQ:
                return "QQ";
            case QZONE:
                return "QQ空间";
            case SINA:
                return "新浪微博";
            default:
                return "更多";
        }
    }
}
