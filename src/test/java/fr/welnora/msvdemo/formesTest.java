/*
 * Drives the shape chooser and each of the seven shape screens with simulated aims: each aim tilts
 * Telephone and clicks the camera button, and the expected distance comes from Telephone's own
 * trigonometry. Each shape test checks the stored distances, its own surface formula, one aim
 * refused with a toast that leaves its slot at 0, and the volume. Shape 1 also goes through
 * choixplafond for a flat and a sloped ceiling; the others use volumePlat. Other tests check
 * landscape orientation, the demo link, the accelerometer-only path and a phone whose camera
 * cannot be opened.
 */
package fr.welnora.msvdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Le choix de forme et les sept formes : chacune mène ses visées à sa propre formule de surface, puis au volume. */
@RunWith(RobolectricTestRunner.class)
public class formesTest {
	/** Les écrans des sept formes, dans l'ordre de choixforme. */
	static final Class<?>[] ECRANS = {mesuresurfaceforme1.class, mesuresurfaceforme2.class, mesuresurfaceforme3.class, mesuresurfaceforme4.class,
			mesuresurfaceforme5.class, mesuresurfaceforme6.class, mesuresurfaceforme7.class};
	Telephone tel;
	/**
	 * Set by ouvre and reused by choisitPlafond to give the screen focus again after the ceiling
	 * choice returns.
	 */
	ActivityController<? extends Activity> controleur;
	View vue;

	@Before
	public void prepare() {
		tel = new Telephone();
		// Clicking "never show" in the help dialog sets this flag to 0 (see outilsTest), so the
		// help dialog should not come up on first focus and cover the aims.
		tel.appState.set_M_ALL(0);
		// A non-zero calibration makes every expected distance depend on the stored offset: an aim
		// at 60 is computed at 58.5 degrees.
		tel.appState.setcalibrationY(-1.5f);
	}

