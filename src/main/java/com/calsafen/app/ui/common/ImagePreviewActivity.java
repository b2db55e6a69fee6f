/*
 * Full-screen image pager built in code. It reads the images list from the intent and finishes at
 * once when the list is missing or empty; otherwise it shows a black ViewPager2 as the whole
 * content view, starting at the requested position.
 */
package com.calsafen.app.ui.common;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.calsafen.app.adapter.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：extras "images" 为图片地址列表，"position" 为首先显示的图片序号
 */
public class ImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> images = getIntent().getStringArrayListExtra("images");
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        ViewPager2 viewPager = new ViewPager2(this);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new ImagePagerAdapter(this, new ArrayList<>(images)));
        // position defaults to 0, and passing false for smooth scrolling jumps there without
        // animation.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        setContentView(viewPager);
    }
}
