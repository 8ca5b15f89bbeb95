/*
 * Lets the user type one work class or tag name and sends it to the server, picking the endpoint
 * from the "flag" extra read in onCreate. The keyboard opens in onResume, and hideSoftKeyboard
 * dismisses it before each way out, whether the title-bar back image or the system back key.
 * Pressing the confirm text checks the input, then addWorkClassOrTag builds the request map and
 * closes the screen only when the server replies with status 200.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClassOrTagActivity extends BaseFragmentActivity {


    private ImageView back;
    private EditText editText;
    private TextView sure;
    private String title = "";
    /**
     * Holds the "flag" extra; only the exact value "class" routes to the class endpoint, and a
     * missing extra leaves it empty, so tags are used.
     */
    private String flag = "";
    /**
     * Request parameters of the latest add request, replaced on each call to addWorkClassOrTag.
     */
    Map<String, String> map = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_title);

        // Resize mode, so the layout shrinks above the keyboard opened in onResume instead of
        // being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        editText = (EditText) findViewById(R.id.edit_title);

        if (getIntent().hasExtra("flag")) {
            flag = getIntent().getStringExtra("flag");
        }

        back = (ImageView) findViewById(R.id.back_title);
        back.setOnClickListener(this);
        sure = (TextView) findViewById(R.id.sure_title);
        sure.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the keyboard on the edit field each time the screen comes to the front, so the
        // user can type at once.
        Utils.showSystemKeyBoard(this, editText);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed; every other key returns false and is reported as not
        // handled.
        boolean flag = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:// 点击系统返回键
                hideSoftKeyboard();
                finish();
                flag = true;
                break;
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.back_title) {
            hideSoftKeyboard();
            finish();
        } else if (v.getId() == R.id.sure_title) {
            hideSoftKeyboard();
            // Rejects empty text and any text with a space character, so "my tag" shows the toast
            // while "mytag" is sent; other whitespace such as tabs is not checked.
            if (!"".equals(editText.getText().toString()) && !editText.getText().toString().contains(" ")) {
                if ("class".equals(flag)) {
                    addWorkClassOrTag(1);
                } else {
                    addWorkClassOrTag(0);
                }
            } else {
                Toast.makeText(this, "不能为空或包含空字符！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 添加分类\标签
     *
     * @param type 1 为分类，其他为标签
     */
    private void addWorkClassOrTag(int type) {

        String url;
        if (type == 1) {
            url = "https://api.sample.example/workClass/add";
        } else {
            url = "https://api.sample.example/workTag/add";
        }

        // The "type" parameter is always "2" whatever the type argument is, because the argument
        // only chooses the URL. The token comes from AppContext.loginBean, so a login must have
        // filled it first.
        map = new HashMap<String, String>();
        map.put("tagName", editText.getText().toString());
        map.put("type", "2");
        map.put("token", AppContext.loginBean.getData().getResult().getToken());

        Log.e("YuanChuangFragment-----", editText.getText().toString());

        OKHttpUtil.getInstance().get(this, url, map, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                Log.e("YuanChuangFragment-----", responseString);

                try {
                    JSONObject jo = new JSONObject(responseString);

                    // The server's msg is shown for any reply that parses, success or not.
                    Toast.makeText(ClassOrTagActivity.this, jo.getString("msg"), Toast.LENGTH_LONG).show();

                    // The status arrives as a string and is parsed here; a missing key or a
                    // non-numeric value throws into the catch below and leaves the screen open.
                    if (200 == Integer.parseInt(jo.getString("status"))) {
                        finish();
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


    private void hideSoftKeyboard() {

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view that has a window token there is nothing to hide, so the call is
        // skipped.
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
