/*
 * Shows recommended goods as RecyclerView rows with name, price, sales count and an image whose
 * URL is rebuilt against one of the configured image proxy ports. A row tap opens the product
 * detail screen tagged with a recommendation source. Adding to the cart happens inside each row's
 * AddToCartButton, whose change callback is forwarded to the single adapter-level
 * OnCartChangedListener. A private addToCart method builds a cart request over OkHttp: it posts a
 * form body with bearer and access-check headers and moves each result back to the main thread
 * before touching the UI.
 */
package com.calsafen.app.adapter;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.common.CipherUtils;

import com.bumptech.glide.Glide;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.ui.common.AddToCartButton;
import com.calsafen.app.ui.product.ProductDetailActivity;

import helper.Helpers;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import util.UrlUtils;

import org.json.JSONObject;

import shehuang.xinuo.R;

public class RecommendGoodsAdapter extends RecyclerView.Adapter<RecommendGoodsAdapter.ViewHolder> {

    /**
     * Kept as passed and read without a null check, so it must be non-null.
     */
    private List<RecommendGood> goodsList;
    private static final String TAG = "RecommendGoodsAdapter";

    // 购物车状态变化监听器
    public interface OnCartChangedListener {
        void onCartChanged();
    }

    /**
     * Read only when a row's button reports a change, so a listener set after binding still
     * receives later changes.
     */
    private OnCartChangedListener cartChangedListener;

    public RecommendGoodsAdapter(List<RecommendGood> goodsList) {
        this.goodsList = goodsList;
    }

