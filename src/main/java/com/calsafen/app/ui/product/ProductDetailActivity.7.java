package com.calsafen.app.ui.product;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;
import com.google.android.flexbox.FlexboxLayout;
import app.common.ImageLoader;
import app.common.SuccessCallback;
import com.calsafen.app.model.ProductDetail;
import task.PromotionCountdownTask;
import promotion.PromotionUIManager;
import promotion.PromotionUIManagerImpl;
import util.AppLog;
import com.calsafen.app.widget.PriceBannerView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 产品详情页面
 */
public class ProductDetailActivity extends BaseActivity implements SuccessCallback {

    // UI 组件
    private TextView tvProductPrice;
    private TextView tvSelectedSpec;
    private View layoutFlashSale;
    private TextView btnFlashSalePending;
    private TextView btnFlashSaleProcessing;
    private TextView btnFlashSaleEnded;
    private TextView btnAddToCart;
    private TextView btnBuyNow;

    // 促销统一视图与倒计时控制
    private PriceBannerView priceBannerView;
    private long countDownMillis; // 促销倒计时毫秒

    // 规格选择提示弹出窗口相关控件
    private ImageView ivProductImage;
    private TextView tvSelectedSpecsDialog;
    private TextView tvStockInfo;
    private TextView tvLimitBuyInfo;
    private ImageButton btnDecreaseDialog;
    private TextView tvQuantityDialog;
    private ImageButton btnIncreaseDialog;

    // 数据
    private ProductDetail productDetail;
    private int currentQuantity = 1;
    private List<ProductDetail.ProductSpecItem> selectedSpecs = new ArrayList<>();

    // 促销UI管理器
    private PromotionUIManager promotionUIManager;

    /**
     * 更新促销UI（统一入口）
     */
    private void updatePromotionUI(ProductDetail detail){
        // 刷新价格横幅
        if (priceBannerView != null) {
            priceBannerView.bindDetail(detail);
        }
        if (promotionUIManager != null) {
            com.bumptech.glide.e_2.o("ProductDetailActivity", "使用促销管理器更新UI: " + promotionUIManager.getClass().getSimpleName());
            // 由促销管理器刷新界面
            ((PromotionUIManagerImpl) promotionUIManager).updatePromotionInfo(detail);
            ((PromotionUIManagerImpl) promotionUIManager).updateActionButtons(detail);
            // The countDownMillis copy is only done when the manager is of the implementation
            // type.
            if (promotionUIManager instanceof PromotionUIManagerImpl) {
                // 记录倒计时毫秒
                ((PromotionUIManagerImpl) promotionUIManager).countDownMillis = this.countDownMillis;
            }
            // 状态不为2时重新开始倒计时
            if (detail.getPromotionActivityInfo().getStatus() != 2) {
                // Any pending countdown is removed from the handler before a new one is posted, so
                // repeated updates do not leave two tasks ticking at once.
                if (((PromotionUIManagerImpl) promotionUIManager).countdownTask != null) {
                    ((PromotionUIManagerImpl) promotionUIManager).handler.removeCallbacks(((PromotionUIManagerImpl) promotionUIManager).countdownTask);
                }
                ((PromotionUIManagerImpl) promotionUIManager).handler.post(
                        ((PromotionUIManagerImpl) promotionUIManager).countdownTask = new PromotionCountdownTask(4, (PromotionUIManagerImpl) promotionUIManager)
                );
            }
        } else {
            // 非促销商品，显示普通按钮
            com.bumptech.glide.e_2.o("ProductDetailActivity", "非促销商品，显示普通按钮");
            // Only layoutFlashSale is null-checked here; the flash-sale and cart buttons must
            // already be bound before this branch runs.
            if (layoutFlashSale != null) layoutFlashSale.setVisibility(View.GONE);
            btnFlashSalePending.setVisibility(View.GONE);
            btnFlashSaleProcessing.setVisibility(View.GONE);
            btnFlashSaleEnded.setVisibility(View.GONE);
            btnAddToCart.setVisibility(View.VISIBLE);
            btnBuyNow.setVisibility(View.VISIBLE);
            stopCountDown();
        }
    }
    /**
     * 更新数量按钮的启用状态
     */
    private void updateQuantityButtonState() {
        if (productDetail == null || btnDecreaseDialog == null || btnIncreaseDialog == null) {
            return;
        }

        // 获取当前商品
        ProductDetail.Product currentProduct = productDetail.getCurrentProduct();
        if (currentProduct == null) {
            currentProduct = productDetail.getDefaultProduct();
        }

        // The cap is held in a long so limit and stock can be combined with Math.min before the
        // single narrowing cast below; the result never exceeds 99, so the cast cannot overflow.
        long maxQuantityLong = Integer.MAX_VALUE; // 默认使用int的最大值

        // 应用限购数量限制
        if (productDetail.getPromotionActivityInfo() != null &&
            productDetail.getPromotionActivityInfo().getLimitBuyNum() > 0) {
            // 以较小值为准：当前最大值和限购数量
            long limitBuyNum = productDetail.getPromotionActivityInfo().getLimitBuyNum();
            maxQuantityLong = Math.min(maxQuantityLong, limitBuyNum);
        }

        // 应用库存限制
        if (currentProduct != null) {
            int stock = currentProduct.getProductStock();
            // Stock is applied as read, so a stock of 0 or below makes the maximum 0 or negative
            // and keeps the increase button disabled whatever the quantity.
            maxQuantityLong = Math.min(maxQuantityLong, stock);
        }

        // 最大数量上限为99
        final int MAX_QUANTITY_LIMIT = 99;
        // Three caps apply, and the smallest wins: promotion limit (only when above 0), stock of
        // the current or default product, and 99. For example, limit 5, stock 3 gives 3; no limit
        // and stock 500 gives 99.
        int maxQuantity = (int) Math.min(maxQuantityLong, MAX_QUANTITY_LIMIT);

        // 更新减少按钮状态
        boolean canDecrease = currentQuantity > 1;
        btnDecreaseDialog.setEnabled(canDecrease);
        btnDecreaseDialog.setAlpha(canDecrease ? 1.0f : 0.5f);

        // 更新增加按钮状态
        boolean canIncrease = currentQuantity < maxQuantity;
        btnIncreaseDialog.setEnabled(canIncrease);
        btnIncreaseDialog.setAlpha(canIncrease ? 1.0f : 0.5f);
    }

