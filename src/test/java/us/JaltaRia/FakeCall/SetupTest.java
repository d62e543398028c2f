/*
 * Drives the setup screen, Activity2, and the Bfvser service that a scheduled call starts, and
 * offers helpers that the other tests share. open starts the screen from the package's launch
 * intent. saved deserializes the Bmot written for a call number into the private file Call n. png
 * and serveImage produce PNGs of a chosen size and serve them through the shadow content resolver.
 * Call numbers count up from 1 within each test, so the first ring saves Call 1 and the next one
 * Call 2, and the nested Contacts provider answers the contact picker with one fixed contact.
 */
package us.JaltaRia.FakeCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.List;

/** The setup screen (Activity2) and the scheduled call (Bfvser). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The package manager's launch intent makes this the screen a user opens from the launcher,
     * with that intent's action and category.
     */
    static Activity2 open(Application app) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Activity2.class, launch).setup().get();
    }

    static Bmot saved(Application app, int call) throws Exception {
        // The file is named Call plus the number that the started intent carries as its call
        // extra; if no such file exists, openFileInput throws FileNotFoundException.
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("Call " + call))) {
            return (Bmot) in.readObject();
        }
    }

    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new bitmap of the requested size encoded as PNG; the tests only read back its
        // dimensions.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Lets the content resolver open the uri, as often as asked, as a PNG of that size. */
    static void serveImage(Application app, Uri uri, int width, int height) {
        byte[] image = png(width, height);
        // The supplier wraps the same bytes in a fresh stream on each open, since a stream already
        // read to its end could not be decoded again.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
    }

    private static int shownWidth(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void ringNowSavesEachSetupInItsOwnFileAndOpensTheCallScreen() throws Exception {
        Activity2 setup = open(app);
        ((EditText) setup.findViewById(R.id.eerereer)).setText("Ann");
        ((EditText) setup.findViewById(R.id.trrttrr)).setText("555 0101");
        // This first ring-now click opens Activity3 directly and saves the setup as call 1.
        setup.findViewById(R.id.weewww).performClick();

        Intent ring = shadowOf(setup).getNextStartedActivity();
        assertEquals(Activity3.class.getName(), ring.getComponent().getClassName());
        assertEquals(1, ring.getIntExtra("call", 0));
        Bmot call = saved(app, 1);
        assertEquals("Ann", call.getName());
        assertEquals("555 0101", call.getPhone());
        // No photo was picked, so the saved photo uri is the empty string.
        assertEquals("", call.getPhotoURI());
        assertFalse(call.isCallLog());

        // A second click saves the same setup again, as call 2.
        setup.findViewById(R.id.weewww).performClick();
        assertEquals(2, shadowOf(setup).getNextStartedActivity().getIntExtra("call", 0));
        assertEquals("Ann", saved(app, 2).getName());
    }

    @Test
    public void ringLaterSetsAnExactAlarmWhoseServiceOpensTheCall() {
        Activity2 setup = open(app);
        ((Spinner) setup.findViewById(R.id.asdasdas)).setSelection(2);
        // A spinner delivers its selection through a posted message, so the main looper is idled
        // before ringing; position 2 is expected to delay the call by 30 s.
        shadowOf(Looper.getMainLooper()).idle();
        long now = System.currentTimeMillis();
        setup.findViewById(R.id.weewww).performClick();

        // A delayed call sends the user home instead of opening the call screen, and the alarm is
        // set for about now plus 30,000 ms, within 1 s.
        assertTrue(shadowOf(setup).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(now + 30_000, alarm.getTriggerAtMs(), 1000);
        assertTrue(shadowOf(alarm.operation).isServiceIntent());

        // The intent saved in the alarm's PendingIntent is used to start the service by hand, as
        // the alarm firing would.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Bfvser service = Robolectric.buildService(Bfvser.class, fired).create().startCommand(0, 1).get();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The service holds a wake lock while it waits. 11 s later it has let go, started the call
        // screen for call 1 with FLAG_ACTIVITY_NEW_TASK, which a start from a service needs, and
        // stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity3.class.getName(), call.getComponent().getClassName());
        assertEquals(1, call.getIntExtra("call", 0));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Started without a call extra, the service is still expected to start an activity, but
        // one whose intent has no extras.
        Robolectric.buildService(Bfvser.class, new Intent(app, Bfvser.class)).create().startCommand(0, 2);
        assertNull(shadowOf(app).getNextStartedActivity().getExtras());

        // Ringing later a second time schedules a second alarm whose intent carries call 2.
        setup.findViewById(R.id.weewww).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        assertEquals(2, shadowOf(alarms.get(1).operation).getSavedIntent().getIntExtra("call", 0));
    }

    /** The contacts the picker offers: Bob, with a number and a photo. */
    public static class Contacts extends ContentProvider {
        /**
         * The answer depends only on the uri, and the projection, selection and order are ignored.
         * The phone table gives one number and the data table one row with id 1. Any other uri,
         * such as the picked contact, gives contact 7, Bob, with HAS_PHONE_NUMBER 1.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows;
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                rows.addRow(new Object[]{"555 0199"});
            } else if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
                rows = new MatrixCursor(new String[]{ContactsContract.Data._ID});
                rows.addRow(new Object[]{1});
            } else {
                rows = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
                rows.addRow(new Object[]{"7", "1", "Bob"});
            }
            return rows;
        }

        /**
         * Returning true marks the provider as loaded; the methods below change nothing and return
         * null or 0.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsAreAskedForThenThePickedOneFillsTheCaller() throws Exception {
        Activity2 setup = open(app);
        // Clicking the contact button first asks for the contacts permission, with request code 1.
        setup.findViewById(R.id.yhyhyhy).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(setup).getLastRequestedPermission();
        assertEquals(1, ask.requestCode);
        shadowOf(setup).getNextStartedActivityForResult(); // the system's permission dialog
        // A denial must not open the contact picker.
        setup.onRequestPermissionsResult(1, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(setup).getNextStartedActivityForResult());

        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Only after the grant does the screen start the picker, with request code 9, over the
        // contacts table.
        setup.onRequestPermissionsResult(1, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(9, pick.requestCode);
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

        // Registering the provider under the contacts authority routes the screen's contact
        // queries to Contacts above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Uri bob = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        Uri photo = Uri.withAppendedPath(bob, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        // The contact's photo is the photo subdirectory of its uri, served as a 40 by 30 PNG; that
        // same uri string is what gets saved with the call.
        serveImage(app, photo, 40, 30);
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(bob));
        assertEquals("Bob", ((EditText) setup.findViewById(R.id.eerereer)).getText().toString());
        assertEquals("555 0199", ((EditText) setup.findViewById(R.id.trrttrr)).getText().toString());
        assertEquals(40, shownWidth(setup.findViewById(R.id.tyrteee)));

        setup.findViewById(R.id.weewww).performClick();
        assertEquals(photo.toString(), saved(app, 1).getPhotoURI());
    }

    @Test
    public void aPickedPhotoIsShownAndSavedWithTheCall() throws Exception {
        Activity2 setup = open(app);
        setup.findViewById(R.id.tyrteee).performClick();
        // Without the storage permission, the photo click only requests it, with request code 2.
        assertEquals(2, shadowOf(setup).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        setup.findViewById(R.id.tyrteee).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(8, pick.requestCode);
        assertEquals("image/*", pick.intent.getType());

        Uri picked = Uri.parse("content://media/external/images/media/5");
        serveImage(app, picked, 2400, 1200);
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The 2400 by 1200 image is expected to be shown 1200 pixels wide, half its width.
        assertEquals(1200, shownWidth(setup.findViewById(R.id.tyrteee)));

        setup.findViewById(R.id.weewww).performClick();
        assertEquals(picked.toString(), saved(app, 1).getPhotoURI());
    }

    @Test
    public void optionsAreSavedAndScreenOffNeedsAProximitySensor() throws Exception {
        Activity2 without = open(app);
        // With no proximity sensor yet, the screen-off box is hidden and the saved light flag is
        // false.
        assertEquals(View.INVISIBLE, without.findViewById(R.id.trfef).getVisibility());
        without.findViewById(R.id.weewww).performClick();
        assertFalse(saved(app, 1).getLight());

        // Once the sensor is registered, a newly opened setup screen shows the box. Both checked
        // options are saved in Call 2, since Call 1 was written above.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        Activity2 setup = open(app);
        assertEquals(View.VISIBLE, setup.findViewById(R.id.trfef).getVisibility());
        ((CheckBox) setup.findViewById(R.id.fewds)).setChecked(true);
        ((CheckBox) setup.findViewById(R.id.trfef)).setChecked(true);
        setup.findViewById(R.id.weewww).performClick();
        assertTrue(saved(app, 2).isCallLog());
        assertTrue(saved(app, 2).getLight());
    }

    @Test
    public void backClosesTheSetupScreenAsNoAdIsReady() {
        Activity2 setup = open(app);
        // No ad is ever loaded or shown in this build, so Back is expected to finish the screen
        // directly.
        setup.onBackPressed();
        assertTrue(setup.isFinishing());
    }
}
