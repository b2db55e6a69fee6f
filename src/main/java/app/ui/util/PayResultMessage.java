package app.ui.util;

import scanner.PreviewFrame;
import scanner.ScanController;
import scanner.ScanResultHolder;

import image.LuminanceData;
import pay.PayFlow;
import logging.AppLog;
import web.WebViewDelayedTask;
import strings.UrlUtils;
import store.DetailResponseCallback;
import executor.LockedRunnable;
import handler.HandlerFactory;
import zxing.Result;
import zxing.ResultMetadataType;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.BackgroundTask;
import app.common.CipherUtils;
import app.common.CountdownState;
import app.common.PayListener;
import app.common.PhoneBindingCallback;
import app.common.ServerPayCallback;
import app.common.TaskHolder;
import app.holder.HttpClient;
import app.holder.Request;
import app.holder.RequestBuilder;
import app.holder.UiAvatarRunnable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.calsafen.app.MainActivity;
import com.calsafen.app.activity.StoreInfoActivity;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.StoreDetailResponse;
import com.calsafen.app.ui.home.AppHomeFragment;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.order.PayActivity;
import com.calsafen.app.ui.payment.PaymentWebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

/**
 * Runnable whose behaviour is chosen by kind; target and payload are cast to the types that kind
 * expects, so a mismatched pair throws ClassCastException when run.
 */