    /**
     * 更新已选规格显示
     */
    private void updateSelectedSpecDisplay() {
        // 如果selectedSpecs为空但productDetail中有规格信息，则尝试从productDetail中获取规格内容
        if (selectedSpecs.isEmpty() && productDetail != null &&
            productDetail.getSpecs() != null && !productDetail.getSpecs().isEmpty()) {

            // 尝试从productDetail中获取规格内容
            StringBuilder specText = new StringBuilder();
            boolean first = true;

            // 遍历所有规格，取每个规格的第一个规格值
            for (ProductDetail.Spec spec : productDetail.getSpecs()) {
                if (spec.getSpecValueList() != null && !spec.getSpecValueList().isEmpty()) {
                    if (!first) {
                        specText.append(", ");
                    }
                    specText.append(spec.getSpecValueList().get(0).getSpecValue());
                    first = false;
                }
            }

            // 设置规格显示文本
            tvSelectedSpec.setText(specText.toString());
        } else if (selectedSpecs.isEmpty() && (productDetail == null ||
                  productDetail.getSpecs() == null || productDetail.getSpecs().isEmpty())) {
            // 如果既没有选择的规格，productDetail中也没有规格信息，显示"默认"
            tvSelectedSpec.setText("默认");
        } else {
            // 有已选规格，逐个显示
            StringBuilder specText = new StringBuilder();
            for (int i = 0; i < selectedSpecs.size(); i++) {
                if (i > 0) {
                    specText.append(", ");
                }
                specText.append(selectedSpecs.get(i).getSpecValue());
            }
            tvSelectedSpec.setText(specText.toString());
        }
    }

