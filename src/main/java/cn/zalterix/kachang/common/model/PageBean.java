package cn.zalterix.kachang.common.model;

import java.io.Serializable;

/**
 * The "paging" block of list replies ({"datas":[…],"paging":{…}}). The screens page by their own
 * counters, so nothing reads it back.
 */
public class PageBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int offset;
    private int limit;
    private int total;
}
