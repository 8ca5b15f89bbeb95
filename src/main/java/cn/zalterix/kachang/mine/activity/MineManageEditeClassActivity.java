/*
 * Adds, renames or deletes one category tag. With a "workclass" extra the screen edits that tag:
 * it fills the field with the tag's name and shows a delete icon. Without it, the screen adds a
 * new tag. The field rejects listed punctuation and characters outside the ranges isEmojiCharacter
 * accepts, and caps length at 15. Saving or deleting posts a form; on HTTP 200 the screen sets
 * RESULT_OK and finishes, which makes the list screen reload.
 */
package cn.zalterix.kachang.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.model.WorkClassBean;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 管理分类标签编辑页面
 */
public class MineManageEditeClassActivity extends BaseToolBarActivity {

    EditText et_mine_class;
    WorkClassBean workclass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_manage_edite_class);
        et_mine_class = (EditText) findView(R.id.et_mine_class);
        Intent intent = getIntent();
        if (intent.hasExtra("workclass")) {
            workclass = (WorkClassBean) intent.getSerializableExtra("workclass");
        }
        if (workclass == null) {
            setTitleName(true, "添加分类标签");
        } else {
            setTitleName(true, "管理分类标签");
            setRightIcon(true, R.drawable.kc_mine_works_tab_delete);
            // The field starts with the current name, so saving without changes sends the same
            // name back as a rename.
            et_mine_class.setText("" + workclass.getTagName());
        }
        setEditTextInhibitInputSpeChat(et_mine_class);
        // This text is the save action; onClick receives it as title_right_text.
        setTitleRightText("保存");
    }

    /**
     * @return 特殊字符剔除
     * @throws PatternSyntaxException
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // Each character in the class is removed: slash, colon, asterisk, question mark, angle
        // brackets, bar, double quote, newline and tab. For example, "a/b*c" becomes "abc".
        String regEx = "[/\\:*?<>|\"\n\t]";    //要过滤掉的字符
        //Pattern是一个正则表达式经编译后的表现模式
        Pattern p = Pattern.compile(regEx);
        //一个Pattern对象里面可以得到一个Matcher对象，他将给定的输入与此模式进行匹配
        Matcher m = p.matcher(str);
        return m.replaceAll("");

    }

    /**
     * 过滤非法字符
     */
    private void setEditTextInhibitInputSpeChat(EditText editText) {

        // An InputFilter's return value replaces the inserted text: null keeps it as typed, while
        // "" drops it.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend) {

                // A single one of these ASCII or full-width marks rejects the whole insertion, not
                // just that mark. For example, pasting "ab!" adds nothing.
                String regexStr = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(regexStr);
                Matcher matcher = pattern.matcher(src.toString());
                String str = null;
                // Only the inserted text src is checked, not the existing content in dest.
                // containsEmoji also rejects any character outside the accepted ranges.
                if (matcher.find() || containsEmoji(src.toString())) {

                    Toast.makeText(MineManageEditeClassActivity.this, "请勿输入非法字符", Toast.LENGTH_SHORT).show();
                    str = "";
                }
                return str;
            }
        };
        // Filters run in array order, so the 15-character cap applies to text that already passed
        // the character filter.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(15)});
    }

    /**
     * 检测是否有emoji表情
     *
     * @param source
     * @return
     */
    public boolean containsEmoji(String source) {
        // Returns true at the first char that isEmojiCharacter rejects; an empty string returns
        // false.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是Emoji
     *
     * @param codePoint 比较的单个字符
     * @return
     */
    private static boolean isEmojiCharacter(char codePoint) {
        // Accepts NUL, tab, newline, carriage return and the ranges 0x20–0xD7FF and 0xE000–0xFFFD.
        // A char is one UTF-16 unit, so surrogate halves 0xD800–0xDFFF are rejected. Those halves
        // encode characters above U+FFFF, such as most emoji. Other control characters, 0xFFFE and
        // 0xFFFF are rejected too.
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_right_text:
                String name = et_mine_class.getText().toString();
                // Re-checks the whole text, because the input filter only saw each insertion
                // separately. An empty name is not stopped here.
                if (containsEmoji(name)) {
                    Toast.makeText(MineManageEditeClassActivity.this, "请勿输入非法字符", Toast.LENGTH_SHORT).show();
                    return;
                }
                // workclass holds the mode set in onCreate: null adds a new tag, otherwise the tag
                // is renamed by its id.
                if (workclass == null) {
                    addLabel(name);
                } else {
                    updateLabel(workclass.getTagId(), name);
                }
                break;
            case R.id.title_right_icon:
                // The delete icon is shown only in edit mode, and the null check keeps a tap with
                // no tag from sending a request.
                if (workclass != null) {
                    deleteLabel(workclass.getTagId());
                }
                break;
        }
    }

    /**
     * 添加标签
     *
     * @param tagName
     */
    public void addLabel(String tagName) {
        // Type "2" matches the type the list screen queries with.
        Map<String, String> paramsEntity = new HashMap<>();
        paramsEntity.put("token", UserInfo.getUserInfo().getToken());
        paramsEntity.put("tagName", tagName);
        paramsEntity.put("type", "2");
        OKHttpUtil.getInstance().postForm(this, "https://api.service.example/workClass/add", paramsEntity,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseString, String errorMsg) {
                        super.onSuccess(statusCode, responseString, errorMsg);
                        // Only HTTP 200 counts as success; any other status leaves the screen open
                        // so the user can retry.
                        if (statusCode == 200) {
                            // RESULT_OK is set before finish so the list screen's onActivityResult
                            // receives it and reloads.
                            setResult(RESULT_OK);
                            finish();
                            showToast("添加成功");
                        }
                    }
                });
    }

    /**
     * 更新标签
     *
     * @param tagId
     */
    public void updateLabel(String tagId, String tagName) {
        Map<String, String> paramsEntity = new HashMap<>();
        paramsEntity.put("token", UserInfo.getUserInfo().getToken());
        paramsEntity.put("tagName", tagName);
        paramsEntity.put("tagId", tagId + "");
        OKHttpUtil.getInstance().postForm(this, "https://api.service.example/workClass/update", paramsEntity,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseString, String errorMsg) {
                        super.onSuccess(statusCode, responseString, errorMsg);
                        // Same success rule as addLabel: the result is set before finishing so the
                        // list reloads.
                        if (statusCode == 200) {
                            setResult(RESULT_OK);
                            finish();
                            showToast("修改成功");
                        }
                    }
                });
    }

    /**
     * 删除标签
     *
     * @param tagId
     */
    public void deleteLabel(String tagId) {
        Map<String, String> paramsEntity = new HashMap<>();
        paramsEntity.put("token", UserInfo.getUserInfo().getToken());
        paramsEntity.put("tagId", tagId + "");
        OKHttpUtil.getInstance().postForm(this, "https://api.service.example/workClass/remove", paramsEntity,
                new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, responseString, throwable);
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseString, String errorMsg) {
                        super.onSuccess(statusCode, responseString, errorMsg);
                        // Same success rule as addLabel; after removal the list screen reloads
                        // without this tag.
                        if (statusCode == 200) {
                            setResult(RESULT_OK);
                            finish();
                            showToast("删除成功");
                        }
                    }
                });
    }
}
