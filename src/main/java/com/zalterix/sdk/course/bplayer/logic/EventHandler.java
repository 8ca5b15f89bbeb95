/*
 * Declares the four player callbacks that PlaymoduleLogic forwards to: download, orientation
 * change, URL switch and selected-quality report.
 */
package com.zalterix.sdk.course.bplayer.logic;

public interface EventHandler {

    // 下载
    void download(String kngId, String fileId, String videoId, String downloadUrl, String title);

    //横竖屏切换
    void changeVideoOrientation(int orientation);

    // 切换选中的URL
    void changeSelectUrl(int selectNum);

    //选择的清晰度
    void returnSelectedNum(int selectNuM);
}
