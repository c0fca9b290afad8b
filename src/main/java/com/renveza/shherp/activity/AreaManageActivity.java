/*
 * Manages a three-level area hierarchy of province, city and county in cascading spinners, with
 * add, edit and delete buttons for each level that call a REST area endpoint. Each level has its
 * own list and adapter, and each adapter is built over that exact list object, so lists are only
 * ever refilled in place and then notified. Requests are asynchronous: choosing a province loads
 * its cities, choosing a city loads its counties, and each lower reload is started from the reply
 * or the selection event of the level above. Write operations take an int level, where 1 means
 * provinces, 2 means cities and any other value means counties, to pick which list, adapter and
 * reload to use.
 */
package com.renveza.shherp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.Area;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 地区管理
 */
public class AreaManageActivity extends BaseActivity implements View.OnClickListener{

    private AppCompatSpinner provinceSpinner;
    private AppCompatSpinner citySpinner;
    private AppCompatSpinner countySpinner;
    private ImageView addProvinceButton;
    private ImageView editProvinceButton;
    private ImageView deleteProvinceButton;
    private ImageView addCityButton;
    private ImageView editCityButton;
    private ImageView deleteCityButton;
    private ImageView addCountyButton;
    private ImageView editCountyButton;
    private ImageView deleteCountyButton;

    /**
     * Each adapter keeps a reference to one of the lists below, so those list fields must not be
     * reassigned, only cleared and refilled.
     */
    private CommonAdapter<Area> provinceAdapter;
    private CommonAdapter<Area> cityAdapter;
    private CommonAdapter<Area> countyAdapter;

    /**
     * Replaced by a fresh builder every time one of the three dialogs opens.
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * The lists start empty and are filled by fillList once the matching request succeeds.
     */
    private List<Area> provinces = new ArrayList<>(1);
    private List<Area> cities = new ArrayList<>(1);
    private List<Area> counties = new ArrayList<>(1);

    private void initViews(){
        provinceSpinner = (AppCompatSpinner) findViewById(R.id.sp_province);
        citySpinner = (AppCompatSpinner) findViewById(R.id.sp_city);
        countySpinner = (AppCompatSpinner) findViewById(R.id.sp_county);
        addProvinceButton = (ImageView) findViewById(R.id.iv_add_province);
        addCityButton = (ImageView) findViewById(R.id.iv_add_city);
        addCountyButton = (ImageView) findViewById(R.id.iv_add_county);
        editProvinceButton = (ImageView) findViewById(R.id.iv_edit_province);
        editCityButton = (ImageView) findViewById(R.id.iv_edit_city);
        editCountyButton = (ImageView) findViewById(R.id.iv_edit_county);
        deleteProvinceButton = (ImageView) findViewById(R.id.iv_delete_province);
        deleteCityButton = (ImageView) findViewById(R.id.iv_delete_city);
        deleteCountyButton = (ImageView) findViewById(R.id.iv_delete_county);

        provinceAdapter = new CommonAdapter<Area>(this, R.layout.item_area_manage, provinces) {
            @Override
            protected void convert(ViewHolder holder, Area s, int position) {
                // Each row shows only the area's text; the id travels with the Area object that
                // getSelectedItem returns.
                holder.setText(R.id.item_text, s.getText());
            }
        };
        cityAdapter = new CommonAdapter<Area>(this, R.layout.item_area_manage, cities) {
            @Override
            protected void convert(ViewHolder holder, Area s, int position) {
                holder.setText(R.id.item_text, s.getText());

            }
        };
        countyAdapter = new CommonAdapter<Area>(this, R.layout.item_area_manage, counties) {
            @Override
            protected void convert(ViewHolder holder, Area s, int position) {
                holder.setText(R.id.item_text, s.getText());
            }
        };
        //spinner 之下的 list的背景
        provinceSpinner.setPopupBackgroundResource(R.drawable.bg_white_stroke_white_solid_circle_corner_bottom_small);
        citySpinner.setPopupBackgroundResource(R.drawable.bg_white_stroke_white_solid_circle_corner_bottom_small);
        countySpinner.setPopupBackgroundResource(R.drawable.bg_white_stroke_white_solid_circle_corner_bottom_small);

        provinceSpinner.setAdapter(provinceAdapter);
        citySpinner.setAdapter(cityAdapter);
        countySpinner.setAdapter(countyAdapter);

        // Passes false, so the cities reply does not chain a county load itself; counties are
        // reloaded by the city spinner's own selection listener.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCities(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCounties();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        addProvinceButton.setOnClickListener(this);
        addCityButton.setOnClickListener(this);
        addCountyButton.setOnClickListener(this);
        editProvinceButton.setOnClickListener(this);
        editCityButton.setOnClickListener(this);
        editCountyButton.setOnClickListener(this);
        deleteProvinceButton.setOnClickListener(this);
        deleteCityButton.setOnClickListener(this);
        deleteCountyButton.setOnClickListener(this);
    }

