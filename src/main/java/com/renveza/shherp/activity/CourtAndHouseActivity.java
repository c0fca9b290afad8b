/*
 * Shows one residential court taken from the launching intent: its header details, a school
 * ticker, a filterable list of houses for sale, nearby courts and a deal count. onCreate binds the
 * views, builds both list adapters and the inflater, then calls loadCourt. loadCourt fills the
 * header and starts three independent GET requests keyed by the court id, each replacing adapter
 * data or a label when its response reports success. The filter popup keeps the chosen tag
 * positions in four sets that outlive the popup, turns them into four query strings on submit and
 * reloads the house list. Tapping a nearby court opens another instance of this screen for that
 * court.
 */
package com.renveza.shherp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.item.HouseItem;
import com.renveza.shherp.model.Court;
import com.renveza.shherp.model.House;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.HouseListAdapter;
import com.renveza.shherp.ui.recycleview.MyRecycleView;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.LoadingUtil;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.sunfusheng.marqueeview.MarqueeView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.x;

public class CourtAndHouseActivity extends AppCompatActivity {

    private LinearLayout rootLayout;

    private MyRecycleView houseList;
    private TextView siftView;
    private MarqueeView schoolFlipper;
    private TextView propertyFeeView;
    private TextView propertyView;
    private TextView buildYearView;
    private TextView developerView;
    private TextView priceView;
    private TextView nameView;
    private ImageView imageView;
    private ImageView mapView;
    private TextView searchView;
    private ImageView backView;

    private MyRecycleView nearbyList;
    private TextView dealView;
    private TextView totalDealView;

    /**
     * Set only by loadCourt from the "court" extra; every request and the deal-screen click read
     * its id, so it must be assigned before any of them run.
     */
    private Court court;

    private BaseQuickAdapter houseAdapter;
    private BaseQuickAdapter nearbyAdapter;

    /**
     * Comma-joined filter values that loadHouses sends; they start empty and change only when the
     * popup is submitted.
     */
    private String decorationStandard = "";
    private String downPayment = "";
    private String roomFilter = "";
    private String useFilter = "";

    /**
     * Labels for the first popup row; a selected position is sent as its label text, not as its
     * index.
     */
    private List<String> decorationOptions = Arrays.asList(
            "毛坯", "简装", "精装", "豪装"
    );
    /**
     * Positions chosen in the decoration row, kept across popups so reopening shows the same tags
     * selected; the select listener may replace this set with the one the tag layout reports.
     */
    private Set<Integer> selectedDecorations = new HashSet<Integer>();

    /**
     * Price row labels; unlike decoration, a pick is sent as its position + 1, so reordering this
     * list changes what the server receives.
     */
    private List<String> priceOptions = Arrays.asList(
            "30万", "60万", "100万", "100万以上"
    );
    private Set<Integer> selectedPrices = new HashSet<Integer>();


    /**
     * Room row labels, sent as position + 1 like the price row, in the "shi" parameter.
     */
    private List<String> roomOptions = Arrays.asList(
            "1房", "2房", "3房", "3房以上"
    );
    private Set<Integer> selectedRooms = new HashSet<Integer>();

    /**
     * Purpose row labels, sent as label text like the decoration row.
     */
    private List<String> purposeOptions = Arrays.asList(
            "投资", "刚需", "改善", "婚房", "别墅", "孝心"
    );


    private Set<Integer> selectedPurposes = new HashSet<Integer>();

    /**
     * Assigned in onCreate; every tag view in the popup is inflated through it.
     */
    private LayoutInflater inflater;

    /**
     * Joins the elements' string forms with commas and no trailing comma, e.g. [1, 3] gives "1,3";
     * an empty list gives "", which is how an unused filter reaches loadHouses.
     */
    private String joinList(List list) {
        String result = "";
        for (int i = 0; i < list.size(); i++) {
            result += list.get(i);
            if (i < list.size() - 1) {
                result += ",";
            }
        }

        return result;
    }

