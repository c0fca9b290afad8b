/*
 * Lets the user create a property listing or edit an existing one, then send it to the server.
 * onCreate binds the form views and their listeners, then calls init, which fills the dropdown
 * options and the room picker. When the intent carries a House, init fetches the full record and
 * fills the form from it. Four room photo slots each keep a path and a pair of changed/remote
 * flags. Submitting validates the form, compresses each changed photo in turn into imageFiles,
 * uploads them, and passes the returned path map to saveHouse, which posts a new listing or puts
 * an update.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.common.ExitConfirmDialog;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.FormMapper;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.util.CropUtil;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.model.CommonModel;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.bigkoo.pickerview.OptionsPickerView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 功能点：
 * 1.手机键盘和界面的适配
 * 2.选择照片带裁剪
 *
 */
public class HouseActivity extends BaseActivity {
    /**
     * Stays 0 until LocationActivity returns a coordinate (request code 2) or loadHouse copies the
     * stored one. saveHouse writes it on both the create and the edit path, so a new listing saved
     * without picking a location is sent with 0.
     */
    double latitude;//纬度
    double longitude;//经度

    private RelativeLayout rootLayout;//根布局
    private LinearLayout buttonsLayout;//提交和保存布局
    private Button cancelButton;//取消按钮
    private Button submitButton;//提交按钮
    private LinearLayout createInfoLayout;//创建人信息布局
    private TextView createInfoText;//创建人信息

    //0-基本信息
    private TextView courtText;//小区
    private EditText nameInput;//姓名
    private EditText phoneInput;//手机号码
    private EditText wechatInput;//微信号
    private EditText buildingInput;//幢数
    private EditText doorNoInput;//门牌号
    private EditText floorLeftInput;//楼层
    private EditText floorRightInput;//总楼层
    /**
     * Set by the room picker or by loadHouse in the form "3房2厅1卫". validateForm only checks that
     * it is non-empty; the counts themselves are held in shiCount, tingCount and weiCount.
     */
    private TextView houseTypeText;//几房几厅几卫
    private EditText buildAreaInput;//建筑面积
    private EditText sellPriceInput;//出售总价
    /**
     * Recomputed by the sell-price and build-area watchers in onCreate as yuan per square metre;
     * saveHouse parses this text back into an int.
     */
    private TextView unitPriceText;//系统计算出的单价
    private EditText decorationPriceInput;//装修总价
    /**
     * Filled by the decoration-price and build-area watchers with one of four grades, derived from
     * decoration yuan per square metre.
     */
    private TextView decorationStandardText;//装修标准
    private Spinner useSpinner;//用途
    private Spinner infoSourceSpinner;//信息来源
    private Spinner motiveSpinner;//交易动机
    /**
     * Filled by the motive spinner listener with an A, B or C class, or left empty, depending on
     * the selected position.
     */
    private TextView expiresText;//依据交易动机计算出的到期分类
    /**
     * Backed by pocYearOptions, whose ids run -1, 0, 1; saveHouse turns the selected id into a
     * boolean.
     */
    private Spinner pocYearSpinner;//满两年唯一
    private EditText downPaymentInput;//最低首付
    private EditText appraisalInput;//我的估价
    private EditText appraisalReasonInput;//估价理由
    private EditText meritInput;//优点
    private EditText defectInput;//缺点
    private ImageView tingImageView;//客厅图片
    private ImageView shiImageView;//室图片
    private ImageView chuImageView;//厨图片
    private ImageView weiImageView;//卫图片

    private final int photoLimit = 2;
    /**
     * Strings taken from the picker lists "0".."9" or from the loaded house. saveHouse parses all
     * three with Integer.parseInt. They are always set together with houseTypeText, which
     * validateForm requires to be non-empty.
     */
    private String shiCount;//室的个数
    private String tingCount;//厅的个数
    private String weiCount;//卫的个数

    //房源参数对象
    private House house;
    //小区对象
    private Court court;

    /**
     * Each dictionary list is filled once by initOptions and backs the ArrayAdapter declared next
     * to it. The adapter holds this same list object, so notifyDataSetChanged after adding entries
     * refreshes the spinner.
     */
    private List<CommonModel> useOptions = new ArrayList<>();//用途
    private ArrayAdapter<CommonModel> useAdapter;

    private List<CommonModel> infoSourceOptions = new ArrayList<>();//信息来源
    private ArrayAdapter<CommonModel> infoSourceAdapter;

    private List<CommonModel> motiveOptions = new ArrayList<>();//交易动机
    private ArrayAdapter<CommonModel> motiveAdapter;

    /**
     * Ids start at -1 here instead of 0, so the two real answers get ids 0 and 1.
     */
    private List<CommonModel> pocYearOptions = new ArrayList<>();//满两年唯一
    private ArrayAdapter<CommonModel> pocYearAdapter;

    /**
     * Replaced in initPicker by fixed lists of "0" to "9", so a picker index equals the room count
     * it shows.
     */
    private List<String> shiOptions = new ArrayList<>();//几室
    private List<String> tingOptions = new ArrayList<>();//几厅
    private List<String> weiOptions = new ArrayList<>();//几卫

    private OptionsPickerView pickerView;//选择框

    /**
     * Both handles are kept so that onKeyDown can cancel an in-flight upload or save when the user
     * presses back.
     */
    private org.xutils.common.Callback.Cancelable uploadCall = null;//上传图片的异步请求
    private org.xutils.common.Callback.Cancelable saveCall = null;//保存房源的异步请求

    /**
     * Set only from a successful duplicate-check response. While true it stops saveHouse, and it
     * is cleared only when a later check returns a count of 0.
     */
    private boolean isDuplicate = false;//是否重复的标识位

    //图片是否改变、以及是网络图片还是本地图片
    private boolean tingChanged = false;
    /**
     * Per slot, Changed means a cropped local file still waits for compression, and Remote means
     * the path came from the server through loadHouse. A crop sets Changed true and Remote false,
     * compression sets Changed false, and loadHouse sets Changed false and Remote true.
     */
    private boolean tingRemote = false;
    private boolean shiChanged = false;
    private boolean shiRemote = false;
    private boolean chuChanged = false;
    private boolean chuRemote = false;
    private boolean weiChanged = false;
    private boolean weiRemote = false;

