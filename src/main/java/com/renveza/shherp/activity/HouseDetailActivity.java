/*
 * Displays one house listing, fetched from the server by the id in the launching intent. onCreate
 * looks up every field view and sets up the title bar's share button, and only then starts the
 * load. The load callback stores the parsed House and fills the text fields and four room images.
 * The share button reads that stored House and opens DialogShareActivity with the id and a title
 * built from the listing, but only when the listing is complete enough.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;

import java.util.HashMap;

import org.xutils.x;

public class HouseDetailActivity extends BaseActivity {

	private LinearLayout createInfoLayout;
	private TextView createInfoText;

	private ImageView shiImage;
	private ImageView chuImage;
	private ImageView weiImage;
	private ImageView tingImage;
	private TextView defectText;
	private TextView meritText;
	private TextView appraisalReasonText;
	private TextView appraisalText;
	private TextView downPaymentText;
	private TextView pocYearText;
	private TextView expiresText;
	private TextView motiveText;
	private TextView infoSourceText;
	private TextView useText;
	private TextView decorationStandardText;
	private TextView hardDecorationPriceText;
	private TextView unitPriceText;
	private TextView sellPriceText;
	private TextView buildAreaText;
	private TextView houseTypeText;
	private TextView floorText;
	private TextView doorNoText;
	private TextView buildingText;
	private TextView wechatText;
	private TextView phoneText;
	private TextView nameText;
	private TextView courtText;
	private TextView areaText;
	private ScrollView scrollView;

	/**
	 * Stays 0 unless the intent carries a positive id, and the share button checks it before
	 * anything else.
	 */
	private int houseId;
	/**
	 * Null until a successful response parses into a House. The share button and the share title
	 * both depend on it.
	 */
	private House house;

	/**
	 * Only a positive id starts a fetch. A missing extra defaults to 0 and shows an error toast
	 * instead.
	 */
	private void loadHouseFromIntent() {
		houseId = getIntent().getIntExtra("houseId", 0);
		if (houseId > 0) {
			loadHouse();
		} else {
			ToastUtils.showShort("数据传输异常！");
		}
	}
	/**
	 * Builds the title from court text, room counts, floor area and appraisal. For example, shi 3,
	 * ting 2, wei 1 and floorage 89 give "3室2厅1卫 89平", followed by the appraisal as formatted by
	 * parseWanAmount plus "万". When house is null only the fixed prefix is returned.
	 */
	private String buildShareTitle() {
		return house != null ? "示例房产：" + house.getCourtText() + " " + house.getShi() + "室" + house.getTing()
				+ "厅" + house.getWei() + "卫 " + house.getFloorage() + "平 "
				+ NumberFormatUtils.parseWanAmount(house.getAppraisal()) + "万" : "示例房产";
	}
	/**
	 * Requests the house by putting the id into the URL path, with an empty query map. No loading
	 * indicator is shown for this request.
	 */
	private void loadHouse() {
		HashMap<String, String> p = new HashMap<>();
		HttpHelper.getWithQuery(String.format("https://www.server.example/h/house/%s", houseId), p, new JsonCallback<String>() {
			@Override
			public void onSuccess(final String result) {
				super.onSuccess(result);
				try {
					ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
					if (returnData.isSuccess()) {
						// The field is assigned before the null check, so a response that parses
						// to null leaves house null and keeps sharing blocked.
						house = JSONObject.parseObject(returnData.getContent(), House.class);
						if (house != null) {
							createInfoText.setText(FormUtils.nullToEmpty(house.getCreateName()) + " "
									+ DateUtils.formatDate(house.getCreatedTime(), "yyyy-MM-dd") + " 创建该房源");
							// Text fields that may be null are shown as empty. Numeric fields are
							// turned into text by string concatenation.
							areaText.setText(house.getAreaText() == null ? "" : house.getAreaText());
							courtText.setText(house.getCourtText() == null ? "" : house.getCourtText());
							nameText.setText(house.getName() == null ? "" : house.getName());
							phoneText.setText(house.getPhone() == null ? "" : house.getPhone());
							wechatText.setText(house.getWechat() == null ? "" : house.getWechat());
							buildingText.setText(house.getBuilding() == null ? "" : house.getBuilding());
							doorNoText.setText(house.getDoorNo() == null ? "" : house.getDoorNo());
							// Joins the room counts, so 3, 2 and 1 show as "3房2厅1卫".
							houseTypeText.setText(house.getShi() + "房" + house.getTing() + "厅" + house.getWei() + "卫");
							// The floor is an object that may be null, so toString is called only
							// when it is present.
							floorText.setText(house.getFloor() == null ? "" : house.getFloor().toString());
							buildAreaText.setText(house.getFloorage() + "");
							sellPriceText.setText(NumberFormatUtils.parseWanAmount(house.getPrice()) + "");
							unitPriceText.setText(house.getPricePerMeter() + "");
							hardDecorationPriceText.setText(NumberFormatUtils.parseWanAmount(house.getPriceHardDecoration()) + "");
							decorationStandardText.setText(house.getDecorationStandard() + "");
							useText.setText(house.getUse() == null ? "" : house.getUse());
							infoSourceText.setText(house.getInfoSource() == null ? "" : house.getInfoSource());
							motiveText.setText(house.getMotive() == null ? "" : house.getMotive());

							// Maps the motive text to a grade by its position in this list.
							// Positions 1 and 2 give "A", 3 gives "B", 4 and 5 give "C", and 0
							// clears the field; for example, "换房" sits at position 3 and gives
							// "B". Position 6, or no match at all, leaves expiresText unchanged.
							// The inner break stops the loop after the first match.
							String []motiveList="请选择,还债,抛售套现,换房,回老家,闲置处理,待定".split(",");
							for(int t=0;t<motiveList.length;t++){
								if(motiveText.getText().toString().equals(motiveList[t])){
									switch (t){
										case 0: expiresText.setText("");break;
										case 1: expiresText.setText("A");break;
										case 2: expiresText.setText("A");break;
										case 3: expiresText.setText("B");break;
										case 4: expiresText.setText("C");break;
										case 5: expiresText.setText("C");break;
									}
									break;
								}
							}

							// The boolean picks one of two fixed labels.
							pocYearText.setText(house.isPocYear() ? "满两年" : "不满两年");
							downPaymentText.setText(NumberFormatUtils.parseWanAmount(house.getDownPayment()) + "");
							appraisalText.setText(NumberFormatUtils.parseWanAmount(house.getAppraisal()) + "");
							appraisalReasonText.setText(FormUtils.nullToEmpty(house.getAppraisalReason()));
							meritText.setText(house.getMerit() == null ? "" : house.getMerit());
							defectText.setText(house.getDefect() == null ? "" : house.getDefect());

							// Each room image URL is passed through withHttpPrefix before binding,
							// using scaled image options with no placeholder argument.
							x.image().bind(tingImage, FormUtils.withHttpPrefix(house.getTingImg()),
									HttpHelper.scaledImageOptions(null));
							x.image().bind(shiImage, FormUtils.withHttpPrefix(house.getShiImg()),
									HttpHelper.scaledImageOptions(null));
							x.image().bind(chuImage, FormUtils.withHttpPrefix(house.getChuImg()),
									HttpHelper.scaledImageOptions(null));
							x.image().bind(weiImage, FormUtils.withHttpPrefix(house.getWeiImg()),
									HttpHelper.scaledImageOptions(null));
						}
					}
				} catch (Exception e) {
					ToastUtils.showShort(e.getMessage());
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_house_detail);

		// Every view is looked up before loadHouseFromIntent at the end of onCreate, because the
		// load callback writes into these fields.
		createInfoLayout = (LinearLayout) findViewById(R.id.ll_create_info);
		createInfoText = (TextView) findViewById(R.id.tv_create_info);
		scrollView = (ScrollView) findViewById(R.id.activity_house_detail);
		weiImage = (ImageView) findViewById(R.id.iv_wei);
		chuImage = (ImageView) findViewById(R.id.iv_chu);
		shiImage = (ImageView) findViewById(R.id.iv_shi);
		tingImage = (ImageView) findViewById(R.id.iv_ting);
		defectText = (TextView) findViewById(R.id.tv_defect);
		meritText = (TextView) findViewById(R.id.tv_merit);
		appraisalReasonText = (TextView) findViewById(R.id.tv_appraisal_reason);
		appraisalText = (TextView) findViewById(R.id.tv_appraisal);
		downPaymentText = (TextView) findViewById(R.id.tv_down_payment);
		pocYearText = (TextView) findViewById(R.id.tv_poc_year);
		expiresText = (TextView) findViewById(R.id.tv_expires);
		motiveText = (TextView) findViewById(R.id.tv_motive);
		infoSourceText = (TextView) findViewById(R.id.tv_info_source);
		useText = (TextView) findViewById(R.id.tv_use);
		decorationStandardText = (TextView) findViewById(R.id.tv_decoration_standard);
		hardDecorationPriceText = (TextView) findViewById(R.id.tv_decoration_price);
		unitPriceText = (TextView) findViewById(R.id.tv_unit_price);
		sellPriceText = (TextView) findViewById(R.id.tv_sell_price);
		buildAreaText = (TextView) findViewById(R.id.tv_build_area);
		houseTypeText = (TextView) findViewById(R.id.tv_house_type);
		floorText = (TextView) findViewById(R.id.tv_floor);
		doorNoText = (TextView) findViewById(R.id.tv_doorno);
		buildingText = (TextView) findViewById(R.id.tv_zhuang);
		wechatText = (TextView) findViewById(R.id.tv_wechat);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		nameText = (TextView) findViewById(R.id.tv_name);
		courtText = (TextView) findViewById(R.id.tv_court);
		areaText = (TextView) findViewById(R.id.tv_area);

		setTitleText("房源详情");
		initTitleBar();
		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs a positive id, a loaded house and a completeness of at least 8. A
				// house with completeness 7 gets the "incomplete" toast instead.
				if (houseId > 0) {
					if (house != null && house.getCompleteness()>=8){
						Intent intent = new Intent(v.getContext(), DialogShareActivity.class);
						intent.putExtra("houseId", houseId);
						intent.putExtra("title", buildShareTitle());
						startActivity(intent);
					}else{
						ToastUtils.showShort("信息不全，不能分享！");
					}
				} else {
					ToastUtils.showShort("数据传输异常！");
				}
			}
		});
		// Runs last so that all view fields and the share listener exist before the response can
		// arrive.
		loadHouseFromIntent();
	}
}
