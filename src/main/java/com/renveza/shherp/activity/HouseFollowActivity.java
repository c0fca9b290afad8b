/*
 * Shows a house passed in the launching intent under "house" and lets the user record follow-ups
 * and sole-agency signings for it. onCreate binds every view and then calls loadHouse, which fills
 * the header, sets up two tabbed pagers, builds the bottom navigation bar and attaches all click
 * handlers. Tab selections either switch between the follow panel and the sole panel or launch
 * DialogHouseActivity for a result, and onActivityResult puts the previous tab back when that
 * dialog returns. The follow form and the sole form are each validated and then posted as
 * parameter maps, and the pending calls are kept so the back key can cancel them.
 */
package com.renveza.shherp.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.HouseFollowUp;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.CustomerPagerAdapter;
import com.renveza.shherp.ui.adapter.FollowPagerAdapter;
import com.renveza.shherp.util.FormMapper;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.PhoneUtils;
import com.renveza.shherp.util.ToastUtils;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Receives bottom navigation callbacks itself, so selectedTab and previousTab are the only record
 * of which panel or dialog is active.
 */
public class HouseFollowActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener{

    private LinearLayout rootLayout;

    private BottomNavigationBar bottomNavBar;

    private ScrollView followScroll;

    private TextView nameText;

    private TextView priceText;

    private ImageView urlImage;

    private TextView infoText;

    private TextView dujiaText;

    private TextView labelText;

    private TagFlowLayout tagLayout;

    private TextView detailText;

    private EditText followPurposeEdit;

    private EditText followMethodEdit;

    private EditText followResultEdit;

    private Button saveButton;

    private LinearLayout followLayout;

    private TabLayout followTabs;

    private ViewPager followPager;

    private TextView phoneText;

    private TextView wechatText;

    //签独家面板

    private LinearLayout soleLayout;

    private TabLayout soleTabs;

    private ViewPager solePager;

    private EditText solePurposeEdit;

    private EditText soleMethodEdit;

    private EditText soleResultEdit;

    private TextView soleDeadlineText;

    private ImageView solePicImage;

    private Button saveSoleButton;

    private ScrollView soleScroll;

    /**
     * Adapter for the follow panel's pager, built from the same house as soleAdapter.
     */
    private FollowPagerAdapter followAdapter;

    private CustomerPagerAdapter soleAdapter;

    /**
     * Handle to the latest follow-up request, kept so onKeyDown can cancel it; a later submit
     * overwrites it.
     */
    private Callback.Cancelable followCall;

    private Callback.Cancelable soleCall;

    /**
     * Request code that marks the return from the DialogHouseActivity launched by tab 0, so
     * onActivityResult can restore the previous tab.
     */
    private final int followRequestCode = 1425;

    /**
     * Request code that marks the return from the DialogHouseActivity launched by tab 3; it is
     * handled the same way as followRequestCode.
     */
    private final int recommendRequestCode = 5214;

    /**
     * Set once in loadHouse; every handler and both submit methods read it, so they assume
     * loadHouse found a house.
     */
    private House house;

    /**
     * Starts at 1, which makes the follow-record tab the first one selected and the panel that
     * loadHouse shows.
     */
    private int selectedTab = 1;

    /**
     * Stays -1 until the first tab change; onTabSelected copies selectedTab here before
     * overwriting it.
     */
    private int previousTab = -1;

    /**
     * Local path of the picked sole photo; empty until onActivityResult stores a pick, and reset
     * by clearSoleForm.
     */
    private String imagePath="";


