/*
 * Drives CommentFragment inside a Robolectric host activity against a local stub server that is
 * started fresh for each test, then checks both the fragment's views and the server's recorded
 * state. Host wires the comment module's preferences and HTTP layer before it adds the fragment.
 * host() then stores a server-issued token, and getData points the fragment at a knowledge item:
 * "k1", seeded in start, or "t1" for community posts. Taps on the bar and its dialog send
 * requests, and await polls until the count text, a toast or the server state shows that the reply
 * arrived. Server state is only read or written inside synchronized blocks on server.state(), and
 * the upload tests hold that lock while they check the screen before their uploads finish.
 */
package com.zalterix.comment.view;

import com.zalterix.sdk.photoviewer.FakeAlbum;
import static cn.zalterix.kachang.AppHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalterix.comment.R;
import com.zalterix.comment.activity.AC_Comment;
import com.zalterix.http.HttpUtil;
import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.PhotoSelectActivity;
import com.zalterix.sdk.xuanke.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.Server;
import stubserver.State;

/**
 * CommentFragment placed in a host activity and fed by getData, as a course page would, against the
 * replacement server's comment endpoints.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {

    /** A course page: sets up the comment module's preferences and HTTP, then places the bar. */
    public static class Host extends FragmentActivity {
        /**
         * Assigned in onCreate once commitNow has attached the fragment, so tests can reach its
         * view as soon as setup() returns.
         */
        CommentFragment comments;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // The fragment transaction adds into this container by id, so the id has to be set
            // before the transaction runs.
            root.setId(android.R.id.custom);
            setContentView(root);
            SharedPreferences prefs = getSharedPreferences("comment", Context.MODE_PRIVATE);
            // Utils and HttpUtil get the same "comment" preferences file that the tests later
            // write TOKEN, ORGCODE and USERNAME into and that stop clears.
            Utils.setSharedPreferences(prefs);
            HttpUtil.initData(this, "503", "50", "1.0", "1.0", "zh", prefs);
            comments = new CommentFragment();
            // commitNow rather than commit, because tests call getData and getView straight after
            // setup() and need the fragment attached synchronously.
            getSupportFragmentManager().beginTransaction().add(android.R.id.custom, comments).commitNow();
        }
    }

    private Server server;
    private String token;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port; baseUrl reports the address it chose.
        server = Server.start(0);
        // The HTTP layer is sent to this server through the kachang.server property, even though
        // the URLs given to getData name other hosts; stop clears the property so later tests do
        // not inherit it.
        System.setProperty("kachang.server", server.baseUrl());
        synchronized (server.state()) {
            // Token for whichever user the server lists first; host() stores it as TOKEN so every
            // request is made as that user.
            token = server.state().issueToken(server.state().users.values().iterator().next().userId);
            State.Knowledge k = new State.Knowledge();
            k.id = "k1";
            // Two empty comments make the bar's count start at "2" and put the first new comment
            // at index 2.
            k.comments.add(new JsonObject());
            k.comments.add(new JsonObject());
            server.state().knowledges.put("k1", k);
        }
    }

    @After
    public void stop() {
        // OKHttpUtil keeps reading these preferences for its headers after this test
        RuntimeEnvironment.getApplication().getSharedPreferences("comment", Context.MODE_PRIVATE).edit().clear().commit();
        System.clearProperty("kachang.server");
        server.stop();
    }

    private Host host() {
        // The token is written after setup(), when onCreate has already handed this file to
        // HttpUtil; the later per-user checks only pass because TOKEN is read from the preferences
        // at request time.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSharedPreferences("comment", Context.MODE_PRIVATE).edit().putString("TOKEN", token).commit();
        return host;
    }

    @Test
    public void courseBarCountsCommentsRatesCollectsAndOpensTheList() throws Exception {
        final Host host = host();
        final CommentFragment f = host.comments;
        // The values return later: "p1" as the stored comments' thirdId and the list URL's pid,
        // "c1" as its cid, and "org9", "uuid9" and "2.1" inside the user agent.
        f.getData("https://api.comment.example/comment/", "https://api.comment.example/comment/play/",
                "https://h5.comment.example/", 1, "p1", "c1", "k1", true, "org9", "uuid9", "2.1", "Video", 2, false, false);
        final TextView count = (TextView) f.getView().findViewById(R.id.tv_comment_count);
        // The count is filled from the server's reply, so it is awaited rather than asserted.
        await(() -> "2".equals(count.getText().toString()));

        f.getView().findViewById(R.id.ll_comment_frame).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // the stars show once the server says this user has not rated the item yet
        await(() -> dialog.findViewById(R.id.rb_score).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("讲得好");
        ((RatingBar) dialog.findViewById(R.id.rb_score)).setRating(4);
        // Submitting with text and four stars posts the comment; the count reaching 3 and the
        // dialog closing both follow the server's reply.
        dialog.findViewById(R.id.tv_commit).performClick();
        await(() -> "3".equals(count.getText().toString()));
        assertFalse(dialog.isShowing());

        // without a star rating; an empty comment with no stars is refused on the spot
        f.getView().findViewById(R.id.ll_comment_frame).performClick();
        // Nothing has been typed yet, so the toast is asserted without await: the refusal happens
        // before any request is made.
        dialog.findViewById(R.id.tv_commit).performClick();
        assertEquals(host.getString(R.string.toast_empty_comment), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("再看一遍");
        dialog.findViewById(R.id.tv_commit).performClick();
        await(() -> "4".equals(count.getText().toString()));
        synchronized (server.state()) {
            State.Knowledge k = server.state().knowledges.get("k1");
            // comment() joins content, score, thirdType and thirdId; the comment without stars is
            // stored with score 0, and both carry type DistributePlan with thirdId p1.
            assertEquals("讲得好 4 DistributePlan p1", comment(k, 2));
            assertEquals("再看一遍 0 DistributePlan p1", comment(k, 3));
        }

        // collect, uncollect and like are kept by the server for this user
        f.getView().findViewById(R.id.iv_comment_collect).performClick();
        // Each tap on collect toggles it: the first shows toast_collected and adds this user to
        // collectedBy, the second shows toast_discollected and empties the set again.
        await(() -> host.getString(R.string.toast_collected).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, collected("k1"));
        f.getView().findViewById(R.id.iv_comment_collect).performClick();
        await(() -> host.getString(R.string.toast_discollected).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, collected("k1"));
        f.getView().findViewById(R.id.iv_comment_zan).performClick();
        // The like is only checked on the server, where supportedBy holds the users who liked the
        // item.
        await(() -> { synchronized (server.state()) { return server.state().knowledges.get("k1").supportedBy.size() == 1; } });

        // "open comments": the list page with the agent URL and its user agent
        f.getView().findViewById(R.id.fl_comment_chat).performClick();
        // The tap only starts an activity, so its intent is replayed into a real AC_Comment to
        // read the WebView's loaded URL and settings.
        Intent open = shadowOf(host).getNextStartedActivity();
        AC_Comment list = Robolectric.buildActivity(AC_Comment.class, open).setup().get();
        assertEquals("https://h5.comment.example/#/knowledges/k1/commentapp?pid=p1&cid=c1&t=1",
                shadowOf(list.webView).getLastLoadedUrl());
        String agent = list.webView.getSettings().getUserAgentString();
        // The user agent has to carry the org from getData between semicolons and end with the
        // version and device id.
        assertTrue(agent, agent.contains(";orgid/org9;") && agent.endsWith("/2.1;deviceid/uuid9"));

        // the page closes the bar while a collect is on its way: the late reply finds no screen
        f.getView().findViewById(R.id.iv_comment_collect).performClick();
        // The collect request is already in flight when the fragment is removed.
        host.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        // Once the server shows the collect as stored, the sleep and the looper idle let the late
        // reply's callback run; the test passes as long as that callback does not throw against
        // the removed fragment.
        await(() -> collected("k1") == 1);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the grid's "add" cell and picks the first n pictures of the album. */
    private static void pick(RecyclerView grid, int n) throws Exception {
        grid.measure(0, 0);
        // RecyclerView binds view holders only after it has been measured and laid out; without
        // this, findViewHolderForAdapterPosition returns null.
        grid.layout(0, 0, 600, 2000);
        // While fewer than nine pictures are held, the last adapter position is the "add" cell.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.im_add_photo_item).performClick();
        // Tapping "add" starts PhotoSelectActivity from the application, and that intent is
        // replayed into a real picker.
        final PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        final GridView album = (GridView) picker.findViewById(cn.zalterix.kachang.R.id.photoviewer_grid);
        // The picker loads the album asynchronously; 10 is the number of pictures community() gave
        // FakeAlbum.
        await(() -> album.getAdapter().getCount() == 10);
        // Taps album positions 0 to n-1, then confirms so the selection goes back to the grid.
        for (int i = 0; i < n; i++) album.performItemClick(null, i, i);
        picker.findViewById(cn.zalterix.kachang.R.id.photoviewer_btn_confirm).performClick();
    }

    /** A community post's bar (knowledge "t1"), with the album and the photo picker set up as a host app would. */
    private Host community() throws Exception {
        File dir = Files.createTempDirectory("album").toFile();
        String[] paths = new String[10];
        for (int i = 1; i <= 10; i++) {
            // Ten tiny PNG files are written to a temp directory so the picker has real files to
            // return.
            Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(paths[i - 1] = new File(dir, "p" + i + ".png").getAbsolutePath())) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // FakeAlbum.show gets the ten paths, which become the album the picker lists.
        FakeAlbum.show(4, 4, paths);
        // Reading the album requires READ_EXTERNAL_STORAGE; granting it here keeps the picker from
        // stopping to ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GalleryFinal.getInstance().init(RuntimeEnvironment.getApplication(), null, null);

        Host host = host();
        host.getSharedPreferences("comment", Context.MODE_PRIVATE).edit().putString("ORGCODE", "org9")
                .putString("USERNAME", "小明").commit();
        // Community form: knowledge "t1" with an empty pid and cid and type "Post". start never
        // seeds "t1", yet later checks find it in knowledges, so the server records it on first
        // use.
        host.comments.getData("https://api.comment.example/comment/", "https://api.comment.example/comment/play/",
                "https://h5.comment.example/", 0, "", "", "t1", false, "org9", "uuid9", "2.1", "Post", 2, false, true);
        host.comments.getView().findViewById(R.id.ll_comment_frame).performClick();
        // The dialog is opened and its picture button tapped, which brings up the photo grid
        // fragment that the tests look up by id.
        ShadowDialog.getLatestDialog().findViewById(R.id.im_pick_pic).performClick();
        return host;
    }

    @Test
    public void communityCommentUploadsPhotosAsPickedAndWaitsForThem() throws Exception {
        final Host host = community();
        final CommentFragment f = host.comments;
        f.getView().findViewById(R.id.iv_comment_collect).performClick();
        await(() -> host.getString(R.string.toast_collected).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, collected("t1"));

        f.getView().findViewById(R.id.iv_comment_zan).performClick();
        await(() -> { synchronized (server.state()) { return server.state().knowledges.get("t1").supportedBy.size() == 1; } });

        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Posts show no star rating.
        assertEquals(View.GONE, dialog.findViewById(R.id.rb_score).getVisibility());
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.fragment_add_photo_gridView);
        final AddPhotoFragment photos = (AddPhotoFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_add_photo);
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("看图");
        synchronized (server.state()) { // the server holds the uploads: sending waits for them
            pick(grid, 2);
            // Each picked path is counted by getAllPath; picking also starts uploading the
            // pictures.
            await(() -> photos.getmAdapter().getAllPath().size() == 2);
            // Laid out again so the newly added cells are bound before getTmp is checked.
            grid.layout(0, 0, 600, 2000);
            assertEquals(2, photos.getmAdapter().getTmp().size());
            dialog.findViewById(R.id.tv_commit).performClick();
            // The uploads are still held by the server, so sending is refused with
            // submit_next_tips and no comment is posted.
            assertEquals(host.getString(R.string.submit_next_tips), ShadowToast.getTextOfLatestToast());
        }
        // Leaving the lock lets the uploads finish, and getUploadedImages fills up as each reply
        // arrives.
        await(() -> photos.getUploadedImages().size() == 2);
        dialog.findViewById(R.id.tv_commit).performClick();
        await(() -> "1".equals(((TextView) f.getView().findViewById(R.id.tv_comment_count)).getText().toString()));
        synchronized (server.state()) {
            JsonObject c = server.state().knowledges.get("t1").comments.get(0);
            assertEquals("看图 小明", c.get("commentContent").getAsString() + " " + c.get("commentedCname").getAsString());
            // images is stored as one ';'-joined string of upload URLs, each served under the
            // server's /files/ path.
            String[] images = c.get("images").getAsString().split(";");
            assertEquals(2, images.length);
            assertTrue(images[0], images[0].startsWith(server.baseUrl() + "/files/"));
        }
    }

    @Test
    public void ninePhotosAtMost() throws Exception {
        Host host = community();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.fragment_add_photo_gridView);
        final AddPhotoFragment photos = (AddPhotoFragment) host.getSupportFragmentManager().findFragmentById(R.id.fragment_add_photo);
        pick(grid, 4);
        await(() -> photos.getmAdapter().getAllPath().size() == 4);
        pick(grid, 6); // the picker now takes five more
        // Four plus the next batch are capped at nine, so the total stops at 9.
        await(() -> photos.getmAdapter().getAllPath().size() == 9);
        assertEquals(9, grid.getAdapter().getItemCount()); // no "add" cell left
        // With nine pictures the adapter has exactly nine items and none is the "add" cell, so
        // position 8 is a picture.
        assertFalse(photos.getmAdapter().isAddIcon(8));

        grid.layout(0, 0, 600, 2000);
        // All nine uploads have to finish before one of them is closed.
        await(() -> photos.getUploadedImages().size() == 9);
        grid.layout(0, 0, 600, 2000);
        // Closing position 0 drops that picture and its uploaded URL, which leaves 8 and brings
        // the "add" cell back at position 8.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_close_photo_item).performClick();
        assertEquals(8, photos.getUploadedImages().size());
        assertTrue(photos.getmAdapter().isAddIcon(8));

        // one more picture after all the others were sent: sending waits for it too
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("再加一张");
        // Holding the lock keeps the single new upload pending; the other eight are done, yet
        // sending is still refused until the ninth finishes.
        synchronized (server.state()) {
            pick(grid, 1);
            await(() -> photos.getmAdapter().getAllPath().size() == 9);
            grid.layout(0, 0, 600, 2000);
            assertEquals(9, photos.getmAdapter().getTmp().size());
            dialog.findViewById(R.id.tv_commit).performClick();
            assertEquals(host.getString(R.string.submit_next_tips), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Joins four stored fields so that a single assertEquals checks them all; i indexes the
     * server's list in insertion order, where 0 and 1 are the seeded empty objects.
     */
    private static String comment(State.Knowledge k, int i) {
        JsonObject c = k.comments.get(i);
        return c.get("commentContent").getAsString() + " " + c.get("commentScore").getAsString() + " "
                + c.get("thirdType").getAsString() + " " + c.get("thirdId").getAsString();
    }

    /**
     * Number of users whose collect the server holds for this knowledge item.
     */
    private int collected(String id) {
        synchronized (server.state()) {
            return server.state().knowledges.get(id).collectedBy.size();
        }
    }
}
