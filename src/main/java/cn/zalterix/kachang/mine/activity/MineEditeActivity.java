/*
 * Edits the user's name, self-introduction and avatar. Name and intro start from the cached
 * UserInfo and show live counters against 15 and 20. Picking a photo uploads it, shows the local
 * file and then refetches the current user to replace the cached UserInfo. Saving checks for empty
 * fields in onClick, then modifyMine rejects all-space values before sending a PUT. A 204 reply
 * writes the new values into the cached UserInfo and closes the screen.
 */
package cn.zalterix.kachang.mine.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.utils.Utils_ImageLoader;

import com.zalterix.sdk.http.Interface.FileHttpResponseHandler;
import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.photoviewer.utils.PhotoViewerUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人信息编辑
 */
public class MineEditeActivity extends BaseToolBarActivity  {
    /**
     * 头像
     */
    protected ImageView im_kc_mine_head;
    /**
     * 姓名
     */
    protected EditText tv_mine_name;

    /**
     * 个人信息
     */
    protected EditText tv_mine_intro;
/**
 * Live counters shown as "n/15" and "n/20".
 */
private TextView nameNumber;
private TextView selfInfoNumber;
/**
 * Start at 0 and are set only when the stored value is non-empty.
 */
private int nameNum;
private int selfInfoNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_edite_card);

        setTitleName(true,"我的信息");
        setTitleRightText("保存");
        findView(R.id.re_mine_head).setOnClickListener(this);
        im_kc_mine_head= (ImageView) findView(R.id.im_kc_mine_head);
        tv_mine_name= (EditText) findView(R.id.tv_mine_name);
        tv_mine_intro= (EditText) findView(R.id.tv_mine_intro);
        nameNumber = (TextView) findViewById(R.id.nameNumber);
        selfInfoNumber = (TextView) findViewById(R.id.selfInfoNumber);

        Utils_ImageLoader.loadImg(UserInfo.getUserInfo().getImageUrl()+"", im_kc_mine_head, true);
        // A null stored value is reset to "", so its field starts empty; the counters and text
        // watchers are attached either way.
        if(UserInfo.getUserInfo().getFullName()==null){
            UserInfo.getUserInfo().setFullName("");
        }
        if(UserInfo.getUserInfo().getTitle()==null){
            UserInfo.getUserInfo().setTitle("");
        }
        {
            tv_mine_name.setText(UserInfo.getUserInfo().getFullName()+"");
            tv_mine_intro.setText(UserInfo.getUserInfo().getTitle()+"");

            // Example: a stored name of "张三" has length 2, so the counter shows "2/15". The 15 and
            // 20 are display totals only, and nothing in this class trims input to them.
            if (!TextUtils.isEmpty(UserInfo.getUserInfo().getFullName())) {
                nameNum = UserInfo.getUserInfo().getFullName().length();
            }
            if (!TextUtils.isEmpty(UserInfo.getUserInfo().getTitle())) {
                selfInfoNum = UserInfo.getUserInfo().getTitle().length();
            }
            nameNumber.setText(nameNum + "/15");
            selfInfoNumber.setText(selfInfoNum + "/20");
            tv_mine_name.addTextChangedListener(new TextWatcher() {
                        // Latest text from onTextChanged; afterTextChanged reads its length,
                        // counting UTF-16 chars.
                        private CharSequence current;
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            current = s;

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                            // null only until the first edit, so the initial counter set above
                            // stays until then.
                            if (current != null) {
                                //获取当前输入的长度
                                int number = current.length();
                                //显示当前已输入的字数
                                nameNumber.setText(number + "/15");

                            }

                        }
                    }

            );
            tv_mine_intro.addTextChangedListener(new TextWatcher() {
                        // Same pattern as the name watcher, against a total of 20.
                        private CharSequence current;
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            current = s;

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            if (current != null) {
                                //获取当前输入的长度
                                int number = current.length();
                                //显示当前已输入的字数
                                selfInfoNumber.setText(number + "/20");

                            }
                        }
                    }

            );

        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.re_mine_head:
                //选择头像
                PhotoViewerUtils.openSingleSelectPopupWindow(this, true, true, 250, 250, new GalleryFinal.OnHanlderResultCallback() {
                    @Override
                    public void onHanlderSuccess(int requestCode, final List<PhotoInfo> list) {
                        // Same Source and Token headers as the other uploads in these screens.
                        Map<String, String> headersMaps = new HashMap<String, String>();
                        headersMaps.put("Source", "303");
                        headersMaps.put("Token", UserInfo.getUserInfo().getToken());
                        String tmpurl = "https://api-answers.learnhub.example/v1/zhida/avatar/upload";


                        // Only the first picked photo is sent, with no extra form fields.
                        OKHttpUtil.getInstance().UploadFileByMultipartBodyAndProgress(MineEditeActivity.this, tmpurl, tmpurl, headersMaps, null, new File(list.get(0).getPhotoPath()), new FileHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                                super.onSuccess(statusCode, responseString, errorMsg);
                                // Shows the local file straight away; getUserInfo then refreshes
                                // the cached profile from the server.
                                Utils_ImageLoader.loadImg(list.get(0).getPhotoPath(), im_kc_mine_head, true);
                                getUserInfo();
                            }

                            @Override
                            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, responseString, throwable);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
                    }

                    @Override
                    public void onHanlderFailure(int requestCode, String errorMsg) {

                    }
                });
                break;
            // The toolbar's right text, set to "保存" in onCreate.
            case R.id.title_right_text:
                //保存
                final String fullName = tv_mine_name.getText().toString();
                final String title = tv_mine_intro.getText().toString();

                // Blank fields stop the save before any request is made; modifyMine repeats the
                // check with its own messages.
                if (TextUtils.isEmpty(fullName)||TextUtils.isEmpty(title)){
                    showToast("请补全信息");
                    break;
                }
                modifyMine(fullName, title);
                break;
        }
    }

    //是否全部由空格组成
    private boolean compareToStr(String string){
        int strlen=string.length();
        String distStr = "";
        for(int i = 0; i<strlen;i++)
            distStr+=" ";

        if( string.equals(distStr) ){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 保存用户名称和简介
     *
     * @param fullName
     * @param title
     */
    public void modifyMine(final String fullName, final String title) {
        // Values are added only as each check passes, and the request is sent only once name and
        // intro are both valid.
        Map<String, Object> mapEntity = new HashMap<String, Object>();

        if (TextUtils.isEmpty(fullName)) {
            Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
        } else {
            if (this.compareToStr(fullName)){
                Toast.makeText(this, "姓名不能为空字符", Toast.LENGTH_SHORT).show();
            }else {
                mapEntity.put("fullName", fullName);
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(this, "自我介绍不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (this.compareToStr(title)){
                        Toast.makeText(this, "自我介绍不能为空字符", Toast.LENGTH_SHORT).show();
                    }else {
                        mapEntity.put("title", title);
                        String url="https://api-answers.learnhub.example/v1/zhida/accounts";
                        OKHttpUtil.getInstance().put(this, url, mapEntity, new TextHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                                super.onSuccess(statusCode, responseString, errorMsg);
                                // Only 204 counts as saved; any other status reaching onSuccess
                                // leaves the cache and the screen unchanged.
                                if (statusCode == 204) {
                                    try {
                                        // The cache is updated only after the server accepts, so
                                        // later screens read the new values.
                                        UserInfo.getUserInfo().setFullName(fullName);
                                        UserInfo.getUserInfo().setTitle(title);
                                        MineEditeActivity.this.finish();
                                        showToast("修改成功");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                loadingDialog.show();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, responseString, throwable);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Fetches the current user and replaces the cached UserInfo. The cached token is copied onto
     * the new object and it is marked logged in, so later requests keep sending the same Token.
     */
    public void getUserInfo() {
        String url="https://api-answers.learnhub.example/v1/zhida/accounts/currentuser";
        OKHttpUtil.getInstance().get(this, url, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    // A parse failure lands in the catch, and the cached user stays as it was.
                    UserInfo userInfo = HttpJsonCommonParser.getResponse(responseString, UserInfo.class);
                    userInfo.setToken(UserInfo.getUserInfo().getToken());
                    userInfo.setLogin(true);
                    if (userInfo != null) {
                        UserInfo.setUserInfo(userInfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }
        });
    }

}
