/*
 * Lets the user edit a text passed in the "edit" extra and returns it. The field starts with that
 * text and the cursor at its end, and the soft keyboard opens on each resume. The confirm button
 * returns result code 1 with the text under "res" on the launching intent. The back button and the
 * back key close without setting a result.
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
 *   声音编辑界面
 */
public class VoiceBroadcastEditActivity extends BaseFragmentActivity{
        private EditText editText;
        private ImageView back;
        private TextView sure;
        private String title = "";
        private String text = "";
    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_edit_voice);
            // The window resizes for the keyboard instead of being covered by it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            editText = (EditText) findViewById(R.id.edit_ac);
            // Without the extra text is null and the field is left empty.
            text=getIntent().getStringExtra("edit");
            if(text!=null) {
                editText.setText(text);
                if (!"".equals(text)) {
                    // Places the cursor after the preset text.
                    editText.setSelection(text.length());
                }
        }
        back = (ImageView) findViewById(R.id.back_v);
        back.setOnClickListener(this);
        sure = (TextView) findViewById(R.id.sure_v);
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
        if(v.getId() == R.id.back_v){
            hideSoftKeyboard();
            finish();
        }else if(v.getId()==R.id.sure_v){
            hideSoftKeyboard();
            // The launching intent is reused, so the result still carries the "edit" extra beside
            // "res".
            Intent intent = getIntent();
            setResult(1,intent);
            intent.putExtra("res",editText.getText().toString());
            finish();

        }
    }
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE );
        // Without a focused view that holds a window token there is nothing to hide, so the call
        // is skipped.
        if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
