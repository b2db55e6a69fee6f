/*
 * Screen for encrypting and decrypting text by hand. It binds an input field, a key field and a
 * result view, and gives each of its three buttons a CipherTestClickListener built with this
 * activity and a distinct mode number. The views are public fields, reachable through the activity
 * reference that each listener receives.
 */
package com.calsafen.app.utils;

import app.common.CipherTestClickListener;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.calsafen.app.R;

public class CipherTestActivity extends BaseActivity{
    public static final int DEFAULT_MODE = 0;

    public EditText inputEditText;
    public EditText keyEditText;
    public TextView resultView;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cipher_test);

        inputEditText = findViewById(R.id.input_edit);
        keyEditText = findViewById(R.id.key_edit);
        resultView = findViewById(R.id.result_view);
        Button encryptButton = findViewById(R.id.encrypt_btn);
        Button decryptButton = findViewById(R.id.decrypt_btn);
        Button clearButton = findViewById(R.id.clear_btn);


        // 设置默认加密密钥
        keyEditText.setText("12345678ABCDEFGH");

        // The same listener class serves all three buttons, told apart only by the mode number
        // passed here: 0 for encrypt, 1 for decrypt and 2 for clear.
        encryptButton.setOnClickListener(new CipherTestClickListener(this, 0));
        decryptButton.setOnClickListener(new CipherTestClickListener(this, 1));
        clearButton.setOnClickListener(new CipherTestClickListener(this, 2));
    }


}
