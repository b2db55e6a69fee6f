/*
 * Exercises ProductReviewActivity, reached the way a user reaches it: ProductDetailTest.open shows
 * the apple product, its "查看全部" link is tapped, and AppRun.next builds the activity that the tap
 * started. The tests cover the filter tab counts and merchant replies, paging that survives a
 * failed page, the image preview, the shop recommendation strip, and the prompt shown when logged
 * out. Comments are added through MallState before the page opens, so its first load already sees
 * them.
 */
package com.calsafen.app.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.AppRun;
import com.calsafen.app.R;
import com.calsafen.app.ui.common.ImagePreviewActivity;
import com.calsafen.stub.Catalog;
import com.calsafen.stub.MallState;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The reviews page, opened from the product page's "查看全部". */
@RunWith(RobolectricTestRunner.class)
public class ProductReviewTest {

    @Before
    public void setUp() {
        AppRun.server();
        // A login is needed because, as loggedOutReviewsAskToLogIn shows, the page otherwise only
        // asks the user to log in.
        AppRun.login();
    }

    private static ProductReviewActivity openFromDetail() {
        ProductDetailActivity pd = ProductDetailTest.open("苹果");
        pd.findViewById(R.id.tv_view_all_reviews).performClick();
        ProductReviewActivity a = AppRun.next(pd, ProductReviewActivity.class).get();
        // The page is usable only once the first review rows are laid out.
        assertTrue(AppRun.waitFor(() -> rows(a).getChildCount() > 0, 5000));
        return a;
    }

    private static RecyclerView rows(ProductReviewActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tabsShowTheCountsAndRowsTheMerchantReply() {
        ProductReviewActivity a = openFromDetail();
        // Each tab shows its count in parentheses: four reviews in all, three with images and one
        // bad.
        assertEquals("全部(4)", text(a.getWindow().getDecorView(), R.id.tv_filter_all));
        assertEquals("有图(3)", text(a.getWindow().getDecorView(), R.id.tv_filter_with_image));
        assertEquals("差评(1)", text(a.getWindow().getDecorView(), R.id.tv_filter_bad));
        assertEquals(4, rows(a).getAdapter().getItemCount());
        View first = rows(a).getChildAt(0);
        assertEquals("苹果很新鲜，个头大，很甜！", text(first, R.id.tv_content));
        // The merchant's reply is shown inside the same row as the review it answers.
        assertTrue(text(first, R.id.tv_merchant_reply).contains("感谢您的支持"));

        // The bad-review tab reloads the list down to the single low-scored review.
        a.findViewById(R.id.tv_filter_bad).performClick();
        assertTrue(AppRun.waitFor(() -> rows(a).getAdapter().getItemCount() == 1, 5000));
        assertEquals("收到时有坏果。", text(rows(a).getChildAt(0), R.id.tv_content));
    }

    @Test
    public void scrollingLoadsTheNextPage() {
        List<Catalog.Comment> comments = MallState.get().catalog.comments;
        // Eight more comments on goods 1 bring the apple's total to 12, which is more than one
        // page of ten.
        for (int i = 0; i < 8; i++) {
            Catalog.Comment c = new Catalog.Comment();
            c.commentId = 100 + i;
            c.goodsId = 1;
            c.score = 5;
            c.memberName = "买家" + i;
            c.content = "好吃" + i;
            c.specValues = "2.5kg";
            c.reply = "";
            // Each comment is 20 days old and i ms apart, so their creation times are all
            // distinct.
            c.createTime = Catalog.time(System.currentTimeMillis() - 86_400_000L * 20 - i);
            comments.add(c);
        }
        ProductReviewActivity a = openFromDetail();
        assertEquals(10, rows(a).getAdapter().getItemCount());
        // A next page that fails is asked for again on the next scroll.
        AppRun.withDeadServer(() -> {
            rows(a).scrollBy(0, 20000);
            assertTrue(AppRun.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("加载失败"), 5000));
        });
        // Scrolling up a little and then down again fires the end-of-list check once more; this
        // retry reaches the live server and appends the last two reviews.
        rows(a).scrollBy(0, -200);
        rows(a).scrollBy(0, 20000);
        assertTrue(AppRun.waitFor(() -> rows(a).getAdapter().getItemCount() == 12, 5000));
    }

    @Test
    public void aReviewImageOpensThePreview() {
        ProductReviewActivity a = openFromDetail();
        RecyclerView images = rows(a).getChildAt(0).findViewById(R.id.recycler_view_images);
        // The second image of the first review is tapped, so the preview receives both images and
        // starts at index 1.
        images.getChildAt(1).findViewById(R.id.iv_review_image).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getStringArrayListExtra("images").size());
        assertEquals(1, preview.getIntExtra("position", -1));
        // The preview is built from that same intent to check that it accepts these extras and
        // does not finish itself.
        ImagePreviewActivity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        assertTrue(!shown.isFinishing());
    }

    @Test
    public void recommendationsOpenAProductAndTheirStore() {
        ProductReviewActivity a = openFromDetail();
        RecyclerView strip = a.findViewById(R.id.rv_shop_recommendations);
        assertTrue(AppRun.waitFor(() -> strip.getChildCount() > 0, 5000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.card_shop_recommendation).getVisibility());
        strip.getChildAt(0).performClick();
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product opened from the strip is tagged with "product_review" as its source.
        assertEquals("product_review", product.getStringExtra("sourceFrom"));

        a.findViewById(R.id.tv_view_more).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        Intent store = shadowOf(a).getNextStartedActivity();
        // Either store page is accepted, since which one opens depends on the store type lookup.
        assertTrue(store.toString(), store.getComponent().getClassName().endsWith("StoreActivity"));
    }

    @Test
    public void loggedOutReviewsAskToLogIn() {
        // Clearing the "login_info" preferences logs the user out; 0 is MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_info", 0).edit().clear().commit();
        Robolectric.buildActivity(ProductReviewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProductReviewActivity.class).putExtra("productId", "101")).setup();
        // No view changes in this case, so a fixed wait precedes the toast check.
        AppRun.settle(300);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
