/*
 * A fragment whose whole view is one TextView built in code, with no layout file: a fixed
 * placeholder message at 20 sp, centered, with 100 px of top padding.
 */
package com.calsafen.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ComingSoonFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(requireContext());
        textView.setText("Coming Soon...");
        textView.setTextSize(20);
        textView.setPadding(0, 100, 0, 0);
        textView.setGravity(android.view.Gravity.CENTER);
        return textView;
    }
}
