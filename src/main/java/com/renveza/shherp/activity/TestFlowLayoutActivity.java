/*
 * Demo screen that shows a fixed array of fifteen strings, duplicates included, as tags in a
 * TagFlowLayout. Each tag is a TextView inflated from tv_flow_layout with the string as its text.
 */
package com.renveza.shherp.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renveza.shherp.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

public class TestFlowLayoutActivity extends AppCompatActivity {
    private TagFlowLayout tagLayout;

    private String[] tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_flow_layout);
        tags = new String[]{"Hello", "Android", "Weclome Hi ", "Button", "TextView", "Hello", "Android", "Weclome",
                "Button ImageView", "TextView", "Helloworld", "Android", "Weclome Hello", "Button Text", "TextView"};

        final LayoutInflater inflater = LayoutInflater.from(this);
        tagLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        // The adapter is raw, so getView receives an Object and casts it to String before handing
        // it to createTagView.
        tagLayout.setAdapter(new TagAdapter(tags) {


            public View createTagView(FlowLayout parent, int position, String tag) {
                // Inflated against tagLayout with attachToRoot false, so the XML layout params
                // apply while the flow layout adds the view itself.
                TextView tv = (TextView) inflater.inflate(R.layout.tv_flow_layout,
                        tagLayout, false);

                tv.setText(tag);
                return tv;
            }

            @Override
            public View getView(FlowLayout parent, int position, Object t) {
                return createTagView(parent, position, (String) t);
            }
        });
    }
}
