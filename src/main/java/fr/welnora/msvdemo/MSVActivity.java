package fr.welnora.msvdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

public class MSVActivity extends Activity {
	// Etablir les fameux boutons
	Button buttonparametre, buttonstartmesure, buttonhelp, buttoncalibration;
	
	/**
	 * Request codes passed to startActivityForResult. The calibration and help screens use 0.
	 */
	int PARAMETREACTIVITY=1;
	int CHOIXFORMEACTIVITY=2;
	
	private PowerManager.WakeLock dimWakeLock;
	private PowerManager.WakeLock screenWakeLock;
	private static final String WAKE_LOCK_TAG = "MyLightLockTag";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// MODE_PRIVATE is the activity's own preference file. Keys and defaults here must match
		// those written in onStop, or a saved setting is lost on the next start.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		// On affecte les préférences à l'application en cours
		Global appState = ((Global)getApplicationContext());
		appState.setlangage(settings.getInt("IntLangage", 0));
		appState.setunitemesure(settings.getInt("unitemesure", 0));	
		appState.setunitesurface(settings.getInt("unitesurface", 0));
		appState.setunitevolume(settings.getInt("unitevolume", 0));
		appState.set_M_ALL(settings.getInt("M_ALL", 1));	
		appState.set_M_distance(settings.getInt("M_distance", 1));
		appState.set_M_hauteur(settings.getInt("M_hauteur", 1));
		appState.setcalibrationX(settings.getFloat("calibrationX", 0.0f));
		appState.setcalibrationY(settings.getFloat("calibrationY", 0.0f));
		
		//On initialise la langue en fonction du paramètre défini dans les options
		actualiselangage(appState.getlangage());

		initviewandbutton();
	}
	 
	// Procedure initaliasant les vues et les boutons 
	private void initviewandbutton()
	{
		setContentView(R.layout.main);
		buttoncalibration = (Button) findViewById(R.id.buttoncalibration);
		buttoncalibration.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Débuter l'activité de calibration
				Intent myIntent = new Intent(v.getContext(),calibrationview.class);
				MSVActivity.this.startActivityForResult(myIntent, 0);
			}
		});
		buttonparametre = (Button) findViewById(R.id.buttonparametres);
		buttonparametre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Débuter l'activité des paramètres
				Intent myIntent = new Intent(v.getContext(),parametreview.class);
				MSVActivity.this.startActivityForResult(myIntent, PARAMETREACTIVITY);
			}
		});
		buttonstartmesure = (Button) findViewById(R.id.buttonstartmesure);
		buttonstartmesure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Débuter l'activité de choix de forme
				Intent myIntent = new Intent(v.getContext(),choixforme.class);
				MSVActivity.this.startActivityForResult(myIntent, CHOIXFORMEACTIVITY);
			}
		});
		
		// Affectation de l'action du bouton d'aide
		buttonhelp = (Button) findViewById(R.id.ButtonHelp);
		buttonhelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent;
				// Detection de la langue du système
				String locale = getResources().getConfiguration().locale.getLanguage();
				if (locale.equals("en")) myIntent = new Intent(v.getContext(),helpeng.class);
				else if(locale.equals("fr")) myIntent=new Intent(v.getContext(),help.class);
				 else if(locale.equals("es")) myIntent=new Intent(v.getContext(),helpes.class);
				  else if(locale.equals("pt")) myIntent=new Intent(v.getContext(),helppt.class);
				   else if(locale.equals("pt-PT")) myIntent=new Intent(v.getContext(),helppt.class);
				    else if(locale.equals("de")) myIntent=new Intent(v.getContext(),helpde.class);
				     else if(locale.equals("it")) myIntent=new Intent(v.getContext(),helpit.class);
					  else myIntent=new Intent(v.getContext(),help.class);
				MSVActivity.this.startActivityForResult(myIntent, 0);
			}
		});
		
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		// On actualise la langue en fonction du paramètre défini dans les options
		Global appState = ((Global)getApplicationContext());
		// This is reapplied on every resume because parametreview may have changed the language.
		// The layout is then inflated again and all listeners are rebound.
		actualiselangage(appState.getlangage());
		
		// On actualise l'apparence en fonction de la langue
		initviewandbutton();
		
		// Rendre l'application toujours allumé
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		dimWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, WAKE_LOCK_TAG);    
		screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, WAKE_LOCK_TAG);
		dimWakeLock.acquire();
		screenWakeLock.acquire();
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
		// Libérer le WakeLock
		dimWakeLock.release();
		screenWakeLock.release();
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// We need an Editor object to make preference changes.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// On sauvegarde tous les paramètres menu sur le préférence manager
		Global appState = ((Global)getApplicationContext());
		editor.putInt("IntLangage", appState.getlangage());
		editor.putInt("unitemesure", appState.getunitemesure());
		editor.putInt("unitesurface", appState.getunitesurface());
		editor.putInt("unitevolume", appState.getunitevolume());
		editor.putInt("M_ALL", appState.get_M_ALL());
		editor.putInt("M_distance", appState.get_M_distance());
		editor.putInt("M_hauteur", appState.get_M_hauteur());
		editor.putFloat("calibrationX", appState.getcalibrationX());
		editor.putFloat("calibrationY", appState.getcalibrationY());

		// Commit the edits.
		editor.commit();
	}
		
	//
	//  Permet de Reccuperer un retour de l'activité appelée par une autre activité
	//
	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	      if (resultCode == RESULT_OK) {
	        if (requestCode == PARAMETREACTIVITY) {
	        	}
	       }
	      // This runs for every returning activity and for any result code.
	      Global appState = ((Global)getApplicationContext());
			actualiselangage(appState.getlangage());
	  }
	
	// Sélectionner la bonne langue en fonction du choix de l'utilisateur depuis les préférences
	public void actualiselangage(int lng)
	{
		// Indices follow the preference stored under "IntLangage". A value outside 0..6 leaves the
		// current locale unchanged.
		switch (lng)
		{
			case 0 : // langage du système
			{
				definelangage(Locale.getDefault().getLanguage());
				break;
			}
			case 1 :
			{
				definelangage("fr");
				break;
			}
			case 2 :
			{
				definelangage("en");
				break;
			}
			case 3 :
			{
				definelangage("es");
				break;
			}
			case 4 :
			{
				definelangage("pt");
				break;
			}
			case 5 :
			{
				definelangage("de");
				break;
			}
			case 6 :
			{
				definelangage("it");
				break;
			}
			
		}
		
	}
	public void definelangage(String languageToLoad)
	{
		// Change la locale des ressources de l'application
	    Locale locale = new Locale(languageToLoad);
	    Resources res = getResources();
	    DisplayMetrics dm = res.getDisplayMetrics();
	    Configuration conf = res.getConfiguration();
	    // updateConfiguration changes the app's resources in place. Views already on screen keep
	    // their old text until they are inflated again.
	    conf.locale = locale;
	    res.updateConfiguration(conf, dm);
	}
	
}
