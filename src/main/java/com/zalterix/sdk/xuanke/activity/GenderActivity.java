/*
 * Lets the user pick between two gender values and hands the choice back to the calling activity.
 * The first value comes from the "gender" intent extra. Each tap on a row overwrites the gender
 * field, and setGender redraws the check images from that field. Both the back image and the
 * system back key return RESULT_OK with the current value.
 */
package com.zalterix.sdk.xuanke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalterix.sdk.xuanke.R;

/**
 * 性别选择
 */
public class GenderActivity extends Activity {
    private LinearLayout manLayout;
    private ImageView manImageView;
    private LinearLayout womanLayout;
    private ImageView womanImageView;
    private ImageView backButton;

    /**
     * Starts as the "gender" extra and is null when the caller passes none; it is returned
     * unchanged if the user taps nothing.
     */
    private String gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_change_gender);

        manLayout = (LinearLayout) findViewById(R.id.gender_nan_layout);
        manImageView = (ImageView) findViewById(R.id.gender_nan_imageView);
        womanLayout = (LinearLayout) findViewById(R.id.gender_nv_layout);
        womanImageView = (ImageView) findViewById(R.id.gender_nv_imageView);

        backButton = (ImageView) findViewById(R.id.gender_back_button);

        gender = getIntent().getStringExtra("gender");
        setGender();

        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = "男";
                setGender();
            }
        });

        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gender = "女";
                setGender();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("gender", gender);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Gives the same result as the back image, so closing by either path still delivers the value
     * instead of RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("gender", gender);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only the exact value "男" marks the first row; any other value, null included, marks the
     * second.
     */
    private void setGender() {
        if ("男".equals(gender)) {
            manImageView.setVisibility(View.VISIBLE);
            womanImageView.setVisibility(View.GONE);
        } else {
            manImageView.setVisibility(View.GONE);
            womanImageView.setVisibility(View.VISIBLE);
        }
    }
}
