/*
 * Robolectric tests drive the settings screen (parametreview) and check where each choice shows
 * up: a language choice in the menu's start button text, unit choices in the measurement screen's
 * labels and result, and help re-enabling in three stored flags plus a toast. Settings are shared
 * through tel.appState.
 */
package fr.welnora.msvdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class parametreviewTest {
	final Telephone tel = new Telephone();

	static parametreview ouvre(Activity depuis) {
		// With no caller, an empty Intent is used; otherwise the intent the caller just started is
		// taken, so the screen opens as if launched from it.
		Intent demande = depuis == null ? new Intent() : shadowOf(depuis).getNextStartedActivity();
		return Robolectric.buildActivity(parametreview.class, demande).setup().get();
	}

	static void choisit(parametreview reglages, int spinner, int position) {
		((Spinner) reglages.findViewById(spinner)).setSelection(position);
		Telephone.attend(0);
	}

	/** Depuis le menu : les réglages, un choix de langue, puis le retour au menu. */
	static String menuApresLangue(ActivityController<MSVActivity> menu, int langue) {
		menu.get().findViewById(R.id.buttonparametres).performClick();
		// Peeking leaves the request queued, so ouvre can still take it, while this copy is kept
		// to send the result back.
		Intent demande = shadowOf(menu.get()).peekNextStartedActivityForResult().intent;
		parametreview reglages = ouvre(menu.get());
		choisit(reglages, R.id.spinnerlangage, langue);
		// The menu is paused and stopped before the result arrives and resumed after, like
		// returning from another screen; the label is read only after resume.
		menu.pause().stop();
		// The result is cancelled with no data, so the new label can only come from stored
		// settings.
		shadowOf(menu.get()).receiveResult(demande, Activity.RESULT_CANCELED, null);
		menu.restart().start().resume();
		return ((Button) menu.get().findViewById(R.id.buttonstartmesure)).getText().toString();
	}

	@Test
	public void langueChoisieAuRetourDansLeMenu() {
		ActivityController<MSVActivity> menu = Robolectric.buildActivity(MSVActivity.class).setup();
		assertEquals("Messung beginnen", menuApresLangue(menu, 5));
		assertEquals("Start a measurement", menuApresLangue(menu, 2));
		// Spinner position 2 is stored unchanged as language 2.
		assertEquals(2, tel.appState.getlangage());
	}

	@Test
	public void unitesDansLEcranDeMesure() {
		tel.appState.set_M_ALL(0);
		// Set before opening, so the volume spinner must show the stored position.
		tel.appState.setunitevolume(2);
		parametreview reglages = ouvre(null);
		assertEquals(2, ((Spinner) reglages.findViewById(R.id.Spinnerunitevolume)).getSelectedItemPosition());
		choisit(reglages, R.id.spinnerunitemesure, 1);
		choisit(reglages, R.id.Spinnerunitesurface, 1);
		choisit(reglages, R.id.Spinnerunitevolume, 1);

		mesuresurfaceforme1 ecran = Robolectric.buildActivity(mesuresurfaceforme1.class).setup().windowFocusChanged(true).get();
		View vue = ecran.getWindow().getDecorView();
		assertTrue(((TextView) vue.findViewById(R.id.mahauteur)).getText().toString().endsWith(" in"));
		tel.mesure(vue, 60);
		tel.mesure(vue, 70);
		vue.findViewById(R.id.ImageButtonvolume).performClick();
		// Answers the volume screen as if ceiling choice 1 had been picked.
		shadowOf(ecran).receiveResult(shadowOf(ecran).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("plafondId", 1));
		Telephone.vignette(vue, 4);
		tel.mesure(vue, 65);
		tel.mesure(vue, 115);
		String resultat = ((TextView) vue.findViewById(R.id.textviewresultatsurface)).getText().toString();
		// The first measured distance, converted to inches with two decimals, starts the result;
		// area and volume stay as xxx.
		assertTrue(resultat, resultat.startsWith(String.format("a=%.2f in", tel.appState.convert_metre_inch(ecran.distance[1]))));
		assertTrue(resultat, resultat.endsWith("S=xxx  sq ft\nV=xxx  ft3"));
	}

	@Test
	public void aideReactivee() {
		// All three help flags are cleared first, so the checks below prove the selection set
		// them.
		tel.appState.set_M_ALL(0);
		tel.appState.set_M_distance(0);
		tel.appState.set_M_hauteur(0);
		parametreview reglages = ouvre(null);
		choisit(reglages, R.id.Spinneraide, 1);
		assertEquals(1, tel.appState.get_M_ALL());
		assertEquals(1, tel.appState.get_M_distance());
		assertEquals(1, tel.appState.get_M_hauteur());
		assertEquals(reglages.getString(R.string.aidereactivee), ShadowToast.getTextOfLatestToast());
	}
}
