package stubs;

import android.os.Binder;
import android.os.IBinder;

import com.android.internal.telephony.ISms;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in for the phone's SMS service ("isms"), a device part that Robolectric lacks. SmsManager asks
 * it which SIM to send from before it divides a long message into parts; this one answers with the
 * defaults of ISms.Default, and Robolectric's ShadowSmsManager records what is sent. A test installs it.
 */
public class SmsService extends ISms.Default {

	public static void install() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new SmsService());
	}

	@Override
	public IBinder asBinder() {
		return new Binder();
	}
}
