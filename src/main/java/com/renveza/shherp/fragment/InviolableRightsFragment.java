/*
 * Shows a two-column grid of star rights from the server: only entries whose type is 1 on tab 0,
 * or all entries on tab 1. onCreate reads the tab from the arguments, and onCreateView builds the
 * grid and adapter and then requests the data once, with no refresh or paging. Each cell shows a
 * name, its content, an icon chosen from the name, and, when the star value is positive, a rank
 * label such as V3 built by createRankSpannable.
 */
package com.renveza.shherp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.ui.divider.GridDividerDecoration;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.StarRights;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviolableRightsFragment extends Fragment {
    /**
     * Values other than 0 or 1 make loadRights request nothing.
     */
    private int tabType;// 0：只显示 type 为 1 的权益，1：全部权益

    private RecyclerView recyclerView;
    /**
     * Created in onCreateView before loadRights, which the callbacks depend on.
     */
    private BaseQuickAdapter adapter;

    /**
     * Builds "V" plus the rank, with the letter at textSize dp converted to pixels and the digits
     * at 70% of that. Example: rank 3 at 22f gives "V3"; if 22 dp is 66 px, V is drawn at 66 px
     * and 3 at (int)(66 * 0.7) = 46 px.
     */
    private Spannable createRankSpannable(int rank, float textSize) {
        int realTextSize = DensityUtil2.dip2px(getActivity(), textSize);
        String rankStr = "V" + String.valueOf(rank);
        Spannable rankSpan = new SpannableString(rankStr);

        if (rankStr.indexOf("V") != -1) {
            // The letter span covers index 0 up to the end of "V", and the second span covers the
            // digits from there to the end of the string.
            rankSpan.setSpan(new AbsoluteSizeSpan(realTextSize), 0, rankStr.indexOf("V") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// v字母
            rankSpan.setSpan(new AbsoluteSizeSpan((int) (realTextSize * 0.7)), rankStr.indexOf("V") + 1, rankStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//  v数字
        } else {
            rankSpan.setSpan(new AbsoluteSizeSpan(realTextSize), 0, rankStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return rankSpan;
    }

    /**
     * The type is stored under "param1", the key onCreate reads.
     */
    public static InviolableRightsFragment newInstance(int type) {
        InviolableRightsFragment fragment = new InviolableRightsFragment();
        Bundle args = new Bundle();

        args.putInt("param1", type);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Tab 0 loads the filtered list and tab 1 loads all rights.
     */
    private void loadRights() {
        if (tabType == 0) {
            loadFilteredRights();
        } else if (tabType == 1) {// 全部权益
            loadAllRights();
        }
    }

    // 加载 type 为 1 的权益
    private void loadFilteredRights() {
        // Both tabs call the same path with an empty query; the type filter is applied on the
        // client.
        HttpHelper.getWithQuery("https://www.housing-erp.example/h/user/star/rights/customerManager/all", new HashMap<String, String>(), new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<StarRights.RightsBean> list = JSONObject.parseArray(returnData.getContent(), StarRights.RightsBean.class);

                        // Keeps the server's order and drops every entry whose type is not 1, so a
                        // response without such entries leaves an empty grid.
                        List<StarRights.RightsBean> filteredRightsList = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getType() == 1) {
                                filteredRightsList.add(list.get(i));
                            }
                        }

                        // Replaces the grid's contents with the filtered list.
                        adapter.setNewData(filteredRightsList);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    // 加载全部权益
    private void loadAllRights() {
        // This callback overrides only onSuccess, so a failed request leaves the grid as it was.
        HttpHelper.getWithQuery("https://www.housing-erp.example/h/user/star/rights/customerManager/all", new HashMap<String, String>(), new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    // An unsuccessful result also leaves the previous contents in place.
                    if (returnData.isSuccess()) {
                        List<StarRights.RightsBean> list = JSONObject.parseArray(returnData.getContent(), StarRights.RightsBean.class);

                        adapter.setNewData(list);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, tabType stays 0, so the filtered list is loaded.
            tabType = getArguments().getInt("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_inviolable_rights, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);

        // Two cells per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new GridDividerDecoration(getActivity()));
        // The click body is empty, so tapping a cell does nothing.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
            }
        });

        adapter = new BaseQuickAdapter<StarRights.RightsBean, BaseViewHolder>(R.layout.item_inviolable_rights, new ArrayList<StarRights.RightsBean>()) {
            protected void convertItem(BaseViewHolder helper, StarRights.RightsBean item) {
                // A name containing "提成" gets the money icon, and every other name, including a
                // null one, gets the star icon.
                if (FormUtils.nullToEmpty(item.getK()).contains("提成")) {
                    helper.setImageResource(R.id.iv_money_or_star, R.drawable.money);
                } else {
                    helper.setImageResource(R.id.iv_money_or_star, R.drawable.star);
                }

                helper.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getK()))
                        .setText(R.id.tv_content, FormUtils.nullToEmpty(item.getV()));
                // The rank shows only for a star value above 0. Visibility is set in both branches
                // because recycled cells keep the state of the previous entry.
                if (item.getStar() > 0) {
                    helper.setText(R.id.tv_rank, createRankSpannable(item.getStar(), 22f));
                    helper.getView(R.id.tv_rank).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.tv_rank).setVisibility(View.GONE);
                }
            }

            @Override
            protected void convert(BaseViewHolder baseViewHolder, StarRights.RightsBean rightsBean) {
                convertItem(baseViewHolder, rightsBean);
            }
        };
        // Attached before loadRights so the response has an adapter to fill.
        recyclerView.setAdapter(adapter);

        loadRights();

        return root;
    }
}
