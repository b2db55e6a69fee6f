/*
 * Lets the buyer rate an order's goods on three star rows, write text and attach photos, then
 * submits everything in one signed form post. onCreate requires an orderSn, binds the star rows
 * and the image grid, and loads the order detail to show its first product. Each photo goes
 * through a permission check, the system picker and an immediate upload, and only a successful
 * upload adds the local image to the grid and its server path to imagePaths. The three callback
 * classes parse on OkHttp's thread and post their outcome to the UI thread through runnables.
 */
package com.calsafen.app.ui.order;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.FileUtils;
import app.common.ImageLoader;
import base.BaseActivity;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单评价页：描述、物流、服务三项星级，文字评价和晒图
 */
public class OrderCommentActivity extends BaseActivity {
    private static final String TAG = "OrderCommentActivity";
    private static final String DETAIL_PATH = "/v3/business/front/orderInfo/detail";
    private static final String UPLOAD_PATH = "/v3/system/front/up/upload";
    private static final String SUBMIT_PATH = "/v3/business/front/orderComment/submit";
    /**
     * Request code that tells this activity's permission result apart from others in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE_PERMISSION = 2001;

    private final OkHttpClient client = new OkHttpClient();
    private String orderSn;
    /**
     * Each score runs from 1 to the number of stars in its row; all start at 5 to match the
     * initial drawing in bindStars.
     */
    private int descriptionScore = 5;
    private int deliveryScore = 5;
    private int serviceScore = 5;
    private LinearLayout llDescriptionStars;
    private LinearLayout llDeliveryStars;
    private LinearLayout llServiceStars;
    private ImageView ivGoodsImage;
    private TextView tvGoodsName;
    private EditText etContent;
    private ImagePickerAdapter imageAdapter;
    // 已上传图片的服务器路径，与 imageAdapter 中的本地图片一一对应
    private final List<String> imagePaths = new ArrayList<>();
    /**
     * Guards against a second submit while one is in flight; every submit callback outcome clears
     * it.
     */
    private boolean submitting = false;

