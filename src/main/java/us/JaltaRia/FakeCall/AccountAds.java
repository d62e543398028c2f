/*
 * Shows one promotion screen built from the launching intent's extras: a title, a description, a
 * target package and two image resource ids. The close control ends the screen, and the install
 * control opens the target package's store page. The two images come either from the passed ids or
 * from bitmaps stored as "icon" and "promo" in the app's private files. With no extras, or when
 * those files can't be read, the screen finishes itself.
 */
package us.JaltaRia.FakeCall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;

public class AccountAds extends Activity {
    private ImageView close, icon, promo;
    private TextView title, description, install;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_ads);

        close = findViewById(R.id.close);
        icon = findViewById(R.id.daewdn);
        title = findViewById(R.id.title);
        description = findViewById(R.id.trerer);
        promo = findViewById(R.id.tytyhgh);
        install = findViewById(R.id.csss);

        // All view setup happens inside this branch, so an intent without extras finishes at once
        // and no listener is ever attached.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            final String passedPackage = b.getString("package");
            String passedTitle = b.getString("title");
            String passedDescription = b.getString("description");
            // A missing key gives 0, and a 0 for either id is what sends both images to the file
            // fallback below.
            int passedIcon = b.getInt("icon", 0);
            int passedPromo = b.getInt("promo", 0);

            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            title.setText(passedTitle);
            description.setText(passedDescription);

            install.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The market: scheme needs an app that can handle it; when startActivity
                    // throws, the same package id is opened as a Play Store web URL instead.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + passedPackage));
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + passedPackage));
                        startActivity(intent);
                    }
                }
            });

            // Without both resource ids, fall back to images saved in internal storage
            if (passedIcon == 0 || passedPromo == 0) {
                // If either file is missing or reading throws, the screen closes, even when the
                // icon was already set.
                try {
                    FileInputStream fis = openFileInput("icon");
                    Bitmap bitmapIcon = BitmapFactory.decodeStream(fis);
                    fis.close();
                    icon.setImageBitmap(bitmapIcon);
                    fis = openFileInput("promo");
                    Bitmap bitmapPromo = BitmapFactory.decodeStream(fis);
                    fis.close();
                    promo.setImageBitmap(bitmapPromo);
                } catch (Exception e) {
                    finish();
                }
            } else {
                // Only reached when both ids are nonzero.
                icon.setImageResource(passedIcon);
                promo.setImageResource(passedPromo);
            }
        } else {
            finish();
        }
    }
}
