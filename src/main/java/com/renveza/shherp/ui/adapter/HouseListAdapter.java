/*
 * Binds house listings into a RecyclerView through the multi-type quick adapter, using one of five
 * layouts chosen by each item's type id and filled from the item's house record. convert passes
 * every row to bindItem, which runs a separate branch for each type. Each branch loads the hall
 * image, writes the price, area and price-per-square-metre text, shows an exclusivity badge
 * coloured by setSoleBackground, and fills a tag flow layout. Click handlers built while binding
 * read LoginSession again when tapped, and that choice opens the editing, detail, follow-up or
 * contact screen. The selectMode flag is fixed at construction; when set, row taps return the
 * house to the calling activity as its result and close that activity.
 */
package com.renveza.shherp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.renveza.shherp.item.HouseItem;
import com.renveza.shherp.activity.DialogContactActivity;
import com.renveza.shherp.activity.HouseActivity;
import com.renveza.shherp.activity.HouseDetailActivity;
import com.renveza.shherp.activity.HouseFollowActivity;
import com.renveza.shherp.activity.HouseListActivity;
import com.renveza.shherp.util.DateUtils;
import com.renveza.shherp.util.FormUtils;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.LoginSession;
import com.renveza.shherp.util.NumberFormatUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.iwf.photopicker.PhotoPreview;

import org.xutils.x;

/**
 * Works on the raw Object type of the base adapter, so each row reaches bindItem only through the
 * cast in convert.
 */
