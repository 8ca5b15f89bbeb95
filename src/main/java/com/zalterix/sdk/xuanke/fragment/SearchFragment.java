/*
 * Builds a search screen that loads a first page of up to 15 search tags and shows them as
 * tappable chips, and has a search box plus a two-column, pull-to-refresh grid of search results.
 * Tapping a chip or submitting the search box starts SearchResultActivity with the keyword in the
 * "search_tag" extra. onCreateView inflates the layout and starts the tag request; the request's
 * callback fills the chip layout inside that already inflated view. Result pages share the
 * keyWord, page and list fields: load-more raises page before fetching, a failed fetch lowers it
 * again, and successful pages are appended to list, which the grid adapter also holds.
 */
package com.zalterix.sdk.xuanke.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.sdk.http.Interface.TextHttpResponseHandler;
import com.zalterix.sdk.http.utils.CacheType;
import com.zalterix.sdk.http.utils.HttpJsonCommonParser;
import com.zalterix.sdk.http.utils.OKHttpUtil;
import com.zalterix.sdk.refreshlayout.BGAMoocStyleRefreshViewHolder;
import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.activity.SearchResultActivity;
import com.zalterix.sdk.xuanke.adapter.MyAdapter;
import com.zalterix.sdk.xuanke.bean.SearchTagListBean;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;
import com.zalterix.sdk.xuanke.view.flowlayout.FlowLayout;
import com.zalterix.sdk.xuanke.view.flowlayout.TagAdapter;
import com.zalterix.sdk.xuanke.view.flowlayout.TagFlowLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Acts as the refresh layout's delegate, so pull-to-refresh and load-more gestures come back into
 * this class to drive the paged result requests.
 */
public class SearchFragment extends Fragment implements View.OnClickListener , BGARefreshLayout.BGARefreshLayoutDelegate {
    private BGARefreshLayout mRefreshLayout;
    private List<SearchTagListBean.OneData.TwoData> td;
    private View contentView;
    private List<SquareListBean.OneData.TwoData.ThreeData> list = null;
    private View view;
    private LinearLayout tag_ll;
    private TextView search_title;
    private InputMethodManager inputMethodManager;
    private TagFlowLayout mFlowLayout;
    private SearchView etSearch;
    private RecyclerView squareRv;
    private RelativeLayout nullLayout;
    private RelativeLayout data_layout;
    private int page = 0;
    private MyAdapter myAdapter;
    private String tag = "";
    private Map<String,String> map;
    private String keyWord = "";
    private String flag="";
    private String url="";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<>();
        // The arguments must carry a "flag" string, because geturl calls equals on it and a null
        // flag would throw there.
        flag=getArguments().getString("flag");
        url=geturl();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Maps flag to an endpoint: "tag" and "search" each pick one, and any other value returns
     * null.
     */
    private String geturl() {
        String url=null;
        if(flag.equals("tag")){
            url="https://api.vendor.example/workSearch/bytag";
         }else if(flag.equals("search")){
            url="https://api.vendor.example/workSearch/fuzzy";
         }
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = initView(inflater);
        return contentView;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Requests page 0 of the tag list with a page size of 15, then builds the chips from the
     * parsed result; this request also overwrites the url field.
     */
    private void getTagList() {
        Map<String, String> map = new HashMap<String, String>();
        url = "https://api.vendor.example/searchTag/query";
        map.put("pageNumber", "0");
        map.put("pageSize", "15");

        OKHttpUtil.getInstance().get(null, CacheType.CACHED_ELSE_NETWORK, url, map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    // The "status" field is parsed as an integer, so only a response whose status
                    // reads 200 is used; a missing or non-numeric status throws and is caught
                    // below, leaving the chips empty.
                    if(200 == Integer.parseInt(new JSONObject(responseString).getString("status"))){
                        SearchTagListBean lb = HttpJsonCommonParser.getResponse(responseString, SearchTagListBean.class);
                        td = lb.getData().getResult();
                        initView(td);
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
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
            }
        });
    }
    /**
     * Must run after initView(LayoutInflater) has set view, since every lookup here searches that
     * view; it is called from the tag request's success callback, which comes later.
     */
    private void initView(final List<SearchTagListBean.OneData.TwoData> td) {
        final LayoutInflater mInflater = LayoutInflater.from(getActivity());
        tag_ll = (LinearLayout) view.findViewWithTag(R.id.tag12_ll);
        search_title=(TextView) view.findViewById(R.id.search_title);
        mFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);

