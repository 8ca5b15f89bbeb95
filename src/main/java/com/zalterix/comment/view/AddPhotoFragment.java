/*
 * Shows a three-column grid of images for a comment and tracks their uploads. Picking images
 * starts the Upload task, which compresses each pick into the cache folder off the main thread,
 * reports progress to the loading dialog through mHandler, and then adds the copies to the
 * adapter. When the adapter binds a cell it calls onView, which starts either a request that
 * passes on a remote url or a file upload with progress, and records the url in the adapter's
 * getTmp collection. Deleting a cell removes it from the adapter data, from getTmp and from
 * uploadedImages, and restores the add cell. onCreateView must run first, because mAdapter and
 * loadingDialog are created there and most other methods use them.
 */
package com.zalterix.comment.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalterix.comment.R;
import com.zalterix.comment.utils.CommentConstant;
import com.zalterix.sdk.xuanke.utils.Utils;
import com.zalterix.http.HttpUtil;
import com.zalterix.http.JsonHttpHandler;
import com.zalterix.log.Log;
import com.zalterix.log.views.LoadingDialog;
import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.photoviewer.utils.PhotoViewerUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.bither.util.NativeUtil;

import org.json.JSONObject;

/**
 * Grid of picked images for a comment. Each image is compressed locally, uploaded as soon as its
 * cell is bound, and its upload result is collected in uploadedImages.
 */
public class AddPhotoFragment extends Fragment implements AddPhotoAdapter.onItemClickLitener
{

    private View view;

    private RecyclerView fragment_add_photo_gridView;
    private AddPhotoAdapter mAdapter;
    /**
     * One bean for each successful upload, tagged with its source path as tmp so that
     * onCloseImageClick can find and drop it; getUploadedImages hands out this same list.
     */
    private List<UploadImgBean> uploadedImages = new ArrayList<UploadImgBean>();
    private onCameraCountChangeListener mChangeListener;

    /**
     * Default limit of 9 images. initEvent passes it to the adapter, and setMaxNum changes both
     * copies.
     */
    private int maxNum = 9;

    private LoadingDialog loadingDialog;