public final class PayResultMessage implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public PayResultMessage(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int index;
        boolean result;
        switch (kind) {
            case 0:
                ((ResultCallback) target).onTypefaceLoaded((Typeface) payload);
                return;
            case 1:
                TaskHolder taskHolder = (TaskHolder) target;
                ScanController controller = (ScanController) taskHolder.payload;
                boolean isSave = controller.saveImage;
                ScanResultHolder res = (ScanResultHolder) payload;
                CaptureActivity activity = controller.activity;
                String imagePath = null;
                // Only when the controller asks for it is the preview frame written to a JPEG
                // file; otherwise imagePath stays null and no image extra is sent.
                if (isSave) {
                    PreviewFrame frame = res.frame;
                    LuminanceData previewFrame = frame.luminance;
                    int width = previewFrame.width;
                    int height = previewFrame.height;
                    Rect rect = new Rect(0, 0, width, height);
                    int width2 = previewFrame.width;
                    int height2 = previewFrame.height;
                    YuvImage image = new YuvImage(previewFrame.data, frame.format, width2, height2, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 90 is an intermediate encoding; the JPEG is decoded again below
                    // before the final write.
                    image.compressToJpeg(rect, 90, baos);

                    byte[] data = baos.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Sample size 2 halves each dimension, so a 1280x720 frame decodes to 640x360,
                    // a quarter of the pixels.
                    options.inSampleSize = 2;

                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    int rotation = frame.rotation;
                    // A zero rotation keeps the decoded bitmap as is; any other value makes a
                    // rotated copy.
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate((float) rotation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                    try {
                        // The file goes to the activity cache directory; if creating or writing it
                        // fails, only a warning is logged and the result is still returned without
                        // an image path.
                        File file = File.createTempFile("barcodeimage", ".jpg", activity.getCacheDir());
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        imagePath = file.getAbsolutePath();
                    } catch (IOException e) {
                        Log.w("k", "Unable to create temporary file and store bitmap! " + e);
                    }
                }
                Intent data2 = new Intent("com.google.zxing.client.android.SCAN");
                data2.addFlags(524288);

                Result scanResult = res.result;
                data2.putExtra("SCAN_RESULT", scanResult.text);
                data2.putExtra("SCAN_RESULT_FORMAT", scanResult.format.toString());

                byte[] val = scanResult.rawBytes;
                // Raw bytes are attached only when present and non-empty.
                if (val != null && val.length > 0) {
                    data2.putExtra("SCAN_RESULT_BYTES", val);
                }

                Map<ResultMetadataType, Object> meta = scanResult.resultMetadata;
                if (meta != null) {
                    if (meta.containsKey(ResultMetadataType.UPC_EAN_EXTENSION)) {
                        data2.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", (meta.get(ResultMetadataType.UPC_EAN_EXTENSION)).toString());
                    }
                    Number orientation = (Number) meta.get(ResultMetadataType.ORIENTATION);
                    if (orientation != null) {
                        data2.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String ecLevel = (String) meta.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (ecLevel != null) {
                        data2.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel);
                    }
                    // Segments are numbered from 0 in iteration order, giving keys
                    // SCAN_RESULT_BYTE_SEGMENTS_0, _1 and so on.
                    Iterable pieces = (Iterable) meta.get(ResultMetadataType.BYTE_SEGMENTS);
                    if (pieces != null) {
                        index = 0;
                        for (byte[] piece : (Iterable<byte[]>) pieces) {
                            data2.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + (index++), piece);
                        }
                    }
                }
                if (imagePath != null) {
                    data2.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                }
                // -1 is Activity.RESULT_OK; the result is set before finishScan so it is in place
                // when the scan ends.
                activity.setResult(-1, data2);
                controller.finishScan();
                return;
            case 2:
                WebView webView = (WebView) target;
                result = MainActivity.posterShown;
                String hash = (String) payload;
                // Backslashes are doubled first so the backslashes added for quotes and line
                // breaks are not escaped a second time.
                if (hash != null) {
                    // Escape the hash so it stays inside the JavaScript string literal
                    hash = hash.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                }
                String script = UrlUtils.appendAll(new StringBuilder("window.location.hash = '"), hash, "'");
                webView.evaluateJavascript(script, null);
                // A follow-up task is posted on the WebView 300 ms after the hash is set.
                webView.postDelayed(new WebViewDelayedTask(3, webView), 300L);
                return;
            case 3:
                MainActivity mainActivity = (MainActivity) target;
                // A destroyed or finishing activity does not forward the notification.
                if (!mainActivity.destroyed && !mainActivity.isFinishing()) {
                    AppHomeFragment homeFragment = (AppHomeFragment) payload;
                    homeFragment.onPrivacyPolicyCompleted();
                    com.bumptech.glide.e_2.o("MainActivity", "notifyHomeFragmentPrivacyCompleted: 已通知首页Fragment");
                    return;
                }
                return;
            case 4:
                DetailResponseCallback detailResponseCallback = (DetailResponseCallback) target;
                // getClass() here and in the following cases throws NullPointerException on a null
                // target before any UI is touched.
                detailResponseCallback.getClass();
                StringBuilder errorMessage = new StringBuilder();
                errorMessage.append("服务器响应错误：");
                errorMessage.append(((UiAvatarRunnable) payload).message);
                index = StoreInfoActivity.DEFAULT_INDEX;
                detailResponseCallback.activity.showError(errorMessage.toString());
                com.bumptech.glide.e_2.o("StoreInfoActivity", "显示服务器错误UI");
                return;
            case 5:
                DetailResponseCallback detailResponseCallback2 = (DetailResponseCallback) target;
                detailResponseCallback2.getClass();
                StoreDetailResponse response = (StoreDetailResponse) payload;
                com.bumptech.glide.e_2.o("StoreInfoActivity", "更新UI显示");
                StoreDetailResponse.StoreDetail storeData = response.getData();
                index = StoreInfoActivity.DEFAULT_INDEX;
                detailResponseCallback2.activity.updateUi(storeData);
                // The loading indicator is hidden only after the new store data has been applied.
                detailResponseCallback2.activity.showLoading(false);
                return;
            case 6:
                DetailResponseCallback detailResponseCallback3 = (DetailResponseCallback) target;
                detailResponseCallback3.getClass();
                String errorMsg = (String) payload;
                // An empty message falls back to a default text; a null payload throws here.
                if (errorMsg.isEmpty()) {
                    errorMsg = "获取店铺信息失败";
                }
                index = StoreInfoActivity.DEFAULT_INDEX;
                detailResponseCallback3.activity.showError(errorMsg);
                com.bumptech.glide.e_2.o("StoreInfoActivity", "显示服务器错误消息UI");
                return;
            case 7:
                DetailResponseCallback detailResponseCallback4 = (DetailResponseCallback) target;
                detailResponseCallback4.getClass();
                Exception e = (Exception) payload;
                StringBuilder errorMsg2 = new StringBuilder();
                errorMsg2.append("数据解析失败: ");
                errorMsg2.append(e.getMessage());
                index = StoreInfoActivity.DEFAULT_INDEX;
                detailResponseCallback4.activity.showError(errorMsg2.toString());
                com.bumptech.glide.e_2.o("StoreInfoActivity", "显示解析错误UI");
                return;
            case 8:
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText((Context) target, "添加购物车失败: " + ((IOException) payload).getMessage(), 0).show();
                return;
            case 9:
                Toast.makeText((Context) target, "添加购物车失败: " + ((UiAvatarRunnable) payload).message, 0).show();
                return;
            case 10:
                ServerPayCallback serverPayCallback = (ServerPayCallback) target;
                serverPayCallback.getClass();
                PayActivity activity2 = (PayActivity) payload;
                // The dialog cannot be cancelled by the user and is handed to PayFlow together
                // with the activity.
                Dialog mobileLoadingDialog = new AlertDialog.Builder(activity2).setTitle("正在获取手机号").setMessage("请稍候...").setCancelable(false).create();
                mobileLoadingDialog.show();
                PayFlow payFlow = new PayFlow(serverPayCallback, activity2, mobileLoadingDialog, 5);
                HttpClient httpClient = CountdownState.client;
                PhoneBindingCallback callback = new PhoneBindingCallback(payFlow, activity2, 1);
                try {
                    AuthInfo authInfo = AuthUtils.getAuthInfo(activity2);
                    // Without auth info no request is made; the callback receives the
                    // not-logged-in message instead.
                    if (authInfo == null) {
                        callback.onMobileResult("未登录或登录信息无效");
                        return;
                    }
                    String baseUrl = Config.getInstance().getEnvProperty("base.url");
                    String apiUrl = baseUrl + "/v3/business/front/member/info";
                    // The access check is built from the auth random value and the same path used
                    // in the URL, so both must change together.
                    String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, "/v3/business/front/member/info");
                    RequestBuilder builder = new RequestBuilder();
                    builder.setUrl(apiUrl);
                    builder.addHeader("accept", "*/*");
                    builder.addHeader("accept-language", "zh-CN,zh;q=0.9");
                    builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
                    builder.addHeader("access-check", accessCheck);
                    builder.addHeader("authorization", "Bearer " + authInfo.accessToken);
                    builder.finishHeaders();
                    Request request = builder.build();
                    // The call is asynchronous; its response is handled by a TaskHolder of kind 20
                    // wrapping the callback.
                    CountdownState.client.newCall(request)
                            .enqueue(new TaskHolder(20, callback));
                    return;
                } catch (Exception e2) {
                    callback.onMobileResult(AppLog.logAndBuild("PhoneBindingUtils", "getMobileFromServer: 获取手机号失败", e2,
                            "获取手机号失败: ").append(e2.getMessage()).toString());
                    return;
                }
            case 11:
                // Cases 11 to 13 report a payment failure; with no listener registered the failure
                // is dropped.
                PayListener listener = ((ServerPayCallback) target).manager.listener;
                if (listener != null) {
                    listener.onPayFailed("网络请求失败: " + ((IOException) payload).getMessage());
                }
                return;
            case 12:
                PayListener listener2 = ((ServerPayCallback) target).manager.listener;
                if (listener2 != null) {
                    listener2.onPayFailed((String) payload);
                }
                return;
            case 13:
                PayListener listener3 = ((ServerPayCallback) target).manager.listener;
                if (listener3 != null) {
                    listener3.onPayFailed("解析服务器响应失败: " + ((JSONException) payload).getMessage());
                }
                return;
            case 14:
                LoginActivity.showLoginError((LoginActivity) target, (Exception) payload);
                return;
            case 15:
                PaymentWebViewActivity.PaymentInterface.forwardShowToast((PaymentWebViewActivity.PaymentInterface) target, (String) payload);
                return;
            case 16:
                Runnable runnable = (Runnable) payload;
                LockedRunnable lockedRunnable = (LockedRunnable) target;
                lockedRunnable.getClass();
                // The lock is released in finally, so it is freed even when the runnable throws.
                try {
                    runnable.run();
                    return;
                } finally {
                    lockedRunnable.unlock();
                }
            default:
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) target;
                initializer.getClass();
                Handler handler;
                // From API 28 the main-thread handler comes from HandlerFactory; older versions
                // use a plain Handler.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = HandlerFactory.createHandler(Looper.getMainLooper());
                } else {
                    handler = new Handler(Looper.getMainLooper());
                }
                // Math.max(1000, 1) is always 1000, so the random part is 0 to 999 ms and the task
                // runs 5000 to 5999 ms later.
                int delay = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new BackgroundTask((Context) payload, 2), delay + 5000);
                return;
        }
    }
}
