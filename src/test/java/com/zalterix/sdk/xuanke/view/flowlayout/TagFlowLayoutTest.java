/*
 * Tests TagFlowLayout selection with max_select given through an attribute set. Each layout gets a
 * four-tag adapter of plain TextViews and a select listener keeping the last selection set. It
 * also gets a click listener keeping the last tapped position. The tests cover replacing a single
 * choice, refusing taps over the limit, deselecting by a second tap, and preselecting through the
 * adapter after setAdapter.
 */
package com.zalterix.sdk.xuanke.view.flowlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.zalterix.sdk.xuanke.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {
    /**
     * The last set passed to the select listener; null until something is selected.
     */
    private Set<Integer> lastSelected;
    /**
     * -1 until any tag is tapped.
     */
    private int lastTapped = -1;

    private TagFlowLayout layout(String maxSelect, TagAdapter<String> adapter) {
        // max_select is given as a string attribute, the way a layout file would pass it.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.max_select, maxSelect).build();
        TagFlowLayout layout = new TagFlowLayout(RuntimeEnvironment.getApplication(), attrs);
        layout.setAdapter(adapter);
        layout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                lastSelected = selectPosSet;
            }
        });
        layout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                lastTapped = position;
                return true;
            }
        });
        return layout;
    }

    private static TagAdapter<String> adapter() {
        return new TagAdapter<String>(Arrays.asList("a", "b", "c", "d")) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = new TextView(parent.getContext());
                tv.setText(s);
                return tv;
            }
        };
    }

    private static boolean checked(TagFlowLayout layout, int position) {
        // The cast needs children that implement Checkable; the tag views are plain TextViews, so
        // these are the layout's own containers around them.
        return ((Checkable) layout.getChildAt(position)).isChecked();
    }

    private static Set<Integer> set(Integer... positions) {
        return new HashSet<>(Arrays.asList(positions));
    }

    @Test
    public void singleChoiceReplacesTheSelection() {
        TagFlowLayout layout = layout("1", adapter());
        layout.getChildAt(0).performClick();
        layout.getChildAt(2).performClick();

        // With a limit of 1, tapping 2 after 0 moves the selection instead of adding to it.
        assertEquals(set(2), lastSelected);
        assertEquals(2, lastTapped);
        assertFalse(checked(layout, 0));
        assertTrue(checked(layout, 2));
    }

    @Test
    public void maxCountStopsSelectingAndATapDeselects() {
        TagFlowLayout layout = layout("2", adapter());
        layout.getChildAt(0).performClick();
        layout.getChildAt(1).performClick();
        layout.getChildAt(3).performClick();

        // With a limit of 2, the third tap is refused: the set stays {0, 1} and tag 3 is not
        // checked.
        assertEquals(set(0, 1), lastSelected);
        // The click listener still hears the refused tap.
        assertEquals(3, lastTapped);
        assertFalse(checked(layout, 3));

        layout.getChildAt(0).performClick();
        // Tapping a selected tag deselects it, leaving {1}.
        assertEquals(set(1), lastSelected);
    }

    @Test
    public void setSelectedListPreselectsAfterSetAdapter() {
        TagAdapter<String> adapter = adapter();
        TagFlowLayout layout = layout("1", adapter);
        List<Integer> preselected = Collections.singletonList(3);
        // Preselection is set on the adapter after setAdapter, and the layout shows it without
        // being given the adapter again.
        adapter.setSelectedList(preselected);

        assertEquals(4, layout.getChildCount());
        assertTrue(checked(layout, 3));
        assertFalse(checked(layout, 0));

        layout.getChildAt(1).performClick();
        assertEquals(set(1), lastSelected);
        // With a limit of 1, tapping 1 replaces the preselected 3.
        assertFalse(checked(layout, 3));
    }
}
