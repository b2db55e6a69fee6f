/*
 * Drives the cipher test screen through its encrypt, decrypt and clear buttons and checks the
 * result text and toasts against CipherUtils.
 */
package com.calsafen.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.common.CipherUtils;

import com.calsafen.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cipher test screen: encrypt, decrypt with the default and a given key, clear. */
@RunWith(RobolectricTestRunner.class)
public class CipherTestActivityTest {

    @Test
    public void encryptsDecryptsAndClearsTheTypedText() {
        CipherTestActivity screen = Robolectric.buildActivity(CipherTestActivity.class).setup().get();
        screen.inputEditText.setText("收货地址");
        screen.findViewById(R.id.encrypt_btn).performClick();
        // The expected text is computed again with encryptDefault, so this assert holds only if
        // the same input always encrypts to the same output.
        String cipher = CipherUtils.encryptDefault("收货地址");
        assertEquals("加密结果：\n" + cipher, screen.resultView.getText().toString());

        screen.inputEditText.setText(cipher);
        screen.findViewById(R.id.decrypt_btn).performClick();
        // startsWith is used because the result text may continue after the key-decrypt line.
        assertTrue(screen.resultView.getText().toString().startsWith("默认解密结果：\n收货地址\n\n指定key解密结果：\n收货地址"));

        // A five-character key makes decrypt stop with a toast that asks for a 16-character key.
        screen.keyEditText.setText("short");
        screen.findViewById(R.id.decrypt_btn).performClick();
        assertEquals("密钥必须是16个字符", ShadowToast.getTextOfLatestToast());

        // Clear empties both the input field and the result view.
        screen.findViewById(R.id.clear_btn).performClick();
        assertEquals("", screen.inputEditText.getText().toString());
        assertEquals("", screen.resultView.getText().toString());
    }
}