    /**
     * 更新规格选择弹出窗口的内容
     */
    private void updateSpecDialogContent() {
        if (productDetail == null) {
            return;
        }

        // 获取当前商品（优先使用currentProduct，如果没有则使用defaultProduct）
        ProductDetail.Product currentProduct = productDetail.getCurrentProduct();
        if (currentProduct == null) {
            currentProduct = productDetail.getDefaultProduct();
        }

        // 添加日志，帮助调试商品信息
        AppLog.appendAndLog(new StringBuilder("updateSpecDialogContent - 当前商品信息: productId=")
                .append(currentProduct != null ? (Object) currentProduct.getProductId() : "null")
                .append(", specValues="), currentProduct != null ? currentProduct.getGetSpecValues() : "null", "ProductDetailActivity");

        // 使用ImageLoader设置产品图片
        if (productDetail.getDefaultProduct() != null && productDetail.getDefaultProduct().getGoodsPics() != null && !productDetail.getDefaultProduct().getGoodsPics().isEmpty()) {
            String imageUrl = productDetail.getDefaultProduct().getGoodsPics().get(0);
            ImageLoader.loadProductImage(this, imageUrl, ivProductImage);
        }

        // 设置价格
        if (currentProduct != null) {
            tvProductPrice.setText(String.format("¥%.2f", currentProduct.getProductPrice()));
        }

        // 设置已选规格
        if (tvSelectedSpecsDialog != null && currentProduct != null) {
            // 优先使用specValues字段
            String specValues = currentProduct.getSpecValues();
            // 如果specValues为空，则尝试使用getSpecValues()方法
            if (specValues == null || specValues.isEmpty()) {
                specValues = currentProduct.getGetSpecValues();
            }

            // 如果有值则直接显示
            if (specValues != null && !specValues.isEmpty()) {
                tvSelectedSpecsDialog.setText("已选规格：" + specValues);
            } else {
                tvSelectedSpecsDialog.setText("已选规格：默认");
            }
        }

        // 设置库存信息
        if (tvStockInfo != null && currentProduct != null) {
            tvStockInfo.setText("库存：" + currentProduct.getProductStock());
        }

        // 设置限量购买信息
        if (tvLimitBuyInfo != null) {
            if (productDetail.getPromotionActivityInfo() != null &&
                productDetail.getPromotionActivityInfo().getLimitBuyNum() > 0) {
                int limitBuyNum = productDetail.getPromotionActivityInfo().getLimitBuyNum();
                tvLimitBuyInfo.setText("每人限量 " + limitBuyNum + " 件");
                tvLimitBuyInfo.setVisibility(View.VISIBLE);
            } else {
                tvLimitBuyInfo.setVisibility(View.GONE);
            }
        }

        // 设置数量
        if (tvQuantityDialog != null) {
            tvQuantityDialog.setText(String.valueOf(currentQuantity));
        }

        // 设置规格选项
        populateSpecOptions();

        // 更新数量按钮的启用状态（限购数量限制）
        updateQuantityButtonState();
    }

