/*
 * Implements every EventHandler callback as an empty method, so an instance registered with
 * PlaymoduleLogic accepts every forwarded event and ignores it.
 */
package com.zalterix.sdk.course.bplayer.logic;

public class VideoPlayerEventHandler implements EventHandler {
    @Override
    public void download(String kngId, String fileId, String videoId, String downloadUrl, String title) {

    }

    @Override
    public void changeVideoOrientation(int orientation) {

    }

    @Override
    public void changeSelectUrl(int selectNum) {

    }

    @Override
    public void returnSelectedNum(int selectNuM) {

    }
}
