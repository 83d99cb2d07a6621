/*
 * Shows the app's name and the installed version name, read from the package manager for this
 * app's own package; the back button closes the screen.
 */
package com.fentato.xncity.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentato.xncity.R;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView name = (TextView) findViewById(R.id.about_name);
        TextView version = (TextView) findViewById(R.id.about_version);
        name.setText(getString(R.string.app_name));
        try {
            // Flags 0 asks for no extra package data; versionName is the manifest's version
            // string. If the lookup throws, the version view keeps the text the layout gave it.
            version.setText("版本号：" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