    /**
     * 更新规格选中状态
     */
    private void updateSpecSelection(ProductDetail.ProductSpecItem selectedSpec, FlexboxLayout specContainer) {
        // 添加日志，帮助调试规格选择过程
        com.bumptech.glide.e_2.o("ProductDetailActivity", "开始更新规格选中状态 - 规格名称: " + selectedSpec.getSpecName() + ", 规格值: " + selectedSpec.getSpecValue());

        // 先从已选规格列表中移除相同规格的项，实现单选逻辑
        Iterator<ProductDetail.ProductSpecItem> iterator = selectedSpecs.iterator();
        // A spec name can hold only one selected value: all earlier items with the same name are
        // removed before the new one is added, which keeps selection single-choice per spec.
        while (iterator.hasNext()) {
            ProductDetail.ProductSpecItem spec = iterator.next();
            if (spec.getSpecName().equals(selectedSpec.getSpecName())) {
                com.bumptech.glide.e_2.o("ProductDetailActivity", "移除同类型规格 - 规格名称: " + spec.getSpecName() + ", 规格值: " + spec.getSpecValue());
                iterator.remove();
            }
        }

        // 添加到已选规格列表中
        selectedSpecs.add(selectedSpec);
        com.bumptech.glide.e_2.o("ProductDetailActivity", "添加新选中规格 - 规格名称: " + selectedSpec.getSpecName() + ", 规格值: " + selectedSpec.getSpecValue() + ", 当前已选规格数量: " + selectedSpecs.size());

        // 遍历容器中的所有按钮，设置选中状态
        for (int i = 0; i < specContainer.getChildCount(); i++) {
            // Every child of the spec container is cast to Button; any other view type placed in
            // it would throw here.
            Button btn = (Button) specContainer.getChildAt(i);

            // 如果按钮文本与当前选中规格值相同，则设置为选中
            if (btn.getText().toString().equals(selectedSpec.getSpecValue())) {
                btn.setSelected(true);
                com.bumptech.glide.e_2.o("ProductDetailActivity", "设置规格按钮选中状态 - 按钮文本: " + btn.getText() + " (已选中)");
            } else {
                btn.setSelected(false);
            }
        }

        // 更新弹出框中的已选规格显示
        updateDialogSelectedSpecDisplay();
        com.bumptech.glide.e_2.o("ProductDetailActivity", "已更新弹出框中的已选规格显示");

        // 更新主页面上的已选规格显示
        updateSelectedSpecDisplay();
        com.bumptech.glide.e_2.o("ProductDetailActivity", "已更新主页面上的已选规格显示");

        // 构建特定顺序的specValueIds字符串
        // 格式：按productDetail.getSpecs()顺序，每个规格优先取已选值，否则取第一个值（多个用逗号分隔）
        StringBuilder specValueIdsBuilder = new StringBuilder();

        // 如果productDetail中没有规格信息，使用selectedSpecs中的specValueId（多个用逗号分隔）
        if (productDetail == null || productDetail.getSpecs() == null) {
            for (int i = 0; i < selectedSpecs.size(); i++) {
                if (i > 0) {
                    specValueIdsBuilder.append(",");
                }
                specValueIdsBuilder.append(selectedSpecs.get(i).getSpecValueId());
            }
        } else {
            // 按productDetail.getSpecs()顺序构建specValueIds
            boolean first = true;
            // Ids follow the order of productDetail.getSpecs(), not the order of selection, so the
            // string is stable. For example, specs [colour, size] with only size 12 chosen and
            // colour's first value 3 give "3,12".
            for (ProductDetail.Spec spec : productDetail.getSpecs()) {
                // 优先从已选规格中查找，确保用户选择的规格优先级最高
                Integer specValueId = null;
                for (ProductDetail.ProductSpecItem item : selectedSpecs) {
                    // Matching is by specId, while the removal loop above matches by specName.
                    if (item.getSpecId() == spec.getSpecId()) {
                        specValueId = item.getSpecValueId();
                        break;
                    }
                }

                // 如果没找到匹配的规格值，再使用默认值
                if (specValueId == null && spec.getSpecValueList() != null && !spec.getSpecValueList().isEmpty()) {
                    specValueId = spec.getSpecValueList().get(0).getSpecValueId();
                }

                // 如果找到了规格值，添加到字符串中
                if (specValueId != null) {
                    if (!first) {
                        specValueIdsBuilder.append(",");
                    }
                    specValueIdsBuilder.append(specValueId);
                    first = false;
                }
            }
        }
        String specValueIds = specValueIdsBuilder.toString();
        // 清除specValueIds中的所有空格
        specValueIds = specValueIds.replace(" ", "");
        AppLog.logConcat("构建规格ID字符串: ", specValueIds, "ProductDetailActivity");

        // 有选中规格时处理，不管是首次还是切换规格
        if (!selectedSpecs.isEmpty()) {
            AppLog.logConcat("规格已更改，开始在本地匹配SKU，specValueIds=", specValueIds, "ProductDetailActivity");
            ProductDetail.Product matchedProduct = null;

        try {
            if (productDetail != null && productDetail.getAllProducts() != null) {
                // 1) 优先在 allProducts 中按 spec 值匹配
                List<ProductDetail.Product> list = productDetail.getAllProducts();
                // 使用统一判断方法获取促销标识
                boolean isPromotion = productDetail.getPromotionActivityInfo() != null;
                for (ProductDetail.Product p : list) {
                    // specValueIds is preferred and getGetSpecValueIds() is the fallback field for
                    // the same data.
                    String ids = p.getSpecValueIds() != null ? p.getSpecValueIds() : p.getGetSpecValueIds();
                    if (ids != null && ids.equals(specValueIds)) {
                        String src = p.getSourceProductId();
                        // When a promotion exists, only SKUs carrying a sourceProductId are
                        // accepted; otherwise only SKUs without one. This keeps promotion and
                        // normal SKUs with identical spec ids apart.
                        if (isPromotion) {
                            if (src != null && !src.isEmpty()) {
                                matchedProduct = p;
                                break;
                            }
                        } else {
                            if (src == null || src.isEmpty()) {
                                matchedProduct = p;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "匹配SKU异常", e);
        }

            // 2) 若未匹配，集合无序兜底：将specValueIds解析为集合并与每个产品ids解析后的集合比较
            if (matchedProduct == null) {
                try {
                    java.util.Set<String> targetSet = new java.util.HashSet<>();
                    for (String s : specValueIds.split(",")) {
                        if (!android.text.TextUtils.isEmpty(s)) targetSet.add(s.trim());
                    }
                    // Unlike the first pass, this pass does not check productDetail or
                    // getAllProducts() for null; a null there throws and is caught below, leaving
                    // matchedProduct null.
                    boolean isPromotion = productDetail.getPromotionActivityInfo() != null;
                    for (ProductDetail.Product p : productDetail.getAllProducts()) {
                        String ids = p.getSpecValueIds() != null ? p.getSpecValueIds() : p.getGetSpecValueIds();
                        if (ids == null) continue;
                        java.util.Set<String> set = new java.util.HashSet<>();
                        for (String s : ids.split(",")) {
                            if (!android.text.TextUtils.isEmpty(s)) set.add(s.trim());
                        }
                        if (targetSet.equals(set)) {
                            String src = p.getSourceProductId();
                            if (isPromotion) {
                                if (src != null && !src.isEmpty()) { matchedProduct = p; break; }
                            } else {
                                if (src == null || src.isEmpty()) { matchedProduct = p; break; }
                            }
                        }
                    }
                    if (matchedProduct != null) {
                        String ids = matchedProduct.getSpecValueIds();
                        com.bumptech.glide.e_2.o("ProductDetailActivity", "使用集合无序匹配命中SKU, ids=" + (ids==null?matchedProduct.getGetSpecValueIds():ids));
                    }
                } catch (Exception e) {
                    Log.e("ProductDetailActivity", "集合匹配兜底异常", e);
                }
            }

            if (matchedProduct != null) {
                // The matched SKU is stored on productDetail before the UI is redrawn, so updateUI
                // sees the new price and stock.
                this.productDetail.setActualProductInfo(matchedProduct);
                String ids = matchedProduct.getSpecValueIds();
                if (ids == null) ids = matchedProduct.getGetSpecValueIds();
                AppLog.appendAndLog(new StringBuilder("本地匹配到SKU: productId=").append(matchedProduct.getProductId())
                        .append(", price=").append(matchedProduct.getProductPrice())
                        .append(", stock=").append(matchedProduct.getProductStock())
                        .append(", specValueIds="), ids, "ProductDetailActivity");
                if (tvProductPrice != null) {
                    tvProductPrice.setText(String.format("¥%.2f", matchedProduct.getProductPrice()));
                }
                if (tvStockInfo != null) {
                    tvStockInfo.setText("库存：" + matchedProduct.getProductStock());
                }
                if (tvSelectedSpecsDialog != null) {
                    String showSpecs = matchedProduct.getSpecValues();
                    if (showSpecs == null) showSpecs = matchedProduct.getGetSpecValues();
                    tvSelectedSpecsDialog.setText("已选规格：" + ((showSpecs == null || showSpecs.isEmpty()) ? "默认" : showSpecs));
                }
                // A failure in updateUI is logged and swallowed, so the dialog fields set above
                // still keep the matched SKU's values.
                try {
                    updateUI(productDetail);
                } catch (Exception e) {
                    Log.e("ProductDetailActivity", "更新UI失败", e);
                }
            } else {
                com.bumptech.glide.e_2.s("ProductDetailActivity", "未在allProducts中匹配到SKU, specValueIds=" + specValueIds);
                // 打印allProducts以便诊断
                try {
                    if (productDetail != null && productDetail.getAllProducts() != null) {
                        for (ProductDetail.Product p : productDetail.getAllProducts()) {
                            String ids = p.getSpecValueIds() != null ? p.getSpecValueIds() : p.getGetSpecValueIds();
                            String src = p.getSourceProductId();
                            com.bumptech.glide.e_2.o("ProductDetailActivity", "allProducts项: productId=" + p.getProductId() + ", specValueIds=" + ids + ", sourceProductId=" + src);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ProductDetailActivity", "dump allProducts失败", e);
                }
                // When no SKU matches, the previous actual product and displayed price stay
                // unchanged; only a toast tells the user.
                Toast.makeText(this, "该规格组合无对应商品", Toast.LENGTH_SHORT).show();
            }

            com.bumptech.glide.e_2.o("ProductDetailActivity", "规格选择完成，保持弹窗打开状态");
        }
    }

}
