package fr.welnora.msvdemo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class calibrationviewTest {
	static final int VERT = 0xFF00FF00;
	static final int ROUGE = 0xFFFF0000;

	@Test
	public void anglesFiltresMoinsCalibration() {
		ShadowSensorManager capteurs = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		capteurs.addSensor(rotation);
		calibrationview ecran = Robolectric.buildActivity(calibrationview.class).setup().get();
		Global appState = (Global) RuntimeEnvironment.getApplication();
		TextView x = ecran.findViewById(R.id.TextViewXcalibration);
		TextView y = ecran.findViewById(R.id.TextViewYcalibration);

		// une rotation de 5 degrés autour de l'axe Y du téléphone : le roulis, affiché en Y
		double demi = Math.toRadians(5) / 2;
		for (int i = 0; i < 40; i++) {
			capteurs.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
					.setValues(new float[] {0, (float) Math.sin(demi), 0, (float) Math.cos(demi)}).setTimestamp(i).build());
		}
		assertEquals("Y : 5.00", y.getText().toString());
		assertEquals(ROUGE, ((ColorDrawable) y.getBackground()).getColor());
		assertEquals(VERT, ((ColorDrawable) x.getBackground()).getColor());

		ecran.findViewById(R.id.buttoncalibration).performClick();
		assertEquals(5f, appState.getcalibrationY(), 1e-3);
		assertEquals(0f, appState.getcalibrationX(), 1e-3);
		capteurs.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation)
				.setValues(new float[] {0, (float) Math.sin(demi), 0, (float) Math.cos(demi)}).setTimestamp(41).build());
		assertEquals(VERT, ((ColorDrawable) y.getBackground()).getColor());

		ecran.findViewById(R.id.buttonresetcalibration).performClick();
		assertEquals(0f, appState.getcalibrationY(), 0);
		assertEquals(0f, appState.getcalibrationX(), 0);
	}

	/** Sans vecteur de rotation : l'accéléromètre seul, puis avec la boussole (le tangage et le roulis y sont échangés). */
	@Test
	public void capteursSansVecteurDeRotation() {
		ShadowSensorManager capteurs = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometre = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor boussole = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		double angle = Math.toRadians(5);
		float[] gravite = {(float) (-9.81 * Math.sin(angle)), 0, (float) (9.81 * Math.cos(angle))};
		capteurs.addSensor(accelerometre);
		ActivityController<calibrationview> seul = Robolectric.buildActivity(calibrationview.class).setup();
		for (int i = 0; i < 400; i++) {
			capteurs.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometre).setValues(gravite).setTimestamp(i).build());
		}
		assertEquals("Y : 5.00", ((TextView) seul.get().findViewById(R.id.TextViewYcalibration)).getText().toString());
		seul.pause().stop();

		capteurs.addSensor(boussole);
		calibrationview ecran = Robolectric.buildActivity(calibrationview.class).setup().get();
		for (int i = 0; i < 400; i++) {
			capteurs.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometre).setValues(gravite).setTimestamp(i).build());
			capteurs.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(boussole).setValues(new float[] {0, 30, -20}).setTimestamp(i).build());
		}
		assertEquals("X : -5.00", ((TextView) ecran.findViewById(R.id.TextViewXcalibration)).getText().toString());
		assertEquals("Y : 0.00", ((TextView) ecran.findViewById(R.id.TextViewYcalibration)).getText().toString());
	}
}
