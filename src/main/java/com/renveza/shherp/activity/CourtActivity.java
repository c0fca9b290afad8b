/*
 * Shows a form for adding a residential compound, or for editing one passed in the launching
 * intent under "court", and sends it to the server. onCreate binds the views and wires the three
 * cascading area spinners, the photo, location and school-row controls, then calls populateForm,
 * which starts the province load and, in edit mode, fills the fields. A province selection reloads
 * cities and then counties, and a city selection reloads counties. The loaded flags make the
 * edited court's area get preselected at most once per level. Submitting validates the form,
 * uploads a changed photo first and passes the returned path to saveCourt, which posts a new court
 * or puts the edited one and finishes with RESULT_OK.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.common.ExitConfirmDialog;
import com.renveza.shherp.model.Area;
import com.renveza.shherp.model.CommonModel;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.School;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormMapper;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 小区信息
 */
public class CourtActivity extends BaseActivity{

    /**被修改的对象**/
    private Court court;
    /**
     * Three cascading spinners. The selected county supplies the area id that saveCourt stores, so
     * all three need items before validateInput passes.
     */
    private AppCompatSpinner provinceSpinner;
    private AppCompatSpinner citySpinner;
    private AppCompatSpinner countySpinner;
    private List<CommonModel> schoolList = new ArrayList<>();
    private ImageView courtImage;
    private EditText nameInput;
    private EditText schoolInput;
    private EditText developerInput;
    private EditText propertyCompanyInput;
    private EditText propertyFeeInput;
    private EditText buildYearInput;
    private TextView gpsText;
    private TextView uploadText;
    private LinearLayout buttonLayout;
    /**
     * Holds the extra school rows built by addSchoolRows. buildSchools casts every child to a
     * LinearLayout and reads its second child as the EditText, so any other kind of child here
     * would break that cast.
     */
    private LinearLayout schoolContainer;
    private RelativeLayout rootLayout;
    private ImageView duplicateIcon;
    private Button cancelButton;
    private Button submitButton;

    /**
     * Each adapter wraps the matching list below by reference, so updateAreaList refills those
     * lists in place instead of replacing them.
     */
    private CommonAdapter<Area> provinceAdapter;
    private CommonAdapter<Area> cityAdapter;
    private CommonAdapter<Area> countyAdapter;
    private ArrayAdapter<CommonModel> spinnerAdapter;

    /**
     * Used only as the initial capacity of the three area lists.
     */
    private final int defaultValue = 1;
    private List<Area> provinces = new ArrayList<>(defaultValue);
    private List<Area> cities = new ArrayList<>(defaultValue);
    private List<Area> counties = new ArrayList<>(defaultValue);

    /**
     * Each flag is set once the edited court's area has been preselected at that level. Later
     * reloads, triggered when the user changes a spinner, then keep the user's choice instead of
     * jumping back to the stored area.
     */
    private boolean provinceLoaded = false;
    private boolean cityLoaded = false;
    private boolean countyLoaded = false;

    /**
     * The picked location. validateInput reads 0 for both latitude and longitude as no location
     * chosen yet.
     */
    double latitude;

    double longitude;

    /**
     * imagePath holds either the stored path of the edited court's image or, after a crop, a local
     * file path. imageChanged tells the submit handler which one it is, so only a local file gets
     * uploaded.
     */
    private boolean imageChanged = false; // 图片是否改变
    private String imagePath;       // 图片路径

    /**
     * Kept so the back key can cancel a running upload or save.
     */
    private Callback.Cancelable uploadCallback;
    private Callback.Cancelable submitCallback;

