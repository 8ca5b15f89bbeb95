package cn.zalterix.kachang.common.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalterix.kachang.R;

/**
 * Fragment counterpart of BaseToolBarActivity. The fragment's layout holds the same toolbar
 * (toolbar, linear_title_back, title_back_text, title_name); initToolbar binds it, and clicks on
 * the back area and the back text reach onClick.
 */
public class BaseToolBarFragment extends BaseFragment implements View.OnClickListener {

    protected Toolbar toolBar;
    private LinearLayout linear_title_back;
    private TextView title_back_text;
    private TextView titleName;

    protected void initToolbar(View view) {
        toolBar = (Toolbar) view.findViewById(R.id.toolbar);
        linear_title_back = (LinearLayout) view.findViewById(R.id.linear_title_back);
        title_back_text = (TextView) view.findViewById(R.id.title_back_text);
        titleName = (TextView) view.findViewById(R.id.title_name);

        linear_title_back.setOnClickListener(this);
        title_back_text.setOnClickListener(this);
        // The centred titleName is the title; the Toolbar's own stays empty.
        toolBar.setTitle("");
    }

    /**
     * Runs each time the view has been created, to fill it (e.g. load the page).
     */
    protected void initViewData() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewData();
    }

    protected void setTitleName(String title) {
        titleName.setText(title);
    }

    protected void showBack(boolean isShow) {
        linear_title_back.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected void setTitleBackText(boolean isShowBackText, String backText) {
        title_back_text.setVisibility(isShowBackText ? View.VISIBLE : View.GONE);
        title_back_text.setText(backText);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Back key from the hosting activity. Returns true when the fragment used it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
