/*
 * Demo screen that fills an expandable list with nine identical sample entries. Each entry is a
 * title item holding one sub-item made of eight step strings. ExpandableStepAdapter shows them in
 * a one-column grid. The data is built once in onCreate from literals; there is no network call.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;

import com.renveza.shherp.R;
import com.renveza.shherp.item.ExpandableTitleItem;
import com.renveza.shherp.item.StringListItem;
import com.renveza.shherp.ui.adapter.ExpandableStepAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Arrays;

public class TestExpandableActivity extends AppCompatActivity {

    private RelativeLayout rootLayout;
    private RecyclerView recyclerView;
    ArrayList<MultiItemEntity> items;

    ExpandableStepAdapter expandableAdapter;

    /**
     * Builds a new title item and a new sub-item list on each of the nine passes, so no two
     * entries share objects.
     */
    private ArrayList<MultiItemEntity> createSampleItems() {
        ArrayList<MultiItemEntity> items = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            ExpandableTitleItem titleItem = new ExpandableTitleItem("示例小区一区1幢101室 2017/05/09");
            titleItem.addSubItem(new StringListItem(Arrays.asList(
                    "网签备案\n2017/3/1 负责人：张三",
                    "首付托管\n2017/3/2 托管银行：中国建设银行",
                    "办理过户\n2017/3/4 过户地点：杨舍房管所",
                    "贷款面签\n2017/3/4 甲方：张三 乙方：李四",
                    "抵押面签\n2017/3/5 甲方：张三 乙方：李四",
                    "交税\n 2017/3/6 地址：杨舍镇税务局",
                    "买房领证",
                    "卖方领钱"
            )));
            items.add(titleItem);
        }

        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_expandable);

        rootLayout = (RelativeLayout) findViewById(R.id.activity_test_expandable);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Stored in the field before being handed to the adapter, so both refer to the same list.
        items = createSampleItems();
        expandableAdapter = new ExpandableStepAdapter(items);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        // Returns 1 for every position; with a span count of 1, each item takes a full row,
        // whether it is a title or a sub-item.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        recyclerView.setAdapter(expandableAdapter);
        recyclerView.setLayoutManager(gridLayoutManager);

    }
}
