/*
 * Tests the tools of the measurement screen, once, on shape 1. Three slider dialogs set eye height
 * and the two offsets, whose values must survive destroying and recreating the screen and be shown
 * again when a dialog is reopened. The help dialog must appear on first focus, load its page after
 * a delay, and its two buttons clear either all help or only the distance help. The last test
 * sends and saves the plan image, handles a missing storage directory, and finishes on the home
 * button.
 */
package fr.welnora.msvdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Les outils de l'écran de mesure, essayés une fois sur la forme 1. */
@RunWith(RobolectricTestRunner.class)
public class outilsTest {
	Telephone tel;
	ActivityController<mesuresurfaceforme1> controleur;
	mesuresurfaceforme1 ecran;
	View vue;

	@Before
	public void prepare() {
		tel = new Telephone();
	}

	void ouvre() {
		// Window focus is needed because the screen shows its help dialog on first focus.
		controleur = Robolectric.buildActivity(mesuresurfaceforme1.class).setup().windowFocusChanged(true);
		ecran = controleur.get();
		vue = ecran.getWindow().getDecorView();
	}

	/**
	 * Depth-first search returning the first SeekBar in the tree, or null if there is none; the
	 * dialog's slider is found by type, not by id.
	 */
	static SeekBar curseur(View vue) {
		if (vue instanceof SeekBar) return (SeekBar) vue;
		if (vue instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++) {
				SeekBar trouve = curseur(((ViewGroup) vue).getChildAt(i));
				if (trouve != null) return trouve;
			}
		}
		return null;
	}

	/** Ouvre un réglage, pousse son curseur, puis OK. */
	void regle(int bouton, int progression) {
		vue.findViewById(bouton).performClick();
		AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
		// setProgress goes through the bar's listener, so the dialog updates its value before OK.
		curseur(dialogue.getWindow().getDecorView()).setProgress(progression);
		dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Telephone.attend(0);
		// The camera preview must be running again once each dialog closes.
		assertTrue(shadowOf(ecran.mCamera).isPreviewing());
	}

	/** Rouvre un réglage sans toucher au curseur, puis OK ; rend le texte du dialogue. */
	String rouvre(int bouton) {
		vue.findViewById(bouton).performClick();
		AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
		// Relies on the dialog layout: the value text is the second child of the slider's parent.
		TextView texte = (TextView) ((ViewGroup) curseur(dialogue.getWindow().getDecorView()).getParent()).getChildAt(1);
		dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Telephone.attend(0);
		return texte.getText().toString();
	}

	String texte(int id) {
		return ((TextView) vue.findViewById(id)).getText().toString();
	}

	@Test
	public void reglagesDeTailleEtDecalagesSauvesEtRelus() {
		tel.appState.set_M_ALL(0);
		ouvre();
		assertEquals("1.85 m", texte(R.id.mahauteur));
		// Height = 0.5 m + progress / 100: 130 gives 1.80 m, 65 gives 1.15 m, 0 gives 0.50 m.
		// Offsets are progress / 100: 75 gives 0.75 m.
		regle(R.id.layoutboutontaille, 130);
		regle(R.id.layoutboutonoffsethorizontal, 75);
		regle(R.id.layoutboutonoffsetvertical, 40);
		assertEquals(1.80, tel.appState.gethauteurmetre(), 1e-9);
		assertEquals("1.80 m", texte(R.id.mahauteur));
		assertEquals("0.75 m", texte(R.id.offsethorizontal));
		assertEquals("0.40 m", texte(R.id.offsetvertical));
		controleur.pause().stop().destroy();

		// Zeroing the values in memory means the next screen can only show them if it reads them
		// back from storage on creation.
		tel.appState.sethauteurmetre(0);
		tel.appState.setoffsethorizontalmetre(0);
		tel.appState.setoffsetverticalmetre(0);
		ouvre();
		assertEquals(1.80, tel.appState.gethauteurmetre(), 1e-6);
		assertEquals(0.75, tel.appState.getoffsethorizontalmetre(), 1e-6);
		assertEquals(0.40, tel.appState.getoffsetverticalmetre(), 1e-6);
		assertEquals("0.40 m", texte(R.id.offsetvertical));
	}

	@Test
	public void reglageRouvertGardeEtAfficheSaValeur() {
		tel.appState.set_M_ALL(0);
		ouvre();
		regle(R.id.layoutboutontaille, 65);
		regle(R.id.layoutboutonoffsethorizontal, 29);
		regle(R.id.layoutboutonoffsetvertical, 57);
		// A reopened dialog must show the stored value in the same format the dialog uses for a
		// fresh value.
		assertEquals(tel.appState.affichehauteur(1.15, true), rouvre(R.id.layoutboutontaille));
		assertEquals(tel.appState.afficheoffsethorizontal(0.29, true), rouvre(R.id.layoutboutonoffsethorizontal));
		assertEquals(tel.appState.afficheoffsetvertical(0.57, true), rouvre(R.id.layoutboutonoffsetvertical));
		assertEquals(1.15, tel.appState.gethauteurmetre(), 1e-9);
		assertEquals(0.29, tel.appState.getoffsethorizontalmetre(), 1e-9);
		assertEquals(0.57, tel.appState.getoffsetverticalmetre(), 1e-9);

		regle(R.id.layoutboutontaille, 0);
		assertEquals(tel.appState.affichehauteur(0.5, true), rouvre(R.id.layoutboutontaille));
	}

	@Test
	public void aideAuPremierFocusEtSesBoutonsNePlusMontrer() {
		ouvre();
		AlertDialog aide = ShadowAlertDialog.getLatestAlertDialog();
		// set_M_ALL is not called here, so the help shows with the default flags.
		assertTrue(aide instanceof displayAide);
		WebView page = aide.findViewById(R.id.webViewaidegenerale);
		// Nothing is loaded at first; after 400 ms of idle the English page is loaded at the
		// distance anchor.
		assertEquals(null, shadowOf(page).getLastLoadedUrl());
		Telephone.attend(400);
		assertEquals("file:///android_asset/help_eng/index.html#mesurededistance", shadowOf(page).getLastLoadedUrl());
		aide.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Telephone.attend(0);
		// The negative button hides all help and shows how to switch it back on.
		assertEquals(0, tel.appState.get_M_ALL());
		assertEquals(ecran.getString(R.string.reactivationdelaide), ShadowToast.getTextOfLatestToast());

		tel.appState.set_M_ALL(1);
		Telephone.vignette(vue, 2);
		aide = ShadowAlertDialog.getLatestAlertDialog();
		// With help back on, touching thumbnail 2 shows the help again; its neutral button clears
		// only the distance flag and keeps M_ALL at 1.
		aide.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Telephone.attend(0);
		assertEquals(0, tel.appState.get_M_distance());
		assertEquals(1, tel.appState.get_M_ALL());
	}

	@Test
	public void planEnvoyeEnregistreEtAccueil() {
		tel.appState.set_M_ALL(0);
		ouvre();
		// Two aims give shape 1 its two sides before the plan is exported.
		tel.mesure(vue, 60);
		tel.mesure(vue, 70);

		vue.findViewById(R.id.ImageButtonMail).performClick();
		File plan = new File(Environment.getExternalStorageDirectory(), "Plan.JPG");
		// The mail button first writes a non-empty Plan.JPG at the storage root, then starts a
		// chooser around a send intent that streams that file.
		assertTrue(plan.length() > 0);
		Intent choix = shadowOf(ecran).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, choix.getAction());
		Intent envoi = choix.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envoi.getAction());
		assertEquals(Uri.fromFile(plan), envoi.getParcelableExtra(Intent.EXTRA_STREAM));

		vue.findViewById(R.id.ImageButtonSave).performClick();
		// Saving inserts the image into the shared external image collection and confirms with a
		// toast.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(ecran.getContentResolver()).getInsertStatements().get(0).getUri());
		assertEquals(ecran.getString(R.string.saveplan), ShadowToast.getTextOfLatestToast());

		// Pointing storage at a directory that does not exist makes the write fail: no intent is
		// started and the toast names the file.
		ShadowEnvironment.setExternalStorageDirectory(new File(plan.getParentFile(), "absent").toPath());
		vue.findViewById(R.id.ImageButtonMail).performClick();
		assertEquals(null, shadowOf(ecran).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Plan.JPG"));

		vue.findViewById(R.id.imageViewhome).performClick();
		assertTrue(ecran.isFinishing());
	}
}
