/*
 * Handles the buttons of the cipher test screen, with one listener instance per button, chosen by
 * mode. Each instance reads the activity's input and key fields and writes to its result view.
 * Mode 0 encrypts the input with the default key, and mode 1 decrypts it with both the default key
 * and a 16-character user key. Mode 2 clears the input and result, and any other mode runs a batch
 * decryption over built-in sample ciphertexts. CipherUtils returns its input unchanged on failure,
 * so a result equal to the input means decryption failed.
 */
package app.common;

import android.view.View;
import android.widget.Toast;

import com.calsafen.app.utils.CipherTestActivity;

/**
 * 加解密测试页面的按钮点击处理
 */
public final class CipherTestClickListener implements View.OnClickListener {
    public final int mode;
    public final CipherTestActivity activity;

    public CipherTestClickListener(CipherTestActivity cipherTestActivity, int mode) {
        this.mode = mode;
        this.activity = cipherTestActivity;
    }

    @Override
    public final void onClick(View v) {
        CipherTestActivity cipherTestActivity = this.activity;
        switch (this.mode) {
            case 0:
                String text = cipherTestActivity.inputEditText.getText().toString();
                if (text.isEmpty()) {
                    Toast.makeText(cipherTestActivity, "请输入要加密的文本", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    String encrypted = CipherUtils.encryptDefault(text);
                    cipherTestActivity.resultView.setText("加密结果：\n" + encrypted);
                    return;
                }
            case 1:
                String inputText = cipherTestActivity.inputEditText.getText().toString();
                if (inputText.isEmpty()) {
                    Toast.makeText(cipherTestActivity, "请输入要解密的文本", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 检查是否有自定义key
                String customKey = cipherTestActivity.keyEditText.getText().toString();
                // CipherUtils uses the UTF-8 bytes of the key. Sixteen characters give the
                // required 16 bytes only when every character is single-byte. A 16-character key
                // containing multi-byte characters passes this check, fails inside the cipher, and
                // comes back as the unchanged input.
                if (customKey.isEmpty() || customKey.length() != 16) {
                    Toast.makeText(cipherTestActivity, "密钥必须是16个字符", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 使用默认key尝试解密
                String result1 = CipherUtils.decryptDefault(inputText);

                // 使用自定义key尝试解密
                String result2 = CipherUtils.decryptWithKey(inputText, customKey, customKey);

                // Both results are shown together so the user can see which key produced readable
                // text and which returned the ciphertext unchanged.
                StringBuilder sb = new StringBuilder();
                sb.append("默认解密结果：\n").append(result1);
                sb.append("\n\n指定key解密结果：\n").append(result2);

                cipherTestActivity.resultView.setText(sb.toString());
                return;
            case 2:
                cipherTestActivity.inputEditText.setText("");
                cipherTestActivity.resultView.setText("");
                return;
            default:
                // 测试用的密文
                String[] addresses = {
                    "oIv0MeRKaQLv0d5iiiTFxRPZh+Oo2UEot1iciqnsTsm6K2WcyQGbaGPeGkGfnDykB+9g5CzXW41cFaDTfAukSUQgjTFW7TPTwXIvt/gvMjk=",
                    "QBrG+wqP/LpuM3Hpi2NdyFWr8Z3FyTgcXXHicQ7swibSjJ2swndFu9IHnt3e9Ajf69OMQjN3W3HhqYGp9nsC0nG+MMsfFrn62azssaB3OpdZylO3VgnXHHFs+Ezks/FkzI3s+hgFaZZXsDUckMUAYq1WLNBTByGZTg6ErJZxqATaBlQaNMG0zA1uGCCHP0ohqL72WzCkXGfWuYwmFC0typSe4uwgWM5r64pX1JQ1pIp2KoyB+KO1THX3ApSVVDQzxeCt40iCiPu3Gm71NKzY6twIGPJRiDmB7YOzsy0FMQw=",
                    "gZMdx5B2yza9tFpYo8SucBdTAHPtPNmUlWR0L5r3zEy9oafYsLvIQQE/ehEmDv85AEhYdrP4TAD843lvy2q7kOSqZAIhqxeGO51OBygNYwl4UZxJJNPFDyfokB/dtW6Ab/HtWBRl5QIrGuuAWEFOo4cQwqoXQ07b7sit6mlKwayVsFc2uW9t7VRnFPRrHzPTcAO4DhQL1cfaWZH0ZecwrA=="
                };

                // 默认尝试的16位密钥
                String[] defaultKeys = {"12345678ABCDEFGH", "1234567812345678", "ABCDEFGHABCDEFGH"};

                StringBuilder resultBuilder = new StringBuilder();

                // 如果用户输入了16位自定义key，则只使用它
                String userKey = cipherTestActivity.keyEditText.getText().toString();
                String[] testKeys = defaultKeys;
                // A key of exactly 16 characters replaces the three default keys. Any other length
                // is ignored without a message and the defaults are used, whereas mode 1 rejects
                // such a key.
                if (!userKey.isEmpty() && userKey.length() == 16) {
                    testKeys = new String[]{userKey};
                }

                for (int i = 0; i < addresses.length; i++) {
                    String addr = addresses[i];
                    resultBuilder.append("测试地址 ").append(i + 1).append(":\n");
                    // Only the first 20 characters of each ciphertext are shown. Math.min keeps
                    // substring from throwing on a string shorter than 20.
                    resultBuilder.append("密文: ").append(addr.substring(0, Math.min(20, addr.length()))).append("...\n");

                    // 使用默认key
                    String result = CipherUtils.decryptDefault(addr);
                    resultBuilder.append("默认解密: ").append(result).append("\n");

                    // 使用所有key测试
                    for (String key : testKeys) {
                        String iv = key; // 使用key作为IV
                        // Each sample gets one default-key attempt plus one attempt per test key.
                        // For example, 3 samples with the 3 default keys make 3 × (1 + 3) = 12
                        // decryption attempts.
                        String r = CipherUtils.decryptWithKey(addr, key, iv);
                        resultBuilder.append("使用key=").append(key).append(" 解密: ").append(r).append("\n");
                    }
                    resultBuilder.append("\n");
                }

                cipherTestActivity.resultView.setText(resultBuilder.toString());
                return;
        }
    }
}
