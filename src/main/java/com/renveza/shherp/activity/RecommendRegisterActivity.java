/*
 * Lists the phone's address-book entries so the user can invite one of them by phone number.
 * onCreate asks for the contacts permission, builds the list and search box in initView, then
 * initData reads the contacts into the shared contacts field and hands them to the adapter.
 * Submitting a search shows only contacts whose name contains the query, and clearing the box
 * restores the whole list. Tapping a row's invite control asks the user to confirm the number, or
 * to pick one when the stored number holds commas. sendRecommend then posts the chosen number to
 * the server.
 */
package com.renveza.shherp.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.base.BaseActivity;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.renveza.shherp.model.Contact;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 介绍注册
 */
public class RecommendRegisterActivity extends BaseActivity {

    private SearchView searchView;


    // 申明相关变量
    private final int permissionRequestCode = 127;

    private RecyclerView recycleView;

    private RecyclerView recyclerView;

    /**
     * Shows whichever list was last passed to setNewData: the full contacts list or a filtered
     * copy built by the search box.
     */
    private BaseQuickAdapter<Contact, BaseViewHolder> adapter;

    //联系人的集合
    private List<Contact> contacts = new ArrayList<>();

    /**
     * 初始化View
     */
    private void initView() {
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Starts with an empty list; rows appear once loadContacts or a search supplies data, each
        // bound to item_recommend_register.
        adapter = new BaseQuickAdapter<Contact, BaseViewHolder>(R.layout.item_recommend_register, new ArrayList<Contact>(1)) {
            @Override
            protected void convert(BaseViewHolder helper, Contact item) {
                bindContact(helper, item);
            }

            protected void bindContact(BaseViewHolder holder, Contact item) {
                // A contact without a photo is bound with an empty address and circular
                // placeholder options, so the row shows the mine drawable instead.
                if (item.getPhoto() != null) {
                    holder.setImageBitmap(R.id.item_icon, item.getPhoto());
                } else {
                    x.image().bind((ImageView) holder.getView(R.id.item_icon), "", HttpHelper.placeholderCircularOptions(R.drawable.mine));
                }
                holder.setText(R.id.item_name, item.getName())
                        .setText(R.id.item_phone, item.getPhone());
                // Registering the invite control as a child click target is what lets the
                // item-touch listener below receive its taps.
                holder.addOnClickListener(R.id.item_recommend);

            }
        };

        recyclerView.setAdapter(adapter);
        // Shown while the adapter holds no rows, for example when the contacts permission has not
        // been granted yet.
        adapter.setEmptyView(R.layout.item_empty, recyclerView);

        recyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_recommend:
                        // position indexes the adapter's current data, so after a search it refers
                        // to the filtered list, not to contacts.
                        final String phone = RecommendRegisterActivity.this.adapter.getData().get(position).getPhone();
                        String name = RecommendRegisterActivity.this.adapter.getData().get(position).getName();
                        //多个手机号情况
                        if (phone.contains(",")) {
                            // A number string such as "111,222" becomes a two-row chooser; tapping
                            // a row closes the dialog and sends only that number.
                            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                            final View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.dialog_choose_recommend_phone, null);
                            ListView lv = dialogView.findViewById(R.id.lv_intent);
                            lv.setAdapter(new CommonAdapter<String>(view.getContext(), R.layout.item_area, Arrays.asList(phone.split(","))) {
                                @Override
                                protected void convert(ViewHolder helper, String item, int position) {
                                    helper.setText(R.id.item_text, item);
                                }
                            });
                            // The dialog is created before the row listener is attached so that
                            // the listener can dismiss it.
                            final AlertDialog chooseDialog = builder.setView(dialogView).create();
                            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    String mPhone = (String) parent.getAdapter().getItem(position);
                                    chooseDialog.dismiss();
                                    sendRecommend(mPhone);
                                }
                            });
                            chooseDialog.show();

                        } else {
                            // A single number needs an explicit confirmation; the cancel button
                            // only closes the dialog.
                            new AlertDialog.Builder(view.getContext())
                                    .setTitle("提示")
                                    .setMessage("确认邀请" + name + "，手机号" + phone)
                                    .setPositiveButton("邀请", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendRecommend(phone);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }

                        break;
                }
            }
        });


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Case-sensitive substring match on the name: the query "Li" keeps "Li Lei" but
                // not "li lei", and contacts with no name are skipped. The filtered copy replaces
                // the adapter data while contacts itself is kept for later searches.
                if (newText != null && !"".equals(newText)) {
                    List<Contact> gl = new ArrayList<>();
                    for (int i = 0; i < contacts.size(); i++) {
                        if (contacts.get(i).getName() != null && contacts.get(i).getName().contains(newText)) {
                            gl.add(contacts.get(i));
                        }
                    }
                    adapter.setNewData(gl);
                } else {
                    //清除过滤
                    adapter.setNewData(contacts);

                }


                return true;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; filtering waits for submit, and this only restores
                // the full list once the box is emptied.
                if (newText == null || "".equals(newText)) {
                    //清除过滤
                    adapter.setNewData(contacts);
                }
                return true;
            }
        });

        //设置字体大小
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // Finds the platform's inner query text view by its system identifier and restyles it to
        // 12sp with the app's black text and gray hint colours.
        TextView textView = (TextView) searchView.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(ContextCompat.getColor(this, R.color.font_color_black));
        textView.setHintTextColor(ContextCompat.getColor(this, R.color.font_color_gray));
    }

    private void initData() {
        setTitleText(getString(R.string.recommend_register));
        initTitleBar();
        // From Android 6.0 the contacts load only if READ_CONTACTS is already granted; otherwise
        // the list stays empty for this instance of the screen.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            int result = checkSelfPermission(Manifest.permission.READ_CONTACTS);

            if(result == PackageManager.PERMISSION_GRANTED){
                loadContacts();
            }
        } else {
            loadContacts();
        }
    }

    /**
     * Asks for READ_CONTACTS only on Android 6.0 and above and only while it is not granted; the
     * answer arrives in onRequestPermissionsResult.
     */
    private void requestContactPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.READ_CONTACTS);
            }

            if (mPermissionList.size() > 0) {//有权限没有通过
                requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), permissionRequestCode);
            }
        }
    }

    /**
     * Loads nothing after a grant; the toast asks the user to reopen the page so initData runs
     * again with the permission in place.
     */
    @Override//权限回调方法
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        ToastUtils.showShort("请重新打开页面");
    }

    private void sendRecommend(String phone) {
        Map<String, Object> params = new HashMap<>();
        // Dashes and spaces are stripped before sending, so "138-0013 8000" goes out as
        // "13800138000".
        params.put("phone", phone.replace("-", "").replace(" ", ""));
        showLoading("");
        // The loading indicator shown above is hidden again in onFinished.
        HttpHelper.postWithParams("https://www.erp-server.example/h/recommend/friend", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                hideLoading();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rep = JSONObject.parseObject(result, ReturnData.class);
                    // Only a successful ReturnData shows the invite toast; a reply that cannot be
                    // parsed shows the exception message instead.
                    if (rep.isSuccess()) {
                        ToastUtils.showShort("邀请成功！");
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }
        });
    }

    /**
     * 加载手机通讯录联系人
     */
    private List<Contact> loadContacts() {
        // Replaces the shared list rather than clearing it, so later searches read the new list.
        // The phone content URI gives one row per number, so a person with two numbers becomes two
        // Contacts; rows come sorted by the localized sort key, ascending.
        contacts = new ArrayList<>();
        ContentResolver resolver = this.getContentResolver();
        String[] phoneProjection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                Contact c = new Contact();
                //得到手机号码
                String name = phoneCursor.getString(0);
                // Columns are read by position in phoneProjection: 0 is the display name and 1 the
                // number.
                String phoneNumber = phoneCursor.getString(1);
                c.setName(name);
                c.setPhone(phoneNumber);
                contacts.add(c);
            }
            phoneCursor.close();

        }
        // Needs the adapter built by initView, which is why onCreate calls initView before
        // initData.
        adapter.setNewData(contacts);
        return contacts;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_register);
        recycleView = findViewById(R.id.recycle_view);
        // searchView must be found before initView, which attaches its listeners and restyles it.
        searchView = findViewById(R.id.searchView);
        // The permission request answers later, so initData below still sees the permission state
        // from before the request.
        requestContactPermission();
        initView();
        initData();

    }

}