    /**
     * Routes results from the photo picker, the crop screen and the location screen back into the
     * form. A photo goes from the picker to cropping to handleCropResult before it is shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Picker and preview both return the chosen files. Only the first path is used, and it is
        // sent to cropping, whose result comes back under UCrop.REQUEST_CROP.
        if(resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)){
            ArrayList<String> paths = null;
            if (data != null) {
                paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if(paths != null && paths.size()>0){
                CropUtil.startCrop(this, Uri.fromFile(new File(paths.get(0))));
            }
        }else if(requestCode == 1 && resultCode == RESULT_OK){
            // Request code 1 is the one gpsText uses to start LocationActivity. Missing lat or lng
            // extras default to 0, which validateInput treats as unlocated.
            latitude = data.getDoubleExtra("lat",0);
            longitude = data.getDoubleExtra("lng",0);
            gpsText.setText(data.getStringExtra("address"));
        }else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            handleCropResult(data);
        }else if (resultCode == UCrop.RESULT_ERROR) {
            // A crop error is handled whatever the request code, since only the result code is
            // tested here.
            handleCropError(data);
        }
    }

    /**
     * Views, adapters and listeners are set up before populateForm. The province load it starts,
     * and the spinner selections that follow, need the adapters and selection listeners already in
     * place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_court);

        initTitleBar();
        // The title defaults to adding, and populateForm switches it when a court is passed in.
        setTitleText("新增小区");

        //绑定组件
        this.schoolContainer = (LinearLayout) this.findViewById(R.id.ll_container);
        this.duplicateIcon = (ImageView) this.findViewById(R.id.iv_duplicate);
        this.rootLayout = (RelativeLayout) this.findViewById(R.id.activity_court);
        this.buttonLayout = (LinearLayout) this.findViewById(R.id.ll_btns);
        this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        this.submitButton = (Button) this.findViewById(R.id.btn_submit);
        this.uploadText = (TextView) this.findViewById(R.id.tv_upload);
        this.gpsText = (TextView) this.findViewById(R.id.tv_sale_gps);
        this.buildYearInput = (EditText) this.findViewById(R.id.et_build_year);
        this.propertyFeeInput = (EditText) this.findViewById(R.id.et_property_fee);
        this.propertyCompanyInput = (EditText) this.findViewById(R.id.et_property_company);
        this.developerInput = (EditText) this.findViewById(R.id.et_developer);
        this.schoolInput = (EditText) this.findViewById(R.id.et_school);
        this.courtImage = (ImageView) this.findViewById(R.id.iv_img);
        this.nameInput = (EditText) this.findViewById(R.id.et_name);
        this.provinceSpinner = (AppCompatSpinner) findViewById(R.id.sp_province);
        this.citySpinner = (AppCompatSpinner) findViewById(R.id.sp_city);
        this.countySpinner = (AppCompatSpinner) findViewById(R.id.sp_county);

        // The three adapters render each Area by its text and share the lists declared above,
        // which the load callbacks refill.
        this.provinceAdapter = new CommonAdapter<Area>(this, R.layout.item_area_manage, provinces) {
            @Override
            protected void convert(ViewHolder viewHolder, Area item, int position) {
                 viewHolder.setText(R.id.item_text, item.getText());
            }
        };
        this.cityAdapter = new CommonAdapter<Area>(this, R.layout.item_area_manage, cities) {
            @Override
            protected void convert(ViewHolder viewHolder, Area item, int position) {
                viewHolder.setText(R.id.item_text, item.getText());
            }
        };
        this.countyAdapter = new CommonAdapter<Area>(this, R.layout.item_area_manage, counties) {
            @Override
            protected void convert(ViewHolder viewHolder, Area item, int position) {
                viewHolder.setText(R.id.item_text, item.getText());
            }
        };

        // 设置下拉框弹出背景色
        provinceSpinner.setPopupBackgroundResource(R.drawable.bg_white_stroke_white_solid_circle_corner_bottom_small);
        citySpinner.setPopupBackgroundResource(R.drawable.bg_white_stroke_white_solid_circle_corner_bottom_small);
        countySpinner.setPopupBackgroundResource(R.drawable.bg_white_stroke_white_solid_circle_corner_bottom_small);

        this.provinceSpinner.setAdapter(provinceAdapter);
        this.citySpinner.setAdapter(cityAdapter);
        this.countySpinner.setAdapter(countyAdapter);
        // A province selection reloads the cities and, through withCounties, the counties of the
        // first or selected city.
        this.provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCities(true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A city selection reloads only the counties of the selected city.
        this.citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCounties();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerAdapter = new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,schoolList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // 检测楼盘是否存在
        this.nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String name = nameInput.getText().toString().trim();
                // The check runs only when focus leaves the field. For an edited court, an
                // unchanged name skips the request, so the server is only asked about a name that
                // differs from the stored one.
                if(!hasFocus){
                    if(name.length()<=0){
                        nameInput.setError("小区名称必填");
                    }else if(court == null || !name.equals(court.getText())){
                        checkCourtName(name);
                    }

                }
            }
        });

        // 添加一行
        this.duplicateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // null makes addSchoolRows append a single empty row.
                addSchoolRows(null);
            }
        });

        // 照片事件监听
        this.courtImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        this.uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });

        // Request code 1 ties the returned position to the location branch of onActivityResult.
        this.gpsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourtActivity.this, LocationActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // 提交按钮事件监听
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a new court, imagePath is set only by a crop, which also sets imageChanged,
                // so a new court always uploads its photo first. saveCourt("") is reached only
                // when editing with the stored image kept.
                if(validateInput()){
                    if (!imageChanged) {  // 图片未修改，直接保存
                        saveCourt("");
                    } else {  // 图片已修改，先上传图片
                        uploadImage(new File(imagePath));
                    }
                }
            }
        });

        // 取消按钮事件监听
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitConfirmDialog.confirmExit(CourtActivity.this);
            }
        });
        populateForm();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops a pending upload or save when the user backs out. super still handles the key
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(uploadCallback != null) uploadCallback.cancel();
            if(submitCallback != null) submitCallback.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 填充表单
     */
    private void populateForm() {
        // court must be read before loadProvinces, because the province callback uses it to decide
        // whether to preselect. court is null when adding.
        court = getIntent().getParcelableExtra("court");

        // 加载省信息
        loadProvinces();

        if(court != null) {// 修改信息
            setTitleText("修改小区");
            // A null stored image becomes an empty path, which validateInput rejects until a new
            // photo is cropped.
            imagePath = court.getImg()==null?"":court.getImg();
            // 填充其他表单信息
            x.image().bind(courtImage, imagePath.contains("http")?imagePath:HttpHelper.address("https://www.server.example/h/"+imagePath), HttpHelper.defaultCircularOptions());
            nameInput.setText(court.getText()==null?"":court.getText());
            developerInput.setText(court.getDeveloper()==null?"":court.getDeveloper());
            propertyCompanyInput.setText(court.getPropertyCompany()==null?"":court.getPropertyCompany());
            propertyFeeInput.setText(court.getPropertyFee()+"");
            buildYearInput.setText(court.getBuiltYear()+"");
            gpsText.setText(FormUtils.nullToEmpty(court.getAddress()));
            latitude=court.getLat();
            longitude=court.getLng();
            // The first school fills the fixed input. addSchoolRows skips index 0 and adds a row
            // for each further school, so three schools give one filled input and two rows.
            if(court.getSchools() != null && court.getSchools().size()>=1){
                schoolInput.setText(court.getSchools().get(0).getSchoolName());
            }
            if(court.getSchools() != null && court.getSchools().size()>1){
                addSchoolRows(court.getSchools());
            }
        }
    }