    /**
     * Registered as a field initializer because the activity result API must be registered before
     * the activity reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> imagePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new OrderCommentResultListener(this, 0));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);

        orderSn = getIntent().getStringExtra("orderSn");
        // Without an order number nothing can be loaded or submitted, so the page closes before
        // any view is bound.
        if (TextUtils.isEmpty(orderSn)) {
            Toast.makeText(this, "订单号不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        findViewById(R.id.iv_back).setOnClickListener(new OrderCommentClickListener(this, 0));
        findViewById(R.id.btn_submit).setOnClickListener(new OrderCommentClickListener(this, 1));
        ivGoodsImage = findViewById(R.id.iv_goods_image);
        tvGoodsName = findViewById(R.id.tv_goods_name);
        etContent = findViewById(R.id.et_content);
        llDescriptionStars = findViewById(R.id.ll_description_stars);
        llDeliveryStars = findViewById(R.id.ll_delivery_stars);
        llServiceStars = findViewById(R.id.ll_service_stars);
        // The second argument tags the row: 0 for description, 1 for delivery, 2 for service, and
        // it is passed on to each star's listener.
        bindStars(llDescriptionStars, 0);
        bindStars(llDeliveryStars, 1);
        bindStars(llServiceStars, 2);

        RecyclerView rvImages = findViewById(R.id.rv_images);
        // Four image tiles per grid row.
        rvImages.setLayoutManager(new GridLayoutManager(this, 4));
        imageAdapter = new ImagePickerAdapter(this);
        rvImages.setAdapter(imageAdapter);

        loadOrder();
    }

    // 每行的第 i 个星星代表 i+1 分
    private void bindStars(LinearLayout row, int branch) {
        for (int i = 0; i < row.getChildCount(); i++) {
            // Example: a row of 5 stars gets listeners with the values 1 to 5 in order.
            row.getChildAt(i).setOnClickListener(new OrderCommentPositionClickListener(this, i + 1, branch));
        }
        // Draws every row at 5 stars, matching the default scores.
        showStars(row, 5);
    }

    private void showStars(LinearLayout row, int score) {
        // Every child must be an ImageView; example: score 3 lights children 0 to 2 and dims
        // children 3 and 4.
        for (int i = 0; i < row.getChildCount(); i++) {
            ((ImageView) row.getChildAt(i)).setImageResource(i < score
                    ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
        }
    }

    public static void descriptionStarClick(OrderCommentActivity activity, int star, View v) {
        // The score and the drawn stars are updated together, so the submitted value matches what
        // is shown.
        activity.descriptionScore = star;
        activity.showStars(activity.llDescriptionStars, star);
    }

    public static void deliveryStarClick(OrderCommentActivity activity, int star, View v) {
        activity.deliveryScore = star;
        activity.showStars(activity.llDeliveryStars, star);
    }

    public static void serviceStarClick(OrderCommentActivity activity, int star, View v) {
        activity.serviceScore = star;
        activity.showStars(activity.llServiceStars, star);
    }

    public static void backButtonClick(OrderCommentActivity activity, View v) {
        activity.finish();
    }

    public static void submitButtonClick(OrderCommentActivity activity, View v) {
        activity.submitComment();
    }

    private Request.Builder signedRequest(String apiPath) {
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);
        // Returns a builder rather than a Request so each caller adds its own POST body; the
        // access-check value is computed from the bare path.
        return new Request.Builder()
                .url(Config.getInstance().getEnvProperty("base.url") + apiPath)
                .header("accept", "*/*")
                .header("accept-language", "zh-CN,zh;q=0.9")
                .header("access-check", accessCheck)
                .header("authorization", "Bearer " + authInfo.accessToken);
    }

    // 读取订单商品，显示在评价页顶部
    private void loadOrder() {
        // Without auth info the page closes, since the order cannot be read.
        if (AuthUtils.getAuthInfo(this) == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The detail endpoint takes orderSn as a form field in a POST.
        RequestBody body = new FormBody.Builder().add("orderSn", orderSn).build();
        client.newCall(signedRequest(DETAIL_PATH).post(body).build()).enqueue(new CommentLoadCallback(this));
    }

    private void showOrder(JSONObject data) {
        // Walks data.childOrdersVOS[0].orderProductListVOList[0]; if any level is missing or
        // empty, the header keeps its layout defaults.
        JSONArray children = data.optJSONArray("childOrdersVOS");
        JSONObject child = children != null ? children.optJSONObject(0) : null;
        JSONArray products = child != null ? child.optJSONArray("orderProductListVOList") : null;
        JSONObject product = products != null ? products.optJSONObject(0) : null;
        if (product != null) {
            tvGoodsName.setText(product.optString("goodsName"));
            ImageLoader.loadImage(this, product.optString("productImage"), ivGoodsImage);
        }
    }

    public static void requestImagePermissionCallback(OrderCommentActivity activity) {
        activity.requestPermissionThenPick("android.permission.READ_MEDIA_IMAGES");
    }

    public static void requestStoragePermissionCallback(OrderCommentActivity activity) {
        activity.requestPermissionThenPick(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void requestPermissionThenPick(String permission) {
        // If the permission is already granted, the picker opens directly; otherwise the system
        // dialog is shown and onRequestPermissionsResult continues the flow.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_IMAGE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_IMAGE_PERMISSION) return;
        // Only one permission is ever requested, so only the first result is checked; an empty
        // result array counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            runOnUiThread(new ActivityActionRunnable(6, this));
        } else {
            Toast.makeText(this, "需要相册权限才能选择图片", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openPickerAfterPermission(OrderCommentActivity activity) {
        activity.openImagePicker();
    }

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        imagePickerLauncher.launch(intent);
    }

    public static void imagePickerResultCallback(OrderCommentActivity activity, ActivityResult result) {
        Intent data = result.getData();
        // A cancelled pick or a result with no URI does nothing.
        if (result.getResultCode() == Activity.RESULT_OK && data != null && data.getData() != null) {
            activity.uploadImage(data.getData());
        }
    }

    private void uploadImage(Uri uri) {
        // The URI must resolve to a file path, since the upload body is built from a File.
        String path = FileUtils.getFilePathFromUri(this, uri);
        if (path == null) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(path);
        String mime = getContentResolver().getType(uri);
        // The provider's MIME type is used when known, otherwise image/jpeg.
        RequestBody fileBody = RequestBody.create(file, MediaType.parse(mime != null ? mime : "image/jpeg"));
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .addFormDataPart("source", "evaluate")
                .build();
        // The grid and imagePaths change only after the upload succeeds, so a failed upload leaves
        // no tile behind.
        client.newCall(signedRequest(UPLOAD_PATH).post(body).build()).enqueue(new ImageUploadCallback(this, uri));
    }

    private void submitComment() {
        // A tap while a submit is in flight is ignored.
        if (submitting) return;
        if (AuthUtils.getAuthInfo(this) == null) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        submitting = true;
        // content is trimmed, and images is the comma-joined list of server paths: [a.jpg, b.jpg]
        // becomes a.jpg,b.jpg, and no photos give an empty string.
        RequestBody body = new FormBody.Builder()
                .add("orderSn", orderSn)
                .add("description", String.valueOf(descriptionScore))
                .add("delivery", String.valueOf(deliveryScore))
                .add("service", String.valueOf(serviceScore))
                .add("content", etContent.getText().toString().trim())
                .add("images", TextUtils.join(",", imagePaths))
                .build();
        client.newCall(signedRequest(SUBMIT_PATH).post(body).build()).enqueue(new CommentSubmitCallback(this));
    }

    /**
     * 订单商品读取回调
     */
    public static class CommentLoadCallback implements Callback {
        final OrderCommentActivity activity;

        CommentLoadCallback(OrderCommentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Transport failures reach the UI through a runnable that carries the exception.
            activity.runOnUiThread(new ResponseDispatchRunnable(this, e, 3));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Read outside the try, so an I/O error while reading propagates from onResponse
            // rather than reaching the parse-failure toast.
            String body = response.body().string();
            try {
                JSONObject json = new JSONObject(body);
                // optInt returns 0 for a missing state, so only an explicit 200 picks branch 0;
                // anything else picks branch 1.
                activity.runOnUiThread(new OrderCommentJsonRunnable(this, json, json.optInt("state") == 200 ? 0 : 1));
            } catch (Exception e) {
                // A body that is not valid JSON ends in the parse-failure toast.
                activity.runOnUiThread(new ActivityActionRunnable(0, this));
            }
        }

        public static void parseResponseData(CommentLoadCallback callback, JSONObject json) {
            JSONObject data = json.optJSONObject("data");
            // A success reply without data leaves the header untouched and shows no toast.
            if (data != null) {
                callback.activity.showOrder(data);
            }
        }

        public static void showServerError(CommentLoadCallback callback, JSONObject json) {
            // Uses the server msg, or a fixed text when it is missing.
            Toast.makeText(callback.activity, json.optString("msg", "获取订单信息失败"), Toast.LENGTH_SHORT).show();
        }

        public static void showLoadFailure(CommentLoadCallback callback, IOException e) {
            Toast.makeText(callback.activity, "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        public static void showParseFailure(CommentLoadCallback callback) {
            Toast.makeText(callback.activity, "订单信息解析失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 图片上传回调
     */
    public static class ImageUploadCallback implements Callback {
        final OrderCommentActivity activity;
        final Uri uri;

        ImageUploadCallback(OrderCommentActivity activity, Uri uri) {
            this.activity = activity;
            this.uri = uri;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            activity.runOnUiThread(new ResponseDispatchRunnable(this, e, 4));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String body = response.body().string();
            try {
                JSONObject json = new JSONObject(body);
                // A non-200 state, including a missing one, shows the server msg or the default
                // upload-failure text.
                if (json.optInt("state") != 200) {
                    activity.runOnUiThread(new ResponseDispatchRunnable(this, json, 5));
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                // Example: data {"url":"u"} has no path, so the url value u is used; with neither
                // key, or with no data, path ends up empty.
                String path = data != null ? data.optString("path") : "";
                if (path.isEmpty() && data != null) {
                    path = data.optString("url");
                }
                // A success reply without a usable path is reported but never added, keeping
                // imagePaths paired with the grid.
                if (path.isEmpty()) {
                    activity.runOnUiThread(new OrderCommentStepRunnable(this, 0));
                    return;
                }
                activity.runOnUiThread(new OrderTaskStringRunnable(this, json.optInt("state"), path, 0));
            } catch (Exception e) {
                Log.e(TAG, "上传图片响应解析失败", e);
                // Any parse error shows the generic upload-failure toast and adds nothing.
                activity.runOnUiThread(new OrderCommentStepRunnable(this, 1));
            }
        }

        public static void applyUploadedPath(ImageUploadCallback callback, int state, String path) {
            // Both lists grow in the same step, so entry i in imagePaths stays paired with image i
            // in the adapter.
            callback.activity.imagePaths.add(path);
            callback.activity.imageAdapter.add(callback.uri);
        }

        public static void showUploadFailure(ImageUploadCallback callback, IOException e) {
            Toast.makeText(callback.activity, "图片上传失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        public static void showUploadServerError(ImageUploadCallback callback, JSONObject json) {
            Toast.makeText(callback.activity, json.optString("msg", "图片上传失败"), Toast.LENGTH_SHORT).show();
        }

        public static void showUploadNoPath(ImageUploadCallback callback) {
            Toast.makeText(callback.activity, "上传成功但未返回路径", Toast.LENGTH_SHORT).show();
        }

        public static void showUploadFailureDefault(ImageUploadCallback callback) {
            Toast.makeText(callback.activity, "图片上传失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 评价提交回调
     */
    public static class CommentSubmitCallback implements Callback {
        final OrderCommentActivity activity;

        CommentSubmitCallback(OrderCommentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            activity.runOnUiThread(new ResponseDispatchRunnable(this, e, 6));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String body = response.body().string();
            try {
                JSONObject json = new JSONObject(body);
                // optString gives an empty msg when none is sent; the state decides the outcome on
                // the UI thread.
                activity.runOnUiThread(new OrderTaskStringRunnable(this, json.optInt("state"), json.optString("msg"), 1));
            } catch (Exception e) {
                activity.runOnUiThread(new ActivityActionRunnable(1, this));
            }
        }

        public static void handleSubmitResult(CommentSubmitCallback callback, int state, String msg) {
            // Cleared first so a failed submit can be retried.
            callback.activity.submitting = false;
            if (state == 200) {
                Toast.makeText(callback.activity, "评价成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK lets the launching screen know the order was rated before this page
                // closes.
                callback.activity.setResult(Activity.RESULT_OK);
                callback.activity.finish();
            } else {
                // Example: state 500 with an empty msg shows 评价提交失败.
                Toast.makeText(callback.activity, TextUtils.isEmpty(msg) ? "评价提交失败" : msg, Toast.LENGTH_SHORT).show();
            }
        }

        public static void showSubmitFailed(CommentSubmitCallback callback) {
            callback.activity.submitting = false;
            Toast.makeText(callback.activity, "评价提交失败", Toast.LENGTH_SHORT).show();
        }

        public static void showSubmitFailure(CommentSubmitCallback callback, IOException e) {
            callback.activity.submitting = false;
            Toast.makeText(callback.activity, "评价提交失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 晒图列表：已选图片后面跟一个添加按钮
     */
    public static class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.Holder> {
        final OrderCommentActivity activity;
        /**
         * Local URIs in pick order, paired by index with imagePaths.
         */
        final List<Uri> images = new ArrayList<>();

        ImagePickerAdapter(OrderCommentActivity activity) {
            this.activity = activity;
        }

        void add(Uri uri) {
            images.add(uri);
            notifyDataSetChanged();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_picker, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The extra last position is the add tile; example: 2 images give 3 items, and
            // position 2 shows the add icon.
            boolean addTile = position == images.size();
            if (addTile) {
                holder.ivImage.setImageResource(android.R.drawable.ic_input_add);
            } else {
                holder.ivImage.setImageURI(images.get(position));
            }
            // The delete icon is hidden on the add tile, so it cannot be tapped there.
            holder.ivDelete.setVisibility(addTile ? View.GONE : View.VISIBLE);
            // Listeners capture the bound position; notifyDataSetChanged after each add or delete
            // rebinds every row, which keeps those positions current.
            holder.ivDelete.setOnClickListener(new ImagePickerPositionClickListener(this, position, 0));
            holder.itemView.setOnClickListener(new ImagePickerPositionClickListener(this, position, 1));
        }

        @Override
        public int getItemCount() {
            // One more than the image count, for the trailing add tile.
            return images.size() + 1;
        }

        public static void deleteClickBridge(ImagePickerAdapter adapter, int position, View v) {
            // The check ignores the add tile; removing the same index from both lists keeps them
            // paired.
            if (position < adapter.images.size()) {
                adapter.images.remove(position);
                adapter.activity.imagePaths.remove(position);
                adapter.notifyDataSetChanged();
            }
        }

        // 点击添加按钮时选择图片（Android 13 起为图片权限，之前为存储权限）
        public static void itemViewClickBridge(ImagePickerAdapter adapter, int position, View v) {
            // Taps on image tiles do nothing here; only the add tile continues.
            if (position == adapter.images.size()) {
                new OrderCommentResultListener(adapter.activity, Build.VERSION.SDK_INT >= 33 ? 1 : 0).onComplete();
            }
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ImageView ivImage;
            final ImageView ivDelete;

            Holder(View itemView) {
                super(itemView);
                // Views are looked up once per holder and reused on every bind.
                ivImage = itemView.findViewById(R.id.iv_image);
                ivDelete = itemView.findViewById(R.id.iv_delete);
            }
        }
    }
}
