package fr.welnora.msvdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class mesuresurfaceforme1Test {
	Telephone tel;
	ActivityController<mesuresurfaceforme1> controleur;
	mesuresurfaceforme1 ecran;
	View vue;

	@Before
	public void ouvre() {
		tel = new Telephone();
		tel.appState.set_M_ALL(0);
		tel.appState.setcalibrationY(2f);
		controleur = Robolectric.buildActivity(mesuresurfaceforme1.class).setup();
		controleur.windowFocusChanged(true);
		ecran = controleur.get();
		vue = ecran.getWindow().getDecorView();
	}

	/** Le volume ouvre choixplafond ; son plafondId revient et construit les vignettes du volume. */
	void choisitPlafond(int plafond) {
		vue.findViewById(R.id.ImageButtonvolume).performClick();
		Intent demande = shadowOf(ecran).getNextStartedActivity();
		assertEquals(choixplafond.class.getName(), demande.getComponent().getClassName());
		choixplafond choix = Robolectric.buildActivity(choixplafond.class, demande).setup().get();
		((LinearLayout) choix.findViewById(R.id.ContentofhorizontalScrollView)).getChildAt(plafond - 1).performClick();
		assertTrue(choix.isFinishing());
		shadowOf(ecran).receiveResult(demande, Activity.RESULT_OK, shadowOf(choix).getResultIntent());
		controleur.windowFocusChanged(true);
		Telephone.attend(0);
	}

	@Test
	public void rectanglePuisPlafondPlat() {
		double a = tel.mesure(vue, 60);
		double b = tel.mesure(vue, 70);
		assertEquals(a, ecran.distance[0], 1e-3);
		assertEquals(b, ecran.distance[1], 1e-3);
		assertEquals(a * b, ecran.totalsurface, 1e-2);
		assertEquals(View.VISIBLE, vue.findViewById(R.id.layoutimagesurface).getVisibility());
		assertEquals(String.format("a=%.2f m\nb=%.2f m\nS=xxx  m2", b, a),
				((TextView) vue.findViewById(R.id.textviewresultatsurface)).getText().toString());

		choisitPlafond(1);
		assertEquals(4, ecran.actualthumbselected);
		double mur = tel.mesure(vue, 65);
		assertEquals(5, ecran.actualthumbselected);
		double h = tel.hauteur(mur, 115);
		tel.mesure(vue, 115);
		assertEquals(mur, ecran.distancevolume[0], 1e-3);
		assertEquals(h, ecran.distancevolume[1], 1e-3);
		assertEquals(h * a * b, ecran.totalvolume, 1e-2);
		assertEquals(6, ecran.actualthumbselected);
		assertTrue(((TextView) vue.findViewById(R.id.textviewresultatsurface)).getText().toString()
				.endsWith(String.format("h=%.2f m\nS=xxx  m2\nV=xxx  m3", h)));
	}

	@Test
	public void plafondInclineRefuseH2PlusPetitQueH1() {
		double a = tel.mesure(vue, 60);
		double b = tel.mesure(vue, 70);
		choisitPlafond(2);
		double mur = tel.mesure(vue, 65);
		double h1 = tel.hauteur(mur, 120);
		tel.mesure(vue, 120);
		assertEquals(6, ecran.actualthumbselected);
		tel.mesure(vue, 110);
		assertEquals(ecran.getString(R.string.h2pluspetitqueh1), ShadowToast.getTextOfLatestToast());
		assertEquals(0f, ecran.distancevolume[2], 0);
		double h2 = tel.hauteur(mur, 130);
		tel.mesure(vue, 130);
		double s = a * b;
		assertEquals(h1 * s + s * (h2 - h1) / 2, ecran.totalvolume, 1e-2);
	}
}
