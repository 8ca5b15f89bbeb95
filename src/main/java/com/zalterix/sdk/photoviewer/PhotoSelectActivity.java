/*
 * Runs the picker started by GalleryFinal: it reads the mode from intent extras, queries
 * MediaStore for images on a background thread and shows them in a grid whose adapter marks
 * selected items. Single mode returns on the first tap; multi mode toggles selection up to
 * mMaxSize and returns on confirm. Camera shots are written through a FileProvider URI to a file
 * whose path survives recreation, then returned (optionally cropped) or added to the grid. Results
 * leave through deliver or fail, which finish and report to GalleryFinal; backing out or
 * cancelling the camera reports nothing.
 */
package com.zalterix.sdk.photoviewer;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.sdk.photoviewer.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.zalterix.kachang.R;

/**
 * 选图界面：相册图片的网格，单选时点一张即返回，多选时勾选后点确定返回；可拍照，可居中裁剪。
 * 只拍照时（EXTRA_CAMERA_ONLY）不显示网格，直接打开相机。结果交给 GalleryFinal 回调。
 */
public class PhotoSelectActivity extends Activity {

    static final String EXTRA_MUTI = "photoviewer_muti";
    static final String EXTRA_MAX_SIZE = "photoviewer_max_size";
    static final String EXTRA_SELECTED = "photoviewer_selected";
    static final String EXTRA_CAMERA = "photoviewer_camera";
    static final String EXTRA_CAMERA_ONLY = "photoviewer_camera_only";
    static final String EXTRA_CROP = "photoviewer_crop";
    static final String EXTRA_CROP_WIDTH = "photoviewer_crop_width";
    static final String EXTRA_CROP_HEIGHT = "photoviewer_crop_height";

    /**
     * Saved in onSaveInstanceState because the activity can be recreated while the camera app is
     * in front, and onActivityResult still needs the file path.
     */
    private static final String STATE_CAMERA_FILE = "photoviewer_camera_file";
    private static final int REQUEST_TAKE_PHOTO = 1;
    private static final int REQUEST_PERMISSION = 2;

    private boolean mMuti;
    private int mMaxSize;
    private boolean mCrop;
    private int mCropWidth;
    private int mCropHeight;

    private final List<PhotoInfo> mPhotos = new ArrayList<>();
    private final List<PhotoInfo> mSelected = new ArrayList<>();
    private File mCameraFile;

