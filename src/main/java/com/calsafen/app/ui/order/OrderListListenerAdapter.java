package com.calsafen.app.ui.order;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import widget.LifecycleAction;

/**
 * 把订单列表适配器的点击、页面结果和刷新回调转发给 OrderListActivity。
 */
public final class OrderListListenerAdapter implements OrderListActivity.OrderListAdapter.OnUpdateAddressClickListener,
        OrderListActivity.OrderListAdapter.OnViewExpressClickListener,
        OrderListActivity.OrderListAdapter.OnConfirmReceiptClickListener,
        OrderListActivity.OrderListAdapter.OnCommentClickListener,
        ActivityResultCallback,
        OrderListActivity.OrderListAdapter.OnPayClickListener, LifecycleAction,
        OrderListActivity.OrderListAdapter.OnItemClickListener,
        OrderListActivity.OrderListAdapter.OnCancelOrderClickListener,
        OrderListActivity.OrderListAdapter.OnDeleteOrderClickListener {
    /**
     * A single instance serves every list adapter callback, the activity result and the refresh.
     * Each method forwards to the same activity.
     */
    public final OrderListActivity activity;

    /**
     * The activity is held for the adapter's lifetime, so this object should not outlive the page.
     */
    public OrderListListenerAdapter(OrderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdateAddressClick(OrderListActivity.OrderItem order) {
        OrderListActivity.updateAddress(activity, order);
    }

    @Override
    public void onViewExpressClick(OrderListActivity.OrderItem order) {
        OrderListActivity.viewExpress(activity, order);
    }

    @Override
    public void onConfirmReceiptClick(OrderListActivity.OrderItem order) {
        OrderListActivity.confirmReceipt(activity, order);
    }

    @Override
    public void onCommentClick(OrderListActivity.OrderItem order) {
        OrderListActivity.openComment(activity, order);
    }

    @Override
    public void onActivityResult(Object result) {
        // The result is cast to ActivityResult. Registering this for a contract with another
        // result type throws on delivery.
        OrderListActivity.handleActivityResult(activity, (ActivityResult) result);
    }

    @Override
    public void onRefresh() {
        // Refresh comes from LifecycleAction and reloads the whole list through the activity.
        OrderListActivity.refreshOrderList(activity);
    }

    @Override
    public void onPayClick(OrderListActivity.OrderItem order) {
        OrderListActivity.payOrder(activity, order);
    }

    @Override
    public void onItemClick(OrderListActivity.OrderItem order) {
        OrderListActivity.openOrderDetail(activity, order);
    }

    @Override
    public void onCancelOrderClick(OrderListActivity.OrderItem order) {
        OrderListActivity.cancelOrder(activity, order);
    }

    @Override
    public void onDeleteOrderClick(OrderListActivity.OrderItem order) {
        OrderListActivity.deleteOrder(activity, order);
    }
}
