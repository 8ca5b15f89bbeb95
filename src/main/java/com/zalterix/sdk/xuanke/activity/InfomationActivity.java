/*
 * Shows the signed-in user's profile, lets the user edit nickname, gender and signature through
 * child screens, and handles logout, password change and avatar replacement. Editing fields
 * launches a child activity with a request code, and onActivityResult copies the returned text
 * into the matching view. The avatar path runs selectIcon, a worker thread that compresses the
 * photo, mHandler message 2, initData (credentials and storage path), uploadPic, mHandler message
 * 1, and finally updateInfo. The loading dialog opens when an upload starts and is closed on a
 * failure in any step or when updateInfo succeeds.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zalterix.log.Log;
import com.zalterix.log.alert.Alert;
import com.zalterix.log.views.LoadingDialog;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.photoviewer.utils.PhotoViewerUtils;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.bean.UserInfoBean;
import com.zalterix.sdk.xuanke.bean.WorkPermitBean;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.utils.CommonUtil;
import com.zalterix.sdk.xuanke.utils.ImageLoadUtil;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.bither.util.NativeUtil;

public class InfomationActivity extends FragmentActivity {
    private static final String TAG = "InfomationActivity";
    public static final String EXTRA_MEMBER_INFO = "info.member";
    private ImageView iv_icon;

    private RelativeLayout rl_sex;
    private RelativeLayout rl_nickname;
    private Animation anim_2;
    private boolean flag = false;
    private EditText et_name;
    private EditText et_username;
    private TextView tv_sex;
    private TextView tv_address;
    private TextView et_telephone;
    private TextView logout;
    private RelativeLayout sign_rl;
    /**
     * Captured at construction and used by back to load the fade animation.
     */
    private Context context = this;
    private RelativeLayout icon_rl;
    private RelativeLayout change_psw;
    private static final int DATA_PICKER_ID = 1;

    private UserInfoBean lrb;
    private Handler handler;
    private int screenWidth;

    /**
     * Each edit request passes the current text so the child screen can prefill it. Request codes
     * 10, 20 and 30 must match the cases in onActivityResult.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.rl_nickname) {
                Intent intent = new Intent(InfomationActivity.this, NickNameActivity.class);
                intent.putExtra("nickname", et_name.getText().toString());
                startActivityForResult(intent, 10);

            } else if (i == R.id.info_rl_sex) {
                Intent intent = new Intent(InfomationActivity.this, GenderActivity.class);
                intent.putExtra("gender", tv_sex.getText().toString());
                startActivityForResult(intent, 20);

            } else if (i == R.id.sign_rl) {
                Intent intent = new Intent(InfomationActivity.this, SignActivity.class);
                intent.putExtra("sign", tv_address.getText().toString());
                startActivityForResult(intent, 30);

            } else if (i == R.id.logout) {
                // Clears both in-memory beans and the whole "login" preferences file. commit
                // writes synchronously, so the data is gone before finish runs.
                AppContext.loginBean = null;
                AppContext.userInfoBean=null;
                SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
                sp.edit().clear().commit();
                AppContext.flag = 2;
                finish();

            } else if (i == R.id.icon_rl) {
                selectIcon();

            } else if (i == R.id.change_psw) {
                startActivity(new Intent(InfomationActivity.this, ModifyPasswordActivity.class));

            }

        }
    };
    /**
     * Assigned only in showInfo, which onCreate calls only when AppContext.userInfoBean is
     * non-null.
     */
    private DisplayImageOptions options;
    private LoadingDialog loadingDialog;
    /**
     * Built during field setup on the main thread, so it is bound to the main looper. Messages
     * sent from the compression thread and from the upload callback are handled there, where views
     * may be touched.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // Sent by uploadPic after a 200 status, with iconUrl already set. The new image is
                // shown, then the URL is sent to the server.
                case 1:
                    new ImageLoadUtil().LoadImgOption(iv_icon, iconUrl, options);
                    updateInfo(iconUrl);
                    break;
                // msg.obj holds the string returned by NativeUtil.compressBitmap, which initData
                // treats as a local file path.
                case 2:
                    initData(msg.obj.toString());
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Rebuilt for each upload in uploadPic with the credentials held in wpb.
     */
    private OSS oss;
    /**
     * Holds the latest credentials response from initData. uploadPic reads it, so initData must
     * set it first.
     */
    private WorkPermitBean wpb;
    private String iconUrl = "";
    private String iconLocal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_infomation);
        // init must run first because showInfo writes into the views that init looks up.
        init();
        if (AppContext.userInfoBean != null) {
            showInfo(AppContext.userInfoBean);
        }
        // Created after showInfo, and read only later from click and network callbacks through
        // getLoadingDialog.
        loadingDialog = new LoadingDialog(this);
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void showInfo(UserInfoBean userInfoBean) {
        // Avatars are drawn as circles and cached in memory and on disk.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
        // If anything in the chain is null, the exception is swallowed and the remaining fields
        // are left as they are; views already filled keep their text.
        try {
            UserInfoBean.OneData.TwoData td = userInfoBean.getData().getResult();
            et_name.setText(td.getNickName());
            et_telephone.setText(td.getPhoneNumber());
            String icon = td.getLogoURL();
            if (!TextUtils.isEmpty(icon)) {
                new ImageLoadUtil().LoadImgOption(iv_icon, icon, options);
            }
            String sex = td.getSex();
            // An empty or null sex shows a fixed default label instead.
            if (TextUtils.isEmpty(sex)) {
                tv_sex.setText("男");
            } else {
                tv_sex.setText(sex + "");
            }
            tv_address.setText(td.getSelfSign());
        } catch (Exception e) {
        }
    }

    private void selectIcon() {
        //选择照片
        PhotoViewerUtils.openSingleSelectPopupWindow(this, false, true, 0, 0, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, final List<PhotoInfo> resultList) {
                // An empty selection only shows a toast; no upload starts.
                if (resultList.size() == 0) {
                    Alert.showToast(InfomationActivity.this, getString(R.string.must_select_one));
                } else {
                    // The network is checked before the dialog opens, so an offline attempt leaves
                    // no dialog to close.
                    if (CommonUtil.isNetWork(InfomationActivity.this)) {
                        getLoadingDialog().setText("正在上传头像");
                        getLoadingDialog().show();
                        final String path = resultList.get(0).getPhotoPath();
                        // Compression runs off the main thread, and its result comes back through
                        // mHandler as message 2.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String img = NativeUtil.compressBitmap(path, 200);
                                Message m = new Message();
                                m.what = 2;
                                Bundle b = new Bundle();
                                m.setData(b);
                                m.obj = img;
                                mHandler.sendMessage(m);
                            }
                        }).start();

                    } else {
                        Toast.makeText(InfomationActivity.this, "当前网络不可用!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            }
        });
    }

    /**
     * Returns {width, height} read from the file header without loading pixels. The method is
     * static and does not depend on activity state.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        /**
         * 最关键在此，把options.inJustDecodeBounds = true;
         * 这里再decodeFile()，返回的bitmap为空，但此时调用options.outHeight时，已经包含了图片的高了
         */
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options); // 此时返回的bitmap为null
        /**
         *options.outHeight为原始图片的高
         */
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Needs AppContext.loginBean to be non-null for the token. The response supplies the storage
     * path parts and the temporary credentials used by uploadPic.
     */
    private void initData(final String path) {
        Map<String, String> map = new HashMap<>();
        map.put("token", AppContext.loginBean.getData().getResult().getToken());
        // nextInt(999999) yields 0 to 999998, so each request URL differs.
        map.put("tmp", String.valueOf(new Random().nextInt(999999)));
        map.put("source", "803");
        OKHttpUtil.getInstance().get(this, "https://api.sample-host.example/oss/mySpace", map, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                getLoadingDialog().dismiss();
            }

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                // A parse error or a missing field is printed here, no upload starts and the dialog
                // is closed.
                try {
                    wpb = HttpJsonCommonParser.getResponse(responseString, WorkPermitBean.class);
                    // Dots in ossNum become path separators. For example, ossNum "a.b", id 7 and
                    // file "x.jpg" give the key "works/a/b/7/x.jpg". The same compressed path is
                    // passed as both the file path and the photo path.
                    uploadPic("works/" + wpb.getData().getResult().getOssNum().replace(".", "/") + "/" + wpb.getData().getResult().getId() + "/" + new File(path).getName(), path, path, getImageWidthHeight(path)[0], getImageWidthHeight(path)[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    getLoadingDialog().dismiss();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Temporary credentials come from wpb. Each call creates a new OSS client with 15-second
     * timeouts, at most 5 concurrent requests and 2 retries.
     */
    private void uploadPic(String fileName, String filePath, String photoPath, int width, int height) {
        OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(wpb.getData().getResult().getAccessKeyId(), wpb.getData().getResult().getAccessKeySecret(), wpb.getData().getResult().getSecurityToken());
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15000); // 连接超时
        conf.setSocketTimeout(15000); // socket超时
        conf.setMaxConcurrentRequest(5); // 最大并发请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        OSSLog.enableLog();
        // 设置了 kachang.server 时传到该服务器的 /{bucket}/{key}，同 FileUpload
        String endpoint = OKHttpUtil.toServer("https://oss.aliyuncs.com");
        // A returned endpoint other than the default one means uploads are redirected.
        boolean toServer = !endpoint.startsWith("https://oss.aliyuncs.com");
        // When redirected, the authority (host and port) of the returned endpoint is passed to
        // setIpWithHeader.
        if (toServer) conf.setIpWithHeader(URI.create(endpoint).getAuthority());
        oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
        // When redirected, the bucket name is prefixed to the key, so "works/a/b/7/x.jpg" becomes
        // "sample-bucket/works/a/b/7/x.jpg". The public URL built from the key later keeps that
        // prefix.
        PutObjectRequest put = new PutObjectRequest("sample-bucket", (toServer ? "sample-bucket/" : "") + fileName, filePath);
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
            }
        });
        // The upload is asynchronous, and its callbacks do not run on the main thread. The success
        // path therefore reaches the UI only through mHandler.
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // Only status 200 continues the flow. Any other status sends no message and does
                // not close the dialog here.
                if (200 == result.getStatusCode()) {
                    // The field is set before the message is sent, so case 1 reads the new URL.
                    iconUrl = OKHttpUtil.toServer("https://pic.sample-host.example/" + request.getObjectKey());
                    Message m = new Message();
                    m.what = 1;
                    Bundle b = new Bundle();
                    b.putString("text", "图片上传完成");
                    m.setData(b);
                    mHandler.sendMessage(m);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                if (clientExcepion != null) {
                    // 请求异常
                    clientExcepion.printStackTrace();
                }
                // Dialog.dismiss may be called from this worker thread.
                getLoadingDialog().dismiss();
            }
        });
    }


    /**
     * Sends the new avatar URL with the session token as GET parameters. This is the last step of
     * the avatar flow, and it closes the dialog on both success and failure.
     */
    private void updateInfo(String iconUrl) {
        Map<String, String> map = new HashMap<>();
        map.put("logoURL", iconUrl);
        map.put("token", AppContext.loginBean.getData().getResult().getToken());
        Log.e("-------" + iconUrl);
        OKHttpUtil.getInstance().get(this, "https://api.sample-host.example/user/updateInfo", map, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                getLoadingDialog().dismiss();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                // The success toast appears for any success callback; responseString is not
                // examined.
                super.onSuccess(statusCode, responseString, errorMsg);
                // The isShowing check skips the dismiss if the dialog is already closed.
                if (getLoadingDialog().isShowing()) {
                    getLoadingDialog().dismiss();
                }
                Toast.makeText(InfomationActivity.this, "头像上传完成", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 返回键取消时 data 为 null
        if (data != null) {
            // resultCode is not checked, so any returned intent with a non-empty extra updates the
            // view. These edits change only the local views; nothing is sent to the server here.
            switch (requestCode) {
                case 10:
                    // A missing or empty extra leaves the current text unchanged.
                    if (!TextUtils.isEmpty(data.getStringExtra("nickname"))) {
                        String name = data.getStringExtra("nickname");
                        et_name.setText(name);

                    }
                    break;
                case 20:
                    if (!TextUtils.isEmpty(data.getStringExtra("gender"))) {
                        String gender = data.getStringExtra("gender");
                        tv_sex.setText(gender);

                    }
                    break;
                case 30:
                    if (!TextUtils.isEmpty(data.getStringExtra("sign"))) {
                        String sign = data.getStringExtra("sign");
                        tv_address.setText(sign);

                    }
                    break;
            }
        }
        // Runs after the switch, so the local views are already updated when the superclass sees
        // the result.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Looks up all views and attaches the shared click listener. It must run after setContentView.
     */
    public void init() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);      //获取分辨率
        // Raw pixel width of the default display. It is used below to size the phone and signature
        // fields.
        screenWidth = dm.widthPixels;
        iv_icon = (ImageView) findViewById(R.id.info_iv_icon);
        rl_sex = (RelativeLayout) findViewById(R.id.info_rl_sex);

        rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
        et_username = (EditText) findViewById(R.id.info_et_username);

        et_name = (EditText) findViewById(R.id.info_et_name);

        tv_sex = (TextView) findViewById(R.id.info_tv_sex);

        et_telephone = findViewById(R.id.info_et_telephone);
        // Integer division runs first, so a width of 1080 gives 1080/4*3 = 810, and 1081 also
        // gives 810.
        et_telephone.setWidth(screenWidth / 4 * 3);
        tv_address = findViewById(R.id.info_tv_address);
        tv_address.setWidth(screenWidth / 4 * 3);

        logout = (TextView) findViewById(R.id.logout);
        logout.setOnClickListener(onClickListener);


        icon_rl = (RelativeLayout) findViewById(R.id.icon_rl);
        icon_rl.setOnClickListener(onClickListener);

        rl_nickname.setOnClickListener(onClickListener);
        rl_sex.setOnClickListener(onClickListener);

        sign_rl = (RelativeLayout) findViewById(R.id.sign_rl);
        sign_rl.setOnClickListener(onClickListener);

        change_psw = (RelativeLayout) findViewById(R.id.change_psw);
        change_psw.setOnClickListener(onClickListener);
    }

    public void getData() {

    }


    /**
     * finish only schedules the activity's destruction, so the animation lines after it still run
     * on the clicked view.
     */
    public void back(View v) {
        this.finish();
        anim_2 = AnimationUtils.loadAnimation(context, R.anim.alpha_action);
        v.setAnimation(anim_2);
    }


}
