/*
 * Shows one balance or trade record that another screen passes in the intent. The "type" extra
 * chooses the source. Types "1" to "3" read a BalanceModel from "data", and "4" and "5" read a
 * RoomCustomerModel from "house". From that record onCreate fills the icon, title, signed amount,
 * change label, detail text and date. The buyer row is hidden for the first group and shown with
 * the other party's role and name for the second.
 */
package com.renveza.shherp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.model.BalanceModel;
import com.renveza.shherp.model.RoomCustomerModel;
import com.renveza.shherp.util.ValueUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyBalanceDetailActivity extends BaseActivity{

    private TextView  detailView;
    private TextView  numberView;
    private TextView  dateView;
    private TextView  snumView;
    private TextView  sectView;
    private  TextView titleView;
    private  ImageView titleImage;
    private  TextView buyerNameView;
    private  TextView buyerView;
    private  LinearLayout buyerLayout;

    /**
     * Must be present in the intent, because equals is called on it without a null check.
     */
    private String type;
    /**
     * Turns a millisecond epoch time into "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
     * A new formatter is built on each call.
     */
    public static String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * Read only for types "1" to "3". customerModel is read only for "4" and "5", so whichever one
     * the type does not use may be absent.
     */
    private BalanceModel balanceModel;

    private RoomCustomerModel customerModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance_detail);


        initTitleBar();
        setTitleText("余额详情");

        Intent intent = getIntent();

        balanceModel = intent.getParcelableExtra("data");
        customerModel = intent.getParcelableExtra("house");
        type =  intent.getStringExtra("type");
         titleImage = (ImageView)findViewById(R.id.img_title); // 图标
         titleView = (TextView)findViewById(R.id.tv_title); // 标题
         numberView = (TextView) findViewById(R.id.tv_number); // 数量
         detailView = (TextView)findViewById(R.id.tv_detail); // 详情
         sectView = (TextView)findViewById(R.id.tv_sect);  // 变化说明
         snumView  = (TextView)findViewById(R.id.tv_snum);   // 详情上变化值
         dateView = (TextView)findViewById(R.id.tv_date);   //时间
         buyerLayout = (LinearLayout) findViewById(R.id.liner_buyer);
         buyerView = (TextView) findViewById(R.id.tv_buyer); // 买卖方
         buyerNameView = (TextView) findViewById(R.id.tv_buyerr);  // 买卖方名字


        if (type.equals("1") || type.equals("2")||type.equals("3")){
            // INVISIBLE hides the buyer row but keeps its space in the layout.
            buyerLayout.setVisibility(View.INVISIBLE);
            // typeConfig must be integer text. Codes 16 and 17 show rwdetail, 18 to 22 and 28 to
            // 29 show jydetail, 23 to 25 show txdetail, and 26 and 27 show tcdetail. Any other
            // code keeps the layout's own icon.
            switch (Integer.parseInt(balanceModel.getTypeConfig())) {
                case 16:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rwdetail)); break;
                case 17:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.rwdetail)); break;
                case 18:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail)); break;
                case 19:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail)); break;
                case 20:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail)); break;
                case 21:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail)); break;
                case 22:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail)); break;
                case 23:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.txdetail)); break;
                case 24:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.txdetail)); break;
                case 25:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.txdetail)); break;
                case 26:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tcdetail)); break;
                case 27:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.tcdetail)); break;
                case 28:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail)); break;
                case 29:
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail)); break;
                default:
                    break;
            }

                // A blank type or detail shows as an empty string instead of the raw value.
                titleView.setText(ValueUtils.isBlank(balanceModel.getType()) ? "" : balanceModel.getType());
                detailView.setText(ValueUtils.isBlank(balanceModel.getDetail()) ? "" : balanceModel.getDetail());
                // createdTime must be millisecond text that Long.parseLong accepts.
                dateView.setText(formatTime(Long.parseLong(balanceModel.getCreatedTime())));

                // 余额
                if (type.equals("1")) {

                    // Zero counts as a gain, so "0" shows "+0" with "获得余额". A negative value such
                    // as "-3.5" already carries its minus sign and is shown as it is. snumView
                    // always gets the raw value.
                    if (Float.parseFloat(balanceModel.getMoney()) >= 0) {
                        numberView.setText("+" + balanceModel.getMoney());
                        sectView.setText( "获得余额");
                    } else {
                        numberView.setText(balanceModel.getMoney());
                        sectView.setText("扣除余额");
                    }
                    snumView.setText( balanceModel.getMoney());
                } else if (type.equals("2")) {


                    // 全程币
                    if (Integer.parseInt(balanceModel.getDiamond()) >= 0) {
                        // diamond is parsed as an integer, so a value like "1.5" throws here. The
                        // sign rule is the same as for money: zero and above get a "+".
                        numberView.setText("+" + balanceModel.getDiamond());
                        sectView.setText("获得全程币");
                    } else {
                        numberView.setText(balanceModel.getDiamond());
                        sectView.setText( "扣除全程币");
                    }

                    snumView.setText(balanceModel.getDiamond());
                }else if(type.equals("3")){
                    // Type "3" is shown exactly like type "1", from the money field.
                    if (Float.parseFloat(balanceModel.getMoney()) >= 0) {
                        numberView.setText("+" + balanceModel.getMoney());
                        sectView.setText("获得余额");
                    } else {
                        numberView.setText(balanceModel.getMoney());
                        sectView.setText("扣除余额");
                    }
                    snumView.setText(balanceModel.getMoney());
                }

        }


        // Checked separately from the first group, but the type values do not overlap, so at most
        // one group runs.
        if(type.equals("4") || type.equals("5")){
            buyerLayout.setVisibility(View.VISIBLE);
            buyerNameView.setText(ValueUtils.isBlank(customerModel.getName()) ? "" : customerModel.getName());
          // buyerView names the other party's role. Status "买方" shows "卖方", and any other status
          // shows "买方". Status must not be null.
          if(customerModel.getStatus().equals("买方")){
              buyerView.setText("卖方");
           }else {
              buyerView.setText("买方");
          }

            detailView.setText(ValueUtils.isBlank(customerModel.getContent()) ? "" : customerModel.getContent());
            // createdTime must be millisecond text here as well, because it goes through
            // Long.parseLong.
            dateView.setText(formatTime(Long.parseLong(customerModel.getCreatedTime())));


            // 房源内部交易
            if (type.equals("4")) {
                titleView.setText("房源内部交易");

                // The sign is added from status rather than from the number, so diamond is taken
                // as unsigned. For example, diamond "5" shows "+5" for a seller and "-5"
                // otherwise. Both branches set the same icon.
                if(customerModel.getStatus().equals("卖方")){
                    numberView.setText("+" + customerModel.getDiamond());
                    sectView.setText("获得全程币");
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail));
                }else {
                    numberView.setText("-" + customerModel.getDiamond());
                    sectView.setText("扣除全程币");
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail));
                }
                snumView.setText(customerModel.getDiamond());

            }else if(type.equals("5")){
                // Same handling as type "4", with only the title changed.
                titleView.setText("客源内部交易");

                if(customerModel.getStatus().equals("卖方")){
                    numberView.setText("+" + customerModel.getDiamond());
                    sectView.setText("获得全程币");
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail));
                }else {
                    numberView.setText("-" + customerModel.getDiamond());
                    sectView.setText("扣除全程币");
                    titleImage.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.jydetail));
                }
                snumView.setText( customerModel.getDiamond());
            }
        }


    }
}