    /**
     * Reads the court from the intent and fills the header; when the extra is absent it returns
     * without filling anything or starting any request.
     */
    private void loadCourt() {
        this.court = getIntent().getParcelableExtra("court");
        if (court != null) {
            x.image().bind(imageView,
                    FormUtils.withHttpPrefix(court.getImg()),
                    HttpHelper.scaledImageOptions(null));
            this.nameView.setText(court.getText());
            // The average price is shown as given, so a zero average appears as 0 here, while
            // nearby rows hide it instead.
            this.priceView.setText("均价" + court.getPriceAvg() + "元/㎡");

            // Each detail line is highlighted on its label prefix; null developer and property
            // company become empty strings so the text does not read "null", while build year and
            // fee are appended unchecked.
            this.developerView.setText(FormUtils.buildHighlightText(ContextCompat.getColor(this, R.color.font_color_gray),
                    "开发商：" + (court.getDeveloper() == null ? "" : court.getDeveloper()), "开发商："));
            this.buildYearView.setText(FormUtils.buildHighlightText(ContextCompat.getColor(this, R.color.font_color_gray),
                    "建成年份：" + court.getBuiltYear(), "建成年份："));
            this.propertyView.setText(FormUtils.buildHighlightText(ContextCompat.getColor(this, R.color.font_color_gray),
                    "物业：" + (court.getPropertyCompany() == null ? "" : court.getPropertyCompany()),
                    "物业："));
            this.propertyFeeView.setText(FormUtils.buildHighlightText(ContextCompat.getColor(this, R.color.font_color_gray),
                    "物业费：" + court.getPropertyFee(), "物业费："));


            // One ticker entry per school; with no schools the ticker receives an empty list.
            List<String> schools = new ArrayList<String>();

            if (court.getSchools() != null) {
                for (int i = 0; i < court.getSchools().size(); i++) {
                    schools.add("学校：" + court.getSchools().get(i).getSchoolName());
                }
            }
            schoolFlipper.startWithList(schools, R.anim.anim_bottom_in, R.anim.anim_top_out);

            // The three requests run independently and each builds its path from the court id, so
            // they must follow the assignment above.
            loadHouses();
            loadNearbyCourts();
            loadDealCount();
        }

    }

    /**
     * Changes the alpha of the whole activity window, dimming it to 0.7 while the popup is up and
     * restoring 1.0 when it closes; FLAG_DIM_BEHIND is added on every call.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.alpha = alpha;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(attributes);
    }

    /**
     * Rebuilt each time the popup opens; the reset listener reaches the current ones through these
     * fields.
     */
    TagAdapter<String> decorationAdapter;
    TagAdapter<String> priceAdapter;
    TagAdapter<String> roomAdapter;
    TagAdapter<String> purposeAdapter;

