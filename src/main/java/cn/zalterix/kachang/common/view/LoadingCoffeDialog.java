package cn.zalterix.kachang.common.view;

import android.app.Dialog;
import android.content.Context;

import cn.zalterix.kachang.R;

/**
 * The app's loading spinner, shown over a screen while a request or an upload runs.
 */
public class LoadingCoffeDialog extends Dialog {

    public LoadingCoffeDialog(Context context) {
        super(context, R.style.loading_dialog_style);
        setContentView(R.layout.view_common_loading_coffe);
    }
}
