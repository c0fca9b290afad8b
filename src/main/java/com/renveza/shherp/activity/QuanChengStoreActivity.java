/*
 * Splits the screen into two lists. The left list shows districts fetched from the server, and the
 * right list shows the outlets of the tapped district. Tapping a district highlights it through
 * the adapter's single selected position and fetches its outlets, replacing the right list's data.
 * Tapping an outlet opens CourtListActivity with its id, and tapping an outlet's phone child dials
 * the manager. The district adapter is constructed with the null that loadAreas returns, and the
 * request's callback fills it later with setNewData.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Area;
import com.renveza.shherp.model.Outlet;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.divider.SomePosBlankDecoration;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.PhoneUtils;
import com.renveza.shherp.util.ValueUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;

public class QuanChengStoreActivity extends BaseActivity {
    private RecyclerView districtList;
    private RecyclerView storeList;
    private AreaAdapter areaAdapter;
    private BaseQuickAdapter<Outlet, BaseViewHolder> outletAdapter;

    /**
     * Turns the title bar's right text into a fixed label with a down arrow. Its click listener is
     * empty, so tapping it does nothing.
     */
    private void initStoreTitleBar() {
        setTitleText(getString(R.string.quan_cheng_store));
        initTitleBar();
        getRightTextView().setVisibility(View.VISIBLE);
        getRightTextView().setText("苏州");
        getRightTextView().setTextColor(ContextCompat.getColor(this, R.color.text_color_black));
        getRightTextView().setBackgroundResource(R.color.bg_color_white);
        getRightTextView().setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.drawable.arrow_down), null);
        getRightTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Extends the raw BaseQuickAdapter, so items arrive as Object and are cast to Area. Selection
     * is tracked both in selectedPosition and in each Area's selected flag.
     */
    class AreaAdapter extends BaseQuickAdapter {
        private int selectedPosition = 0;

        public AreaAdapter(int layoutResId, List<Area> data) {
            super(layoutResId, data);
        }

        /**
         * 选中地区处理
         */
        public void selectArea(int pos) {
            // An out-of-range position falls back to the first item; for example, pos 5 with 3
            // areas selects index 0.
            if(pos >= getData().size()){
                pos = 0;
            }
            // Skips the work when the item is already selected. The second condition lets a first
            // tap on row 0 take effect: selectedPosition starts at 0 while no Area is flagged yet.
            if(selectedPosition != pos || !((Area) getData().get(pos)).isSelected()) {
                ((Area) getData().get(selectedPosition)).setSelected(false);
                // The old row is cleared and refreshed before the new one is marked, so only one
                // row appears selected.
                notifyItemChanged(selectedPosition); //刷新

                ((Area) getData().get(pos)).setSelected(true);
                notifyItemChanged(pos); //刷新
                selectedPosition = pos;
            }
        }

        protected void bindArea(BaseViewHolder baseViewHolder, Area area) {
            baseViewHolder.setText(R.id.item_text, area.getText());
            if(area.isSelected()){
                baseViewHolder.getConvertView().setBackgroundResource(R.color.bg_color_white);
            }else{
                // Resource 0 removes the background, so a recycled row does not keep an earlier
                // selected row's white background.
                baseViewHolder.getConvertView().setBackgroundResource(0);
            }
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object o) {
            bindArea(baseViewHolder, (Area) o);
        }
    }

    /**
     * Sends the area id as the "id" query parameter. A successful response replaces the whole
     * outlet list, and a failed one leaves the previous list showing.
     */
    private void loadOutlets(Integer areaId){
        Map<String, String> params = new HashMap<>();
        params.put("id", ""+areaId);
        HttpHelper.getWithQuery("https://www.shop-service.example/h/outlet/area", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                if(returnData.isSuccess()){
                    List<Outlet> outlets = JSONObject.parseArray(returnData.getContent(), Outlet.class);
                    outletAdapter.setNewData(outlets);
                }
            }
        });
    }

    /**
     * Shows a loading indicator, which onFinished hides. The method always returns null; the area
     * list arrives only through the callback's setNewData.
     */
    private List<Area> loadAreas(){
        Map<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(3205));
        showLoading("");
        HttpHelper.getWithQuery("https://www.shop-service.example/h/area/cityList", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                if(returnData.isSuccess()){
                    List<Area> areas = JSONObject.parseArray(returnData.getContent(), Area.class);
                    areaAdapter.setNewData(areas);
                }
            }
        });
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quan_cheng_store);
        districtList = (RecyclerView) findViewById(R.id.listView_district);
        storeList = (RecyclerView) findViewById(R.id.listView_store);

        districtList.setLayoutManager(new LinearLayoutManager(this));

        // Rows are separated by a 1 dp blank in a light gray color.
        SomePosBlankDecoration someBlankDecoration = new SomePosBlankDecoration(this)
                .setBlankSize(DensityUtil.dip2px(1))
                .setMode(SomePosBlankDecoration.Mode.NONE)
                .setDividerColor(R.color.gray_light);
        districtList.addItemDecoration(someBlankDecoration);

        areaAdapter = new AreaAdapter(R.layout.item_area, loadAreas());
        districtList.setAdapter(areaAdapter);

        // The highlight is moved before the outlets request is sent. Each tap sends a new request,
        // even when the same district is tapped again.
        districtList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                areaAdapter.selectArea(position);
                Area area = (Area) adapter.getData().get(position);
                int areaId =area.getId();
                loadOutlets(areaId);
            }
        });
        
        storeList.setLayoutManager(new LinearLayoutManager(this));

        SomePosBlankDecoration someBlankDecoration1 = new SomePosBlankDecoration(this)
                .setBlankSize(DensityUtil.dip2px(1))
                .setMode(SomePosBlankDecoration.Mode.NONE)
                .setDividerColor(R.color.divide_light_color);
        storeList.addItemDecoration(someBlankDecoration1);

        // A raw adapter created without data. Registering item_phone as a click child routes taps
        // on it to onItemChildClick, not onSimpleItemClick.
        outletAdapter = new BaseQuickAdapter(R.layout.item_outlet){
            protected void bindOutlet(BaseViewHolder baseViewHolder, Outlet outlet) {
                baseViewHolder.setText(R.id.item_outletName, outlet.getName());
                baseViewHolder.setText(R.id.item_mgrName, outlet.getMgrName());
                baseViewHolder.addOnClickListener(R.id.item_phone);
            }

            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object o) {
                bindOutlet(baseViewHolder, (Outlet) o);
            }
        };
        // Shown while the list is empty, for example before any district has been tapped.
        outletAdapter.setEmptyView(R.layout.item_empty, storeList);

        storeList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.item_phone:
                        Outlet outlet = (Outlet) adapter.getData().get(position);
                        String phone = outlet.getMgrPhone();
                        // Empty or masked numbers are ignored silently here, with no toast.
                        if(ValueUtils.isNotEmpty(phone) && !phone.contains("*")){
                            PhoneUtils.dial(view.getContext(), phone);
                        }
                        break;
                }
            }

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Passes "case" as 2 along with the tapped outlet's id.
                Intent intent = new Intent(view.getContext(), CourtListActivity.class).putExtra("case", 2).putExtra("outletId", outletAdapter.getData().get(position).getId());
                startActivity(intent);
            }
        });
        storeList.setAdapter(outletAdapter);

        // The title bar is configured last, after both lists are set up.
        initStoreTitleBar();
    }
}
