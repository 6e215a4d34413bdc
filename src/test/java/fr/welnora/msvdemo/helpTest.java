/*
 * Checks that the menu's help button opens the help activity matching the default locale, that the
 * activity loads a file URL under the assets, and that the loaded page holds the anchors for the
 * distance and height sections. A locale with no help of its own must fall back to the French
 * help.
 */
package fr.welnora.msvdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class helpTest {
	/**
	 * Locale.setDefault changes the whole JVM, so the starting locale is kept and restored after
	 * each test to avoid leaking into later tests.
	 */
	final Locale systeme = Locale.getDefault();

	@After
	public void remetLaLangue() {
		Locale.setDefault(systeme);
	}

	/** Le bouton d'aide du menu ouvre l'écran de la langue en cours, qui charge sa page. */
	String pageOuverte(Class<?> attendu) throws Exception {
		MSVActivity menu = Robolectric.buildActivity(MSVActivity.class).setup().get();
		menu.findViewById(R.id.ButtonHelp).performClick();
		Intent demande = shadowOf(menu).getNextStartedActivity();
		assertEquals(attendu.getName(), demande.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		Activity aide = Robolectric.buildActivity((Class<? extends Activity>) attendu, demande).setup().get();
		String url = shadowOf((WebView) aide.findViewById(R.id.webView1)).getLastLoadedUrl();
		// Removing the URL prefix leaves the asset path; AssetManager.open throws IOException if
		// the page is missing, which fails the test.
		try (InputStream page = aide.getAssets().open(url.substring("file:///android_asset/".length()))) {
			String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
			// displayAide loads these anchors (outilsTest expects #mesurededistance), so a help
			// page without them would break the measurement screens' help.
			assertTrue(html.contains("id=\"mesurededistance\"") && html.contains("id=\"mesuredehauteur\""));
		}
		return url;
	}

	@Test
	public void anglaisOuvreHelpeng() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		assertEquals("file:///android_asset/help_eng/index.html", pageOuverte(helpeng.class));
	}

	@Test
	public void langueSansAideOuvreLAideFrancaise() throws Exception {
		Locale.setDefault(Locale.JAPANESE);
		// Japanese has no help subclass, so the menu must start the base help class, which loads
		// help_fr.
		assertEquals("file:///android_asset/help_fr/index.html", pageOuverte(help.class));
	}
}
