package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.bridge.WebEventBridge;

import app.jsbridge.SssWebView;

import app.util.Logger;

/**
 * Singleton accelerometer listener that raises "actionShake" after two hard shakes, counted at
 * least 300 ms apart.
 */
public class ShakeDetector implements SensorEventListener {
	private SensorManager sensorManager;
	private Sensor accelerometer;
	
	private int shakeCount = 0;
	private long lastShakeTime;
	private boolean enabled;
	private int shakeType;

	private ShakeDetector() {

    }

	public static ShakeDetector getInstance() {
		return ShakeDetectorHolder.INSTANCE;
	}

	private static class ShakeDetectorHolder {
		private static final ShakeDetector INSTANCE = new ShakeDetector();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override	
	public void onSensorChanged(SensorEvent event) {
		// Events are dropped entirely while shaking is switched off in config or the store panel
		// is open, so no counting happens then.
		if(!AppConfig.shakeAvailable) return;
		if(SssWebView.getInstance().isReady())    return;

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER &&
				enabled &&
				this.shakeType != 0) {
			// Dividing by standard gravity expresses each axis in g.
			float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
			float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
			float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;

			// gForce will be close to 1 when there is no movement.
			float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);
			
			long currentTime = System.currentTimeMillis();

			// 2.7 g is about 26.5 m/s² of total acceleration (2.7 × 9.80665).
			if (gForce > 2.7F) {
				Logger.error("gForce : "+gForce);
				
				//We shouldn't count more than 1 shake in 300 ms
				if (lastShakeTime + 300 > currentTime)
					return;
				
				// Set last Shake to current time
				lastShakeTime = currentTime;
				
				Logger.error("shakeCount : "+shakeCount);
				// Increment shake counter
				shakeCount++;
				// Check if shake count is 2
				if (shakeCount > 1) {
					Logger.error("Shake 발생");
					// Execute callback
					shakeCount = 0;
					// The type is sent as text, e.g. shakeType 3 becomes "3".
					WebEventBridge.triggerQrCodeEvent("actionShake", shakeType+"");
				}
			} else {
				// Shake was not hard enough - check if its time to release it
				if (shakeCount == 1 && lastShakeTime + 900 < currentTime) {
					Logger.error("Shake 해제");
					shakeCount = 0;
				}
			}
		}
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("shakeSetting".equals(action)) {
				// A missing extra yields 0, and shakeType 0 makes onSensorChanged ignore all
				// events.
				int type = intent.getIntExtra("type", 0);
				setShakeType(type);
			}
		}
	};

	private void register(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("shakeSetting");
		context.registerReceiver(this.receiver, intentFilter);

		// Register the accelerometer listener
		sensorManager.registerListener(this,
				accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	public int getShakeType() {
		return shakeType;
	}

	/**
	 * Must run before any events arrive, because it fills sensorManager and accelerometer. Each
	 * call registers the receiver and listener again.
	 */
	public void start(Context context) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.enabled = true;
		register(context);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setShakeType(int shakeType) {
		this.shakeType = shakeType;
	}

	public void stop(Context context) {
		// Unregistering a receiver that is not registered throws IllegalArgumentException. It is
		// logged and swallowed, so stop may be called more than once.
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException exception) {
			Logger.error("shakeReceiver exception");
		}
		if (sensorManager != null) sensorManager.unregisterListener(this);
	}
}
