package com.zalterix.sdk.photoviewer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The device's photo album in tests: the media store answers the picker with the pictures given to show(). */
public class FakeAlbum extends ContentProvider {
    private static final List<Object[]> rows = new ArrayList<>();

    /** Registers the album under the media authority, holding these pictures, each width x height. */
    public static void show(int width, int height, String... paths) {
        rows.clear();
        for (int i = 0; i < paths.length; i++) {
            rows.add(new Object[]{i + 1, paths[i], width, height});
        }
        Robolectric.buildContentProvider(FakeAlbum.class).create("media");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
