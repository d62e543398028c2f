/*
 * When started, wakes the screen, disables the keyguard and opens Activity3 in a new task, passing
 * on the intent's "call" number, then stops itself. The screen lock lapses on its own after 10 s,
 * and nothing is kept running afterwards.
 */
package us.JaltaRia.FakeCall;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

public class Bfvser extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on, and disabling the keyguard lets
                // Activity3 appear over the lock screen. The lock lapses after 10 s, by when
                // Activity3 keeps the screen on itself.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Agsr");
                wakeLock.acquire(10 * 1000);
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("gse");
                keyguardLock.disableKeyguard();


        // call stays 0 and no extra is put when the starting intent has no extras.
        int call = 0;
        Intent dialogIntent = new Intent(getBaseContext(), Activity3.class);
        Bundle extras = intent.getExtras();
        if (extras != null){
            call = extras.getInt("call");
            dialogIntent.putExtra("call", call);
        }
		// A start from a service context, which is not an activity, needs FLAG_ACTIVITY_NEW_TASK.
		dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getBaseContext().startActivity(dialogIntent);

		stopSelf();

		// START_NOT_STICKY means the system does not restart the service if it is killed.
		return START_NOT_STICKY;

	}

}
