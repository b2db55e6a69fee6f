/*
 * Adapts the fragment's three view-model LiveData streams to one Observer class; the index given
 * at registration picks which fragment handler receives each new value.
 */
package com.calsafen.app.ui.category;

import androidx.lifecycle.Observer;

import java.util.List;

public final class CategoryLiveDataObserver implements Observer {
    public final int caseIndex;
    public final AppCategoryFragment fragment;

    public CategoryLiveDataObserver(AppCategoryFragment appCategoryFragment, int caseIndex) {
        this.caseIndex = caseIndex;
        this.fragment = appCategoryFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // The raw Observer type forces casts: index 0 must observe the Boolean loading data, 1 the
        // String error and any other index the category list. Otherwise the cast fails on the
        // first value. Unboxing in case 0 cannot meet null, because loading starts as false and
        // setLoading takes a primitive.
        switch (this.caseIndex) {
            case 0:
                boolean isLoading = (Boolean) obj;
                AppCategoryFragment.handleLoadingChanged(this.fragment, isLoading);
                return;
            case 1:
                String message = (String) obj;
                AppCategoryFragment.showErrorToast(this.fragment, message);
                return;
            default:
                List categoryList = (List) obj;
                AppCategoryFragment.handleCategoriesLoaded(this.fragment, categoryList);
                return;
        }
    }
}