    /**
     * Reads the house and wires the whole screen around it; when the extra is missing it only
     * shows a toast and returns, so no adapter, navigation item or click listener is set up.
     */
    private void loadHouse() {
        house = getIntent().getParcelableExtra("house");

        if (house == null) {
            ToastUtils.showShort(R.string.data_error);
            return;
        }

        // Both pagers share the support fragment manager and receive the same house, so their
        // pages are built from the same record.
        followAdapter = new FollowPagerAdapter(getSupportFragmentManager(), this, house);
        followPager.setAdapter(followAdapter);
        followTabs.setupWithViewPager(followPager);
        followTabs.setTabMode(TabLayout.MODE_FIXED);

        soleAdapter = new CustomerPagerAdapter(getSupportFragmentManager(), this, house);
        solePager.setAdapter(soleAdapter);
        soleTabs.setupWithViewPager(solePager);
        soleTabs.setTabMode(TabLayout.MODE_FIXED);

        bottomNavBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

        // The current user owns the house: the bar gets four items, adding indexes 2 and 3 that
        // onTabSelected handles; other users get only indexes 0 and 1.
        if (LoginSession.getUserId() == house.getOwnerId()) {
            bottomNavBar.addItem(new BottomNavigationItem(R.drawable.follow, "跟进")
                    .setActiveColorResource(R.color.bg_color_green))
                    .addItem(new BottomNavigationItem(R.drawable.follow, "跟进记录")
                    .setActiveColorResource(R.color.bg_color_green))
                    .addItem(new BottomNavigationItem(R.drawable.recommand_buyer, "推荐买方")
                    .setActiveColorResource(R.color.bg_color_green))
                    .addItem(new BottomNavigationItem(R.drawable.sole, "签独家")
                            .setActiveColorResource(R.color.bg_color_green))
                    .setFirstSelectedPosition(selectedTab)
                    .initialise();
        }
        else {
            bottomNavBar.addItem(new BottomNavigationItem(R.drawable.follow, "跟进")
                    .setActiveColorResource(R.color.bg_color_green))
                    .addItem(new BottomNavigationItem(R.drawable.follow, "跟进记录")
                            .setActiveColorResource(R.color.bg_color_green))
                    .setFirstSelectedPosition(selectedTab)
                    .initialise();
        }

        // The listener is attached after initialise, so the initial selection of selectedTab is
        // not routed through onTabSelected.
        bottomNavBar.setTabSelectedListener(this);

        x.image().bind(urlImage, FormUtils.withServerUrl(house.getTingImg()), HttpHelper.scaledImageOptions(null));

        nameText.setText(house.getCourtText() == null ? "" : house.getCourtText());
        priceText.setText(NumberFormatUtils.formatMoney(house.getPrice()));
        // Builds the info line from building, door number, floor area and price per square metre;
        // a floor area of 0 prints "0元/㎡" instead of dividing by zero.
        infoText.setText(FormUtils.nullToEmpty(house.getBuilding()) + "幢 " + FormUtils.nullToEmpty(house.getDoorNo())
                + " " + house.getFloorage() + "㎡　"
                + (house.getFloorage() == 0 ? "0元/㎡" :
                NumberFormatUtils.formatDecimal(house.getPrice() / house.getFloorage()) + "元/㎡"));

        dujiaText.setVisibility(house.isSole() ? View.VISIBLE : View.GONE);

        labelText.setText(FormUtils.nullToEmpty(house.getUrgency()));

        // Four tag labels: the room counts as "室/厅/卫", whether the two-year mark is met, the
        // decoration standard and the use.
        String[] logoNameArray;
        logoNameArray = new String[4];
        logoNameArray[0] = house.getShi() + "室" + house.getTing() + "厅" + house.getWei() + "卫";
        logoNameArray[1] = house.isPocYear() ? "满两年" : "不满两年";
        logoNameArray[2] = house.getDecorationStandard();
        logoNameArray[3] = house.getUse();
        final LayoutInflater inflater = LayoutInflater.from(this);
        tagLayout.setAdapter(new TagAdapter<String>(logoNameArray)
        {
            @Override
            public View getView(FlowLayout parent, int position, String t) {
                return createTagView(parent, position, t);
            }

            public View createTagView(FlowLayout parent, int position, String logoName) {
                // Each tag inflates its own TextView with tagLayout as the parent but not
                // attached, leaving attachment to the flow layout.
                TextView descView = (TextView) inflater.inflate(
                        R.layout.tv_flow_layout, tagLayout, false);
                descView.setText(logoName);
                return descView;
            }
        });

        phoneText.setText(house.getPhone() == null ? "" : house.getPhone());
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read back from the view rather than from house, and nothing is
                // dialed when it is blank or contains '*'.
                String phone = phoneText.getText().toString().trim();
                if ("".equals(phone) || phone.contains("*")) {
                    return;
                }
                PhoneUtils.dial(HouseFollowActivity.this, phoneText.getText().toString());
            }
        });

        wechatText.setText(house.getWechat() == null ? "" : house.getWechat());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation stops at the first empty field and shows its error, so nothing is
                // posted until every checked field passes.
                if (!validateFollow()) {
                    return;
                }
                submitFollow();
            }
        });

        saveSoleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateSole()) {
                    return;
                }
                submitSoleSign();
            }
        });

        solePicImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPhoto();
            }
        });

        soleDeadlineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(HouseFollowActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months are zero-based, so one is added before padding; month
                        // 0 becomes "01" and day 9 becomes "09", giving yyyy-MM-dd text.
                        soleDeadlineText.setText(String.valueOf(year)+"-"
                                +String.valueOf(month+1<10?("0"+(month+1)):(""+(month+1)))+"-"
                                +String.valueOf(day<10?("0"+day):(""+day)));
                    }
                },Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        detailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Owners get the editable house screen with the whole house passed in for a
                // result; everyone else gets the detail screen with only the id.
                if (LoginSession.getUserId() == house.getOwnerId()) {
                    Intent intent = new Intent(HouseFollowActivity.this, HouseActivity.class);
                    intent.putExtra("house", house);
                    startActivityForResult(intent, 1);
                }
                else {
                    Intent intent = new Intent(HouseFollowActivity.this, HouseDetailActivity.class);
                    intent.putExtra("houseId", house.getId());
                    startActivity(intent);
                }
            }
        });

        // Shows the follow panel because selectedTab starts at 1, which matches the initially
        // selected tab.
        showFollowPanel();
    }

    /**
     * Opens the picker for a single photo, with camera and preview; the choice comes back through
     * onActivityResult under PhotoPicker.REQUEST_CODE.
     */
    private void pickPhoto() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .start(this);
    }

    /**
     * Shows only the follow container; both scroll views and the sole container are hidden.
     */
    private void showFollowPanel() {
        followScroll.setVisibility(View.GONE);
        followLayout.setVisibility(View.VISIBLE);

        soleScroll.setVisibility(View.GONE);
        soleLayout.setVisibility(View.GONE);
    }

    /**
     * Shows only the sole container and wipes its form, so switching to this tab always starts
     * from an empty sole form.
     */
    private void showSolePanel() {
        followScroll.setVisibility(View.GONE);
        followLayout.setVisibility(View.GONE);

        soleScroll.setVisibility(View.GONE);
        soleLayout.setVisibility(View.VISIBLE);

        clearSoleForm();
    }

    private void clearFollowForm() {
        followPurposeEdit.setText("");
        followMethodEdit.setText("");
        followResultEdit.setText("");
    }

    /**
     * Resets the image path together with the placeholder so the next submit does not send a
     * previously picked photo.
     */
    private void clearSoleForm() {
        solePurposeEdit.setText("");
        soleMethodEdit.setText("");
        soleResultEdit.setText("");
        soleDeadlineText.setText("");
        imagePath="";
        solePicImage.setImageResource(R.drawable.default_img);
    }

    /**
     * Checks purpose, method and result in that order; only purpose is trimmed, and the first
     * empty field gets a toast, the focus and an inline error.
     */
    private boolean validateFollow() {
        boolean passed = true;
        String content = "";

        if ("".equals(followPurposeEdit.getText().toString().trim())) {
            content = "目的不能为空！";
            passed = false;
            ToastUtils.showShort(content);
            followPurposeEdit.requestFocus();
            followPurposeEdit.setError(content);
        }
        else if ("".equals(followMethodEdit.getText().toString())) {
            content = "方法不能为空！";
            passed = false;
            ToastUtils.showShort(content);
            followMethodEdit.requestFocus();
            followMethodEdit.setError(content);
        }
        else if ("".equals(followResultEdit.getText().toString())) {
            content = "结果不能为空！";
            passed = false;
            ToastUtils.showShort(content);
            followResultEdit.requestFocus();
            followResultEdit.setError(content);
        }

        return passed;
    }

    /**
     * Checks the same three fields as validateFollow and then the deadline; the deadline is filled
     * only by the date picker, so it gets an error but no focus request.
     */
    private boolean validateSole() {
        boolean passed = true;
        String content = "";

        if ("".equals(solePurposeEdit.getText().toString().trim())) {
            content = "目的不能为空！";
            passed = false;
            ToastUtils.showShort(content);
            solePurposeEdit.requestFocus();
            solePurposeEdit.setError(content);
        }
        else if ("".equals(soleMethodEdit.getText().toString())) {
            content = "方法不能为空！";
            passed = false;
            ToastUtils.showShort(content);
            soleMethodEdit.requestFocus();
            soleMethodEdit.setError(content);
        }
        else if ("".equals(soleResultEdit.getText().toString())) {
            content = "结果不能为空！";
            passed = false;
            ToastUtils.showShort(content);
            soleResultEdit.requestFocus();
            soleResultEdit.setError(content);
        }
        else if ("".equals(soleDeadlineText.getText().toString())) {
            content = "请选择期限！";
            passed = false;
            ToastUtils.showShort(content);
            soleDeadlineText.setError(content);
        }
        else if(imagePath == null || "".equals(imagePath)){
            // Missing image only warns; the form still passes
            content = "请选择图片";
            ToastUtils.showShort(content);
        }

        return passed;
    }

    /**
     * Copies the trimmed follow fields and the house id into a HouseFollowUp, flattens it with
     * FormMapper and posts it while the loading indicator is shown.
     */
    private void submitFollow() {
        HouseFollowUp followUp = new HouseFollowUp();
        followUp.setHouseId(house.getId());
        followUp.setGoal(followPurposeEdit.getText().toString().trim());
        followUp.setWay(followMethodEdit.getText().toString().trim());
        followUp.setResult(followResultEdit.getText().toString().trim());

        Map<String, Object> params = FormMapper.toParamMap(followUp);

        showLoading("");

        followCall = HttpHelper.postWithParams(
                "https://www.house-erp.example/h/house/followup",
                params,
                new JsonCallback<String>() {
                    @Override
                    public void onFinished() {
                        // onFinished hides the loading indicator, so it is cleared whether the
                        // request succeeds or fails.
                        super.onFinished();
                        HouseFollowActivity.this.hideLoading();
                    }

                    @Override
                    public void onSuccess(String json) {
                        super.onSuccess(json);

                        try {
                            ReturnData returnData =
                                    JSONObject.parseObject(json, ReturnData.class);
                            // Only a success flag clears the form; a reply without the flag leaves
                            // the entered text as it is and shows nothing.
                            if (returnData.isSuccess()) {
                                ToastUtils.showShort("跟进成功！");
                                clearFollowForm();
                            }
                        }
                        catch (Exception ex) {
                            // A reply that cannot be parsed into ReturnData shows only the
                            // exception message.
                            ToastUtils.showShort(ex.getMessage());
                        }
                    }
                });
    }

    /**
     * Same flow as submitFollow, adding the deadline text exactly as the picker wrote it and the
     * local image path; posts to the sign-sole endpoint.
     */
    private void submitSoleSign() {
        HouseFollowUp followUp = new HouseFollowUp();
        followUp.setHouseId(house.getId());
        followUp.setGoal(solePurposeEdit.getText().toString().trim());
        followUp.setWay(soleMethodEdit.getText().toString().trim());
        followUp.setResult(soleResultEdit.getText().toString().trim());
        followUp.setDeadline(soleDeadlineText.getText().toString());
        followUp.setImg(imagePath);

        Map<String, Object> params = FormMapper.toParamMap(followUp);

        showLoading("");

        soleCall = HttpHelper.postWithParams(
                "https://www.house-erp.example/h/house/followup/signSole",
                params,
                new JsonCallback<String>() {
                    @Override
                    public void onFinished() {
                        super.onFinished();
                        HouseFollowActivity.this.hideLoading();
                    }

                    @Override
                    public void onSuccess(String json) {
                        super.onSuccess(json);

                        try {
                            ReturnData returnData =
                                    JSONObject.parseObject(json, ReturnData.class);
                            if (returnData.isSuccess()) {
                                ToastUtils.showShort("签独家成功！");
                                // Clearing after success also resets imagePath and the placeholder
                                // image through clearSoleForm.
                                clearSoleForm();
                            }
                        }
                        catch (Exception ex) {
                            ToastUtils.showShort(ex.getMessage());
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Photo results are used only with RESULT_OK; a cancelled pick changes nothing.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE ||
                requestCode == PhotoPreview.REQUEST_CODE)) {
            List<String> selectedPhotos = null;
            if (intent != null){
                selectedPhotos = intent.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
            }
            // Only the first path is used, since the picker was limited to one photo.
            if (selectedPhotos != null && selectedPhotos.size() > 0){
                imagePath = selectedPhotos.get(0);
                x.image().bind(solePicImage,imagePath,HttpHelper.scaledImageOptions(null));
            }
        }
        else if (requestCode == followRequestCode) {
            // The dialog tab is not meant to stay selected, so the previous tab is reselected
            // whatever resultCode is.
            bottomNavBar.selectTab(previousTab);
        }
        else if (requestCode == recommendRequestCode) {
            bottomNavBar.selectTab(previousTab);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls, and every field must be bound
        // before loadHouse uses it.
        setContentView(R.layout.activity_house_follow);

        initTitleBar();

        setTitleText("房源跟进记录");

        rootLayout = (LinearLayout) findViewById(R.id.activity_house_follow);
        bottomNavBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        soleScroll = (ScrollView) findViewById(R.id.sv_sole);
        saveSoleButton = (Button) findViewById(R.id.btn_save_sole);
        solePicImage = (ImageView) findViewById(R.id.iv_pic_sole);
        soleDeadlineText = (TextView) findViewById(R.id.tv_deadline_sole);
        soleResultEdit = (EditText) findViewById(R.id.et_result_sole);
        soleMethodEdit = (EditText) findViewById(R.id.et_method_sole);
        solePurposeEdit = (EditText) findViewById(R.id.et_purpose_sole);
        soleLayout = (LinearLayout) findViewById(R.id.ll_sole);
        solePager = (ViewPager) findViewById(R.id.view_pager_sole);
        soleTabs = (TabLayout) findViewById(R.id.tab_layout_sole);
        followLayout = (LinearLayout) findViewById(R.id.ll_follow);
        followPager = (ViewPager) findViewById(R.id.view_pager);
        followTabs = (TabLayout) findViewById(R.id.tab_layout);
        wechatText = (TextView) findViewById(R.id.tv_wechat);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        followScroll = (ScrollView) findViewById(R.id.sv_follow);
        saveButton = (Button) findViewById(R.id.btn_save);
        followResultEdit = (EditText) findViewById(R.id.et_result);
        followMethodEdit = (EditText) findViewById(R.id.et_method);
        followPurposeEdit = (EditText) findViewById(R.id.et_purpose);
        detailText = (TextView) findViewById(R.id.tv_detail);
        labelText = (TextView) findViewById(R.id.tv_label);
        tagLayout = (TagFlowLayout) findViewById(R.id.flow_layout);
        dujiaText = (TextView) findViewById(R.id.tv_dujia);
        infoText = (TextView) findViewById(R.id.tv_text);
        priceText = (TextView) findViewById(R.id.tv_price);
        nameText = (TextView) findViewById(R.id.tv_name);
        urlImage = (ImageView) findViewById(R.id.iv_url);

        loadHouse();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels both pending requests before the default handling closes the activity, and
        // a handle left from an earlier request is cancelled as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (followCall != null) {
                followCall.cancel();
            }
            if (soleCall != null) {
                soleCall.cancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTabSelected(int position) {
        // Saving the old index first lets later code return to it through bottomNavBar.selectTab.
        previousTab = selectedTab;
        selectedTab = position;

        switch (selectedTab) {
            // Opens DialogHouseActivity with flag 1; its return is handled by the
            // followRequestCode branch of onActivityResult.
            case 0:
                Intent intent1 = new Intent(this, DialogHouseActivity.class);
                intent1.putExtra("house", house);
                intent1.putExtra("flag", 1);
                startActivityForResult(intent1, followRequestCode);
                break;
            case 1:
                showFollowPanel();
                break;
            case 2:
                // When the urgency text contains "C", a toast is shown and the previous tab is
                // reselected, so the sole panel does not open.
                if (FormUtils.nullToEmpty(house.getUrgency()).contains("C")) {
                    ToastUtils.showShort("C级房源不能推荐");
                    bottomNavBar.selectTab(previousTab);
                }
                else {
                    showSolePanel();
                }
                break;
            case 3:
                // Opens DialogHouseActivity with flag 2; its return is handled by the
                // recommendRequestCode branch of onActivityResult.
                Intent intent = new Intent(this, DialogHouseActivity.class);
                intent.putExtra("house", house);
                intent.putExtra("flag", 2);
                startActivityForResult(intent, recommendRequestCode);
                break;
        }
    }

    /**
     * Leaving a tab needs no action, because each panel switch hides the other containers itself.
     */
    @Override
    public void onTabUnselected(int position) {

    }

    /**
     * Tapping the current tab again does nothing, so an open panel and its form are left as they
     * are.
     */
    @Override
    public void onTabReselected(int position) {

    }
}
