/*
 * Displays a remote app store listing page in a WebView, passing this app's name string resource
 * as the app query parameter.
 */
package dictionary.japanese;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class DownloadsActivity extends AppCompatActivity {



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, which otherwise finds no wvBrowser.
        setContentView(R.layout.activity_downloads);

        WebView myWebView = findViewById(R.id.wvBrowser);

        String link = "https://www.vendor.example/appstore/st_app_store_android.php?app="+getString(R.string.app_name);

        myWebView.loadUrl(link);
    }
}
