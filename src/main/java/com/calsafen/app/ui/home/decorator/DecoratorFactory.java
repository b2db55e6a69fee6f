/*
 * Maps a decorator type string from the page data to a new decorator instance, so items never
 * share a decorator. Several strings map to one class: banner, pictureGroup and image-ad all give
 * ImageAdDecorator. navigateGroup, categoryNavigation and navigation give NavigationDecorator, and
 * divider and negative-space give NegativeSpaceDecorator. isTypeSupported answers a membership
 * question without building anything.
 */
package com.calsafen.app.ui.home.decorator;

import android.content.Context;

import com.calsafen.app.ui.home.decorator.impl.CubeDecorator;
import com.calsafen.app.ui.home.decorator.impl.GoodsCardDecorator;
import com.calsafen.app.ui.home.decorator.impl.ImageAdDecorator;
import com.calsafen.app.ui.home.decorator.impl.NavigationDecorator;
import com.calsafen.app.ui.home.decorator.impl.NegativeSpaceDecorator;
import com.calsafen.app.ui.home.decorator.impl.NoticeDecorator;
import com.calsafen.app.ui.home.decorator.impl.RichTextDecorator;
import com.calsafen.app.ui.home.decorator.impl.TabDecorator;

/**
 * 装饰器工厂类
 * 根据装饰器类型创建对应的装饰器实例
 */
public class DecoratorFactory {
    
    // 装饰器类型常量
    public static final String TYPE_BANNER = "banner";
    /**
     * These values are matched exactly and case-sensitively, both here and in DecoratorRenderer's
     * conversion switch.
     */
    public static final String TYPE_NAVIGATE_GROUP = "navigateGroup";
    public static final String TYPE_DIVIDER = "divider";
    public static final String TYPE_ANNOUNCEMENT = "announcement";
    public static final String TYPE_PICTURE_GROUP = "pictureGroup";
    public static final String TYPE_GOODS_RECOMMEND = "goodsRecommend";
    public static final String TYPE_CATEGORY_NAVIGATION = "categoryNavigation";
    public static final String TYPE_NAVIGATION = "navigation";
    public static final String TYPE_TAB = "tab";
    public static final String TYPE_TAB_OLD = "tab-old";
    public static final String TYPE_IMAGE_AD = "image-ad";
    public static final String TYPE_GOODS_CARD = "goods-card";
    public static final String TYPE_NOTICE = "notice";
    public static final String TYPE_RICH_TEXT = "rich-text";
    public static final String TYPE_CUBE = "cube";
    public static final String TYPE_NEGATIVE_SPACE = "negative-space";

    /**
     * 根据装饰器类型创建对应的装饰器
     * @param context 上下文
     * @param type 装饰器类型
     * @return 装饰器实例
     */
    public static BaseDecorator createDecorator(Context context, String type) {
        // A switch on a null String throws NullPointerException, so callers must pass a non-null
        // type. Unknown strings reach default and return null, which the renderer logs before
        // skipping the item.
        switch (type) {
            case TYPE_BANNER:
                return new ImageAdDecorator(context);
            case TYPE_NAVIGATE_GROUP:
                return new NavigationDecorator(context);
            case TYPE_DIVIDER:
                return new NegativeSpaceDecorator(context);
            case TYPE_ANNOUNCEMENT:
                return new NoticeDecorator(context);
            case TYPE_PICTURE_GROUP:
                return new ImageAdDecorator(context); // 复用图片广告装饰器
            case TYPE_GOODS_RECOMMEND:
                return new GoodsCardDecorator(context);
            case TYPE_CATEGORY_NAVIGATION:
                return new NavigationDecorator(context); // 复用导航装饰器
            case TYPE_NAVIGATION:
                return new NavigationDecorator(context);
            case TYPE_TAB:
                return new TabDecorator(context);
            // Both tab spellings build the same class and, in the renderer, get the same raw data.
            case TYPE_TAB_OLD:
                return new TabDecorator(context);
            case TYPE_IMAGE_AD:
                return new ImageAdDecorator(context);
            case TYPE_GOODS_CARD:
                return new GoodsCardDecorator(context);
            case TYPE_NOTICE:
                return new NoticeDecorator(context);
            case TYPE_RICH_TEXT:
                return new RichTextDecorator(context);
            case TYPE_CUBE:
                return new CubeDecorator(context);
            case TYPE_NEGATIVE_SPACE:
                return new NegativeSpaceDecorator(context);
            default:
                return null;
        }
    }

    /**
     * 检查装饰器类型是否支持动态渲染
     * @param type 装饰器类型
     * @return 是否支持
     */
    public static boolean isTypeSupported(String type) {
        // Calls equals on the constant rather than on the argument, so a null type returns false
        // instead of throwing.
        return TYPE_BANNER.equals(type) ||
               TYPE_NAVIGATE_GROUP.equals(type) ||
               TYPE_DIVIDER.equals(type) ||
               TYPE_ANNOUNCEMENT.equals(type) ||
               TYPE_PICTURE_GROUP.equals(type) ||
               TYPE_GOODS_RECOMMEND.equals(type) ||
               TYPE_CATEGORY_NAVIGATION.equals(type) ||
               TYPE_TAB.equals(type) ||
               TYPE_NAVIGATION.equals(type) ||
               TYPE_IMAGE_AD.equals(type) ||
               TYPE_GOODS_CARD.equals(type) ||
               TYPE_NOTICE.equals(type) ||
               TYPE_RICH_TEXT.equals(type) ||
               TYPE_CUBE.equals(type) ||
               TYPE_NEGATIVE_SPACE.equals(type);
    }
}
