package com.zalterix.sdk.ui.pickerview.bean;

import java.util.ArrayList;

/**
 * 省市树的一个节点（JSON 解析得到）：name 是滚轮上显示的名字，al 是下一级列表（城市没有下一级时为 null）
 */
public class Children {

    private String name;
    private ArrayList<Children> al;

    public ArrayList<Children> getAl() {
        return al;
    }

    /**
     * The picker wheels show this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