    /**
     * Selects the first item whose id equals areaId. An id of 0 or less, or one not found in the
     * list, selects position 0. Example: areaId 11 in a list with ids 12, 11 selects position 1.
     */
    private void selectSpinnerItem(int areaId, List<Area> list , AppCompatSpinner spinner) {
        if (areaId>0){
            int position = 0;
            for (int i=0;i<list.size();i++){
                if(list.get(i).getId()==areaId){
                    position = i;
                    break;
                }
            }
            spinner.setSelection(position);
        }else{
            spinner.setSelection(0);
        }
    }

    /**
     * 处理修剪结果
     */
    private void handleCropResult(Intent result) {
        // A null output leaves the previous image and imageChanged untouched. Otherwise the
        // cropped local file becomes the image to upload on submit.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            imagePath = resultUri.getPath();
            imageChanged = true;
            x.image().bind(courtImage, imagePath, HttpHelper.defaultCircularOptions());
        }
    }

    /**
     * 处理修剪错误
     */
    private void handleCropError(Intent result) {
        // Shows the crop error's message, or a generic toast when the intent carries no error.
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }

    /***
     * 更新区域列表
     */
    private void updateAreaList(ReturnData data, List<Area> list, CommonAdapter<Area> adapter) {
        // The list is cleared and refilled in place because the adapter holds this same list
        // object. A null parse result leaves the list empty, and notifyDataSetChanged then updates
        // the spinner.
        List<Area> result = JSONArray.parseArray(data.getContent(), Area.class);
        list.clear();
        if (result != null){
            list.addAll(result);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 选择照片
     */
    private void pickPhoto() {
        // Limits the picker to one photo, matching onActivityResult, which only uses the first
        // returned path.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(this);
    }

    /**
     * 表单验证
     */
    private boolean validateInput() {

        // Checks run in a fixed order and stop at the first failure, so one message is shown per
        // submit: image, name, location, the three area selections, developer, property company,
        // then build year. Passing the county check is what lets saveCourt cast and read the
        // selected county without a null test.
        if (null == this.imagePath || "".equals(this.imagePath)) {
            ToastUtils.showShort("图片不能为空！");
            return false;
        } else if("".equals(this.nameInput.getText().toString().trim())){
            ToastUtils.showShort("小区名称不能为空！");
            this.nameInput.requestFocus();
            this.nameInput.setError("小区名称不能为空！");
            return false;
        } else if (this.longitude == 0 && this.latitude == 0){
            ToastUtils.showShort("请对楼盘进行定位！");
            return false;
        } else if (this.provinceSpinner.getSelectedItem()==null || this.citySpinner.getSelectedItem()==null|| this.countySpinner.getSelectedItem()==null){
            ToastUtils.showShort("请选择区域");
            return false;
        } else if("".equals(this.developerInput.getText().toString())){
            ToastUtils.showShort("开发商不能为空！");
            this.developerInput.requestFocus();
            this.developerInput.setError("开发商不能为空！");
            return false;
        } else if("".equals(this.propertyCompanyInput.getText().toString())){
            ToastUtils.showShort("物业公司不能为空！");
            this.propertyCompanyInput.requestFocus();
            this.propertyCompanyInput.setError("物业公司不能为空！");
            return false;
        } else if("".equals(this.buildYearInput.getText().toString())){
            ToastUtils.showShort("建成年份不能为空！");
            this.buildYearInput.requestFocus();
            this.buildYearInput.setError("建成年份不能为空！");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 新增一行学校信息
     */
    private void addSchoolRows(List<School> sl) {
        // 按已有学校填充（第一个学校在固定输入框中）
        if(sl!=null) {
            // Starts at 1 because the first school is shown in the fixed schoolInput, so a list of
            // two schools adds one row.
            for (int i = 1;i<sl.size();i++) {
                // Each row is horizontal: a label, an EditText given width 0 and weight 1 so it
                // takes the remaining width, then a 25dp delete icon. buildSchools depends on the
                // EditText being the second child.
                LinearLayout linearLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParamsLL = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsLL.setMargins(0, DensityUtil2.dip2px(this, 5), DensityUtil2.dip2px(this, 5), DensityUtil2.dip2px(this, 5));
                linearLayout.setLayoutParams(layoutParamsLL);
                linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView hint = new TextView(this);
                LinearLayout.LayoutParams layoutParamsTV = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParamsTV.gravity = Gravity.CENTER_VERTICAL;
                hint.setLayoutParams(layoutParamsTV);
                hint.setText("学区划分：");
                hint.setTextColor(ContextCompat.getColor(this, R.color.font_color_gray));
                hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

                EditText editText = new EditText(this);
                LinearLayout.LayoutParams layoutParamsET = new LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        1.0f);
                editText.setLayoutParams(layoutParamsET);
                editText.setHint("请输入学校名称");
                // School names are capped at 30 characters, both as typed and when set from the
                // stored list.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
                editText.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
                editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                editText.setText(sl.get(i).getSchoolName());

                ImageView clear = new ImageView(this);
                LinearLayout.LayoutParams layoutParamsIV = new LinearLayout.LayoutParams(
                        DensityUtil2.dip2px(this, 25),
                        DensityUtil2.dip2px(this, 25));
                layoutParamsIV.gravity = Gravity.CENTER_VERTICAL;
                clear.setLayoutParams(layoutParamsIV);
                clear.setImageResource(R.drawable.delete);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon's parent is its own row, so the click removes just that row
                        // from the container.
                        LinearLayout p = (LinearLayout) v.getParent();
                        schoolContainer.removeView(p);
                    }
                });

                linearLayout.addView(hint);
                linearLayout.addView(editText);
                linearLayout.addView(clear);

                schoolContainer.addView(linearLayout);
            }
        }else {
            // Without a list, one empty row is appended. It is built the same way as the rows
            // above so buildSchools can read it.
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParamsLL = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsLL.setMargins(0, DensityUtil2.dip2px(this, 5), DensityUtil2.dip2px(this, 5), DensityUtil2.dip2px(this, 5));
            linearLayout.setLayoutParams(layoutParamsLL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView hint = new TextView(this);
            LinearLayout.LayoutParams layoutParamsTV = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParamsTV.gravity = Gravity.CENTER_VERTICAL;
            hint.setLayoutParams(layoutParamsTV);
            hint.setText("学区划分：");
            hint.setTextColor(ContextCompat.getColor(this, R.color.font_color_gray));
            hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);

            EditText editText = new EditText(this);
            LinearLayout.LayoutParams layoutParamsET = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f);
            editText.setLayoutParams(layoutParamsET);
            editText.setHint("请输入学校名称");
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
            editText.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            ImageView clear = new ImageView(this);
            LinearLayout.LayoutParams layoutParamsIV = new LinearLayout.LayoutParams(
                    DensityUtil2.dip2px(this, 25),
                    DensityUtil2.dip2px(this, 25));
            layoutParamsIV.gravity = Gravity.CENTER_VERTICAL;
            clear.setLayoutParams(layoutParamsIV);
            clear.setImageResource(R.drawable.delete);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout p = (LinearLayout) v.getParent();
                    schoolContainer.removeView(p);
                }
            });

            linearLayout.addView(hint);
            linearLayout.addView(editText);
            linearLayout.addView(clear);

            schoolContainer.addView(linearLayout);
        }
    }

    private void loadProvinces() {
        // Fetches the provinces with no query. On a success reply it refills the province list
        // and, in edit mode the first time only, selects the court's province from splitAreaCode's
        // first value.
        HttpHelper.getWithQuery("https://www.server.example/h/area/province",null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        updateAreaList(rd,provinces,provinceAdapter);
                        if(court != null && !provinceLoaded) {
                            int[] ids = splitAreaCode(court.getAreaId());
                            selectSpinnerItem(ids[0], provinces, provinceSpinner);
                            provinceLoaded = true;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while parsing or applying the reply, including a null reply
                    // object, becomes a toast with its message.
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Derives the id looked up at each level by integer division. For example, 110101 gives 11 for
     * the province, 1101 for the city and 110101 for the county.
     */
    private int[] splitAreaCode(int areaId) {
        // 分割areacode
        int[] areaIds = new int[]{0,0,0} ;
        try {
            areaIds[0] = areaId / 10000;
            areaIds[1] = areaId / 100;
            areaIds[2] = areaId;
        } catch (Exception e) {
            areaIds = new int[]{0,0,0} ;
        }
        return areaIds;
    }

    /**
     * The selected province's id is used as pid, falling back to the first loaded province. If no
     * provinces are loaded yet, the method returns without a request.
     */
    private void loadCities(final boolean withCounties) {
        String pid = "";
        if(provinceSpinner.getSelectedItem()==null){
            if(provinces.isEmpty()) return;
            pid = provinces.get(0).getId() + "";
        }else {
            pid = ((Area)provinceSpinner.getSelectedItem()).getId() + "";
        }
        Map<String, String> p = new HashMap<>();
        p.put("pid", pid);
        HttpHelper.getWithQuery("https://www.server.example/h/area/cityList", p, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result,ReturnData.class);
                    if(rd.isSuccess()){
                        updateAreaList(rd,cities,cityAdapter);
                        if(court != null && !cityLoaded) {
                            int[] ids = splitAreaCode(court.getAreaId());
                            selectSpinnerItem(ids[1], cities, citySpinner);
                            cityLoaded = true;
                        }
                        // 加载区
                        if(withCounties){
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
     * Same pattern one level down. The selected city, or the first city, supplies pid for the same
     * list endpoint used for cities, and the reply refills the county list.
     */
    private void loadCounties() {
        String pid = "";
        if(citySpinner.getSelectedItem()==null){
            if(cities.isEmpty()) return;
            pid = cities.get(0).getId() + "";
        }else {
            pid = ((Area)citySpinner.getSelectedItem()).getId() + "";
        }
        Map<String, String> p = new HashMap<>();
        p.put("pid", pid);
        HttpHelper.getWithQuery("https://www.server.example/h/area/cityList", p, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result,ReturnData.class);
                    if(rd.isSuccess()){
                        updateAreaList(rd,counties,countyAdapter);
                        // ids[2] is the full area id, so a county preselects only on an exact
                        // match; otherwise position 0 is chosen.
                        if(court != null && !countyLoaded) {
                            int[] ids = splitAreaCode(court.getAreaId());
                            selectSpinnerItem(ids[2], counties, countySpinner);
                            countyLoaded = true;
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Asks the server about the trimmed name. A reply that is not a success puts its error text on
     * the name field and returns focus there, while a success leaves the field as it is.
     * validateInput does not look at this result.
     */
    private void checkCourtName(final String name){
        Map<String, String> p = new HashMap<>();
        p.put("name",name);
        HttpHelper.getWithQuery("https://www.server.example/h/court/check", p, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result,ReturnData.class);
                    if(!rd.isSuccess()){
                        nameInput.requestFocus();
                        nameInput.setError(rd.getError());
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the cropped file as the multipart field "headPhoto". The reply content is parsed as a
     * JSON array of paths and the first one goes to saveCourt. An empty array or a failed reply
     * ends here without saving.
     */
    private void uploadImage(final File f){
        Map<String, Object> p = new HashMap<>();
        p.put("headPhoto", f);
        showLoading("请稍后...");
        uploadCallback = HttpHelper.postMultipart("https://www.server.example/h/user/file", p, new JsonCallback<String>() {

            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    final ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        List<String> paths = JSONObject.parseArray(rd.getContent(), String.class);
                        if (paths != null && paths.size() > 0) {
                            saveCourt(paths.get(0));
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * path is the uploaded image path, or empty when the stored image is kept. A new court is
     * built from the form and posted with toParamMapWithDeals. An edited court is updated in
     * place, so fields the form does not set, such as its id, stay as they were, and it is sent by
     * PUT with toParamMap.
     */
    private void saveCourt(String path){

        if(court==null){
            final Court c = new Court();
            c.setImg(path);
            c.setText(nameInput.getText().toString().trim());
            // The selected county's id becomes the court's area id; validateInput has already
            // ensured a county is selected.
            c.setAreaId(((Area)countySpinner.getSelectedItem()).getId());
            c.setSchools(buildSchools());
            c.setDeveloper(developerInput.getText().toString().trim());
            c.setPropertyCompany(propertyCompanyInput.getText().toString().trim());
            c.setPropertyFee(FormUtils.parseDoubleSafe(propertyFeeInput.getText().toString()));
            c.setBuiltYear(FormUtils.parseIntSafe(buildYearInput.getText().toString()));
            c.setLat(latitude);
            c.setLng(longitude);
            c.setAddress(gpsText.getText().toString());
            // Both branches set flag 1 and clear reason before sending.
            c.setFlag(1);
            c.setReason(null);
            Map<String, Object> p = FormMapper.toParamMapWithDeals(c);
            showLoading("");
            submitCallback = HttpHelper.postWithParams("https://www.server.example/h/court/mgr", p, new JsonCallback<String>() {

                @Override
                public void onFinished() {
                    super.onFinished();
                    hideLoading();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        final ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                        // Only a success reply closes the screen with RESULT_OK, so the caller can
                        // refresh.
                        if(rd.isSuccess()){
                            ToastUtils.showShort("新增成功！");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        }else{
            // A non-empty path means a new image was uploaded. Otherwise the stored imagePath read
            // in populateForm is sent back.
            if(path!=null && !"".equals(path)){ // 重新上传的图片
                court.setImg(path);
            }else{  //编辑不修改图片
                court.setImg(imagePath);
            }
            court.setText(nameInput.getText().toString().trim());
            court.setAreaId(((Area)countySpinner.getSelectedItem()).getId());
            court.setSchools(buildSchools());
            court.setDeveloper(developerInput.getText().toString().trim());
            court.setPropertyCompany(propertyCompanyInput.getText().toString().trim());
            court.setPropertyFee(FormUtils.parseDoubleSafe(propertyFeeInput.getText().toString()));
            court.setBuiltYear(FormUtils.parseIntSafe(buildYearInput.getText().toString()));
            court.setLat(latitude);
            court.setLng(longitude);
            court.setAddress(gpsText.getText().toString());
            court.setFlag(1);
            court.setReason(null);
            Map<String, Object> p = FormMapper.toParamMap(court);
            showLoading("");
            submitCallback = HttpHelper.putWithParams("https://www.server.example/h/court/mgr", p, new JsonCallback<String>() {

                @Override
                public void onFinished() {
                    super.onFinished();
                    hideLoading();
                }

                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        final ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                        if(rd.isSuccess()){
                            ToastUtils.showShort("修改成功！");
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort(e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * The fixed input always contributes one School, with a null name when blank, so the list is
     * never empty. Extra rows add a School only when their trimmed text is not blank. Example: a
     * blank fixed input and rows "A" and " " give two entries, null then A.
     */
    private List<School> buildSchools(){
        List<School> ls = new ArrayList<>();
        School s = new School();
        // When editing, each School carries the edited court's id. A new court's schools leave it
        // unset.
        if(court!=null) s.setCourtId(court.getId());
        s.setSchoolName("".equals(schoolInput.getText().toString().trim())?null:schoolInput.getText().toString().trim());
        ls.add(s);
        for(int i=0;i<schoolContainer.getChildCount();i++){
            LinearLayout view = (LinearLayout) schoolContainer.getChildAt(i);
            // Index 1 is the EditText that addSchoolRows places between the label and the delete
            // icon.
            EditText editText = (EditText)view.getChildAt(1);
            if(!"".equals(editText.getText().toString().trim())) {
                School school = new School();
                if(court!=null) school.setCourtId(court.getId());
                school.setSchoolName(editText.getText().toString().trim());
                ls.add(school);
            }
        }
        return ls;
    }
}
