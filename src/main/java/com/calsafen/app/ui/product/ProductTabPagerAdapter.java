/*
 * Supplies a two-page ViewPager2 adapter hosted by an activity: page 0 is a new
 * ProductListFragment and page 1 a new StoreListFragment, each created when the pager asks.
 */
package com.calsafen.app.ui.product;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.calsafen.app.ui.store.StoreListFragment;

public class ProductTabPagerAdapter extends FragmentStateAdapter {
    public ProductTabPagerAdapter(@NonNull FragmentActivity fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new ProductListFragment();
        } else if (position == 1) {
            return new StoreListFragment();
        } else {
            // Any other position gets a blank Fragment.
            return new Fragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must match the branches above; raising it without adding a branch would show blank
        // pages.
        return 2;
    }
}
