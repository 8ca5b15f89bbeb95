/*
 * Tests HeaderAndFooterWrapper over a small Inner adapter. Header views come before the inner
 * rows, and each header gets its own view type, apart from the inner types 0 and 1. Creating a
 * holder for a header type hands back the added view itself, and wrapper positions are shifted by
 * the header count before reaching Inner. A second test checks that in a two-column grid a header
 * takes both spans.
 */
package com.zalterix.sdk.xuanke.matchHeader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeaderAndFooterWrapperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Three rows; even rows have view type 0, odd rows type 1; binding writes the row's position. */
    static class Inner extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText("row" + position);
        }

        @Override
        public int getItemCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 2;
        }
    }

    @Test
    public void headersComeFirstAndRowsAreShiftedToTheInnerAdapter() {
        HeaderAndFooterWrapper wrapper = new HeaderAndFooterWrapper<>(new Inner());
        View first = new View(context);
        View second = new View(context);
        wrapper.addHeaderView(first);
        wrapper.addHeaderView(second);
        RecyclerView parent = new RecyclerView(context);

        // Two headers plus three inner rows give five.
        assertEquals(5, wrapper.getItemCount());
        int firstType = wrapper.getItemViewType(0);
        int secondType = wrapper.getItemViewType(1);
        assertNotEquals(firstType, secondType);
        assertNotEquals(0, firstType);
        assertNotEquals(1, firstType);
        // The holder wraps the very view that was added, not a newly made one.
        assertSame(first, wrapper.onCreateViewHolder(parent, firstType).itemView);
        assertSame(second, wrapper.onCreateViewHolder(parent, secondType).itemView);

        // Position 2 is inner row 0 after two headers, so type 0; position 3 is inner row 1, so
        // type 1.
        assertEquals(0, wrapper.getItemViewType(2));
        assertEquals(1, wrapper.getItemViewType(3));
        RecyclerView.ViewHolder row = wrapper.onCreateViewHolder(parent, 1);
        // Binding wrapper position 3 binds inner position 1, which writes "row1".
        wrapper.onBindViewHolder(row, 3);
        assertEquals("row1", ((TextView) row.itemView).getText().toString());
    }

    @Test
    public void headerSpansTheWholeGrid() {
        HeaderAndFooterWrapper wrapper = new HeaderAndFooterWrapper<>(new Inner());
        wrapper.addHeaderView(new View(context));
        RecyclerView recyclerView = new RecyclerView(context);
        GridLayoutManager grid = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(grid);
        // Span sizes are checked only once the wrapper is attached to a RecyclerView whose layout
        // manager is the grid.
        recyclerView.setAdapter(wrapper);

        // The header at position 0 spans both columns; the first inner row, at position 1, spans
        // one.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
    }
}