    /**
     * The Handler is built together with the fragment, so its callback runs on the main thread and
     * doInBackground can change the dialog text only through it. Messages with what 1 carry the
     * new text under the key "text"; any other value is ignored.
     */
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            switch (message.what)
            {
                case 1:
                    loadingDialog.setText(message.getData().getString("text"));
                    break;
            }
            return false;
        }
    });

    /**
     * Optional: both places that report the count check for null first.
     */
    public void setChangeListener(onCameraCountChangeListener changeListener)
    {
        mChangeListener = changeListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflating with a null parent means the layout's own root layout_* attributes are not
        // applied against the container.
        view = inflater.inflate(R.layout.layout_fragment_add_photo, null);
        // Upload writes compressed copies into this folder, so it must exist first; mkdir creates
        // only the last level of the path.
        File f = new File(CommentConstant.DEFAULT_IMG_CACHE_FOLDER);
        if (!f.exists())
        {
            f.mkdir();
        }
        // Both the handler callback and Upload use this dialog, so neither may run before
        // onCreateView.
        loadingDialog = new LoadingDialog(getActivity());
        initView();
        initEvent();
        return view;
    }

    private void initView()
    {
        fragment_add_photo_gridView = (RecyclerView) view.findViewById(R.id.fragment_add_photo_gridView);
    }

    private void initEvent()
    {
        mAdapter = new AddPhotoAdapter(getActivity(), maxNum);
        // Auto-measure lets the grid wrap its content, so it grows row by row as the adapter adds
        // cells.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setAutoMeasureEnabled(true);
        fragment_add_photo_gridView.setLayoutManager(layoutManager);
        fragment_add_photo_gridView.setAdapter(mAdapter);
        fragment_add_photo_gridView.setItemAnimator(new DefaultItemAnimator());
        mAdapter.setOnItemClickLitener(this);
    }

    @Override
    public void onImagePickClick(View view, int position)
    {
        // The size minus one leaves out the trailing add cell. Example: maxNum 9, three images
        // plus the add cell give size 4, so 9 - 3 = 6 more can be picked. The empty list means
        // nothing is preselected, and a failure leaves the grid unchanged.
        PhotoViewerUtils.openMultSelct(maxNum - (mAdapter.getData().size() - 1), new ArrayList<PhotoInfo>(), new GalleryFinal.OnHanlderResultCallback()
        {
            @Override
            public void onHanlderSuccess(int i, List<PhotoInfo> list)
            {
                // Each successful pick starts a new task, so compression never blocks the main
                // thread.
                AddPhotoFragment.Upload upload = new AddPhotoFragment.Upload();
                upload.execute(list);
            }

            @Override
            public void onHanlderFailure(int i, String s)
            {

            }
        });
    }

    @Override
    public void onImagePreviewClick(View view, int position)
    {
        PhotoViewerUtils.openPrewiewPic(getActivity(), mAdapter.getAllPath(), position);
    }

    @Override
    public void onCloseImageClick(View view, View upload, TextView uploadPercent,String path, int position)
    {
        // Deletion is allowed only once the progress overlay is hidden after a successful upload,
        // or once the label shows the failure text that the onFailure handlers below write. A tap
        // during an upload does nothing.
        if (upload.getVisibility() == View.GONE || uploadPercent.getText().toString().contains("上传失败"))
        {
            // An out-of-range position leaves the list and grid untouched, but the url cleanup
            // below still runs.
            if (position <= mAdapter.getData().size() - 1)
            {
                mAdapter.getData().remove(position);
                mAdapter.notifyItemRemoved(position);
                boolean isContain = false;
                for (PhotoInfo photo : mAdapter.getData())
                {
                    // Photo id DEFAULT_PIC_ID marks the trailing "add photo" cell. If removing an
                    // image brought the list back below the limit without that cell, it is appended
                    // again.
                    if (photo.getPhotoId() == AddPhotoAdapter.DEFAULT_PIC_ID)
                    {
                        isContain = true;
                    }
                }
                if (!isContain)
                {
                    PhotoInfo photo = new PhotoInfo();
                    // The add cell stores a drawable resource id, turned into a string, as its
                    // path.
                    photo.setPhotoPath(R.drawable.icon_add_photo_new + "");
                    photo.setPhotoId(AddPhotoAdapter.DEFAULT_PIC_ID);
                    mAdapter.getData().add(photo);
                    mAdapter.notifyItemInserted(mAdapter.getData().size() - 1);
                }
            }
            // Dropping the url from getTmp and its bean from uploadedImages keeps the two counts
            // comparable for isUpdateFinish.
            Iterator<String> iterator = getmAdapter().getTmp().iterator();
            while (iterator.hasNext())
            {
                String tmp = iterator.next();
                if(tmp.equals(path))
                {
                    // Every bean with this path is removed, so a url that was uploaded twice
                    // leaves no bean behind.
                    Iterator<UploadImgBean> iterator1 = uploadedImages.iterator();
                    while (iterator1.hasNext()){
                        UploadImgBean u = iterator1.next();
                        if(u.getTmp().equals(path)){
                            iterator1.remove();
                        }
                    }
                    iterator.remove();
                }
            }
            // The new count is reported after the grid and both collections have been updated.
            if (mChangeListener != null)
            {
                mChangeListener.changeCount(getPhotoNum());
            }
        }
    }

    @Override
    public void onUploadClick(String url, int position)
    {

    }

    @Override
    public void onView(final View upload, final View upload_percent, final View progressBar, final View delete, final String url, final int position)
    {
        // Urls already started and the add cell are skipped. The success handlers call
        // notifyItemChanged, which rebinds the cell and calls onView again, and this check stops a
        // second upload of the same image.
        if(!mAdapter.getTmp().contains(url)&&!getmAdapter().isAddIcon(position)){
            upload.setVisibility(View.VISIBLE);
            //判断是否网络图片，是的话直接转发就可以了
            if (url.contains("http://"))
            {
                //上传之后加入list
                HttpUtil.post(CommentConstant.DEFAULT_COMMON_URL + "/" + Utils.getSharedPreferences().getString("ORGCODE", "") + "/community/posts?filefullpath=" + url + "&configkey=ImageConfigKey&buckettype=1&isneedconvert=0", "", new JsonHttpHandler()
                {
                    @Override
                    public void onSuccessJSONObject(int statusCode, JSONObject response)
                    {
                        super.onSuccessJSONObject(statusCode, response);
                        Log.w(response.toString());
                        // Any field missing from the response becomes an empty string through
                        // optString; tmp links the bean back to its cell.
                        UploadImgBean u = new UploadImgBean();
                        u.setDomain(response.optString("fileDomain", ""));
                        u.setId(response.optString("fileId", ""));
                        u.setPath(response.optString("fileKey", ""));
                        u.setTmp(url);
                        u.setCloud(response.optString("cloudType",""));
                        uploadedImages.add(u);
                        // Hiding the overlay is what later lets onCloseImageClick delete this
                        // cell.
                        upload.setVisibility(View.GONE);
                        delete.setVisibility(View.VISIBLE);
                        getmAdapter().notifyItemChanged(position);
                    }

                    // No bean is added and the url stays in getTmp, so the counts in
                    // isUpdateFinish stay unequal. The label text written here is what makes the
                    // cell deletable.
                    @Override
                    public void onFailure(int statusCode, String responseString)
                    {
                        super.onFailure(statusCode, responseString);
                        ((TextView) upload_percent).setText("上传失败\r\n删除重试");
                    }
                });
            } else
            {
                ((TextView) upload_percent).setText("正在压缩图片\r\n请稍后...");
                ((ProgressBar) progressBar).setProgress(0);
                // The file length is read once before the upload and used in onProgress as the
                // denominator in place of totalSize.
                final long  size = new File(url).length();
                HttpUtil.uploadFileToBaiduProgress(getActivity(), url,
                        CommentConstant.DEFAULT_COMMON_URL + "/" + Utils.getSharedPreferences().getString("ORGCODE", "") + "/community/posts?filename=" + new File(url).getName() + "&configkey=ImageConfigKey&buckettype=1&isneedconvert=0",
                        url, Utils.getSharedPreferences().getString("TOKEN", ""), "503", new JsonHttpHandler()
                        {
                            @Override
                            public void onSuccessJSONObject(int statusCode, JSONObject response)
                            {
                                super.onSuccessJSONObject(statusCode, response);
                                Log.w(response.toString());
                                UploadImgBean u = new UploadImgBean();
                                u.setDomain(response.optString("fileDomain", ""));
                                u.setId(response.optString("fileId", ""));
                                u.setPath(response.optString("fileKey", ""));
                                u.setTmp(url);
                                u.setCloud(response.optString("cloudType",""));
                                uploadedImages.add(u);
                                upload.setVisibility(View.GONE);
                                // Unlike the remote-url branch, this one does not change the
                                // delete view here.
                                getmAdapter().notifyItemChanged(position);
                            }

                            @Override
                            public void onFailure(int statusCode, String responseString)
                            {
                                Log.w(responseString);
                                super.onFailure(statusCode, responseString);
                                ((TextView) upload_percent).setText("上传失败\r\n删除重试");
                            }

                            @Override
                            public void onProgress(long bytesWritten, long totalSize)
                            {
                                super.onProgress(bytesWritten, totalSize);
                                // Example: a 512000-byte file with 256000 bytes written gives
                                // round(50.0) = 50, so the label shows "上传 50%".
                                int p = (int) Math.round(bytesWritten / (double) size * 100);
                                // The label switches to the processing text only at exactly 100,
                                // while the server still has to reply.
                                if(p==100){
                                    ((TextView) upload_percent).setText("上传完成\r\n正在处理...");
                                }else{
                                    ((TextView) upload_percent).setText("上传 "+p+"%");
                                }
                                ((ProgressBar) progressBar).setProgress(p);
                            }
                        });
            }
            // The url is recorded as soon as the request starts, not when it ends. getTmp
            // therefore counts started uploads, while uploadedImages counts only successful ones.
            mAdapter.getTmp().add(url);
        }
    }

    public int getPhotoNum()
    {
        return mAdapter.getAllPath().size();
    }

    /**
     * Uses mAdapter, so it must be called after onCreateView.
     */
    public void setMaxNum(int num)
    {
        maxNum = num;
        mAdapter.setMaxNum(maxNum);

    }

    /**
     * Receives the image count after a batch is added and after each deletion.
     */
    public static interface onCameraCountChangeListener
    {
        public void changeCount(int num);
    }


    public AddPhotoAdapter getmAdapter()
    {
        return mAdapter;
    }

    /**
     * onPreExecute shows the dialog on the main thread, doInBackground compresses the picks on a
     * worker thread, and onPostExecute adds the copies to the adapter back on the main thread.
     */
    class Upload extends AsyncTask<List<PhotoInfo>, Void, List<PhotoInfo>>
    {
        @Override
        protected List<PhotoInfo> doInBackground(List<PhotoInfo>... lists)
        {
            int count = 0;
            // The first message shows 0 of N before any compression starts.
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("text", "已处理图片("+count+"/"+lists[0].size()+")");
            msg.setData(bundle);
            mHandler.sendMessage(msg);

            List<PhotoInfo> photos = new ArrayList<PhotoInfo>();
            if (lists.length > 0)
            {
                // Example: three picks send the texts 0/3, 1/3, 2/3 and 3/3, one before the loop
                // and one after each copy.
                for (PhotoInfo p : lists[0])
                {
                    String folder = CommentConstant.DEFAULT_IMG_CACHE_FOLDER;
                    // Each compressed copy gets a new name from the current time and its place in
                    // the batch (two pictures can be compressed within one millisecond).
                    String name = "compress" + System.currentTimeMillis() + "_" + count + ".jpg";
                    // When compression fails, compressImage returns the folder path, and that
                    // folder path is added as the photo path.
                    String img = compressImage(Uri.fromFile(new File(p.getPhotoPath())), folder, name);
                    PhotoInfo pp = new PhotoInfo();
                    pp.setPhotoPath(img);
                    // The copy keeps the picked photo's id and gets the compressed file as its
                    // path.
                    pp.setPhotoId(p.getPhotoId());
                    photos.add(pp);
                    count++;
                    // A new Message is built each time, because a Message that has been sent can't
                    // be reused before it is handled.
                    Message msg1 = new Message();
                    msg1.what = 1;
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("text", "已处理图片("+count+"/"+lists[0].size()+")");
                    msg1.setData(bundle1);
                    mHandler.sendMessage(msg1);
                }
            }
            return photos;
        }

        @Override
        protected void onPostExecute(List<PhotoInfo> photos)
        {
            super.onPostExecute(photos);
            // Adding the copies makes the adapter bind the new cells, which starts their uploads
            // through onView.
            mAdapter.addData(photos);
            if (mChangeListener != null)
            {
                mChangeListener.changeCount(getPhotoNum());
            }
            // The dialog is dismissed only here, after every copy has been added.
            if (loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (!loadingDialog.isShowing())
            {
                loadingDialog.show();
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and removals.
     */
    public List<UploadImgBean> getUploadedImages()
    {
        return uploadedImages;
    }

    /**
     * Decodes the whole source image through MediaStore, writes the compressed result to
     * targetDirPath/tmpFileName, and returns that absolute path. On an IOException it returns
     * targetDirPath.
     */
    public String compressImage(Uri sourceUri, String targetDirPath, String tmpFileName)
    {
        try
        {
            File file = new File(targetDirPath, tmpFileName);
            // createNewFile returns false, without an error, when the file already exists; the
            // compressed data is then written to the same path.
            file.createNewFile();
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), sourceUri);
            NativeUtil.compressBitmap(bitmap, file.getAbsolutePath(), 1024);
            return file.getAbsolutePath();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return targetDirPath;
    }

    public boolean isUpdateFinish()
    {
        // Every started upload has its bean (also true when none was started), counted now so that
        // an image added or deleted since the last upload is taken into account. A failed upload
        // adds no bean, so this stays false until the failed image is deleted.
        return getmAdapter().getTmp().size() == uploadedImages.size();
    }
}
