/*
 * Turns a list of page items into views added to a container. For each item it asks
 * DecoratorFactory for a fresh decorator, passes on the stored click listener, inflates the view,
 * binds data and sets full-width, wrap-height LinearLayout params. renderDecorators converts each
 * DecorateItem's extra JSON per type before binding. renderJsonDecorators instead binds every raw
 * JsonObject unchanged and does not clear the container first.
 */
package com.calsafen.app.ui.home.decorator;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calsafen.app.model.decorate.DecorateItem;
import com.calsafen.app.ui.home.decorator.impl.CubeDecorator;
import com.calsafen.app.ui.home.decorator.impl.NegativeSpaceDecorator;
import com.calsafen.app.ui.home.decorator.impl.NoticeDecorator;
import com.calsafen.app.ui.home.decorator.impl.RichTextDecorator;

import common.ViewLogUtils;

import java.util.List;

/**
 * 装饰器渲染器
 * 负责根据装饰数据动态创建和渲染UI组件
 */
public class DecoratorRenderer {
    /**
     * Passed to every decorator the factory builds.
     */
    private Context context;
    /**
     * Copied into each decorator when that decorator is built, so setClickListener must run before
     * rendering. Changing it later does not reach decorators already created.
     */
    private BaseDecorator.DecoratorClickListener clickListener;

    public DecoratorRenderer(Context context) {
        this.context = context;
    }

    /**
     * 渲染装饰组件列表
     * @param container 父容器
     * @param decorateItems 装饰项列表
     */
    public void renderDecorators(ViewGroup container, List<DecorateItem> decorateItems) {
        // Clearing first makes repeated calls replace the content. It runs even when the new list
        // is null or empty, which leaves the container blank.
        container.removeAllViews();
        
        if (decorateItems == null || decorateItems.isEmpty()) {
            return;
        }

        // Views are added in list order, which becomes their on-screen order. An item whose view
        // cannot be built is skipped, and the remaining items still render.
        for (DecorateItem item : decorateItems) {
            e_2.o("DecoratorRenderer", "正在创建装饰器: " + item.getType() + ", ID: " + item.getId());
            
            View decoratorView = createDecoratorView(container, item);
            if (decoratorView != null) {
                e_2.o("DecoratorRenderer", "装饰器视图创建成功，添加到容器中");
                container.addView(decoratorView);
            } else {
                Log.w("DecoratorRenderer", "装饰器视图创建失败: " + item.getType());
            }
        }
    }

    /**
     * 创建装饰器视图
     * @param parent 父容器
     * @param decorateItem 装饰项
     * @return 装饰器视图
     */
    private View createDecoratorView(ViewGroup parent, DecorateItem decorateItem) {
        String type = decorateItem.getType();
        
        // An unknown type returns null here, so that item produces no view.
        BaseDecorator decorator = DecoratorFactory.createDecorator(context, type);
        if (decorator == null) {
            Log.w("DecoratorRenderer", "无法创建装饰器: " + type);
            return null;
        }
        e_2.o("DecoratorRenderer", "装饰器创建成功: " + decorator.getClass().getSimpleName());
        
        // 设置点击事件监听器
        decorator.setClickListener(clickListener);
        
        // 创建视图
        View view = decorator.createView(parent);
        if (view == null) {
            Log.w("DecoratorRenderer", "装饰器视图创建失败: " + type);
            return null;
        }
        e_2.o("DecoratorRenderer", "装饰器视图创建成功，视图类型: " + view.getClass().getSimpleName());
        
        // 转换数据并绑定
        Object convertedData = convertToDecoratorData(decorateItem);
        // Null means either an unmapped type or Gson returning null for a null extra. The view is
        // still returned and added, just left unbound.
        if (convertedData != null) {
            e_2.o("DecoratorRenderer", "开始绑定数据: " + convertedData.getClass().getSimpleName());
            decorator.bindData(view, convertedData);
            e_2.o("DecoratorRenderer", "数据绑定完成");
        } else {
            Log.w("DecoratorRenderer", "装饰器数据转换失败: " + type);
        }
        
        // 设置布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        
        // Replaces any layout params from inflation with full-width, content-height LinearLayout
        // params.
        view.setLayoutParams(params);
        e_2.o("DecoratorRenderer", "布局参数设置完成");
        return view;
    }

