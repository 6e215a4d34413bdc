/*
 * Tests the calibration screen with the simulated sensors of Telephone. A tilt must appear as a
 * two-decimal angle whose background turns red away from zero and green near it; the calibrate
 * button stores the current angles in Global and the reset button zeroes them. The second test
 * removes the rotation vector sensor and checks the angles still come from the accelerometer
 * alone, and from accelerometer plus magnetometer.
 */
package fr.welnora.msvdemo;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class calibrationviewTest {
	/**
	 * Opaque ARGB colours, compared exactly with the ColorDrawable backgrounds of the angle texts.
	 */
	static final int VERT = 0xFF00FF00;
	static final int ROUGE = 0xFFFF0000;
	/**
	 * JUnit makes a new test object for each test method, so each test gets its own Telephone and
	 * sensor registrations.
	 */
	final Telephone tel = new Telephone();

	static String texte(calibrationview ecran, int id) {
		return ((TextView) ecran.findViewById(id)).getText().toString();
	}

	static int couleur(calibrationview ecran, int id) {
		// Assumes the background is a ColorDrawable; any other drawable throws ClassCastException.
		return ((ColorDrawable) ecran.findViewById(id).getBackground()).getColor();
	}

	@Test
	public void anglesFiltresMoinsCalibration() {
		calibrationview ecran = Robolectric.buildActivity(calibrationview.class).setup().get();
		// un roulis de 5 degrés, affiché en Y
		tel.incline(-5);
		// Telephone.incline turns by minus its argument, so incline(-5) is a +5 degree turn about
		// Y, shown as 5.00.
		assertEquals("Y : 5.00", texte(ecran, R.id.TextViewYcalibration));
		assertEquals(ROUGE, couleur(ecran, R.id.TextViewYcalibration));
		assertEquals(VERT, couleur(ecran, R.id.TextViewXcalibration));

		ecran.findViewById(R.id.buttoncalibration).performClick();
		// Calibrating at that tilt stores 5 in Y and leaves X at 0; the same tilt then reads
		// green, so the display subtracts the stored offset.
		assertEquals(5f, tel.appState.getcalibrationY(), 1e-3);
		assertEquals(0f, tel.appState.getcalibrationX(), 1e-3);
		tel.incline(-5);
		assertEquals(VERT, couleur(ecran, R.id.TextViewYcalibration));

		ecran.findViewById(R.id.buttonresetcalibration).performClick();
		// Reset must give exactly zero, hence the zero tolerance.
		assertEquals(0f, tel.appState.getcalibrationY(), 0);
		assertEquals(0f, tel.appState.getcalibrationX(), 0);
	}

	/** Sans vecteur de rotation : l'accéléromètre seul, puis avec la boussole (le tangage et le roulis y sont échangés). */
	@Test
	public void capteursSansVecteurDeRotation() {
		// The rotation vector sensor is removed before the screen is built, so the screen finds
		// only the accelerometer when it registers.
		tel.capteurs.removeSensor(tel.rotation);
		Sensor accelerometre = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor boussole = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		tel.capteurs.addSensor(accelerometre);
		ActivityController<calibrationview> seul = Robolectric.buildActivity(calibrationview.class).setup();
		// 400 identical samples give the angle filter time to settle on 5.00.
		tel.envoie(accelerometre, Telephone.gravite(-5), 400);
		assertEquals("Y : 5.00", texte(seul.get(), R.id.TextViewYcalibration));
		seul.pause().stop();

		tel.capteurs.addSensor(boussole);
		calibrationview ecran = Robolectric.buildActivity(calibrationview.class).setup().get();
		// Accelerometer and magnetometer samples are interleaved one by one so each reading pairs
		// with a recent one of the other.
		for (int i = 0; i < 400; i++) {
			tel.envoie(accelerometre, Telephone.gravite(-5), 1);
			tel.envoie(boussole, new float[] {0, 30, -20}, 1);
		}
		// The same -5 tilt that read Y 5.00 alone now reads X -5.00 and Y 0.00: the sign changes
		// as well as the axis.
		assertEquals("X : -5.00", texte(ecran, R.id.TextViewXcalibration));
		assertEquals("Y : 0.00", texte(ecran, R.id.TextViewYcalibration));
	}
}
