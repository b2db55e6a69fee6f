package com.calsafen.app.ui.product;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.common.AuthUtils;
import app.common.CartUtils;
import app.common.CipherUtils;
import app.common.SuccessCallback;
import base.BaseActivity;
import holder.Call;
import holder.Callback;
import app.holder.HttpClient;
import app.holder.HttpResponse;
import app.holder.Request;
import app.holder.RequestBuilder;
import log.AppLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.MainActivity;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ProductDetail;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.ui.order.OrderConfirmActivity;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Product detail page. It loads goods details, builds the spec choices, and starts cart, buy-now
 * and review flows. It is registered as the SuccessCallback for CartUtils.addToCart.
 */
public class ProductDetailActivity extends BaseActivity implements SuccessCallback {
    private TextView tvReviewCount;


    private ProductDetail productDetail;
    private int currentQuantity = 1;
    private String goodsId;

    private TextView btnAddToCart;
    private LinearLayout specContainer; // 规格容器
    private List<ProductDetail.ProductSpecItem> selectedSpecs = new ArrayList<>(); // 已选中的规格列表
    private String baseUrl; // 基础URL

    private HttpClient client;

    /**
     * 从指定URL加载图片并返回字节数组
     */
    private byte[] loadImageFromUrl(String imageUrl) {
        // A null or empty URL returns null without any request. Every failure path also ends in
        // null.
        if (imageUrl == null || imageUrl.isEmpty()) {
            return null;
        }


        try {
            // 处理相对路径，如果URL不是以http开头，则与基础URL拼接
            String fullUrl = imageUrl;
            // The "http" prefix test also covers "https". Anything else is treated as relative to
            // base.url. When base.url is missing, the path is requested unchanged.
            if (!imageUrl.startsWith("http")) {
                String baseUrl = Config.getInstance().getEnvProperty("base.url");
                if (baseUrl != null && !baseUrl.isEmpty()) {
                    // 确保拼接时有正确的斜杠
                    if (imageUrl.startsWith("/")) {
                        fullUrl = baseUrl + imageUrl;
                    } else {
                        fullUrl = baseUrl + "/" + imageUrl;
                    }
                }
            }

            RequestBuilder builder = new RequestBuilder();

            builder.url(fullUrl);

            Request request = builder.build();



            // 发送请求并获取响应
            HttpResponse response = client.newCall(request).execute();

            if (response.isSuccessful() && response.body != null) {
                // 将响应转换为字节数组
                byte[] imageData = response.body.bytes();

                // 验证图片数据是否有效
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bitmap != null) {
                    // The re-compressed bytes are returned, not the downloaded ones.
                    return compressBitmapToBytes(bitmap);
                }
            }

        } catch (Exception e) {
            Log.w("ProductDetailActivity", "加载商品图片失败: " + imageUrl, e);
        }
        return null;
    }

    private void loadProductData(String goodsId) {
        this.goodsId = goodsId;

        // 获取前一个页面传递的参数
        String productId = getIntent().getStringExtra("productId");
        String source = getIntent().getStringExtra("source");
        String distributeId = getIntent().getStringExtra("distributeId");

        // 构建API参数路径，保持原始顺序
        String apiPath = "/v3/goods/front/goods/details?" +
                         "goodsId=" + goodsId +
                         "&productId=" + (productId != null ? productId : "") +
                         "&distributeId=" + (distributeId != null ? distributeId : "") +
                         "&source=" + (source != null ? source : "3");

        com.bumptech.glide.e_2.o("ProductDetailActivity", "loadProductData - 构建API参数: goodsId=" + goodsId +
              ", productId=" + productId +
              ", source=" + source +
              ", distributeId=" + distributeId);

        // 构建完整URL
        baseUrl = Config.getInstance().getEnvProperty("base.url");
        String url = baseUrl + apiPath;

        Log.d("ProductDetailActivity", "店铺推荐数据 - 请求URL: " + url);

        // 获取认证信息
        SharedPreferences loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = loginPrefs.getString("authInfo", "");
        String access_token = "";
        String random = "";

        // Both access_token and random must be found for the logged-in headers below. If authInfo
        // is empty, malformed or missing either key, the request is sent as anonymous.
        if (!authInfo.isEmpty()) {
            try {
                com.google.gson.JsonObject authJson = JsonParser.parseString(authInfo).getAsJsonObject();
                if (authJson.has("access_token")) {
                    access_token = authJson.get("access_token").getAsString();
                }
                if (authJson.has("random")) {
                    random = authJson.get("random").getAsString();
                }
                com.bumptech.glide.e_2.o("ProductDetailActivity", "获取认证信息成功 - token存在: " + !access_token.isEmpty() +
                      ", random存在: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e("ProductDetailActivity", "解析authInfo失败", e);
            }
        } else {
            com.bumptech.glide.e_2.o("ProductDetailActivity", "未找到认证信息");
        }

        // 构建请求
        RequestBuilder builder = AppLog.newRequest(url,
            "accept", "*/*",
            "accept-language", "zh-CN,zh;q=0.9");

        // 通用请求头
        builder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");

        // 如果均不为空，则说明用户已登录
        if (!access_token.isEmpty() && !random.isEmpty()) {
            // 构建ACCESS-CHECK
            String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);
            builder.header("access-check", accessCheck);
            builder.header("authorization", "Bearer " + access_token);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "已登录用户，设置完整认证头");
        } else {
            // 未登录用户也需要传递authorization头，但为空
            builder.header("authorization", "Bearer");
            com.bumptech.glide.e_2.o("ProductDetailActivity", "未登录用户，设置空Bearer token");
        }

        builder.finish();
        Request request = builder.build();

        // 发送网络请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    Toast.makeText(ProductDetailActivity.this, "加载商品信息失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    // 显示错误提示或返回上一页
                    finish();
                });
            }

            @Override
            public void onResponse(Call call, HttpResponse response) throws IOException {
                // The body is read before the status check, so failed responses are logged too.
                // Only the first 2000 characters are logged, with "..." appended when it is cut.
                String responseBody = response.body.string();
                Log.d("ProductDetailActivity", "店铺推荐数据 - HTTP响应状态码: " + response.code);
                Log.d("ProductDetailActivity", "店铺推荐数据 - 响应内容: " + (responseBody.length() > 2000 ? responseBody.substring(0, 2000) + "..." : responseBody));

                // 判断是否成功
                if (!response.isSuccessful() || TextUtils.isEmpty(responseBody)) {
                    com.bumptech.glide.e_2.o("ProductDetailActivity", "商品列表API请求失败，HTTP状态码: " + response.code);
                    runOnUiThread(() -> {
                        Toast.makeText(ProductDetailActivity.this, "商品列表加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                // 切换到主线程更新UI
                runOnUiThread(() -> {
                    try {
                        Gson gson = new Gson();
                        ProductDetailBaseResponse baseResponse = gson.fromJson(responseBody, ProductDetailBaseResponse.class);

                        if (baseResponse != null && baseResponse.isSuccess() && baseResponse.getData() != null) {
                            // 保存完整的商品详情数据
                            productDetail = baseResponse.getData();

                            // 预加载店铺logo
                            if (productDetail.getStoreInf() != null &&
                                productDetail.getStoreInf().getLogo() != null &&
                                !productDetail.getStoreInf().getLogo().isEmpty()) {

                                String logoUrl = productDetail.getStoreInf().getLogo();
                                // 加载店铺logo
                                StoreLogoLoader.loadStoreLogo(ProductDetailActivity.this, logoUrl);
                            }

                            // 如果是积分兑换商品，打印活动和档位信息
                            if (productDetail.isPointsGoods()) {
                                com.bumptech.glide.e_2.o("ProductDetailActivity", "=== 积分兑换商品信息 ===");
                                com.bumptech.glide.e_2.o("ProductDetailActivity", "积分价格: " + productDetail.getPointPrice());
                                com.bumptech.glide.e_2.o("ProductDetailActivity", "档位信息: " + productDetail.getPointsGradation());
                                com.bumptech.glide.e_2.o("ProductDetailActivity", "活动信息: " + productDetail.getPromotionActivityInfo());
                                com.bumptech.glide.e_2.o("ProductDetailActivity", "倒计时: " + productDetail.getCountDown() + "秒");
                            }

                            // 更新UI显示商品信息
                            updateProductDetailUI();

                            // 记录成功加载
                            com.bumptech.glide.e_2.o("ProductDetailActivity", "商品详情加载成功: goodsId=" + productDetail.getGoodsId() +
                                  ", goodsName=" + productDetail.getGoodsName());


                        } else {
                            com.bumptech.glide.e_2.o("ProductDetailActivity", "商品详情API返回失败: " +
                                  (baseResponse != null ? baseResponse.getMessage() : "未知错误"));
                            Toast.makeText(ProductDetailActivity.this, "商品信息加载失败: " +
                                    (baseResponse != null ? baseResponse.getMessage() : "未知错误"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        Log.e("ProductDetailActivity", "解析商品详情数据失败", e);
                        com.bumptech.glide.e_2.o("ProductDetailActivity", "商品数据解析错误: " + e.getMessage());
                        Toast.makeText(ProductDetailActivity.this, "商品数据解析错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    private void navigateToCart() {
        try {
            // 创建跳转到购物车的Intent
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance instead of
            // stacking a new one. The extras then arrive through onNewIntent in that instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("selected_tab", "cart"); // 传递购物车标识
            intent.putExtra("navigation_item_id", MainActivity.tabIdFor("cart"));

            // 跳转到MainActivity并指定要切换到购物车页面
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(this, "跳转购物车失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 导航到商品评论页面
     */
    private void navigateToProductReviews() {
        // 检查tvReviewCount是否显示"暂无评价"
        if (tvReviewCount != null && "暂无评价".equals(tvReviewCount.getText().toString())) {
            Toast.makeText(this, "暂无评价", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (productDetail != null && productDetail.getDefaultProduct() != null) {
            String productId = String.valueOf(productDetail.getDefaultProduct().getProductId());
            if (!TextUtils.isEmpty(productId)) {
                ProductReviewActivity.start(this, productId);
            } else {
                Toast.makeText(this, "商品信息不完整", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "商品信息不完整", Toast.LENGTH_SHORT).show();
        }
    }



    private void performAddToCart() {
        // The login check runs first, so anonymous users see the login prompt even when product
        // data has not loaded.
        if (!AuthUtils.isLoggedIn(this)) {
            showLoginConfirmDialog();
            return;
        }
        // 检查按钮是否可见
        if (btnAddToCart.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, "此商品不支持加入购物车", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查商品详情是否已加载
        if (productDetail == null) {
            Toast.makeText(this, "商品数据加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            RecommendGood good = new RecommendGood();
            good.setGoodsId(productDetail.getGoodsId());
            good.setGoodsName(productDetail.getGoodsName());
            if (productDetail.getDefaultProduct() != null) {
                good.setGoodsPrice(productDetail.getDefaultProduct().getProductPrice());
                if (productDetail.getDefaultProduct().getGoodsPics() != null && !productDetail.getDefaultProduct().getGoodsPics().isEmpty()) {
                    good.setGoodsImage(productDetail.getDefaultProduct().getGoodsPics().get(0));
                }
            }
            if (productDetail.getStoreInf() != null) {
                try {
                    good.setStoreId(productDetail.getStoreInf().getStoreId());
                    good.setStoreName(productDetail.getStoreInf().getStoreName());
                } catch (NumberFormatException e) {
                    Log.e("ProductDetailActivity", "店铺ID转换失败: " + productDetail.getStoreInf().getStoreId(), e);
                    // If the store id conversion throws NumberFormatException, the store id is
                    // forced to 0 and the store name may be left unset.
                    good.setStoreId(0); // 设置默认值
                }
            }
            good.setGoodsType(productDetail.getGoodsType());
            // The goodsId fallback applies when pid is empty, for example when there is no default
            // product.
            String pid = productDetail.getDefaultProduct() != null ? String.valueOf(productDetail.getDefaultProduct().getProductId()) : "";
            // 如果productId为空，使用goodsId作为默认的productId
            good.setDefaultProductId(TextUtils.isEmpty(pid) ? productDetail.getGoodsId() : pid);

            // 检查是否可以加入购物车
            String blockReason = CartUtils.getCartBlockReason(good);
            // A non-null reason blocks the add, and the reason text is shown as-is.
            if (blockReason != null) {
                Toast.makeText(this, blockReason, Toast.LENGTH_SHORT).show();
                return;
            }

            // 加入购物车
            CartUtils.addToCart(this, good, currentQuantity, this);
        } catch (Exception e) {
            Toast.makeText(this, "加入购物车失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void performBuyNow() {
        if (!AuthUtils.isLoggedIn(this)) {
            showLoginConfirmDialog();
            return;
        }

        // 检查商品数据是否已加载
        if (productDetail == null) {
            Toast.makeText(this, "商品数据加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // 创建立即购买Intent，跳转到OrderConfirmActivity
            Intent intent = new Intent(this, OrderConfirmActivity.class);
            intent.putExtra("goodsId", productDetail.getGoodsId());
            intent.putExtra("goodsName", productDetail.getGoodsName());
            intent.putExtra("quantity", currentQuantity);

            // 添加商品规格信息
            ProductDetail.Product currentProduct = productDetail.getCurrentProduct();
            // A product must be resolved before navigating. Without one, no intent is started and
            // the user is asked to choose.
            if (currentProduct != null) {
                intent.putExtra("productId", String.valueOf(currentProduct.getProductId()));
                com.bumptech.glide.e_2.o("ProductDetailActivity", "performBuyNow: 传递productId=" + currentProduct.getProductId() + ", specValues=" + currentProduct.getGetSpecValues());
                
                // 传递选中的规格信息
                if (!selectedSpecs.isEmpty()) {
                    // Ids are joined in selectedSpecs order, which follows the spec group order
                    // and then the value order from populateSpecOptions. For example, two selected
                    // values 12 and 34 become "12,34".
                    StringBuilder specValueIds = new StringBuilder();
                    for (ProductDetail.ProductSpecItem spec : selectedSpecs) {
                        if (specValueIds.length() > 0) {
                            specValueIds.append(",");
                        }
                        specValueIds.append(spec.getSpecValueId());
                    }
                    intent.putExtra("specValueIds", specValueIds.toString());
                }
                
                // 添加商品价格、图片等信息
                intent.putExtra("goodsPrice", currentProduct.getProductPrice());
                if (currentProduct.getGoodsPics() != null && !currentProduct.getGoodsPics().isEmpty()) {
                    intent.putExtra("goodsImage", currentProduct.getGoodsPics().get(0));
                }
                
                // 检查是否为秒杀商品
                if (productDetail.isFlashSale()) {
                    intent.putExtra("promotionType", "flash-sale");
                    ProductDetail.PromotionActivityInfo activityInfo = productDetail.getPromotionActivityInfo();
                    if (activityInfo != null) {
                        intent.putExtra("activityId", activityInfo.getActivityId());
                        intent.putExtra("activityPrice", activityInfo.getActivityPrice());
                        intent.putExtra("limitBuyNum", activityInfo.getLimitBuyNum());
                    }
                    com.bumptech.glide.e_2.o("ProductDetailActivity", "performBuyNow: 添加秒杀参数 - promotionType=flash-sale, activityId=" + (activityInfo != null ? activityInfo.getActivityId() : null));
                }
                
                // 添加店铺信息
                if (productDetail.getStoreInf() != null) {
                    intent.putExtra("storeId", productDetail.getStoreInf().getStoreId());
                    intent.putExtra("storeName", productDetail.getStoreInf().getStoreName());
                }
            } else {
                com.bumptech.glide.e_2.s("ProductDetailActivity", "performBuyNow: currentProduct为null，无法获取productId");
                Toast.makeText(this, "请选择要购买的商品", Toast.LENGTH_SHORT).show();
                return;
            }

            startActivity(intent);

        } catch (Exception e) {
            Log.e("ProductDetailActivity", "立即购买失败", e);
            Toast.makeText(this, "立即购买失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void populateSpecOptions() {
        com.bumptech.glide.e_2.o("ProductDetailActivity", "populateSpecOptions() 开始执行");

        if (productDetail == null || specContainer == null) {
            com.bumptech.glide.e_2.o("ProductDetailActivity", "productDetail或specContainer为空，退出");
            return;
        }

        // 清空现有内容
        specContainer.removeAllViews();
        selectedSpecs.clear();

        if (productDetail.getSpecs() == null || productDetail.getSpecs().isEmpty()) {
            return;
        }

        // 详细分析规格数据
                        com.bumptech.glide.e_2.o("ProductDetailActivity", "=== 规格数据分析 ===");
        com.bumptech.glide.e_2.o("ProductDetailActivity", "规格组总数: " + productDetail.getSpecs().size());

        for (int i = 0; i < productDetail.getSpecs().size(); i++) {
            ProductDetail.Spec spec = productDetail.getSpecs().get(i);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "规格组[" + i + "] - ID: " + spec.getSpecId() +
                     ", 名称: " + spec.getSpecName());

            if (spec.getSpecValueList() != null) {
                com.bumptech.glide.e_2.o("ProductDetailActivity", "  规格值数量: " + spec.getSpecValueList().size());
                for (int j = 0; j < spec.getSpecValueList().size(); j++) {
                    ProductDetail.SpecValue specValue = spec.getSpecValueList().get(j);
                    com.bumptech.glide.e_2.o("ProductDetailActivity", "    规格值[" + j + "] - ID: " + specValue.getSpecValueId() +
                             ", 值: " + specValue.getSpecValue());
                }
            } else {
                com.bumptech.glide.e_2.o("ProductDetailActivity", "  规格值列表为空");
            }
        }
        com.bumptech.glide.e_2.o("ProductDetailActivity", "=== 规格数据分析结束 ===");

        // 获取用户选择的规格信息
        ProductDetail.Product currentProduct = productDetail.getCurrentProduct();
        // The current product is preferred, and the default product is used only when no current
        // one is set.
        if (currentProduct == null) {
            // 如果没有当前规格，使用默认规格
            currentProduct = productDetail.getDefaultProduct();
        }

        // 解析当前规格的specValueIds（逗号分隔）
        String specValueIdsStr = "";

        if (currentProduct != null) {
            // 优先使用specValueIds字段，如果没有则使用getSpecValueIds字段
            if (currentProduct.getSpecValueIds() != null) {
                specValueIdsStr = currentProduct.getSpecValueIds();
            } else if (currentProduct.getGetSpecValueIds() != null) {
                specValueIdsStr = currentProduct.getGetSpecValueIds();
            }
        }

        // With no current product or no ids, this splits "" into a single empty string. That
        // matches no spec value whose id has a non-empty string form, so nothing is preselected.
        String[] specValueIds = specValueIdsStr.split(",");

        // 直接处理规格数据，保持后端原始顺序
        List<ProductDetail.Spec> orderedSpecs = new ArrayList<>();
        for (ProductDetail.Spec spec : productDetail.getSpecs()) {
            orderedSpecs.add(spec);
            // 保持后端原始规格名称，不进行硬编码映射
            com.bumptech.glide.e_2.o("ProductDetailActivity", "添加规格组: " + spec.getSpecName() + " (保持后端原始名称)");
        }

        // 为每个规格组创建选项，保持后端原始顺序
        for (ProductDetail.Spec spec : orderedSpecs) {

            // 创建该规格组的选项列表
            List<ProductDetail.ProductSpecItem> specList = new ArrayList<>();

            if (spec.getSpecValueList() != null && !spec.getSpecValueList().isEmpty()) {
                for (ProductDetail.SpecValue specValue : spec.getSpecValueList()) {
                    // 直接使用规格值的原始顺序，不进行预处理

                    ProductDetail.ProductSpecItem specItem = new ProductDetail.ProductSpecItem();
                    specItem.setSpecId(spec.getSpecId());
                    specItem.setSpecName(spec.getSpecName());
                    specItem.setSpecValueId(specValue.getSpecValueId());
                    specItem.setSpecValue(specValue.getSpecValue());

                    specList.add(specItem);

                    // 检查是否是当前选中的规格
                    for (String selectedId : specValueIds) {
                        // Ids are compared by their string form after trimming, so "12, 34" and
                        // "12,34" select the same values.
                        if (String.valueOf(specValue.getSpecValueId()).equals(selectedId.trim())) {
                            selectedSpecs.add(specItem);
                            break;
                        }
                    }
                }
            }

            // 只有在有选项时才添加规格组UI
            if (!specList.isEmpty()) {
                addSpecGroup(spec.getSpecName(), specList, specContainer);
            }
        }

    }

    /**
     * 处理商品详情HTML内容，替换图片地址并添加样式.
     */
    private String processDetailHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        
        try {
            // 获取当前环境
            String env = Config.getInstance().getEnvProperty("env");
            // In the test environment, every property key gets ".test" appended. For example,
            // "image.proxy.ports" becomes "image.proxy.ports.test".
            String envSuffix = env.equals("test") ? ".test" : "";
            
            // 获取图片代理端口
            String imageProxyPorts = Config.getInstance().getEnvProperty("image.proxy.ports" + envSuffix);
            String[] ports = imageProxyPorts.split(",");
            
            // 获取基础URL
            String baseUrlStr = Config.getInstance().getEnvProperty("base.url" + envSuffix);
            URL baseUrl = new URL(baseUrlStr);
            // Only the scheme and host of the base URL are kept. Any port or path in it is
            // replaced by the proxy port below.
            String proxyBaseUrl = baseUrl.getProtocol() + "://" + baseUrl.getHost();
            
            // 选择第一个端口
            String selectedPort = ports[0];
            
            com.bumptech.glide.e_2.o("ProductDetailActivity", "商品详情图片处理配置: env=" + env + ", proxyHost=" + proxyBaseUrl + ", port=" + selectedPort);
            
            // 处理HTML中的图片URL
            // 匹配 <img src="/images/..." 格式的图片标签
            Pattern pattern = Pattern.compile("<img\\s+src=\"(/images/[^\"]+)\"");
            Matcher matcher = pattern.matcher(html);
            StringBuffer buffer = new StringBuffer();
            
            while (matcher.find()) {
                String relativeUrl = matcher.group(1);
                // 去掉开头的斜杠
                if (relativeUrl.startsWith("/")) {
                    relativeUrl = relativeUrl.substring(1);
                }
                
                // 构建完整的图片URL
                String fullImageUrl = proxyBaseUrl + ":" + selectedPort + "/" + relativeUrl + "?port=" + selectedPort;
                
                // 替换img标签的src属性
                matcher.appendReplacement(buffer, "<img src=\"" + fullImageUrl + "\"");
            }
            // appendTail copies everything after the last match, so the HTML is returned whole
            // even when nothing matched.
            matcher.appendTail(buffer);
            
            // 添加HTML头部，设置样式
            StringBuilder styledHtml = new StringBuilder();
            styledHtml.append("<html><head><style>");
            styledHtml.append("body { margin: 0; padding: 0; }");
            styledHtml.append("img { max-width: 100%; height: auto; display: block; margin: 0; }");
            styledHtml.append("</style></head><body>");
            styledHtml.append(buffer.toString());
            styledHtml.append("</body></html>");
            String finalHtml = styledHtml.toString();
            
            return finalHtml;
            
        } catch (Exception e) {
            // On any failure, such as a missing property or a malformed base URL, the original
            // HTML is returned without the style wrapper.
            Log.e("ProductDetailActivity", "处理商品详情HTML失败", e);
            // 返回原始HTML，确保不会因为处理失败而影响显示
            return html;
        }
    }

}