    /**
     * 将装饰项数据转换为装饰器所需的数据格式
     * @param decorateItem 装饰项数据
     * @return 转换后的数据
     */
    private Object convertToDecoratorData(DecorateItem decorateItem) {
        String type = decorateItem.getType();
        // May be null when the item carries no extra data; each converter receives it as is.
        JsonElement extra = decorateItem.getExtra();
        
        // The case list must stay in step with DecoratorFactory.
        switch (type) {
            // Two strategies apply. Image-ad, navigation, goods-card and tab types receive the raw
            // JsonElement and parse it themselves. Divider, announcement, rich-text and cube types
            // are deserialized by Gson into that decorator's nested data class.
            case DecoratorFactory.TYPE_BANNER:
                return convertToImageAdData(extra);
            case DecoratorFactory.TYPE_NAVIGATE_GROUP:
                return convertToNavigationData(extra);
            case DecoratorFactory.TYPE_DIVIDER:
                return convertToNegativeSpaceData(extra);
            case DecoratorFactory.TYPE_ANNOUNCEMENT:
                return convertToNoticeData(extra);
            case DecoratorFactory.TYPE_PICTURE_GROUP:
                return convertToImageAdData(extra);
            case DecoratorFactory.TYPE_GOODS_RECOMMEND:
                return convertToGoodsCardData(extra);
            case DecoratorFactory.TYPE_CATEGORY_NAVIGATION:
                return convertToNavigationData(extra);
            case DecoratorFactory.TYPE_NAVIGATION:
                return convertToNavigationData(extra);
            case DecoratorFactory.TYPE_TAB:
            case DecoratorFactory.TYPE_TAB_OLD:
                // Tab decorators receive the element with no converter in between.
                return extra;
            case DecoratorFactory.TYPE_IMAGE_AD:
                return convertToImageAdData(extra);
            case DecoratorFactory.TYPE_GOODS_CARD:
                return convertToGoodsCardData(extra);
            case DecoratorFactory.TYPE_NOTICE:
                return convertToNoticeData(extra);
            case DecoratorFactory.TYPE_RICH_TEXT:
                return convertToRichTextData(extra);
            case DecoratorFactory.TYPE_CUBE:
                return convertToCubeData(extra);
            case DecoratorFactory.TYPE_NEGATIVE_SPACE:
                return convertToNegativeSpaceData(extra);
            default:
                return null;
        }
    }

    /**
     * 转换为图片广告数据
     */
    private Object convertToImageAdData(JsonElement extra) {
        // 直接返回原始数据，由装饰器内部处理
        return extra;
    }

    /**
     * 转换为导航数据
     */
    private Object convertToNavigationData(JsonElement extra) {
        return extra;
    }

    /**
     * 转换为负空间数据
     */
    private Object convertToNegativeSpaceData(JsonElement extra) {
        // Builds a new Gson per call. JSON fields that are missing keep Java defaults, a null
        // extra returns null, and a type mismatch throws JsonSyntaxException, which propagates out
        // of renderDecorators.
        return new Gson().fromJson(extra, NegativeSpaceDecorator.NegativeSpaceData.class);
    }

    /**
     * 转换为通知数据
     */
    private Object convertToNoticeData(JsonElement extra) {
        // Same Gson path as above, here yielding NoticeDecorator's NoticeData.
        return new Gson().fromJson(extra, NoticeDecorator.NoticeData.class);
    }

    /**
     * 转换为商品卡片数据
     */
    private Object convertToGoodsCardData(JsonElement extra) {
        return extra;
    }

