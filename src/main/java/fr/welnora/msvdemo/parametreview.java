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
	Global appState;

	private interface reglage {
		void choisi(int position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parametre);
		appState = ((Global)getApplicationContext());

		relie(R.id.spinnerlangage, appState.getlangage(), appState::setlangage);
		relie(R.id.spinnerunitemesure, appState.getunitemesure(), appState::setunitemesure);
		relie(R.id.Spinnerunitesurface, appState.getunitesurface(), appState::setunitesurface);
		relie(R.id.Spinnerunitevolume, appState.getunitevolume(), appState::setunitevolume);
		// 0 laisse l'aide comme elle est, 1 réaffiche toutes les aides masquées par "ne plus montrer"
		relie(R.id.Spinneraide, 0, position -> {
			if (position==1) {
				appState.set_M_ALL(1);
				appState.set_M_distance(1);
				appState.set_M_hauteur(1);
				Toast.makeText(getApplicationContext(), getString(R.string.aidereactivee), Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Le spinner part de la valeur donnée et passe chaque choix à l'action
	private void relie(int idspinner, int valeur, final reglage action) {
		Spinner spinner=(Spinner) findViewById(idspinner);
		spinner.setSelection(valeur);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				action.choisi(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
