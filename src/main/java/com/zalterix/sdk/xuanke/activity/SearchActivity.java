/*
 * Hosts either a search screen or a tag screen in one fragment container, chosen by the "flag"
 * extra. With flag "tag" it shows a title bar with the tag extra and a back button, and loads
 * TagFragment. With "search" it hides the title bar and loads SearchFragment. Any other value,
 * including a missing extra, hides the bar and loads TagFragment with the default tag.
 */
package com.zalterix.sdk.xuanke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalterix.sdk.xuanke.R;
import com.zalterix.sdk.xuanke.fragment.SearchFragment;
import com.zalterix.sdk.xuanke.fragment.TagFragment;

public class SearchActivity extends FragmentActivity {
    private Intent intent;
    private TextView title;
    private RelativeLayout title_bar;
    private LinearLayout btn_back;
    private String tag = "热门标签";
    private String flag = "tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        intent = getIntent();

        // A missing extra makes flag null and leaves tag at its field default, and that default
        // then reaches TagFragment.
        flag = intent.getStringExtra("flag");
        if ("tag".equals(flag)) {
            tag = intent.getStringExtra("tag");
        }

        initView(tag);
        initData(tag);
    }

    private void initView(String tag) {

        if ("tag".equals(flag)) {
            btn_back = (LinearLayout) findViewById(R.id.btn_back);
            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            title = (TextView) findViewById(R.id.tag_title);
            title.setText(tag);

            title_bar = (RelativeLayout) findViewById(R.id.title_bar);
            title_bar.setVisibility(View.VISIBLE);
        } else {
            title_bar = (RelativeLayout) findViewById(R.id.title_bar);
            title_bar.setVisibility(View.GONE);

        }
    }

    private void initData(String tag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both fragments get the flag as an argument. replace swaps out whatever is already in the
        // container, and commit queues the change.
        if ("search".equals(flag)) {
            SearchFragment searchFragment = new SearchFragment();
            Bundle recentBundle = new Bundle();
            recentBundle.putString("flag", intent.getStringExtra("flag"));
            searchFragment.setArguments(recentBundle);
            transaction.replace(R.id.fragment, searchFragment);
        } else {
            TagFragment tagFragment = new TagFragment();
            Bundle recentBundle = new Bundle();
            recentBundle.putString("tag", tag);
            recentBundle.putString("flag", intent.getStringExtra("flag"));
            tagFragment.setArguments(recentBundle);
            transaction.replace(R.id.fragment, tagFragment);
        }
        transaction.commit();
    }
}
