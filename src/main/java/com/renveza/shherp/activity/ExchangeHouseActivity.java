/*
 * Lets the user put a house up for sale by picking it through a chain of dependent spinners and
 * entering a price. Province, city and county spinners are filled from area requests. The county
 * choice loads the courts in that area, and the court choice loads the door numbers in that court;
 * each step is reached through the previous spinner's selection listener. Every list is cleared
 * and refilled in place before its adapter is notified. Submit runs validateForm first and only
 * then posts the selected house id with the price, while cancel just closes the screen.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.Area;
import com.renveza.shherp.model.CommonModel;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.ZhuangAndDoornoModel;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeHouseActivity extends BaseActivity {

    private Spinner doorNoSpinner;
    private Spinner courtSpinner;
    private EditText diamondInput;
    private Button cancelButton;
    private Button submitButton;
    private LinearLayout buttonsLayout;
    private RelativeLayout rootLayout;

    private ArrayAdapter<CommonModel> textAdapter;
    private ArrayAdapter<CommonModel> courtAdapter;
    private ArrayAdapter<ZhuangAndDoornoModel> doorNoAdapter;

    /**
     * Backing lists handed to the adapters below; the loaders clear and refill these same list
     * objects rather than replacing them, then call notifyDataSetChanged so the spinners redraw
     * from them.
     */
    private List<CommonModel> textList = new ArrayList<>();
    private List<CommonModel> courtList = new ArrayList<>();
    private List<ZhuangAndDoornoModel> doorNoList = new ArrayList<>();

    private CommonAdapter<Area> provinceAdapter;
    private CommonAdapter<Area> cityAdapter;
    private CommonAdapter<Area> countyAdapter;
    private AppCompatSpinner provinceSpinner;
    private AppCompatSpinner citySpinner;
    private AppCompatSpinner countySpinner;
    private List<Area> provinceList = new ArrayList<>(1);
    private List<Area> cityList = new ArrayList<>(1);
    private List<Area> countyList = new ArrayList<>(1);
    private boolean provinceLoaded = false;
    private boolean cityLoaded = false;
    private boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_house);

        setTitleText("出售房源");
        initTitleBar();

        rootLayout = (RelativeLayout) findViewById(R.id.activity_exchange_house);
        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        diamondInput = (EditText) findViewById(R.id.et_diamond);
        doorNoSpinner = (Spinner) findViewById(R.id.sp_text);
        courtSpinner = (Spinner) findViewById(R.id.sp_court);
        provinceSpinner = (AppCompatSpinner) findViewById(R.id.sp_province);
        citySpinner = (AppCompatSpinner) findViewById(R.id.sp_city);
        countySpinner = (AppCompatSpinner) findViewById(R.id.sp_county);

        // The three area adapters differ only in their backing list; each row shows Area.getText()
        // in item_text of the item_area_manage layout.
        provinceAdapter = new CommonAdapter<Area>(ExchangeHouseActivity.this, R.layout.item_area_manage, provinceList) {
            @Override
            protected void convert(ViewHolder holder, Area area, int position) {
                holder.setText(R.id.item_text, area.getText());
            }
        };

        cityAdapter = new CommonAdapter<Area>(ExchangeHouseActivity.this, R.layout.item_area_manage, cityList) {
            @Override
            protected void convert(ViewHolder holder, Area area, int position) {
                holder.setText(R.id.item_text, area.getText());
            }
        };

        countyAdapter = new CommonAdapter<Area>(ExchangeHouseActivity.this, R.layout.item_area_manage, countyList) {
            @Override
            protected void convert(ViewHolder holder, Area area, int position) {
                holder.setText(R.id.item_text, area.getText());
            }
        };

        provinceSpinner.setPopupBackgroundResource(R.drawable.bg_white_stroke_white_solid_circle_corner_bottom_small);
        citySpinner.setPopupBackgroundResource(R.drawable.bg_white_stroke_white_solid_circle_corner_bottom_small);
        countySpinner.setPopupBackgroundResource(R.drawable.bg_white_stroke_white_solid_circle_corner_bottom_small);
        provinceSpinner.setAdapter(provinceAdapter);
        citySpinner.setAdapter(cityAdapter);
        countySpinner.setAdapter(countyAdapter);

        textAdapter = new ArrayAdapter<CommonModel>(ExchangeHouseActivity.this, R.layout.simple_spinner_item_small, textList);
        textAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // A province selection reloads cities with triggerNext set to true, so the county list is
        // requested as soon as the new cities arrive.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCities(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Choosing a city refetches the counties for it; the county selection in turn drives
        // loadCourts.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCounties();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        countySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected county's own id, not the city or province id, scopes the court
                // request.
                loadCourts(((Area) countySpinner.getSelectedItem()).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        courtAdapter = new ArrayAdapter<CommonModel>(ExchangeHouseActivity.this, R.layout.simple_spinner_item_small, courtList);
        courtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        courtSpinner.setAdapter(courtAdapter);

        courtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The court id is read from the selected item; the placeholder row carries id 0,
                // so selecting it passes 0 here.
                loadDoorNos(((CommonModel) courtSpinner.getSelectedItem()).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        doorNoAdapter = new ArrayAdapter<ZhuangAndDoornoModel>(ExchangeHouseActivity.this, R.layout.simple_spinner_item_small, doorNoList);
        doorNoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        doorNoSpinner.setAdapter(doorNoAdapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission goes ahead only when every check in validateForm passes; a failing
                // check has already shown its own toast.
                if (validateForm()) {
                    submitExchange();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Starts the cascade at the province level; every later level is loaded from the callbacks
        // and listeners above.
        loadInitialData();
    }

    private void loadInitialData() {
        loadProvinces();
    }

    /**
     * Fetches all provinces with no query parameters, refills provinceList and preselects id 32,
     * falling back to position 0 when that id is absent (see selectAreaById). A response whose
     * success flag is false leaves the list unchanged, and a parse exception only shows its
     * message in a toast.
     */
    private void loadProvinces() {
        HttpHelper.getWithQuery("https://api.example/h/area/province", null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        fillAreaList(returnData, provinceList, provinceAdapter);
                        selectAreaById(32, provinceList, provinceSpinner);
                        provinceLoaded = true;
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Uses the selected province, or the first loaded one when the spinner has nothing selected
     * yet; with an empty province list it returns without sending a request. For example,
     * provinceList ids [11, 32] with nothing selected give pid "11". The same city-list endpoint
     * with a pid parameter is reused by loadCounties for the next level.
     */
    private void loadCities(final boolean triggerNext) {
        String provinceId;
        if (provinceSpinner.getSelectedItem() == null) {
            if (provinceList.isEmpty())
                return;
            provinceId = String.valueOf(provinceList.get(0).getId());
        } else
            provinceId = String.valueOf(((Area) provinceSpinner.getSelectedItem()).getId());
        Map<String, String> params = new HashMap<>();
        params.put("pid", provinceId);
        HttpHelper.getWithQuery("https://api.example/h/area/cityList", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        fillAreaList(returnData, cityList, cityAdapter);
                        // After the refill, city id 3205 is preselected if present, else position
                        // 0; when triggerNext is true, counties are then requested directly
                        // instead of waiting for the city listener.
                        int cityId = 3205;
                        selectAreaById(cityId, cityList, citySpinner);
                        cityLoaded = true;
                        if (triggerNext) {
                            loadCounties();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Mirrors loadCities one level down: the city id becomes pid, falling back to the first city
     * or returning early on an empty list. It is called both from the city listener and from
     * loadCities when triggerNext is true. No county is preselected here, so the spinner's current
     * selection decides which county loadCourts receives.
     */
    private void loadCounties() {
        String cityId;
        if (citySpinner.getSelectedItem() == null) {
            if (cityList.isEmpty())
                return;
            cityId = String.valueOf(cityList.get(0).getId());
        } else
            cityId = String.valueOf(((Area) citySpinner.getSelectedItem()).getId());
        Map<String, String> params = new HashMap<>();
        params.put("pid", cityId);
        HttpHelper.getWithQuery("https://api.example/h/area/cityList", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        fillAreaList(returnData, countyList, countyAdapter);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Parses the response content into Area objects and replaces the contents of areaList in
     * place. When parsing yields null the list is left empty. The caller's adapter is then
     * notified so its spinner redraws from that same list object.
     */
    private void fillAreaList(ReturnData returnData, List<Area> areaList, CommonAdapter<Area> areaAdapter) {
        List<Area> list = JSONArray.parseArray(returnData.getContent(), Area.class);
        areaList.clear();
        if (list != null)
            areaList.addAll(list);
        areaAdapter.notifyDataSetChanged();
    }

    /**
     * Searches linearly for the first Area whose id equals areaId and selects that position.
     * Position 0 is used when no id matches or when areaId is zero or negative. Example: ids [11,
     * 32, 33] with areaId 32 select position 1, while areaId 99 selects 0.
     */
    private void selectAreaById(int areaId, List<Area> areaList, AppCompatSpinner areaSpinner) {
        if (areaId > 0) {
            int position = 0;
            for (int i = 0; i < areaList.size(); i++) {
                Area area = areaList.get(i);
                if (area.getId() == areaId) {
                    position = i;
                    break;
                }
            }
            areaSpinner.setSelection(position);
        } else {
            areaSpinner.setSelection(0);
        }
    }

    /**
     * The area id is part of the request path and params stays empty. After each successful load,
     * courtList is a placeholder with id 0 and text 请选择 followed by the returned courts. Position
     * 0 is therefore the placeholder, which validateForm rejects.
     */
    private void loadCourts(int areaId) {
        Map<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery("https://api.example/h/court/area/" + areaId, params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        courtList.clear();
                        CommonModel commonModel = new CommonModel();
                        commonModel.setId(0);
                        commonModel.setText("请选择");
                        courtList.add(commonModel);
                        List<CommonModel> list = JSONObject.parseArray(returnData.getContent(), CommonModel.class);
                        if (list != null && list.size() > 0) {
                            courtList.addAll(list);
                        }
                        courtAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Asks for page 1 with a page size of 1000 and isExchangeable set to true, all passed as
     * strings, so only that first page is fetched. The list is rebuilt like courtList: a 请选择
     * placeholder with id 0 comes ahead of the returned entries.
     */
    private void loadDoorNos(int courtId) {
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "1");
        params.put("size", "1000");
        params.put("isExchangeable", "true");
        HttpHelper.getWithQuery(String.format("https://api.example/h/house/court/%s", courtId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        doorNoList.clear();
                        ZhuangAndDoornoModel zhuangAndDoornoModel = new ZhuangAndDoornoModel();
                        zhuangAndDoornoModel.setId(0);
                        zhuangAndDoornoModel.setText("请选择");
                        doorNoList.add(zhuangAndDoornoModel);
                        List<ZhuangAndDoornoModel> list = JSONObject.parseArray(returnData.getContent(), ZhuangAndDoornoModel.class);
                        if (list != null && list.size() > 0) {
                            doorNoList.addAll(list);
                        }
                        doorNoAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Checks county, court, door number and then price in that order, and stops at the first
     * failure with a toast; the price field also gets focus and an error marker. A spinner counts
     * as unset when nothing is selected or when the selected item's string form equals the
     * placeholder label 请选择. The price check rejects only blank or whitespace text; turning it
     * into a number is left to submitExchange.
     */
    private boolean validateForm() {
        boolean passed = false;
        if (countySpinner.getSelectedItem() == null || "请选择".equals(countySpinner.getSelectedItem().toString())) {
            ToastUtils.showShort("请选择地区！");
        } else if (courtSpinner.getSelectedItem() == null || "请选择".equals(courtSpinner.getSelectedItem().toString())) {
            ToastUtils.showShort("请选择小区！");
        } else if (doorNoSpinner.getSelectedItem() == null || "请选择".equals(doorNoSpinner.getSelectedItem().toString())) {
            ToastUtils.showShort("请选择门牌号！");
        } else if ("".equals(diamondInput.getText().toString().trim())) {
            ToastUtils.showShort("出售价格不能为空！");
            diamondInput.requestFocus();
            diamondInput.setError("出售价格不能为空！");
        } else {
            passed = true;
        }
        return passed;
    }

    /**
     * Sends houseId from the selected door-number item and diamond from the price text through
     * FormUtils.parseIntSafe; the cast relies on validateForm having found a selected item. A
     * loading indicator is shown before the post and hidden in onFinished. When the success flag
     * is set the activity returns RESULT_OK to its caller and closes; otherwise it stays open.
     */
    private void submitExchange() {
        Map<String, Object> params = new HashMap<>();
        params.put("houseId", ((ZhuangAndDoornoModel) doorNoSpinner.getSelectedItem()).getId());
        params.put("diamond", FormUtils.parseIntSafe(diamondInput.getText().toString()));

        showLoading("");
        HttpHelper.postWithParams("https://api.example/h/house/exchange", params, new JsonCallback<String>() {

            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("添加成功！");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });

    }

}
