/*
 * Rewrites image addresses so they point at a configured proxy host and port, then loads them into
 * ImageViews with Glide. rewriteUrl reads the environment and proxy settings from Config, strips
 * an optional /unsafe/SIZE/ segment, picks a port by hashing the original URL and rebuilds the
 * address; on any exception it returns the input unchanged. Six of the seven loaders call
 * rewriteUrl, wrap the result in a GlideUrl with the same Accept headers and attach a listener
 * tagged with a small integer. loadImage passes its URL to Glide unchanged. The loaders differ
 * mainly in empty-URL handling, placeholders and cropping.
 */
package app.common;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.calsafen.app.R;
import com.calsafen.app.activity.StoreInfoActivity;
import com.calsafen.app.config.Config;

import java.net.URL;

/**
 * 统一的图片加载工具类
 */
public class ImageLoader {
    
    // 默认图片加载选项
    public static final RequestOptions defaultOptions = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)  // 磁盘缓存策略
            .placeholder(2131231258)  // 加载中占位图
            .error(R.drawable.ic_image_error);     // 加载失败占位图
    
    /**
     * URL转换：处理尺寸参数、图床和环境问题
     * 支持环境：测试环境、生产环境
     */
    public static String rewriteUrl(String originalUrl) {
        // Null or empty input yields an empty string, and the other exits return finalUrl or the
        // non-empty input, so this method never returns null.
        if (originalUrl == null || originalUrl.isEmpty()) {
            Log.w("ImageUrlRewrite", "图片路径为空");
            return "";
        }
        try {
            // Everything below sits in one try block: if env or the port list comes back null, or
            // base.url or a full image URL is malformed, the call throws and the catch returns
            // originalUrl.
            Config config = Config.getInstance();
            // 判断环境
            String env = config.getEnvProperty("env");
            com.bumptech.glide.e_2.o("ImageUrlRewrite", "当前环境: " + env);
            
            // 根据环境选择配置
            String envPrefix = env.equals("test") ? ".test" : "";
            String portsList = config.getEnvProperty("image.proxy.ports" + envPrefix);
            // Entries are not trimmed, so a space after a comma becomes part of that port string
            // and ends up in the URL.
            String[] ports = portsList.split(",");
            String baseUrl = config.getEnvProperty("base.url" + envPrefix);
            
            // This rebuilds the same comma-joined text only for the message below; it is not used
            // anywhere else.
            StringBuilder portsListStr = new StringBuilder();
            if (ports.length > 0) {
                portsListStr.append(ports[0]);
                for (int i = 1; i < ports.length; i++) {
                    portsListStr.append(",").append(ports[i]);
                }
            }
            com.bumptech.glide.e_2.o("ImageUrlRewrite", "环境配置: base.url=" + baseUrl + ", ports=" + portsListStr.toString());
            
            // 使用配置中的 base.url
            URL parsedUrl = new URL(baseUrl);
            // Only the protocol and host are kept from base.url, so any port or path it carries is
            // dropped before a listed port is appended.
            String baseDomain = parsedUrl.getProtocol() + "://" + parsedUrl.getHost();
            // The port depends only on the original URL, so the same image maps to the same port
            // on every call; with ports {8001,8002,8003} and a hash of 10, the index is 10 % 3 =
            // 1, which gives port 8002.
            int portIndex = Math.abs(originalUrl.hashCode()) % ports.length;
            String selectedPort = ports[portIndex];
            String extractedSize = null;
            String processedUrl = originalUrl;
            
            // 首先提取 unsafe 参数（如果存在）
            if (originalUrl.contains("/unsafe/")) {
                int unsafeStart = originalUrl.indexOf("/unsafe/");
                int sizeStart = unsafeStart + "/unsafe/".length();
                // 提取 /unsafe/ 之后到下一个 / 之间的参数
                int sizeEnd = originalUrl.indexOf("/", sizeStart);
                // indexOf returns -1 when no slash follows the size, which fails this test; the
                // URL is then left untouched and no size is extracted.
                if (sizeEnd > unsafeStart) {
                    extractedSize = originalUrl.substring(sizeStart, sizeEnd);
                    // 移除 /unsafe/WIDTHxHEIGHT/ 部分，提取实际的 URL 路径
                    String beforeUnsafe = originalUrl.substring(0, unsafeStart);
                    String afterSizeAndSlash = originalUrl.substring(sizeEnd); // 从第二个 / 开始
                    processedUrl = beforeUnsafe + afterSizeAndSlash;  // 实际的 URL 路径
                    com.bumptech.glide.e_2.o("ImageUrlRewrite", "提取 unsafe 参数: size=" + extractedSize + ", 处理后路径=" + processedUrl);
                }
            }
            
            // 检测生产环境域名并替换为当前环境的base.url
            if (env.equals("test") && processedUrl.contains("www.shop.example")) {
                String originalProcessedUrl = processedUrl;
                processedUrl = processedUrl.replace("www.shop.example", baseDomain);
                com.bumptech.glide.e_2.o("ImageUrlRewrite", "替换生产环境域名: " + originalProcessedUrl + " -> " + processedUrl);
            }
            
            // 检测是否是内部图片地址（http://internal_images:9000/...）
            String internalImagePrefix = "http://internal_images:9000";
            String finalUrl;
            // Internal addresses are passed whole to the proxy after /unsafe/SIZE/, while all
            // other addresses are reduced to their path.
            boolean isInternalImage = processedUrl.startsWith(internalImagePrefix);
            
            if (isInternalImage) {
                // 内部图片地址，特殊处理
                String remainingPath = processedUrl.substring(internalImagePrefix.length());
                // 移除开头的斜杠
                while (remainingPath.startsWith("/")) {
                    // Leading slashes are stripped in a loop, so the single slash added when
                    // building finalUrl is the only one; //a.jpg becomes a.jpg.
                    remainingPath = remainingPath.substring(1);
                }
                // 没有 unsafe 参数时使用 "0x0"
                String sizeParam = extractedSize != null ? extractedSize : "0x0";
                
                // 格式：baseDomain:port/unsafe/size/http://internal_images:9000/path?port=port
                finalUrl = baseDomain + ":" + selectedPort + "/unsafe/" + sizeParam + "/" + 
                          internalImagePrefix + "/" + remainingPath + "?port=" + selectedPort;
                com.bumptech.glide.e_2.o("ImageUrlRewrite", "处理内部图片: 原始=" + originalUrl + ", unsafe=" + sizeParam + ", 处理后=" + finalUrl);
            } else {
                // 普通图片地址
                // 如果是完整的 HTTP URL，提取路径部分
                String finalPath = processedUrl;
                // Only absolute http(s) addresses are parsed, and getPath drops their query and
                // fragment; a relative path such as img/p.jpg is used as it stands.
                if (processedUrl.startsWith("http://") || processedUrl.startsWith("https://")) {
                    URL urlObj = new URL(processedUrl);
                    finalPath = urlObj.getPath();
                    com.bumptech.glide.e_2.o("ImageUrlRewrite", "提取URL路径: " + processedUrl + " -> " + finalPath);
                }
                
                // 移除开头的斜杠
                while (finalPath.startsWith("/")) {
                    finalPath = finalPath.substring(1);
                }
                
                // 如果有 unsafe 参数，需要保留
                if (extractedSize != null) {
                    // 格式：baseDomain:port/unsafe/size/path?port=port
                    finalUrl = baseDomain + ":" + selectedPort + "/unsafe/" + extractedSize + "/" + finalPath + "?port=" + selectedPort;
                    com.bumptech.glide.e_2.o("ImageUrlRewrite", "处理带 unsafe 的普通图片: 原始=" + originalUrl + ", unsafe=" + extractedSize + ", 处理后=" + finalUrl);
                } else {
                    // 格式：baseDomain:port/path?port=port
                    finalUrl = baseDomain + ":" + selectedPort + "/" + finalPath + "?port=" + selectedPort;
                    com.bumptech.glide.e_2.o("ImageUrlRewrite", "处理普通图片: 原始=" + originalUrl + ", 处理后=" + finalUrl);
                }
            }
            String imageType = isInternalImage ? "内部图片" : "普通图片";
            String unsafeParam = extractedSize != null ? extractedSize : "无";
            com.bumptech.glide.e_2.o("ImageUrlRewrite", "最终处理结果: 环境=" + env + ", 类型=" + imageType + ", unsafe=" + unsafeParam + ", 原始=" + originalUrl + ", 处理后=" + finalUrl);
            return finalUrl;
        } catch (Exception e) {
            Log.e("ImageUrlRewrite", "处理图片URL失败: " + originalUrl, e);
            // On any exception the caller receives the original string, and Glide then loads it
            // without rewriting.
            return originalUrl;
        }
    }
    
    /**
     * 加载图片（统一入口）
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        // A missing context or view returns silently; url itself is not checked and goes to Glide
        // as given, without passing through rewriteUrl.
        if (context == null || imageView == null) {
            return;
        }
        
        com.bumptech.glide.e_2.o("ImageLoader", "loadImage: url=" + url + ", imageView=" + imageView);
        
        // The shared defaultOptions make this the only loader that sets the disk cache strategy to
        // ALL and uses the error drawable from those options.
        Glide.with(context)
                .load(url)
                .apply(defaultOptions)
                .addListener(new ImageLoadLogListener(url, 3))
                .into(imageView);
    }
    
    /**
     * 加载商品图片（带监听器，包含所有日志）
     */
    public static void loadProductImage(Context context, String imageUrl, ImageView imageView) {
        // For an empty URL a null model is still loaded into the view, so Glide replaces any
        // earlier request on it instead of leaving it running.
        if (imageUrl == null || imageUrl.isEmpty()) {
            Log.w("ImageLoader", "商品图片URL为空，使用占位图");
            Glide.with(context).load((String) null).into(imageView);
            return;
        }
        
        String finalUrl = rewriteUrl(imageUrl);
        com.bumptech.glide.e_2.o("ImageUrlRewrite", "商品图片地址转换:\n原始地址: " + imageUrl + "\n转换后地址: " + finalUrl);
        
        // 配置请求头
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("Accept", "image/webp,image/apng,image/*,*/*;q=0.8")
                .addHeader("Accept-Encoding", "gzip, deflate")
                .build();
        
        // 创建 GlideUrl
        GlideUrl glideUrl = new GlideUrl(finalUrl, headers);
        
        // Loading and failure show the same drawable; listener tag 1 receives the rewritten URL,
        // not the original.
        Glide.with(context)
                .load(glideUrl)
                .placeholder(R.drawable.ic_image_loading)
                .error(R.drawable.ic_image_loading)
                .addListener(new ImageLoadLogListener(finalUrl, 1))
                .into(imageView);
    }
    
    /**
     * 加载商品图片（带加载动画和失败文案）
     * @param context 上下文
     * @param imageUrl 图片URL
     * @param imageView 图片View
     * @param loadingTextView 加载中文案View
     * @param failedTextView 加载失败文案View
     */
    public static void loadProductImageWithLoading(Context context, String imageUrl, ImageView imageView,
            View loadingTextView, View failedTextView) {
        // Both text views are optional and each is used only when non-null; a null context or
        // image view ends the call before any view changes.
        if (context == null || imageView == null) {
            return;
        }

        // 清除ImageView上的旧图片
        try {
            // The old image is cleared first so it does not show behind the loading text while the
            // new request runs.
            imageView.setImageDrawable(null);
        } catch (Exception e) {
            // ignore
        }
        
        // 显示加载动画
        if (loadingTextView != null) {
            loadingTextView.setVisibility(View.VISIBLE);
            try {
                // If the animation fails to load, the method only logs a warning and the loading
                // text stays visible without animation.
                android.view.animation.Animation animation = AnimationUtils.loadAnimation(context, 
                    R.anim.dot_loading);
                loadingTextView.startAnimation(animation);
            } catch (Exception e) {
                Log.w("ImageLoader", "启动加载动画失败", e);
            }
        }
        
        // 隐藏失败文案
        if (failedTextView != null) {
            failedTextView.setVisibility(View.GONE);
        }
        
        // The URL is checked after the loading state is set, so an empty URL goes straight to the
        // failed state: the animation is cleared, the loading text hidden and the failure text
        // shown, and no Glide request is made.
        if (imageUrl == null || imageUrl.isEmpty()) {
            Log.w("ImageLoader", "商品图片URL为空，显示失败文案");
            if (loadingTextView != null) {
                loadingTextView.clearAnimation();
                loadingTextView.setVisibility(View.GONE);
            }
            if (failedTextView != null) {
                failedTextView.setVisibility(View.VISIBLE);
            }
            return;
        }
        
        String finalUrl = rewriteUrl(imageUrl);
        com.bumptech.glide.e_2.o("ImageUrlRewrite", "商品图片地址转换:\n原始地址: " + imageUrl + "\n转换后地址: " + finalUrl);
        
        // 配置请求头
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("Accept", "image/webp,image/apng,image/*,*/*;q=0.8")
                .addHeader("Accept-Encoding", "gzip, deflate")
                .build();
        
        // 创建 GlideUrl
        GlideUrl glideUrl = new GlideUrl(finalUrl, headers);
        

        // The transparent placeholder and error drawables leave the view blank so the text views
        // carry the state; ProductImageListener receives both text views, and nothing in this
        // method hides them again after the load finishes.
        Glide.with(context)
                .load(glideUrl)
                .placeholder(android.R.color.transparent)
                .error(android.R.color.transparent)
                .centerCrop()
                .addListener(new ProductImageListener(finalUrl, loadingTextView, failedTextView, imageView))
                .into(imageView);
    }
    

    
    /**
     * 加载URL图片（支持URL转换）
     */
    public static void loadUrlImage(Context context, String imageUrl, ImageView imageView) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            Log.w("ImageLoader", "图片URL为空，使用占位图");
            Glide.with(context).load((String) null).into(imageView);
            return;
        }
        
        String finalUrl = rewriteUrl(imageUrl);
        com.bumptech.glide.e_2.o("ImageUrlRewrite", "图片地址转换:\n原始地址: " + imageUrl + "\n转换后地址: " + finalUrl);
        
        // 配置请求头
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("Accept", "image/webp,image/apng,image/*,*/*;q=0.8")
                .addHeader("Accept-Encoding", "gzip, deflate")
                .build();
        
        // 创建 GlideUrl
        GlideUrl glideUrl = new GlideUrl(finalUrl, headers);
        
                // This differs from loadProductImage only in the added centerCrop and in listener
                // tag 2.
                Glide.with(context)
                    .load(glideUrl)
                    .placeholder(R.drawable.ic_image_loading)
                    .error(R.drawable.ic_image_loading)
                    .centerCrop()
                    .addListener(new ImageLoadLogListener(finalUrl, 2))
                    .into(imageView);
    }
    
    /**
     * 加载分类图片（带监听器，支持URL转换）
     */
    public static void loadCategoryImage(Context context, String imageUrl, ImageView imageView) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            Log.w("ImageLoader", "分类图片URL为空，使用占位图");
            Glide.with(context).load((String) null).into(imageView);
            return;
        }
        
        String finalUrl = rewriteUrl(imageUrl);
        com.bumptech.glide.e_2.o("ImageUrlRewrite", "分类图片地址转换:\n原始地址: " + imageUrl + "\n转换后地址: " + finalUrl);
        
        // 配置请求头
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("Accept", "image/webp,image/apng,image/*,*/*;q=0.8")
                .addHeader("Accept-Encoding", "gzip, deflate")
                .build();
        
        // 创建 GlideUrl
        GlideUrl glideUrl = new GlideUrl(finalUrl, headers);
        
                // Cropping is done through an explicit CenterCrop transform and the listener tag
                // is 0; otherwise the flow matches loadUrlImage.
                Glide.with(context)
                    .load(glideUrl)
                    .placeholder(R.drawable.ic_image_loading)
                    .error(R.drawable.ic_image_loading)
                    .transform(new CenterCrop()) // 位图变换
                    .addListener(new ImageLoadLogListener(finalUrl, 0))
                    .into(imageView);
    }
    
    /**
     * 加载店铺推荐商品标签图片（带监听器，支持URL转换和显式错误处理）
     */
    public static void loadStoreTagImage(Context context, String imageUrl, ImageView imageView) {
        if (context == null || imageView == null) {
            return;
        }
        // Unlike the other loaders, a null or empty imageUrl hides the
        // tag view instead of showing a placeholder.
        if (imageUrl == null || imageUrl.isEmpty()) {
            Log.w("ImageLoader", "店铺推荐商品标签图片URL为空，隐藏标签");
            imageView.setVisibility(View.GONE);
            return;
        }
        
        String finalUrl = rewriteUrl(imageUrl);
        com.bumptech.glide.e_2.o("ImageUrlRewrite", "店铺推荐商品标签图片地址转换:\n原始地址: " + imageUrl + "\n转换后地址: " + finalUrl);
        
        // 配置请求头
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("Accept", "image/webp,image/apng,image/*,*/*;q=0.8")
                .addHeader("Accept-Encoding", "gzip, deflate")
                .build();
        
        // 创建 GlideUrl
        GlideUrl glideUrl = new GlideUrl(finalUrl, headers);
        
        // No crop is applied here, and the listener receives the image view itself along with the
        // rewritten URL.
        Glide.with(context)
                .load(glideUrl)
                .placeholder(R.drawable.ic_image_loading)
                .error(R.drawable.ic_image_loading)
                .addListener(new StoreTagImageListener(finalUrl, imageView))
                .into(imageView);
    }
    
    /**
     * 加载营业执照/许可证图片（带监听器，用于门店信息页面）
     */
    public static void loadLicenseImage(StoreInfoActivity activity, String imageUrl, ImageView imageView) {
        // activity is not null-checked before use.
        if (imageUrl == null || imageUrl.isEmpty()) {
            Log.w("ImageLoader", "许可证图片URL为空，使用占位图");
            Glide.with(activity).load((String) null).into(imageView);
            return;
        }
        
        // 处理URL地址
        String finalUrl = rewriteUrl(imageUrl);
        com.bumptech.glide.e_2.o("ImageUrlRewrite", "许可证图片地址转换:\n原始地址: " + imageUrl + "\n转换后地址: " + finalUrl);
        
        // 配置请求头
        LazyHeaders headers = new LazyHeaders.Builder()
                .addHeader("Accept", "image/webp,image/apng,image/*,*/*;q=0.8")
                .addHeader("Accept-Encoding", "gzip, deflate")
                .build();
        
        // 创建 GlideUrl
        GlideUrl glideUrl = new GlideUrl(finalUrl, headers);
        
        // The store-info activity is passed directly to Glide, which ties the request to that
        // activity's lifecycle; the listener tag is 4.
        Glide.with(activity)
                .load(glideUrl)
                .placeholder(R.drawable.ic_image_loading)
                .error(R.drawable.ic_image_loading)
                .addListener(new ImageLoadLogListener(finalUrl, 4))
                .into(imageView);
    }
    
}