        // Each chip is a TextView inflated from popwindow_tag_item without attaching it, and the
        // flow layout adds it itself.
        mFlowLayout.setAdapter(new TagAdapter<SearchTagListBean.OneData.TwoData>(td) {
            @Override
            public View getView(FlowLayout parent, int position, SearchTagListBean.OneData.TwoData twoData) {
                TextView tv = (TextView) mInflater.inflate(R.layout.popwindow_tag_item, mFlowLayout, false);
                tv.setText(twoData.getTagName());
                return tv;
            }
        });
        /**
         * 标签点击事件
         */
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The position indexes the same td list given to the adapter, so the chip tapped
                // maps to its own tag name.
                keyWord = td.get(position).getTagName();
                Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                intent.putExtra("search_tag", keyWord);
                startActivity(intent);
                // Returning true reports the tap as consumed.
                return true;
            }
        });
        mFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
            }
        });
    }
    private View initView(LayoutInflater inflater) {
        // view is assigned before getTagList starts so that its callback can find the chip views
        // when the response arrives.
        view = inflater.inflate(R.layout.search_fragment, null, false);
        // Installs the hide-keyboard touch listeners across the whole search_layout subtree.
        setupUI(view.findViewById(R.id.search_layout));
        Log.i("test--", "tag_ll: " + tag_ll);
        getTagList();
        etSearch = (SearchView) view.findViewById(R.id.etSearch);
        etSearch.setPadding(-30, 0, 0, -5);
        if (etSearch != null) {
            try {     //--拿到字节码
                Class<?> argClass = etSearch.getClass();
                //--指定某个私有属性,mSearchPlate是搜索框父布局的名字
                Field ownField = argClass.getDeclaredField("mSearchPlate");
                //--暴力反射,只有暴力反射才能拿到私有属性
                ownField.setAccessible(true);
                // If the field lookup or the read fails, the exception is caught and the search
                // plate keeps its default background.
                View searchPlate = (View) ownField.get(etSearch);
                    //--设置背景
                searchPlate.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keeps the search field expanded instead of collapsed to an icon.
        etSearch.setIconifiedByDefault(false);
        etSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.e("TAG", "---1--onQueryTextSubmit---: " + query);
                        //隐藏软键盘
                InputMethodManager inputmanger = (InputMethodManager) etSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                // Passes keyWord, which onQueryTextChange keeps in step with the typed text,
                // rather than the submitted query argument.
                intent.putExtra("search_tag", keyWord);
                startActivity(intent);
                return true;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                keyWord = newText;
                // Returning false leaves the default handling of text changes in place.
                return false;
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshLayout);
        squareRv = (RecyclerView) view.findViewById(R.id.data);
        // Two columns per row; with the decoration below each cell gets 5 dp on every side, so
        // neighbouring cells end up 10 dp apart.
        squareRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        SpacesItemDecoration decorations = new SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 5));
        squareRv.addItemDecoration(decorations);
        BGAMoocStyleRefreshViewHolder moocStyleRefreshViewHolder = new BGAMoocStyleRefreshViewHolder(getActivity(), true);
        moocStyleRefreshViewHolder.setOriginalImage(R.drawable.bga_refresh_moooc);
        moocStyleRefreshViewHolder.setUltimateColor(R.color.barBlue);
        mRefreshLayout.setRefreshViewHolder(moocStyleRefreshViewHolder);
        mRefreshLayout.setDelegate(this);
        nullLayout = (RelativeLayout) view.findViewById(R.id.null_layout);
        // Starts with the results area shown and the empty-state layout hidden until a response
        // decides which one to show.
        nullLayout.setVisibility(View.GONE);
        data_layout = (RelativeLayout) view.findViewById(R.id.data_layout);
        data_layout.setVisibility(View.VISIBLE);
        // The adapter receives the same list object that getShowData appends to.
        myAdapter = new MyAdapter(getActivity(),list,"square");
        squareRv.setAdapter(myAdapter);

        return view;
    }
    /**
     * Sends the current keyWord and page with a page size of 10; for example, page 2 sends
     * pageNumber "2" and pageSize "10". The list is cleared only when k is 0, and both callers
     * pass 1.
     */
    private void getData(final int k) {
        map = new HashMap<String, String>();
        if (k==0&&list!=null){
           list.clear();
        }
        map.put("searchInfo", keyWord);
        map.put("pageNumber", String.valueOf(page));
        map.put("pageSize", String.valueOf(10));
        map.put("belongs", "xkapp");
        map.put("push", "1");
        OKHttpUtil.getInstance().get(getActivity(), "https://api.vendor.example/workSearch/fuzzy", map, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String responseString, String errorMsg) {
                super.onSuccess(statusCode, responseString, errorMsg);
                try {
                    SquareListBean slb = HttpJsonCommonParser.getResponse(responseString, SquareListBean.class);
                    if(200 == Integer.parseInt(slb.getStatus())) {
                        getShowData(slb.getData().getResult().getDatas(), k);
                    } else if (page > 0) {
                        // 这一页没取到，退回页码，下次加载更多还取这一页
                        page--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error is handled like a non-200 status, stepping the page back.
                    if (page > 0) page--;
                }
            }
            @Override
            public void onFinish() {
                super.onFinish();
                // Both indicators are ended whichever way the request went, since onFinish runs
                // after either success or failure.
                mRefreshLayout.endLoadingMore();
                mRefreshLayout.endRefreshing();
                //刷新数据的时候 不显示搜索标签
                if (mFlowLayout != null) {
                    // Once results have been fetched, the tag chips and their title are hidden so
                    // that only the grid stays in view.
                    mFlowLayout.setVisibility(View.GONE);
                }
                if (search_title != null) {
                    search_title.setVisibility(View.GONE);
                }
            }
            @Override
            public void onFailure(int statusCode, String responseString, Throwable throwable) {
                super.onFailure(statusCode, responseString, throwable);
                if (page > 0) page--;
            }
        });
    }

    /**
     * Appends a non-null page to the shared list and redraws the grid, then shows the empty-state
     * layout only when the list holds no items.
     */
    private void getShowData(List<SquareListBean.OneData.TwoData.ThreeData> lists,int k){
        if(lists!=null){
            list.addAll(lists);
            myAdapter.setData(list);
            myAdapter.notifyDataSetChanged();
        }
        if ((list!=null)&&(list.size()>0)) {
            nullLayout.setVisibility(View.GONE);
            data_layout.setVisibility(View.VISIBLE);
        } else {
            nullLayout.setVisibility(View.VISIBLE);
            data_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout bgaRefreshLayout) {
        // Each load-more asks for the next page number and appends it (k is 1).
        page++;
        getData(1);
        return true;
    }
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout bgaRefreshLayout) {
        // Clears the adapter data and puts page back to 0, so the refresh fetches the first page.
        setRefresh();
        getData(1);
    }
    private void setRefresh() {
        myAdapter.clearData();
        page=0;
    }

    //隐藏软键盘
    private void hideSoftKeyboard() {
        // if no view has focus, it will raise NULL pointer exception
        if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus().getWindowToken()!=null)
        {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false from the listener leaves the touch free to reach the view's own
            // handling, so hiding the keyboard does not block taps.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard();
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            // Walks every child so that each nested non-text view also hides the keyboard when
            // touched.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }
    /**
     * Puts the same space on all four sides of every item, so the gap between neighbours is twice
     * the space and the gap at the outer edges equals it.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private  int space;
        public SpacesItemDecoration(int space) {
            this.space=space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left=space;
            outRect.right=space;
            outRect.bottom=space;
            outRect.top=space;
        }
    }

}
