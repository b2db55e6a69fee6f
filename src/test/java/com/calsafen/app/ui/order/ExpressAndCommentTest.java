package com.calsafen.app.ui.order;

import static com.calsafen.app.AppRun.texts;
import static com.calsafen.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallState;
import com.calsafen.stub.Records;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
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
    public void commentWithStarsTextAndPictureIsSavedAndTheOrderTurnsCommented() throws Exception {
        Records.Order o = Orders.order(member, 6, 1, 40);
        clickRowButton(R.id.btn_comment);
        OrderCommentActivity comment = AppRun.next(list, OrderCommentActivity.class).get();
        assertTrue(waitFor(() -> texts(comment.getWindow().getDecorView()).contains("原味夏威夷果"), 5000));

        ((LinearLayout) comment.findViewById(R.id.ll_description_stars)).getChildAt(3).performClick();
        RecyclerView images = comment.findViewById(R.id.rv_images);
        shadowOf(comment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        images.getChildAt(0).performClick();
        Intent pick = shadowOf(comment).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Photos.file = new File(comment.getCacheDir(), "photo.png");
        Files.write(Photos.file.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Robolectric.setupContentProvider(Photos.class, "photos");
        shadowOf(comment).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos/1")));
        assertTrue(waitFor(() -> images.getAdapter().getItemCount() == 2, 5000));
        ((EditText) comment.findViewById(R.id.et_content)).setText("颗粒饱满，很香");
        comment.findViewById(R.id.btn_submit).performClick();

        assertTrue(waitFor(comment::isFinishing, 5000));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, o.evaluateState);
        Catalog.Comment saved = MallState.get().catalog.comments.get(MallState.get().catalog.comments.size() - 1);
        assertEquals(6, saved.goodsId);
        assertEquals(4, saved.score);
        assertEquals("颗粒饱满，很香", saved.content);
        assertTrue(saved.images.get(0).matches("/images/evaluate-\\d+\\.png"));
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

    /** The gallery: a picked photo's file path (its _data column); its content can't be opened for display here. */
    public static class Photos extends ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {file.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
