/*
 * Wraps a JSON result and the comment-loading callback in a Runnable. Branch 0 passes the JSON to
 * the response parser, and any other branch passes it to the server-error display. The JSON is
 * stored as given, including null.
 */
package com.calsafen.app.ui.order;

import org.json.JSONObject;

/**
 * 按分支把 JSON 结果交给 OrderCommentActivity.CommentLoadCallback 处理。
 */
public final class OrderCommentJsonRunnable implements Runnable {
    public final OrderCommentActivity.CommentLoadCallback target;
    public final JSONObject json;
    public final int branch;

    public OrderCommentJsonRunnable(OrderCommentActivity.CommentLoadCallback target, JSONObject json, int branch) {
        this.branch = branch;
        this.target = target;
        this.json = json;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0: {
                OrderCommentActivity.CommentLoadCallback.parseResponseData(target, this.json);
                break;
            }
            default: {
                OrderCommentActivity.CommentLoadCallback.showServerError(target, this.json);
                break;
            }
        }
    }
}
