package com.calsafen.app.ui.order;

import static com.calsafen.app.AppRun.texts;
import static com.calsafen.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Logistics (parcels, routes newest first, copying the number) and the comment of a received order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ExpressAndCommentTest {

    private MallState.Member member;
    private OrderListActivity list;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
    }

    /** Opens the order list and clicks the only row's button. */
    private void clickRowButton(int button) {
        list = Robolectric.buildActivity(OrderListActivity.class).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue(waitFor(() -> rows.getChildCount() == 1, 5000));
        rows.getChildAt(0).findViewById(button).performClick();
    }

    @Test
    public void logisticsShowsTheParcelWithNewestRouteFirstAndCopiesTheNumber() {
        Records.Order o = Orders.order(member, 1, 1, 20);
        o.ship("顺丰速运", "SF100200300", "2024-05-02 09:00:00");
        o.routes.add(new String[] {"2024-05-03 08:00:00", "已签收"});
        clickRowButton(R.id.btn_view_express);
        ExpressDetailActivity express = AppRun.next(list, ExpressDetailActivity.class).get();
        LinearLayout parcels = express.findViewById(R.id.layout_express_list);
        assertTrue(waitFor(() -> parcels.getChildCount() == 1, 5000));

        List<String> shown = texts(parcels);
        assertEquals(List.of("承运公司：顺丰速运", "物流单号：SF100200300", "复制", "已签收", "2024-05-03 08:00:00",
                "【顺丰速运】已揽收", "2024-05-02 09:00:00"), shown.subList(0, 7));
        parcels.findViewById(R.id.tv_copy_tracking_no).performClick();
        ClipboardManager clipboard = (ClipboardManager) express.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF100200300", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void unshippedOrderHasNoLogistics() {
        Records.Order o = Orders.order(member, 1, 1, 40);
        clickRowButton(R.id.btn_view_express);
        ExpressDetailActivity express = AppRun.next(list, ExpressDetailActivity.class).get();
        assertTrue(waitFor(() -> express.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE, 5000));
        assertEquals("暂无相关物流信息", ShadowToast.getTextOfLatestToast());
        assertEquals(40, o.orderState);
    }

    @Test
    public void commentWithStarsAndTextIsSavedAndTheOrderTurnsCommented() {
        Records.Order o = Orders.order(member, 6, 1, 40);
        clickRowButton(R.id.btn_comment);
        OrderCommentActivity comment = AppRun.next(list, OrderCommentActivity.class).get();
        assertTrue(waitFor(() -> texts(comment.getWindow().getDecorView()).contains("原味夏威夷果"), 5000));

        ((LinearLayout) comment.findViewById(R.id.ll_description_stars)).getChildAt(3).performClick();
        ((EditText) comment.findViewById(R.id.et_content)).setText("颗粒饱满，很香");
        comment.findViewById(R.id.btn_submit).performClick();

        assertTrue(waitFor(comment::isFinishing, 5000));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, o.evaluateState);
        Catalog.Comment saved = MallState.get().catalog.comments.get(MallState.get().catalog.comments.size() - 1);
        assertEquals(6, saved.goodsId);
        assertEquals(4, saved.score);
        assertEquals("颗粒饱满，很香", saved.content);
    }

    @Test
    public void secondCommentIsRefused() {
        Records.Order o = Orders.order(member, 6, 1, 40);
        clickRowButton(R.id.btn_comment);
        OrderCommentActivity comment = AppRun.next(list, OrderCommentActivity.class).get();
        o.evaluateState = 3;
        comment.findViewById(R.id.btn_submit).performClick();
        assertTrue(waitFor(() -> "该订单不能评价".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(!comment.isFinishing());
    }
}
