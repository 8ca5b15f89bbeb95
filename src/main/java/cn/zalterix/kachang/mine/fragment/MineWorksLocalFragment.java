/*
 * Shows the works saved on the device in a two-column grid, with no network request. Each onResume
 * rebuilds the shared list from SharedpreferenceLocal.getLocalList and hands it to the adapter.
 * When nothing is stored, it clears the adapter and shows the empty tip instead. The view is
 * inflated once and then reused, so the data reload happens on resume, not on view creation.
 */
package cn.zalterix.kachang.mine.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zalterix.kachang.R;
import cn.zalterix.kachang.common.view.EmptyViewTip;
import cn.zalterix.kachang.mine.adapter.MineLocalWorksAdapter;

import com.zalterix.sdk.refreshlayout.BGARefreshLayout;
import com.zalterix.sdk.xuanke.bean.SquareListBean;
import com.zalterix.sdk.xuanke.data.SharedpreferenceLocal;
import com.zalterix.sdk.xuanke.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MineWorksLocalFragment extends Fragment implements  View.OnClickListener{
    private BGARefreshLayout mRefreshLayout;

    /**
     * Inflated once. Later onCreateView calls return this same tree.
     */
    @Nullable
    private View contentView;

    private MineLocalWorksAdapter localWorksAdapter;
    private RecyclerView squareRv;
    private List<SquareListBean.OneData.TwoData.ThreeData> list = null;
    private Map<String,String> map;
    private SquareListBean slb = null;

    private EmptyViewTip tip;
    private int page = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so both initView and onResume can use the same
        // instance.
        list = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = initView(inflater);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clear first, so entries are replaced rather than piling up across resumes. addAll needs
        // getLocalList to return a non-null list.
        list.clear();
        list.addAll(SharedpreferenceLocal.getLocalList(getActivity()));
        // Passes the refreshed list itself, so an empty store leads to clearData and the empty
        // tip.
        getShowData(list);

    }
    @Override
    public void onClick(View v) {

    }
    /**
     * 获取页面
     * @param inflater
     * @return
     */
    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_faxian_yuanchuang, null, false);
        tip = (EmptyViewTip) view.findViewById(R.id.empty_tip_yuanchuan);
        tip.setIconTip(R.drawable.kc_common_empty_photo);
        tip.setTextTip("暂无数据");
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.refreshLayout);
        squareRv = (RecyclerView) view.findViewById(R.id.data);
        squareRv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Each cell gets 5dp on every side, giving 10dp between neighbouring cells.
        MineWorksLocalFragment.SpacesItemDecoration spacesItemDecoration = new MineWorksLocalFragment.SpacesItemDecoration(DisplayUtils.dip2px(getActivity(), 5));
        squareRv.addItemDecoration(spacesItemDecoration);

        // The adapter starts with the same list that onResume refills.
        localWorksAdapter=new MineLocalWorksAdapter(getActivity(),list, "square");
        squareRv.setAdapter(localWorksAdapter);
        return view;
    }

    /**
     * 数据展示
     */
    private void getShowData(List<SquareListBean.OneData.TwoData.ThreeData> lists) {
        // With items, the tip is hidden and the adapter receives them. With none, the adapter is
        // cleared and the tip shown, so a store that empties between resumes leaves no stale
        // cells.
        if(lists!=null && lists.size()>0){
            tip.setVisibility(View.GONE);
            localWorksAdapter.setData(lists);
            localWorksAdapter.notifyDataSetChanged();
        }else{
            localWorksAdapter.clearData();
            localWorksAdapter.notifyDataSetChanged();
            tip.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Applies the same inset to all four sides of every item.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }
}
