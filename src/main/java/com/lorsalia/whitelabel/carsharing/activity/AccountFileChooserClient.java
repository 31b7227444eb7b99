/*
 * Handles a web page's file input by opening a system chooser that offers an image content picker.
 * When a camera app exists and a photo file can be created, it also offers a camera capture. The
 * web view's callback and the photo path are stored on the activity, and the chooser is started
 * for a result with request code 2100.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

class AccountFileChooserClient extends WebChromeClient {
    final AccountActivity activity;

    AccountFileChooserClient(AccountActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.activity.filePathCallback = filePathCallback;
        Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (takePictureIntent.resolveActivity(this.activity.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = this.activity.createImageFile();
                takePictureIntent.putExtra("PhotoPath", this.activity.photoPath);
            } catch (IOException ex) {
                Log.e("CarSharing", "Image file creation failed", ex);
            }
            // If creating the file threw, there is no capture target, so the camera intent is
            // dropped and the path cleared. Otherwise the path is recorded with a file: prefix and
            // passed as the output extra.
            if (photoFile != null) {
                this.activity.photoPath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra("output", Uri.fromFile(photoFile));
            } else {
                this.activity.photoPath = null;
                takePictureIntent = null;
            }
        }
        Intent getContentIntent = new Intent("android.intent.action.GET_CONTENT");
        getContentIntent.addCategory("android.intent.category.OPENABLE");
        getContentIntent.setType(AccountActivity.imageMimeType);
        // Camera intent, when present, offered next to the content picker in the chooser.
        Intent[] intentArray = takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[0];
        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
        chooserIntent.putExtra("android.intent.extra.INTENT", getContentIntent);
        chooserIntent.putExtra("android.intent.extra.TITLE", "File chooser");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", intentArray);
        this.activity.startActivityForResult(chooserIntent, 2100);
        // Returning true tells the web view that the chooser is handled here, so the stored
        // callback has to be answered later.
        return true;
    }
}
