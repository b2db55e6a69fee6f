/*
 * Implements every order list adapter listener, the activity-result callback and the swipe refresh
 * listener with one object that holds the activity. One instance can therefore be registered
 * wherever the list page needs a callback. Each method only passes its argument straight to one
 * activity method. There is no branch field and no state besides the activity.
 */
package com.calsafen.app.ui.order;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 把订单列表适配器的点击、页面结果和刷新回调转发给 OrderListActivity。
 */
public final class OrderListListenerAdapter implements OrderListActivity.OrderListAdapter.OnUpdateAddressClickListener,
        OrderListActivity.OrderListAdapter.OnViewExpressClickListener,
        OrderListActivity.OrderListAdapter.OnConfirmReceiptClickListener,
        OrderListActivity.OrderListAdapter.OnCommentClickListener,
        ActivityResultCallback,
        OrderListActivity.OrderListAdapter.OnPayClickListener, SwipeRefreshLayout.OnRefreshListener,
        OrderListActivity.OrderListAdapter.OnItemClickListener,
        OrderListActivity.OrderListAdapter.OnCancelOrderClickListener,
        OrderListActivity.OrderListAdapter.OnDeleteOrderClickListener {
    public final OrderListActivity activity;

    public OrderListListenerAdapter(OrderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateAddressClick(OrderListActivity.OrderItem order) {
        activity.updateAddress(order);
    }

    @Override
    public void onViewExpressClick(OrderListActivity.OrderItem order) {
        activity.viewExpress(order);
    }

    @Override
    public void onConfirmReceiptClick(OrderListActivity.OrderItem order) {
        activity.confirmReceipt(order);
    }

    @Override
    public void onCommentClick(OrderListActivity.OrderItem order) {
        activity.goComment(order);
    }

    /**
     * The result is cast to ActivityResult before the activity sees it; any other type throws
     * ClassCastException.
     */
    @Override
    public void onActivityResult(Object result) {
        activity.onAddressResult((ActivityResult) result);
    }

    @Override
    public void onRefresh() {
        // Refresh comes from SwipeRefreshLayout and reloads the whole list through the activity.
        activity.onRefresh();
    }

    @Override
    public void onPayClick(OrderListActivity.OrderItem order) {
        activity.goPay(order);
    }

    @Override
    public void onItemClick(OrderListActivity.OrderItem order) {
        activity.openOrderDetail(order);
    }

    /**
     * A cancel click does not cancel the order here; it only opens the cancel dialog.
     */
    @Override
    public void onCancelOrderClick(OrderListActivity.OrderItem order) {
        activity.showCancelOrderDialog(order);
    }

    /**
     * Likewise, a delete click only opens a confirmation dialog.
     */
    @Override
    public void onDeleteOrderClick(OrderListActivity.OrderItem order) {
        activity.showDeleteConfirmDialog(order);
    }
}
