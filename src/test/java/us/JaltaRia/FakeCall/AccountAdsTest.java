/*
 * Runs the promotion screen under Robolectric and checks what it shows, when it finishes and what
 * its install button opens. open passes every extra. A resource id of 0 makes the screen read its
 * images from the private files icon and promo, which store writes as PNGs that differ only in
 * width. Image checks therefore read either the resource id a drawable came from or a bitmap's
 * width.
 */
package us.JaltaRia.FakeCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The promotion screen (AccountAds). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountAdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AccountAds open(int icon, int promo) {
        Intent intent = new Intent(app, AccountAds.class).putExtra("package", "com.example.game")
                .putExtra("title", "Game").putExtra("description", "Play it").putExtra("icon", icon)
                .putExtra("promo", promo);
        return Robolectric.buildActivity(AccountAds.class, intent).setup().get();
    }

    /**
     * Mode 0 is MODE_PRIVATE, so storing the same name again replaces the file.
     */
    private void store(String file, int width) throws Exception {
        try (FileOutputStream out = app.openFileOutput(file, 0)) {
            out.write(SetupTest.png(width, 10));
        }
    }

    private static ImageView image(AccountAds ads, int id) {
        return ads.findViewById(id);
    }

    @Test
    public void showsThePromotionFromItsDrawablesAndCloses() {
        AccountAds ads = open(R.drawable.tvbvv, R.drawable.twewr);
        assertEquals("Game", ((TextView) ads.findViewById(R.id.title)).getText().toString());
        assertEquals("Play it", ((TextView) ads.findViewById(R.id.trerer)).getText().toString());
        // The drawable's shadow reports the resource id it was inflated from.
        assertEquals(R.drawable.tvbvv, shadowOf(image(ads, R.id.daewdn).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.twewr, shadowOf(image(ads, R.id.tytyhgh).getDrawable()).getCreatedFromResId());
        assertFalse(ads.isFinishing());
        ads.findViewById(R.id.close).performClick();
        assertTrue(ads.isFinishing());
    }

    @Test
    public void withoutBothDrawablesTheStoredFilesServeAndAMissingOneCloses() throws Exception {
        store("icon", 20);
        // Only the icon file exists so far, so with icon id 0 the missing promo file makes the
        // screen finish.
        assertTrue(open(0, R.drawable.twewr).isFinishing());

        store("promo", 30);
        // With both files stored, promo id 0 alone makes both views load from files, even the icon
        // that has a real id, as the widths 20 and 30 show.
        AccountAds ads = open(R.drawable.tvbvv, 0);
        assertFalse(ads.isFinishing());
        assertEquals(20, ((BitmapDrawable) image(ads, R.id.daewdn).getDrawable()).getBitmap().getWidth());
        assertEquals(30, ((BitmapDrawable) image(ads, R.id.tytyhgh).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void installOpensTheStoreAppOrElseTheStorePage() {
        AccountAds ads = open(R.drawable.tvbvv, R.drawable.twewr);
        // Robolectric records started intents without checking that anything handles them, so the
        // market uri counts as opened.
        ads.findViewById(R.id.csss).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.game"), shadowOf(app).getNextStartedActivity().getData());

        Uri page = Uri.parse("https://play.google.com/store/apps/details?id=com.example.game");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Now only the https page resolves, and checkActivities(true) makes starting an
        // unresolvable intent throw ActivityNotFoundException, so the screen must fall back to the
        // page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        shadowOf(app).checkActivities(true);
        ads.findViewById(R.id.csss).performClick();
        assertEquals(page, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void noExtrasCloseItAtOnce() {
        // With no extras at all, the screen is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(AccountAds.class, new Intent(app, AccountAds.class)).setup().get()
                .isFinishing());
    }
}
