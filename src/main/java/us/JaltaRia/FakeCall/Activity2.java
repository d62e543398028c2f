/*
 * Collects the details of a fake incoming call and saves them as a numbered, serialized Bmot in
 * the app's private files. The details are a caller name, a number, an optional photo from the
 * gallery or a contact, log and screen options, and a delay. The delay spinner and the next button
 * share state only through SharedPreferences: the spinner writes "time", and the button copies the
 * form into prefs, reads it back into a Bmot, bumps the "lastf" counter and writes the file "Call
 * N". A zero delay opens Activity3 at once. Any other delay sets an alarm that starts the Bfvser
 * service with the call number, and then shows the home screen. Ads from several SDKs are shown
 * after many user actions and failures.
 */
package us.JaltaRia.FakeCall;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class Activity2 extends Activity {
	private Spinner time;
    private EditText name, number;
    private ImageView phonebook, photo;
    private CheckBox screen, log;
    private TextView next;
    /**
     * Holds every form value between the listeners and the next button, under the keys "name",
     * "number", "photo", "time", "lastf", "vibr", "soun", "logg" and "light".
     */
    private SharedPreferences prefs;
	/**
	 * Set by either picker result; while null, the next button stores an empty photo string.
	 */
	private Uri imageUri = null;
	/**
	 * Labels in spinner order; each index maps to a delay in onItemSelected, so the two must stay
	 * aligned.
	 */
	private ArrayList<String> times = new ArrayList<String>();

	Activity activity = Activity2.this;
	Context context = Activity2.this;
	private InterstitialAd mInterstitialAd;

    /**
     * Tries one ad source per call, in a fixed order: a loaded interstitial, then the Unity
     * "video" placement if ready, otherwise StartApp. A ready Unity placement whose type is not
     * SHOW_AD shows nothing.
     */
    private void ads() {
        // Ads are only shown after a fixed point in time
        if (System.currentTimeMillis() > 1592546400000L) {
            if (mInterstitialAd.isLoaded()) mInterstitialAd.show();
            else if (UnityMonetization.isReady("video")) {
                final PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                    ad.show(Activity2.this, null);
                }
            } else StartAppAd.showAd(activity);
        }
    }

	/**
	 * Once the time check passes, leaving is tied to the ad: the activity finishes when the
	 * interstitial closes or the Unity ad finishes, and only the StartApp branch calls the default
	 * back handling. The listener set here replaces the one from onCreate that reloads the
	 * interstitial after each close.
	 */
	@Override
	public void onBackPressed() {
        if (System.currentTimeMillis() > 1592546400000L) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        finish();
                    }
                });
                mInterstitialAd.show();
            } else if (UnityMonetization.isReady("video")) {
                final PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
                if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                    ShowAdPlacementContent ad = (ShowAdPlacementContent) placementContent;
                    ad.show(Activity2.this, new IShowAdListener() {
                        @Override
                        public void onAdStarted(String placementId) {
                        }

                        @Override
                        public void onAdFinished(String placementId, UnityAds.FinishState state) {
                            finish();
                        }
                    });
                }
            } else {
                StartAppAd.onBackPressed(Activity2.this);
                super.onBackPressed();
            }
        }
	}

    /**
     * Request code 9 is matched in onActivityResult, which fills the name, number and photo from
     * the chosen contact. If no picker can be started, an ad is shown instead.
     */
    private void phonebooking() {
        try {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, 9);
        } catch (Exception e) {
            ads();
        }
    }

    /**
     * Returns true below Android M or when context or permissions is null, because runtime grants
     * only exist from M on. Otherwise it returns true only if every listed permission is granted,
     * so an empty array also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 and 2 match the phonebook and photo buttons. It checks the grants again rather
        // than reading grantResults. A denial falls through to the final branch, as does any other
        // code: a denied READ_CONTACTS for code 1 fails the first test, skips the second and shows
        // an ad.
        if (requestCode == 1 && hasPermissions(context, permissions)) phonebooking();
        else if (requestCode == 2 && hasPermissions(context, permissions)) photoing();
        else ads();
    }

    /**
     * Request code 8 is matched in onActivityResult, which keeps the returned image URI as the
     * call photo.
     */
    private void photoing() {
        try {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 8);
        } catch (Exception e) {
            ads();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This must run before setContentView further down, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The interstitial and the other SDKs are set up before the first ads() call below, which
		// reads mInterstitialAd and would fail on null.
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Loads a new interstitial after each close, so isLoaded can be true again on the next
        // ads() call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

		UnityMonetization.initialize(this, "YOUR_UNITY_GAME_ID", null, false);
		FlurryAgent.Builder flurryAgentBuilder = new FlurryAgent.Builder();
		flurryAgentBuilder.withLogEnabled(true).withCaptureUncaughtExceptions(true);
		flurryAgentBuilder.build(this, "YOUR_FLURRY_API_KEY");
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
		StartAppAd.disableSplash();

		setContentView(R.layout.two);
		// The "ads" extra defaults to true, so only a caller passing false skips the ad on
		// arrival.
		if(getIntent().getBooleanExtra("ads", true)) ads();

		prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// Starts each visit with no saved photo; the next button writes this key again either way.
		prefs.edit().putString("photo", "").commit();
		screen = findViewById(R.id.trfef);

		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Without a proximity sensor the screen option is hidden and forced off in both prefs and
		// the checkbox. This runs before the checkbox listener is attached below, so the uncheck
		// shows no ad.
		if (s == null) {
			screen.setVisibility(View.INVISIBLE);
			prefs.edit().putBoolean("light", false).commit();
			screen.setChecked(false);
		}

		name = findViewById(R.id.eerereer);
		number = findViewById(R.id.trrttrr);
		phonebook = findViewById(R.id.yhyhyhy);
		photo = findViewById(R.id.tyrteee);
		next = findViewById(R.id.weewww);

        phonebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, READ_CONTACTS is a runtime permission; request code 1 brings the
                // flow back through onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    String[] permissions = {Manifest.permission.READ_CONTACTS};
                    if (!hasPermissions(context, permissions)) {
                        requestPermissions(permissions, 1);
                    } else {
                        phonebooking();
                    }
                } else {
                    phonebooking();
                }
            }
        });

        photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for the gallery, with READ_EXTERNAL_STORAGE and request code 2.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                    if (!hasPermissions(context, permissions)) {
                        requestPermissions(permissions, 2);
                    } else {
                        photoing();
                    }
                } else {
                    photoing();
                }
            }
        });

        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Vibration and sound are always stored as on. The photo commit also saves the
                // name and number already put, and the last commit saves the flags. The log
                // checkbox is assigned later in onCreate but read only on click, when it is
                // already set.
                SharedPreferences.Editor e = prefs.edit();
                e.putString("name", name.getText().toString());
                e.putString("number", number.getText().toString());
                if (imageUri != null) e.putString("photo", imageUri.toString()).commit();
                else e.putString("photo", "").commit();
                e.putBoolean("vibr", true);
                e.putBoolean("soun", true);
                e.putBoolean("logg", log.isChecked());
                e.putBoolean("light", screen.isChecked());
                e.commit();

                // The defaults apply only to missing keys, and the puts above always write them;
                // an empty name field passes "" rather than "Private number".
                Bmot callObject = new Bmot(prefs.getString("name", "Private number"), prefs.getString("number", ""),
                        prefs.getString("photo", ""), prefs.getBoolean("soun", true), prefs.getBoolean("vibr", true),
                        prefs.getBoolean("logg", true), prefs.getLong("time", 0), prefs.getBoolean("light", true));
                // Call files are numbered from 1: with "lastf" at 4, this call is saved as "Call
                // 5", and 5 is passed on as the "call" extra.
                int lastCall = prefs.getInt("lastf", 0) + 1;
                prefs.edit().putInt("lastf", lastCall).commit();
                // A write failure is ignored, so scheduling below still runs with the new call
                // number.
                try {
                    FileOutputStream fos = context.openFileOutput("Call " + lastCall, MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(callObject);
                    os.close();
                    fos.close();
                } catch (Exception e2) {
                }

                // Spinner values are 0, 10, 30, 60, 300 or 600, so a spinner choice always takes
                // one of the first two branches.
                long time = prefs.getLong("time", 0);
                if (time == 0) {
                    Intent intent = new Intent(getApplicationContext(), Activity3.class);
                    intent.putExtra("call", lastCall);
                    startActivity(intent);
                } else if (time < 601) {
                    // Delay in seconds from now
                    Intent intent = new Intent(getApplicationContext(), Bfvser.class);
                    intent.putExtra("call", lastCall);
                    // The call number is the request code, so each scheduled call keeps its own
                    // alarm and extra.
                    PendingIntent pintent = PendingIntent.getService(context, lastCall, intent, 0);
                    AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    // For "After 30 sec." time is 30, so the alarm fires 30 seconds after the
                    // click in wall-clock time.
                    cal.add(Calendar.SECOND, (int) time);

                    // Uses the most exact alarm each API level offers; setExactAndAllowWhileIdle
                    // also fires while the device is idle in Doze.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                                cal.getTimeInMillis(), pintent);
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        alarm.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);
                    else alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pintent);

                    // Shows the home screen without finishing this activity.
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                } else {
                    // Larger values are used as an absolute alarm time in milliseconds
                    Intent intent = new Intent(getApplicationContext(), Bfvser.class);
                    intent.putExtra("call", lastCall);
                    // Uses the same call-number request code as the delayed branch, with time
                    // passed directly as the RTC trigger.
                    PendingIntent pintent = PendingIntent.getService(context, lastCall, intent, 0);
                    AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        alarm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pintent);
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        alarm.setExact(AlarmManager.RTC_WAKEUP, time, pintent);
                    else alarm.set(AlarmManager.RTC_WAKEUP, time, pintent);

                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startMain);
                }
            }
        });

		// Each creation resets the delay to match the first spinner entry, "Call now".
		prefs.edit().putLong("time", 0).commit();
		log = findViewById(R.id.fewds);
		time = findViewById(R.id.asdasdas);
		times.add("Call now");
		times.add("After 10 sec.");
		times.add("After 30 sec.");
		times.add("After 1 min.");
		times.add("After 5 min.");
		times.add("After 10 min.");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.gs, times);
		time.setAdapter(adapter);
		time.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Maps positions to delays in seconds: position 3, "After 1 min.", stores 60. No
			// branch matches an index past 5, so the earlier value would stay.
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
				SharedPreferences.Editor e = prefs.edit();
				if (position == 0) e.putLong("time", 0).commit();
				else if (position == 1) e.putLong("time", 10).commit();
				else if (position == 2) e.putLong("time", 30).commit();
				else if (position == 3) e.putLong("time", 60).commit();
				else if (position == 4) e.putLong("time", 300).commit();
				else if (position == 5) e.putLong("time", 600).commit();
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

        // Both checkboxes show an ad on every toggle; their states are read only when the next
        // button is pressed.
        log.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ads();
            }
        });

		screen.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ads();
			}
		});
	}

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Any exception in either branch ends in an ad instead of a crash.
        super.onActivityResult(reqCode, resultCode, data);
        try {
            if (reqCode == 9 && resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                Cursor c = managedQuery(contactData, null, null, null, null);
                String contactNumber = "", contactName = "";
                // Only the first contact row is used. Its first phone row gives the number, looked
                // up only when HAS_PHONE_NUMBER is "1".
                if (c.moveToFirst()) {
                    String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasPhone.equalsIgnoreCase("1")) {
                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                        phones.moveToFirst();
                        contactNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phones.close();
                    }
                    // A photo failure is caught here so that the name and number are still filled
                    // in.
                    try {
                        Uri contactPhoto = getPhotoUri(id);
                        if (contactPhoto != null) {
                            imageUri = contactPhoto;
                            photo.setImageBitmap(decodeUri(contactPhoto));
                        }
                    } catch (Exception e) {
                    }
                    contactName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }
                // Empty results leave the fields untouched, so a contact without a phone keeps any
                // number already typed.
                if (!contactNumber.equals("")) number.setText(contactNumber);
                if (!contactName.equals("")) name.setText(contactName);
                ads();
            } else if (reqCode == 8 && resultCode == Activity.RESULT_OK && data != null) {
                imageUri = data.getData();
                photo.setImageBitmap(decodeUri(imageUri));
                ads();
            }
        } catch (Exception e) {
            ads();
        }
    }

	public Uri getPhotoUri(String id) {
		try {
			Cursor cur = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					null, ContactsContract.Data.CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE +
					"='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", new String[]{id}, null);
			if (cur != null) {
				if (!cur.moveToFirst()) {
					cur.close();
					return null;
				}
				cur.close();
			} else {
				return null;
			}
		} catch (Exception e) {
			ads();
			return null;
		}
		Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id));
		return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes pixels with a
     * power-of-two sample size that keeps both sides at least 500. The stream is opened again
     * because the first decode consumed it.
     */
    private Bitmap decodeUri(Uri selectedImage) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(in, null, options);
        try {
            in.close();
        } catch (Exception e) {
        }
        final int REQUIRED_SIZE = 500;
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        int scale = 1;
        // For 4000x3000 the loop halves to 2000x1500 (scale 2), then to 1000x750 (scale 4), and
        // stops because 750/2 is below 500, so the image is decoded at about 1000x750. Images
        // under 1000 on a side keep scale 1.
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) break;
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = scale;
        in = getContentResolver().openInputStream(selectedImage);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options2);
        try {
            in.close();
        } catch (Exception e) {
        }
        return bitmap;
    }
}
