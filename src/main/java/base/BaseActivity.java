package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 应用内页面的基类。
 */
public class BaseActivity extends AppCompatActivity {
}