    /**
     * 设置购物车状态变化监听器
     * 当购物车状态发生变化时会回调该监听器
     * 
     * @param listener 购物车状态变化监听器
     */
    public void setOnCartChangedListener(OnCartChangedListener listener) {
        this.cartChangedListener = listener;
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = Helpers.inflate(parent, R.layout.item_goods_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecommendGood good = goodsList.get(position);
        holder.textViewTitle.setText(good.getGoodsName());
        // The price is shown as the raw value, without currency formatting.
        holder.textViewPrice.setText(String.valueOf(good.getGoodsPrice()));
        holder.textViewSales.setText("销量: " + good.getSalesCount());

        // 使用统一的URL处理和图片加载
        String imageUrl = processImageUrl(good.getGoodsImage());

        // 加载商品图片
        Glide.with(holder.itemView.getContext())
                .load(imageUrl)
                .placeholder(2131231258)
                .error(2131231030)
                .into(holder.imageViewGood);

        // The lambda captures this bind's item, and rebinding a recycled holder replaces it, so a
        // tap opens the goods currently shown.
        holder.itemView.setOnClickListener(v -> onRecommendGoodClick(good, v));

        // 使用自定义的AddToCartButton组件，设置当前good数据
        holder.buttonAddToCart.setGood(good);

        // 设置购物车状态变化监听器，转发给外部监听器
        holder.buttonAddToCart.setOnCartChangedListener(() -> {
            // Checked at callback time because the host may never register a listener.
            if (cartChangedListener != null) {
                cartChangedListener.onCartChanged();
            }
        });
    }

    /**
     * Static, so it needs nothing from the adapter. It passes the goods id, null as the third
     * argument, the default product id, and "mine_recommend" as both source strings.
     */
    public static void onRecommendGoodClick(RecommendGood good, View v) {
        // 跳转到商品详情，带来源信息
        ProductDetailActivity.startWithSource(
            v.getContext(),
            good.getGoodsId(),
            null,
            good.getDefaultProductId(),
            "mine_recommend",
            "mine_recommend"
        );
    }

    // 统一的URL处理方法
    private String processImageUrl(String originalImgUrl) {
        // Null or empty input returns an empty string before any configuration is read.
        if (originalImgUrl == null || originalImgUrl.isEmpty()) {
            return "";
        }

        String portStr = Config.getInstance().getEnvProperty("image.proxy.ports");
        // image.proxy.ports is a comma-separated list. Math.random() is below 1, so the index
        // falls in 0 to length-1, and each port is picked with equal chance.
        String[] portsArr = portStr.split(",");
        String port = portsArr[(int) (Math.random() * portsArr.length)];
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        try {
            // Keeps only the protocol and host, dropping any path or port in base.url. If parsing
            // fails, the exception is printed and the raw base.url is used unchanged.
            URL urlObj = new URL(baseUrl);
            baseUrl = urlObj.getProtocol() + "://" + urlObj.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The chosen port appears both after the host and as a query parameter; e.g. ports "81,82"
        // with path "/img/a.png" may yield the base followed by ":82/img/a.png?port=82".
        return baseUrl + ":" + port + originalImgUrl + "?port=" + port;
    }

    private void addToCart(Context context, RecommendGood good, String token, String accessCheck) {
        // With an empty token or access check, the user is told to log in and no request is sent.
        if (token.isEmpty() || accessCheck.isEmpty()) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String path = "/v3/business/front/cart/add";
        String url = UrlUtils.join(baseUrl, path);
        // The access-check header is derived from the relative path, not from the joined URL.
        String accessCheckHeader = CipherUtils.buildAccessCheck(accessCheck, path);

        try {
            MediaType mediaType = MediaType.get("application/x-www-form-urlencoded; charset=utf-8");
            // Form body for one unit of the goods' default product, with distributeId left empty.
            String body = "productId=" + good.getDefaultProductId()
                    + "&number=1"
                    + "&distributeId=";

            // 打印详细的debug日志
            com.bumptech.glide.e_2.o(TAG, "[加购请求] url=" + url);
            com.bumptech.glide.e_2.o(TAG, "[加购请求] body=" + body);
            com.bumptech.glide.e_2.o(TAG, "[加购请求] authorization=***");
            com.bumptech.glide.e_2.o(TAG, "[加购请求] access-check=" + accessCheckHeader);

            RequestBody requestBody = RequestBody.create(body, mediaType);

            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(requestBody);
            builder.header("accept", "*/*");
            builder.header("accept-language", "zh-CN,zh;q=0.9");
            builder.header("content-type", "application/x-www-form-urlencoded;charset=utf-8");
            builder.header("authorization", "Bearer " + token);
            builder.header("access-check", accessCheckHeader);

            // enqueue runs the request off the calling thread, and OkHttp delivers both callbacks
            // on a background thread. That is why each outcome is posted through a Handler on the
            // main looper before any UI work.
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "[加购响应] 网络异常: " + e.getMessage(), e);
                    new Handler(Looper.getMainLooper()).post(new ContextPayloadRunnable(context, e, 1));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A response body can be read only once, so it is turned into a string here
                    // and reused for both the error parsing and the output; a missing body becomes
                    // an empty string.
                    String resp = response.body() != null ? response.body().string() : "";
                    com.bumptech.glide.e_2.o(TAG, "[加购响应] code=" + response.code() + ", body=" + resp);

                    // Any 2xx status counts as success without the body being inspected.
                    if (response.isSuccessful()) {
                        new Handler(Looper.getMainLooper()).post(new AdapterActionRunnable(1, context));
                    } else {
                        String msg = "添加失败";
                        try {
                            // On an error status, the server's msg field is shown when the body is
                            // JSON with that key; otherwise the default failure text stays.
                            JSONObject json = new JSONObject(resp);
                            msg = json.optString("msg", "添加失败");
                        } catch (Exception ignored) {
                        }
                        String finalMsg = msg;
                        new Handler(Looper.getMainLooper()).post(new ContextPayloadRunnable(context, finalMsg, 0));
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while building the request, such as an unusable URL or media type,
            // and reports them on the calling thread.
            Log.e(TAG, "[加购异常] 参数错误: " + e.getMessage(), e);
            Toast.makeText(context, "参数错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewGood;
        TextView textViewTitle;
        TextView textViewSales;
        TextView textViewPrice;
        AddToCartButton buttonAddToCart;  // 自定义的加购按钮组件

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewGood = itemView.findViewById(R.id.imageViewGood);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewSales = itemView.findViewById(R.id.textViewSales);
            textViewPrice = itemView.findViewById(R.id.textViewPrice);
            buttonAddToCart = itemView.findViewById(R.id.buttonAddToCart);
        }
    }
}
