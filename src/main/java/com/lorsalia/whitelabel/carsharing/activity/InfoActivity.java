/*
 * Shows one padded text line with the app name and the installed version, built in code rather
 * than from a layout; the Up arrow closes the screen.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.lorsalia.eppy.carsharing.R;

/**
 * App information: name and version.
 */
public class InfoActivity extends BaseCarsharingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts empty, so a failed package lookup still shows the app name, followed by a
        // trailing space.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView infoText = new TextView(this);
        // Converts 16 dp to pixels and truncates the result: density 1.5 gives 24 px, and density
        // 2.75 gives 44 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        infoText.setPadding(padding, padding, padding, padding);
        infoText.setText(getString(R.string.app_name) + " " + version);
        setContentView(infoText);

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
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
        return "info";
    }
}
