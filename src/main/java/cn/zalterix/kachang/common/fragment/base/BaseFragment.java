package cn.zalterix.kachang.common.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.zalterix.kachang.common.view.LoadingCoffeDialog;

/**
 * Base of the app's fragments: a loading dialog (from onCreate on) and view lookup.
 */
public class BaseFragment extends Fragment {

    protected LoadingCoffeDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingCoffeDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }
}
