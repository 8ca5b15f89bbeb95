/*
 * Vertical LinearLayout stacking header, content and footer. setRefreshViewHolder inserts the
 * holder's header at index 0 with a negative top margin equal to its height, so it sits hidden
 * above the content, and pulling shrinks that margin. dispatchTouchEvent records each down point,
 * onInterceptTouchEvent takes over a downward move once the content is at its top, and
 * onTouchEvent moves the header and decides on release whether to refresh. Refreshing and loading
 * more never overlap; each starts once and stays on until its matching end call.
 */
package com.zalterix.sdk.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载更多的容器，包裹一个内容控件（RecyclerView、AbsListView、ScrollView、WebView...）。
 * <ul>
 * <li>内容在顶部时下拉，超过头部高度松手即刷新；beginRefreshing() 也会刷新。刷新时回调
 * onBGARefreshLayoutBeginRefreshing，直到 endRefreshing()。</li>
 * <li>内容滚动到底部（或已在底部时继续上拉）回调 onBGARefreshLayoutBeginLoadingMore。返回 true 时显示
 * 加载更多尾部并不再回调，直到 endLoadingMore()；返回 false 时不进入加载状态。</li>
 * </ul>
 * 没有设置 BGARefreshViewHolder 时只是一个普通容器。
 */
public class BGARefreshLayout extends LinearLayout {

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        /**
         * @return true 进入加载更多状态，直到 endLoadingMore()
         */
        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mRefreshViewHolder;
    private View mHeaderView;
    private View mFooterView;
    private View mContentView;
    /**
     * Natural header height, measured in setRefreshViewHolder. It is the release threshold and the
     * base for visible-height offsets.
     */
    private int mHeaderHeight;
    private final int mTouchSlop;

    /**
     * Y of the latest down event; pull start and the load-more swipe are judged against it.
     */
    private float mDownY;
    /**
     * Y where the current drag began; pull offset is measured from here.
     */
    private float mDragStartY;
    private boolean mIsBeingDragged;
    private boolean mReleaseToRefresh;
    /**
     * Whether the content already could not scroll further down when the finger went down.
     */
    private boolean mAtBottomOnDown;
    private boolean mIsRefreshing;
    private boolean mIsLoadingMore;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        // Runs first so a layout built in code, which never gets onFinishInflate, still finds its
        // content before the header and footer are added.
        setUpContentView();
        if (mHeaderView != null) {
            // Replacing a holder removes the previous header and footer, so only one pair is ever
            // attached.
            removeView(mHeaderView);
            removeView(mFooterView);
        }
        mRefreshViewHolder = refreshViewHolder;
        mHeaderView = refreshViewHolder.getRefreshHeaderView();
        // Measuring with 0 specs (unspecified) gives the header's natural height before any layout
        // pass.
        mHeaderView.measure(0, 0);
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Keeps the header open if a refresh was already running when the holder changed.
        setHeaderVisibleHeight(mIsRefreshing ? mHeaderHeight : 0);
        mFooterView = refreshViewHolder.getLoadMoreFooterView();
        mFooterView.setVisibility(mIsLoadingMore ? VISIBLE : GONE);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 进入刷新状态并回调 delegate（正在刷新或加载更多时不处理） */
    public void beginRefreshing() {
        // Example: two calls in a row run the delegate once; a call during load more does nothing.
        if (mIsRefreshing || mIsLoadingMore) {
            return;
        }
        mIsRefreshing = true;
        if (mRefreshViewHolder != null) {
            // Visible height equal to header height means topMargin 0, fully open.
            setHeaderVisibleHeight(mHeaderHeight);
            mRefreshViewHolder.changeToRefreshing();
        }
        // The delegate runs even without a holder, so the flag is set and endRefreshing is still
        // needed.
        if (mDelegate != null) {
            mDelegate.onBGARefreshLayoutBeginRefreshing(this);
        }
    }

    public void endRefreshing() {
        if (!mIsRefreshing) {
            return;
        }
        mIsRefreshing = false;
        if (mRefreshViewHolder != null) {
            setHeaderVisibleHeight(0);
            mRefreshViewHolder.changeToIdle();
        }
    }

    public void endLoadingMore() {
        if (!mIsLoadingMore) {
            return;
        }
        mIsLoadingMore = false;
        // mIsLoadingMore only becomes true in beginLoadingMore, which requires a holder, so
        // mFooterView exists here.
        mFooterView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from XML exist only after inflation, so the content is looked up here.
        setUpContentView();
    }

