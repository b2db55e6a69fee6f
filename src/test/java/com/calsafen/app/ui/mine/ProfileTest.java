/*
 * Opens UserInfoActivity the way a user does, through the logged-in mine tab's header, and drives
 * each profile row: the avatar from the album or the camera, the nickname, gender and birthday.
 * Each change is checked on screen, on the server's member record and, for the avatar, in the
 * login_info preferences. Tests that make the server fail replace the upload or update routes.
 * restoreRoutes puts back the endpoints captured when the test instance was built, so later tests
 * get the original answers.
 */
package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, opened from the mine tab's header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static final String UPLOAD = "POST /v3/system/front/up/upload";
    private static final String UPDATE_INFO = "POST /v3/member/front/member/updateInfo";
    private final Map<String, MallServer.Endpoint> routes = MallServer.start().routes();
    private final MallServer.Endpoint upload = routes.get(UPLOAD);
    private final MallServer.Endpoint updateInfo = routes.get(UPDATE_INFO);

    private MallState.Member member;
    private UserInfoActivity profile;

    @Before
    public void setUp() {
        AppRun.server();
        member = AppRun.login();
        MainActivity[] main = new MainActivity[1];
        View root = MineRun.openMineTab(main).requireView();
        MineRun.waitText(root, R.id.tv_username_login, "商城用户");
        root.findViewById(R.id.user_info_layout).performClick();
        profile = AppRun.next(main[0], UserInfoActivity.class).get();
    }

    @After
    public void restoreRoutes() {
        routes.put(UPLOAD, upload);
        routes.put(UPDATE_INFO, updateInfo);
    }

    private File photo() throws Exception {
        // A small file in the activity's cache directory that the album result points to.
        File photo = new File(profile.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        return photo;
    }

    /** Chooses the album in the avatar dialog, confirms the rationale and returns the photo as picked. */
    private void pickFromAlbum(File photo) {
        profile.findViewById(R.id.ll_avatar).performClick();
        // Item 1 of the avatar dialog is the album; the camera test uses item 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // A rationale dialog comes before the picker; confirming it lets the pick intent start.
        MineRun.clickDialog(MineRun.POSITIVE);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    private static boolean toast(String text) {
        // Polls the latest toast, because the answer only shows once the request has completed.
        return AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void avatarFromAlbumIsUploadedAndSaved() throws Exception {
        assertEquals(member.memberName, MineRun.text(profile.getWindow().getDecorView(), R.id.tv_member_name));
        pickFromAlbum(photo());

        assertTrue(toast("更新成功"));
        // The server stores the avatar under /images/evaluate/, named after the member id and a
        // number.
        assertTrue(member.avatar.matches("/images/evaluate/" + member.memberId + "-\\d+\\.png"));
        // The app caches the full address: the server base followed by the returned path.
        assertEquals("http://127.0.0.1:" + MallServer.PORT + member.avatar,
                profile.getSharedPreferences("login_info", 0).getString("member_avatar", ""));
    }

    @Test
    public void avatarFromTheCameraAsksForThePermissionThenUploadsThePhoto() {
        profile.findViewById(R.id.ll_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        MineRun.clickDialog(MineRun.POSITIVE);
        // The camera item asks for CAMERA. The test grants it and delivers the permission result
        // by hand, because nothing else answers the request.
        ShadowActivity.PermissionsRequest ask = shadowOf(profile).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        Intent shot = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Bitmap taken = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The capture result carries a 4 by 4 bitmap under the data extra, and that bitmap is
        // uploaded.
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("data", taken));
        assertTrue(toast("更新成功"));
        assertTrue(member.avatar.matches("/images/evaluate/" + member.memberId + "-\\d+\\.png"));
    }

    @Test
    public void uploadAndAvatarAnswersOtherThanSuccessAreShown() throws Exception {
        File photo = photo();
        routes.put(UPLOAD, req -> {
            // An error answer from upload shows its message as the toast.
            throw new MallServer.ApiError(255, "图片过大");
        });
        pickFromAlbum(photo);
        assertTrue(toast("图片过大"));

        // An empty JSON object as the upload answer carries no path, which leads to the toast
        // below.
        routes.put(UPLOAD, req -> new JsonObject());
        pickFromAlbum(photo);
        assertTrue(toast("上传成功但未返回路径"));

        routes.put(UPLOAD, upload);
        // With upload restored, the failure moves to updateInfo: the picture is uploaded but the
        // avatar is not saved, so member_avatar stays empty.
        routes.put(UPDATE_INFO, req -> {
            throw new MallServer.ApiError(255, "头像审核未通过");
        });
        pickFromAlbum(photo);
        assertTrue(toast("头像审核未通过"));
        assertEquals("", profile.getSharedPreferences("login_info", 0).getString("member_avatar", ""));
    }

    @Test
    public void nicknameOfAtMostTenCharactersReachesTheServer() {
        profile.findViewById(R.id.ll_nick_name).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.et_nickname);
        // Eleven characters exceed the limit of ten, so the dialog shows an error on the input
        // layout.
        name.setText("一二三四五六七八九十一");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("10个字符以内", ((TextInputLayout) dialog.findViewById(R.id.til_nickname)).getError().toString());

        name.setText("新的昵称");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The row changes on confirm, and the server's nickName follows once the request is done.
        assertEquals("新的昵称", MineRun.text(profile.getWindow().getDecorView(), R.id.tv_nick_name));
        assertTrue(AppRun.waitFor(() -> "新的昵称".equals(member.nickName), 5000));
        assertTrue(toast("更新成功"));

        routes.put(UPDATE_INFO, req -> {
            throw new MallServer.ApiError(255, "昵称审核未通过");
        });
        profile.findViewById(R.id.ll_nick_name).performClick();
        Dialog again = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) again.findViewById(R.id.et_nickname)).setText("另一个昵称");
        again.findViewById(R.id.btn_confirm).performClick();
        assertTrue(toast("昵称审核未通过"));
    }

    @Test
    public void genderIsPickedFromTheWheel() {
        profile.findViewById(R.id.ll_gender).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((NumberPicker) sheet.findViewById(R.id.np_gender)).setValue(2);
        sheet.findViewById(R.id.btn_confirm).performClick();
        assertEquals("女", MineRun.text(profile.getWindow().getDecorView(), R.id.tv_gender));
        assertTrue(AppRun.waitFor(() -> member.gender == 2, 5000));
    }

    @Test
    public void birthdayIsSetOnceFromYearsUpToThisYear() {
        profile.findViewById(R.id.ll_birthday).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        NumberPicker year = sheet.findViewById(R.id.np_year);
        // The year wheel ends at the current year and starts before 1950, so 1948 is within range.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), year.getMaxValue());
        assertTrue(year.getMinValue() < 1950);
        year.setValue(1948);
        ((NumberPicker) sheet.findViewById(R.id.np_month)).setValue(3);
        ((NumberPicker) sheet.findViewById(R.id.np_day)).setValue(7);
        sheet.findViewById(R.id.btn_confirm).performClick();
        // The picked date is confirmed in a second dialog before it is saved.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);
        // Month 3 and day 7 are shown zero-padded as 1948-03-07, and the server stores the same
        // string.
        assertEquals("1948-03-07", MineRun.text(profile.getWindow().getDecorView(), R.id.tv_birthday));
        assertTrue(AppRun.waitFor(() -> "1948-03-07".equals(member.birthday), 5000));

        // Tapping the row again after a birthday is set shows this toast.
        profile.findViewById(R.id.ll_birthday).performClick();
        assertEquals("生日设置后不可修改", ShadowToast.getTextOfLatestToast());
    }
}
