/*
 * Dialog fragment that shows one drawable resource with a close icon in the top end corner.
 * newInstance stores the resource id in the arguments Bundle, and onCreateView reads it back and
 * builds a FrameLayout with the poster centered and the icon over it. onDismissClick dismisses the
 * dialog.
 */
package com.calsafen.app.ui.common;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import app.common.DispatchClickListener;

/**
 * 首页海报弹窗：显示参数中给出的图片资源，点击关闭按钮后关闭
 */
public class PosterDialogFragment extends DialogFragment {
    private static final String ARG_RES_ID = "res_id";

    public static PosterDialogFragment newInstance(int resId) {
        PosterDialogFragment fragment = new PosterDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so the id survives the framework recreating
        // the fragment.
        args.putInt(ARG_RES_ID, resId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window background is made transparent so only the poster and icon show; the null
        // checks cover a fragment that has no dialog window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        FrameLayout root = new FrameLayout(requireContext());
        ImageView poster = new ImageView(requireContext());
        poster.setAdjustViewBounds(true);
        // requireArguments throws when the fragment was not given arguments, for example when it
        // was created without newInstance.
        poster.setImageResource(requireArguments().getInt(ARG_RES_ID));
        root.addView(poster, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ImageView close = new ImageView(requireContext());
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new DispatchClickListener(5, this));
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    public static void onDismissClick(PosterDialogFragment fragment, View view) {
        fragment.dismiss();
    }
}
