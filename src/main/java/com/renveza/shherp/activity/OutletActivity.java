/*
 * Lets the user create a new outlet, or edit one passed in the launching intent, and sends it to
 * the server: a POST for a new record, a PUT for an existing one. onCreate binds the form, wires
 * the pickers and listeners, then calls loadOutlet, which prefills fields in edit mode and starts
 * the province request. Province, city and county lists load as a chain of asynchronous requests,
 * with each selection starting the next level's load. On submit, validateInput gates everything;
 * changed photos are first uploaded with one request per local file, and the save runs once the
 * collected names account for every local file. Location, photo and crop results come back through
 * onActivityResult and update shared fields that are read at save time.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.activity.sample.RecyclerItemClickListener;
import com.renveza.shherp.common.ExitConfirmDialog;
import com.renveza.shherp.model.Area;
import com.renveza.shherp.model.Outlet;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.PhotoAddAdapter;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormMapper;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.bigkoo.pickerview.TimePickerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class OutletActivity extends BaseActivity {
    /**
     * Initial capacity for the three area lists; the lists grow as responses arrive, so this only
     * sizes the first allocation.
     */
    private final int initialCount = 1;
    /**
     * Set when the photo picker, preview or crop returns a result. While false, submit skips
     * uploads and saves with an empty image string, which in edit mode keeps the outlet's stored
     * images.
     */
    private boolean photosChanged = false;
    private EditText nameInput;
    private EditText addressInput;
    private EditText ownerInput;
    private EditText phoneInput;
    private EditText bossInput;
    private EditText bossPhoneInput;
    private TextView businessHoursText;
    private Spinner areaSpinner;
    private ImageView photoView;
    private TextView gpsText;
    private TextView uploadText;
    private AppCompatSpinner provinceSpinner;
    private AppCompatSpinner citySpinner;
    private AppCompatSpinner countySpinner;
    private RecyclerView photoRecycler;
    private Button submitButton;
    private Button cancelButton;
    private LinearLayout buttonLayout;
    private RelativeLayout rootLayout;

    private CommonAdapter<Area> cityAdapter;
    /**
     * The three area lists are the same instances the adapters were built with. parseAreas clears
     * and refills them in place, so notifyDataSetChanged shows new data without rebinding the
     * adapters.
     */
    private List<Area> cities = new ArrayList<>(initialCount);
    private CommonAdapter<Area> provinceAdapter;
    private List<Area> provinces = new ArrayList<>(initialCount);
    private CommonAdapter<Area> countyAdapter;
    private List<Area> counties = new ArrayList<>(initialCount);
    /**
     * These flags make each load callback apply the edited outlet's saved area only on the first
     * successful load of its level; later loads follow the user's choice or the defaults.
     */
    private boolean provinceLoaded = false;
    private boolean cityLoaded = false;
    private boolean countyLoaded = false;

    /**
     * Null when adding a new outlet. In edit mode it is the parcel from the intent, and saveOutlet
     * writes form values back into it before the PUT.
     */
    private Outlet outlet;
    private PhotoAddAdapter photoAdapter;

    /**
     * Holds a mix of server images (full names with the http prefix, from loadOutlet) and local
     * file paths (from the picker); submit tells them apart by whether the string contains "http".
     */
    private ArrayList<String> photos = new ArrayList<>();
    /**
     * Both zero means no location has been picked; validateInput rejects that pair, so a point
     * exactly at 0,0 cannot be saved.
     */
    double lat = 0;
    double lng = 0;
    /**
     * Semicolon-separated image names built during submit: existing server names first, then each
     * uploaded name as its response arrives, each followed by a ';' that is trimmed before saving.
     */
    private String imageNames = "";

    private String photoPath;
    /**
     * pendingUploads counts the local files started in this submission, and uploadedCount counts
     * the responses that returned a name; the save fires when the two become equal.
     */
    private int pendingUploads = 0;
    private int uploadedCount = 0;
    private Calendar calendar = Calendar.getInstance();
    private String businessHours = "";

    /**
     * Routes returning results by request code and result code; only the first matching branch
     * runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop result and the crop error are handled apart from the photo and location requests.
        super.onActivityResult(requestCode, resultCode, data);
        // Photo picker and photo preview both return the full current selection, so the list is
        // replaced rather than appended to; a null intent or missing extra leaves it empty.
        if (resultCode == RESULT_OK &&
                (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> photoList = null;
            if (data != null) {
                photoList = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            photos.clear();
            if (photoList != null && photoList.size() > 0) {
                photos.addAll(photoList);
            }
            photoAdapter.notifyDataSetChanged();
            photosChanged = true;
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            lat = data.getDoubleExtra("lat", 0);
            lng = data.getDoubleExtra("lng", 0);
            gpsText.setText(data.getStringExtra("address"));
            addressInput.setText(data.getStringExtra("address"));
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            onCropResult(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            onCropError(data);
        }
    }

    /**
     * Views are bound before listeners and adapters, and loadOutlet runs last because its prefill
     * and load callbacks use photoAdapter and the three area adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outlet);
        initTitleBar();

        rootLayout = findViewById(R.id.activity_store);
        buttonLayout = findViewById(R.id.ll_btns);


        cancelButton = findViewById(R.id.btn_cancel);
        submitButton = findViewById(R.id.btn_submit);
        uploadText = findViewById(R.id.tv_upload);
        gpsText = findViewById(R.id.tv_shop_gps);
        phoneInput = findViewById(R.id.et_phone);
        ownerInput = findViewById(R.id.et_shopowner);
        addressInput = findViewById(R.id.et_address);
        areaSpinner = findViewById(R.id.sp_area);
        photoView = findViewById(R.id.iv_img);
        nameInput = findViewById(R.id.et_name);
        businessHoursText = findViewById(R.id.tv_business_hours);
        bossInput = findViewById(R.id.et_boss);
        bossPhoneInput = findViewById(R.id.et_bossPhone);
        provinceSpinner = findViewById(R.id.sp_province);
        citySpinner = findViewById(R.id.sp_city);
        countySpinner = findViewById(R.id.sp_county);
        photoRecycler = findViewById(R.id.recycler_view);

        // Business hours are picked in two steps: choosing a start time opens an end-time picker,
        // and the label then shows "start-end". For example, picking 09:00 then 21:00 gives
        // "09:00-21:00".
        businessHoursText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerView startTimePicker = new TimePickerView.Builder(OutletActivity.this, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // Reset to the start time so a repeat pick does not append to an older
                        // range. If the end picker is dismissed, this field holds only the start
                        // while the label keeps its previous text, and saveOutlet reads the label.
                        businessHours = DateUtils.formatDate(date, "HH:mm");
                        // Both pickers enable only the hour and minute columns, matching the HH:mm
                        // format used for the text.
                        TimePickerView endTimePicker = new TimePickerView.Builder(OutletActivity.this, new TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View v) {//选中事件回调
                                businessHours += "-" + DateUtils.formatDate(date, "HH:mm");
                                businessHoursText.setText(businessHours);
                            }
                        })
                                .setType(new boolean[]{false, false, false, true, true, false})
                                .build();
                        endTimePicker.show();
                    }
                })
                        .setType(new boolean[]{false, false, false, true, true, false})
                        .build();
                startTimePicker.show();
            }
        });


        gpsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OutletActivity.this, LocationActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // The image view and the upload label open the same picker.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });
        uploadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // With no photo change nothing is uploaded, and saveOutlet gets an empty
                    // string.
                    if (!photosChanged) {
                        saveOutlet("");
                    } else {
                        // Counters and the name accumulator are reset on each submit so a retry
                        // does not carry names from an earlier attempt.
                        pendingUploads = 0;
                        uploadedCount = 0;
                        imageNames = "";
                        // The first pass only counts local files and collects server image names
                        // by stripping the common prefix. This fixes pendingUploads before any
                        // upload begins, so the completion check in uploadPhoto compares against
                        // the final count.
                        for (int i = 0; photos != null && i < photos.size(); i++) {
                            if (!photos.get(i).contains("http"))
                                pendingUploads++;
                            else {
                                // Example: the prefix followed by "a.jpg" becomes "a.jpg;".
                                imageNames += photos.get(i).replace(FormUtils.withHttpPrefix(""), "") + ";";
                            }
                        }
                        // The second pass starts one upload per local path. Each response appends
                        // its name in arrival order, so uploaded names need not follow the grid
                        // order.
                        for (int i = 0; photos != null && i < photos.size(); i++) {
                            if (!photos.get(i).contains("http"))
                                uploadPhoto(new File(photos.get(i)));
                        }
                        // With only server images, or none, no upload callback will save, so the
                        // save happens here. The regex drops the single trailing ';':
                        // "a.jpg;b.jpg;" becomes "a.jpg;b.jpg", and an empty list gives "".
                        if (pendingUploads == 0)
                            saveOutlet(imageNames.replaceAll(";$", ""));
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExitConfirmDialog.confirmExit(OutletActivity.this);
            }
        });

        // All three adapters render each Area by its text into the same item layout.
        provinceAdapter = new CommonAdapter<Area>(this, R.layout.item_area_manage, provinces) {

            @Override
            protected void convert(ViewHolder holder, Area area, int position) {
                holder.setText(R.id.item_text, area.getText());
            }
        };
        cityAdapter = new CommonAdapter<Area>(this, R.layout.item_area_manage, cities) {

            @Override
            protected void convert(ViewHolder holder, Area area, int position) {
                holder.setText(R.id.item_text, area.getText());
            }
        };
        countyAdapter = new CommonAdapter<Area>(this, R.layout.item_area_manage, counties) {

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

        // Any province selection reloads the cities with loadNext false; the counties then follow
        // from the city spinner's own selection listener rather than from loadCities.
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCities(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each city selection requests the county list for that city.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadCounties();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adapter wraps the photos list itself, so changes to photos appear after
        // notifyDataSetChanged.
        photoAdapter = new PhotoAddAdapter(this, photos);
        // Photos show in a three-column vertical staggered grid.
        photoRecycler.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        photoRecycler.setAdapter(photoAdapter);

        photoRecycler.addOnItemTouchListener(new RecyclerItemClickListener(OutletActivity.this,
                new RecyclerItemClickListener.OnItemClickCallback() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // view type 1 is the "add photo" item
                        if (photoAdapter.getItemViewType(position) == 1) {
                            // The add item reopens the picker with the current photos pre-selected
                            // and a limit of 9, so when the result replaces photos, earlier picks
                            // are kept.
                            PhotoPicker.builder()
                                    .setPhotoCount(9)
                                    .setShowCamera(true)
                                    .setPreviewEnabled(false)
                                    .setSelected(photos)
                                    .start(OutletActivity.this);
                        } else {
                            // Any other item opens the preview at its position; the preview's
                            // result also replaces the photo list.
                            PhotoPreview.builder()
                                    .setPhotos(photos)
                                    .setCurrentItem(position)
                                    .start(OutletActivity.this);
                        }
                    }
                }
        ));

        loadOutlet();


        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The server check runs only when the text reaches exactly 11 characters, so each
                // edit that leaves 11 characters starts another request.
                if (s.length() == 11) {
                    checkPhone(phoneInput);
                }
            }
        });

        bossPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 11) {
                    checkPhone(bossPhoneInput);
                }
            }
        });
    }

    private void loadOutlet() {
        outlet = getIntent().getParcelableExtra("outlet");
        // The province request starts before the prefill; its callback selects the saved province
        // later, once the list has arrived.
        loadProvinces();

        if (outlet != null) {
            setTitleText("修改门店");
            nameInput.setText(FormUtils.nullToEmpty(outlet.getName()));
            addressInput.setText(FormUtils.nullToEmpty(outlet.getAddress()));
            gpsText.setText(FormUtils.nullToEmpty(outlet.getAddress()));
            ownerInput.setText(FormUtils.nullToEmpty(outlet.getMgrName()));
            phoneInput.setText(FormUtils.nullToEmpty(outlet.getMgrPhone()));
            businessHoursText.setText(FormUtils.nullToEmpty(outlet.getBusinessHours()));
            bossInput.setText(FormUtils.nullToEmpty(outlet.getBossName()));
            bossPhoneInput.setText(FormUtils.nullToEmpty(outlet.getBossPhone()));
            // Stored images are one ';'-separated string of names. Blanks from doubled or trailing
            // separators are skipped, and each name gets the http prefix so submit treats it as
            // already uploaded.
            String[] imgs = outlet.getImg() == null ? new String[0] : outlet.getImg().split(";");
            for (int i = 0; i < imgs.length; i++) {
                if (imgs[i] != null && !"".equals(imgs[i])) {
                    photos.add(FormUtils.withHttpPrefix(imgs[i]));
                }
            }
            photoAdapter.notifyDataSetChanged();
            lat = outlet.getLat();
            lng = outlet.getLng();
            // When a list has not loaded yet, these calls select position 0; the load callbacks
            // apply the saved ids again while their loaded flags are false.
            int[] ids = splitAreaId(outlet.getAreaId());
            selectArea(ids[0], provinces, provinceSpinner);
            selectArea(ids[1], cities, citySpinner);
            selectArea(ids[2], counties, countySpinner);
        } else {
            setTitleText("新增门店");
        }
    }

    /**
     * Selects the entry with the given id. An id missing from the list, or one of 0 or less,
     * selects position 0. Example: with ids [1101, 1102], id 1102 selects position 1 and id 1200
     * selects position 0.
     */
    private void selectArea(int id, List<Area> areas, AppCompatSpinner spinner) {
        if (id > 0) {
            int position = 0;
            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i).getId() == id) {
                    position = i;
                    break;
                }
            }
            spinner.setSelection(position);
        } else {
            spinner.setSelection(0);
        }
    }

    /**
     * The cropped file path is kept in photoPath and shown in the single image view with circular
     * options; it is not added to photos.
     */
    private void onCropResult(Intent data) {
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            photoPath = resultUri.getPath();
            photosChanged = true;
            x.image().bind(photoView, photoPath, HttpHelper.defaultCircularOptions());
        }
    }

    /**
     * Asks the server about the number typed in the given field. A reply whose success flag is
     * false shows its error text, and a parse failure shows the exception message; the field
     * itself is left unchanged.
     */
    private void checkPhone(final EditText editText) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", String.valueOf(editText.getText()));
        HttpHelper.getWithQuery("https://erp.example/h/user/boolphone", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {

                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (!returnData.isSuccess()) {
                        ToastUtils.showShort(returnData.getError());
                        if (editText.equals(phoneInput)) {
                        } else if (editText.equals(bossPhoneInput)) {
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * Replaces the list's contents with the JSON array in the response content. A null parse
     * result leaves the list empty, and the adapter is refreshed either way.
     */
    private void parseAreas(ReturnData returnData, List<Area> areas, CommonAdapter<Area> adapter) {
        List<Area> result = JSONArray.parseArray(returnData.getContent(), Area.class);
        areas.clear();
        if (result != null) {
            areas.addAll(result);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Posts one file as a multipart field. Each call shows the loading view and hides it when its
     * own request finishes, so with several uploads the view can hide before the others end.
     */
    private void uploadPhoto(File file) {
        showLoading("请稍后...");
        Map<String, Object> params = new HashMap<>();
        params.put("headPhoto", file);
        HttpHelper.postMultipart("https://erp.example/h/user/file", params, new JsonCallback<String>() {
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
                    // Only a success reply that carries at least one name counts toward
                    // uploadedCount. Any other reply leaves the counters apart, so this submission
                    // does not reach saveOutlet from here.
                    if (returnData.isSuccess()) {
                        List<String> images = JSONObject.parseArray(returnData.getContent(), String.class);
                        if (images != null && images.size() > 0) {
                            // Only the first returned name is used for each file.
                            imageNames += images.get(0) + ";";
                            uploadedCount++;
                        } else {
                            ToastUtils.showShort("图片上传失败！");
                        }
                        // save once every pending upload has finished
                        if (pendingUploads > 0 && pendingUploads == uploadedCount) {
                            // Drops the trailing ';' before saving, e.g. "a.jpg;b.jpg;" becomes
                            // "a.jpg;b.jpg".
                            imageNames = imageNames.substring(0, imageNames.length() - 1);
                            saveOutlet(imageNames);
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * Takes the province id from the spinner, falling back to the first province when nothing is
     * selected; it returns without a request when no provinces are loaded.
     */
    private void loadCities(final boolean loadNext) {
        String pid;
        if (provinceSpinner.getSelectedItem() == null) {
            if (provinces.isEmpty())
                return;
            else
                pid = String.valueOf(provinces.get(0).getId());
        } else {
            pid = String.valueOf(((Area) provinceSpinner.getSelectedItem()).getId());
        }

        Map<String, String> params = new HashMap<>();
        params.put("pid", pid);
        HttpHelper.getWithQuery("https://erp.example/h/area/cityList", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        parseAreas(returnData, cities, cityAdapter);
                        // On the first city load in edit mode, the city part of the saved area id
                        // is selected. Otherwise the city with id 3205 is selected, or position 0
                        // when it is absent, and this also applies when the user later changes
                        // province in either mode.
                        if (outlet != null && !cityLoaded) {
                            int[] ids = splitAreaId(outlet.getAreaId());
                            selectArea(ids[1], cities, citySpinner);
                            cityLoaded = true;
                        } else {
                            selectArea(3205, cities, citySpinner);
                            cityLoaded = true;
                        }
                        // loadNext chains the county load directly once the cities are in place.
                        if (loadNext) {
                            loadCounties();
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * Derives the province and city ids from a county id by integer division: 110105 gives 11,
     * 1101 and 110105. An id of 0 gives all zeros, which selectArea treats as no saved choice.
     */
    private int[] splitAreaId(int areaId) {
        int[] ids = new int[3];
        try {
            int provinceId = areaId / 10000;
            int cityId = areaId / 100;
            ids[0] = provinceId;
            ids[1] = cityId;
            ids[2] = areaId;
        } catch (Exception ex) {
            ids = new int[]{0, 0, 0};
        }
        return ids;
    }

    /**
     * Called only from loadOutlet. On the first success in edit mode it selects the saved
     * province; otherwise it selects the province with id 32, or position 0 when that is absent.
     * The province spinner's listener then loads the cities.
     */
    private void loadProvinces() {
        HttpHelper.getWithQuery("https://erp.example/h/area/province", null, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        parseAreas(returnData, provinces, provinceAdapter);
                        if (outlet != null && !provinceLoaded) {
                            int[] ids = splitAreaId(outlet.getAreaId());
                            selectArea(ids[0], provinces, provinceSpinner);
                            provinceLoaded = true;
                        } else {
                            selectArea(32, provinces, provinceSpinner);
                            provinceLoaded = true;
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * Shows the crop error's message, or a generic unknown-error text when none is attached.
     */
    private void onCropError(Intent data) {
        final Throwable cropError = UCrop.getError(data);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }

    /**
     * Uses the same fallback as loadCities, one level down: the selected city, else the first
     * city, else no request. The county list is requested with the city id as pid.
     */
    private void loadCounties() {
        String pid;
        if (citySpinner.getSelectedItem() == null) {
            if (cities.isEmpty())
                return;
            else
                pid = String.valueOf(cities.get(0).getId());
        } else {
            pid = String.valueOf(((Area) citySpinner.getSelectedItem()).getId());
        }

        Map<String, String> params = new HashMap<>();
        params.put("pid", pid);
        HttpHelper.getWithQuery("https://erp.example/h/area/cityList", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        parseAreas(returnData, counties, countyAdapter);
                        // Only the first load in edit mode applies the saved county; no selection
                        // is set here on other loads.
                        if (outlet != null && !countyLoaded) {
                            int[] ids = splitAreaId(outlet.getAreaId());
                            selectArea(ids[2], counties, countySpinner);
                            countyLoaded = true;
                        }
                    }
                } catch (Exception ex) {
                    ToastUtils.showShort(ex.getMessage());
                }
            }
        });
    }

    /**
     * In add mode, the form is copied into a new Outlet and mapped to parameters for a POST. In
     * edit mode, the loaded outlet is updated and its fields are sent with a PUT to its id. Both
     * modes finish with RESULT_OK on a success reply. The county spinner must have a selection,
     * which validateInput checks before any save.
     */
    private void saveOutlet(String imgs) {
        if (outlet == null) {
            // A local new Outlet shadows the field here, so the field stays null.
            Outlet outlet = new Outlet();
            outlet.setName(nameInput.getText().toString());
            outlet.setAreaId(((Area) countySpinner.getSelectedItem()).getId());
            outlet.setAddress(addressInput.getText().toString());
            outlet.setMgrName(ownerInput.getText().toString());
            outlet.setMgrPhone(phoneInput.getText().toString());
            outlet.setImg(imgs);
            outlet.setLat(lat);
            outlet.setLng(lng);
            outlet.setBusinessHours(businessHoursText.getText().toString());
            outlet.setBossName(bossInput.getText().toString());
            outlet.setBossPhone(bossPhoneInput.getText().toString());
            Map<String, Object> params = FormMapper.toParamMapWithDeals(outlet);
            // A null mapping stops the save with a toast and sends nothing.
            if (params == null) {
                ToastUtils.showShort("数据转换异常！");
            } else {
                showLoading("");
                HttpHelper.postWithParams("https://erp.example/h/outlet", params, new JsonCallback<String>() {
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
                        } catch (Exception ex) {
                            ToastUtils.showShort(ex.getMessage());
                        }
                    }
                });
            }
        } else {
            // An empty imgs keeps the outlet's stored image string, so an edit with no photo
            // change leaves its images as they were.
            if (imgs != null && !"".equals(imgs))
                outlet.setImg(imgs);
            outlet.setName(nameInput.getText().toString());
            outlet.setAreaId(((Area) countySpinner.getSelectedItem()).getId());
            outlet.setAddress(addressInput.getText().toString());
            outlet.setMgrName(ownerInput.getText().toString());
            outlet.setMgrPhone(phoneInput.getText().toString());
            outlet.setBusinessHours(businessHoursText.getText().toString());
            // Parameters are built by hand here. bossId and balance are carried over from the
            // loaded outlet, while the boss name and phone come from the form fields rather than
            // the outlet object.
            Map<String, Object> params = new HashMap<>();
            params.put("name", outlet.getName());
            params.put("areaId", outlet.getAreaId());
            params.put("mgrName", outlet.getMgrName());
            params.put("mgrPhone", outlet.getMgrPhone());
            params.put("img", outlet.getImg());
            params.put("address", outlet.getAddress());
            params.put("lat", lat);
            params.put("lng", lng);
            params.put("businessHours", outlet.getBusinessHours());
            params.put("bossName", bossInput.getText());
            params.put("bossPhone", bossPhoneInput.getText());
            params.put("bossId", outlet.getBossId());
            params.put("balance", outlet.getBalance());
            LogUtil.d(params.toString());
            // The outlet id becomes the last path segment of the PUT address.
            HttpHelper.putWithParams(String.format("https://erp.example/h/outlet/%s", outlet.getId()), params, new JsonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                        if (returnData.isSuccess()) {
                            ToastUtils.showShort("修改成功！");
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (Exception ex) {
                        ToastUtils.showShort(ex.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Opens the picker for up to 9 photos with camera and preview. No current selection is passed,
     * and the result replaces photos in onActivityResult.
     */
    private void openPhotoPicker() {
        PhotoPicker.builder()
                .setPhotoCount(9)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(OutletActivity.this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets a toast and, for text
     * fields, focus and an inline error. Emptiness checks use the raw text, while the phone length
     * checks trim it, so 11 digits with surrounding spaces pass.
     */
    private boolean validateInput() {
        if ("".equals(nameInput.getText().toString())) {
            ToastUtils.showShort("店名不能为空！");
            nameInput.requestFocus();
            nameInput.setError("店名不能为空！");
            return false;
        } else if (lat == 0 && lng == 0) {
            ToastUtils.showShort("请对门店定位！");
            return false;
        } else {
            // Every area level needs a selection; otherwise the form is rejected before the text
            // fields are checked.
            if (provinceSpinner.getSelectedItem() != null && citySpinner.getSelectedItem() != null && countySpinner.getSelectedItem() != null) {
                if ("".equals(addressInput.getText().toString())) {
                    ToastUtils.showShort("地址不能为空！");
                    addressInput.requestFocus();
                    addressInput.setError("地址不能为空！");
                    return false;
                } else if ("".equals(ownerInput.getText().toString())) {
                    ToastUtils.showShort("店长不能为空！");
                    ownerInput.requestFocus();
                    ownerInput.setError("店长不能为空！");
                    return false;
                } else if ("".equals(phoneInput.getText().toString())) {
                    ToastUtils.showShort("电话不能为空！");
                    phoneInput.requestFocus();
                    phoneInput.setError("电话不能为空！");
                    return false;
                } else if (phoneInput.getText().toString().trim().length() != 11) {
                    ToastUtils.showShort("电话格式不对！");
                    phoneInput.requestFocus();
                    phoneInput.setError("电话格式不对！");
                    return false;
                } else if ("".equals(bossInput.getText().toString())) {
                    ToastUtils.showShort("店长不能为空！");
                    bossInput.requestFocus();
                    bossInput.setError("店长不能为空！");
                    return false;
                } else if ("".equals(bossPhoneInput.getText().toString())) {
                    ToastUtils.showShort("店长手机不能为空！");
                    bossPhoneInput.requestFocus();
                    bossPhoneInput.setError("店长手机不能为空！");
                    return false;
                } else if (bossPhoneInput.getText().toString().trim().length() != 11) {
                    ToastUtils.showShort("电话格式不对！");
                    bossPhoneInput.requestFocus();
                    bossPhoneInput.setError("电话格式不对！");
                    return false;
                }
            } else {
                ToastUtils.showShort("请选择区域");
                return false;
            }


            return true;
        }
    }
}
