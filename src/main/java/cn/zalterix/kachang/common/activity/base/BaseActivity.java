package cn.zalterix.kachang.common.activity.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import cn.zalterix.kachang.common.utils.ActivityManagerUtils;
import cn.zalterix.kachang.common.view.LoadingCoffeDialog;

/**
 * Base of the app's activities: a ready loading dialog, view lookup and toast helpers, and
 * registration with ActivityManagerUtils so that logout can finish every screen.
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;
    /** Created in onCreate, so subclasses can show it right after super.onCreate. */
    protected LoadingCoffeDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        loadingDialog = new LoadingCoffeDialog(this);
        ActivityManagerUtils.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ActivityManagerUtils.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Colours the status bar (Android 5.0 and later; earlier versions keep theirs).
     */
    protected void setStatusBarColor(int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, colorRes));
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    protected View getView(int id) {
        return findViewById(id);
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