    /**
     * Sends the new text by PUT to the area's id path. On success it changes the matching entry in
     * place instead of reloading the level, so the current spinner positions are kept. No loading
     * indicator is shown for this request.
     */
    private void updateArea(final Area area, final String text, final int level) {
        Map<String, Object> map = new HashMap<>();
        map.put("text",text);
        HttpHelper.putWithParams("https://www.erp.example/h/area/" + area.getId(), map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if(returnData.isSuccess()) {
                        List<Area> temp = null;
                        CommonAdapter adapter = null;
                        // The level picks the list and adapter to patch: 1 for provinces, 2 for
                        // cities and anything else for counties.
                        if (level == 1) {
                            temp = provinces;
                            adapter = provinceAdapter;
                        } else if (level == 2) {
                            temp = cities;
                            adapter = cityAdapter;
                        } else {
                            temp = counties;
                            adapter = countyAdapter;
                        }

                        // The entry is found by id rather than by reference; area is normally
                        // the same object taken from the spinner, and keeps its old text until
                        // the server accepts the new one.
                        for (Area item : temp) {
                            // Breaking after the first match assumes each id appears only once in
                            // a level's list.
                            if (item.getId() == area.getId()) {
                                item.setText(text);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Parses the reply content as an Area array into the given list in place. A null parse result
     * leaves the list empty, and the adapter is notified in either case so the spinner redraws.
     */
    private void fillList(ReturnData returnData, List<Area> list, CommonAdapter<Area> adapter) {
        List<Area> areas = JSONArray.parseArray(returnData.getContent(), Area.class);
        list.clear();
        if (areas != null)
            list.addAll(areas);
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes by id with a DELETE request and no parameters; on success it drops the entry from
     * the local list rather than reloading the level.
     */
    private void deleteArea(final Integer id, final int level) {
        HttpHelper.deleteWithParams("https://www.erp.example/h/area/" + id, null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if(returnData.isSuccess()) {
                        List<Area> temp = null;
                        CommonAdapter adapter = null;
                        if (level == 1) {
                            temp = provinces;
                            adapter = provinceAdapter;
                        } else if (level == 2) {
                            temp = cities;
                            adapter = cityAdapter;
                        } else {
                            temp = counties;
                            adapter = countyAdapter;
                        }
                        for (Area item : temp) {
                            if (item.getId() == id) {
                                // The break right after remove ends the for-each loop before the
                                // modified list is iterated again, which would otherwise throw
                                // ConcurrentModificationException.
                                temp.remove(item);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The spinner may keep its position, so the lower levels are reloaded here.
                        if (level == 1) {
                            // A province delete passes true, so counties reload only after the new
                            // city list has arrived; a city delete reloads counties directly, and
                            // a county delete has nothing below it.
                            loadCities(true);
                        } else if (level == 2) {
                            loadCounties();
                        }
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }

        });
    }

    /**
     * Pre-fills the input with the current text. Confirming with a trimmed value equal to the
     * current text sends nothing; any other value, empty included, is sent to updateArea.
     */
    private void showEditDialog(String title, final Area area, final int level) {
        dialogBuilder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        editText.setText(area.getText());
        dialogBuilder.setView(editText).setTitle(title).setMessage(null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String input = editText.getText().toString().trim();
                        if (!input.equals(area.getText())) {
                            updateArea(area, input, level);
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Posts the text together with the parent id, which is null for a province. The reply content
     * is not read, so on success the whole level is reloaded to pick up the new entry.
     */
    private void addArea(String text, Integer pid, final int level) {
        Map<String, Object> map = new HashMap<>();
        map.put("text", text);
        map.put("pid", pid);
        showLoading("");
        HttpHelper.postWithParams("https://www.erp.example/h/area", map, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                AreaManageActivity.this.hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if(returnData.isSuccess()) {
                        if (level == 1) {
                            loadProvinces();
                        } else if (level == 2) {
                            // Passes false, so a new city does not trigger a county reload here.
                            loadCities(false);
                        } else {
                            loadCounties();
                        }
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Called with an empty initial text, so a box left empty or holding only spaces trims to ""
     * and adds nothing.
     */
    private void showAddDialog(String title, final String text, final Integer pid, final int level) {
        dialogBuilder = new AlertDialog.Builder(this);
        final EditText editText = new EditText(this);
        editText.setText(text);
        dialogBuilder.setView(editText).setTitle(title).setMessage(null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String input = editText.getText().toString().trim();
                        // Only the empty case is filtered; the same name can still be added twice
                        // under one parent.
                        if (!input.equals(text)) {
                            addArea(input, pid, level);
                        }
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Requests the cities whose pid is the selected province. When loadCounties is true, counties
     * reload only after the city list has been refilled, so they use the new cities rather than
     * stale ones.
     */
    private void loadCities(final boolean loadCounties) {
        String id = null;
        // Before any selection exists, this falls back to the first province. With no provinces
        // the lower lists are cleared and there is nothing to load.
        if (provinceSpinner.getSelectedItem() == null) {
            if(provinces.isEmpty()) {
                cities.clear();
                cityAdapter.notifyDataSetChanged();
                loadCounties();
                return;
            } else
                id = String.valueOf(provinces.get(0).getId());
        } else {
            id = String.valueOf(((Area) provinceSpinner.getSelectedItem()).getId());
        }
        Map<String, String> map = new HashMap<>();
        // The id is sent as a query string value, so it is converted with String.valueOf above.
        map.put("pid", id);
        HttpHelper.getWithQuery("https://www.erp.example/h/area/cityList", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if(returnData.isSuccess()){
                        fillList(returnData, cities, cityAdapter);
                        if (loadCounties)
                            loadCounties();
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Sets up the title bar, then requests provinces only; cities and counties follow through the
     * spinner listeners once provinces arrive.
     */
    private void loadData() {
        setTitleText(getString(R.string.title_area));
        initTitleBar();

        // 查询省份
        loadProvinces();
    }

    /**
     * The confirmation text appends the area's name; the request itself uses only the id.
     */
    private void showDeleteDialog(String title, final Area area, final int level) {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title).setMessage("确定删除 " + area.getText())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteArea(area.getId(), level);
                    }
                }).setNegativeButton("取消", null).show();
    }
    /**
     * Takes no query parameters; once the province list is filled, the spinner's selection event
     * starts loadCities.
     */
    private void loadProvinces() {
        HttpHelper.getWithQuery("https://www.erp.example/h/area/province", null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData returnData = JSONObject.parseObject(result,ReturnData.class);
                    if(returnData.isSuccess()){
                        fillList(returnData, provinces, provinceAdapter);
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Requests the counties of the selected city. Unlike loadCities it has no chaining flag,
     * because nothing lies below counties.
     */
    private void loadCounties() {
        String id = null;
        // Mirrors loadCities: fall back to the first city, or clear and stop when there are no cities.
        if (citySpinner.getSelectedItem() == null) {
            if(cities.isEmpty()) {
                counties.clear();
                countyAdapter.notifyDataSetChanged();
                return;
            } else
                id = String.valueOf(cities.get(0).getId());
        } else {
            id = String.valueOf(((Area) citySpinner.getSelectedItem()).getId());
        }
        Map<String, String> map = new HashMap<>();
        map.put("pid", id);
        // Reuses the city-list endpoint; only the pid, here a city id, decides which children come
        // back.
        HttpHelper.getWithQuery("https://www.erp.example/h/area/cityList", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try{
                    ReturnData returnData = JSONObject.parseObject(result,ReturnData.class);
                    if(returnData.isSuccess()){
                        fillList(returnData, counties, countyAdapter);
                    }
                }catch (Exception e){
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Each selection is read before the switch and may be null while its list is empty. Every
     * action checks the item it depends on: adding a city needs a province as parent, and adding a
     * county needs a city.
     */
    @Override
    public void onClick(View view) {
        Area province = (Area) provinceSpinner.getSelectedItem();
        Area city = (Area) citySpinner.getSelectedItem();
        Area county = (Area) countySpinner.getSelectedItem();

        switch (view.getId()){
            case R.id.iv_add_province:
                showAddDialog("添加 省", "", null, 1);//null 表示没有parent
                break;
            case R.id.iv_edit_province:
                if (province == null)
                    ToastUtils.showShort("请先选择省");
                else
                    showEditDialog("修改 省", province, 1);
                break;
            case R.id.iv_delete_province:
                if (province == null)
                    ToastUtils.showShort("请先选择省");
                else
                    showDeleteDialog("删除 省", province, 1);
                break;
            case R.id.iv_add_city:
                if (province == null)
                    ToastUtils.showShort("请先选择省");
                else
                    showAddDialog("添加 市", "", province.getId(), 2);
                break;
            case R.id.iv_edit_city:
                if (city == null)
                    ToastUtils.showShort("请先选择市");
                else
                    showEditDialog("修改 市", city, 2);
                break;
            case R.id.iv_delete_city:
                if (city == null)
                    ToastUtils.showShort("请先选择市");
                else
                    showDeleteDialog("删除 市", city, 2);
                break;
            case R.id.iv_add_county:
                if (city == null)
                    ToastUtils.showShort("请先选择市");
                else
                    showAddDialog("添加 县", "", city.getId(), 3);
                break;
            case R.id.iv_edit_county:
                if (county == null)
                    ToastUtils.showShort("请先选择县");
                else
                    showEditDialog("修改 县", county, 3);
                break;
            case R.id.iv_delete_county:
                if (county == null)
                    ToastUtils.showShort("请先选择县");
                else
                    showDeleteDialog("删除 县", county, 3);
                break;
            default:
                break;
        }
    }

    /**
     * initViews must run before loadData, because the first provinces reply calls fillList with
     * the adapters that initViews creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_district_manage);
        initViews();
        loadData();
    }
}
