/*
 * Empty implementation of DocPlayViewListener, so callers override only the events they need.
 */
package com.zalterix.sdk.course.docPlayer;

public class DocPlayViewCallBack implements DocPlayViewListener {

    @Override
    public void onCurrentPageChanged(int currentPage) {

    }

    @Override
    public void onDocLoadComplete() {

    }

    @Override
    public void onDocLoadFailed() {

    }
}