    private GridView mGridView;
    private TextView mEmptyTv;
    private Button mConfirmBtn;
    private PhotoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mMuti = intent.getBooleanExtra(EXTRA_MUTI, false);
        // Without EXTRA_MAX_SIZE the limit is 1.
        mMaxSize = intent.getIntExtra(EXTRA_MAX_SIZE, 1);
        mCrop = intent.getBooleanExtra(EXTRA_CROP, false);
        // 0 means not given; crop() then derives the size from the image.
        mCropWidth = intent.getIntExtra(EXTRA_CROP_WIDTH, 0);
        mCropHeight = intent.getIntExtra(EXTRA_CROP_HEIGHT, 0);
        @SuppressWarnings("unchecked")
        List<PhotoInfo> selected = (List<PhotoInfo>) intent.getSerializableExtra(EXTRA_SELECTED);
        if (selected != null) {
            // Pre-selected photos count toward the limit and are matched to grid items by path.
            mSelected.addAll(selected);
        }
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAMERA_FILE) != null) {
            mCameraFile = new File(savedInstanceState.getString(STATE_CAMERA_FILE));
        }

        if (intent.getBooleanExtra(EXTRA_CAMERA_ONLY, false)) {
            // Only on first creation; after recreation the camera is already open and its result
            // arrives in onActivityResult.
            if (savedInstanceState == null) {
                takePhoto();
            }
            // No layout is set on this path, so every view field stays null; it works only while
            // mMuti is false, which keeps onActivityResult away from the grid.
            return;
        }

        setContentView(R.layout.photoviewer_select);
        ThemeConfig theme = GalleryFinal.getInstance().getThemeConfig();
        findViewById(R.id.photoviewer_title_bar).setBackgroundColor(theme.titleBarBgColor);
        ((TextView) findViewById(R.id.photoviewer_tv_title)).setTextColor(theme.titleBarTextColor);
        TextView backTv = (TextView) findViewById(R.id.photoviewer_tv_back);
        backTv.setTextColor(theme.titleBarIconColor);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView cameraTv = (TextView) findViewById(R.id.photoviewer_tv_camera);
        cameraTv.setTextColor(theme.titleBarIconColor);
        cameraTv.setVisibility(intent.getBooleanExtra(EXTRA_CAMERA, false) ? View.VISIBLE : View.GONE);
        cameraTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        mConfirmBtn = (Button) findViewById(R.id.photoviewer_btn_confirm);
        mConfirmBtn.setTextColor(theme.confirmTextColor);
        // 0 keeps the layout's own background.
        if (theme.confirmBgRes != 0) {
            mConfirmBtn.setBackgroundResource(theme.confirmBgRes);
        }
        // Still set up in single mode, only hidden, because updateConfirmText always writes to it.
        mConfirmBtn.setVisibility(mMuti ? View.VISIBLE : View.GONE);
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy, so the list handed out is independent of later changes to mSelected.
                deliver(new ArrayList<>(mSelected));
            }
        });
        updateConfirmText();

        mEmptyTv = (TextView) findViewById(R.id.photoviewer_tv_empty);
        mGridView = (GridView) findViewById(R.id.photoviewer_grid);
        mAdapter = new PhotoAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoClick(mPhotos.get(position));
            }
        });

        // Photos load only with storage read permission; otherwise loading waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // closes the picker with a failure.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos();
            } else {
                fail(getString(R.string.photoviewer_no_permission));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, mCameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader imageLoader = GalleryFinal.getInstance().getImageLoader();
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
    }

    /** 在后台线程查询相册图片（最新的在前），再回到主线程显示 */
    private void loadPhotos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The MediaStore query runs off the main thread; only the list and view update go
                // back to it.
                final List<PhotoInfo> photos = queryPhotos();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appended, so a photo taken before loading finished stays at the top.
                        mPhotos.addAll(photos);
                        mAdapter.notifyDataSetChanged();
                        mEmptyTv.setVisibility(mPhotos.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }).start();
    }

    private List<PhotoInfo> queryPhotos() {
        List<PhotoInfo> photos = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
        // Newest modification date first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return photos;
        }
        try {
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 id, 1 file path, 2 width, 3
                // height.
                String path = cursor.getString(1);
                // Rows without a file path are skipped, since both selection and display work by
                // path.
                if (path == null) {
                    continue;
                }
                PhotoInfo photo = new PhotoInfo();
                photo.setPhotoId(cursor.getInt(0));
                photo.setPhotoPath(path);
                photo.setWidth(cursor.getInt(2));
                photo.setHeight(cursor.getInt(3));
                photos.add(photo);
            }
        } finally {
            cursor.close();
        }
        return photos;
    }

    private void onPhotoClick(PhotoInfo photo) {
        // Single mode returns the tapped photo at once, cropped first if requested.
        if (!mMuti) {
            onPicked(photo);
            return;
        }
        // Matching by path lets caller-supplied PhotoInfo objects count as the same photo as grid
        // entries.
        int index = indexOfSelected(photo.getPhotoPath());
        if (index >= 0) {
            mSelected.remove(index);
        } else if (mSelected.size() >= mMaxSize) {
            Toast.makeText(this, getString(R.string.photoviewer_max_tip, mMaxSize), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(photo);
        }
        updateConfirmText();
        mAdapter.notifyDataSetChanged();
    }

    private int indexOfSelected(String path) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (path.equals(mSelected.get(i).getPhotoPath())) {
                return i;
            }
        }
        return -1;
    }

    private void updateConfirmText() {
        // Fills the string with the selected count and the limit, e.g. 2 and 9.
        mConfirmBtn.setText(getString(R.string.photoviewer_confirm_count, mSelected.size(), mMaxSize));
    }

    /** 单选或拍照得到一张图片：需要时裁剪，然后返回 */
    private void onPicked(PhotoInfo photo) {
        if (mCrop) {
            // Cropping yields a new PhotoInfo for a cache file, so the original id and size are
            // not kept.
            photo = crop(photo.getPhotoPath());
            if (photo == null) {
                fail(getString(R.string.photoviewer_crop_failed));
                return;
            }
        }
        List<PhotoInfo> result = new ArrayList<>();
        result.add(photo);
        deliver(result);
    }

    private void takePhoto() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files dir is used instead.
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        // A timestamped name gives each shot its own file.
        mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The authority must match a FileProvider declared by the app with a path covering
            // this directory; otherwise getUriForFile throws IllegalArgumentException and the
            // camera counts as unavailable.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".photoviewer.fileprovider", mCameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Putting the URI in ClipData lets the grant flags reach the camera app, which needs
            // write access to the EXTRA_OUTPUT file.
            intent.setClipData(ClipData.newRawUri("", uri));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            intent = null;
        }
        if (intent == null || intent.resolveActivity(getPackageManager()) == null) {
            // Camera-only mode has nothing else to show, so it closes with a failure; the grid
            // stays open with a toast.
            if (getIntent().getBooleanExtra(EXTRA_CAMERA_ONLY, false)) {
                fail(getString(R.string.photoviewer_camera_failed));
            } else {
                Toast.makeText(this, R.string.photoviewer_camera_failed, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO) {
            return;
        }
        boolean cameraOnly = getIntent().getBooleanExtra(EXTRA_CAMERA_ONLY, false);
        // A cancelled shot or a missing or empty file means no photo; camera-only mode closes
        // without any callback, and the grid stays as it was.
        if (resultCode != RESULT_OK || mCameraFile == null || mCameraFile.length() == 0) {
            if (cameraOnly) {
                finish();
            }
            return;
        }
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(mCameraFile.getAbsolutePath());
        if (!mMuti) {
            onPicked(photo);
        } else {
            // 多选时拍的照片放在网格最前面并选中（未满时）
            mPhotos.add(0, photo);
            // The grid is no longer empty once the shot is inserted.
            mEmptyTv.setVisibility(View.GONE);
            // When the limit is reached the new photo is shown but not selected.
            if (mSelected.size() < mMaxSize) {
                mSelected.add(photo);
                updateConfirmText();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /** 按裁剪宽高的比例居中裁剪（并按 EXIF 转正），缩放到裁剪宽高后存到缓存目录；宽高为 0 时裁成正方形 */
    private PhotoInfo crop(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, decoding no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A non-positive size means the file could not be decoded as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int minSide = Math.min(options.outWidth, options.outHeight);
        int width = mCropWidth > 0 ? mCropWidth : minSide;
        // Both 0 on a 4000x3000 photo gives a 3000x3000 square; a width alone gives a square of
        // that width.
        int height = mCropHeight > 0 ? mCropHeight : width;
        int sample = 1;
        // Halves the decode while the short side stays at least the larger target; for 4000x3000
        // to 300x200, 3000/16 = 187 < 300 stops at sample 8, decoding about 500x375.
        while (minSide / (sample * 2) >= Math.max(width, height)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int rotation = readRotation(path);
        // Rotated before cropping so the centre crop is taken from the upright image.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        float aspect = (float) width / height;
        int cropW = bitmap.getWidth();
        // The widest window of the target aspect; for 500x375 and 300x200 (aspect 1.5) that is
        // 500x333.
        int cropH = Math.round(cropW / aspect);
        // Too tall for the bitmap, so the height is fixed to the bitmap's and the width derived
        // from it instead.
        if (cropH > bitmap.getHeight()) {
            cropH = bitmap.getHeight();
            cropW = Math.round(cropH * aspect);
        }
        // The offsets centre the window: (375-333)/2 = 21 pixels from the top in the example.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropW) / 2,
                (bitmap.getHeight() - cropH) / 2, cropW, cropH);
        // The result is exactly the target size, scaled up if the source was smaller.
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, width, height, true);
        File out = new File(getCacheDir(), "photoviewer_crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            // Written as JPEG at quality 90.
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (IOException e) {
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(out.getAbsolutePath());
        // The recorded size is the target size, which is what was written.
        photo.setWidth(width);
        photo.setHeight(height);
        return photo;
    }

    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are handled; mirrored orientations and unreadable EXIF
            // give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private void deliver(List<PhotoInfo> result) {
        // finish only schedules the close, so the callback still runs synchronously on the main
        // thread right after.
        finish();
        GalleryFinal.getInstance().deliverSuccess(result);
    }

    private void fail(String errorMsg) {
        finish();
        GalleryFinal.getInstance().deliverFailure(errorMsg);
    }

    private class PhotoAdapter extends BaseAdapter {

        private final ColorDrawable mPlaceholder = new ColorDrawable(Color.LTGRAY);

        @Override
        public int getCount() {
            return mPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids shift when a camera photo is inserted at the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.photoviewer_select_item, parent, false);
            }
            // Square cells a third of the grid width, falling back to the screen width before the
            // grid has been measured; the same size is the decode target.
            int size = (parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels) / 3;
            convertView.getLayoutParams().height = size;
            PhotoInfo photo = mPhotos.get(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.photoviewer_iv_photo);
            ImageLoader imageLoader = GalleryFinal.getInstance().getImageLoader();
            // The tag holds the shown path, so a recycled cell already showing this photo is not
            // reloaded; it is set before loading so the newest path wins.
            if (imageLoader != null && !photo.getPhotoPath().equals(imageView.getTag())) {
                imageView.setTag(photo.getPhotoPath());
                imageLoader.displayImage(PhotoSelectActivity.this, photo.getPhotoPath(), imageView, mPlaceholder,
                        size, size, null);
            }
            // The check mark appears only in multi mode.
            convertView.findViewById(R.id.photoviewer_tv_check).setVisibility(
                    mMuti && indexOfSelected(photo.getPhotoPath()) >= 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