    /**
     * 转换为富文本数据
     */
    private Object convertToRichTextData(JsonElement extra) {
        // Same Gson path as above, here yielding RichTextDecorator's RichTextData.
        return new Gson().fromJson(extra, RichTextDecorator.RichTextData.class);
    }

    /**
     * 转换为立方体数据
     */
    private Object convertToCubeData(JsonElement extra) {
        // For example, an object with type "one_in_a_row", space 8 and a configs array becomes a
        // CubeData with those three values. CubeDecorator.bindData then lays out that CubeData.
        return new Gson().fromJson(extra, CubeDecorator.CubeData.class);
    }

    /**
     * 设置点击事件监听器
     * @param listener 点击事件监听器
     */
    public void setClickListener(BaseDecorator.DecoratorClickListener listener) {
        // Must be called before rendering, for the reason given on the field.
        this.clickListener = listener;
    }
    
    /**
     * 渲染JsonObject装饰组件列表
     * @param container 父容器
     * @param jsonObjects JsonObject列表
     */
    public void renderJsonDecorators(ViewGroup container, List<JsonObject> jsonObjects) {
        // Unlike renderDecorators, this never clears the container, so new views are appended
        // after existing children. A null or empty list returns with the container untouched.
        if (jsonObjects == null || jsonObjects.isEmpty()) {
            return;
        }

        for (JsonObject jsonObject : jsonObjects) {
            // Each object must hold non-null "type" and "id" entries. If a key is absent, get
            // returns null and the call throws, which stops the loop for all later items.
            String type = jsonObject.get("type").getAsString();
            String id = jsonObject.get("id").getAsString();
            ViewLogUtils.logConcat("正在创建JsonObject装饰器: ", type, ", ID: ", id, "DecoratorRenderer");
            
            View decoratorView = createDecoratorViewFromJson(container, jsonObject);
            if (decoratorView != null) {
                e_2.o("DecoratorRenderer", "JsonObject装饰器视图创建成功，添加到容器中");
                container.addView(decoratorView);
            } else {
                Log.w("DecoratorRenderer", "JsonObject装饰器视图创建失败: " + type);
            }
        }
    }
    
    /**
     * 从JsonObject创建装饰器视图
     * @param parent 父容器
     * @param jsonObject 装饰项JsonObject
     * @return 装饰器视图
     */
    private View createDecoratorViewFromJson(ViewGroup parent, JsonObject jsonObject) {
        // Reads the type again from the same object; the caller has already checked that it
        // exists.
        String type = jsonObject.get("type").getAsString();
        
        BaseDecorator decorator = DecoratorFactory.createDecorator(context, type);
        if (decorator == null) {
            Log.w("DecoratorRenderer", "无法创建装饰器: " + type);
            return null;
        }
        
        // 设置点击事件监听器
        decorator.setClickListener(clickListener);
        
        // 创建视图
        View view = decorator.createView(parent);
        if (view == null) {
            Log.w("DecoratorRenderer", "装饰器视图创建失败: " + type);
            return null;
        }
        e_2.o("DecoratorRenderer", "装饰器视图创建成功，视图类型: " + view.getClass().getSimpleName());
        
        // 直接传递原始JsonObject数据给装饰器进行处理
        e_2.o("DecoratorRenderer", "开始绑定JsonObject数据: " + type);
        // Binds the whole item object, not an extracted part. GoodsCardDecorator reads "list"
        // directly from it, while CubeDecorator accepts only CubeData and so leaves its view empty
        // on this path.
        decorator.bindData(view, jsonObject);
        e_2.o("DecoratorRenderer", "JsonObject数据绑定完成");
        
        // 设置布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Same full-width, content-height params as the DecorateItem path.
        view.setLayoutParams(params);
        e_2.o("DecoratorRenderer", "布局参数设置完成");
        
        return view;
    }
}