public class HouseListAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Host activity, used as the context of every Intent, for starting screens and, in select
     * mode, for setResult and finish.
     */
    private Activity activity;
    // When true, tapping an item returns the house to the calling activity as its result
    private boolean selectMode = false;

    /**
     * Registers the five row types. Types 4 and 5 share the item_house_filter layout, so they
     * differ only in how bindItem wires that layout: type 5 also toggles ll_follow. selectMode
     * stays false unless the three-argument constructor is used.
     */
    public HouseListAdapter(List<HouseItem> data, Activity activity) {
        // The list goes to the base adapter, which reads each item's type from it to pick the
        // layout registered below.
        super(data);
        this.activity = activity;

        // These ids must match the types the HouseItem entries report. bindItem switches on the
        // holder's view type and has no default branch, so any other type leaves the row's views
        // unbound.
        addItemType(1, R.layout.item_house_my);
        addItemType(2, R.layout.item_house);
        addItemType(3, R.layout.item_house_hot);
        addItemType(4, R.layout.item_house_filter);
        // Type 5 reuses the filter layout of type 4; the ll_follow handling in bindItem is what
        // sets the two apart.
        addItemType(5, R.layout.item_house_filter);
    }

    /**
     * Calls the two-argument constructor first, so the layouts are registered before the flag is
     * stored. Only the constructors assign selectMode, and every listener reads it at click time.
     */
    public HouseListAdapter(List<HouseItem> data, Activity activity, boolean selectMode) {
        this(data, activity);
        this.selectMode = selectMode;
    }

    /**
     * The base adapter calls this on each bind. The Object is cast to HouseItem, so a list entry
     * of any other class throws ClassCastException here.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (HouseItem) item);
    }
    /**
     * Picks the badge colour: when hoursBetween from the sole time to now gives 12 or more, the
     * green half-circle background is used; anything below 12 gives the yellow one. For example,
     * 15 gives green and 2 gives yellow. Every branch calls this before setting visibility, so a
     * hidden badge still gets a background.
     */
    private void setSoleBackground(TextView view, Date date) {
        if (DateUtils.hoursBetween(date, new Date()) >= 12) {
            view.setBackgroundResource(R.drawable.bg_green_stroke_green_solid_circle_half);
        } else {
            view.setBackgroundResource(R.drawable.bg_yellow_stroke_yellow_solid_circle_half);
        }
    }

    /**
     * Fills one recycled row. Holders are reused across positions, so each branch rewrites text,
     * visibility and listeners on every call. Branches 3 to 5 also clear the badge listener, and
     * branches 3 and 5 disable ll_follow, before turning them back on for the current user. This
     * keeps a row from keeping the behaviour of the house it showed before.
     */
    protected void bindItem(BaseViewHolder holder, final HouseItem item) {
        // The base adapter resolved this view type from the item, so it names one of the layouts
        // registered in the constructor.
        switch (holder.getItemViewType()) {
            // Type 1 uses item_house_my. The row tap opens follow-up or returns the house, and
            // tv_detail opens the editing screen and waits for a result.
            case 1: {
                ImageView imageView = holder.getView(R.id.iv_url);
                // The hall image serves as the thumbnail. Its stored path passes through
                // withHttpPrefix before xUtils binds it with the scaled image options.
                x.image().bind(imageView, FormUtils.withHttpPrefix(item.getHouse().getTingImg()), HttpHelper.scaledImageOptions(null));
                // Building, door number and urgency go through nullToEmpty so a missing value
                // prints nothing instead of "null". A zero floorage is guarded, as in every case,
                // printing "0元/㎡". Otherwise, for example, price 1200000 and floorage 100 give
                // 12000 before formatDecimal. Days of 0 or less switch the label from a day count
                // to hours from hoursToEndOfDay, e.g. 3 gives "3天".
                holder.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getHouse().getCourtText()))
                        .setText(R.id.tv_price, NumberFormatUtils.formatMoney(item.getHouse().getPrice()))
                        .setText(R.id.tv_text,
                                FormUtils.nullToEmpty(item.getHouse().getBuilding()) + "幢 "
                                        + FormUtils.nullToEmpty(item.getHouse().getDoorNo()) + " "
                                        + item.getHouse().getFloorage() + "㎡　"
                                        + (item.getHouse().getFloorage() == 0 ? "0元/㎡"
                                        : NumberFormatUtils.formatDecimal(item.getHouse().getPrice()
                                        / item.getHouse().getFloorage()) + "元/㎡"))
                        .setText(R.id.tv_label, FormUtils.nullToEmpty(item.getHouse().getUrgency()))
                        .setText(R.id.tv_days, (item.getHouse().getDays() <= 0) ? DateUtils
                                .hoursToEndOfDay(new Date()) + "小时" : item.getHouse().getDays()
                                + "天");
                // tv_days shows only while the status is exactly the empty string. A null status
                // hides it too, because "".equals(null) is false. The text set just above still
                // changes, even when hidden.
                TextView tvChuShou = holder.getView(R.id.tv_days);
                tvChuShou.setVisibility("".equals(item.getHouse().getStatus()) ? View.VISIBLE
                        : View.GONE);
                // The badge background comes from getSoleTime read as epoch milliseconds by new
                // Date(long). isSole alone decides whether the badge shows.
                final TextView tvDuJia = holder.getView(R.id.tv_dujia);
                setSoleBackground(tvDuJia, new Date(item.getHouse().getSoleTime()));
                tvDuJia.setVisibility(item.getHouse().isSole() ? View.VISIBLE : View.GONE);


                // Four tags, in this order: room layout (for example shi 3, ting 2, wei 1 give
                // 3室2厅1卫), the two-year flag from isPocYear, decoration standard, and use. The
                // last two go in exactly as the getters return them.
                String[] labels = {
                        item.getHouse().getShi() + "室" + item.getHouse().getTing() + "厅"
                                + item.getHouse().getWei() + "卫",
                        item.getHouse().isPocYear() ? "满两年" : "不满两年",
                        item.getHouse().getDecorationStandard(),
                        item.getHouse().getUse()};
                // This branch takes the inflater from the base adapter's mContext, while the other
                // branches use activity. Here it only inflates the tag views.
                final LayoutInflater inflater = LayoutInflater.from(mContext);
                TagFlowLayout tagLayout = holder.getView(R.id.flow_layout);
                // A new tag adapter is set on every bind, so the tags never carry over from the
                // house this holder showed before.
                tagLayout.setAdapter(new TagAdapter(labels) {

                    // Each tag is a new tv_flow_layout TextView, inflated with attachToRoot false,
                    // so the flow layout itself adds the returned view.
                    public View createTagView(FlowLayout parent, int position, String label) {
                        TextView tv = (TextView) inflater
                                .inflate(
                                        R.layout.tv_flow_layout,
                                        tagLayout, false);
                        tv.setText(label);
                        return tv;
                    }

                    // TagAdapter passes items as Object. The String cast holds because the array
                    // given to the adapter is a String[].
                    @Override
                    public View getView(FlowLayout parent, int position, Object label) {
                        return createTagView(parent, position, (String) label);
                    }
                });

                // In this layout the whole swipe container takes the row tap, not ll_item as in
                // the other branches.
                View swipe = holder.getView(R.id.swipe);
                swipe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Outside select mode, the tap opens HouseFollowActivity with the house
                        // under the key house, and this screen stays open. In select mode, the
                        // house goes back as RESULT_OK data under the same key and the host
                        // finishes. The caller receives it only if it started the host for result.
                        if (!selectMode) {
                            Intent intent = new Intent(activity, HouseFollowActivity.class);
                            intent.putExtra("house", item.getHouse());
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("house", item.getHouse());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }
                });

                final TextView tvDetail = holder.getView(R.id.tv_detail);
                tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens HouseActivity with the full house and request code 1. The result
                        // goes to the host activity's onActivityResult, not to the adapter.
                        Intent intent = new Intent(activity, HouseActivity.class);
                        intent.putExtra("house", item.getHouse());
                        activity.startActivityForResult(intent, 1);
                    }
                });
                // Set visible on every bind, so the button shows whatever state the holder had
                // before.
                tvDetail.setVisibility(View.VISIBLE);
            }
            break;
            // Type 2 uses item_house. It binds like type 1 but also shows the agent name, uses
            // ll_item as the tap target, and has tv_detail open HouseDetailActivity by id instead
            // of HouseActivity with the whole house.
            case 2:

                ImageView imageView = holder.getView(R.id.iv_url);
                // Same thumbnail loading as type 1; the view id iv_url is shared across all five
                // layouts.
                x.image().bind(imageView, FormUtils.withHttpPrefix(item.getHouse().getTingImg()), HttpHelper.scaledImageOptions(null));
                // Price per square metre uses the same zero-floorage check that type 1
                // has.
                holder.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getHouse().getCourtText()))
                        .setText(R.id.tv_price, NumberFormatUtils.formatMoney(item.getHouse().getPrice()))
                        .setText(R.id.tv_text,
                                FormUtils.nullToEmpty(item.getHouse().getBuilding()) + "幢 "
                                        + FormUtils.nullToEmpty(item.getHouse().getDoorNo()) + " "
                                        + item.getHouse().getFloorage() + "㎡　"
                                        + (item.getHouse().getFloorage() == 0 ? "0元/㎡"
                                        : NumberFormatUtils.formatDecimal(item.getHouse().getPrice()
                                        / item.getHouse().getFloorage()) + "元/㎡"))
                        .setText(R.id.tv_label, FormUtils.nullToEmpty(item.getHouse().getUrgency()))
                        .setText(R.id.tv_agent, FormUtils.nullToEmpty(item.getHouse().getAgentName()))
                        .setText(R.id.tv_days, (item.getHouse().getDays() <= 0) ? DateUtils
                                .hoursToEndOfDay(new Date()) + "小时" : item.getHouse().getDays()
                                + "天");
                // Same status rule as type 1: only an empty status shows the day or hour count.
                TextView tvChuShou = holder.getView(R.id.tv_days);
                tvChuShou.setVisibility("".equals(item.getHouse().getStatus()) ? View.VISIBLE
                        : View.GONE);
                final TextView tvDuJia = holder.getView(R.id.tv_dujia);
                setSoleBackground(tvDuJia, new Date(item.getHouse().getSoleTime()));
                tvDuJia.setVisibility(item.getHouse().isSole() ? View.VISIBLE : View.GONE);


                // Same four tags as type 1, so room layout, two-year flag, decoration and use
                // appear in that order.
                String[] labels = {
                        item.getHouse().getShi() + "室" + item.getHouse().getTing() + "厅"
                                + item.getHouse().getWei() + "卫",
                        item.getHouse().isPocYear() ? "满两年" : "不满两年",
                        item.getHouse().getDecorationStandard(),
                        item.getHouse().getUse()};
                // The inflater here comes from the host activity.
                final LayoutInflater inflater = LayoutInflater.from(activity);
                TagFlowLayout tagLayout = holder.getView(R.id.flow_layout);
                tagLayout.setAdapter(new TagAdapter(labels) {

                    public View createTagView(FlowLayout parent, int position, String label) {
                        TextView tv = (TextView) inflater
                                .inflate(
                                        R.layout.tv_flow_layout,
                                        tagLayout, false);
                        tv.setText(label);
                        return tv;
                    }

                    @Override
                    public View getView(FlowLayout parent, int position, Object label) {
                        return createTagView(parent, position, (String) label);
                    }
                });

                // ll_item takes the row tap here, with the same select-mode split as type 1.
                View llItem = holder.getView(R.id.ll_item);
                llItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!selectMode) {
                            Intent intent = new Intent(activity, HouseFollowActivity.class);
                            intent.putExtra("house", item.getHouse());
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("house", item.getHouse());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    }
                });

                final TextView tvDetail = holder.getView(R.id.tv_detail);
                tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the house id travels, under houseId, and no result is requested.
                        // This differs from type 1, which sends the house object and waits for a
                        // result.
                        Intent intent = new Intent(activity, HouseDetailActivity.class);
                        intent.putExtra("houseId", item.getHouse().getId());
                        activity.startActivity(intent);
                    }
                });
                tvDetail.setVisibility(View.VISIBLE);
                break;
            // Type 3 uses item_house_hot. The title is the room layout instead of the court name,
            // the text line starts with the floor instead of building and door, and there are
            // three tags.
            case 3:
                ImageView imgHouse = holder.getView(R.id.iv_url);
                x.image().bind(imgHouse, FormUtils.withHttpPrefix(item.getHouse().getTingImg()), HttpHelper.scaledImageOptions(null));
                // Tapping the thumbnail opens a read-only preview of up to four photos.
                imgHouse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Photos are collected in the fixed order shi, ting, wei, chu, skipping
                        // any path that is null or empty. For example, if only ting and chu are
                        // set, the list has two photos with ting first. If all four are empty, an
                        // empty list is still handed to PhotoPreview.
                        ArrayList<String> photos = new ArrayList<>();
                        if (item.getHouse().getShiImg() != null && !"".equals(item.getHouse().getShiImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getShiImg()));

                        }
                        if (item.getHouse().getTingImg() != null && !"".equals(item.getHouse().getTingImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getTingImg()));
                        }
                        if (item.getHouse().getWeiImg() != null && !"".equals(item.getHouse().getWeiImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getWeiImg()));
                        }
                        if (item.getHouse().getChuImg() != null && !"".equals(item.getHouse().getChuImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getChuImg()));
                        }
                        // The delete button is turned off, so the preview only displays. The list
                        // is built at tap time from the house the listener captured.
                        PhotoPreview.builder()
                                .setShowDeleteButton(false)
                                .setPhotos(photos)
                                .start(activity);
                    }
                });

                // For example, floor 12 and floorage 90 give a text line of 12层, then 90㎡, then
                // the per-square-metre price. A null floor prints as nothing, so the text starts
                // at 层.
                holder.setText(R.id.tv_name, item.getHouse().getShi() + "室"
                        + item.getHouse().getTing() + "厅" + item.getHouse().getWei() + "卫")
                        .setText(R.id.tv_price,
                                NumberFormatUtils.formatMoney(item.getHouse().getPrice()))
                        .setText(R.id.tv_text,
                                FormUtils.nullToEmpty(item.getHouse().getFloor()) + "层  "
                                        + item.getHouse().getFloorage() + "㎡　 "
                                        + (item.getHouse().getFloorage() == 0 ? "0元/㎡"
                                        : NumberFormatUtils.formatDecimal(item.getHouse().getPrice()
                                        / item.getHouse().getFloorage()) + "元/㎡"));
                // The badge listener is cleared first, so a holder that last showed one of the
                // user's own houses drops that follow-up handler. It is set again below only for
                // the owner.
                final TextView tvDuJia2 = holder.getView(R.id.tv_dujia);
                setSoleBackground(tvDuJia2, new Date(item.getHouse().getSoleTime()));
                tvDuJia2.setVisibility(item.getHouse().isSole() ? View.VISIBLE : View.GONE);
                tvDuJia2.setOnClickListener(null);
                // ll_follow starts disabled, and only the owner and manager branches enable it.
                // The listener is attached in every case, but a disabled view does not deliver
                // clicks, so follow-up opens from here only for those users.
                LinearLayout llFollow = holder.getView(R.id.ll_follow);
                llFollow.setEnabled(false);
                llFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), HouseFollowActivity.class)
                                .putExtra("house", item.getHouse());
                        activity.startActivity(intent);
                    }
                });
                // The label uses a three-way rule. An owner (logged in, with ownerId equal to the
                // user id) gets 详细 and the follow-up controls. A logged-in user with role 店长 or
                // 客户经理, on a house whose isBelongsToMyOutlet is true, gets 详细 and ll_follow.
                // Everyone else, logged-out users included, gets 立即联系.
                final TextView tvCall = holder.getView(R.id.tv_call);
                if (LoginSession.isLogin()
                        && item.getHouse().getOwnerId() == LoginSession.getUserId()) {
                    llFollow.setEnabled(true);
                    tvCall.setText("详细");
                    if (LoginSession.isLogin()
                            && LoginSession.getUserId() == item.getHouse().getOwnerId()) {
                        // Only on the owner's row does the badge itself open the follow-up screen
                        // with the house.
                        tvDuJia2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(view.getContext(), HouseFollowActivity.class)
                                        .putExtra("house", item.getHouse());
                                activity.startActivity(intent);
                            }
                        });
                    }
                } else if (LoginSession.isLogin()
                        && (LoginSession.getRoles().contains("店长")
                        || LoginSession.getRoles().contains("客户经理"))
                        && item.getHouse().isBelongsToMyOutlet()) {
                    // The manager branch enables ll_follow but gives the badge no listener, so the
                    // badge stays inert after the reset above.
                    llFollow.setEnabled(true);
                    tvCall.setText("详细");
                } else {
                    tvCall.setText("立即联系");
                }

                // Made visible on every bind, since all three branches give the button a label.
                tvCall.setVisibility(View.VISIBLE);
                // The label was chosen at bind time, but this handler tests LoginSession again, so
                // the tap follows the session as it is then. The owner opens HouseActivity with
                // result code 1. A manager opens HouseDetailActivity by houseId. Anyone else opens
                // DialogContactActivity with type house and the house id.
                tvCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LoginSession.isLogin()
                                && item.getHouse().getOwnerId() == LoginSession.getUserId()) {
                            Intent intent = new Intent(activity, HouseActivity.class);
                            intent.putExtra("house", item.getHouse());
                            activity.startActivityForResult(intent, 1);
                        } else if (LoginSession.isLogin()
                                && (LoginSession.getRoles().contains("店长")
                                || LoginSession.getRoles().contains("客户经理"))
                                && item.getHouse().isBelongsToMyOutlet()) {
                            Intent intent = new Intent(activity, HouseDetailActivity.class);
                            intent.putExtra("houseId", item.getHouse().getId());
                            activity.startActivity(intent);
                        } else {
                            Intent i = new Intent(activity, DialogContactActivity.class);
                            i.putExtra("type", "house");
                            i.putExtra("id", item.getHouse().getId());
                            activity.startActivity(i);
                        }
                    }
                });

                // Three tags only, because the room layout is already the title of this row type.
                String[] labels2 = {
                        item.getHouse().isPocYear() ? "满两年" : "不满两年",
                        item.getHouse().getDecorationStandard(),
                        item.getHouse().getUse()};

                // A separately named inflater and tag layout, so this branch's anonymous adapter
                // captures its own final locals.
                final LayoutInflater inflater2 = LayoutInflater.from(activity);
                TagFlowLayout tagLayout2 = holder.getView(R.id.flow_layout);
                tagLayout2.setAdapter(new TagAdapter(labels2) {

                    public View createTagView(FlowLayout parent, int position, String label) {
                        TextView tv = (TextView) inflater2
                                .inflate(
                                        R.layout.tv_flow_layout,
                                        tagLayout2, false);
                        tv.setText(label);
                        return tv;
                    }

                    @Override
                    public View getView(FlowLayout parent, int position, Object label) {
                        return createTagView(parent, position, (String) label);
                    }
                });

                // ll_item gets a listener here only in select mode. That listener returns the
                // house as RESULT_OK data and finishes the host, like the row tap of types 1 and
                // 2.
                if (selectMode) {
                    holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("house", item.getHouse());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    });
                }
                break;
            // Type 4 uses item_house_filter. It repeats the photo preview, tv_call rule and
            // select-mode tap of type 3, but uses the court name as title, shows urgency and
            // agent, lists four tags, and leaves ll_follow alone.
            case 4:
                ImageView imageView_filter = holder.getView(R.id.iv_url);
                x.image().bind(imageView_filter, FormUtils.withHttpPrefix(item.getHouse().getTingImg()), HttpHelper.scaledImageOptions(null));
                imageView_filter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> photos = new ArrayList<>();
                        // Same fixed order and empty-path skipping as the type 3 preview.
                        if (item.getHouse().getShiImg() != null && !"".equals(item.getHouse().getShiImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getShiImg()));

                        }
                        if (item.getHouse().getTingImg() != null && !"".equals(item.getHouse().getTingImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getTingImg()));
                        }
                        if (item.getHouse().getWeiImg() != null && !"".equals(item.getHouse().getWeiImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getWeiImg()));
                        }
                        if (item.getHouse().getChuImg() != null && !"".equals(item.getHouse().getChuImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getChuImg()));
                        }
                        PhotoPreview.builder()
                                .setShowDeleteButton(false)
                                .setPhotos(photos)
                                .start(activity);
                    }
                });
                // Like type 3, the text line starts with the floor. The title is the court name,
                // with nullToEmpty guarding it against null.
                holder.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getHouse().getCourtText()))
                        .setText(R.id.tv_price, NumberFormatUtils.formatMoney(item.getHouse().getPrice()))
                        .setText(R.id.tv_text,
                                FormUtils.nullToEmpty(item.getHouse().getFloor()) + "层  "
                                        + item.getHouse().getFloorage() + "㎡　 "
                                        + (item.getHouse().getFloorage() == 0 ? "0元/㎡"
                                        : NumberFormatUtils.formatDecimal(item.getHouse().getPrice()
                                        / item.getHouse().getFloorage()) + "元/㎡"))
                        .setText(R.id.tv_label, FormUtils.nullToEmpty(item.getHouse().getUrgency()))
                        .setText(R.id.tv_agent, FormUtils.nullToEmpty(item.getHouse().getAgentName()));
                // Tapping the court name opens another HouseListActivity, with houseCase 2 and
                // this house's courtId as extras.
                holder.getView(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, HouseListActivity.class)
                                .putExtra("houseCase", 2)
                                .putExtra("courtId", item.getHouse().getCourtId());
                        activity.startActivity(intent);
                    }
                });
                final TextView tvDuJia_filter = holder.getView(R.id.tv_dujia);
                setSoleBackground(tvDuJia_filter, new Date(item.getHouse().getSoleTime()));
                tvDuJia_filter.setVisibility(item.getHouse().isSole() ? View.VISIBLE : View.GONE);
                // Cleared on every bind so a recycled holder drops the owner's follow-up listener.
                // The owner branch below sets it again.
                tvDuJia_filter.setOnClickListener(null);
                // tv_call is looked up by id each time it is used in this branch. The label
                // follows the same three-way rule as type 3, without any ll_follow changes.
                if (LoginSession.isLogin()
                        && item.getHouse().getOwnerId() == LoginSession.getUserId()) {
                    ((TextView) holder.getView(R.id.tv_call)).setText("详细");
                    if (LoginSession.isLogin()
                            && LoginSession.getUserId() == item.getHouse().getOwnerId()) {
                        // The badge opens follow-up only for the owner, as in type 3.
                        tvDuJia_filter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(view.getContext(), HouseFollowActivity.class)
                                        .putExtra("house", item.getHouse());
                                activity.startActivity(intent);
                            }
                        });
                    }
                } else if (LoginSession.isLogin()
                        && (LoginSession.getRoles().contains("店长")
                        || LoginSession.getRoles().contains("客户经理"))
                        && item.getHouse().isBelongsToMyOutlet()) {
                    ((TextView) holder.getView(R.id.tv_call)).setText("详细");
                } else {
                    ((TextView) holder.getView(R.id.tv_call)).setText("立即联系");
                }

                // Always made visible; one of the three labels above has already been set.
                holder.getView(R.id.tv_call).setVisibility(View.VISIBLE);
                // Re-reads LoginSession at tap time and picks HouseActivity for result,
                // HouseDetailActivity by id, or DialogContactActivity, the same as type 3.
                holder.getView(R.id.tv_call)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (LoginSession.isLogin()
                                        && item.getHouse().getOwnerId() == LoginSession.getUserId()) {
                                    Intent intent = new Intent(activity, HouseActivity.class);
                                    intent.putExtra("house", item.getHouse());
                                    activity.startActivityForResult(intent, 1);
                                } else if (LoginSession.isLogin()
                                        && (LoginSession.getRoles().contains("店长")
                                        || LoginSession.getRoles().contains("客户经理"))
                                        && item.getHouse().isBelongsToMyOutlet()) {
                                    Intent intent = new Intent(activity, HouseDetailActivity.class);
                                    intent.putExtra("houseId", item.getHouse().getId());
                                    activity.startActivity(intent);
                                } else {
                                    Intent i = new Intent(activity, DialogContactActivity.class);
                                    i.putExtra("type", "house");
                                    i.putExtra("id", item.getHouse().getId());
                                    activity.startActivity(i);
                                }
                            }
                        });

                // Four tags, as in types 1 and 2, because this title shows the court name rather
                // than the room layout.
                String[] labels_in_filter = {
                        item.getHouse().getShi() + "室" + item.getHouse().getTing() + "厅"
                                + item.getHouse().getWei() + "卫",
                        item.getHouse().isPocYear() ? "满两年" : "不满两年",
                        item.getHouse().getDecorationStandard(),
                        item.getHouse().getUse()};

                // Each branch builds its own inflater because the anonymous tag adapter needs a
                // final local.
                final LayoutInflater inflater3 = LayoutInflater.from(activity);
                TagFlowLayout tagLayout_filter = holder.getView(R.id.flow_layout);
                tagLayout_filter.setAdapter(new TagAdapter(labels_in_filter) {

                    public View createTagView(FlowLayout parent, int position, String label) {
                        TextView tv = (TextView) inflater3
                                .inflate(
                                        R.layout.tv_flow_layout,
                                        tagLayout_filter, false);
                        tv.setText(label);
                        return tv;
                    }

                    @Override
                    public View getView(FlowLayout parent, int position, Object label) {
                        return createTagView(parent, position, (String) label);
                    }
                });
                // As in type 3, the row tap exists only in select mode and returns the house to
                // the caller.
                if (selectMode) {
                    holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("house", item.getHouse());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    });
                }
                break;
            // Type 5 shares item_house_filter with type 4 and binds the same fields and court-name
            // link. It also handles ll_follow as type 3 does: disabled by default, enabled for the
            // owner or for a manager whose house belongs to their outlet.
            case 5:
                ImageView imageView_filter_others = holder.getView(R.id.iv_url);
                x.image().bind(imageView_filter_others, FormUtils.withHttpPrefix(item.getHouse().getTingImg()), HttpHelper.scaledImageOptions(null));
                imageView_filter_others.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> photos = new ArrayList<>();
                        // Photos are taken in the order shi, ting, wei, chu; null or empty paths
                        // are left out.
                        if (item.getHouse().getShiImg() != null && !"".equals(item.getHouse().getShiImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getShiImg()));

                        }
                        if (item.getHouse().getTingImg() != null && !"".equals(item.getHouse().getTingImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getTingImg()));
                        }
                        if (item.getHouse().getWeiImg() != null && !"".equals(item.getHouse().getWeiImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getWeiImg()));
                        }
                        if (item.getHouse().getChuImg() != null && !"".equals(item.getHouse().getChuImg()) ) {
                            photos.add(FormUtils.withHttpPrefix(item.getHouse().getChuImg()));
                        }
                        PhotoPreview.builder()
                                .setShowDeleteButton(false)
                                .setPhotos(photos)
                                .start(activity);
                    }
                });
                holder.setText(R.id.tv_name, FormUtils.nullToEmpty(item.getHouse().getCourtText()))
                        .setText(R.id.tv_price, NumberFormatUtils.formatMoney(item.getHouse().getPrice()))
                        .setText(R.id.tv_text,
                                FormUtils.nullToEmpty(item.getHouse().getFloor()) + "层  "
                                        + item.getHouse().getFloorage() + "㎡　 "
                                        + (item.getHouse().getFloorage() == 0 ? "0元/㎡"
                                        : NumberFormatUtils.formatDecimal(item.getHouse().getPrice()
                                        / item.getHouse().getFloorage()) + "元/㎡"))
                        .setText(R.id.tv_label, FormUtils.nullToEmpty(item.getHouse().getUrgency()))
                        .setText(R.id.tv_agent, FormUtils.nullToEmpty(item.getHouse().getAgentName()));
                // Same court link as type 4: houseCase 2 plus this house's courtId.
                holder.getView(R.id.tv_name).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, HouseListActivity.class)
                                .putExtra("houseCase", 2)
                                .putExtra("courtId", item.getHouse().getCourtId());
                        activity.startActivity(intent);
                    }
                });
                // The badge gets its colour from the sole time, its visibility from isSole, and
                // loses any listener from a previous bind.
                final TextView tvDuJia_filter_others = holder.getView(R.id.tv_dujia);
                setSoleBackground(tvDuJia_filter_others, new Date(item.getHouse().getSoleTime()));
                tvDuJia_filter_others.setVisibility(item.getHouse().isSole() ? View.VISIBLE : View.GONE);
                tvDuJia_filter_others.setOnClickListener(null);
                // Reset to disabled on each bind, so only the branches below can turn follow-up
                // taps back on for this house.
                LinearLayout llFollow_others = holder.getView(R.id.ll_follow);
                llFollow_others.setEnabled(false);
                llFollow_others.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), HouseFollowActivity.class)
                                .putExtra("house", item.getHouse());
                        activity.startActivity(intent);
                    }
                });

                // Same three-way label rule as type 3. The owner and manager branches both enable
                // ll_follow.
                final TextView tvCall_filter_others = holder.getView(R.id.tv_call);
                if (LoginSession.isLogin()
                        && item.getHouse().getOwnerId() == LoginSession.getUserId()) {
                    llFollow_others.setEnabled(true);
                    tvCall_filter_others.setText("详细");
                    if (LoginSession.isLogin()
                            && LoginSession.getUserId() == item.getHouse().getOwnerId()) {
                        // Only the owner's badge opens follow-up; the manager branch leaves it
                        // without a listener.
                        tvDuJia_filter_others.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(view.getContext(), HouseFollowActivity.class)
                                        .putExtra("house", item.getHouse());
                                activity.startActivity(intent);
                            }
                        });
                    }
                } else if (LoginSession.isLogin()
                        && (LoginSession.getRoles().contains("店长")
                        || LoginSession.getRoles().contains("客户经理"))
                        && item.getHouse().isBelongsToMyOutlet()) {
                    llFollow_others.setEnabled(true);
                    tvCall_filter_others.setText("详细");
                } else {
                    tvCall_filter_others.setText("立即联系");
                }
                tvCall_filter_others.setVisibility(View.VISIBLE);

                // The session is checked again at tap time, so the screen opened can differ from
                // what the label showed if login or roles changed after binding.
                tvCall_filter_others.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LoginSession.isLogin()
                                && item.getHouse().getOwnerId() == LoginSession.getUserId()) {
                            Intent intent = new Intent(activity, HouseActivity.class);
                            intent.putExtra("house", item.getHouse());
                            activity.startActivityForResult(intent, 1);
                        } else if (LoginSession.isLogin()
                                && (LoginSession.getRoles().contains("店长")
                                || LoginSession.getRoles().contains("客户经理"))
                                && item.getHouse().isBelongsToMyOutlet()) {
                            Intent intent = new Intent(activity, HouseDetailActivity.class);
                            intent.putExtra("houseId", item.getHouse().getId());
                            activity.startActivity(intent);
                        } else {
                            Intent i = new Intent(activity, DialogContactActivity.class);
                            i.putExtra("type", "house");
                            i.putExtra("id", item.getHouse().getId());
                            activity.startActivity(i);
                        }
                    }
                });

                // Four tags, in the same order as types 1, 2 and 4.
                String[] labels_others = {
                        item.getHouse().getShi() + "室" + item.getHouse().getTing() + "厅"
                                + item.getHouse().getWei() + "卫",
                        item.getHouse().isPocYear() ? "满两年" : "不满两年",
                        item.getHouse().getDecorationStandard(),
                        item.getHouse().getUse()};

                final LayoutInflater inflater4 = LayoutInflater.from(activity);
                TagFlowLayout tagLayout_others = holder.getView(R.id.flow_layout);
                tagLayout_others.setAdapter(new TagAdapter(labels_others) {

                    public View createTagView(FlowLayout parent, int position, String label) {
                        TextView tv = (TextView) inflater4
                                .inflate(
                                        R.layout.tv_flow_layout,
                                        tagLayout_others, false);
                        tv.setText(label);
                        return tv;
                    }

                    @Override
                    public View getView(FlowLayout parent, int position, Object label) {
                        return createTagView(parent, position, (String) label);
                    }
                });
                // Without select mode, this branch adds no ll_item listener, so row taps go only
                // through the views wired above.
                if (selectMode) {
                    holder.getView(R.id.ll_item).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent();
                            intent.putExtra("house", item.getHouse());
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    });
                }
                break;
        }
    }
}
