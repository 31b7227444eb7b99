package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lorsalia.whitelabel.carsharing.model.ClientInformation;
import com.lorsalia.whitelabel.carsharing.webservice.AuthManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Account page of the portal in a web view; the page's photo upload goes through the camera or
 * the gallery (AccountFileChooserClient, request code 2100).
 */
public class AccountActivity extends BaseCarsharingActivity {

    static String imageMimeType = "image/*";

    WebView webView;
    ValueCallback<Uri[]> filePathCallback;
    String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new AccountWebViewClient(this));
        webView.setWebChromeClient(new AccountFileChooserClient(this));

        String accountUrl = "";
        ClientInformation clientInformation = carsharingSession.getContextApp() != null
                ? carsharingSession.getContextApp().getClientInformation() : null;
        if (clientInformation != null) {
            accountUrl = clientInformation.getPortalUrl() + "?t=account:profile&inwebview&l="
                    + AuthManager.getInstance(this).getLanguage();
        }
        webView.loadUrl(accountUrl);
    }

    /**
     * A new JPEG file in the app's pictures folder for the camera to write to.
     */
    File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 2100 || filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                results = new Uri[]{data.getData()};
            } else if (photoPath != null) {
                results = new Uri[]{Uri.parse(photoPath)};
            }
        }
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getScreenName() {
        return "account";
    }
}
