/*
 * Drafts screen that only hosts MineWorksLocalFragment: onCreate sets the layout and title, then
 * initData places the fragment in the layout's container.
 */
package cn.zalterix.kachang.mine.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.mine.fragment.MineWorksLocalFragment;

/**
 * 本地作品页面
 */
public class MineLocalWorksActivity extends BaseToolBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_local_works);
        setTitleName(true,"我的草稿");
        initData();
    }

    /**
     * 初始化布局
     */
    private void initData() {
        // replace removes any fragment already added to fragment_local_work, so after each
        // onCreate the container holds just this new instance. The arguments bundle is empty.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        MineWorksLocalFragment localWorksFragment = new MineWorksLocalFragment();
        Bundle bundle = new Bundle();
        localWorksFragment.setArguments(bundle);
        transaction.replace(R.id.fragment_local_work, localWorksFragment);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