    /**
     * After a crop this is the local file path; after loadHouse it is the stored server path, or
     * "" when the listing has none.
     */
    private String tingPath;//客厅图片路径，可能是网络地址，可能是SD卡路径
    private String shiPath;//室图片路径，可能是网络地址，可能是SD卡路径
    private String chuPath;//厨图片路径，可能是网络地址，可能是SD卡路径
    private String weiPath;//卫图片路径，可能是网络地址，可能是SD卡路径

    /**
     * Shared keys for one slot: used by currentImageKey, as the imageFiles keys sent in the
     * multipart upload, and to read back the path map the server returns.
     */
    private final String shiKey = "shi";
    private final String tingKey = "ting";
    private final String weiKey = "wei";
    private final String chuKey = "chu";
    /**
     * Compressed files keyed by slot. Entries are overwritten but never removed, so every later
     * upload resends all files compressed so far.
     */
    private Map<String, Object> imageFiles = new HashMap<>();

    /**
     * Records which slot the open photo picker serves; onActivityResult switches on it to pick the
     * crop target.
     */
    private String currentImageKey = "";//当前操作的对象
    /**
     * 1 = chu, 2 = shi, 3 = ting, 4 = wei. It is set just before CropUtil.startCrop so that
     * handleCropResult knows which slot the cropped file belongs to.
     */
    private int cropTarget = 0;

    /**
     * Builds the share title from the loaded listing: court text, room counts as "3室2厅1卫", floor
     * area with 平, and the appraisal passed through NumberFormatUtils.parseWanAmount with a 万
     * suffix. With no house it returns the bare app title.
     */
    private String buildShareTitle() {
        if (house == null)
            return "房产助手";

        return "房产助手：" + house.getCourtText() + " " +
                house.getShi() + "室" + house.getTing() + "厅" + house.getWei() + "卫 " +
                house.getFloorage() + "平 " +
                NumberFormatUtils.parseWanAmount(house.getAppraisal()) + "万";
    }

