/*
 * Shows the user's works in a pager with one tab per work class, behind a first tab labelled "全部"
 * that is always present. onCreate builds that single page at once so the pager and
 * TabPageIndicator have content, then getWorkClass asks the server for up to 100 classes. On a 200
 * status the response fills the shared list and initClassData rebuilds the fragment list, one
 * MineWorksFragment per class, each given its tab name under the "square" argument key. The inner
 * adapter reads that same fragment list, so the list must be rebuilt before either
 * notifyDataSetChanged call. The class-label button opens a popup over the class list, and a
 * RESULT_OK return from another activity reloads the classes.
 */
package cn.zalterix.kachang.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.activity.base.BaseToolBarActivity;
import cn.zalterix.kachang.common.model.UserInfo;
import cn.zalterix.kachang.common.model.WorkClass;
import cn.zalterix.kachang.common.model.WorkClassBean;
import cn.zalterix.kachang.common.view.TabPageIndicator;
import cn.zalterix.kachang.common.viewpager.NoScrollViewPager;
import cn.zalterix.kachang.mine.fragment.MineWorksFragment;
import cn.zalterix.kachang.mine.widget.PopupWindowClassLabel;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineWorksActivity extends BaseToolBarActivity {
    private ImageView m_class_label;
    private NoScrollViewPager xinwen_viewpage;
    private List<Fragment> xinwen_framentlist;
    XinWenFragmentAdapter fragmentAdapter;
    TabPageIndicator indicator;

    /**
     * Request parameters; getWorkClass replaces the whole map on each call.
     */
    private Map<String, String> map = null;
    /**
     * Sent as pageNumber; the shown code never changes it from 0, so every request asks for the
     * first page.
     */
    private int page = 0;
    /**
     * Classes from the last response, shared with the popup in onClick; initClassData takes it to
     * build the pages.
     */
    private ArrayList<WorkClassBean> list = new ArrayList<>();

    PopupWindowClassLabel popupWindowClassLabel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_works);
        setTitleName(true, "我的作品");
        m_class_label = findView(R.id.m_class_label);
        xinwen_viewpage = (NoScrollViewPager) findViewById(R.id.xinwen_viewpager);

        popupWindowClassLabel = new PopupWindowClassLabel(this, xinwen_viewpage);

        xinwen_framentlist = new ArrayList<>();
        MineWorksFragment allFragment = new MineWorksFragment();
        Bundle allBundle = new Bundle();
        allBundle.putString("square","全部");
        allFragment.setArguments(allBundle);
        xinwen_framentlist.add(allFragment);
        fragmentAdapter = new XinWenFragmentAdapter(getSupportFragmentManager());
        xinwen_viewpage.setAdapter(fragmentAdapter);
        // Keeps up to two pages on each side of the current one alive, so nearby class pages are
        // not rebuilt on every swipe.
        xinwen_viewpage.setOffscreenPageLimit(2);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(xinwen_viewpage);
        m_class_label.setOnClickListener(this);
        getWorkClass();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.m_class_label){
            // Page 0 is the fixed first tab, which has no entry in list, so page n maps to list
            // index n-1; pages 0 and 1 both give index 0, and page 3 gives 2.
            int pos = 0;
            if(xinwen_viewpage.getCurrentItem() >0 ){
                pos = xinwen_viewpage.getCurrentItem()-1;
            }
            popupWindowClassLabel.showPopupWindow(toolBar,list,pos);
        }
    }
    /**
     * 获取 作品 的所有分类
     */
    private void getWorkClass() {
        map = new HashMap<String, String>();

        map.put("pageNumber", String.valueOf(page));
        // At most 100 classes come back in one call; with page fixed at 0, classes past the first
        // 100 never get a tab.
        map.put("pageSize", String.valueOf(100));
        map.put("type", "2");
        map.put("token", UserInfo.getUserInfo().getToken());

        // The callback fires later, after onCreate has returned, so the pager first shows only the
        // initial page until the response rebuilds it.
        OKHttpUtil.getInstance().get(this, "https://api.works.example/workClass/query", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String originalResponse) {
                super.onSuccess(statusCode, responseString, originalResponse);
                Log.e("YuanChuangFragment-----", responseString);
                // Any exception from parsing or from the getData/getResult/getContent chain is
                // caught and only printed, so the pages built earlier stay in place.
                try {
                    WorkClass slb = HttpJsonCommonParser.getResponse(responseString, WorkClass.class);
                    if (200 == slb.getStatus()) {
                        list.clear();
                        // An empty content list still reaches initClassData, which then leaves
                        // only the first tab.
                        if (slb.getData().getResult().getContent().size() > 0) {
                            list.addAll(slb.getData().getResult().getContent());
                        }
                        initClassData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, String error_msg, Throwable throwable) {
                super.onFailure(statusCode, error_msg, throwable);


            }
        });
    }

    private void initClassData(List<WorkClassBean> list) {
        // Building from scratch keeps repeated reloads from stacking duplicate tabs; three classes
        // give four pages.
        xinwen_framentlist.clear();
        MineWorksFragment allFragment = new MineWorksFragment();
        Bundle allBundle = new Bundle();
        allBundle.putString("square","全部");
        allFragment.setArguments(allBundle);
        xinwen_framentlist.add(allFragment);
        for (WorkClassBean workClassBean : list) {
            MineWorksFragment classFragment = new MineWorksFragment();
            Bundle classBundle = new Bundle();
            // The tag name is both the fragment's argument and, through getPageTitle, its tab
            // text.
            classBundle.putString("square",workClassBean.getTagName());
            classFragment.setArguments(classBundle);
            xinwen_framentlist.add(classFragment);
        }
        // The adapter is refreshed before the indicator, which builds its tabs from the adapter's
        // count and titles.
        fragmentAdapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code reloads the classes; only the result code is checked.
        if (resultCode == RESULT_OK){
            getWorkClass();
        }
    }

    class XinWenFragmentAdapter extends FragmentPagerAdapter {

        public XinWenFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return xinwen_framentlist.get(position);
        }

        @Override
        public int getCount() {
            return xinwen_framentlist.size();
        }

        // initClassData builds new fragments, so every page is rebuilt on notifyDataSetChanged
        // and each fragment gets its own id (a renamed or removed class keeps no stale page).
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter finds an already added fragment by this id, so a position-based
            // id would hand back the old fragment at that slot instead of the new instance.
            return System.identityHashCode(xinwen_framentlist.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Bundle bundle = xinwen_framentlist.get(position).getArguments();
            // A null tag name still passes containsKey and gives a null title; the fallback text
            // is used only when the key is absent.
            if (bundle != null && bundle.containsKey("square")) {
                return bundle.getString("square");
            }
            return "标题";
        }
    }



}
