/*
 * Receives the outcome of the category list request that AppCategoryFragment enqueues, on an
 * OkHttp worker thread. It sorts the result into network failure, parsed list, server error
 * message or parse error, and posts each as a CategoryResponseRunnable to the main looper. The
 * runnable calls the static handle…Result methods, which reach the private handlers. Those
 * handlers hide the progress bar and, when the fragment has a view model, push loading, error and
 * category values into it, whose observers then update the views. Without a view model they fill
 * the adapters or show a toast directly.
 */
package com.calsafen.app.ui.category;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.calsafen.app.model.Category;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AppCategoryFragment$1 implements Callback {
    final AppCategoryFragment fragment;

    public AppCategoryFragment$1(AppCategoryFragment appCategoryFragment) {
        this.fragment = appCategoryFragment;
    }

    /**
     * These static entry points let CategoryResponseRunnable, a separate class, reach the private
     * handlers below; each one only forwards.
     */
    public static void handleCategoriesLoadedResult(AppCategoryFragment$1 callback, List list) {
        callback.handleCategoriesLoadedResult(list);
    }

    public static void handleFailureResult(AppCategoryFragment$1 callback, IOException exception) {
        callback.handleFailureResult(exception);
    }

    public static void handleErrorMessageResult(AppCategoryFragment$1 callback, String message) {
        callback.handleErrorMessageResult(message);
    }

    public static void handleParseErrorResult(AppCategoryFragment$1 callback, Exception exception) {
        callback.handleParseErrorResult(exception);
    }

    /**
     * The error text is a fixed prefix followed by the exception message. Setting it reaches the
     * user through the fragment's error observer, which shows it as a toast.
     */
    private void handleFailureResult(IOException exception) {
        AppCategoryFragment.hideLoading(this.fragment);
        if (AppCategoryFragment.getViewModel(this.fragment) != null) {
            AppCategoryFragment.getViewModel(this.fragment).setLoading(false);
            AppCategoryFragment.getViewModel(this.fragment).setError("\u52a0\u8f7d\u5206\u7c7b\u5931\u8d25: " + exception.getMessage());
        }
    }

    /**
     * setError(null) clears an earlier error without a toast, since showErrorToast ignores null.
     * setCategories then reaches handleCategoriesLoaded through the categories observer. Without a
     * view model, an empty list leaves the views as they were, and a non-empty one shows its first
     * entry's children in the secondary list.
     */
    private void handleCategoriesLoadedResult(List list) {
        AppCategoryFragment.hideLoading(this.fragment);
        if (AppCategoryFragment.getViewModel(this.fragment) != null) {
            AppCategoryFragment.getViewModel(this.fragment).setLoading(false);
            AppCategoryFragment.getViewModel(this.fragment).setError((String) null);
            AppCategoryFragment.getViewModel(this.fragment).setCategories(list);
        } else if (!list.isEmpty()) {
            AppCategoryFragment.getPrimaryAdapter(this.fragment)
                    .setCategories(list);
            AppCategoryFragment.updateSecondaryCategories(this.fragment, 
                    (Category) list.get(0));
        }
    }

    /**
     * With a view model, the message reaches the user through the error observer, and the early
     * return keeps the toast below from showing it a second time.
     */
    private void handleErrorMessageResult(String message) {
        AppCategoryFragment.hideLoading(this.fragment);
        if (AppCategoryFragment.getViewModel(this.fragment) != null) {
            AppCategoryFragment.getViewModel(this.fragment).setLoading(false);
            AppCategoryFragment.getViewModel(this.fragment).setError(message);
            return;
        }
        Toast.makeText(this.fragment.requireContext(), 
                message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Same shape as handleErrorMessageResult; the text is a fixed prefix followed by the exception
     * message.
     */
    private void handleParseErrorResult(Exception exception) {
        AppCategoryFragment.hideLoading(this.fragment);
        if (AppCategoryFragment.getViewModel(this.fragment) != null) {
            AppCategoryFragment.getViewModel(this.fragment).setLoading(false);
            AppCategoryFragment.getViewModel(this.fragment).setError("\u89e3\u6790\u5206\u7c7b\u6570\u636e\u5931\u8d25: " + exception.getMessage());
            return;
        }
        Toast.makeText(this.fragment.requireContext(), 
                 "\u89e3\u6790\u5206\u7c7b\u6570\u636e\u5931\u8d25: " + exception.getMessage(), 
                Toast.LENGTH_SHORT).show();
    }

    /**
     * LiveData.setValue must run on the main thread, so every result goes through here. A new
     * Handler bound to the main looper is created on each call.
     */
    private void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException exception) {
        Log.e("CategoryFragment", "Failed to load categories", exception);
        // Posted through the main looper, so the activity's view model gets the result even if
        // the fragment is detached by then.
        runOnMainThread(new CategoryResponseRunnable(this, exception, 0));
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // Any exception in this block is caught and posted with index 3. That covers a body that
        // cannot be read or is not JSON, a missing state field or data.list, and a category
        // without categoryName.
        try {
            String responseData = response.body().string();
            JSONObject jsonResponse = new JSONObject(responseData);
            // Only state 200 in the JSON body counts as success; the HTTP status code is not
            // checked. For example, state 500 with msg "x" posts "x" with index 2, and state 500
            // with no msg posts the fixed default text.
            if (jsonResponse.getInt("state") == 200) {
                JSONArray categories = jsonResponse.getJSONObject("data").getJSONArray("list");
                // parseCategories runs on this worker thread and rethrows its checked exceptions
                // undeclared, so they still reach the catch below.
                List categoryList = AppCategoryFragment.parseCategories(this.fragment, categories);
                runOnMainThread(new CategoryResponseRunnable(this, categoryList, 1));
                return;
            }
            String errorMessage = jsonResponse.optString("msg", "\u52a0\u8f7d\u5206\u7c7b\u5931\u8d25");
            runOnMainThread(new CategoryResponseRunnable(this, errorMessage, 2));
            return;
        }
        catch (Exception exception) {
            Log.e("CategoryFragment", "Failed to parse categories response", 
                            exception);
            runOnMainThread(new CategoryResponseRunnable(this, exception, 3));
            return;
        }
    }
}
