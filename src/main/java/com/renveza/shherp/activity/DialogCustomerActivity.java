/*
 * Hosts one dialog screen that records a customer follow-up of one of four kinds, chosen by the
 * integer "flag" extra, for the Customer passed in the "customer" extra. onCreate wires the views,
 * and initByFlag shows or hides the court, house and photo sections to suit the kind. For kinds
 * above 1 the user searches courts by typing, picks one from a popup to load its houses, and picks
 * a photo that is cropped before it is shown. Submitting validates the form, uploads the photo
 * first when one is needed, and then posts the form to the endpoint for that kind. A success
 * returns RESULT_OK and closes the screen.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseDialogActivity;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.FormMapper;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.model.CommonModel;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.Customer;
import com.renveza.shherp.model.CustomerFollowUp;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.ZhuangAndDoornoModel;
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

public class DialogCustomerActivity extends BaseDialogActivity {

    private TextView titleView;
    private EditText purposeEdit, methodEdit, resultEdit, courtEdit;
    private Spinner houseSpinner;
    private LinearLayout houseLayout, picLayout, btnsLayout, courtLayout;
    private ImageView picImage;
    private RelativeLayout rootLayout;
    private Button submitButton, cancelButton;
    private ListPopupWindow courtPopup;
    private ArrayAdapter<Court> courtAdapter;
    private ArrayAdapter<CommonModel> cityAdapter;
    private ArrayAdapter<ZhuangAndDoornoModel> houseAdapter;

    /**
     * Held so that pressing back can cancel the photo upload while it is still running.
     */
    private Callback.Cancelable uploadCall;
    /**
     * Holds whichever of the four form posts was started last, so pressing back can cancel it.
     */
    private Callback.Cancelable submitCall;

    /**
     * Read from the launching intent in initByFlag, and its id becomes the customerId of every
     * submitted follow-up.
     */
    private Customer customer;
    /**
     * Local file path of the cropped photo, set only by handleCropResult; validateInput requires
     * it for every kind above 1.
     */
    private String imagePath;
    private int flag;// 1 跟进; 2 带看; 3 意向金; 4 三方

    // false while the court text is being set from the popup, so no new search starts
    private boolean searchEnabled = true;

    /**
     * Backing list of courtAdapter; searchCourts replaces its contents, and the popup's click
     * handler indexes it by position.
     */
    private List<Court> courts = new ArrayList<>();
    private List<CommonModel> cities = new ArrayList<>();
    private List<CommonModel> commonModels = new ArrayList<>();
    /**
     * Backing list of houseAdapter and so of houseSpinner; after each load, index 0 holds a
     * placeholder item with id 0.
     */
    private List<ZhuangAndDoornoModel> houses = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }

            // Only the first selected photo is cropped; the picker is opened with a count of 1
            // anyway.
            if (photos != null && photos.size() > 0)
                CropUtil.startCrop(this, Uri.fromFile(new File((photos.get(0)))));
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            handleCropResult(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_customer);

        courtEdit = (EditText) findViewById(R.id.et_court);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_dialog_customer);
        courtLayout = (LinearLayout) findViewById(R.id.ll_court);
        btnsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);
        picLayout = (LinearLayout) findViewById(R.id.ll_pic);
        picImage = (ImageView) findViewById(R.id.iv_pic);
        houseLayout = (LinearLayout) findViewById(R.id.ll_house);
        houseSpinner = (Spinner) findViewById(R.id.sp_text);
        resultEdit = (EditText) findViewById(R.id.et_result);
        methodEdit = (EditText) findViewById(R.id.et_method);
        purposeEdit = (EditText) findViewById(R.id.et_purpose);
        titleView = (TextView) findViewById(R.id.tv_title);

        // Built over the cities list, which loadCities fills.
        cityAdapter = new ArrayAdapter<CommonModel>(this, R.layout.simple_spinner_item_small, cities);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner starts with an empty list, so getSelectedItem is null until a court has been
        // picked and its houses have loaded.
        houseAdapter = new ArrayAdapter<ZhuangAndDoornoModel>(this, R.layout.simple_spinner_item_small, houses);
        houseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        houseSpinner.setAdapter(houseAdapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A flag of 0 means initByFlag found no valid launch data, so nothing is sent.
                if (flag > 0 && validateInput()) {
                    // Kinds 2 to 4 need a photo URL from the server, so the cropped file is
                    // uploaded first and the form is submitted from the upload callback; kind 1
                    // submits at once with an empty photo.
                    if (flag > 1)
                        uploadPhotoAndSubmit(new File(imagePath));
                    else
                        submitByFlag("");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCustomerActivity.this.finish();
            }
        });

        picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhotoPicker();
            }
        });

        courtEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text sends no search. Text set by the popup is skipped through
                // searchEnabled, so picking a court does not start a new search that reopens the
                // popup.
                if (!"".equals(s.toString()) && searchEnabled) {
                    searchCourts(s.toString());
                }
                // Reset after every change, so only the one change made by setText is skipped and
                // the next edit by the user searches again.
                searchEnabled = true;
            }
        });

        // The popup lists search results under the court field and shares the courts list with
        // searchCourts.
        courtAdapter = new ArrayAdapter<Court>(this, android.R.layout.simple_list_item_1, courts);
        courtPopup = new ListPopupWindow(this);
        courtPopup.setAdapter(courtAdapter);
        courtPopup.setAnchorView(courtEdit);
        courtPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                courtPopup.dismiss();
                // Must be cleared before setText, because setText fires afterTextChanged at once.
                searchEnabled = false;
                courtEdit.setText(courts.get(position).getText());
                // Moves the house spinner back to the first entry so no house from the previous
                // court stays selected while the new list loads.
                houseSpinner.setSelection(0, true);
                loadHouses(courts.get(position).getId());
            }
        });

        initByFlag();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cancels any upload or form post still running before the default back handling closes
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uploadCall != null)
                uploadCall.cancel();
            if (submitCall != null)
                submitCall.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches the houses of one court and rebuilds the house list with the placeholder first; a
     * response that is not a success leaves the old list in place.
     */
    private void loadHouses(int courtId) {
        Map<String, String> params = new HashMap<>();
        // Asks for one page of up to 1000 houses, so the spinner is meant to hold the whole court
        // in a single page.
        params.put("pageNo", "1");
        params.put("size", "1000");
        HttpHelper.getWithQuery(String.format("https://www.erp-backend.example/h/house/court/%s", courtId), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The placeholder is added again on each load so index 0 stays the "not
                        // chosen" entry that validateInput rejects.
                        houses.clear();
                        ZhuangAndDoornoModel model = new ZhuangAndDoornoModel();
                        model.setId(0);
                        model.setText("请选择");
                        houses.add(model);
                        List<ZhuangAndDoornoModel> list = JSONObject.parseArray(returnData.getContent(),
                                ZhuangAndDoornoModel.class);
                        if (list != null && list.size() > 0)
                            houses.addAll(list);
                        houseAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Loads the city list into cities with a placeholder first, in the same way as loadHouses; it
     * is called for kinds 2 to 4.
     */
    private void loadCities() {
        Map<String, String> params = new HashMap<>();
        params.put("pid", "3205");
        HttpHelper.getWithQuery("https://www.erp-backend.example/h/area/cityList", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        cities.clear();
                        CommonModel model = new CommonModel();
                        model.setId(0);
                        model.setText("请选择");
                        cities.add(model);
                        List<CommonModel> list = JSONObject.parseArray(returnData.getContent(), CommonModel.class);
                        if (list != null && list.size() > 0)
                            cities.addAll(list);
                        cityAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the typed text as a court search and asks for the first 20 matches.
     */
    private void searchCourts(String text) {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        params.put("pageNo", String.valueOf(1));
        params.put("size", String.valueOf(20));
        HttpHelper.getWithQuery("https://www.erp-backend.example/h/court/search", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        // The results replace the earlier ones rather than being appended, and the
                        // popup is shown again after each successful search. Any exception from
                        // parsing or updating the list is caught and shown as a toast.
                        List<Court> list = JSONObject.parseArray(returnData.getContent(), Court.class);
                        courts.clear();
                        courts.addAll(list);
                        courtAdapter.notifyDataSetChanged();
                        courtPopup.show();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the cropped file as the multipart field "pic". The server's content is parsed as a
     * list of strings, and its first entry is taken as the photo URL. An empty or missing list
     * means no form is submitted.
     */
    private void uploadPhotoAndSubmit(File pic) {
        Map<String, Object> params = new HashMap<>();
        params.put("pic", pic);
        showLoading("请稍后...");
        uploadCall = HttpHelper.postMultipart("https://www.erp-backend.example/h/user/file", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                // Runs when the upload call finishes, so the loading indicator started above is
                // hidden in the same callback set that started it.
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        List<String> list = JSONObject.parseArray(returnData.getContent(), String.class);
                        if (list != null && list.size() > 0)
                            submitByFlag(list.get(0));
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the customer and flag from the intent. Kind 1 hides the court, house and photo
     * sections, and kinds 2 to 4 show them and load cities. A missing customer or a flag of 0 only
     * shows an error toast, and any other flag value leaves the layout as inflated.
     */
    private void initByFlag() {
        customer = this.getIntent().getParcelableExtra("customer");
        flag = this.getIntent().getIntExtra("flag", 0);
        if (customer != null && flag != 0) {
            if (flag == 1) {
                titleView.setText("跟进");
                courtLayout.setVisibility(View.GONE);
                houseLayout.setVisibility(View.GONE);
                picLayout.setVisibility(View.GONE);
            } else if (flag == 2) {
                titleView.setText("带看");
                courtLayout.setVisibility(View.VISIBLE);
                houseLayout.setVisibility(View.VISIBLE);
                picLayout.setVisibility(View.VISIBLE);
                loadCities();
            } else if (flag == 3) {
                titleView.setText("意向金");
                courtLayout.setVisibility(View.VISIBLE);
                houseLayout.setVisibility(View.VISIBLE);
                picLayout.setVisibility(View.VISIBLE);
                loadCities();
            } else if (flag == 4) {
                titleView.setText("三方");
                courtLayout.setVisibility(View.VISIBLE);
                houseLayout.setVisibility(View.VISIBLE);
                picLayout.setVisibility(View.VISIBLE);
                loadCities();
            }
        } else {
            ToastUtils.showShort(R.string.data_error);
        }
    }

    /**
     * Routes to the post for the current kind; kind 1 ignores pic, and values outside 1 to 4 do
     * nothing.
     */
    private void submitByFlag(String pic) {
        switch (flag) {
            case 1:
                submitFollowUp();
                break;
            case 2:
                submitViewing(pic);
                break;
            case 3:
                submitDeposit(pic);
                break;
            case 4:
                submitTripartite(pic);
                break;
        }
    }

    /**
     * Opens the picker for one photo with the camera and preview enabled; the result comes back
     * through onActivityResult.
     */
    private void openPhotoPicker() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(this);
    }

    /**
     * Checks the fields in order and stops at the first problem, which gets a toast. The three
     * text fields must be non-blank after trimming, and each failing one gets focus and an error
     * mark. For kinds above 1, a house that is not the placeholder and a cropped photo are also
     * required.
     */
    private boolean validateInput() {
        boolean result = false;
        if ("".equals(purposeEdit.getText().toString().trim())) {
            ToastUtils.showShort("目的不能为空！");
            purposeEdit.requestFocus();
            purposeEdit.setError("目的不能为空！");
        } else if ("".equals(methodEdit.getText().toString().trim())) {
            ToastUtils.showShort("方法不能为空！");
            methodEdit.requestFocus();
            methodEdit.setError("方法不能为空！");
        } else if ("".equals(resultEdit.getText().toString().trim())) {
            ToastUtils.showShort("结果不能为空！");
            resultEdit.requestFocus();
            resultEdit.setError("结果不能为空！");
        } else {
            if (flag > 1) {
                // A null item means no houses have loaded yet. Otherwise the selected item's
                // string form is compared with the placeholder text added at index 0.
                if (houseSpinner.getSelectedItem() == null || "请选择".equals(houseSpinner.getSelectedItem().toString())) {
                    ToastUtils.showShort("请选择门牌号！");
                } else if (imagePath == null || "".equals(imagePath)) {
                    ToastUtils.showShort("照片不能为空!");
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Posts the three trimmed text fields with the customer id. The follow-up object is flattened
     * into request parameters by FormMapper.toParamMapWithDeals.
     */
    private void submitFollowUp() {
        CustomerFollowUp followup = new CustomerFollowUp();
        followup.setCustomerId(customer.getId());
        followup.setGoal(purposeEdit.getText().toString().trim());
        followup.setWay(methodEdit.getText().toString().trim());
        followup.setResult(resultEdit.getText().toString().trim());
        Map<String, Object> params = FormMapper.toParamMapWithDeals(followup);
        showLoading("");
        // A response that is not a success shows nothing and keeps the dialog open.
        submitCall = HttpHelper.postWithParams("https://www.erp-backend.example/h/customer/followup", params, new JsonCallback<String>() {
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
                        ToastUtils.showShort("添加跟进成功！");
                        // RESULT_OK tells the calling screen a record was added.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Adds the selected house and the uploaded photo URL to the follow-up fields, then posts them
     * to the viewing endpoint.
     */
    private void submitViewing(String imageUrl) {
        CustomerFollowUp followup = new CustomerFollowUp();
        followup.setCustomerId(customer.getId());
        followup.setGoal(purposeEdit.getText().toString().trim());
        followup.setWay(methodEdit.getText().toString().trim());
        followup.setResult(resultEdit.getText().toString().trim());
        // The cast depends on validateInput having already ensured a real house item is selected.
        followup.setHouseId(((ZhuangAndDoornoModel) houseSpinner.getSelectedItem()).getId());
        // Joins the court text and the house label with one space, for example court "A" and house
        // "1-101" give "A 1-101".
        followup.setHouse(courtEdit.getText().toString() + " " + houseSpinner.getSelectedItem().toString());
        followup.setImg(imageUrl);
        Map<String, Object> params = FormMapper.toParamMapWithDeals(followup);
        showLoading("");
        submitCall = HttpHelper.postWithParams("https://www.erp-backend.example/h/customer/followup/takeToSee", params, new JsonCallback<String>() {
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
                        ToastUtils.showShort("添加带看成功！");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the same fields as submitViewing, including house and photo, but posts them to the
     * deposit endpoint with its own success toast.
     */
    private void submitDeposit(String imageUrl) {
        CustomerFollowUp followup = new CustomerFollowUp();
        followup.setCustomerId(customer.getId());
        followup.setGoal(purposeEdit.getText().toString().trim());
        followup.setWay(methodEdit.getText().toString().trim());
        followup.setResult(resultEdit.getText().toString().trim());
        followup.setHouseId(((ZhuangAndDoornoModel) houseSpinner.getSelectedItem()).getId());
        followup.setHouse(courtEdit.getText().toString() + " " + houseSpinner.getSelectedItem().toString());
        followup.setImg(imageUrl);
        Map<String, Object> params = FormMapper.toParamMapWithDeals(followup);
        showLoading("");
        submitCall = HttpHelper.postWithParams("https://www.erp-backend.example/h/customer/followup/deposit", params, new JsonCallback<String>() {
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
                        ToastUtils.showShort("添加意向金成功！");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Builds the same fields as submitViewing, including house and photo, but posts them to the
     * tripartite endpoint with its own success toast.
     */
    private void submitTripartite(String imageUrl) {
        CustomerFollowUp followup = new CustomerFollowUp();
        followup.setCustomerId(customer.getId());
        followup.setGoal(purposeEdit.getText().toString().trim());
        followup.setWay(methodEdit.getText().toString().trim());
        followup.setResult(resultEdit.getText().toString().trim());
        followup.setHouseId(((ZhuangAndDoornoModel) houseSpinner.getSelectedItem()).getId());
        followup.setHouse(courtEdit.getText().toString() + " " + houseSpinner.getSelectedItem().toString());
        followup.setImg(imageUrl);
        Map<String, Object> params = FormMapper.toParamMapWithDeals(followup);
        showLoading("");
        submitCall = HttpHelper.postWithParams("https://www.erp-backend.example/h/customer/followup/tripartite", params, new JsonCallback<String>() {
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
                        ToastUtils.showShort("添加三方成功！");
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the cropper's error message, or a generic toast when the cropper gives no error
     * object.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null)
            ToastUtils.showShort(cropError.getMessage());
        else
            ToastUtils.showShort("未知异常！");
    }

    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // Storing the path is what lets validateInput pass the photo check, and the bound
            // image shows the user which photo will be uploaded.
            imagePath = resultUri.getPath();
            x.image().bind(picImage, imagePath, HttpHelper.scaledImageOptions(null));
        }
    }
}
