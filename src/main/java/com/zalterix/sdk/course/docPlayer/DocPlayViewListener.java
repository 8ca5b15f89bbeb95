/*
 * Events a DocPlayView reports: load finished, load failed, and page changed.
 */
package com.zalterix.sdk.course.docPlayer;

public interface DocPlayViewListener {
    public void onDocLoadComplete();

    public void onDocLoadFailed();

    public void onCurrentPageChanged(int currentPage);
}