	<T extends Activity> T ouvre(Class<T> forme) {
		// The screens act on their first window focus, so each is given focus before any aim.
		ActivityController<T> ouvert = Robolectric.buildActivity(forme).setup().windowFocusChanged(true);
		controleur = ouvert;
		T ecran = ouvert.get();
		vue = ecran.getWindow().getDecorView();
		// Reads the manifest entry of the shape screen; it must be declared landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ecran.getPackageManager().queryIntentActivities(new Intent(ecran, forme), 0).get(0).activityInfo.screenOrientation);
		vue.findViewById(R.id.textViewdemo).performClick();
		Intent demo = shadowOf(ecran).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, demo.getAction());
		// The demo text opens the market page of the full application's package.
		assertEquals("market://details?id=fr.welnora.msv", demo.getDataString());
		return ecran;
	}

	/** Une visée refusée : le message d2pluspetitqued1 et la vignette attend toujours sa mesure. */
	void refusee(Activity ecran, double angle) {
		// Clears earlier toasts so only the toast from this aim can satisfy the assertion.
		ShadowToast.reset();
		tel.mesure(vue, angle);
		assertEquals(ecran.getString(R.string.d2pluspetitqued1), ShadowToast.getTextOfLatestToast());
	}

	/** Le bouton volume, un mur puis une hauteur : rend la hauteur visée. */
	double volumePlat() {
		vue.findViewById(R.id.ImageButtonvolume).performClick();
		// Idles the main looper for 500 ms so work the volume button posts with a delay runs
		// before the first aim.
		Telephone.attend(500);
		double mur = tel.mesure(vue, 62);
		// Computed from the wall distance before the second aim: 118 - 1.5 - 90 = 26.5 degrees up,
		// so h = mur × tan 26.5° + eye height.
		double h = tel.hauteur(mur, 118);
		tel.mesure(vue, 118);
		return h;
	}

	/** Un téléphone sans appareil photo arrière : Camera.open() rend null. */
	@Implements(Camera.class)
	public static class SansCamera {
		@Implementation
		protected static Camera open() {
			return null;
		}
	}

	@Test
	@Config(shadows = SansCamera.class)
	public void formesSansCamera() {
		for (Class<?> forme : ECRANS) {
			View ecran = Robolectric.buildActivity(forme.asSubclass(Activity.class)).setup().windowFocusChanged(true).get().getWindow().getDecorView();
			tel.mesure(ecran, 60);
			// The first thumbnail's text view with id 1 shows the distance on its second line,
			// formatted like "%.2f m" in the default locale, so measuring works without a camera.
			assertEquals(String.format("%.2f m", tel.distance(60)), ((TextView) ecran.findViewById(R.id.leftcontenair).findViewWithTag(1).findViewById(1)).getText().toString().split("\n")[1]);
		}
	}

	@Test
	public void choixDeForme() {
		choixforme choix = Robolectric.buildActivity(choixforme.class).setup().get();
		LinearLayout formes = choix.findViewById(R.id.ContentofhorizontalScrollView);
		int[] images = {R.drawable.forme1, R.drawable.forme2, R.drawable.forme3, R.drawable.forme4, R.drawable.forme5, R.drawable.forme6, R.drawable.forme7};
		// The chooser must hold exactly seven images, in the order of ECRANS.
		assertEquals(7, formes.getChildCount());
		for (int i = 0; i < 7; i++) {
			ImageView forme = (ImageView) formes.getChildAt(i);
			// getCreatedFromResId shows which drawable resource each image was loaded from.
			assertEquals(images[i], shadowOf(forme.getDrawable()).getCreatedFromResId());
			forme.performClick();
			assertEquals(ECRANS[i].getName(), shadowOf(choix).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Le volume ouvre choixplafond ; son plafondId revient et construit les vignettes du volume. */
	void choisitPlafond(Activity ecran, int plafond) {
		vue.findViewById(R.id.ImageButtonvolume).performClick();
		Intent demande = shadowOf(ecran).getNextStartedActivity();
		assertEquals(choixplafond.class.getName(), demande.getComponent().getClassName());
		choixplafond choix = Robolectric.buildActivity(choixplafond.class, demande).setup().get();
		((LinearLayout) choix.findViewById(R.id.ContentofhorizontalScrollView)).getChildAt(plafond - 1).performClick();
		// The chooser finishes itself after a click and sets a result; Robolectric does not chain
		// activities, so receiveResult hands that result to the shape screen.
		assertTrue(choix.isFinishing());
		shadowOf(ecran).receiveResult(demande, Activity.RESULT_OK, shadowOf(choix).getResultIntent());
		// The returned screen is given focus again, as on a real return, before the volume aims.
		controleur.windowFocusChanged(true);
		Telephone.attend(0);
	}

	@Test
	public void rectanglePuisPlafondPlat() {
		mesuresurfaceforme1 ecran = ouvre(mesuresurfaceforme1.class);
		double a = tel.mesure(vue, 60);
		double b = tel.mesure(vue, 70);
		assertEquals(a, ecran.distance[0], 1e-3);
		assertEquals(b, ecran.distance[1], 1e-3);
		// Rectangle: a × b, within 0.01.
		assertEquals(a * b, ecran.totalsurface, 1e-2);
		assertEquals(View.VISIBLE, vue.findViewById(R.id.layoutimagesurface).getVisibility());
		LinearLayout vignette = vue.findViewById(R.id.leftcontenair).findViewWithTag(3);
		// The thumbnail and result text show the surface as "xxx" while totalsurface holds the
		// real value.
		assertEquals("Surface\nxxx  m2", ((TextView) vignette.getChildAt(0)).getText().toString());
		// The result text names the second aim a and the first aim b.
		assertEquals(String.format("a=%.2f m\nb=%.2f m\nS=xxx  m2", b, a),
				((TextView) vue.findViewById(R.id.textviewresultatsurface)).getText().toString());

		choisitPlafond(ecran, 1);
		// Thumbnails 1 to 3 belong to the surface; the ceiling choice selects 4, the wall aim
		// moves to 5 and the height aim to 6.
		assertEquals(4, ecran.actualthumbselected);
		double mur = tel.mesure(vue, 65);
		assertEquals(5, ecran.actualthumbselected);
		double h = tel.hauteur(mur, 115);
		tel.mesure(vue, 115);
		assertEquals(mur, ecran.distancevolume[0], 1e-3);
		assertEquals(h, ecran.distancevolume[1], 1e-3);
		// Flat ceiling: volume = h × a × b.
		assertEquals(h * a * b, ecran.totalvolume, 1e-2);
		assertEquals(6, ecran.actualthumbselected);
		assertTrue(((TextView) vue.findViewById(R.id.textviewresultatsurface)).getText().toString()
				.endsWith(String.format("h=%.2f m\nS=xxx  m2\nV=xxx  m3", h)));
	}

	@Test
	public void plafondInclineRefuseH2PlusPetitQueH1() {
		mesuresurfaceforme1 ecran = ouvre(mesuresurfaceforme1.class);
		double a = tel.mesure(vue, 60);
		double b = tel.mesure(vue, 70);
		choisitPlafond(ecran, 2);
		double mur = tel.mesure(vue, 65);
		double h1 = tel.hauteur(mur, 120);
		tel.mesure(vue, 120);
		assertEquals(6, ecran.actualthumbselected);
		tel.mesure(vue, 110);
		// An aim at 110 gives a height below h1 and is refused with this toast; the third volume
		// slot stays 0.
		assertEquals(ecran.getString(R.string.h2pluspetitqueh1), ShadowToast.getTextOfLatestToast());
		assertEquals(0f, ecran.distancevolume[2], 0);
		double h2 = tel.hauteur(mur, 130);
		tel.mesure(vue, 130);
		double s = a * b;
		// Sloped ceiling: a block of height h1 plus half of the extra (h2 - h1) over the same
		// floor, e.g. s = 10, h1 = 2.4, h2 = 3 gives 24 + 3 = 27.
		assertEquals(h1 * s + s * (h2 - h1) / 2, ecran.totalvolume, 1e-2);
	}

	/** Un téléphone sans vecteur de rotation : la distance vient de la gravité seule. */
	@Test
	public void distanceParLAccelerometreSeul() {
		tel.capteurs.removeSensor(tel.rotation);
		Sensor accelerometre = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		tel.capteurs.addSensor(accelerometre);
		mesuresurfaceforme1 ecran = ouvre(mesuresurfaceforme1.class);
		tel.envoie(accelerometre, Telephone.gravite(60), 400);
		vue.findViewById(R.id.imageButtoncamera).performClick();
		// No idle follows the click, so the distance must be stored synchronously.
		assertEquals(tel.distance(60), ecran.distance[0], 1e-3);
	}

	@Test
	public void forme2() {
		mesuresurfaceforme2 ecran = ouvre(mesuresurfaceforme2.class);
		double d1 = tel.mesure(vue, 50), d2 = tel.mesure(vue, 60), d3 = tel.mesure(vue, 55);
		refusee(ecran, 45);
		assertEquals(0f, ecran.distance[3], 0);
		double d4 = tel.mesure(vue, 65);
		// A d2 × d4 rectangle minus a right triangle with legs d4 - d3 and d2 - d1; the fourth aim
		// at 45 is refused and 65 is accepted.
		double s = d2 * d4 - (d4 - d3) * (d2 - d1) / 2;
		assertEquals(d4, ecran.distance[3], 1e-3);
		assertEquals(s, ecran.totalsurface, 1e-2);
		assertEquals(volumePlat() * s, ecran.totalvolume, 1e-2);
	}

	@Test
	public void forme3() {
		mesuresurfaceforme3 ecran = ouvre(mesuresurfaceforme3.class);
		double d1 = tel.mesure(vue, 55);
		refusee(ecran, 50);
		assertEquals(0f, ecran.distance[1], 0);
		double d2 = tel.mesure(vue, 65), d3 = tel.mesure(vue, 60);
		// A d2 × d3 rectangle minus a right triangle with legs d3 and d2 - d1; the second aim at
		// 50, below the first at 55, is refused.
		double s = d2 * d3 - d3 * (d2 - d1) / 2;
		assertEquals(s, ecran.totalsurface, 1e-2);
		double h = volumePlat();
		assertEquals(h * s, ecran.totalvolume, 1e-2);
		// The result text orders the values as a = d2, b = d3, c = d1.
		assertEquals(String.format("a=%.2f m\nb=%.2f m\nc=%.2f m\nh=%.2f m\nS=xxx  m2\nV=xxx  m3", d2, d3, d1, h),
				((TextView) vue.findViewById(R.id.textviewresultatsurface)).getText().toString());
	}

	@Test
	public void forme4() {
		mesuresurfaceforme4 ecran = ouvre(mesuresurfaceforme4.class);
		double d1 = tel.mesure(vue, 50), d2 = tel.mesure(vue, 60), d3 = tel.mesure(vue, 55);
		refusee(ecran, 52);
		assertEquals(0f, ecran.distance[3], 0);
		double d4 = tel.mesure(vue, 68);
		// A d2 × d4 rectangle minus a rectangular notch of (d4 - d3) × (d2 - d1).
		double s = d2 * d4 - (d4 - d3) * (d2 - d1);
		assertEquals(s, ecran.totalsurface, 1e-2);
		assertEquals(volumePlat() * s, ecran.totalvolume, 1e-2);
	}

	@Test
	public void forme5() {
		mesuresurfaceforme5 ecran = ouvre(mesuresurfaceforme5.class);
		double d1 = tel.mesure(vue, 50), d2 = tel.mesure(vue, 60), d3 = tel.mesure(vue, 70);
		refusee(ecran, 72);
		assertEquals(0f, ecran.distance[3], 0);
		double d4 = tel.mesure(vue, 55), d5 = tel.mesure(vue, 45);
		// The fourth aim at 72 is refused while 55 is then accepted; the surface is d3 × d2 minus
		// a notch of (d2 - d1) × (d4 - d5).
		double s = d3 * d2 - (d2 - d1) * (d4 - d5);
		assertEquals(s, ecran.totalsurface, 1e-2);
		assertEquals(volumePlat() * s, ecran.totalvolume, 1e-2);
	}

	@Test
	public void forme6() {
		mesuresurfaceforme6 ecran = ouvre(mesuresurfaceforme6.class);
		double d1 = tel.mesure(vue, 50), d2 = tel.mesure(vue, 60), d3 = tel.mesure(vue, 45), d4 = tel.mesure(vue, 55);
		refusee(ecran, 52);
		assertEquals(0f, ecran.distance[4], 0);
		double d5 = tel.mesure(vue, 65);
		// Rectangle d5 × d2 minus a rectangular notch and a right triangle, both of depth d2 - d1.
		double s = d5 * d2 - (d2 - d1) * (d5 - d4) - (d2 - d1) * (d4 - d3) / 2;
		assertEquals(s, ecran.totalsurface, 1e-2);
		assertEquals(volumePlat() * s, ecran.totalvolume, 1e-2);
	}

	@Test
	public void forme7() {
		mesuresurfaceforme7 ecran = ouvre(mesuresurfaceforme7.class);
		double d1 = tel.mesure(vue, 45), d2 = tel.mesure(vue, 50);
		refusee(ecran, 48);
		assertEquals(0f, ecran.distance[2], 0);
		double d3 = tel.mesure(vue, 60), d4 = tel.mesure(vue, 40), d5 = tel.mesure(vue, 52), d6 = tel.mesure(vue, 65);
		// Rectangle d6 × d3 minus a notch of (d6 - d4) × (d3 - d1), plus a triangle with legs d5 -
		// d4 and d2 - d1.
		double s = d6 * d3 - (d6 - d4) * (d3 - d1) + (d5 - d4) * (d2 - d1) / 2;
		assertEquals(s, ecran.totalsurface, 1e-2);
		assertEquals(volumePlat() * s, ecran.totalvolume, 1e-2);
	}
}
