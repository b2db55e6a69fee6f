/*
 * Checks that PayActivity asks for mobile binding before paying when the stub member's
 * payMobileBound is false. bindingDialog taps pay and waits for the dialog that carries the SMS
 * code field. One test sends a code, reads it from the stub's smsCodes and confirms, after which
 * the member is bound and the payment goes on to Alipay; the other cancels and expects a failed
 * payment with nothing paid.
 */
package com.calsafen.app.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying when the member's mobile is not bound for payment: the binding dialog first. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindingTest {

    private MallState.Member member;
    private Records.Order order;
    private PayActivity pay;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
        // Unbound, so the first pay tap shows the binding dialog instead of paying.
        member.payMobileBound = false;
        order = new Records.Order();
        order.orderSn = "8005";
        order.paySn = "9005";
        order.orderState = 10;
        order.orderAmount = 3;
        member.orders.add(order);
        // Only paySn is passed, unlike the start the order list makes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("paySn", "9005");
        pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    /** Taps pay and waits for the binding dialog. */
    private AlertDialog bindingDialog() {
        pay.findViewById(R.id.btn_pay).performClick();
        // Waiting on et_sms_code means an earlier dialog without that field cannot satisfy the
        // wait.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.et_sms_code) != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void bindsWithTheSmsCodeThenPays() {
        AlertDialog dialog = bindingDialog();
        // The mobile is shown masked: the first three and last four digits, four asterisks
        // between.
        assertEquals("138****8000", ((TextView) dialog.findViewById(R.id.tv_mobile)).getText().toString());
        Button send = dialog.findViewById(R.id.btn_get_code);
        send.performClick();
        assertTrue(AppRun.waitFor(() -> MallState.get().smsCodes.containsKey("13800138000")
                && "验证码已发送到您的手机".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After sending, the button counts down in seconds and stays disabled.
        assertTrue(AppRun.waitFor(() -> send.getText().toString().endsWith("s") && !send.isEnabled(), 5000));

        ((EditText) dialog.findViewById(R.id.et_sms_code)).setText(MallState.get().smsCodes.get("13800138000"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(() -> "alipay".equals(order.payMethod), 5000));
        assertTrue(member.payMobileBound);
        assertTrue(!dialog.isShowing());
        Button btn = pay.findViewById(R.id.btn_pay);
        assertTrue(AppRun.waitFor(() -> "重新支付".equals(btn.getText().toString()), 15000)); // the SDK's answer
    }

    @Test
    public void cancellingFailsThePayment() {
        AlertDialog dialog = bindingDialog();
        // Cancel gives the nested failure message, sets the button to 重新支付 and leaves payMethod
        // unset.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("支付失败: 手机号绑定失败: 用户取消绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("重新支付", ((Button) pay.findViewById(R.id.btn_pay)).getText().toString());
        assertEquals(null, order.payMethod);
    }
}
