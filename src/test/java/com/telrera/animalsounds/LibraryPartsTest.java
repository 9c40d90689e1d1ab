/*
 * Checks three small parts on their own under Robolectric: the accelerometer listener counts a
 * shake only between start and stop, ImageAdapter.checkPosition wraps any index into a 35-item
 * range, and isDebugMode follows the application's debuggable flag. The shake test reads its
 * result back from the log.
 */
package com.telrera.animalsounds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.telrera.birdsounds.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The shake listener, the gallery adapter's position rule and the debug check. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

	@Test
	public void accelerometerListenerLogsShakesOnlyWhileStarted() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		AccelerometerListener listener = new AccelerometerListener(activity);

		listener.start();
		// The reading at 0 gives a baseline; the jump to 300 on x must count as one shake.
		shake(sensors, accelerometer, 0f);
		shake(sensors, accelerometer, 300f);
		assertEquals(1, shakes());

		// After stop, the same pair of readings must not add a shake.
		listener.stop();
		shake(sensors, accelerometer, 0f);
		shake(sensors, accelerometer, 300f);
		assertEquals(1, shakes());
	}

	private static void shake(ShadowSensorManager sensors, Sensor sensor, float x) throws InterruptedException {
		Thread.sleep(150); // the listener drops readings less than 100 ms apart
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { x, 0f, 0f }).build());
	}

	private static long shakes() {
		// Counts matching messages in the whole log, so the second count still includes the
		// earlier shake; that is why both asserts expect 1.
		return ShadowLog.getLogsForTag("SCalc-AL.j").stream().filter(l -> l.msg.equals("Device has shaken")).count();
	}

	@Test
	public void checkPositionWrapsAnyPositionIntoRange() {
		ImageAdapter adapter = new ImageAdapter(RuntimeEnvironment.getApplication(), 480, 800, data.Imgid);
		// The result is the position modulo 35, made non-negative: 35 gives 0, -1 gives 34, and
		// -37 gives -2 + 35 = 33.
		assertEquals(5, adapter.checkPosition(5));
		assertEquals(0, adapter.checkPosition(35));
		assertEquals(34, adapter.checkPosition(-1));
		assertEquals(33, adapter.checkPosition(-37));
	}

	@Test
	public void isDebugModeFollowsTheDebuggableFlag() {
		Context app = RuntimeEnvironment.getApplication();
		// The default application is not debuggable; setting the bit on the same ApplicationInfo
		// flips the result.
		assertFalse(myDebugClass.isDebugMode(app, "test"));
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(myDebugClass.isDebugMode(app, "test"));
	}
}
