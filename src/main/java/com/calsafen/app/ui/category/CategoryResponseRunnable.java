/*
 * Carries one request outcome from AppCategoryFragment$1 to the main thread, with the value's type
 * set by the index: 0 an IOException, 1 the parsed list, 2 the server message, and any other index
 * the exception from parsing.
 */
package com.calsafen.app.ui.category;

import java.io.IOException;
import java.util.List;

public final class CategoryResponseRunnable implements Runnable {
    public final int caseIndex;
    public final AppCategoryFragment$1 target;
    public final Object value;

    public CategoryResponseRunnable(AppCategoryFragment$1 callback, Object value, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = callback;
        this.value = value;
    }

    @Override
    public final void run() {
        // onFailure uses index 0, and onResponse uses 1, 2 and 3. A value of the wrong type for
        // its index fails the cast when the runnable runs on the main thread, not where it was
        // created.
        switch (this.caseIndex) {
            case 0:
                IOException ioException = (IOException) this.value;
                AppCategoryFragment$1.handleFailureResult(this.target, ioException);
                return;
            case 1:
                List categoryList = (List) this.value;
                AppCategoryFragment$1.handleCategoriesLoadedResult(this.target, categoryList);
                return;
            case 2:
                String message = (String) this.value;
                AppCategoryFragment$1.handleErrorMessageResult(this.target, message);
                return;
            default:
                Exception exception = (Exception) this.value;
                AppCategoryFragment$1.handleParseErrorResult(this.target, exception);
                return;
        }
    }
}
