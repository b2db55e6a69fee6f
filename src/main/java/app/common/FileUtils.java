/*
 * Turns a content or file Uri into a local filesystem path for the order comment screen. For
 * content Uris it first asks the content resolver for the "_data" column and returns that path if
 * the file exists. Otherwise it copies the stream into a new file under the cache's temp_images
 * folder and returns the copy's path. File Uris return their path directly, and any other scheme,
 * or a failed copy, yields null.
 */
package app.common;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.calsafen.app.ui.order.OrderCommentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 文件工具类
 * 用于处理文件相关操作，如从URI获取文件路径
 */
public class FileUtils {
    /**
     * 从URI获取文件路径
     * 支持content://和file://两种URI格式
     * 
     * @param activity 订单评价页面Activity
     * @param uri 文件URI
     * @return 文件路径，如果获取失败返回null
     */
    public static String getFilePathFromUri(OrderCommentActivity activity, Uri uri) {
        if (uri == null) return null;
        
        String scheme = uri.getScheme();
        
        // 处理content://类型的URI
        if ("content".equals(scheme)) {
            // Only the "_data" column is requested; a provider without it makes
            // getColumnIndexOrThrow throw, which the catch below logs before falling through to
            // the copy.
            String[] projection = { "_data" };
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow("_data");
                    String filePath = cursor.getString(columnIndex);
                    // 验证文件路径是否有效
                    if (filePath != null && new File(filePath).exists()) {
                        return filePath;
                    }
                }
            } catch (Exception e) {
                Log.e("FileUtils", "\u83b7\u53d6\u6587\u4ef6\u8def\u5f84\u5931\u8d25", e);
            } finally {
                // The cursor is closed here before the copy is attempted, whether the query
                // returned a path, found nothing or threw.
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            // 如果获取不到路径，复制文件到缓存目录
            try {
                InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    // 创建临时文件
                    File cacheDir = new File(activity.getCacheDir(), "temp_images");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    // Names use the current millisecond and always end in .jpg, whatever the
                    // source type.
                    String tempFileName = "temp_image_" + System.currentTimeMillis() + ".jpg";
                    File tempFile = new File(cacheDir, tempFileName);
                    
                    // 复制文件
                    FileOutputStream outputStream = new FileOutputStream(tempFile);
                    byte[] buffer = new byte[1024];
                    int length;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.close();
                    inputStream.close();
                    
                    return tempFile.getAbsolutePath();
                }
            } catch (Exception e) {
                Log.e("FileUtils", "\u590d\u5236\u6587\u4ef6\u5931\u8d25", e);
            }
        } 
        // 处理file://类型的URI
        else if ("file".equals(scheme)) {
            // No existence check is made for file Uris.
            return uri.getPath();
        }
        return null;
    }
}
