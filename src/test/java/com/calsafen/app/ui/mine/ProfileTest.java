package com.calsafen.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.calsafen.app.AppRun;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.stub.MallServer;
import com.calsafen.stub.MallState;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, opened from the mine tab's header. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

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

    @Test
    public void avatarFromAlbumIsUploadedAndSaved() throws Exception {
        assertEquals(member.memberName, MineRun.text(profile.getWindow().getDecorView(), R.id.tv_member_name));
        File photo = new File(profile.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        profile.findViewById(R.id.ll_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        MineRun.clickDialog(MineRun.POSITIVE);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("image/*", pick.getType());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertTrue(AppRun.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(member.avatar.matches("/images/evaluate/" + member.memberId + "-\\d+\\.png"));
        assertEquals("http://127.0.0.1:" + MallServer.PORT + member.avatar,
                profile.getSharedPreferences("login_info", 0).getString("member_avatar", ""));
    }

    @Test
    public void nicknameOfAtMostTenCharactersReachesTheServer() {
        profile.findViewById(R.id.ll_nick_name).performClick();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.et_nickname);
        name.setText("一二三四五六七八九十一");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("10个字符以内", ((TextInputLayout) dialog.findViewById(R.id.til_nickname)).getError().toString());

        name.setText("新的昵称");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("新的昵称", MineRun.text(profile.getWindow().getDecorView(), R.id.tv_nick_name));
        assertTrue(AppRun.waitFor(() -> "新的昵称".equals(member.nickName), 5000));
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
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), year.getMaxValue());
        assertTrue(year.getMinValue() < 1950);
        year.setValue(1948);
        ((NumberPicker) sheet.findViewById(R.id.np_month)).setValue(3);
        ((NumberPicker) sheet.findViewById(R.id.np_day)).setValue(7);
        sheet.findViewById(R.id.btn_confirm).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);
        assertEquals("1948-03-07", MineRun.text(profile.getWindow().getDecorView(), R.id.tv_birthday));
        assertTrue(AppRun.waitFor(() -> "1948-03-07".equals(member.birthday), 5000));

        profile.findViewById(R.id.ll_birthday).performClick();
        assertEquals("生日设置后不可修改", ShadowToast.getTextOfLatestToast());
    }
}
