/*
 * Forwards straight to PayActivity, copying every extra from the launching intent, and then
 * finishes itself.
 */
package com.calsafen.app.ui.order;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 订单支付选择：把提交订单得到的支付信息交给收银台
 */
public class OrderPaySelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 收银台按 paySn 读取支付信息并选择支付方式
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        // Finishing right after startActivity keeps this screen off the back stack, so Back from
        // the cashier does not land here.
        finish();
    }
}
