/*
 * Lets the user edit the nickname passed in the "nickname" extra and returns a nickname to the
 * caller as a RESULT_OK result. The confirm button sends the typed name with the login token to
 * the update endpoint and finishes only when the reply's status is 200. The back button returns
 * the stored nickName, and the system back key returns whatever is in the field, saved or not.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.data.AppContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NickNameActivity extends Activity {
    private ImageView backButton;
    private EditText nickNameEditText;
    private String nickName = "";
    private TextView sure_nickname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_change_nickname);

        nickNameEditText = (EditText) findViewById(R.id.nickname_content_editText);
        backButton = (ImageView) findViewById(R.id.nickname_back_button);

        Intent intent = getIntent();
        nickName = intent.getStringExtra("nickname");
        nickNameEditText.setText(nickName);

        // Places the cursor after the prefilled nickname.
        if (!"".equals(nickName)) {
            nickNameEditText.setSelection(nickName.length());
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // nickName holds the incoming extra until a confirm tap overwrites it with the
                // typed text. That text is returned here even when its update was rejected.
                intent.putExtra("nickname", nickName);// 把返回数据存入Intent
                setResult(RESULT_OK, intent);// 设置返回数据
                finish();// 关闭Activity
            }
        });
        sure_nickname = (TextView) findViewById(R.id.sure_nickname);
        sure_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickName = nickNameEditText.getText().toString();
                updateInfo(nickName);
            }
        });

        // Moves the cursor to the end of the field whenever it holds text.
        String text = nickNameEditText.getText().toString();
        if (text.length() > 0) {
            Editable editable = nickNameEditText.getText();
            int len = editable.length();
            Selection.setSelection(editable, len);
        }
    }

    private void updateInfo(final String name) {
        // Only an exactly empty name is refused locally, so " " is sent. The token read requires
        // AppContext.loginBean to be set.
        if ("".equals(name)) {
            Toast.makeText(this, "昵称不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("nickName", name);
            map.put("token", AppContext.loginBean.getData().getResult().getToken());
            OKHttpUtil.getInstance().get(this, "https://api.service.example/user/updateInfo", map, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, responseString, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, String responseString, String errorMsg) {
                    super.onSuccess(statusCode, responseString, errorMsg);
                    // 服务器回了错误码（如 token 失效）就没有保存，提示后留在本页
                    try {
                        // "status" is read as a string and parsed, so a missing or non-numeric
                        // value throws, logs the stack trace and leaves the user on the page. A
                        // status of "401", for example, shows the server's msg instead.
                        JSONObject jo = new JSONObject(responseString);
                        if (200 != Integer.parseInt(jo.getString("status"))) {
                            Toast.makeText(NickNameActivity.this, jo.optString("msg"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    Toast.makeText(NickNameActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // Returns the field's text as it stands when the reply arrives.
                    intent.putExtra("nickname", nickNameEditText.getText().toString());// 把返回数据存入Intent
                    setResult(RESULT_OK, intent);// 设置返回数据
                    finish();// 关闭Activity
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("nickname", nickNameEditText.getText().toString());// 把返回数据存入Intent
        setResult(RESULT_OK, intent);// 设置返回数据
        finish();// 关闭Activity
    }
}