    /**
     * 处理裁剪成功的回调方法
     */
    private void handleCropResult(Intent result) {
        // UCrop reads the output Uri from the crop result intent; a null Uri leaves every slot as
        // it was.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // Each case marks its slot as a local file waiting for compression, stores the cropped
            // path and shows it in the slot's ImageView. Any value outside 1 to 4, such as the
            // initial 0, changes nothing.
            switch (cropTarget) {
                case 1: {
                    chuChanged = true;
                    chuRemote = false;
                    chuPath = resultUri.getPath();
                    x.image().bind(chuImageView, chuPath, HttpHelper.scaledImageOptions(null));
                }
                break;
                case 2: {
                    shiChanged = true;
                    shiRemote = false;
                    shiPath = resultUri.getPath();
                    x.image().bind(shiImageView, shiPath, HttpHelper.scaledImageOptions(null));
                }
                break;
                case 3: {
                    tingChanged = true;
                    tingRemote = false;
                    tingPath = resultUri.getPath();
                    x.image().bind(tingImageView, tingPath, HttpHelper.scaledImageOptions(null));
                }
                break;
                case 4: {
                    weiChanged = true;
                    weiRemote = false;
                    weiPath = resultUri.getPath();
                    x.image().bind(weiImageView, weiPath, HttpHelper.scaledImageOptions(null));
                }
                break;
            }
        }
    }

    /**
     * Selects the first option whose text equals selectedText, for example "换房" in motiveOptions
     * selects index 3. A null text, or one with no match, selects index 0, which is the 请选择 entry
     * in every list built by initOptions.
     */
    private void selectSpinnerItem(Spinner spinner, List<CommonModel> options, String selectedText) {
        if (selectedText != null) {
            int i;
            for (i = 0; i < options.size(); i++) {
                if (selectedText.equals(options.get(i).getText()))
                    break;
            }
            // The loop ran past the last option, so nothing matched and the placeholder is used.
            if (i == options.size())
                i = 0;
            spinner.setSelection(i);
            spinner.setSelected(true);
        } else {
            spinner.setSelection(0);
            spinner.setSelected(true);
        }
    }

    /**
     * 判断小区&幢数&门牌号是否已存在
     *
     * @param court
     * @param building
     * @param doorNo
     */
    private void checkDuplicate(Court court, String building, String doorNo) {
        // Sends no request until a court is chosen and both building and door number are
        // non-empty. court is only set from the court search result, so an edited listing is
        // checked only after its court is picked again.
        if (court == null)
            return;
        if ("".equals(building))
            return;
        if ("".equals(doorNo))
            return;
        Map<String, String> params = new HashMap<>();
        params.put("courtId", String.valueOf(court.getId()));
        params.put("building", building);
        params.put("doorNo", doorNo);
        HttpHelper.getWithQuery("https://www.house-app.example/h/house/duplicate", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if (rd.isSuccess()) {
                        // The content is a count of matching listings; any value above 0 marks a
                        // duplicate. Content that is not an integer makes parseInt throw, which
                        // the catch turns into a toast without changing isDuplicate.
                        isDuplicate = Integer.parseInt(rd.getContent()) > 0;
                        if (isDuplicate) {
                            ToastUtils.showShort(getString(R.string.duplicate_house));
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * 压缩照片
     */
    private void compressImage(final String filePath, final String key) {
        // Compresses one slot's photo, then either compresses the next pending slot or starts the
        // upload. The chain runs in the order shi, ting, wei, chu, each step started from the
        // previous step's onSuccess, and ends with a single upload.
        Luban.get(this)
                .load(new File(filePath))
                .putGear(Luban.THIRD_GEAR)
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // The loading indicator stays up across the chain; it is hidden in onError
                        // or, after a successful chain, by uploadImages' onFinished.
                        showLoading("图片压缩中...");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Clearing the slot's changed flag first marks it done, so the check below
                        // and the else-if chain move on to the next pending slot.
                        switch (key) {
                            case "shi":
                                shiChanged = false;
                                break;
                            case "ting":
                                tingChanged = false;
                                break;
                            case "wei":
                                weiChanged = false;
                                break;
                            case "chu":
                                chuChanged = false;
                                break;
                        }
                        // The compressed file, not the original path, goes into the upload map
                        // under the slot's key.
                        imageFiles.put(key, file);
                        // Each clause holds when its slot is remote or no longer changed. For
                        // example, after cropping shi and wei, the first onSuccess clears
                        // shiChanged, but weiChanged is still true with weiRemote false, so wei is
                        // compressed next; only wei's onSuccess then reaches the upload.
                        if ((shiRemote || shiChanged == shiRemote) &&
                                (tingRemote || tingChanged == tingRemote) &&
                                (weiRemote || weiChanged == weiRemote) &&
                                (chuRemote || chuChanged == chuRemote)) {
                            uploadImages(imageFiles);
                        } else {
                            if (shiChanged) {
                                compressImage(shiPath, shiKey);
                            } else if (tingChanged) {
                                compressImage(tingPath, tingKey);
                            } else if (weiChanged) {
                                compressImage(weiPath, weiKey);
                            } else if (chuChanged) {
                                compressImage(chuPath, chuKey);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The chain stops here. Slots already compressed stay cleared with their
                        // files kept in imageFiles, while the failed slot keeps its changed flag,
                        // so the next submit starts again from that slot.
                        hideLoading();
                        ToastUtils.showShort(e.getMessage());
                    }
                }).launch();
    }

    /**
     * 上传图片数据
     *
     * @param params
     */
    private void uploadImages(Map<String, Object> params) {
        // Sends every compressed file in the map as one multipart request and hands the server's
        // answer on to saveHouse.
        showLoading("请稍后...");
        uploadCall = HttpHelper.postMultipart("https://www.house-app.example/h/user/file1", params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if (rd.isSuccess()) {
                        // The content is parsed as a map from slot key to stored image path. Only
                        // a non-empty map goes on to saveHouse, so an empty or missing map ends
                        // the submit without saving.
                        Map<String, String> map = JSON.parseObject(rd.getContent(),
                                new TypeReference<Map<String, String>>() {
                                });
                        if (map != null && map.size() > 0) {
                            saveHouse(map);
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                hideLoading();//取消进度条的显示
            }
        });
    }

    /**
     * Must run after onCreate has created the spinner adapters, because initOptions notifies them,
     * and after the views are bound, because loadHouse fills them.
     */
    private void init() {
        initOptions();//新增字典
        initPicker();//户型配置

        // A House extra means edit mode. Only its id is used at first: loadHouse fetches the full
        // record and replaces this field with it.
        house = getIntent().getParcelableExtra("house");
        if (house == null) {
            setTitleText("新增房源");
        } else {
            loadHouse();
        }
    }

    /**
     * 处理裁剪失败的回调方法
     */
    private void handleCropError(Intent result) {
        // UCrop's error is shown as a toast; the generic message covers a result that carries no
        // throwable.
        Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            ToastUtils.showShort(cropError.getMessage());
        } else {
            ToastUtils.showShort("未知异常！");
        }
    }

    /**
     * 保存数据
     *
     * @param images 参数：房源图片信息
     */
    private void saveHouse(Map<String, String> images) {
        // Checked before the submit button is disabled, so a duplicate returns here with the
        // button still enabled and the uploaded images unused.
        if (isDuplicate) {
            ToastUtils.showShort(getString(R.string.duplicate_house));
            return;
        }

        submitButton.setEnabled(false);
        // A null field means create mode. The local house declared below shadows the field, so the
        // field stays null for the whole create request.
        if (house == null) {
            House house = new House();
            // court is non-null here because validateForm refuses to pass in create mode until a
            // court has been chosen.
            house.setAreaId(court.getAreaId());
            house.setCourtId(court.getId());
            house.setLat(latitude);
            house.setLng(longitude);

            house.setName(nameInput.getText().toString().trim());
            house.setPhone(phoneInput.getText().toString().trim());
            house.setWechat(wechatInput.getText().toString().trim());
            house.setBuilding(buildingInput.getText().toString().trim());
            house.setDoorNo(doorNoInput.getText().toString().trim());

            // The counts come from houseTypeText's picker, whose lists hold only "0" to "9".
            house.setShi(Integer.parseInt(shiCount));
            house.setTing(Integer.parseInt(tingCount));
            house.setWei(Integer.parseInt(weiCount));

            // The floor is stored as "current/total", for example "5/18"; loadHouse splits it
            // again at the slash.
            house.setFloor(floorLeftInput.getText().toString().trim() + "/" + floorRightInput.getText().toString().trim());
            house.setFloorage(FormUtils.parseDoubleSafe(buildAreaInput.getText().toString().trim()));

            // Prices are typed in 万 and stored as whole yuan. For example, 150.5 becomes
            // (int)(150.5 × 10000) = 1505000; the cast drops any fraction below one yuan, and text
            // that FormUtils cannot parse goes through its parseDoubleSafe.
            house.setPrice((int) (FormUtils.parseDoubleSafe(sellPriceInput.getText().toString().trim()) * 10000));
            // The unit price is read back from the text the watchers computed rather than
            // recalculated here.
            house.setPricePerMeter(FormUtils.parseIntSafe(unitPriceText.getText().toString()));

            house.setPriceHardDecoration((int) (FormUtils.parseDoubleSafe(decorationPriceInput.getText().toString()) * 10000));
            house.setDecorationStandard(decorationStandardText.getText().toString().trim());

            house.setUse(((CommonModel) useSpinner.getSelectedItem()).getText());
            house.setInfoSource(((CommonModel) infoSourceSpinner.getSelectedItem()).getText());
            house.setExpires(expiresText.getText().toString());
            // The 请选择 placeholder is stored as an empty motive; validateForm does not require a
            // motive.
            house.setMotive("请选择".equals(((CommonModel) motiveSpinner.getSelectedItem()).getText()) ? "" : ((CommonModel) motiveSpinner.getSelectedItem()).getText());

            house.setDownPayment((int) (FormUtils.parseDoubleSafe(downPaymentInput.getText().toString().trim()) * 10000));

            // Ids are -1, 0 and 1 (see initOptions), so only 不满两年 (id 0) maps to false. The 请选择
            // entry would map to true, but validateForm rejects it before any save starts.
            house.setPocYear(((CommonModel) pocYearSpinner.getSelectedItem()).getId() != 0);

            house.setAppraisal((int) (FormUtils.parseDoubleSafe(appraisalInput.getText().toString()) * 10000));
            house.setAppraisalReason(appraisalReasonInput.getText().toString().trim());
            house.setMerit(meritInput.getText().toString().trim());
            house.setDefect(defectInput.getText().toString().trim());

            // In create mode each slot is read straight from the upload result, so a slot missing
            // from the map is set to null.
            if (images != null) {
                house.setTingImg(images.get("ting"));
                house.setShiImg(images.get("shi"));
                house.setWeiImg(images.get("wei"));
                house.setChuImg(images.get("chu"));
            }

            // The create request builds its parameters with FormMapper.toParamMapWithDeals, while
            // the edit request below uses FormMapper.toParamMap.
            Map<String, Object> params = FormMapper.toParamMapWithDeals(house);
            LogUtil.d(params.toString());
            showLoading("");
            //新增房源
            saveCall = HttpHelper.postWithParams("https://www.house-app.example/h/house", params, new JsonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                        // Only a success flag closes the screen, returning RESULT_OK to the
                        // caller; a failure leaves the form open for another try.
                        if (rd.isSuccess()) {
                            ToastUtils.showShort("新增成功！");
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort(e.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    hideLoading();
                    // Runs after success or failure alike, so the button disabled at the start of
                    // saveHouse is always enabled again once the request ends.
                    submitButton.setEnabled(true);
                }
            });
        } else {
            // Without a new court, the area and court ids fetched with the listing are kept.
            if (court != null) {//从小区搜索界面重新选择小区
                house.setAreaId(court.getAreaId());
                house.setCourtId(court.getId());
            }

            //更新地理坐标信息
            house.setLat(latitude);
            // These are the fields loadHouse copied from the listing, unless a location was picked
            // since.
            house.setLng(longitude);

            house.setName(nameInput.getText().toString().trim());
            house.setPhone(phoneInput.getText().toString().trim());
            house.setWechat(wechatInput.getText().toString().trim());
            house.setBuilding(buildingInput.getText().toString().trim());
            house.setDoorNo(doorNoInput.getText().toString().trim());

            house.setShi(Integer.parseInt(shiCount));
            house.setTing(Integer.parseInt(tingCount));
            house.setWei(Integer.parseInt(weiCount));

            house.setFloor(floorLeftInput.getText().toString().trim() + "/" + floorRightInput.getText().toString().trim());
            house.setFloorage(FormUtils.parseDoubleSafe(buildAreaInput.getText().toString().trim()));

            house.setPrice((int) (FormUtils.parseDoubleSafe(sellPriceInput.getText().toString().trim()) * 10000));
            house.setPricePerMeter(Integer.parseInt(unitPriceText.getText().toString()));

            house.setPriceHardDecoration((int) (FormUtils.parseDoubleSafe(decorationPriceInput.getText().toString()) * 10000));
            house.setDecorationStandard(decorationStandardText.getText().toString().trim());

            house.setUse(((CommonModel) useSpinner.getSelectedItem()).getText());
            house.setInfoSource(((CommonModel) infoSourceSpinner.getSelectedItem()).getText());
            house.setExpires(expiresText.getText().toString());
            house.setMotive("请选择".equals(((CommonModel) motiveSpinner.getSelectedItem()).getText()) ? "" : ((CommonModel) motiveSpinner.getSelectedItem()).getText());

            house.setDownPayment((int) (FormUtils.parseDoubleSafe(downPaymentInput.getText().toString().trim()) * 10000));

            house.setPocYear(((CommonModel) pocYearSpinner.getSelectedItem()).getId() != 0);

            house.setAppraisal((int) (FormUtils.parseDoubleSafe(appraisalInput.getText().toString()) * 10000));
            house.setAppraisalReason(appraisalReasonInput.getText().toString().trim());
            house.setMerit(meritInput.getText().toString().trim());
            house.setDefect(defectInput.getText().toString().trim());

            // In edit mode only non-empty uploaded paths replace the stored ones, so slots that
            // were not re-uploaded keep the image paths fetched by loadHouse.
            if (images != null) {
                if (images.get("ting") != null && !"".equals(images.get("ting")))
                    house.setTingImg(images.get("ting"));
                if (images.get("shi") != null && !"".equals(images.get("shi")))
                    house.setShiImg(images.get("shi"));
                if (images.get("wei") != null && !"".equals(images.get("wei")))
                    house.setWeiImg(images.get("wei"));
                if (images.get("chu") != null && !"".equals(images.get("chu")))
                    house.setChuImg(images.get("chu"));
            }

            Map<String, Object> params = FormMapper.toParamMap(house);
            LogUtil.d(params.toString());
            showLoading("");
            // The update goes to the listing's own id as a PUT; the create path posts to the
            // collection instead.
            saveCall = HttpHelper.putWithParams(String.format("https://www.house-app.example/h/house/%s", house.getId()), params, new JsonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                        if (rd.isSuccess()) {
                            ToastUtils.showShort("修改成功！");
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort(e.getMessage());
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    hideLoading();
                    submitButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * 房型组合框设置相应的值
     */
    private void initPicker() {
        // The three lists run "0" to "9", so picker indices equal counts: picking (3, 2, 1) gives
        // "3房2厅1卫".
        String shiNumbers = "0,1,2,3,4,5,6,7,8,9";
        shiOptions = Arrays.asList(shiNumbers.split(","));
        String tingNumbers = "0,1,2,3,4,5,6,7,8,9";
        tingOptions = Arrays.asList(tingNumbers.split(","));
        String weiNumbers = "0,1,2,3,4,5,6,7,8,9";
        weiOptions = Arrays.asList(weiNumbers.split(","));

        pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                // The counts are stored as the picked strings and the summary text is rebuilt from
                // them, keeping both in step.
                shiCount = shiOptions.get(option1);
                tingCount = tingOptions.get(option2);
                weiCount = weiOptions.get(option3);
                houseTypeText.setText(shiCount + "房" + tingCount + "厅" + weiCount + "卫");
            }
        }).build();

        //设置组合框数据，参数为3个集合
        pickerView.setNPicker(shiOptions, tingOptions, weiOptions);
    }

    /**
     * 从远程获取房源详情
     */
    private void loadHouse() {
        // The listing id is in the path, so the query map stays empty.
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.getWithQuery(String.format("https://www.house-app.example/h/house/%s", house.getId()), params, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if (rd.isSuccess()) {
                        House h = JSONObject.parseObject(rd.getContent(), House.class);
                        if (h != null) {
                            // The fetched record replaces the intent's House, so fields this form
                            // does not edit keep their fetched values when saveHouse puts the
                            // update.
                            house = h;
                            setTitleText("修改房源");
                            // Shows the creator's name (empty when null) and the creation date
                            // formatted as yyyy-MM-dd.
                            createInfoText.setText(FormUtils.nullToEmpty(house.getCreateName()) + " " + DateUtils.formatDate(house.getCreatedTime(), "yyyy-MM-dd") + " 创建该房源");
                            createInfoLayout.setVisibility(View.VISIBLE);

                            latitude = house.getLat();
                            longitude = house.getLng();
                            courtText.setText(house.getCourtText());
                            nameInput.setText(house.getName() == null ? "" : house.getName());
                            phoneInput.setText(house.getPhone() == null ? "" : house.getPhone());
                            wechatInput.setText(house.getWechat() == null ? "" : house.getWechat());
                            buildingInput.setText(house.getBuilding() == null ? "" : house.getBuilding());
                            doorNoInput.setText(house.getDoorNo() == null ? "" : house.getDoorNo());

                            // Splits "current/total" at the first slash: "5/18" fills 5 and 18.
                            // "5/" fills only the left box, and a value with no slash leaves both
                            // boxes empty.
                            if (house.getFloor() != null && house.getFloor().indexOf("/") >= 0) {
                                floorLeftInput.setText(house.getFloor().substring(0, house.getFloor().indexOf("/")));
                                if (house.getFloor().indexOf("/") + 1 < house.getFloor().length())
                                    floorRightInput.setText(house.getFloor().substring(house.getFloor().indexOf("/") + 1));
                            }

                            shiCount = String.valueOf(house.getShi());
                            tingCount = String.valueOf(house.getTing());
                            weiCount = String.valueOf(house.getWei());
                            houseTypeText.setText(shiCount + "房" + tingCount + "厅" + weiCount + "卫");
                            buildAreaInput.setText(house.getFloorage() + "");
                            // The 万 inputs are filled through NumberFormatUtils.parseWanAmount,
                            // while saveHouse multiplies whatever is typed by 10000 before sending
                            // it.
                            sellPriceInput.setText(String.valueOf(NumberFormatUtils.parseWanAmount(house.getPrice())));
                            unitPriceText.setText("" + house.getPricePerMeter());
                            decorationPriceInput.setText(String.valueOf(NumberFormatUtils.parseWanAmount(house.getPriceHardDecoration())));
                            decorationStandardText.setText(house.getDecorationStandard() + "");

                            // These three spinners are matched by stored text, and fall back to
                            // 请选择 when the stored text is not in the list.
                            selectSpinnerItem(useSpinner, useOptions, house.getUse());
                            selectSpinnerItem(infoSourceSpinner, infoSourceOptions, house.getInfoSource());

                            selectSpinnerItem(motiveSpinner, motiveOptions, house.getMotive());
                            expiresText.setText(house.getExpires() == null ? "" : house.getExpires());

                            // true selects index 2 (满两年) and false selects index 1 (不满两年); the
                            // placeholder at index 0 is never chosen here.
                            pocYearSpinner.setSelection(house.isPocYear() ? 2 : 1);
                            pocYearSpinner.setSelected(true);
                            downPaymentInput.setText(String.valueOf(NumberFormatUtils.parseWanAmount(house.getDownPayment())));

                            appraisalInput.setText(String.valueOf(NumberFormatUtils.parseWanAmount(house.getAppraisal())));
                            appraisalReasonInput.setText(FormUtils.nullToEmpty(house.getAppraisalReason()));
                            meritInput.setText(house.getMerit() == null ? "" : house.getMerit());
                            defectInput.setText(house.getDefect() == null ? "" : house.getDefect());

                            // Each slot shows the server image through FormUtils.withHttpPrefix
                            // and is marked remote and unchanged, so submit skips compressing it
                            // until the user crops a new photo for that slot.
                            x.image().bind(tingImageView, FormUtils.withHttpPrefix(house.getTingImg()), HttpHelper.scaledImageOptions(null));
                            tingPath = house.getTingImg() == null ? "" : house.getTingImg();
                            tingChanged = false;
                            tingRemote = true;
                            x.image().bind(shiImageView, FormUtils.withHttpPrefix(house.getShiImg()), HttpHelper.scaledImageOptions(null));
                            shiPath = house.getShiImg() == null ? "" : house.getShiImg();
                            shiChanged = false;
                            shiRemote = true;
                            x.image().bind(chuImageView, FormUtils.withHttpPrefix(house.getChuImg()), HttpHelper.scaledImageOptions(null));
                            chuPath = house.getChuImg() == null ? "" : house.getChuImg();
                            chuChanged = false;
                            chuRemote = true;
                            x.image().bind(weiImageView, FormUtils.withHttpPrefix(house.getWeiImg()), HttpHelper.scaledImageOptions(null));
                            weiPath = house.getWeiImg() == null ? "" : house.getWeiImg();
                            weiChanged = false;
                            weiRemote = true;

                            //显示分享图标
                            getShareView().setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * 新增字典
     */
    private void initOptions() {
        //用途
        String[] uses = "请选择,投资,上学,改善,婚房,别墅,给父母".split(",");
        // Ids equal list positions, and position 0 is the 请选择 placeholder that validateForm
        // rejects by comparing the selected item's toString.
        for (int i = 0; i < uses.length; i++) {
            useOptions.add(new CommonModel(i, uses[i]));
        }
        useAdapter.notifyDataSetChanged();

        //信息来源
        String[] infoSources = "请选择,网络,门店,转介绍".split(",");
        for (int i = 0; i < infoSources.length; i++) {
            infoSourceOptions.add(new CommonModel(i, infoSources[i]));
        }
        infoSourceAdapter.notifyDataSetChanged();

        //交易动机
        String[] motives = "请选择,还债,抛售套现,换房,回老家,闲置处理,待定".split(",");
        // The order must match the positions used by the motive listener in onCreate, which maps
        // positions 1 to 6 to expiry classes.
        for (int i = 0; i < motives.length; i++) {
            motiveOptions.add(new CommonModel(i, motives[i]));
        }
        motiveAdapter.notifyDataSetChanged();

        //满两年唯一，id 从 -1 开始
        String[] pocYears = "请选择,不满两年,满两年".split(",");
        for (int i = 0; i < pocYears.length; i++) {
            // i - 1 gives 请选择 = -1, 不满两年 = 0, 满两年 = 1; saveHouse relies on 0 meaning the
            // not-two-years answer.
            pocYearOptions.add(new CommonModel(i - 1, pocYears[i]));
        }
        pocYearAdapter.notifyDataSetChanged();
    }

    /**
     * 验证表单合法性
     */
    private boolean validateForm() {
        // A court is required only in create mode; in edit mode the court fetched with the listing
        // is kept.
        if (house == null) {
            if (court == null) {
                ToastUtils.showShort("请输入小区名称！");
                return false;
            }
        }

        if ("".equals(nameInput.getText().toString().trim())) {
            ToastUtils.showShort("业主姓名不能为空！");
            nameInput.requestFocus();
            nameInput.setError("业主姓名不能为空！");
            return false;
        }

        // Only the length is checked: exactly 11 characters after trimming, whatever they are.
        if (phoneInput.getText().toString().trim().length() != 11) {
            ToastUtils.showShort("手机号码格式不对！");
            phoneInput.requestFocus();
            phoneInput.setError("手机号码格式不对！");
            return false;
        }

        if ("".equals(wechatInput.getText().toString().trim())) {
            ToastUtils.showShort("微信号不能为空！");
            wechatInput.requestFocus();
            wechatInput.setError("微信号不能为空！");
            return false;
        }

        if ("".equals(buildingInput.getText().toString().trim())) {
            ToastUtils.showShort("幢数不能为空！");
            buildingInput.requestFocus();
            buildingInput.setError("幢数不能为空！");
            return false;
        }

        if ("".equals(doorNoInput.getText().toString().trim())) {
            ToastUtils.showShort("门牌号不能为空！");
            doorNoInput.requestFocus();
            doorNoInput.setError("门牌号不能为空！");
            return false;
        }

        if ("".equals(floorLeftInput.getText().toString().trim())) {
            ToastUtils.showShort("楼层不能为空！");
            floorLeftInput.requestFocus();
            floorLeftInput.setError("楼层不能为空！");
            return false;
        }

        if ("".equals(floorRightInput.getText().toString().trim())) {
            ToastUtils.showShort("楼层不能为空！");
            floorRightInput.requestFocus();
            floorRightInput.setError("楼层不能为空！");
            return false;
        }

        // The text is set only by the room picker or loadHouse, so a non-empty value means the
        // three counts are set too.
        if ("".equals(houseTypeText.getText().toString())) {
            ToastUtils.showShort("请选择户型！");
            return false;
        }

        if ("".equals(buildAreaInput.getText().toString().trim())) {
            ToastUtils.showShort("建筑面积不能为空！");
            buildAreaInput.requestFocus();
            buildAreaInput.setError("建筑面积不能为空！");
            return false;
        }

        if ("".equals(sellPriceInput.getText().toString().trim())) {
            ToastUtils.showShort("出售总价不能为空！");
            sellPriceInput.requestFocus();
            sellPriceInput.setError("出售总价不能为空！");
            return false;
        }

        if ("".equals(decorationPriceInput.getText().toString().trim())) {
            ToastUtils.showShort("硬装总价不能为空！");
            decorationPriceInput.requestFocus();
            decorationPriceInput.setError("硬装总价不能为空！");
            return false;
        }

        // The placeholder check compares the selected CommonModel's toString with 请选择.
        if ("请选择".equals(useSpinner.getSelectedItem().toString().trim())) {
            ToastUtils.showShort("请选择用途！");
            return false;
        }

        if ("请选择".equals(infoSourceSpinner.getSelectedItem().toString().trim())) {
            ToastUtils.showShort("请选择信息来源！");
            return false;
        }

        if ("".equals(downPaymentInput.getText().toString().trim())) {
            ToastUtils.showShort("最低首付不能为空！");
            downPaymentInput.requestFocus();
            downPaymentInput.setError("最低首付不能为空！");
            return false;
        }

        if ("请选择".equals(pocYearSpinner.getSelectedItem().toString().trim())) {
            ToastUtils.showShort("请选择产证日期！");
            return false;
        }

        if ("".equals(appraisalInput.getText().toString().trim())) {
            ToastUtils.showShort("我的估价不能为空！");
            appraisalInput.requestFocus();
            appraisalInput.setError("我的估价不能为空！");
            return false;
        }

        // The free-text fields need at least 10, 20 and 20 characters after trimming, for the
        // reason, merits and defects respectively.
        if (appraisalReasonInput.getText().toString().trim().length() < 10) {
            ToastUtils.showShort("估价理由不能少于10个字！");
            appraisalReasonInput.requestFocus();
            appraisalReasonInput.setError("估价理由不能少于10个字！");
            return false;
        }

        if (meritInput.getText().toString().trim().length() < 20) {
            ToastUtils.showShort("房源优点不能少于20字！");
            meritInput.requestFocus();
            meritInput.setError("房源优点不能少于20字！");
            return false;
        }

        if (defectInput.getText().toString().trim().length() < 20) {
            ToastUtils.showShort("房源缺点不能少于20字！");
            defectInput.requestFocus();
            defectInput.setError("房源缺点不能少于20字！");
            return false;
        }

        return true;
    }

    /**
     * 加载图片选择器
     */
    private void openPhotoPicker() {
        // Allows a single photo, with a camera tile and preview; the result arrives in
        // onActivityResult under the picker's request code.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the picker and its preview return the chosen paths in the SELECTED_PHOTOS list;
        // only the first path is used.
        if (resultCode == RESULT_OK &&
                (requestCode == PhotoPicker.REQUEST_CODE || requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photos != null && photos.size() > 0) {
                //针对不同的ImageView调用不同方法
                switch (currentImageKey) {
                    // Each case records the slot's crop target and starts cropping the first
                    // chosen photo; the crop result comes back under UCrop.REQUEST_CROP.
                    case chuKey:
                        cropTarget = 1;
                        CropUtil.startCrop(this, Uri.fromFile(new File(photos.get(0))));
                        break;
                    case shiKey:
                        cropTarget = 2;
                        CropUtil.startCrop(this, Uri.fromFile(new File(photos.get(0))));
                        break;
                    case tingKey:
                        cropTarget = 3;
                        CropUtil.startCrop(this, Uri.fromFile(new File(photos.get(0))));
                        break;
                    case weiKey:
                        cropTarget = 4;
                        CropUtil.startCrop(this, Uri.fromFile(new File(photos.get(0))));
                        break;
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == 1) {//选择小区返回
            court = data.getParcelableExtra("court");
            if (court != null) {
                courtText.setText(court.getText());
                checkDuplicate(court, buildingInput.getText().toString(), doorNoInput.getText().toString());
            }
        } else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {//裁剪成功
            handleCropResult(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {//处理错误
            handleCropError(data);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {//地理坐标返回
            latitude = data.getDoubleExtra("lat", 0);
            longitude = data.getDoubleExtra("lng", 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house);

        createInfoLayout = (LinearLayout) findViewById(R.id.ll_create_info);
        createInfoText = (TextView) findViewById(R.id.tv_create_info);

        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // text inputs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        rootLayout = (RelativeLayout) findViewById(R.id.activity_house);

        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        submitButton = (Button) findViewById(R.id.btn_submit);

        weiImageView = (ImageView) findViewById(R.id.iv_wei);
        chuImageView = (ImageView) findViewById(R.id.iv_chu);
        shiImageView = (ImageView) findViewById(R.id.iv_shi);
        tingImageView = (ImageView) findViewById(R.id.iv_ting);

        defectInput = (EditText) findViewById(R.id.et_defect);
        meritInput = (EditText) findViewById(R.id.et_merit);
        appraisalReasonInput = (EditText) findViewById(R.id.et_appraisal_reason);
        appraisalInput = (EditText) findViewById(R.id.et_appraisal);
        downPaymentInput = (EditText) findViewById(R.id.et_down_payment);
        pocYearSpinner = (Spinner) findViewById(R.id.sp_poc_year);
        expiresText = (TextView) findViewById(R.id.tv_expires);
        motiveSpinner = (Spinner) findViewById(R.id.sp_motive);
        infoSourceSpinner = (Spinner) findViewById(R.id.sp_info_source);
        useSpinner = (Spinner) findViewById(R.id.sp_use);
        decorationStandardText = (TextView) findViewById(R.id.tv_decoration_standard);
        decorationPriceInput = (EditText) findViewById(R.id.et_decoration_price);
        unitPriceText = (TextView) findViewById(R.id.tv_unit_price);
        sellPriceInput = (EditText) findViewById(R.id.et_sell_price);
        buildAreaInput = (EditText) findViewById(R.id.et_build_area);
        houseTypeText = (TextView) findViewById(R.id.tv_house_type);
        floorRightInput = (EditText) findViewById(R.id.et_floor_right);
        floorLeftInput = (EditText) findViewById(R.id.et_floor_left);
        doorNoInput = (EditText) findViewById(R.id.et_doorno);
        buildingInput = (EditText) findViewById(R.id.et_zhuang);
        wechatInput = (EditText) findViewById(R.id.et_wechat);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        nameInput = (EditText) findViewById(R.id.et_name);
        courtText = (TextView) findViewById(R.id.tv_court);

        initTitleBar();

        //隐藏分享选择
        getShareView().setVisibility(View.GONE);
        getShareView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs a completeness of at least 8, as reported by the loaded listing;
                // below that only a toast is shown.
                if (house.getCompleteness() >= 8) {
                    Intent intent = new Intent(v.getContext(), DialogShareActivity.class);
                    intent.putExtra("houseId", house.getId());
                    intent.putExtra("title", buildShareTitle());
                    startActivity(intent);
                } else {
                    ToastUtils.showShort("信息不全，不能分享！");
                }
            }
        });

        courtText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSelect asks the search screen to return a chosen court, which arrives under
                // request code 1.
                Intent searchCourtIntent = new Intent(HouseActivity.this, CourtSearchActivity.class);
                searchCourtIntent.putExtra("isSelect", true);
                startActivityForResult(searchCourtIntent, 1);
            }
        });

        findViewById(R.id.tv_gps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(HouseActivity.this, LocationActivity.class), 2);
            }
        });

        // Every change to the door number, and likewise to the building below, sends a new
        // duplicate check once a court is chosen and both fields are non-empty, so typing fires
        // one request per edit.
        doorNoInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkDuplicate(court, buildingInput.getText().toString(), doorNoInput.getText().toString());
            }
        });

        buildingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkDuplicate(court, buildingInput.getText().toString(), doorNoInput.getText().toString());
            }
        });

        houseTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's select listener, built in initPicker, writes the counts and
                // houseTypeText.
                pickerView.show();
            }
        });

        // The adapters are created here, before init runs at the end of onCreate, so that
        // initOptions can notify them after filling their lists.
        useAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_small, useOptions);
        useAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        useSpinner.setAdapter(useAdapter);

        infoSourceAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_small, infoSourceOptions);
        infoSourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        infoSourceSpinner.setAdapter(infoSourceAdapter);

        motiveAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_small, motiveOptions);
        motiveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        motiveSpinner.setAdapter(motiveAdapter);
        motiveSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps motive positions to expiry classes: 1 and 2 give A, 3 gives B, 4 and 5 give
                // C, and 0 and 6 give an empty class.
                switch (position) {
                    case 0://请选择
                        expiresText.setText("");
                        break;
                    case 1://还债
                        expiresText.setText("A");
                        break;
                    case 2://抛售套现
                        expiresText.setText("A");
                        break;
                    case 3://换房
                        expiresText.setText("B");
                        break;
                    case 4://回老家
                        expiresText.setText("C");
                        break;
                    case 5://闲置处理
                        expiresText.setText("C");
                        break;
                    case 6://待定
                        expiresText.setText("");
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        pocYearAdapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item_small, pocYearOptions);
        pocYearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pocYearSpinner.setAdapter(pocYearAdapter);

        // Each image click records its slot in currentImageKey before opening the picker, so the
        // result can be routed to the right crop target.
        chuImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImageKey = chuKey;
                openPhotoPicker();
            }
        });

        shiImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImageKey = shiKey;
                openPhotoPicker();
            }
        });
        tingImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImageKey = tingKey;
                openPhotoPicker();
            }
        });

        weiImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImageKey = weiKey;
                openPhotoPicker();
            }
        });

        sellPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the price clears the unit price; the block below then does nothing
                // because s is empty.
                if (s == null || s.length() == 0) {
                    unitPriceText.setText("");
                }

                // Computes only when the area is filled too. For example, a price of 300 万 over
                // 100 m² gives (int)(300 × 10000 / 100) = 30000 yuan per m². An exact "0" price
                // shows "0" directly.
                if (!"".equals(buildAreaInput.getText().toString().trim())) {
                    if (s != null && s.length() > 0) {
                        if ("0".equals(s.toString().trim())) {
                            unitPriceText.setText("0");
                        } else {
                            unitPriceText.setText("" + (int) (FormUtils.parseDoubleSafe(sellPriceInput.getText().toString().trim()) * 10000 / FormUtils.parseDoubleSafe(buildAreaInput.getText().toString().trim())));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This is the first of two watchers on the area field: it mirrors the sell-price watcher
        // so the unit price follows edits to either input. The second watcher, below, handles the
        // decoration grade.
        buildAreaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    unitPriceText.setText("");
                }

                if (!"".equals(sellPriceInput.getText().toString().trim())) {
                    if (s != null && s.length() > 0) {
                        if ("0".equals(s.toString().trim())) {
                            unitPriceText.setText("0");
                        } else {
                            unitPriceText.setText("" + (int) (FormUtils.parseDoubleSafe(sellPriceInput.getText().toString().trim()) * 10000 / FormUtils.parseDoubleSafe(buildAreaInput.getText().toString().trim())));
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        decorationPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    decorationStandardText.setText("毛坯");
                }
                if (!"".equals(buildAreaInput.getText().toString().trim())) {
                    if (s != null && s.length() > 0) {
                        // Decoration yuan per m², graded as: up to 0 is 毛坯, under 800 is 简装, up to
                        // 2000 is 精装, and above that is 豪装. For example, 10 万 over 100 m² gives
                        // 1000, which is 精装, and 5 万 over 100 m² gives 500, which is 简装.
                        double dprice = FormUtils.parseDoubleSafe(s.toString()) * 10000 / FormUtils.parseDoubleSafe(buildAreaInput.getText().toString().trim());
                        if (dprice <= 0) {
                            decorationStandardText.setText("毛坯");
                        } else if (dprice < 800) {
                            decorationStandardText.setText("简装");
                        } else if (dprice <= 2000) {
                            decorationStandardText.setText("精装");
                        } else {
                            decorationStandardText.setText("豪装");
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This second area watcher recomputes the decoration grade with the same thresholds, using
        // the area being typed and the current decoration price.
        buildAreaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    decorationStandardText.setText("毛坯");
                }

                if (!"".equals(decorationPriceInput.getText().toString().trim())) {
                    if (s != null && s.length() > 0) {
                        double dprice = FormUtils.parseDoubleSafe(decorationPriceInput.getText().toString().trim()) * 10000 / FormUtils.parseDoubleSafe(s.toString());
                        if (dprice <= 0) {
                            decorationStandardText.setText("毛坯");
                        } else if (dprice < 800) {
                            decorationStandardText.setText("简装");
                        } else if (dprice <= 2000) {
                            decorationStandardText.setText("精装");
                        } else {
                            decorationStandardText.setText("豪装");
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //表单有效性验证
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After validation the first changed slot, in the order shi, ting, wei, chu,
                // starts the compress chain. With nothing pending, files compressed earlier are
                // uploaded again; with no files at all, the listing is saved without image paths.
                if (validateForm()) {
                    //首先压缩图片
                    if (shiChanged) {
                        compressImage(shiPath, shiKey);
                    } else if (tingChanged) {
                        compressImage(tingPath, tingKey);
                    } else if (weiChanged) {
                        compressImage(weiPath, weiKey);
                    } else if (chuChanged) {
                        compressImage(chuPath, chuKey);
                    } else if (!imageFiles.isEmpty()) {//已压缩的图片重新上传
                        uploadImages(imageFiles);
                    } else {//直接保存数据
                        saveHouse(null);
                    }
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel opens an exit confirmation instead of closing the screen directly.
                ExitConfirmDialog.confirmExit(HouseActivity.this);
            }
        });

        // Runs last, so that all views, adapters and listeners exist before options are filled and
        // a listing is loaded.
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels any pending upload or save request before the default handling. A
        // compression still running is not cancelled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (uploadCall != null)
                uploadCall.cancel();
            if (saveCall != null)
                saveCall.cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
