/*
 * Holds the category list, the loading flag and the error text as LiveData that
 * AppCategoryFragment observes, and exposes setters that use setValue. hasData reports whether a
 * non-empty list is cached.
 */
package com.calsafen.app.ui.category;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calsafen.app.model.Category;

import java.util.List;

/**
 * 分类页面ViewModel - MVVM模式中的ViewModel
 */
public class AppCategoryViewModel extends ViewModel {
    
    private final MutableLiveData<List<Category>> categories = new MutableLiveData<>();

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);

    private final MutableLiveData<String> error = new MutableLiveData<>(null);

    public LiveData<List<Category>> getCategories() {
        return categories;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<String> getError() {
        return error;
    }

    // ==================== 数据操作方法 ====================

    public void setCategories(List<Category> categoryList) {
        // setValue works only on the main thread, which is why AppCategoryFragment$1 posts its
        // results there before calling these setters; active observers are notified of each new
        // value.
        categories.setValue(categoryList);
    }

    public void setLoading(boolean isLoading) {
        loading.setValue(isLoading);
    }

    public void setError(String errorMessage) {
        error.setValue(errorMessage);
    }


    public boolean hasData() {
        List<Category> categoryList = categories.getValue();
        // For example, a successful response with an empty list stores [] and this returns false,
        // so every onResume starts another load.
        return categoryList != null && !categoryList.isEmpty();
    }
}
