/*
 * Hosts the app's home screen: a five-tab bottom bar above a pager of four fragments, where the
 * middle tab opens a creation menu instead of a page. onCreate records the screen width, warns
 * when there is no network, registers a connectivity receiver that onDestroy unregisters, then
 * builds views, tabs and pages in that order. Tab clicks move the pager and the selection
 * highlight. The middle tab either asks the user to bind a phone number or shows a popup whose
 * choice reaches menuToDo, which for two entries runs a photo picker that opens an editor. Each
 * resume also registers an update check that can offer a download dialog.
 */
package cn.zalterix.kachang.common.activity.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseActivity;
import cn.zalterix.kachang.common.fragment.base.BaseWebViewFragment;
import cn.zalterix.kachang.common.model.ToolBarInfo;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.faxian.fragment.FaXianFragment;
import cn.zalterix.kachang.ketang.fragment.KeTangMainFragment;
import cn.zalterix.kachang.mine.fragment.MineFragment;
import cn.zalterix.kachang.zhida.fragment.ZhidaMainFragment;
import cn.zalterix.kachang.zhida.widget.XunkePopWindowMenu;

import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;
import com.zalterix.log.alert.Alert;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.photoviewer.GalleryFinal;
import com.zalterix.sdk.photoviewer.model.PhotoInfo;
import com.zalterix.sdk.photoviewer.utils.PhotoViewerUtils;
import com.zalterix.sdk.ui.pickerview.listener.CallBackListener;
import com.zalterix.sdk.ui.util.ConfirmDialogUtil;
import com.zalterix.sdk.xuanke.activity.AddNewActivity;
import com.zalterix.sdk.xuanke.activity.AddNewVoiceActivity;
import com.zalterix.sdk.xuanke.activity.VoiceBroadcastActivity;
import com.zalterix.sdk.xuanke.bean.PgyUpdateMsg;
import com.zalterix.sdk.xuanke.broadcast.MyReceiver;
import com.zalterix.sdk.xuanke.data.AppContext;
import com.zalterix.sdk.xuanke.utils.CommonUtil;
import com.zalterix.sdk.xuanke.viewpager.ContentViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * APP主页，底部导航切换各个fragment页面
 */
public class MainActivity extends BaseActivity {
    private LinearLayout linear_kc_main_bottombar;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so these two calls must
     * stay paired.
     */
    private MyReceiver myReceiver;

    //下边导航条布局
    private LinearLayout bottomBar;

    /**
     * One view per bottom-bar tab, index-matched to toolBarInfos; tab index 2 has no pager page,
     * so tab indices and page indices differ above 1.
     */
    private View[] tabViews = new View[5];

    //当前点击按钮id
    private int last_position = 0;

    /**
     * Icon, text and text-color resources for the five tabs, built in onCreate before initTabs
     * reads them by the same index.
     */
    private ToolBarInfo[] toolBarInfos;

    //fragment集合
    private List<Fragment> content_list = null;

