/*
 * Lets the user edit a text passed in the "edit" extra and sends it back. The field starts with
 * that text and the cursor at its end, and the soft keyboard is shown on each resume. The confirm
 * button returns result code 1 with the typed text under "res" on the incoming intent. The two
 * back buttons and the back key close without setting a result.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.utils.Utils;

/**
 *   编辑标题
 */
public class TitleEditActivity extends BaseFragmentActivity{
    private EditText editText;
    private ImageView back;
    private TextView sure;
    private TextView back_tv;
    private String title = "";
    private String text = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_title);
        // The window is resized when the keyboard opens instead of being covered by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editText = (EditText) findViewById(R.id.edit_title);
        // The "edit" extra is optional; without it text stays "", so setText never gets null.
        if(getIntent().hasExtra("edit")){
            text = getIntent().getStringExtra("edit");
        }
        editText.setText(text);
        if(!"".equals(text)){
            // Places the cursor after the preset text.
            editText.setSelection(text.length());
        }
        back = (ImageView) findViewById(R.id.back_title);
        back.setOnClickListener(this);
        back_tv = (TextView) findViewById(R.id.back_tv);
        back_tv.setOnClickListener(this);
        sure = (TextView) findViewById(R.id.sure_title);
        sure.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.showSystemKeyBoard( this, editText);
    }

    //返回键的事件处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideSoftKeyboard();
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId() == R.id.back_title){
            hideSoftKeyboard();
            finish();
        }else if (v.getId() == R.id.back_tv){
            hideSoftKeyboard();
            finish();
        }else if(v.getId()==R.id.sure_title){
            hideSoftKeyboard();
            // The result reuses the launching intent, so it also carries the original "edit" extra
            // next to "res".
            Intent intent = getIntent();
            setResult(1,intent);
            intent.putExtra("res",editText.getText().toString());
            finish();

        }
    }
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE );
        // Hiding needs a focused view's window token; with no focus the call is skipped.
        if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
