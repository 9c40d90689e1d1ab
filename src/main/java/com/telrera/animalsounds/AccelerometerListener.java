package com.telrera.animalsounds;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.List;

/**
 * AccelerometerListener is to notify user shake the device. 
 *
 */
public class AccelerometerListener implements SensorEventListener {

	/**
	 * Managers to manage accelerometer.
	 */
	private SensorManager sensorManager;

	/**
	 * Accelerometer sensor.
	 */
	private Sensor sensor;

	/**
	 * List of accelerometer sensors. 
	 * As it is a list, it may have more than one accelerometer sensors for a single device.
	 */
	@SuppressWarnings("rawtypes")
	private List sensors;
	
	private final int DATA_X = 0;
    private final int DATA_Y = 1;
	private final int DATA_Z = 2;
	
	/**
	 * Threshold force argin to detect motion.
	 */
	private static final int FORCE_THRESHOLD = 900;

	/**
	 * Time stap to check if sufficient time has passed to detect the new motion.
	 */
	private long lastUpdate = -1;
	
	private long currentTime = -1;
	
	/**
	 * Logcat tag name
	 */
	private String logTag="SCalc-AL.j";

	/**
	 * Force at previous event.
	 */
	private float last_x, last_y, last_z;

	/**
	 * Force at current event.
	 */
	private float current_x, current_y, current_z, currenForce;

	/**
	 * Constructor
	 * @param parent Parent Activity that uses Accelerometer
	 */
	public AccelerometerListener(Activity parent)  {
		sensorManager = (SensorManager) parent.getSystemService(Context.SENSOR_SERVICE);
		sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		Log.d(logTag,"Sensor size"+sensors.size());
		// With no accelerometer the sensor stays null, so start() registers nothing and no shake
		// is ever reported.
		if(sensors.size() >0){
			sensor = (Sensor) sensors.get(0);
		}
	}

	/**
	 * Starts the accelerometer listener, so it can start to notify shake motion event. 
	 * Sets sample speed to SENSOR_DELAY_GAME
	 */
	public void start() {
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			Log.d(logTag,"accelerometer started");
		}
	}

	/**
	 * Stops the accelerometer listener, so it can stop to notify shake motion event.
	 */
	public void stop() {
		// This removes the listener from every sensor, and it can be called even when start()
		// registered nothing.
		sensorManager.unregisterListener(this);
		Log.d(logTag,"accelerometer stoped");
	}

	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) return;
		if (event.values.length < 3){
			return;
		}


		currentTime = System.currentTimeMillis();
		// Events closer than 100 ms apart are dropped. Because lastUpdate starts at -1, the first
		// event always passes, and its huge diffTime gives a force near zero.
		if ((currentTime - lastUpdate) > 100) {
			long diffTime = (currentTime - lastUpdate);
			lastUpdate = currentTime;
			
			current_x = event.values[DATA_X];
			current_y = event.values[DATA_Y];
			current_z = event.values[DATA_Z];

			// The axes are summed before taking the absolute value, so opposite changes on two
			// axes cancel out. For example, a summed change of 12 over 120 ms gives 12 / 120 *
			// 10000 = 1000, which is above 900.
			currenForce = (Math.abs( current_x + current_y 
					+ current_z - last_x - last_y - last_z) / diffTime)* 10000 ;

			if (currenForce > FORCE_THRESHOLD) {  
				Log.d(logTag,"Device has shaken");
			}

			// The previous values move forward only on events that pass the 100 ms gate.
			last_x = current_x;
			last_y = current_y;
			last_z = current_z;
		}
	}

}
