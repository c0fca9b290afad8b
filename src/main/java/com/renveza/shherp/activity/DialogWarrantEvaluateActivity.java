/*
 * Lets a user rate a deal's warrant officer on three fixed criteria and submits the ratings. The
 * adapter holds three Comment rows, each defaulting to Satisfying, and every row's radio group
 * writes the user's choice back into its own Comment. Submit sends the deal id and the three
 * degrees, in list order, as text1 to text3. On success it returns RESULT_OK and closes; a
 * non-success response only shows a failure toast.
 */
package com.renveza.shherp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.renveza.shherp.R;
import com.renveza.shherp.model.ReturnData;
import com.renveza.shherp.util.HttpHelper;
import com.renveza.shherp.util.JsonCallback;
import com.renveza.shherp.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 跟单员点评
 */

public class DialogWarrantEvaluateActivity extends AppCompatActivity {
    private Button cancelButton, submitButton;
    private RecyclerView recyclerView;
    private BaseQuickAdapter<Comment, BaseViewHolder> evaluateAdapter;
    /**
     * Read from the intent after the views are set up; 0 when the extra is missing, and it is only
     * used when submitting.
     */
    private int dealId;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        submitButton = (Button) findViewById(R.id.btn_submit);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The three criteria are fixed and their order matters, because submitEvaluation reads
        // items 0, 1 and 2 as text1, text2 and text3.
        evaluateAdapter = new BaseQuickAdapter<Comment, BaseViewHolder>(R.layout.item_warrant_comment, Arrays.asList(new Comment().setTitle("服务态度"), new Comment().setTitle("流程熟练度"), new Comment().setTitle("政策掌握"))) {
            @Override
            protected void convert(BaseViewHolder holder, Comment comment) {
                bindItem(holder, comment);
            }

            private void bindItem(BaseViewHolder holder, final Comment comment) {
                holder.setText(R.id.item_title, comment.getTitle());
                // Both radio buttons are set from the model on each bind, so a recycled row shows
                // this item's choice rather than the previous item's.
                holder.setChecked(R.id.item_satisfying, comment.isSatisfying());
                holder.setChecked(R.id.item_normal, !comment.isSatisfying());
                RadioGroup radioGroup = (RadioGroup) holder.getView(R.id.radioGroup);
                // A new listener is attached on each bind and captures this row's comment, so a
                // choice is stored on the item currently shown.
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Any checked id other than the satisfying button, including the -1 sent
                        // when the group is cleared, is stored as Normal.
                        if (checkedId == R.id.item_satisfying) {
                            comment.setDegree(Comment.DegreeOfSatisfaction.Satisfying);

                        } else {
                            comment.setDegree(Comment.DegreeOfSatisfaction.Normal);
                        }
                    }
                });
            }
        };
        recyclerView.setAdapter(evaluateAdapter);
        // Shown only if the list is empty, which cannot happen with the three fixed rows.
        evaluateAdapter.setEmptyView(R.layout.item_empty, recyclerView);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEvaluation();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadDealId() {
        dealId = getIntent().getIntExtra("dealId", 0);
    }

    private void submitEvaluation() {
        Map<String, Object> map = new HashMap<>();
        map.put("id", dealId);
        // The map holds the enum values themselves; each one's toString returns its label text.
        map.put("text1", evaluateAdapter.getData().get(0).getDegree());
        map.put("text2", evaluateAdapter.getData().get(1).getDegree());
        map.put("text3", evaluateAdapter.getData().get(2).getDegree());
        HttpHelper.postWithParams("https://www.house-erp.example/h/deal/evaluateWarrantOfficer", map, new JsonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    ReturnData returnData = JSONObject.parseObject(result, ReturnData.class);
                    if (returnData.isSuccess()) {
                        ToastUtils.showShort("点评成功！");
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        ToastUtils.showShort("点评失败！");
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
        setContentView(R.layout.activity_dialog_warrant_comment);
        initViews();
        loadDealId();
    }

    /**
     * Row model for one rating criterion; degree starts as Satisfying, so a row the user never
     * touches is submitted as satisfying.
     */
    static class Comment {
        String title;
        Comment.DegreeOfSatisfaction degree = Comment.DegreeOfSatisfaction.Satisfying;

        /**
         * Each constant carries its display label, which toString also returns.
         */
        enum DegreeOfSatisfaction {
            Satisfying("满意"), Normal("一般");
            private String text;

            DegreeOfSatisfaction(String text) {
                this.text = text;
            }

            public String getText() {
                return text;
            }

            @Override
            public String toString() {
                return text;
            }
        }

        /**
         * Returns this so calls can be chained, as initViews does with setTitle when it builds the
         * rows.
         */
        public Comment setDegree(Comment.DegreeOfSatisfaction degree) {
            this.degree = degree;
            return this;
        }

        public Comment setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public DegreeOfSatisfaction getDegree() {
            return degree;
        }

        public boolean isSatisfying() {
            return degree == DegreeOfSatisfaction.Satisfying;
        }
    }
}
