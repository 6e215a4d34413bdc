/*
 * Robolectric tests of the main menu. One checks that the package's launcher intent resolves to
 * MSVActivity and that its four buttons start the expected screens. Another writes settings into
 * Global, stops and destroys the menu, wipes the values in memory, and expects a new menu to load
 * them back and apply the language. The last checks that a wake lock is held only while the menu
 * is resumed.
 */
package fr.welnora.msvdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MSVActivityTest {

	/** Le démarrage de l'application : ce que fait l'écran d'accueil d'un téléphone. */
	@Test
	public void demarrage() throws Exception {
		// Resolving the launcher entry tests the manifest instead of naming MSVActivity directly;
		// if the package had no launcher activity this returns null and the next line throws
		// NullPointerException.
		Intent lancement = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("fr.welnora.msvdemo");
		@SuppressWarnings("unchecked")
		Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(lancement.getComponent().getClassName());
		Activity menu = Robolectric.buildActivity(classe, lancement).setup().get();
		assertEquals(MSVActivity.class, menu.getClass());
		// The two arrays are parallel: clicking button i must start screen i. The help button is
		// expected to open helpeng, so this assertion depends on the runner's default locale being
		// English.
		int[] boutons = {R.id.buttonstartmesure, R.id.buttoncalibration, R.id.buttonparametres, R.id.ButtonHelp};
		Class<?>[] ecrans = {choixforme.class, calibrationview.class, parametreview.class, helpeng.class};
		for (int i = 0; i < boutons.length; i++) {
			Button bouton = (Button) menu.findViewById(boutons[i]);
			System.out.println("[menu] "+bouton.getText());
			bouton.performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the intent started by its own click.
			assertEquals(ecrans[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void reglagesSauvesAuStopReviennentAuDemarrage() {
		// setup runs create, start and resume, so the values below are written after any loading
		// done at start-up and are the ones present when the activity stops.
		ActivityController<MSVActivity> premier = Robolectric.buildActivity(MSVActivity.class).setup();
		Global appState = (Global) RuntimeEnvironment.getApplication();
		appState.setlangage(5);
		appState.setunitemesure(2);
		appState.setunitesurface(1);
		appState.setunitevolume(2);
		appState.set_M_ALL(0);
		appState.set_M_distance(0);
		appState.set_M_hauteur(0);
		appState.setcalibrationX(1.5f);
		appState.setcalibrationY(-2.5f);
		// Going through stop is the only thing that can persist the values; the test calls no save
		// method itself.
		premier.pause().stop().destroy();

		// Every field is reset in memory, so the assertions below pass only if the second menu
		// reads the saved values back during its setup.
		appState.setlangage(0);
		appState.setunitemesure(0);
		appState.setunitesurface(0);
		appState.setunitevolume(0);
		appState.set_M_ALL(1);
		appState.set_M_distance(1);
		appState.set_M_hauteur(1);
		appState.setcalibrationX(0);
		appState.setcalibrationY(0);
		MSVActivity second = Robolectric.buildActivity(MSVActivity.class).setup().get();

		assertEquals(5, appState.getlangage());
		assertEquals(2, appState.getunitemesure());
		assertEquals(1, appState.getunitesurface());
		assertEquals(2, appState.getunitevolume());
		assertEquals(0, appState.get_M_ALL());
		assertEquals(0, appState.get_M_distance());
		assertEquals(0, appState.get_M_hauteur());
		assertEquals(1.5f, appState.getcalibrationX(), 0);
		assertEquals(-2.5f, appState.getcalibrationY(), 0);
		// Language index 5 is checked through the start button's text, which shows the language is
		// applied to the new menu, not just stored.
		assertEquals("Messung beginnen", ((Button) second.findViewById(R.id.buttonstartmesure)).getText().toString());
	}

	/** L'écran reste allumé tant que le menu est devant l'utilisateur, pas après. */
	@Test
	public void ecranAllumeSeulementAuPremierPlan() {
		ActivityController<MSVActivity> menu = Robolectric.buildActivity(MSVActivity.class).setup();
		PowerManager.WakeLock lumiere = ShadowPowerManager.getLatestWakeLock();
		// setup ends in resume, so the lock must already be held.
		assertTrue(lumiere.isHeld());
		menu.pause();
		assertFalse(lumiere.isHeld());
		menu.resume();
		// The lock is fetched again rather than reused, so the assertion holds whether resume
		// re-acquires the same lock or creates a new one.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
