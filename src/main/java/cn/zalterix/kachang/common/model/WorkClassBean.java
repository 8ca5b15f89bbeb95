package cn.zalterix.kachang.common.model;

import java.io.Serializable;

/**
 * A work class (作品分类 tag) of the user; passed between screens as an Intent extra.
 */
public class WorkClassBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String tagId;
    private String tagName;

    public String getTagId() {
        return tagId;
    }

    public String getTagName() {
        return tagName;
    }
}
