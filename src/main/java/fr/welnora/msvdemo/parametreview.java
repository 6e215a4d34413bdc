/*
 * Builds the settings screen from five spinners. Four of them open on the index held in the shared
 * Global application object and write each new position straight back to it. The fifth always
 * opens on 0 and, when moved to position 1, sets three help flags back to 1 and shows a toast. The
 * screen itself writes nothing to storage; the chosen values live only in Global.
 */
package fr.welnora.msvdemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

/**
 * Réglages : langue, unités et réactivation de l'aide. Chaque choix est écrit dans Global;
 * MSVActivity le sauvegarde dans onStop et applique la langue au retour.
 */
public class parametreview extends Activity {
	/**
	 * The application object cast to Global; every spinner reads and writes through it, so the
	 * cast at creation throws ClassCastException if the manifest's application class is not
	 * Global.
	 */
	Global appState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parametre);
		appState = ((Global)getApplicationContext());

		Spinner spinnerlangage=(Spinner) findViewById(R.id.spinnerlangage);
		// The current value is selected before the listener is attached, so a first selection
		// callback, if one comes, only writes back the index just read.
		spinnerlangage.setSelection(appState.getlangage());
		spinnerlangage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is stored unchanged, so the order of the spinner's entries must
				// match the index meaning Global gives the language; MSVActivityTest expects index
				// 5 to give German button texts.
				appState.setlangage(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner spinnerunitemesure=(Spinner) findViewById(R.id.spinnerunitemesure);
		spinnerunitemesure.setSelection(appState.getunitemesure());
		spinnerunitemesure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				appState.setunitemesure(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner spinnerunitesurface=(Spinner) findViewById(R.id.Spinnerunitesurface);
		spinnerunitesurface.setSelection(appState.getunitesurface());
		spinnerunitesurface.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				appState.setunitesurface(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner spinnerunitevolume=(Spinner) findViewById(R.id.Spinnerunitevolume);
		spinnerunitevolume.setSelection(appState.getunitevolume());
		spinnerunitevolume.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				appState.setunitevolume(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// 0 laisse l'aide comme elle est, 1 réaffiche toutes les aides masquées par "ne plus montrer"
		Spinner spinneraide=(Spinner) findViewById(R.id.Spinneraide);
		// Always starts on 0 whatever the flags are, so opening the screen never re-enables help
		// by itself.
		spinneraide.setSelection(0);
		spinneraide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any position other than 1 does nothing, so help can be switched back on here but
				// never off.
				if (position==1) {
					appState.set_M_ALL(1);
					appState.set_M_distance(1);
					appState.set_M_hauteur(1);
					Toast.makeText(getApplicationContext(), getString(R.string.aidereactivee), Toast.LENGTH_SHORT).show();
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
