/*
 * Opens the Google Translate website in the screen's WebView when the activity is created.
 */
package dictionary.japanese;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class TranslationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translation);

        WebView webView = findViewById(R.id.wvTranslation);
        webView.loadUrl("https://translate.google.com");

    }
}
