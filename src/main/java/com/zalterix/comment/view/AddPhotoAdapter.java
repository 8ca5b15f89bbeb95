/*
 * Backs a RecyclerView of picked photos followed by an "add" tile. The list starts with a single
 * placeholder PhotoInfo, marked by DEFAULT_PIC_ID, whose path is a drawable resource id written as
 * digits. addData inserts new photos before the placeholder and drops it when the photo count
 * reaches maxNum. onBindViewHolder picks pick or preview behaviour per tile and loads each image
 * through loadImg. It forwards close, upload and per-item view events to one onItemClickLitener,
 * which is called during every bind and so must be set before items are bound. loadImg turns
 * digit-only paths into drawable URIs and bare paths into file URIs.
 */
package com.zalterix.comment.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalterix.comment.R;
import com.zalterix.log.Log;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class AddPhotoAdapter extends RecyclerView.Adapter<AddPhotoAdapter.ViewHolder> {
    /**
     * Dereferenced without a null check in onBindViewHolder and in every click handler.
     */
    private onItemClickLitener mOnItemClickLitener;
    /**
     * Photos in display order; while the placeholder is present it is the last element. getData
     * returns this list itself, not a copy.
     */
    private List<PhotoInfo> data = new ArrayList<>();
    /**
     * Photo id marking the add placeholder; isAddIcon and getAllPath test for it.
     */
    static final int DEFAULT_PIC_ID = 11111;
    /**
     * Photo count at which addData removes the placeholder.
     */
    private int maxNum;
    /**
     * Exposed through getTmp; deleteTmp removes a path from it.
     */
    private List<String> tmp = new ArrayList<>();
    private LayoutInflater mInflater;

    /**
     * Circular-crop options, used only by the isHead branch of loadImg.
     */
    private static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .displayer(new CircleBitmapDisplayer()).build();

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView im_close_photo_item, im_add_photo_item;
        ProgressBar progressBar;
        RelativeLayout upload;
        TextView upload_percent;

        public ViewHolder(View itemView) {
            super(itemView);
            AutoUtils.autoSize(itemView);
            im_close_photo_item = (ImageView) itemView.findViewById(R.id.im_close_photo_item);
            im_add_photo_item = (ImageView) itemView.findViewById(R.id.im_add_photo_item);
            upload = (RelativeLayout) itemView.findViewById(R.id.upload);
            upload_percent = (TextView) itemView.findViewById(R.id.upload_percent);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }

    }

    /**
     * Changing this does not add or remove the placeholder by itself; it only affects the check in
     * the next addData call.
     */
    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    /**
     * The placeholder's path is the add icon's resource id as decimal text, so loadImg's digit
     * check maps it to a drawable URI.
     */
    public AddPhotoAdapter(Context context, int maxNum) {
        this.maxNum = maxNum;
        mInflater = LayoutInflater.from(context);
        PhotoInfo info = new PhotoInfo();
        info.setPhotoPath(R.drawable.icon_add_photo_new + "");
        info.setPhotoId(DEFAULT_PIC_ID);
        data.add(info);
    }

    public void setOnItemClickLitener(onItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_fragment_add_photo_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The placeholder opens the picker and hides the close button, while a photo opens the
        // preview and shows it. Both are reassigned on each bind because holders are recycled
        // between the two kinds.
        if (isAddIcon(position)) {
            holder.im_add_photo_item.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.im_add_photo_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so it follows inserts and removals made since.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onImagePickClick(holder.itemView, pos);
                }
            });
            holder.im_close_photo_item.setVisibility(View.GONE);
        } else {
            holder.im_add_photo_item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.im_add_photo_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onImagePreviewClick(holder.itemView, pos);
                }
            });
            holder.im_close_photo_item.setVisibility(View.VISIBLE);
        }
        loadImg(data.get(position).getPhotoPath(), holder.im_add_photo_item, false);
        holder.im_close_photo_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getLayoutPosition();
                // Skips clicks whose position is past the end of the list.
                if (pos < data.size()) {
                    mOnItemClickLitener.onCloseImageClick(holder.itemView, holder.upload, holder.upload_percent, data.get(pos).getPhotoPath(), pos);
                }
            }
        });
        holder.upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getLayoutPosition();
                if (pos < data.size()) {
                    mOnItemClickLitener.onUploadClick(data.get(pos).getPhotoPath(), pos);
                }
            }
        });
        // Runs on every bind, handing the caller this item's upload views and path so it can show
        // upload state.
        mOnItemClickLitener.onView(holder.upload, holder.upload_percent, holder.progressBar, holder.im_close_photo_item, data.get(position).getPhotoPath(), holder.getLayoutPosition());
    }

    @Override
    public int  getItemCount() {
        return data.size();
    }

    /**
     * position must be a valid index into data.
     */
    public boolean isAddIcon(int position) {
        return data.get(position).getPhotoId() == DEFAULT_PIC_ID;
    }

    /**
     * Example: data [a, b, placeholder] returns [a, b], keeping the order.
     */
    public ArrayList<String> getAllPath() {
        ArrayList<String> list = new ArrayList<>();
        for (PhotoInfo photo : data) {
            if (photo.getPhotoId() != DEFAULT_PIC_ID) {
                list.add(photo.getPhotoPath());
            }
        }
        return list;
    }

    public List<PhotoInfo> getData() {
        return data;
    }

    /**
     * Trace with maxNum 3 and data [P]. Adding x, y gives [x,P] then [x,y,P], notifying inserts at
     * 0 and 1. Adding z then gives [x,y,z,P], size 4 == maxNum+1, so P at index 3 is removed and
     * index 2 is refreshed. The check is a single exact-equality test made after the loop.
     */
    public void addData(List<PhotoInfo> list) {
        for (PhotoInfo photo : list) {
            data.add(data.size() - 1, photo);
            Log.e(data.size() + "");
            notifyItemInserted(data.size() - 2);
        }
        if (data.size() == maxNum + 1) {
            data.remove(data.size() - 1);
            // After the removal, data.size() equals the removed index, and size()-1 is the new
            // last photo.
            notifyItemRemoved(data.size());
            notifyItemChanged(data.size() - 1);
        }
    }

    /**
     * Wraps one path in a PhotoInfo with only the path set, then goes through the list version.
     */
    public void addData(String path) {
        List<PhotoInfo> l = new ArrayList<PhotoInfo>();
        PhotoInfo p = new PhotoInfo();
        p.setPhotoPath(path);
        l.add(p);
        addData(l);
    }

    public List<String> getTmp() {
        return tmp;
    }

    /**
     * Removes only the first matching entry.
     */
    public void deleteTmp(String absolutePath) {
        if (tmp.contains(absolutePath)) {
            tmp.remove(absolutePath);
        }
    }

    /**
     * Null, empty or the literal "null" shows the transparent drawable and returns without calling
     * the loader; both isHead branches do the same here.
     */
    private void loadImg(String url, final ImageView iv, boolean isHead) {
        if (url == null || "".equals(url) || "null".equals(url)) {
            if (isHead) {
                iv.setBackgroundDrawable(null);
                iv.setImageResource(R.drawable.touming);
                return;
            } else {
                iv.setBackgroundDrawable(null);
                iv.setImageResource(R.drawable.touming);
                return;
            }
        } else {
            if (isInteger(url)) {
                url = "drawable://" + url;
            } else if (url.indexOf("http://") == -1 && url.indexOf("file:") < 0) {
                url = "file:///" + url;
            }

            try {
                if (!isHead) {
                    // Built on every call: it honours EXIF orientation and decodes to ARGB_8888,
                    // with no circular displayer.
                    BitmapFactory.Options op = new BitmapFactory.Options();
                    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).decodingOptions(op).bitmapConfig(Bitmap.Config.ARGB_8888).build();
                    ImageLoader.getInstance().displayImage(url, iv, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // Clears the tile while loading so a recycled view does not keep
                            // showing its previous image.
                            try {
                                iv.setBackgroundDrawable(null);
                                iv.setImageResource(R.drawable.touming);
                            } catch (OutOfMemoryError error) {

                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // Sets the loaded bitmap on the captured view directly, on top of the
                            // loader's own display.
                            iv.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            Log.e("加载图片失败:" + failReason.getType().toString());
                            try {
                                iv.setBackgroundDrawable(null);
                                iv.setImageResource(R.drawable.touming);
                            } catch (OutOfMemoryError error) {

                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            try {
                                iv.setBackgroundDrawable(null);
                                iv.setImageResource(R.drawable.touming);
                            } catch (OutOfMemoryError error) {

                            }
                        }

                    });
                } else {
                    // Uses the shared circular options; failure and cancellation fall back to the
                    // transparent drawable.
                    ImageLoader.getInstance().displayImage(url, iv, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            Log.e("加载图片失败:" + failReason.getType().toString());
                            try {
                                iv.setBackgroundDrawable(null);
                                iv.setImageResource(R.drawable.touming);
                            } catch (OutOfMemoryError error) {

                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            try {
                                iv.setBackgroundDrawable(null);
                                iv.setImageResource(R.drawable.touming);
                            } catch (OutOfMemoryError error) {

                            }
                        }

                    });
                }
            } catch (Exception e) {
                Log.e(e.toString());
            }
        }
    }

    /**
     * True only for a non-empty string made solely of '0'..'9' (char codes 48..57), scanned from
     * the end. There is no sign or length limit, so "007" passes and "-1" fails.
     */
    public static boolean isInteger(String value) {
        boolean istrue = false;
        if (value == null || "".equals(value)) {
            return istrue;
        }
        int size = value.length();
        for (int i = size; --i >= 0; ) {
            int chr = value.charAt(i);
            if (chr < 48 || chr > 57)
                return istrue;
        }
        return true;
    }

    /**
     * Events the adapter raises; all five are invoked from onBindViewHolder or its click handlers.
     */
    public interface onItemClickLitener {
        // 关闭图片
        public void onCloseImageClick(View view, View viewTag, TextView tv, String path, int position);

        // 点击选择图片
        public void onImagePickClick(View view, int position);

        // 点击预览图片
        public void onImagePreviewClick(View view, int position);

        // 上传点击
        public void onUploadClick(String mImageFilePath, int position);

        // 返回已上传的view
        public void onView(View viewTag, View tv, View pro, View close, String cid, int position);
    }

}
