/*
 * Shows the signed-in user's deals as a paged list that supports pull-to-refresh and load-more,
 * either pending or finished depending on an integer mode read from the fragment arguments.
 * onCreate reads the mode, and onCreateView then builds the list and starts the first page. The
 * refresh and load-more entry points branch on the mode into four request methods that share
 * pageNo and the deals list behind the adapter. Each row can be expanded to fetch that deal's
 * transfer-process steps, which fillWarrants renders into the row. Both the expanded row's button
 * and the long-press menu open the deal detail screen through openDetail.
 */
package com.renveza.shherp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.activity.DealDetailActivity;
import com.renveza.shherp.model.Deal;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.model.Warrant;
import com.renveza.shherp.ui.adapter.adapter.CommonAdapter;
import com.renveza.shherp.ui.adapter.adapter.ViewHolder;
import com.renveza.shherp.ui.loadmore.LoadMoreListView;
import com.renveza.shherp.util.DensityUtil2;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.NumberFormatUtils;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both the refresh listener of the swipe layout and a load-more listener; the list
 * view's own load-more callback is the field loadMoreListener, which branches on mode in the same
 * way.
 */
public class MyDealListViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Argument key that onCreate reads mode from; with no arguments, mode stays 0.
     */
    private static final String ARG_PARAM1 = "param1";
    // 0: pending deals, 1: finished deals
    private int mode;
    /**
     * Backing list handed to the adapter by reference, so the loaders mutate it in place and then
     * call notifyDataSetChanged rather than replacing it.
     */
    private List<Deal> deals=new ArrayList<>();
    private CommonAdapter<Deal> adapter;
    /**
     * 1-based page index sent as pageNo; the first-page loaders reset it to 1 and the load-more
     * methods advance it one page at a time.
     */
    private int pageNo = 1;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefresh;

    public MyDealListViewFragment() {
        // Required empty public constructor
    }

    /**
     * Views must be assigned and the adapter attached before loadData runs, because the request
     * callbacks touch listView, swipeRefresh and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_listview_deal, container, false);
        listView = (LoadMoreListView) view.findViewById(R.id.lv_list);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(Color.rgb(47, 223, 189));
        // Binds each Deal to a row whose title line is built from the deal's fields and whose
        // arrow toggles an inline panel of process steps.
        adapter = new CommonAdapter<Deal>(getActivity(), R.layout.item_deal, deals) {
            @Override
            protected void convert(ViewHolder holder, final Deal deal, int position) {
                // Null text fields become empty strings, while floorage is concatenated as is;
                // agents are joined by joinNames, so a deal with no agents ends with the label
                // followed by nothing.
                holder.setText(R.id.title, FormUtils.nullToEmpty(deal.getCourtText())+" " +
                        deal.getFloorage()+"平 " +
                        FormUtils.nullToEmpty(deal.getDecorationStandard())+" " +
                        NumberFormatUtils.formatMoney(deal.getClosingCost())+" " +
                        "成交人 " +
                        joinNames(deal.getAgentNames())
                );

                final LinearLayout container = (LinearLayout) holder.getView(R.id.ll_container);
                final int dealId = deal.getId();
                final ImageView arrowIcon = (ImageView) holder.getView(R.id.iv);
                // Every bind resets the row to collapsed with tag 2, so a reused row view never
                // shows the panel of a previous deal.
                container.setVisibility(View.GONE);
                arrowIcon.setImageResource(R.drawable.arrow_r);
                // Tag 1 marks the row as expanded and 2 as collapsed; a missing tag is treated as
                // collapsed.
                arrowIcon.setTag(R.string.tag, 2);
                arrowIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        int tag = 2;
                        if (arrowIcon.getTag(R.string.tag) != null) {
                            tag = (int) arrowIcon.getTag(R.string.tag);
                        }
                        // Collapsing is local, but expanding always refetches the steps for this
                        // dealId, so the panel reflects the server each time it is opened.
                        if (tag == 1) {
                            holder.getView(R.id.ll_container).setVisibility(View.GONE);
                            arrowIcon.setImageResource(R.drawable.arrow_r);
                            arrowIcon.setTag(R.string.tag,2);
                        } else {
                            Map<String, String> params = new HashMap<String, String>();
                            // The deal id is placed in the request path; the params map is empty,
                            // so no query string is added.
                            HttpHelper.getWithQuery(String.format("https://api.example/h/warrant/%s", dealId), params, new JsonCallback<String>(){
                                @Override
                                public void onSuccess(String result) {
                                    super.onSuccess(result);
                                    try {
                                        ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                                        // The panel opens and the arrow flips to expanded only on
                                        // a successful response; a failed response leaves the row
                                        // collapsed with no message.
                                        if(rd.isSuccess()){
                                            List<Warrant> list = JSONObject.parseArray(rd.getContent(), Warrant.class);
                                            fillWarrants(container,list,dealId);
                                            container.setVisibility(View.VISIBLE);
                                            arrowIcon.setImageResource(R.drawable.arrow_b);
                                            arrowIcon.setTag(R.string.tag,1);
                                        }

                                    } catch (Exception e) {
                                        // Parse errors, and any exception thrown while
                                        // fillWarrants builds the rows, end up here and show the
                                        // exception message as a toast instead of expanding.
                                        ToastUtils.showShort(e.getMessage());
                                    }
                                }

                            });
                        }
                    }
                });
            }

        };
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(loadMoreListener);
        this.registerForContextMenu(listView);
        loadData();
        return view;
    }

    /**
     * Builds the agent display string with the separator placed only between names, e.g.
     * ["A","B","C"] gives "A、B、C", ["A"] gives "A", and null or empty gives "".
     */
    private String joinNames(List<String> names){
        String the_names="";
        if(names!=null&&names.size()>0){
            for(int i=0;i<names.size();i++){
                if(names.size()-1==i){
                    the_names+=names.get(i);
                }else{
                    the_names+=names.get(i);
                    the_names+="、";
                }
            }
        }
        return the_names;
    }

    /**
     * Inflates the same deal menu for any long-press on the registered list view.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
        getActivity().getMenuInflater().inflate(R.menu.menu_deal, menu) ;
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Both menu items open the detail screen for the long-pressed row, looked up by its adapter
     * position in deals; the method returns true for every item, so any selection counts as
     * handled here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.look: {
                openDetail(deals.get(menuInfo.position).getId());
                break;
            }
            case R.id.look2: {
                openDetail(deals.get(menuInfo.position).getId());
                break;
            }
        }
        return true;
    }

    /**
     * Passes the deal id as the "id" extra, which is all the detail activity receives from this
     * screen.
     */
    private void openDetail(int id){
        Intent intent = new Intent(getActivity(), DealDetailActivity.class);
        intent.putExtra("id",id);
        startActivity(intent);
    }



    /**
     * Clears the container first so repeated expansions replace, rather than append to, earlier
     * content.
     */
    private void fillWarrants(LinearLayout container,List<Warrant> list,int dealId){
        container.removeAllViews();
        // A null or empty step list yields a single centred message saying the transfer process
        // has not been started yet, with 5dp margins and padding.
        if(list == null||list.size()==0){
            TextView textView = new TextView(getActivity());
            LinearLayout.LayoutParams  linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(DensityUtil2.dip2px(getActivity(),5), DensityUtil2.dip2px(getActivity(),5), DensityUtil2.dip2px(getActivity(),5),DensityUtil2.dip2px(getActivity(),5));
            linearParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(linearParams);
            textView.setText("还未办理过户流程");
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(DensityUtil2.dip2px(getActivity(),5),DensityUtil2.dip2px(getActivity(),5),DensityUtil2.dip2px(getActivity(),5),DensityUtil2.dip2px(getActivity(),5));
            textView.setTextColor(ContextCompat.getColor(getActivity(),R.color.font_color_black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            container.addView(textView);
        }else{
            // Header block: a horizontal strip holding the view-detail button, followed by a
            // centred heading, stacked vertically above the step rows.
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll.setGravity(Gravity.CENTER_VERTICAL);
            ll.setOrientation(LinearLayout.VERTICAL);

            LinearLayout ll2 = new LinearLayout(getActivity());
            LinearLayout.LayoutParams  linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(DensityUtil2.dip2px(getActivity(),5), DensityUtil2.dip2px(getActivity(),5), DensityUtil2.dip2px(getActivity(),5),DensityUtil2.dip2px(getActivity(),5));
            ll2.setLayoutParams(linearParams);
            ll2.setGravity(Gravity.CENTER_VERTICAL);
            ll2.setOrientation(LinearLayout.HORIZONTAL);

            Button button = new Button(getActivity());
            // The button height is fixed at 30dp, converted to pixels so it matches across screen
            // densities.
            button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtil2.dip2px(getActivity(),30)));
            button.setText("查看");
            button.setGravity(Gravity.CENTER);
            button.setTextColor(ContextCompat.getColor(getActivity(),R.color.font_color_white));
            button.setBackgroundResource(R.drawable.bg_green_stroke_green_solid_circle_corner);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail for the dealId captured when the panel was filled, not for
                    // a row position, so it stays correct even if the list changes.
                    openDetail(dealId);
                }
            });
            ll2.addView(button);

            ll.addView(ll2);

            TextView headTextView = new TextView(getActivity());
            headTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            headTextView.setText("办理进程");
            headTextView.setGravity(Gravity.CENTER);
            headTextView.setTextColor(ContextCompat.getColor(getActivity(),R.color.font_color_black));
            headTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
            ll.addView(headTextView);

            container.addView(ll);

            // One horizontal row per step, in the order the server returned them.
            for(int ii = 0;ii<list.size();ii++){
                // The step id is kept to tag the overdue and time cells of this row.
                int tag = list.get(ii).getId();
                LinearLayout ll3 = new LinearLayout(getActivity());
                ll3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                ll3.setGravity(Gravity.CENTER_VERTICAL);
                ll3.setOrientation(LinearLayout.HORIZONTAL);
                // Background colour is picked by keyword groups in the flow name, and the first
                // group that matches wins; a flow matching none keeps no background. A null flow
                // throws here, which the expand callback turns into a toast.
                if(list.get(ii).getFlow().contains("卖方材料")||list.get(ii).getFlow().contains("买方材料")){
                    ll3.setBackgroundColor(0xFF31A3FB);
                }else if(list.get(ii).getFlow().contains("房屋交接")){
                    ll3.setBackgroundColor(0xFFF65B2A);
                }else if(list.get(ii).getFlow().contains("买方领证")||list.get(ii).getFlow().contains("卖方领钱")){
                    ll3.setBackgroundColor(0xFFF99900);
                }

                TextView flowName = new TextView(getActivity());
                // Width 0 with weights lets the four cells split the row 1 : 1.6 : 1.2 : 1.2; for
                // example, on a 500px row the name gets 100px and the person 160px.
                flowName.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1));
                flowName.setText(list.get(ii).getFlow());
                flowName.setGravity(Gravity.CENTER);
                flowName.setTextColor(ContextCompat.getColor(getActivity(),R.color.font_color_black));
                flowName.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                TextView flowPerson = new TextView(getActivity());
                flowPerson.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.6f));
                // Shows the step's flag and the responsible person's name joined by a full-width
                // colon; null values are concatenated as is.
                flowPerson.setText(list.get(ii).getFlag()+"："+list.get(ii).getPersonLiableName());
                flowPerson.setGravity(Gravity.CENTER);
                flowPerson.setTextColor(ContextCompat.getColor(getActivity(),R.color.font_color_black));
                flowPerson.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                TextView overdue = new TextView(getActivity());
                // Stores the step id on the cell under the shared R.string.tag key.
                overdue.setTag(R.string.tag,tag);
                overdue.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.2f));
                overdue.setPadding(0, DensityUtil2.dip2px(getActivity(),5),0,DensityUtil2.dip2px(getActivity(),5));
                overdue.setGravity(Gravity.CENTER);
                overdue.setTextColor(ContextCompat.getColor(getActivity(),R.color.font_color_black));
                overdue.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                final String reason = list.get(ii).getReason();
                // Only a non-null, non-empty reason gives the cell text and a click handler;
                // otherwise the cell stays blank and does nothing when tapped.
                if(reason!=null&&!"".equals(reason)){
                    overdue.setText("详细");

                    overdue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows the overdue reason in a simple dialog whose single button only
                            // dismisses it.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setTitle("超时原因").setMessage(reason).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                        }
                    });
                }


                TextView executionTime = new TextView(getActivity());
                executionTime.setTag(R.string.tag,tag);
                executionTime.setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.WRAP_CONTENT,1.2f));
                executionTime.setPadding(0, DensityUtil2.dip2px(getActivity(),5),0,DensityUtil2.dip2px(getActivity(),5));
                executionTime.setGravity(Gravity.CENTER);
                executionTime.setTextColor(ContextCompat.getColor(getActivity(),R.color.font_color_black));
                executionTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);

                // The finish date is shown as is, with null rendered as an empty string for steps
                // not yet finished.
                executionTime.setText(FormUtils.nullToEmpty(list.get(ii).getFinishDate()));

                ll3.addView(flowName);
                ll3.addView(flowPerson);
                ll3.addView(overdue);
                ll3.addView(executionTime);

                // Rows are appended after the header block, so the header is always the
                // container's first child.
                container.addView(ll3);
            }
        }
    }

    /**
     * Runs before onCreateView, so mode is already set when the first load starts; a mode other
     * than 0 or 1 means no load method is ever called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Initial load, choosing the pending or finished first page by mode.
     */
    private void loadData() {
        if (mode == 0) {
            loadPending();
        } else if (mode == 1) {
            loadFinished();
        }
    }
    /**
     * Hooked to the list view's own scroll-triggered load-more, with the same mode dispatch as
     * onLoadMoreRequested.
     */
    private LoadMoreListView.LoadMoreListener loadMoreListener = new LoadMoreListView.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            if (mode == 0) {
                loadMorePending();
            } else if (mode == 1) {
                loadMoreFinished();
            }
        }
    };
    /**
     * Reloads the pending first page; load-more stays off until the response shows that a full
     * page came back.
     */
    private void loadPending() {
        pageNo = 1;
        listView.setLoadMoreEnable(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", String.valueOf(pageNo));
        // A page size of 20 is also the threshold used below to decide whether a further page may
        // exist.
        params.put("size", String.valueOf(20));
        params.put("done", "false");
        HttpHelper.getWithQuery("https://api.example/h/deal", params, new JsonCallback<String>(){
            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the refresh spinner whatever the outcome of the request.
                swipeRefresh.setRefreshing(false);
            }
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    swipeRefresh.setRefreshing(false);
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        // The old rows are cleared only once a successful response arrives, so a
                        // failed refresh keeps the current list on screen.
                        deals.clear();
                        List<Deal> list = JSONObject.parseArray(rd.getContent(), Deal.class);
                        if(list!=null){
                            deals.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Fewer than 20 rows means the first page was short, so load-more is marked
                    // finished; exactly 20 or more enables it, even if the total is 20.
                    if(deals.size()<20){
                        listView.setLoadMoreViewTextNoMoreData();
                    }else{
                        listView.setLoadMoreEnable(true);
                    }

                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }

        });
    }

    /**
     * Same first-page flow as loadPending but with done set to true, so it lists finished deals.
     */
    private void loadFinished() {
        pageNo = 1;
        listView.setLoadMoreEnable(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("done", "true");
        HttpHelper.getWithQuery("https://api.example/h/deal", params, new JsonCallback<String>() {
            @Override
            public void onFinished() {
                super.onFinished();
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    swipeRefresh.setRefreshing(false);
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if (rd.isSuccess()) {
                        // Replaces the list only on success, keeping the previous rows if the
                        // server reports a failure.
                        deals.clear();
                        List<Deal> list = JSONObject.parseArray(rd.getContent(), Deal.class);
                        if (list != null) {
                            deals.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // The 20 compared here matches the size sent, so a short first page ends
                    // paging at once.
                    if(deals.size()<20){
                        listView.setLoadMoreViewTextNoMoreData();
                    }else{
                        listView.setLoadMoreEnable(true);
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                }
            }

        });
    }

    /**
     * Appends the next page of pending deals to deals.
     */
    private void loadMorePending() {
        // The page number is advanced before the request and rolled back if the request fails, so
        // the next load-more asks for the same page again.
        pageNo++;
        // Pull-to-refresh is disabled while a page is in flight so a refresh cannot reset pageNo
        // and clear deals mid-request; onFinished turns it back on.
        swipeRefresh.setEnabled(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("done", "false");
        HttpHelper.getWithQuery("https://api.example/h/deal", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Transport failure rolls the page back and ends the load-more state so the user
                // can retry.
                pageNo--;
                listView.loadMoreComplete();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeRefresh.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        List<Deal> list = JSONObject.parseArray(rd.getContent(), Deal.class);
                        if(list!=null){
                            deals.addAll(list);
                        }
                    }
                    // A page is appended only when the server reports success; the list is redrawn
                    // and the footer reset either way.
                    adapter.notifyDataSetChanged();
                    listView.loadMoreComplete();
                    // Paging stops once the loaded count reaches the server total; e.g. total 45:
                    // after page 2 there are 40 rows < 45, and after page 3 there are 45, so the
                    // no-more-data text is shown.
                    if(deals.size()>=rd.getTotal()){
                        listView.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    // A parse failure rolls the page back the same way a transport error does.
                    pageNo--;
                    listView.loadMoreComplete();
                }
            }

        });
    }

    /**
     * Appends the next page of finished deals, using the same page rollback on failure as
     * loadMorePending.
     */
    private void loadMoreFinished() {
        pageNo++;
        // Blocks refresh while this page is pending; it is re-enabled in onFinished.
        swipeRefresh.setEnabled(false);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNo", String.valueOf(pageNo));
        params.put("size", String.valueOf(20));
        params.put("done", "true");
        HttpHelper.getWithQuery("https://api.example/h/deal", params, new JsonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                pageNo--;
                listView.loadMoreComplete();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                swipeRefresh.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData rd = JSONObject.parseObject(result, ReturnData.class);
                    if(rd.isSuccess()){
                        List<Deal> list = JSONObject.parseArray(rd.getContent(), Deal.class);
                        if(list!=null){
                            deals.addAll(list);
                        }
                    }
                    // Redraws and clears the footer's loading state even when the response
                    // reported failure.
                    adapter.notifyDataSetChanged();
                    listView.loadMoreComplete();
                    // The server total, not the page size, decides when paging ends here.
                    if(deals.size()>=rd.getTotal()){
                        listView.setLoadMoreViewTextNoMoreData();
                    }
                } catch (Exception e) {
                    ToastUtils.showShort(e.getMessage());
                    pageNo--;
                    listView.loadMoreComplete();
                }
            }

        });
    }

    /**
     * Pull-to-refresh restarts from the first page of the current mode, resetting pageNo to 1.
     */
    @Override
    public void onRefresh() {
        if (mode == 0) {
            loadPending();
        } else if (mode == 1) {
            loadFinished();
        }
    }

    /**
     * Quick-adapter load-more callback; it branches on mode to the same load-more methods as
     * loadMoreListener.
     */
    @Override
    public void onLoadMoreRequested() {
        if (mode == 0) {
            loadMorePending();
        } else if (mode == 1) {
            loadMoreFinished();
        }
    }
}