    /** 找到内容控件（头部、尾部以外的第一个子控件），让它占满剩余高度并监听它滚动到底部 */
    private void setUpContentView() {
        View content = null;
        // Stops at the first child that is neither header nor footer; once a holder is set, that
        // is the child after the header.
        for (int i = 0; i < getChildCount() && content == null; i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                content = child;
            }
        }
        // The same content again already has its scroll listener, so returning avoids attaching a
        // second one.
        if (content == null || content == mContentView) {
            return;
        }
        mContentView = content;
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.width = LayoutParams.MATCH_PARENT;
        // Height 0 with weight 1 gives the content all space left after the wrap-content header
        // and footer.
        lp.height = 0;
        lp.weight = 1;
        content.setLayoutParams(lp);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // dy > 0 is scrolling toward the end; it triggers once the list can scroll
                    // down no further. Repeated calls at the bottom are stopped by the loading
                    // flag.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        beginLoadingMore();
                    }
                }
            });
        } else if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                // Per-listener state: the last scroll state and whether the previous onScroll was
                // at the bottom.
                private int mScrollState = SCROLL_STATE_IDLE;
                private boolean mAtBottom;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    mScrollState = scrollState;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // totalItemCount > 0 keeps an empty list from counting as being at the bottom.
                    boolean atBottom = totalItemCount > 0 && !view.canScrollVertically(1);
                    // Fires only on entering the bottom, and only while a touch scroll or fling is
                    // running. An onScroll from layout while idle, such as the first display of a
                    // short list, does not trigger it.
                    if (atBottom && !mAtBottom && mScrollState != SCROLL_STATE_IDLE) {
                        beginLoadingMore();
                    }
                    mAtBottom = atBottom;
                }
            });
        }
    }

    private void beginLoadingMore() {
        // Skips if either load is already running, during a pull, without a delegate or holder, or
        // when the holder has load more turned off.
        if (mIsLoadingMore || mIsRefreshing || mIsBeingDragged || mDelegate == null
                || mRefreshViewHolder == null || !mRefreshViewHolder.mIsLoadingMoreEnabled) {
            return;
        }
        // A false return leaves the state unchanged, so the next bottom event asks the delegate
        // again.
        if (mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            mIsLoadingMore = true;
            mFooterView.setVisibility(VISIBLE);
        }
    }

    /** 头部露出的高度，0 为完全收起 */
    private void setHeaderVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        // Example with a 120 px header: height 0 gives topMargin −120 (hidden), 120 gives 0, and
        // 240 gives +120, pushing the header down with a gap above it.
        lp.topMargin = height - mHeaderHeight;
        mHeaderView.setLayoutParams(lp);
    }

    private boolean canStartPull(float y) {
        // A pull needs a holder and content, nothing running, a downward move beyond the touch
        // slop since the down event, and content that cannot scroll up, meaning it is at its top.
        return mRefreshViewHolder != null && mContentView != null && !mIsRefreshing && !mIsLoadingMore
                && y - mDownY > mTouchSlop && !mContentView.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // dispatchTouchEvent sees every event before children do, so the down point is
                // recorded even when a child consumes the touch.
                mDownY = ev.getY();
                mAtBottomOnDown = mContentView != null && !mContentView.canScrollVertically(1);
                break;
            case MotionEvent.ACTION_UP:
                // 已在底部时继续上拉：内容不再滚动，滚动监听收不到，在这里触发加载更多
                if (mAtBottomOnDown && !mIsBeingDragged && mDownY - ev.getY() > mTouchSlop
                        && !mContentView.canScrollVertically(1)) {
                    beginLoadingMore();
                }
                break;
        }
        // Always passes the event on, so interception and child handling still run.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only a move can start a drag here; once it does, returning true takes the rest of the
        // gesture from the child.
        if (!mIsBeingDragged && ev.getActionMasked() == MotionEvent.ACTION_MOVE && canStartPull(ev.getY())) {
            startDrag(ev.getY());
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claims the down only when a holder is set, so later moves reach this method when
                // no child took the touch.
                return mRefreshViewHolder != null;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && canStartPull(ev.getY())) {
                    startDrag(ev.getY());
                }
                if (mIsBeingDragged) {
                    // Offset is half the finger travel since drag start and never negative: with
                    // the finger 150 px below the start, the offset is 75.
                    int offset = (int) Math.max(0, (ev.getY() - mDragStartY) / 2);
                    // The visible header stops at twice its height, but the offset keeps growing
                    // for scale and the release test.
                    setHeaderVisibleHeight(Math.min(offset, mHeaderHeight * 2));
                    // Ratio of offset to header height, e.g. 75 / 100 = 0.75; a zero-height header
                    // passes 1 instead of dividing by zero.
                    mRefreshViewHolder.handleScale(mHeaderHeight == 0 ? 1f : (float) offset / mHeaderHeight);
                    // Release is reached at offset ≥ header height; the holder is told only when
                    // this flips, not on every move.
                    boolean release = offset >= mHeaderHeight;
                    if (release != mReleaseToRefresh) {
                        mReleaseToRefresh = release;
                        if (release) {
                            mRefreshViewHolder.changeToReleaseRefresh();
                        } else {
                            mRefreshViewHolder.changeToPullDown();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Cancel never refreshes; like a short pull, it collapses the header and
                    // returns the holder to idle.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mReleaseToRefresh) {
                        beginRefreshing();
                    } else {
                        setHeaderVisibleHeight(0);
                        mRefreshViewHolder.changeToIdle();
                    }
                    mReleaseToRefresh = false;
                }
                // Up and cancel are consumed whether or not a drag happened.
                return true;
        }
        // Other actions, such as extra pointers, go to the default handling.
        return super.onTouchEvent(ev);
    }

    private void startDrag(float y) {
        mIsBeingDragged = true;
        mReleaseToRefresh = false;
        // Starting from the current y makes the offset begin at 0 instead of jumping by the touch
        // slop.
        mDragStartY = y;
        mRefreshViewHolder.changeToPullDown();
    }
}
