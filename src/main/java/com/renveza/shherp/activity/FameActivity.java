/*
 * Shows a two-column grid of entries fetched from the famous ranking endpoint. onCreate sets up
 * the RecyclerView and a BaseQuickAdapter that starts with an empty list; loadFamousList then
 * fetches the entries and swaps them into the adapter. Each cell shows a head image in a hexagon
 * view, the name, the achievement value with its unit, and a type label. Tapping the surpass text
 * shows a toast with that entry's id.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Famous;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.customerview.HexagonImageView;
import com.renveza.shherp.ui.divider.GridDividerDecoration;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.x;

public class FameActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BaseQuickAdapter famousAdapter;
    private LinearLayout rootLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fame);

        initTitleBar();
        setTitleText("名人堂");

        rootLayout = (LinearLayout) findViewById(R.id.activity_fame);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Two spans per row, with GridDividerDecoration drawing the separators between cells.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(new GridDividerDecoration(this));
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        // The adapter starts with an empty list so the grid can be shown before the request
        // returns.
        famousAdapter = new BaseQuickAdapter<Famous, BaseViewHolder>(R.layout.item_fame, new ArrayList<Famous>()) {

            @Override
            protected void convert(BaseViewHolder baseViewHolder, Famous famous) {
                bindItem(baseViewHolder, famous);
            }

            protected void bindItem(final BaseViewHolder baseViewHolder, final Famous famous) {
                // The profile path goes through FormUtils.withHttpPrefix before xUtils loads it
                // into the hexagon view, center-cropped by way of HttpHelper.scaledImageOptions.
                // The achievement text joins point and then unit, each passed through nullToEmpty;
                // for example point "120" and unit "pts" give "120pts".
                x.image().bind((HexagonImageView) baseViewHolder.getView(R.id.hiv_head),
                        FormUtils.withHttpPrefix(famous.getProfile()),
                        HttpHelper.scaledImageOptions(ImageView.ScaleType.CENTER_CROP));
                baseViewHolder.setText(R.id.tv_name, FormUtils.nullToEmpty(famous.getName()))
                        .setText(R.id.tv_achieve, FormUtils.nullToEmpty(famous.getPoint()) + FormUtils.nullToEmpty(famous.getUnit()))
                        .setText(R.id.tv_text, FormUtils.nullToEmpty(famous.getType()));
                TextView textSurpass = (TextView) baseViewHolder.getView(R.id.tv_surpass);
                // The listener captures the famous entry being bound, so each cell's toast reports
                // the id of the entry most recently bound to that cell.
                textSurpass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtils.showShort("id:" + famous.getId());
                    }
                });
            }
        };
        recyclerView.setAdapter(famousAdapter);

        loadFamousList();
    }

    /**
     * Requests the list with an empty parameter map. When the success flag is set, setNewData
     * replaces the adapter's data with the parsed list; otherwise the grid stays as it was. A
     * parse exception only shows its message in a toast.
     */
    private void loadFamousList() {
        HttpHelper.getWithQuery("https://api.example/h/rank/famous", new HashMap(), new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<Famous> famousList = JSONObject.parseArray(returnData.getContent(), Famous.class);
                        famousAdapter.setNewData(famousList);
                        famousAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }
}
