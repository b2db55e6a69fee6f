/*
 * Shows the signed-in member's profile from the "login_info" SharedPreferences and lets the user
 * edit the nickname, gender, birthday and avatar. onCreate registers the activity-result
 * launchers, binds the views and fills them from preferences, and onClick routes each row to its
 * dialog or bottom sheet. Text fields go through updateMemberInfo, which writes preferences and
 * the label first and then POSTs the field to updateInfo. An avatar is taken by camera or picked
 * from the gallery, copied into the cache dir and uploaded as multipart. The returned path is then
 * sent to updateInfo, and only on success is it saved and shown, back on the UI thread.
 */
package com.calsafen.app.ui.mine;

import base.BaseActivity;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.PermissionRationaleDialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.e_2;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the back icon and the four profile rows. The network
 * callbacks are inner classes so they can reach its fields and views through
 * UserInfoActivity.this.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserInfoActivity";

    /**
     * Each launcher is registered once in onCreate, because registerForActivityResult must be
     * called before the activity is started.
     */
    private ActivityResultLauncher<String> pickImageLauncher;
    private ActivityResultLauncher<Void> takePictureLauncher;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    private Uri tempImageUri;


    private ImageView ivBack;
    private TextView tvTitle;

    private LinearLayout llAvatar;
    private LinearLayout llNickName;
    private LinearLayout llGender;
    private LinearLayout llBirthday;

    private TextView tvMemberName;
    private TextView tvNickName;
    private TextView tvGender;
    private TextView tvBirthday;
    private ImageView ivAvatar;

    /**
     * The cached profile values start as "" rather than null, so isEmpty and equals calls made
     * before loadUserInfo cannot throw; loadUserInfo overwrites them using "" as the default for
     * absent keys.
     */
    private String memberName = "";
    private String memberNickName = "";
    private String memberAvatar = "";
    private String gender = "";
    private String birthday = "";

    /**
     * 初始化结果Launcher
     */
    private void initActivityResultLaunchers() {
        // 1. 选择图片Launcher
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.GetContent(),
                new UserInfoResultCallback(this, 4)
        );

        // 2. 拍照Launcher
        takePictureLauncher = registerForActivityResult(
                new ActivityResultContracts.TakePicturePreview(),
                new UserInfoResultCallback(this, 0)
        );

        // 3. 权限请求Launcher
        requestPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                new UserInfoResultCallback(this, 1)
        );
    }

    /**
     * A null uri means the picker closed without a choice. A content uri is handed to
     * uploadAvatar, which copies it into the cache dir before sending.
     */
    void onImagePicked(Uri uri) {
        if (uri != null) {
            e_2.o(TAG, "pickImageLauncher: 选择图片成功 - " + uri);
            uploadAvatar(uri);
        } else {
            e_2.o(TAG, "pickImageLauncher: 用户取消选择");
        }
    }

    /**
     * TakePicturePreview delivers an in-memory Bitmap, not a file, so the bitmap is written to the
     * cache dir as JPEG to get a File that uploadAvatar can send.
     */
    void onPhotoTaken(Bitmap bitmap) {
        if (bitmap != null) {
            e_2.o(TAG, "takePictureLauncher: 拍照成功");
            try {
                // 保存拍照结果到临时文件
                File photoFile = saveBitmapToCache(bitmap);
                if (photoFile != null) {
                    Uri photoUri = Uri.fromFile(photoFile);
                    uploadAvatar(photoUri);
                } else {
                    Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "拍照保存失败", e);
                Toast.makeText(this, "拍照保存失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            e_2.o(TAG, "takePictureLauncher: 用户取消拍照");
        }
    }

    /**
     * On a grant the camera opens at once; the null argument matches TakePicturePreview's Void
     * input. A denial only shows a toast, so the user must tap the avatar row again.
     */
    void onCameraPermissionResult(Boolean isGranted) {
        if (isGranted) {
            e_2.o(TAG, "相机权限已授予");
            // 权限已授予，可以启动拍照
            takePictureLauncher.launch(null);
        } else {
            e_2.o(TAG, "相机权限被拒绝");
            Toast.makeText(this, "需要相机权限才能拍照", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launchers are set up first. initViews must run before loadUserInfo because
        // loadUserInfo writes into the TextViews that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // 初始化结果Launcher
        initActivityResultLaunchers();

        initViews();
        loadUserInfo();
    }

    /**
     * Binds every view the other methods use and points all clickable rows at onClick.
     */
    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("个人信息");

        ivAvatar = findViewById(R.id.iv_avatar);

        tvMemberName = findViewById(R.id.tv_member_name);
        tvNickName = findViewById(R.id.tv_nick_name);
        tvGender = findViewById(R.id.tv_gender);
        tvBirthday = findViewById(R.id.tv_birthday);

        llAvatar = findViewById(R.id.ll_avatar);
        llNickName = findViewById(R.id.ll_nick_name);
        llGender = findViewById(R.id.ll_gender);
        llBirthday = findViewById(R.id.ll_birthday);

        ivBack.setOnClickListener(this);
        llAvatar.setOnClickListener(this);
        llNickName.setOnClickListener(this);
        llGender.setOnClickListener(this);
        llBirthday.setOnClickListener(this);
    }

    /**
     * Returns true for null, "" and any casing or padding of the text "null". For example, " NULL
     * " trims to "NULL" and matches, so a nickname stored as that literal text shows as unset.
     */
    private boolean isNullOrEmptyString(String str) {
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        return "null".equalsIgnoreCase(str.trim());
    }

    /**
     * Reads all five profile keys from "login_info", each defaulting to "". The display rules
     * differ: the nickname also treats "null" as unset, while the birthday only checks for empty.
     */
    private void loadUserInfo() {
        SharedPreferences sp = getSharedPreferences("login_info", Context.MODE_PRIVATE);

        memberName = sp.getString("member_name", "");
        memberNickName = sp.getString("member_nick_name", "");
        memberAvatar = sp.getString("member_avatar", "");
        gender = sp.getString("gender", "");
        birthday = sp.getString("member_birthday", "");

        tvMemberName.setText(memberName);
        // The label shows the placeholder text, but the stored field keeps its raw value for
        // showNickNameDialog to test again.
        tvNickName.setText(isNullOrEmptyString(memberNickName) ? "未设置" : memberNickName);
        tvGender.setText(getGenderText(gender));
        tvBirthday.setText(birthday.isEmpty() ? "未设置" : birthday);



        // Without an avatar URL the default drawable is set directly, and no Glide request is
        // made.
        if (memberAvatar == null || memberAvatar.isEmpty()) {
            ivAvatar.setImageResource(R.drawable.ic_gengduo);
        } else {
            // While loading, and if the load fails, Glide shows the same default drawable, so a
            // bad URL looks identical to having no avatar.
            Glide.with(this)
                    .load(memberAvatar)
                    .placeholder(R.drawable.ic_gengduo)
                    .error(R.drawable.ic_gengduo)
                    .dontAnimate()//不使用淡入淡出动画，避免渐变
                    .into(ivAvatar);
        }
    }

    /**
     * Maps the stored gender code to a label: "1" male, "2" female, "0" undisclosed. Any other
     * value, including "", shows as not set.
     */
    private String getGenderText(String gender) {
        switch (gender) {
            case "1":
                return "男";
            case "2":
                return "女";
            case "0":
                return "保密";
            default:
                return "未设置";
        }
    }



    /**
     * The birthday is write-once. The selector opens only while the in-memory birthday is empty,
     * and after updateMemberInfo sets it, later taps only show a toast.
     */
    private void handleUpdateBirthday() {
        if (birthday.isEmpty()) {
            //弹出时间选择器
            showBirthdayBottomSheet();
        } else {
            Toast.makeText(this, "生日设置后不可修改", Toast.LENGTH_SHORT).show();
        }
    }



    private void showBirthdayDialog() {
        Toast.makeText(this, "生日设置功能开发中", Toast.LENGTH_SHORT).show();
    }





    /**
     * Dispatches by view id. Only the ids registered in initViews reach here, and any other id
     * does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.ll_avatar) {
            showAvatarDialog();
        } else if (v.getId() == R.id.ll_nick_name) {
            //昵称修改
            showNickNameDialog();
        }else if (v.getId() == R.id.ll_gender) {
            showGenderBottomSheet();
        } else if (v.getId() == R.id.ll_birthday) {
            // 添加调试信息
            e_2.o(TAG, "onClick: llBirthday clicked");
            handleUpdateBirthday();
        }
    }

    /**
     * Builds a fresh bottom sheet on each open. The confirm lambda reads the picker when tapped,
     * so the user's last scroll is what gets saved.
     */
    private void showGenderBottomSheet() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_gender, null, false);
        bottomSheetDialog.setContentView(sheetView);

        NumberPicker npGender = sheetView.findViewById(R.id.np_gender);
        Button btnCancel = sheetView.findViewById(R.id.btn_cancel);
        Button btnConfirm = sheetView.findViewById(R.id.btn_confirm);

        // The array order is chosen so that the picker index equals the gender code (0
        // undisclosed, 1 male, 2 female), which lets the picked value be sent as the code
        // unchanged.
        final String[] genderOptions = {"保密", "男", "女"};
        npGender.setMinValue(0);
        npGender.setMaxValue(2);
        npGender.setDisplayedValues(genderOptions);
        // Wrapping is turned off so that scrolling past "女" does not jump back to "保密".
        npGender.setWrapSelectorWheel(false);

        // 设置当前选中值
        int currentGender = 0; // 默认保密
        // Only "1" and "2" move the wheel; empty, "0" or unknown codes open at index 0.
        if ("1".equals(gender)) {
            currentGender = 1;
        } else if ("2".equals(gender)) {
            currentGender = 2;
        }
        npGender.setValue(currentGender);

        btnCancel.setOnClickListener(new UserInfoDialogClickListener(bottomSheetDialog, 0));
        // The index is sent as text; choosing the third entry sends gender="2", which
        // getGenderText then shows as female.
        btnConfirm.setOnClickListener(v -> {
            updateMemberInfo("gender", String.valueOf(npGender.getValue()));
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.show();
    }

    /**
     * Opens an editable nickname dialog. Validation runs in the confirm handler, so the dialog
     * stays open until the input passes or the user cancels.
     */
    private void showNickNameDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = getLayoutInflater().inflate(R.layout.dialog_edit_nickname, null, false);
        dialog.setView(view);
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextInputEditText et = view.findViewById(R.id.et_nickname);
        TextInputLayout til = view.findViewById(R.id.til_nickname);
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        Button btnConfirm = view.findViewById(R.id.btn_confirm);
        // A stored "null" or empty nickname starts the field blank instead of showing the
        // placeholder text.
        String nickNameValue = isNullOrEmptyString(memberNickName) ? "" : memberNickName;

        et.setText(nickNameValue);
        // Moves the cursor to the end of the prefilled text so that typing appends to it.
        et.setSelection(nickNameValue.length());

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        btnConfirm.setOnClickListener(v -> {
            // Leading and trailing spaces are dropped before the checks, so input made only of
            // spaces counts as empty.
            String nickName = et.getText().toString().trim();
            // 清除之前的错误提示
            til.setError(null);

            if (nickName.isEmpty()) {
                til.setError("请输入昵称");
                return;
            } else if (nickName.length() > 10) {
                til.setError("10个字符以内");
                return;
            } else {
                updateMemberInfo("memberNickName", nickName);
                dialog.dismiss();
            }
        });

        // 添加键盘完成按钮监听器
        et.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's Done key reuses the confirm button's click handler, so it runs the
            // same validation.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnConfirm.performClick();
                return true;
            }
            return false;
        });

        dialog.show();
        // Focus and the soft keyboard are requested after show(), once the dialog window exists.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Builds the year, month and day wheels, keeps the day range in step with the chosen month,
     * and asks for a second confirmation before saving the birthday, since it cannot be changed
     * later.
     */
    private void showBirthdayBottomSheet() {
        try {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            View sheetView = getLayoutInflater().inflate(R.layout.bottomsheet_birthday, null, false);
            bottomSheetDialog.setContentView(sheetView);

            NumberPicker npYear = sheetView.findViewById(R.id.np_year);
            NumberPicker npMonth = sheetView.findViewById(R.id.np_month);
            NumberPicker npDay = sheetView.findViewById(R.id.np_day);
            Button btnCancel = sheetView.findViewById(R.id.btn_cancel);
            Button btnConfirm = sheetView.findViewById(R.id.btn_confirm);

            // 检查视图是否正确初始化
            if (npYear == null || npMonth == null || npDay == null || btnCancel == null || btnConfirm == null) {
                Log.e(TAG, "showBirthdayBottomSheet: Some views are null");
                Toast.makeText(this, "生日选择器初始化失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // 获取当前日期
            Calendar now = Calendar.getInstance();
            int currentYear = now.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added to match the picker's 1–12 range.
            int currentMonth = now.get(Calendar.MONTH) + 1;
            int currentDay = now.get(Calendar.DAY_OF_MONTH);

            // 设置年份范围
            try {
                // The year range is 1900 up to the current year, so no future year can be chosen.
                npYear.setMinValue(1900);
                npYear.setMaxValue(currentYear);
                // The wheel runs from 1900 to this year and opens at this year.
                npYear.setValue(currentYear);
                npYear.setWrapSelectorWheel(false);
            } catch (Exception e) {
                Log.e(TAG, "Error setting up year picker: " + e.getMessage());
            }

            // 设置月份范围
            try {
                String[] months = {"1月", "2月", "3月", "4月", "5月", "6月",
                        "7月", "8月", "9月", "10月", "11月", "12月"};
                npMonth.setMinValue(1);
                npMonth.setMaxValue(12);
                npMonth.setDisplayedValues(months);
                // The clamp keeps the opening month inside 1–12 even though currentMonth already
                // lies in that range.
                npMonth.setValue(Math.max(1, Math.min(12, currentMonth)));
                npMonth.setWrapSelectorWheel(false);
            } catch (Exception e) {
                Log.e(TAG, "Error setting up month picker: " + e.getMessage());
            }

            // 设置日期范围
            updateDayPicker(npDay, npYear.getValue(), npMonth.getValue(), currentDay);

            // 添加值变化监听器
            try {
                // 年份变化时更新日期
                npYear.setOnValueChangedListener((picker, oldVal, newVal) -> {
                    try {
                        // When the year changes, the day count is rebuilt for the new year and the
                        // chosen day is clamped. For example, 29 February 2024 becomes 28 once
                        // 2023 is picked.
                        updateDayPicker(npDay, newVal, npMonth.getValue(), npDay.getValue());
                    } catch (Exception e) {
                        Log.e(TAG, "Error in year value changed listener: " + e.getMessage());
                    }
                });

                // 月份变化时更新日期
                npMonth.setOnValueChangedListener((picker, oldVal, newVal) -> {
                    try {
                        // Changing the month also rebuilds the days. For example, day 31 becomes
                        // 30 when switching to April.
                        updateDayPicker(npDay, npYear.getValue(), newVal, npDay.getValue());
                    } catch (Exception e) {
                        Log.e(TAG, "Error in month value changed listener: " + e.getMessage());
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error setting up value change listeners: " + e.getMessage());
            }

            // 设置点击事件
            btnCancel.setOnClickListener(v -> {
                try {
                    bottomSheetDialog.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "Error dismissing dialog: " + e.getMessage());
                }
            });
            btnConfirm.setOnClickListener(v -> {
                try {
                    int year = npYear.getValue();
                    int month = npMonth.getValue();
                    int day = npDay.getValue();

                    // 验证选择的日期是否有效
                    if (year < 1900 || year > currentYear || month < 1 || month > 12 || day < 1 || day > 31) {
                        Toast.makeText(this, "选择的日期无效", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The date is zero-padded to yyyy-MM-dd; year 2001, month 3, day 7 gives
                    // "2001-03-07".
                    String selectedBirthday = String.format("%04d-%02d-%02d", year, month, day);

                    // A second dialog is shown before saving. Cancelling it leaves the bottom
                    // sheet open so another date can be picked.
                    new AlertDialog.Builder(this)
                            .setTitle("提示")
                            .setMessage("生日设置后不可修改，确定设置为：" + selectedBirthday + " ?")
                            .setPositiveButton("确定", (dialog, which) -> {
                                try {
                                    // Saved locally and sent to updateInfo like the other fields.
                                    updateMemberInfo("memberBirthday", selectedBirthday);
                                    // The sheet closes only after updateMemberInfo returns, so an
                                    // exception leaves it open next to the error toast.
                                    bottomSheetDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(TAG, "Error updating member info: " + e.getMessage());
                                    Toast.makeText(this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();

                } catch (Exception e) {
                    Log.e(TAG, "Error in confirm button click: " + e.getMessage());
                    Toast.makeText(this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                }
            });

            bottomSheetDialog.show();

        } catch (Exception e) {
            Log.e(TAG, "showBirthdayBottomSheet error: " + e.getMessage(), e);
            Toast.makeText(this, "生日选择器打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 按所选年月重建日期选择器的可选天数，并把当前日限制在有效范围内
     */
    void updateDayPicker(NumberPicker npDay, int year, int month, int currentDay) {
        try {
            // Nothing can be rebuilt without the day picker; the method just logs and returns.
            if (npDay == null) {
                Log.e(TAG, "updateDayPicker: npDay is null");
                return;
            }

            // A year outside 1900 to the current year, or a month outside 1–12, leaves the day
            // wheel as it was.
            if (year < 1900 || year > Calendar.getInstance().get(Calendar.YEAR) || month < 1 || month > 12) {
                Log.e(TAG, "updateDayPicker: Invalid year or month - year:" + year + ", month:" + month);
                return;
            }

            Calendar calendar = Calendar.getInstance();
            // The day is set to 1 so the calendar cannot roll over into the next month before the
            // maximum is read. For example, a 31st carried into February would shift the calendar
            // into March.
            calendar.set(year, month - 1, 1);
            // Leap years come from Calendar: February 2000 gives 29 days, and February 1900 gives
            // 28.
            int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Any result outside 28–31 is replaced by 31 so the labels and the range still match.
            if (daysInMonth < 28 || daysInMonth > 31) {
                Log.e(TAG, "updateDayPicker: Invalid daysInMonth: " + daysInMonth);
                daysInMonth = 31;
            }

            String[] days = new String[daysInMonth];
            for (int i = 1; i <= daysInMonth; i++) {
                days[i - 1] = i + "日";
            }

            // 先清空显示值，避免新范围与旧显示值长度不一致
            npDay.setDisplayedValues(null);
            npDay.setMinValue(1);
            npDay.setMaxValue(daysInMonth);
            // The labels are set after the new max, so the array of 28–31 entries matches the
            // range max − min + 1.
            npDay.setDisplayedValues(days);
            npDay.setWrapSelectorWheel(false);

            // The previous day is clamped into the new range, e.g. 31 → 30 for April. Values below
            // 1 become 1.
            int validDay = Math.max(1, Math.min(currentDay, daysInMonth));
            npDay.setValue(validDay);

            e_2.o(TAG, "updateDayPicker: year=" + year + ", month=" + month + ", daysInMonth=" + daysInMonth
                    + ", validDay=" + validDay);
        } catch (Exception e) {
            // On any failure the wheel falls back to 31 labelled days starting at day 1, so the
            // sheet stays usable.
            Log.e(TAG, "updateDayPicker error: " + e.getMessage(), e);
            // 出错时退回到 31 天
            try {
                npDay.setDisplayedValues(null);
                npDay.setMinValue(1);
                npDay.setMaxValue(31);
                String[] days = new String[31];
                for (int i = 1; i <= 31; i++) {
                    days[i - 1] = i + "日";
                }
                npDay.setDisplayedValues(days);
                npDay.setValue(1);
            } catch (Exception ex) {
                Log.e(TAG, "updateDayPicker fallback error: " + ex.getMessage());
            }
        }
    }

    /**
     * 上传图片文件（multipart/form-data）到 /v3/system/front/up/upload
     */
    private void uploadAvatar(Uri imageUri) {
        // Checks login, turns the uri into a local file, works out its MIME type and posts it as
        // multipart/form-data. The reply is handled asynchronously by UserInfoUploadCallback off
        // the UI thread.
        try {
            // 1. 校验登录状态
            if (!AuthUtils.isLoggedIn(this)) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                return;
            }

            // 2. 获取认证信息
            String baseUrl = Config.getInstance().getEnvProperty("base.url");
            String apiPath = "/v3/system/front/up/upload";
            String url = baseUrl + apiPath;
            // The access-check header is built from the token's random value together with the API
            // path, so each endpoint gets its own value. The bearer token goes in a separate
            // header.
            AuthInfo authInfo = AuthUtils.getAuthInfo(this);

            // 3. 计算 access-check
            String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);

            // 4. 从 Uri 获取真实文件
            File photoFile = resolveUriToFile(imageUri);
            // resolveUriToFile returns null on any failure, and the upload is abandoned with a
            // toast.
            if (photoFile == null || !photoFile.exists()) {
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                return;
            }

            // 5. 确定 MIME 类型（处理 null 的情况）
            String mime = null;
            try {
                mime = getContentResolver().getType(imageUri);
            } catch (Exception ignored) {}

            // 6. 构造 multipart 请求
            // 处理 MIME 类型为 null 的情况
            if (mime == null) {
                // The name is lowercased because guessMimeType matches suffixes in lowercase only.
                // For example, "A.PNG" becomes "a.png" and maps to image/png.
                String fileName = photoFile.getName().toLowerCase();
                mime = guessMimeType(fileName);
            }

            // The file is given to OkHttp as is, with no resizing. Its content is read when the
            // request is sent, so the cache file must still exist at that point.
            RequestBody fileBody = RequestBody.create(
                    photoFile,
                    MediaType.parse(mime)
            );
            //构造文件部分
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", photoFile.getName(), fileBody)
                    .addFormDataPart("source", "evaluate")
                    .build();

            //创建 HTTP 客户端，与服务器交互
            OkHttpClient client = new OkHttpClient();
            //构造请求
            Request request = (new Request.Builder())
                    .url(url)
                    .header("accept", "*/*")
                    .header("accept-language", "zh-CN,zh;q=0.9")
                    .header("access-check", accessCheck)
                    .header("authorization", "Bearer " + authInfo.accessToken)
                    .post(multipartBody)
                    .build();

            // The full URL and the cache file path are passed for this upload.
            e_2.o(TAG, "uploadAvatar: url=" + url + ", file=" + photoFile.getAbsolutePath());

            // 7. 回调
            client.newCall(request).enqueue(new UserInfoUploadCallback());

        } catch (Exception e) {
            // This catches synchronous failures only, such as missing auth or a bad URL. Network
            // errors arrive later in UserInfoUploadCallback.onFailure.
            Log.e("UserInfoActivity", "uploadAvatar exception", e);
            Toast.makeText(this, "头像上传异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 头像上传请求的回调
     */
    class UserInfoUploadCallback implements Callback {
        /**
         * OkHttp calls this on a background thread, so the toast is posted with runOnUiThread.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "uploadAvatar onFailure", e);
            runOnUiThread(() -> Toast.makeText(UserInfoActivity.this, "头像上传失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body can be read only once, so it is kept as a string. A missing body becomes
            // "", which makes the JSON parse fail and falls into the parse-error branch.
            String responseBody = response.body() != null ? response.body().string() : "";
            Log.d(TAG, "uploadAvatar onResponse: " + responseBody);

            try {
                JSONObject res = new JSONObject(responseBody);
                // A missing "state" reads as -1, so it is treated like any non-200 state and shows
                // the server's "msg" or a default text.
                int state = res.optInt("state", -1);
                if (state == 200) {
                    JSONObject data = res.optJSONObject("data");
                    String imgPath = null;
                    if (data != null) {
                        // optString gives "" for a missing key, so "url" is used only when "path"
                        // is absent or empty.
                        imgPath = data.optString("path");
                        if (imgPath == null || imgPath.isEmpty()) {
                            imgPath = data.optString("url");
                        }
                    }
                    if (imgPath != null && !imgPath.isEmpty()) {
                        String finalImgPath = imgPath;
                        runOnUiThread(new UserInfoStringTask(this, finalImgPath, 0));
                    } else {
                        runOnUiThread(new UserInfoIntTask(this, 0));
                    }
                } else {
                    String msg = res.optString("msg", "服务器返回异常");
                    runOnUiThread(new UserInfoStringTask(this, msg, 1));
                }
            } catch (Exception e) {
                Log.e(TAG, "uploadAvatar parse error", e);
                runOnUiThread(new UserInfoIntTask(this, 1));
            }
        }

        /**
         * Starts the second request, which records the uploaded path on the member through
         * updateMemberAvatar.
         */
        void deliverUploadedPath(String finalImgPath) {
            //成功后设置会员头像
            updateMemberAvatar(finalImgPath);
        }

        void showNoPathError() {
            Toast.makeText(UserInfoActivity.this, "上传成功但未返回路径", Toast.LENGTH_SHORT).show();
        }

        void showUploadServerMessage(String msg) {
            Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        void showUploadParseError() {
            Toast.makeText(UserInfoActivity.this, "解析响应失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 将 Uri 解析为可读文件（支持 content:// 和 file:// 形式）。
     * 对 content:// 形式的 Uri，会将内容复制到应用缓存目录并返回缓存文件。
     */
    private File resolveUriToFile(Uri uri) {
        try {
            // 如果是 file 方案，直接使用 path
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                // A file uri already points at a local file, so no copy is made.
                return new File(uri.getPath());
            }

            // content:// 情况：查询 _display_name 和 MIME type
            String displayName = null;
            String mime = null;
            try {
                // The display name is read only to borrow its extension for the cache copy, and
                // the cursor is closed once that row is read.
                Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        if (idx >= 0) {
                            displayName = cursor.getString(idx);
                        }
                    }
                    cursor.close();
                }
                mime = getContentResolver().getType(uri);
            } catch (Exception ignored) {
            }

            // 根据 displayName 或 mime 推断扩展名
            String ext = null;
            if (displayName != null && displayName.contains(".")) {
                // The extension keeps its dot and its case; "IMG_1.PNG" gives ".PNG".
                ext = displayName.substring(displayName.lastIndexOf('.'));
            }
            // A suffix longer than ten chars is not taken as an extension. Then only the four
            // listed image MIME types choose one, and anything else falls back to ".jpg" below.
            if (ext == null || ext.length() > 10) {
                if (mime != null) {
                    if (mime.equalsIgnoreCase("image/jpeg")) ext = ".jpg";
                    else if (mime.equalsIgnoreCase("image/png")) ext = ".png";
                    else if (mime.equalsIgnoreCase("image/webp")) ext = ".webp";
                    else if (mime.equalsIgnoreCase("image/gif")) ext = ".gif";
                }
            }
            if (ext == null) ext = ".jpg";

            // A millisecond timestamp in the name keeps one pick from overwriting an earlier copy
            // still waiting to upload.
            String destName = "avatar_pick_" + System.currentTimeMillis() + ext;
            File destFile = new File(getCacheDir(), destName);

            // 将 uri 内容复制到目标文件（分块读取）
            try (InputStream in = getContentResolver().openInputStream(uri);
                 FileOutputStream fos = new FileOutputStream(destFile)) {
                byte[] buffer = new byte[8192];
                int len;
                // The copy runs in 8 KB chunks until read returns -1. If openInputStream returns
                // null, the read throws and the outer catch returns null.
                while ((len = in.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
            }

            return destFile;
        } catch (Exception e) {
            Log.e(TAG, "resolveUriToFile error", e);
            return null;
        }
    }

    // 辅助函数：根据文件扩展名猜测 MIME 类型
    private String guessMimeType(String fileName) {
        // Expects a lowercased name; any unmatched suffix defaults to image/jpeg, so the MIME type
        // is never null.
        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (fileName.endsWith(".png")) {
            return "image/png";
        } else if (fileName.endsWith(".webp")) {
            return "image/webp";
        } else if (fileName.endsWith(".gif")) {
            return "image/gif";
        } else {
            return "image/jpeg"; // 默认
        }
    }

    /**
     * 将 Bitmap 保存到应用缓存目录并返回 File（用于拍照后上传）
     */
    private File saveBitmapToCache(Bitmap bitmap) throws IOException {
        // The bitmap is compressed to JPEG at quality 90 in memory, then written in one go to a
        // timestamped cache file. An IOException goes to onPhotoTaken's catch.
        File cacheDir = getCacheDir();
        String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
        File destFile = new File(cacheDir, fileName);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] bytes = baos.toByteArray();

        FileOutputStream fos = new FileOutputStream(destFile);
        fos.write(bytes);
        fos.flush();
        fos.close();
        return destFile;
    }

    /**
     * 提示用户选择头像来源：拍照 或 从相册选择
     */
    private void showAvatarDialog() {
        // Index 0 is the camera and every other index is the gallery. The camera branch skips the
        // rationale when permission is already granted.
        String[] options = {"拍照", "从相册选择"};

        new AlertDialog.Builder(this)
                .setTitle("选择头像")
                .setItems(options, (dialog, which) -> {
                    if (which == 0) {
                        // 拍照
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) {
                            // 已授予权限，直接启动相机
                            takePictureLauncher.launch(null);
                        } else {
                            // 显示权限说明
                            PermissionRationaleDialog.showRationaleDialog(
                                    this,
                                    "相机权限使用说明",
                                    "我们将使用相机用于拍摄头像照片，仅用于更新您的个人头像，不会在后台调用相机或采集其他信息。",
                                    new UserInfoResultCallback(this, 2)
                            );
                        }

                    } else {
                        // 从相册选择
                        PermissionRationaleDialog.showRationaleDialog(
                                this,
                                "图片选择使用说明",
                                "我们将访问您选择的单张图片，用于更新个人头像。仅在您主动选择时读取，不会在后台扫描或收集其他媒体文件。",
                                new UserInfoResultCallback(this, 3)
                        );
                    }
                })
                .show();
    }

    /**
     * Asks for the CAMERA permission; the answer comes back through requestPermissionLauncher's
     * result callback.
     */
    void requestCameraPermission() {
        requestPermissionLauncher.launch(Manifest.permission.CAMERA);
    }

    void openAlbumPicker() {
        e_2.o(TAG, "启动相册选择");
        pickImageLauncher.launch("image/*");
    }

    /**
     * 在上传成功后调用：刷新会员头像接口并在成功时使用 fullUrl 刷新 UI
     */
    private void updateMemberAvatar(String imgPath) {
        // Sends the uploaded path as memberAvatar to updateInfo. Preferences and the ImageView
        // change only when UserInfoAvatarCallback sees state 200.
        try {
            if (!AuthUtils.isLoggedIn(this)) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                return;
            }

            AuthInfo authInfo = AuthUtils.getAuthInfo(this);
            String baseUrl = Config.getInstance().getEnvProperty("base.url");
            String apiPath = "/v3/member/front/member/updateInfo";
            String url = baseUrl + apiPath;
            String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);

            // The path is sent exactly as the upload returned it; it is turned into a full URL
            // only later, for local display.
            FormBody formBody = new FormBody.Builder()
                    .add("memberAvatar", imgPath)
                    .build();

            OkHttpClient client = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            Request request = requestBuilder
                    .url(url)
                    .header("accept", "*/*")
                    .header("accept-language", "zh-CN,zh;q=0.9")
                    .header("access-check", accessCheck)
                    .header("authorization", "Bearer " + authInfo.accessToken)
                    .header("content-type", "application/x-www-form-urlencoded;charset=utf-8")
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(new UserInfoAvatarCallback(imgPath));

        } catch (Exception e) {
            // This catches only failures while building the request; network and server errors are
            // handled by the callback.
            Log.e("UserInfoActivity", "updateMemberAvatar exception", e);
            Toast.makeText(this, "头像更新异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 头像地址更新请求的回调
     */
    class UserInfoAvatarCallback implements Callback {
        /**
         * This field keeps the raw uploaded path so that onResponse can build the display URL
         * after the server accepts it.
         */
        private final String imgPath;

        UserInfoAvatarCallback(String imgPath) {
            this.imgPath = imgPath;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "updateMemberAvatar onFailure", e);
            runOnUiThread(() -> Toast.makeText(UserInfoActivity.this, "头像更新失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // A missing body becomes "", which makes the JSON parse fail and shows the parse-error
            // toast.
            String responseBody = response.body() != null ? response.body().string() : "";
            Log.d(TAG, "updateMemberAvatar onResponse: " + responseBody);

            try {
                JSONObject json = new JSONObject(responseBody);
                int state = json.optInt("state", -1);
                if (state == 200) {
                    // 成功: 拼接 fullUrl 并更新 SharedPreferences 和 UI
                    String newAvatarUrl = imgPath.startsWith("http") ? imgPath : (Config.getInstance().getEnvProperty("base.url") + imgPath);
                    runOnUiThread(new UserInfoStringCallback(this, newAvatarUrl, 0));
                } else {
                    String msg = json.optString("msg", "服务器返回异常");
                    runOnUiThread(new UserInfoStringCallback(this, msg, 1));
                }
            } catch (Exception e) {
                Log.e(TAG, "updateMemberAvatar parse error", e);
                runOnUiThread(() -> Toast.makeText(UserInfoActivity.this, "解析响应失败", Toast.LENGTH_SHORT).show());
            }
        }

        /**
         * Saves the full URL under "member_avatar", updates the field and reloads the ImageView.
         * It touches views, so it must run on the UI thread.
         */
        void applyAvatarUpdate(String newAvatarUrl) {
            SharedPreferences.Editor editor = getSharedPreferences("login_info", MODE_PRIVATE).edit();
            editor.putString("member_avatar", newAvatarUrl);
            editor.apply();
            memberAvatar = newAvatarUrl;
            Glide.with(UserInfoActivity.this)
                    .load(newAvatarUrl)
                    .placeholder(R.drawable.ic_gengduo)
                    .error(R.drawable.ic_gengduo)
                    .dontAnimate()
                    .into(ivAvatar);
            Toast.makeText(UserInfoActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
        }

        void showAvatarServerError(String msg) {
            Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves a single profile field to the "login_info" preferences, refreshes its label and sends
     * it to updateInfo, so that the mine tab's refresh from getInfo does not undo it.
     * Unknown keys change nothing, yet still apply an empty edit and send the request.
     */
    private void updateMemberInfo(String key, String value) {
        // The switch keys are the updateInfo field names; each one maps to a different preference
        // key and label.
        SharedPreferences sp = getSharedPreferences("login_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        switch (key) {
            case "memberNickName":
                editor.putString("member_nick_name", value);
                memberNickName = value;
                tvNickName.setText(memberNickName);
                break;
            case "memberBirthday":
                editor.putString("member_birthday", value);
                birthday = value;
                tvBirthday.setText(birthday);
                break;
            case "gender":
                editor.putString("gender", value);
                gender = value;
                tvGender.setText(getGenderText(gender));
                break;
        }

        // apply() writes asynchronously, so the label and field are already updated even though
        // the preference write may not have finished yet.
        editor.apply();
        // The request goes out after the local save, so a failed request leaves the new value
        // shown and stored locally.
        sendMemberInfo(key, value);
        e_2.o(TAG, "updateMemberInfo: " + key + "=" + value);
    }

    /** POSTs one profile field to updateInfo and shows the outcome in a toast; the local value stays. */
    private void sendMemberInfo(String key, String value) {
        // Without auth info nothing is sent, and the local change made by updateMemberInfo stays.
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) return;
        String apiPath = "/v3/member/front/member/updateInfo";
        Request request = new Request.Builder()
                .url(Config.getInstance().getEnvProperty("base.url") + apiPath)
                .header("access-check", CipherUtils.buildAccessCheck(authInfo.random, apiPath))
                .header("authorization", "Bearer " + authInfo.accessToken)
                .post(new FormBody.Builder().add(key, value).build())
                .build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "sendMemberInfo onFailure: " + key, e);
                runOnUiThread(() -> Toast.makeText(UserInfoActivity.this, "更新失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseBody = response.body() != null ? response.body().string() : "";
                Log.d(TAG, "sendMemberInfo onResponse: " + responseBody);
                String msg;
                try {
                    JSONObject json = new JSONObject(responseBody);
                    // State 200 shows a success toast. Any other state shows the server's "msg" or
                    // a default, and unparsable JSON shows a parse-error text.
                    msg = json.optInt("state", -1) == 200 ? "更新成功" : json.optString("msg", "服务器返回异常");
                } catch (Exception e) {
                    msg = "解析响应失败";
                }
                String finalMsg = msg;
                runOnUiThread(() -> Toast.makeText(UserInfoActivity.this, finalMsg, Toast.LENGTH_SHORT).show());
            }
        });
    }
}
