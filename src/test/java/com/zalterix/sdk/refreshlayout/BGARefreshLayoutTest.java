/*
 * Checks that the refresh layout calls its delegate only once per pull-down refresh or load-more,
 * until the matching end call, and that the two cannot run together. setUp builds a live activity
 * and puts a fifty-row RecyclerView inside the layout. It adds a delegate that counts its calls,
 * then measures and lays out the layout at 480 by 800 so that scrolling has real geometry. The
 * enterLoadingMore field sets what the delegate returns for a load-more, and so whether the layout
 * enters its loading-more state.
 */
package com.zalterix.sdk.refreshlayout;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BGARefreshLayoutTest {

    private BGARefreshLayout layout;
    private RecyclerView recyclerView;
    private int refreshCount;
    private int loadMoreCount;
    /**
     * Each test sets this before scrolling; false keeps the layout out of the loading-more state
     * after the delegate is called.
     */
    private boolean enterLoadingMore;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new BGARefreshLayout(activity, null);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView tv = new TextView(parent.getContext());
                // Fixed 100-pixel rows: fifty of them give 5000 pixels of content against an
                // 800-pixel viewport, so a small scroll stays well short of the end.
                tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(tv) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 50;
            }
        });
        layout.addView(recyclerView);
        layout.setRefreshViewHolder(new BGANormalRefreshViewHolder(activity, true));
        layout.setDelegate(new BGARefreshLayout.BGARefreshLayoutDelegate() {
            @Override
            public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
                refreshCount++;
            }

            @Override
            public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
                loadMoreCount++;
                return enterLoadingMore;
            }
        });
        activity.setContentView(layout);
        // The explicit measure and layout give the list a size. Without them scrollBy would have
        // nothing to scroll, and the end would never be reached.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    private void scrollToEndFromMiddle() {
        // Scrolls back up first, so the large scroll that follows is a fresh arrival at the bottom
        // rather than a no-op at an edge already reached.
        recyclerView.scrollBy(0, -1000);
        recyclerView.scrollBy(0, 100000);
    }

    @Test
    public void beginRefreshingCallsDelegateOnceUntilEndRefreshing() {
        layout.beginRefreshing();
        layout.beginRefreshing();
        assertEquals(1, refreshCount);

        layout.endRefreshing();
        layout.beginRefreshing();
        assertEquals(2, refreshCount);
    }

    @Test
    public void scrollingToEndLoadsMoreOnceUntilEndLoadingMore() {
        enterLoadingMore = true;
        // 1000 pixels is far from the end of 5000 pixels of content, so no load-more is expected
        // yet.
        recyclerView.scrollBy(0, 1000);
        assertEquals(0, loadMoreCount);

        recyclerView.scrollBy(0, 100000);
        assertEquals(1, loadMoreCount);
        scrollToEndFromMiddle();
        assertEquals(1, loadMoreCount);
        // Refresh and load-more exclude each other, so this call must not reach the delegate while
        // loading more is under way.
        layout.beginRefreshing();
        assertEquals("no refresh while loading more", 0, refreshCount);

        layout.endLoadingMore();
        scrollToEndFromMiddle();
        assertEquals(2, loadMoreCount);
    }

    @Test
    public void delegateReturningFalseDoesNotEnterLoadingState() {
        enterLoadingMore = false;
        // The delegate returns false here, so the layout stays idle: the refresh below is let
        // through, and a later arrival at the end asks the delegate again.
        recyclerView.scrollBy(0, 100000);
        assertEquals(1, loadMoreCount);
        layout.beginRefreshing();
        assertEquals(1, refreshCount);
        layout.endRefreshing();

        scrollToEndFromMiddle();
        assertEquals(2, loadMoreCount);
    }
}
