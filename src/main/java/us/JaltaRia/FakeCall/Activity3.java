/*
 * Shows a simulated incoming call over the lock screen. onCreate fills in the caller's name,
 * number and photo, and sets up ringtone, vibration and proximity screen-off. These come from a
 * Bmot read from the private file "Call <n>" when the intent has extras and that read succeeds,
 * otherwise from shared preferences. A touch on the bottom panel answers or ends the call.
 * Answering starts a thread that posts a once-per-second timer update through mHandler while
 * counter is true. endCall stops sound and vibration, may write a call-log entry, and after 3 s
 * opens the home screen and finishes; answered and endedCall steer onResume and onPause.
 */
package us.JaltaRia.FakeCall;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class Activity3 extends Activity {

    private SharedPreferences prefs;
    private Context context = this;

    private TextView name, info, number;
    private ImageView downPanel, caller, up;
    private boolean leftPanelTouched;
    /**
     * onCreate replaces the 1080 default with the display width in pixels; it splits the panel
     * into answer and end halves and is the target size in decodeUri. seconds and minutes change
     * only inside runnables posted to mHandler.
     */
    private int width = 1080, seconds = 0, minutes = 0;
    /**
     * counter keeps the timer thread looping; defaultCaller records that the built-in photo is
     * shown, so answerCall can set it again.
     */
    private boolean counter = true, defaultCaller = false, answered = false;

    /**
     * gotDataFromObject is set only after a Bmot was read and applied; while false, onCreate uses
     * preferences and endCall checks the "logg" preference.
     */
    private boolean gotDataFromObject = false, turnOffScreen = false;

    private MediaPlayer mMediaPlayer;
    /**
     * Music stream volume saved by playRingtone and restored by stopRingtone.
     */
    private int musicVolume;
    private Vibrator vibrator;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Stays null unless the file was read and cast.
     */
    private Bmot callObject;

    @Override
    public void onAttachedToWindow() {
        // The mask equals the flags, so these three bits are set and other window flags kept;
        // FLAG_TURN_SCREEN_ON is added only here.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.three);

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        WindowManager wm = getWindowManager();
        // Display.getSize exists from API 13; older devices use the deprecated getWidth, and both
        // give pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }

        caller = findViewById(R.id.wedfwedwe);
        name = findViewById(R.id.werfdsdsdf);
        info = findViewById(R.id.hyyhyhyhhdt);
        number = findViewById(R.id.tytytrt);
        downPanel = findViewById(R.id.fergsfr);
        up = findViewById(R.id.fcccc);
        // Preference values are set first, so they stay shown if the file cannot be read.
        name.setText(prefs.getString("name", "Private number"));
        number.setText(prefs.getString("number", ""));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any exception while reading or applying the object ends up in the empty catch below,
            // and the preference path then runs because gotDataFromObject is still false.
            try {
                // getInt returns 0 when "call" is absent, so the file "Call 0" is opened.
                FileInputStream fis = openFileInput("Call " + extras.getInt("call"));
                try {
                    ObjectInputStream is = new ObjectInputStream(fis);
                    callObject = (Bmot) is.readObject();
                    is.close();
                } finally {
                    // The finally closes the file even when readObject fails; the exception still
                    // reaches the outer catch.
                    fis.close();
                }

                if (callObject != null) {
                    name.setText(callObject.getName());
                    number.setText(callObject.getPhone());
                    // An empty string means no photo was chosen.
                    if (callObject.getPhotoURI().equals(""))
                        defaultCallerPhoto();
                    else {
                        // Catching Error as well covers an OutOfMemoryError while decoding a large
                        // image; the layout's image then stays.
                        try {
                            Bitmap bitmap = decodeUri(Uri.parse(callObject.getPhotoURI()));
                            caller.setImageBitmap(bitmap);
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                    }
                    if (callObject.isSound())
                        playRingtone();
                    if (callObject.isVibration()) {
                        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // Off 0 ms, on 300 ms, off 300 ms. Repeat index 0 loops the whole pattern
                        // until stopVibration cancels it.
                        long[] pattern = {0, 300, 300};
                        vibrator.vibrate(pattern, 0);
                    }
                    if (callObject.getLight())
                        turnOffScreen = true;
                    else
                        turnOffScreen = false;
                    gotDataFromObject = true;
                }

            } catch (Exception e) {
            }
        }

        // Unset preferences default to true for light, soun and vibr.
        if (!gotDataFromObject) {
            if (prefs.getBoolean("light", true))
                turnOffScreen = true;
            else
                turnOffScreen = false;

            if (prefs.getBoolean("soun", true))
                playRingtone();

            if (prefs.getBoolean("vibr", true)) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {0, 300, 300};
                vibrator.vibrate(pattern, 0);
            }

            String photoUri = prefs.getString("photo", "");
            if (photoUri.equals(""))
                defaultCallerPhoto();
            else {
                Uri uri = Uri.parse(photoUri);
                // A missing image file leaves the layout's image in place.
                try {
                    Bitmap bitmap = decodeUri(uri);
                    caller.setImageBitmap(bitmap);
                } catch (FileNotFoundException e) {
                }
            }
        }

        downPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The side is chosen at ACTION_DOWN and acted on at ACTION_UP, so a finger that
                // slides across the middle still acts on where it went down. With width 1080, a
                // press at x 400 answers and at x 700 ends. Returning true consumes the press so
                // the UP event arrives.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() < width / 2) {
                        leftPanelTouched = true;
                    } else {
                        leftPanelTouched = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (leftPanelTouched) answerCall();
                    else endCall();
                }
                return true;
            }
        });

        // The proximity lock is created only from Lollipop on; otherwise mWakeLock stays null, and
        // the acquire and release calls elsewhere then throw into their empty catches.
        if (turnOffScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "sedrgv");
        }
    }

    /**
     * Cleared on pause and set again on resume, so a pause shorter than 1.5 s leaves the ringtone
     * playing. The proximity lock of an answered call is likewise let go on pause and taken again
     * on resume.
     */
    private boolean resumed = true;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The proximity lock is taken again only during an answered call that has not ended.
        if (turnOffScreen && answered && !endedCall) {
            try {
                mWakeLock.acquire();
            } catch (Exception e){}
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        if (turnOffScreen && answered && !endedCall) {
            try {
                mWakeLock.release();
            } catch (Exception e){}
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resumed)
                    stopRingtone();
            }
        }, 1500);
        // Unlike the ringtone, vibration stops at once on every pause.
        stopVibration();
        // 3 * 60 * 1000 = 180000 ms after a pause, the timer loop in answerCall ends unless the
        // screen has resumed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!resumed)
                    counter = false;
            }
        }, 3 * 60 * 1000);
        super.onPause();
    }

    /**
     * On a silent ringer (ring volume 0) the player is created but never started; mMediaPlayer is
     * then non-null, so stopRingtone still restores the music volume and releases the player.
     */
    private void playRingtone() {
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The music stream is set to the current ring volume until stopRingtone puts it back.
        int volume = audio.getStreamVolume(AudioManager.STREAM_RING);
        musicVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, notification);
            audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (audio.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    private void defaultCallerPhoto() {
        defaultCaller = true;
        caller.setImageResource(R.drawable.tvbvv);
    }

    /**
     * The proximity lock lets the screen go dark when the phone is held to the ear. After
     * answering, the panel gets a new listener on which any release ends the call.
     */
    private void answerCall() {
        // Once ended, the call can be neither answered nor ended again.
        if (endedCall)
            return;
        if (turnOffScreen){
            try {
                mWakeLock.acquire();
            } catch (Exception e){}
        }
        answered = true;
        stopRingtone();
        stopVibration();
        downPanel.setImageResource(R.drawable.twewr);
        up.setImageResource(R.drawable.tvcvcc);
        downPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    endCall();
                }
                return true;
            }
        });
        // The thread only sleeps and posts; text updates and the seconds and minutes counters run
        // on the main thread through mHandler. The first post shows 00:00, and after 65 posts the
        // screen reads 01:04 while the fields hold minutes 1 and seconds 5.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                while (counter) {
                    try {
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                String mm = "", ss = "";
                                if (minutes < 10)
                                    mm = "0" + minutes;
                                else
                                    mm = "" + minutes;

                                if (seconds < 10)
                                    ss = "0" + seconds;
                                else
                                    ss = "" + seconds;

                                info.setText(mm + ":" + ss);
                                seconds = seconds + 1;
                                // When the text shows 59, seconds becomes 60 here, wraps to 0 and
                                // minutes goes up by one.
                                if (seconds == 60) {
                                    seconds = 0;
                                    minutes = minutes + 1;
                                }
                            }
                        });
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                }
            }
        });
        t.start();
        if (defaultCaller)
            caller.setImageResource(R.drawable.tvbvv);

    }

    /**
     * Set only by endCall; it blocks answerCall, a second endCall and the lock handling in
     * onResume and onPause.
     */
    boolean endedCall = false;

    private void endCall() {
        if (endedCall)
            return;
        // Pairs with the acquire in answerCall; for a call never answered, the lock is not held
        // and the release throws into the empty catch.
        if (turnOffScreen){
            try{
                mWakeLock.release();
            } catch (Exception e){}
        }
        endedCall = true;
        stopRingtone();
        stopVibration();
        downPanel.setImageResource(R.drawable.teqqq);
        up.setImageResource(R.drawable.tyhyyh);
        info.setText("Call ended");
        // The timer loop stops after its current sleep.
        counter = false;
        // "Call ended" stays on screen for 3 s before the home screen is opened.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent main = new Intent(Intent.ACTION_MAIN);
                main.addCategory(Intent.CATEGORY_HOME);
                main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main);
                finish();
            }
        }, 3000);

        // A read Bmot decides logging by its own flag and returns early, so the "logg" preference
        // is not consulted.
        if (gotDataFromObject) {
            if (callObject != null) {
                if (callObject.isCallLog())
                    addToCallLog();
                return;
            }
        }
        if (prefs.getBoolean("logg", true))
            addToCallLog();
    }

    /**
     * Writes the shown name and number to the phone's call log: incoming when answered, missed
     * when not. The timer's seconds run one ahead of the time shown, so the talked time is one
     * less. Without the call log permission the insert throws and nothing is written.
     */
    private void addToCallLog() {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number.getText().toString());
        values.put(CallLog.Calls.CACHED_NAME, name.getText().toString());
        values.put(CallLog.Calls.DATE, System.currentTimeMillis());
        // An unanswered call has minutes 0 and seconds 0, giving max(-1, 0) = 0.
        values.put(CallLog.Calls.DURATION, Math.max(minutes * 60 + seconds - 1, 0));
        values.put(CallLog.Calls.TYPE, answered ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE);
        try {
            getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        } catch (Exception e) {
        }
    }

    /**
     * Built during construction on the main thread, so runnables posted to it run there.
     */
    private Handler mHandler = new Handler();

    /**
     * The null check and the reset to null make repeated calls harmless.
     */
    private void stopRingtone() {
        if (mMediaPlayer != null) {
            try {
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC,
                        musicVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } catch (Exception e) {
            }
        }
    }

    private void stopVibration() {
        if (vibrator != null)
            vibrator.cancel();
    }

    /**
     * A first pass reads only the image bounds; the sample size then doubles while both halved
     * sides stay at least the screen width. With width 1080 and a 4000 by 3000 image, 2000 by 1500
     * passes, so scale becomes 2; at 1000 by 750 the loop stops, and the bitmap decodes at about
     * 2000 by 1500.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(in, null, o);
        try {
            in.close();
        } catch (Exception e) {
        }

        int REQUIRED_SIZE = width;

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        in = getContentResolver().openInputStream(selectedImage);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, o2);
        try {
            in.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

}
