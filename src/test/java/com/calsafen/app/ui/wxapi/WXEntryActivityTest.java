/*
 * Builds intents shaped like the ones WeChat sends back, starts WXEntryActivity with them, and
 * checks the toast, the activity it starts and whether it finishes. deliver writes a BaseResp into
 * the extras with toBundle and adds the message extras and a checksum over the same content, SDK
 * version and package. miniProgram wraps an extMsg JSON string in a WXLaunchMiniProgram.Resp. The
 * last test opens PayActivity first, so the pay response has a waiting cashier to reach.
 */
package com.calsafen.app.ui.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.order.OrderListActivity;
import com.calsafen.app.ui.order.PayActivity;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answers delivered to WXEntryActivity, as WeChat sends them. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        AppRun.server();
    }

    /** The intent WeChat sends back with a response (its message fields and checksum). */
    private static WXEntryActivity deliver(BaseResp resp) {
        Bundle bundle = new Bundle();
        // toBundle writes the response's fields into the bundle, and putExtras copies them onto
        // the intent the activity reads.
        resp.toBundle(bundle);
        // This content string is used both as the _mmessage_content extra and as an input to the
        // checksum, so the two always use the same value.
        String content = "weixin://sendresp?appid=wx00000000calsafen";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 0x28000000);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 0x28000000, "com.tencent.mm"));
        // setup() takes the activity through create, start and resume, so the response is already
        // handled when it returns.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private static WXEntryActivity miniProgram(String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = extMsg;
        return deliver(resp);
    }

    @Test
    public void miniProgramPaidOpensTheOrders() {
        // A success result in extMsg shows 支付成功, opens the order list with the same paySn, and
        // finishes the entry screen.
        WXEntryActivity entry = miniProgram("{\"source\":\"miniprogram\",\"biz\":\"pay\",\"result\":\"success\",\"paySn\":\"9004\"}");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("9004", next.getStringExtra("paySn"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void miniProgramUnfinished() {
        // Any other result gives 支付未完成.
        miniProgram("{\"source\":\"miniprogram\",\"biz\":\"pay\",\"result\":\"cancel\",\"paySn\":\"9004\"}");
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        // A null extMsg gives the same toast and starts no activity.
        WXEntryActivity empty = miniProgram(null);
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(empty).getNextStartedActivity());
    }

    /** A WeChat Pay result reaches the cashier waiting for it through PayManager. */
    @Test
    public void payResultReachesTheCashier() {
        // A logged-in member with an unpaid order (state 10) under paySn 9004 lets PayActivity
        // load that payment.
        MallState.Member member = AppRun.login();
        Records.Order order = new Records.Order();
        order.orderSn = "8004";
        order.paySn = "9004";
        order.orderState = 10;
        member.orders.add(order);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("paySn", "9004");
        // PayActivity is built before the response is delivered, so it is already waiting for the
        // result.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        PayResp resp = new PayResp();
        // A user-cancel code turns the pay button into 重新支付 and shows the cancel reason in the
        // toast.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        deliver(resp);
        assertEquals("重新支付", ((Button) pay.findViewById(R.id.btn_pay)).getText().toString());
        assertEquals("支付失败: 用户取消支付", ShadowToast.getTextOfLatestToast());
    }
}
