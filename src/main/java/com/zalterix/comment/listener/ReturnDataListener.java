package com.zalterix.comment.listener;

import org.json.JSONObject;

/**
 * 评论模块回传给宿主的事件
 */
public interface ReturnDataListener {
    /** 视频课件点击评论框，由宿主展示详情 */
    void videoDetail();

    /** 评论发送成功：评论内容与评分 */
    void videoCommentReturn(String content, int score);

    /** 课件播放信息（收藏、评论数、类型、点赞） */
    void returnData(JSONObject data);
}
