/*
 * Tests SharedpreferenceLocal as a store of local drafts. save stores a work with its content and
 * returns its id, getLocalList lists drafts newest first, getContent reads a draft's content back,
 * and delete removes a draft. ShareedPreferenceTool keeps a cached instance, so it is dropped
 * before and after each test, and once mid-test to force a read from storage.
 */
package com.zalterix.sdk.xuanke.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalterix.sdk.xuanke.bean.SquareListBean.OneData.TwoData.ThreeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedpreferenceLocalTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Carrying both annotations, the method runs before and after each test.
     */
    @Before
    @After
    public void dropCachedPreferences() { // an earlier test class may have cached another application's preferences
        ShareedPreferenceTool.destroy();
    }

    /**
     * The smallest draft these tests need: id, title and workType "004", which the listing must
     * keep.
     */
    private static ThreeData work(String id, String title) {
        ThreeData work = new ThreeData();
        work.setId(id);
        work.setTitle(title);
        work.setWorkType("004");
        return work;
    }

    @Test
    public void savedDraftsAreListedNewestFirstAsLocalAndResavingReplaces() {
        assertTrue(SharedpreferenceLocal.getLocalList(context).isEmpty());

        // A null id makes save create one; the returned id is the only way to find this draft
        // again.
        String first = SharedpreferenceLocal.save(context, work(null, "一"), "{\"pages\":1}");
        SharedpreferenceLocal.save(context, work("w2", "二"), "{\"pages\":2}");
        assertTrue(first.length() > 0);

        List<ThreeData> list = SharedpreferenceLocal.getLocalList(context);
        assertEquals(2, list.size());
        assertEquals("二", list.get(0).getTitle());
        assertEquals(first, list.get(1).getId());
        // Listed drafts are marked with islocal "0".
        assertEquals("0", list.get(1).getIslocal());
        assertEquals("004", list.get(1).getWorkType());

        // saving the first draft again replaces it and moves it to the front
        SharedpreferenceLocal.save(context, work(first, "一改"), "{\"pages\":3}");
        ShareedPreferenceTool.destroy(); // read back from storage, not from the cached instance
        // Still two drafts after the re-save, so saving an existing id replaced it rather than
        // adding a copy.
        list = SharedpreferenceLocal.getLocalList(context);
        assertEquals(2, list.size());
        assertEquals("一改", list.get(0).getTitle());
        assertEquals("{\"pages\":3}", SharedpreferenceLocal.getContent(context, first));
    }

    @Test
    public void deleteRemovesOnlyThatDraft() {
        SharedpreferenceLocal.save(context, work("a", "A"), "ca");
        SharedpreferenceLocal.save(context, work("b", "B"), "cb");

        SharedpreferenceLocal.delete(context, "a");
        // Deleting an id that is not stored leaves the remaining draft alone.
        SharedpreferenceLocal.delete(context, "nope");

        List<ThreeData> list = SharedpreferenceLocal.getLocalList(context);
        assertEquals(1, list.size());
        assertEquals("b", list.get(0).getId());
        // Once a draft is deleted, its content is gone too and reads back as null.
        assertNull(SharedpreferenceLocal.getContent(context, "a"));
        assertEquals("cb", SharedpreferenceLocal.getContent(context, "b"));
    }
}
