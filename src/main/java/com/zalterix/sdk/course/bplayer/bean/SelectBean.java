/*
 * Episode label whose name is fixed at construction, plus a current flag that starts false;
 * SelectedAdapter shows the name and colours the entries that are current.
 */
package com.zalterix.sdk.course.bplayer.bean;

/**
 * 选集列表中的一项：显示的序号文字，current 为正在播放的一集
 */
public class SelectBean {
    private String name;
    private boolean current;

    public SelectBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