    /**
     * Shows content_list; its current item is a page index from 0 to 3, not a tab index.
     */
    private ContentViewPager contentViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_common_main);

        this.setStatusBarColor(R.color.c_kc_333333);

        toolBarInfos = new ToolBarInfo[]{
                new ToolBarInfo(R.drawable.kc_common_gc_selector, getString(R.string.kc_str_find), R.drawable.kc_common_homepage_textcolor),
                new ToolBarInfo(R.drawable.kc_common_zd_selector, getString(R.string.kc_str_square), R.drawable.kc_common_homepage_textcolor),
                new ToolBarInfo(R.drawable.kc_common_tabbar_add, getString(R.string.kc_str_menu), R.drawable.kc_common_homepage_textcolor),
                new ToolBarInfo(R.drawable.kc_common_sq_selector, getString(R.string.kc_str_community), R.drawable.kc_common_homepage_textcolor),
                new ToolBarInfo(R.drawable.kc_common_wd_selector, getString(R.string.kc_str_mine), R.drawable.kc_common_homepage_textcolor)};

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Stores the pixel width in the static AppContext.screenWidth, which any code in the
        // process can read.
        AppContext.screenWidth=dm.widthPixels;
        // Shows the no-network dialog at most once per creation; later connectivity changes are
        // delivered to the receiver registered below.
        checkNetState();

        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        myReceiver = new MyReceiver();
        registerReceiver(myReceiver, intentFilter);

        // initView must run first because initTabs adds tab views into bottomBar and initData sets
        // the adapter on contentViewPager, both looked up there.
        this.initView();
        this.initTabs();
        this.initData();
    }

    /**
     * Inflates one item layout per tab, fills its icon and text from toolBarInfos, and adds it to
     * bottomBar with weight 1 so the five tabs share the width equally. The middle tab (index 2)
     * hides its text and shows only the icon. Each tab gets a listener holding its own index.
     * After the loop the tab at last_position, initially 0, is marked selected so that tab starts
     * in the selected state.
     */
    private void initTabs() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < this.tabViews.length; i++) {
            this.tabViews[i] = inflater.inflate(R.layout.item_common_bottom_bar, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //自动平分子元素
            params.weight = 1;

            ImageView img_bottom_icon = (ImageView) this.tabViews[i].findViewById(R.id.img_bottom_icon);
            TextView tv_bottom_text = (TextView) this.tabViews[i].findViewById(R.id.tv_bottom_text);

            img_bottom_icon.setImageResource(toolBarInfos[i].getDrawableId());
            tv_bottom_text.setText(toolBarInfos[i].getText());

            if (i == 2) {
                tv_bottom_text.setVisibility(View.GONE);
            }

            this.bottomBar.addView(this.tabViews[i], params);
            this.tabViews[i].setOnClickListener(new bottomClickListener(i));
        }
        tabViews[last_position].setSelected(true);
    }

    private void initView() {
        this.linear_kc_main_bottombar = findView(R.id.linear_kc_main_bottombar);
        this.bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
        contentViewPager = (ContentViewPager) findViewById(R.id.content_viewpager);

    }

    /**
     * Builds four pages for five tabs, because the middle tab has no page.
     * setOffscreenPageLimit(3) keeps the other three pages alive next to the current one, so
     * switching tabs does not destroy any of them.
     */
    private void initData() {
        content_list = new ArrayList<Fragment>();
        content_list.add(new FaXianFragment());
        content_list.add(new ZhidaMainFragment());
        content_list.add(new KeTangMainFragment());
        content_list.add(new MineFragment());

        contentViewPager.setOffscreenPageLimit(3);
        contentViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return content_list.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The fragment manager hands back its own fragments after a restore; keep those.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // Writing the returned fragment back keeps content_list pointing at the instance
                // actually shown, which onBackPressed relies on when it looks up the current
                // page's fragment.
                content_list.set(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return content_list.size();
            }

        });
        contentViewPager.setCurrentItem(0);

    }

    /**
     * 检查网络状态
     */
    private void checkNetState() {
        //对话框：网络设置
        if (!CommonUtil.isNetWork(this)) {
            // Built only when CommonUtil.isNetWork reports no network. The neutral button has an
            // empty handler and just closes the dialog; the negative one opens system settings.
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage("当前网络不可用！");
            builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // 跳转到网络设置界面
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        // 3.0以上，打开设置界面
                        startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                    } else {
                        // On API 10 and below (GINGERBREAD_MR1 is 10), the wireless settings
                        // screen is opened instead of the general one.
                        startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Handles a choice from the creation popup: 1 and 2 run the photo picker and then open
     * AddNewActivity or AddNewVoiceActivity, 3 shows a stay-tuned toast, and 4 opens
     * VoiceBroadcastActivity with "new" set to "0". Any other id does nothing.
     */
    private void menuToDo(int menuId) {
        switch (menuId) {
            case 1:
                jumpWhichToOpen(0);
                break;
            case 2:
                jumpWhichToOpen(1);
                break;
            case 3:
                Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Intent intent_voiceinfo = new Intent(this, VoiceBroadcastActivity.class);
                intent_voiceinfo.putExtra("new", "0");
                startActivity(intent_voiceinfo);
                break;

        }
    }

    //选择图片后进入新建页面或新建语音页面
    private void jumpWhichToOpen(final int classType) {
        // classType 0 leads to AddNewActivity and any other value to AddNewVoiceActivity; menuToDo
        // passes only 0 or 1. The failure callback is empty, so a picker error shows nothing.
        PhotoViewerUtils.openMultSelct(true,150,20, null, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int requestCode, List<PhotoInfo> resultList) {
                // With at least one photo, the list goes to the next screen as the "photo_list"
                // extra along with an empty "workId" and "new" set to "0"; an empty list only
                // shows the must-select-one toast.
                if (resultList.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("photo_list", (Serializable) resultList);
                    intent.putExtra("workId", "");
                    intent.putExtra("new", "0");
                    if (classType == 0) {
                        intent.setClass(MainActivity.this, AddNewActivity.class);
                    } else {
                        intent.setClass(MainActivity.this, AddNewVoiceActivity.class);
                    }
                    startActivity(intent);
                } else {
                    Alert.showToast(MainActivity.this, getString(R.string.must_select_one));
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate; each runs once per instance, so
        // registration and unregistration stay balanced.
        unregisterReceiver(myReceiver);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the update check repeats each time the screen returns to the
        // foreground.
        PgyUpdateManager.register(this, "YOUR_PGYER_APP_ID",
                new UpdateManagerListener() {
                    @Override
                    public void onUpdateAvailable(String result) {
                        try {
                            final AlertDialog.Builder alterDialog = new AlertDialog.Builder(MainActivity.this);
                            // Parsing or dialog errors land in the catch below, which only prints
                            // the stack trace, so no dialog appears.
                            final PgyUpdateMsg pgyUpdateMsg = HttpJsonCommonParser.getResponse(result, PgyUpdateMsg.class);

                            alterDialog.setTitle("有新版本更新，是否下载？");
                            // The release note is shown only when the parsed data is present;
                            // otherwise the dialog has just the title.
                            if (pgyUpdateMsg.getData() != null) {
                                alterDialog.setMessage(pgyUpdateMsg.getData().getReleaseNote());
                            }
                            // Not cancelable, so back or an outside touch won't close it and the
                            // user must pick one of the two buttons.
                            alterDialog.setCancelable(false);
                            alterDialog.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // The download starts only when the reply code is 0
                                            // and data is present; otherwise confirming just
                                            // closes the dialog.
                                            if (pgyUpdateMsg.getCode() == 0&& pgyUpdateMsg.getData() != null) {
                                                String url = pgyUpdateMsg.getData().getDownloadURL();
                                                UpdateManagerListener.startDownloadTask(MainActivity.this, url);
                                            }
                                        }
                                    });
                            alterDialog.setNegativeButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.cancel();
                                        }
                                    });
                            alterDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNoUpdateAvailable() {
                    }
                });
    }

    /**
     * Both hide and show act only while page 2 (KeTangMainFragment, reached from tab 3) is
     * current; on other pages they do nothing.
     */
    public void hideBottomBar() {
        if (contentViewPager.getCurrentItem() == 2) {
            linear_kc_main_bottombar.setVisibility(View.GONE);
        }
    }

    public void showBottomBar() {
        if (contentViewPager.getCurrentItem() == 2) {
            linear_kc_main_bottombar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The pager's current item indexes content_list directly since both use page indices. For
        // a BaseWebViewFragment, its onKeyDown(0, null) result decides: false sends the user to
        // the home screen, true leaves everything as is. Any other fragment always goes home, so
        // this activity moves to the background rather than finishing.
        Fragment fragment = content_list.get(contentViewPager.getCurrentItem());
        if (fragment != null && fragment instanceof BaseWebViewFragment) {
            boolean iscanBack = ((BaseWebViewFragment) fragment).onKeyDown(0, null);
            if (!iscanBack) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                startActivity(i);
            }
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }

    }

    /**
     * Click handler bound to one tab index, given at construction in initTabs.
     */
    private class bottomClickListener implements View.OnClickListener {
        private int pos;

        public bottomClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            // The middle tab never changes the page or the selection highlight.
            if (pos == 2) {
                // An empty mobile number leads to a bind-phone confirm dialog, and only its
                // onSuccess acts, by opening LoginPhoneBindActivity.
                if (TextUtils.isEmpty(UserInfo.getUserInfo().getMobile())) {
                    ConfirmDialogUtil.getInstance(MainActivity.this).showConfirm("咖场", "是否绑定手机号？", new String[]{"取消", "确定"}, new CallBackListener() {
                        @Override
                        public void onSuccess() {
                            MainActivity.this.startActivity(new Intent(MainActivity.this, LoginPhoneBindActivity.class));
                        }

                        @Override
                        public void onSuccess(String message) {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                } else {
                    // The popup reports the chosen entry through touchPoi, which is handed to
                    // menuToDo as a menu id.
                    new XunkePopWindowMenu(MainActivity.this).showPopWindow(view, new XunkePopWindowMenu.CallBackListener() {
                        @Override
                        public void touchPoi(int poi) {
                            menuToDo(poi);
                        }
                    });
                }

            } else {
                // Maps a tab index to a page index by skipping the middle tab: tabs 0 and 1 map to
                // pages 0 and 1, tab 3 to page 2, tab 4 to page 3.
                int page = pos;
                if (pos > 1) {
                    --page;
                }
                contentViewPager.setCurrentItem(page);
                // last_position stores the tab index, not the page, so this clears the previous
                // tab's highlight before selecting the clicked one.
                tabViews[last_position].setSelected(false);
                MainActivity.this.tabViews[pos].setSelected(true);
                MainActivity.this.last_position = pos;
            }
        }
    }
}