    /**
     * Builds a new popup on every call, with four tag rows whose selection starts from the saved
     * position sets. Taps write straight back to the sets, but the query strings change only on
     * submit, which closes the popup and reloads houses.
     */
    private void showSiftPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pop_sift, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        // dismiss is overridden so every way the popup closes, not only submit, restores the
        // window alpha.
        PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            public void dismiss() {
                setWindowAlpha(1.0f);
                super.dismiss();
            }


        };
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setAnimationStyle(R.style.anim_menu_bottombar);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        final TagFlowLayout decorationLayout = view.findViewById(R.id.flow_layout1);
        final TagFlowLayout priceLayout = view.findViewById(R.id.flow_layout2);
        final TagFlowLayout roomLayout = view.findViewById(R.id.flow_layout3);
        final TagFlowLayout purposeLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout4);

        Button resetButton = view.findViewById(R.id.btn_reset);
        Button submitButton = view.findViewById(R.id.btn_submit);

        // Each row inflates one TextView per label with its row as parent but not attached, so the
        // view gets that layout's params and TagFlowLayout adds it itself.
        decorationAdapter = new TagAdapter<String>(decorationOptions) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                return createTagView(parent, position, o);
            }

            private View createTagView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) inflater.inflate(R.layout.tv_flow_layout_sift, decorationLayout, false);
                tv.setText(o);

                return tv;
            }
        };

        decorationLayout.setAdapter(decorationAdapter);
        // Seeding from the saved set is what keeps earlier picks selected when the popup is
        // reopened.
        decorationAdapter.setSelectedList(selectedDecorations);
        decorationLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Replaces the field with the set the layout passes, so later reset and submit
                // work on whatever set the layout last reported.
                selectedDecorations = selectPosSet;
            }
        });


        priceAdapter = new TagAdapter<String>(priceOptions) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                return createTagView(parent, position, o);
            }

            private View createTagView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) inflater.inflate(R.layout.tv_flow_layout_sift, priceLayout, false);
                tv.setText(o);

                return tv;
            }
        };

        priceLayout.setAdapter(priceAdapter);
        priceAdapter.setSelectedList(selectedPrices);
        priceLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                selectedPrices = selectPosSet;
            }
        });


        roomAdapter = new TagAdapter<String>(roomOptions) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                return createTagView(parent, position, o);
            }

            private View createTagView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) inflater.inflate(R.layout.tv_flow_layout_sift, roomLayout, false);
                tv.setText(o);

                return tv;
            }
        };

        roomLayout.setAdapter(roomAdapter);
        roomAdapter.setSelectedList(selectedRooms);
        roomLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                selectedRooms = selectPosSet;
            }
        });


        purposeAdapter = new TagAdapter<String>(purposeOptions) {
            @Override
            public View getView(FlowLayout parent, int position, String o) {
                return createTagView(parent, position, o);
            }

            private View createTagView(FlowLayout parent, int position, String o) {
                TextView tv = (TextView) inflater.inflate(R.layout.tv_flow_layout_sift, purposeLayout, false);
                tv.setText(o);

                return tv;
            }
        };

        purposeLayout.setAdapter(purposeAdapter);
        purposeAdapter.setSelectedList(selectedPurposes);
        purposeLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                selectedPurposes = selectPosSet;
            }
        });


        // Clears the tags and the choices; the query fields follow on the next submit.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decorationAdapter.setSelectedList();
                priceAdapter.setSelectedList();
                roomAdapter.setSelectedList();
                purposeAdapter.setSelectedList();
                selectedDecorations.clear();
                selectedPrices.clear();
                selectedRooms.clear();
                selectedPurposes.clear();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Positions become labels; e.g. positions {0, 2} give the first and third
                // decoration labels joined by a comma, in the set's iteration order rather than
                // tap order.
                List decorations = new ArrayList<Integer>();

                for(Integer i : selectedDecorations) {
                    decorations.add(decorationOptions.get(i));
                }

                decorationStandard = joinList(decorations);

                // price and room filters are sent as 1-based option indices
                List prices = new ArrayList<Integer>();

                // For example, selected positions {0, 2} become [1, 3], so downPayment becomes
                // "1,3".
                for(Integer i : selectedPrices) {
                    prices.add(i + 1);
                }

                downPayment = joinList(prices);


                List rooms = new ArrayList<Integer>();

                for(Integer i : selectedRooms) {
                    rooms.add(i + 1);
                }

                roomFilter = joinList(rooms);


                List purposes = new ArrayList<Integer>();

                // Positions become purpose labels, joined like the decoration row into useFilter.
                for(Integer i : selectedPurposes) {
                    purposes.add(purposeOptions.get(i));
                }

                useFilter = joinList(purposes);

                // Closing first restores the window alpha before the reload starts; loadHouses
                // reads the four strings just rebuilt.
                window.dismiss();
                loadHouses();

            }
        });


        // Anchored to the bottom of the root layout, and the activity window is dimmed only after
        // the popup is shown.
        window.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);

        setWindowAlpha(0.7f);
    }


    /**
     * Always asks for the first 20 houses of the current court with the four filter strings, so
     * each submit restarts from page one. On success every House is wrapped in a HouseItem built
     * with the argument 3, and the new list replaces the adapter's data; when the success flag is
     * false the list stays as it was.
     */
    private void loadHouses() {
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("pageNo", "1");
        parameters.put("size", String.valueOf(20));

        parameters.put("decorationStandard", decorationStandard);
        parameters.put("downPayment", downPayment);
        parameters.put("shi", roomFilter);
        parameters.put("use", useFilter);


        HttpHelper.getWithQuery(String.format("https://www.estate-api.example/h/house/hot/court/%s", court.getId()),
                parameters, new JsonCallback<String>() {
                    @Override
                    public void onFinished() {
                        LoadingUtil.dismiss(CourtAndHouseActivity.this);
                    }

                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {

                            // A parse failure or a null result throws inside the try and is shown
                            // as a short toast with the exception's message.
                            ReturnData data = JSONObject.parseObject(result, ReturnData.class);

                            if (data.isSuccess()) {
                                List<House> houses = JSONObject.parseArray(data.getContent(), House.class);
                                List<HouseItem> items = new ArrayList<HouseItem>();

                                for (int i = 0; i < houses.size(); i++) {
                                    HouseItem item = new HouseItem(3);
                                    item.setHouse(houses.get(i));
                                    items.add(item);
                                }

                                // setNewData swaps the whole list, so earlier results never mix
                                // with a filtered reload.
                                houseAdapter.setNewData(items);
                                houseAdapter.notifyDataSetChanged();
                            }


                        } catch (Exception ex) {
                            ToastUtils.showShort(ex.getMessage());
                        }
                    }
                });

    }

    /**
     * Fetches courts near the current one with no query parameters and replaces the nearby list
     * with them; errors are toasted the same way as in loadHouses.
     */
    private void loadNearbyCourts() {
        HashMap<String, String> parameters = new HashMap<String, String>();

        HttpHelper.getWithQuery(String.format("https://www.estate-api.example/h/court/nearest/%s", court.getId()),
                parameters, new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {

                            ReturnData data = JSONObject.parseObject(result, ReturnData.class);

                            if (data.isSuccess()) {
                                List<Court> courts = JSONObject.parseArray(data.getContent(), Court.class);
                                nearbyAdapter.setNewData(courts);
                                nearbyAdapter.notifyDataSetChanged();
                            }


                        } catch (Exception ex) {
                            ToastUtils.showShort(ex.getMessage());
                        }
                    }
                });
    }


    /**
     * Reads the content as a single integer and writes it into the deal heading, e.g. 12 shows a
     * total of 12 records; a null count leaves the heading as the layout set it.
     */
    private void loadDealCount() {
        HashMap<String, String> parameters = new HashMap<String, String>();

        HttpHelper.getWithQuery(String.format("https://www.estate-api.example/h/court/hot/deal/count/%s", court.getId()),
                parameters, new JsonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        try {

                            ReturnData data = JSONObject.parseObject(result, ReturnData.class);

                            if (data.isSuccess()) {
                                Integer count = JSONObject.parseObject(data.getContent(), Integer.class);

                                if(count != null) {
                                    dealView.setText("小区成交记录（共" + count + "条）");
                                }
                            }


                        } catch (Exception ex) {
                            ToastUtils.showShort(ex.getMessage());
                        }
                    }
                });
    }


    /**
     * Binds views and listeners, builds both adapters and the inflater, and only then calls
     * loadCourt, because the response callbacks write into those adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_court_and_house);

        this.rootLayout = findViewById(R.id.activity_court_and_house);
        this.nearbyList = findViewById(R.id.recycle_view2);
        this.totalDealView = findViewById(R.id.tv_total_deal);
        this.dealView = findViewById(R.id.tv_deal);

        this.houseList = findViewById(R.id.recycle_view);
        this.siftView = findViewById(R.id.tv_sift);
        this.schoolFlipper = findViewById(R.id.vf_school);
        this.propertyFeeView = findViewById(R.id.tv_property_fee);
        this.propertyView = findViewById(R.id.tv_property);
        this.buildYearView = findViewById(R.id.tv_build_year);
        this.developerView = findViewById(R.id.tv_kfs);
        this.priceView = findViewById(R.id.tv_price);
        this.nameView = findViewById(R.id.tv_name);
        this.imageView = findViewById(R.id.iv_url);
        this.mapView = findViewById(R.id.iv_map);

        this.searchView = findViewById(R.id.tv_search);
        this.backView = findViewById(R.id.img_back);


        this.searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CourtAndHouseActivity.this, CourtSearchActivity.class);

                startActivity(intent);
            }
        });


        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.siftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSiftPopup();
            }
        });

        this.totalDealView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the court id, read at click time, so it depends on loadCourt having
                // set the court.
                Intent intent = new Intent(CourtAndHouseActivity.this, CourtDealActivity.class)
                        .putExtra("courtId", court.getId());

                startActivity(intent);
            }
        });


        //set LayoutManager
        this.houseList.setLayoutManager(new LinearLayoutManager(this));
        //set ItemSeparator
        this.houseList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        this.houseAdapter = new HouseListAdapter(new ArrayList(), this);
        this.houseList.setAdapter(houseAdapter);


        //set LayoutManager
        this.nearbyList.setLayoutManager(new LinearLayoutManager(this));
        //set ItemSeparator
        this.nearbyList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The listener reads nearbyAdapter at click time, so registering it before the adapter is
        // built below works. The tapped Court goes in the "court" extra, opening a new instance of
        // this activity on top for that court.
        this.nearbyList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(CourtAndHouseActivity.this, CourtAndHouseActivity.class);
                intent.putExtra("court", (Court)nearbyAdapter.getData().get(position));

                startActivity(intent);
            }
        });


        // Binds one nearby court per row; holders are reused, so every field in the row is
        // rewritten on each bind.
        this.nearbyAdapter = new BaseQuickAdapter<Court, BaseViewHolder>(R.layout.item_court, new ArrayList<Court>()) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Court court) {
                convertCourt(baseViewHolder, court);
            }

            protected void convertCourt(BaseViewHolder holder, Court court) {
                // INVISIBLE rather than GONE keeps the price's space in the row when the average
                // is zero or negative.
                holder.getView(R.id.tv_price).setVisibility(court.getPriceAvg() <= 0 ? View.INVISIBLE : View.VISIBLE);
                x.image().bind((ImageView) holder.getView(R.id.iv_url), FormUtils.withHttpPrefix(court.getImg()), HttpHelper.scaledImageOptions(null));
                holder.setText(R.id.tv_sellingNum, "在售" + court.getHouseCount() + "套");


                // Joins school names with the enumeration comma and no trailing one, so two
                // schools give two names with one separator; with no schools the school line shows
                // only its label.
                String schoolItems = "";

                if (court.getSchools() != null) {
                    for (int i = 0; i < court.getSchools().size(); i++) {
                        if (i == court.getSchools().size() - 1) {
                            schoolItems += court.getSchools().get(i).getSchoolName();
                        } else {
                            schoolItems += court.getSchools().get(i).getSchoolName() + "、";
                        }
                    }
                }

                ViewFlipper schoolFlipper = ((ViewFlipper) holder.getView(R.id.vf_school));
                // Removing old children first stops a reused holder from keeping the previous
                // court's schools in its flipper.
                schoolFlipper.removeAllViews();

                if (court.getSchools() != null) {
                    for (int i = 0; i < court.getSchools().size(); i++) {
                        String message = "学校：" + court.getSchools().get(i).getSchoolName();
                        TextView textView = new TextView(CourtAndHouseActivity.this);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        // Converting 0 dp gives a left padding of 0 pixels, so the school text
                        // sits flush with the flipper edge.
                        int padding = DensityUtil2.dip2px(CourtAndHouseActivity.this, 0);
                        textView.setPadding(padding, 0, 0, 0);

                        textView.setLayoutParams(layoutParams);
                        textView.setSingleLine(true);
                        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                        textView.setFocusableInTouchMode(true);
                        textView.setTextSize(12);
                        textView.setText(message);
                        textView.setTextColor(ContextCompat.getColor(CourtAndHouseActivity.this, R.color.font_color_gray));
                        schoolFlipper.addView(textView);
                    }
                }

                holder.setText(R.id.tv_name, court.getText())
                        .setText(R.id.tv_price, "均价" + court.getPriceAvg() + "元/㎡")
                        .setText(R.id.tv_kfs, FormUtils.buildHighlightText(ContextCompat.getColor(CourtAndHouseActivity.this, R.color.font_color_gray),
                                "开发商：" + (court.getDeveloper() == null ? "" : court.getDeveloper()), "开发商："))
                        .setText(R.id.tv_build_year, FormUtils.buildHighlightText(ContextCompat.getColor(CourtAndHouseActivity.this, R.color.font_color_gray),
                                "建成年份：" + court.getBuiltYear(), "建成年份："))
                        .setText(R.id.tv_property, FormUtils.buildHighlightText(ContextCompat.getColor(CourtAndHouseActivity.this, R.color.font_color_gray),
                                "物业：" + (court.getPropertyCompany() == null ? "" : court.getPropertyCompany()), "物业："))
                        .setText(R.id.tv_property_fee, FormUtils.buildHighlightText(ContextCompat.getColor(CourtAndHouseActivity.this, R.color.font_color_gray),
                                "物业费：" + court.getPropertyFee(), "物业费："))
                        .setText(R.id.tv_school, FormUtils.buildHighlightText(ContextCompat.getColor(CourtAndHouseActivity.this, R.color.font_color_gray),
                                "学校：" + schoolItems, "学校："));
            }
        };

        this.nearbyList.setAdapter(nearbyAdapter);

        // Set here, before any click can open the sift popup that inflates tag views through it.
        inflater = LayoutInflater.from(this);

        // The loading indicator is shown after the requests are started; the house list closes it.
        loadCourt();

        LoadingUtil.show(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            default:
                return super.onTouchEvent(event);
        }
    }
}
