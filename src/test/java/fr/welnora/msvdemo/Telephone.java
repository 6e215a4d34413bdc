package fr.welnora.msvdemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

/** Le téléphone des tests : un capteur de rotation que l'on incline, et les gestes sur un écran de mesure. */
class Telephone {
	final ShadowSensorManager capteurs;
	final Sensor rotation;
	final Global appState;
	long temps;

	Telephone() {
		capteurs = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		capteurs.addSensor(rotation);
		appState = (Global) RuntimeEnvironment.getApplication();
	}

	/** Tourne le téléphone de -angle degrés autour de son axe Y, assez longtemps pour que le filtre suive. */
	void incline(double angle) {
		double demi = Math.toRadians(-angle) / 2;
		envoie(rotation, new float[] {0, (float) Math.sin(demi), 0, (float) Math.cos(demi)}, 40);
	}

	void envoie(Sensor capteur, float[] valeurs, int fois) {
		for (int i = 0; i < fois; i++) {
			capteurs.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(capteur).setValues(valeurs).setTimestamp(++temps).build());
		}
	}

	/** Ce que mesure l'accéléromètre d'un téléphone tourné de -angle degrés autour de son axe Y. */
	static float[] gravite(double angle) {
		double a = Math.toRadians(-angle);
		return new float[] {(float) (-9.81 * Math.sin(a)), 0, (float) (9.81 * Math.cos(a))};
	}

	/** La distance au sol que l'inclinaison donne, pour la hauteur des yeux, les décalages et la calibration. */
	double distance(double angle) {
		return (appState.gethauteurmetre() - appState.getoffsetverticalmetre()) * Math.tan(Math.toRadians(angle + appState.getcalibrationY()))
				+ appState.getoffsethorizontalmetre();
	}

	/** La hauteur visée à l'angle donné depuis la distance au mur. */
	double hauteur(double mur, double angle) {
		return mur * Math.tan(Math.toRadians(angle + appState.getcalibrationY()) - Math.PI / 2) + appState.gethauteurmetre();
	}

	/** Vise à l'angle donné puis appuie sur l'appareil photo ; rend la distance attendue. */
	double mesure(View ecran, double angle) {
		incline(angle);
		ecran.findViewById(R.id.imageButtoncamera).performClick();
		attend(0);
		return distance(angle);
	}

	/** Touche la vignette de gauche qui porte ce numéro. */
	static void vignette(View ecran, int numero) {
		LinearLayout vignette = (LinearLayout) ecran.findViewById(R.id.leftcontenair).findViewWithTag(numero);
		vignette.getChildAt(1).performClick();
		attend(0);
	}

	static void attend(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
