/*
 * Exercises the call screen as the setup screen really launches it. ring fills in the setup form,
 * optionally picks a photo, clicks the ring-now button and builds Activity3 from the intent that
 * click started. knowTheRingtone registers the default ringtone with the shadow media player and
 * captures each player created, so tests can follow the ringtone's state. vibrator and logged read
 * the shadow vibrator and the inserts made on the content resolver. Answering and ending are
 * simulated by release, which taps near the left or right edge of one panel, and timerShows waits
 * in real time for the timer's own thread.
 */
package us.JaltaRia.FakeCall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** The call screen (Activity3), started as the setup screen starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by the create listener to the shadow of the most recently created MediaPlayer, so after
     * a second ring it follows the newer screen's player.
     */
    private ShadowMediaPlayer ringtone;

    @Before
    public void knowTheRingtone() {
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // ShadowMediaPlayer refuses a data source it has no media info for, so the default
        // ringtone uri is registered before any screen plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ringtone = shadow);
        // A nonzero ring volume lets the ringtone start; the first test later sets it to 0 and
        // expects silence.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    /** Sets up a call for Ann on the setup screen and opens the call screen that "next" starts. */
    private ActivityController<Activity3> ring(boolean log, boolean screenOff, Uri photo) {
        // The setup screen offers the screen-off option only when a proximity sensor exists, so
        // the sensor is added before that screen opens.
        if (screenOff)
            shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        Activity2 setup = SetupTest.open(app);
        ((EditText) setup.findViewById(R.id.eerereer)).setText("Ann");
        ((EditText) setup.findViewById(R.id.trrttrr)).setText("555 0101");
        ((CheckBox) setup.findViewById(R.id.fewds)).setChecked(log);
        ((CheckBox) setup.findViewById(R.id.trfef)).setChecked(screenOff);
        if (photo != null) {
            // With the storage permission granted, clicking the photo view starts the image
            // picker, whose result is then delivered as if this uri had been chosen.
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            setup.findViewById(R.id.tyrteee).performClick();
            shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(photo));
        }
        setup.findViewById(R.id.weewww).performClick();
        // setup() runs the call screen through create, start and resume, so ringing and vibration
        // have already begun when this returns.
        return Robolectric.buildActivity(Activity3.class, shadowOf(setup).getNextStartedActivity()).setup();
    }

    private static void release(Activity3 call, boolean left) {
        View panel = call.findViewById(R.id.fergsfr);
        // Ten pixels in from the left or right edge of the display; a down and an up at the same
        // point make one tap on the panel.
        float x = left ? 10 : call.getResources().getDisplayMetrics().widthPixels - 10;
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static int image(Activity3 call, int id) {
        return shadowOf(((ImageView) call.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity3 call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    /** Runs the ticks that the timer's thread posts, for up to 3 s, until it shows the time. */
    private static void timerShows(Activity3 call, String time) throws InterruptedException {
        // At most 30 rounds of 100 ms, about 3 s in all: the sleep lets the timer thread post its
        // ticks, and idle runs them on the main looper.
        for (int i = 0; i < 30 && !text(call, R.id.hyyhyhyhhdt).equals(time); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(time, text(call, R.id.hyyhyhyhhdt));
    }

    private static ShadowVibrator vibrator() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
    }

    private static List<ShadowContentResolver.InsertStatement> logged() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
    }

    @Test
    public void incomingCallShowsTheSavedCallerRingsAndVibrates() {
        Activity3 call = ring(false, false, null).get();
        assertEquals("Ann", text(call, R.id.werfdsdsdf));
        assertEquals("555 0101", text(call, R.id.tytytrt));
        assertEquals(R.drawable.tvbvv, image(call, R.id.wedfwedwe));
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone.getState());
        assertTrue(vibrator().isVibrating());
        // A repeat index of 0 restarts the pattern from its start, so a 0 ms wait, 300 ms on and
        // 300 ms off loop until stopped.
        assertEquals(0, vibrator().getRepeat());
        assertArrayEquals(new long[]{0, 300, 300}, vibrator().getPattern());

        Uri photo = Uri.parse("content://media/external/images/media/5");
        SetupTest.serveImage(app, photo, 640, 480);
        // With the ring volume at 0, the second call is expected not to start its ringtone, while
        // the 640-pixel picked photo replaces the default picture.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        call = ring(false, false, photo).get();
        assertEquals(640, ((BitmapDrawable) ((ImageView) call.findViewById(R.id.wedfwedwe)).getDrawable())
                .getBitmap().getWidth());
        assertFalse(ringtone.getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void withoutASavedCallThePreferencesServe() {
        // The first ring stores Ann, and no file exists for call 99, so the second screen can only
        // have taken the caller from the preferences.
        ring(false, false, null);
        Activity3 call = Robolectric.buildActivity(Activity3.class,
                new Intent(app, Activity3.class).putExtra("call", 99)).setup().get();
        assertEquals("Ann", text(call, R.id.werfdsdsdf));
        assertEquals("555 0101", text(call, R.id.tytytrt));
        assertEquals(R.drawable.tvbvv, image(call, R.id.wedfwedwe));
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone.getState());
    }

    @Test
    public void answerOnTheLeftStopsRingingCountsTimeAndLogsTheCall() throws Exception {
        // Call log and screen off are both on, so this call is logged and holds a wake lock.
        ActivityController<Activity3> screen = ring(true, true, null);
        Activity3 call = screen.get();
        release(call, true);
        assertEquals(ShadowMediaPlayer.State.END, ringtone.getState());
        assertFalse(vibrator().isVibrating());
        assertEquals(R.drawable.twewr, image(call, R.id.fergsfr));
        assertEquals(R.drawable.tvcvcc, image(call, R.id.fcccc));
        // The wake lock follows the screen's life: it is released on pause and taken again on
        // resume.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        screen.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        timerShows(call, "00:00");
        timerShows(call, "00:01");

        // A second tap on the left hangs up, and the logged duration of 1 s matches the timer
        // having reached 00:01.
        release(call, true);
        assertEquals("Call ended", text(call, R.id.hyyhyhyhhdt));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        ContentValues entry = logged().get(0).getContentValues();
        assertEquals(CallLog.Calls.INCOMING_TYPE, (int) entry.getAsInteger(CallLog.Calls.TYPE));
        assertEquals(1, (int) entry.getAsInteger(CallLog.Calls.DURATION));
    }

    @Test
    public void endOnTheRightShowsCallEndedLogsAMissedCallAndGoesHome() {
        long now = System.currentTimeMillis();
        Activity3 call = ring(true, false, null).get();
        // Two taps on the right end the call without answering it, so it is logged as missed with
        // duration 0.
        release(call, false);
        release(call, false);
        assertEquals("Call ended", text(call, R.id.hyyhyhyhhdt));
        assertEquals(R.drawable.teqqq, image(call, R.id.fergsfr));
        assertEquals(R.drawable.tyhyyh, image(call, R.id.fcccc));
        assertEquals(ShadowMediaPlayer.State.END, ringtone.getState());
        assertEquals(CallLog.Calls.CONTENT_URI, logged().get(0).getUri());
        ContentValues entry = logged().get(0).getContentValues();
        assertEquals("555 0101", entry.getAsString(CallLog.Calls.NUMBER));
        assertEquals("Ann", entry.getAsString(CallLog.Calls.CACHED_NAME));
        assertEquals(CallLog.Calls.MISSED_TYPE, (int) entry.getAsInteger(CallLog.Calls.TYPE));
        assertEquals(0, (int) entry.getAsInteger(CallLog.Calls.DURATION));
        // The logged date must fall within 1 s of the time read before ringing.
        assertEquals(now, entry.getAsLong(CallLog.Calls.DATE), 1000);

        assertFalse(call.isFinishing());
        // The screen stays open until 3 s later, then goes to the home screen and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(call.isFinishing());

        // A call with logging off is ended the same way, and the insert count staying at 1 shows
        // that nothing more was logged.
        release(ring(false, false, null).get(), false);
        assertEquals(1, logged().size());
    }

    @Test
    public void leavingStopsVibrationAtOnceAndTheRingtoneLater() {
        ActivityController<Activity3> call = ring(false, false, null);
        // Pausing stops vibration at once, but the ringtone's stop is delayed. Resuming and then
        // waiting 1500 ms shows that the resume called that stop off.
        call.pause();
        assertFalse(vibrator().isVibrating());
        call.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone.getState());

        // Paused again and left paused, the ringtone plays through 1499 ms and ends at exactly
        // 1500 ms.
        call.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone.getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(ShadowMediaPlayer.State.END, ringtone.getState());
    }
}
