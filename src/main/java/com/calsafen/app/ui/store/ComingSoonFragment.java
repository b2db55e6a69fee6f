/*
 * Shows a placeholder screen built entirely in code, with no layout resource: a full-size light
 * grey LinearLayout centring one grey label. newInstance sets no arguments, so every instance
 * looks the same.
 */
package com.calsafen.app.ui.store;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Placeholder Fragment.
 * Shows a centered "敬请期待" (Coming Soon) message.
 */
public class ComingSoonFragment extends Fragment {

    public static ComingSoonFragment newInstance() {
        return new ComingSoonFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireContext throws IllegalStateException when the fragment is detached, but
        // onCreateView runs only while it is attached.
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(0xFFF5F5F5);

        TextView textView = new TextView(requireContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setText("敬请期待");
        // The one-argument setTextSize uses scaled pixels, so the label follows the user's font
        // size setting.
        textView.setTextSize(20);
        textView.setTextColor(0xFF666666);
        layout.addView(textView);

        return layout;
    }
}
