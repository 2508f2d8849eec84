/*
 * Shows a contact page in a WebView. The page's app query parameter is set to this app's name
 * string resource.
 */
package dictionary.japanese;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class ContactusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);


        // wvBrowser is looked up in activity_contactus, so setContentView has to run before this
        // lookup.
        WebView myWebView = findViewById(R.id.wvBrowser);

        String link = "https://www.vendor.example/appstore/contactus_apps_android.php?app="+getString(R.string.app_name);

        myWebView.loadUrl(link);

    }
}
