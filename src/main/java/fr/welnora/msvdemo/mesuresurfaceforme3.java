/*
 * Runs a camera-based measuring screen that turns the phone's tilt into a ground distance or a
 * wall height, using the user's stored height and offsets. The tilt comes from the rotation-vector
 * sensor, or from accelerometer and magnetometer readings, and is smoothed before use. The camera
 * button stores the live value into the selected step of a vertical thumbnail strip: tags 1 to 3
 * are distances, tag 4 is the computed surface, and tag 5 onward are the optional volume steps.
 * setfocusonthumb changes the selection, the screen mode and the visible buttons, while
 * onSensorChanged reads the same selection to pick its formula. The camera is opened in onResume
 * and released in onPause; sensors are registered in onResume and unregistered in onStop, which
 * also saves the height and offsets that onCreate reads back. A summary panel can be rendered to a
 * JPEG and shared, or inserted into the media store.
 */
package fr.welnora.msvdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Implements SensorEventListener to receive orientation updates, and MyDialogListener so that the
 * help and settings dialogs can report back through OnCloseDialog.
 */
public class mesuresurfaceforme3 extends Activity implements SensorEventListener, MyDialogListener {
	ImageButton imageButtoncamera, saveButton, mailButton, captureButton;
	LinearLayout layoutimagesurface;
	TextView mahauteur, resultview, afftv, viewpictureshotter, offsethorizontalText, offsetverticalText;
	ImageButton ImageButtonSave, imageButtonvolume, ImageButtonMail;

	int CHOIXPLAFONDACTIVITY = 5;
	Uri screenshotUri = null;
	/**
	 * Surface measurements: distance[k] holds the value captured on thumbnail k+1, so indices 0..2
	 * are used. A value of 0 means not yet measured, and the camera handler uses that to choose
	 * the next thumbnail.
	 */
	float[] distance;
	/**
	 * Volume measurements, indexed by thumbnail tag minus indexthumbinitvolume. The array is
	 * allocated only when the volume button runs, and 0 again means not measured.
	 */
	float[] distancevolume;
	/**
	 * Tag of the highlighted thumbnail. It selects both the formula used in onSensorChanged and
	 * the branch taken by the camera button.
	 */
	int actualthumbselected = 1;
	/**
	 * Alpha of unselected thumbnails; the selected one fades from alphamin+0.4 up to 1.
	 */
	float alphamin = 0.3f;
	Global appState;
	float scalescreendensity;
	private SensorManager sensorManager = null;
	/**
	 * Smoothing factor for lowPass. onResume overwrites it with 0.7 when a rotation-vector sensor
	 * exists and 0.07 otherwise, so the accelerometer path moves much more slowly toward each new
	 * reading.
	 */
	float ALPHA_AVERAGE = 0.2f;
	/**
	 * Latest distance or height in metres computed by onSensorChanged. The camera button copies
	 * this value into the selected slot, and it is forced to 0 whenever the result is not
	 * positive.
	 */
	float distancemoyenne = 0;
	/**
	 * Running average of azimuth, pitch and roll in radians. It starts at zero, so the first
	 * readings are blended in from 0.
	 */
	float[] orientationmoyenne = { 0, 0, 0 };
	LinearLayout leftcontainer;
	/**
	 * Set when the strip is built or extended, so that the next onWindowFocusChanged(true) selects
	 * the starting thumbnail once; cleared on any focus change.
	 */
	boolean firstlancement;
	float totalsurface = 0;
	float totalvolume = 0;
	/**
	 * Tag of the first volume thumbnail. The surface result is at tag indexthumbinitvolume-1 (4),
	 * and the volume result is at indexthumbinitvolume+nbvignettemesurevolume-1.
	 */
	int indexthumbinitvolume = 5;
	/**
	 * Number of surface thumbnails: tags 1..3 hold distance measurements and tag 4 shows the
	 * computed surface.
	 */
	int nombredemesureaprendrepoursurface = 4;
	/**
	 * True once the volume thumbnails exist; the volume branches in the camera handler,
	 * setfocusonthumb and onSensorChanged test it.
	 */
	boolean volumeencours = false;
	/**
	 * Count of volume thumbnails including the result thumbnail. It is 0 until the volume button
	 * runs, and onWindowFocusChanged uses 0 to choose between thumbnail 1 and
	 * indexthumbinitvolume.
	 */
	int nbvignettemesurevolume = 0;
	/**
	 * Ceiling shape used by the volume formulas. Value 1 uses a single height; values 2 and 3 add
	 * a second height and a width. Only 1 is assigned in this class.
	 */
	int choixplafond = 1;
	SeekBar mseek, mseek2;
	private sampleDistance myviewcircle;
	private float[] mLastAccelerometer = new float[3];
	private float[] mLastMagnetometer = new float[3];
	private boolean mLastAccelerometerSet = false;
	private boolean mLastMagnetometerSet = false;
	private float[] mR = new float[9];
	private float[] mOrientation = new float[3];
	boolean sensor_rotation = false;
	boolean sensor_acc = false;
	boolean sensor_m_field = false;
	/**
	 * Fixed field vector passed to getRotationMatrix when there is no magnetometer, so that pitch
	 * and roll can still be derived from the gravity reading.
	 */
	private final float[] geomagneticValues = { 1, 1, 1 };
	private final float[] inclinationMatrix = new float[16];
	private final float[] rotationOut       = new float[16];
	private final float[] orientationAngles = new float[3];
	int mPreviewState;
	/**
	 * True when the display's natural orientation is landscape. The rotation matrix is then
	 * remapped before angles are read.
	 */
	boolean remapCoordinates;
	private FrameLayout fmyviewcircle;
	// camera
    int numberOfCameras;
    int defaultCameraId;
    Camera mCamera;
    private Preview mPreview;
    int cameraCurrentlyLocked;
	
	protected static final int  K_STATE_FROZEN = 0;
	protected static final int  K_STATE_PREVIEW = 1;
	
	@Override
	protected void onResume() {
        super.onResume();
        // Open the default i.e. the first rear facing camera.
        if(mCamera !=null){
        	mCamera.stopPreview();
    		mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
        }
        // Camera.open() opens the first back-facing camera and returns null on a device without
        // one, which is why the preview start is guarded.
        mCamera = Camera.open();
        mPreview.setCamera(mCamera);
        if (mCamera != null) mCamera.startPreview();
        mPreviewState = K_STATE_PREVIEW;
        
        // Sensor availability is rediscovered on every resume, and onSensorChanged reads these
        // flags to choose its computation path.
        sensor_rotation = false;
        sensor_acc = false;
        sensor_m_field = false;

        // liste des capteurs installer
        List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int i = 0; i < deviceSensors.size(); i++) {
            if (deviceSensors.get(i).getType() == Sensor.TYPE_ROTATION_VECTOR) sensor_rotation = true;
            if (deviceSensors.get(i).getType() == Sensor.TYPE_ACCELEROMETER) sensor_acc = true;
            if (deviceSensors.get(i).getType() == Sensor.TYPE_MAGNETIC_FIELD) sensor_m_field = true;
        }
        // Only one source is registered. That is the rotation vector when present; otherwise the
        // accelerometer and magnetometer are registered separately and their events are paired in
        // onSensorChanged.
        if (sensor_rotation) {
        	ALPHA_AVERAGE = 0.7f;
        	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
        	ALPHA_AVERAGE = 0.07f;
        	if (sensor_acc)	sensorManager.registerListener(this, sensorManager.getDefaultSensor(	Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        	if (sensor_m_field)	sensorManager.registerListener(this, sensorManager.getDefaultSensor(	Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }
	
	@Override
   protected void onPause() {
        super.onPause();
        // release the camera when the activity is paused
        if (mCamera != null) {
        	mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
           
        }
    }

	@Override
	protected void onStop() {
		// Sensor updates stop here rather than in onPause, so readings keep arriving while the
		// activity is paused but not yet stopped.
		sensorManager.unregisterListener(this);
		// We need an Editor object to make preference changes.
	     // All objects are from android.context.Context
	     SharedPreferences settings = getPreferences(MODE_PRIVATE);
	     SharedPreferences.Editor editor = settings.edit();
	     // Height and offsets are saved as floats in metres, under the same keys that onCreate
	     // reads; getPreferences is scoped to this activity class.
	     editor.putFloat("taille", (float) appState.gethauteurmetre());
	     editor.putFloat("offsethorizontal", (float) appState.getoffsethorizontalmetre());
	     editor.putFloat("offsetvertical", (float) appState.getoffsetverticalmetre());
	     // Commit the edits!
	     editor.commit();
		super.onStop();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		// remplissage du layout principal
		setContentView(R.layout.mesuresurfaceforme);

		TextView textViewdemo = (TextView) findViewById(R.id.textViewdemo);
		// Tapping the demo banner opens a market: URI for the full app's package id.
		textViewdemo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=fr.welnora.msv"));
				startActivity(intent);
			}
		});

		// Orientation is derived by comparing width and height, and rotation is read from the
		// display. The four listed combinations mean either landscape at rotation 0/180 or
		// portrait at 90/270, which means the natural orientation is landscape.
		Display display_or = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		final int orientation = getScreenOrientation(display_or);
		final int rotation = display_or. getRotation ();
		remapCoordinates  = (orientation == Configuration.ORIENTATION_LANDSCAPE  && rotation == Surface.ROTATION_0)   ||
                               (orientation == Configuration.ORIENTATION_LANDSCAPE  && rotation == Surface.ROTATION_180) ||
                               (orientation == Configuration.ORIENTATION_PORTRAIT   && rotation == Surface.ROTATION_90)  ||
                               (orientation == Configuration.ORIENTATION_PORTRAIT   && rotation == Surface.ROTATION_270);
		
		// The application object holds the user height, offsets, calibration, units and help
		// flags, which are shared with the dialogs and formatting code.
		appState = ((Global) getApplicationContext());
		scalescreendensity = getResources().getDisplayMetrics().density;

		// Create our Preview view.
		mPreview = new Preview(this);
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(mPreview);

		// View cercle deplacable
		resultview = (TextView) findViewById(R.id.textViewresultatdistance);

		// Overlay drawn above the camera preview; onSensorChanged pushes the horizontal tilt into
		// it through setoffsetXcircle.
		myviewcircle = new sampleDistance(this, null);

		fmyviewcircle = (FrameLayout) findViewById(R.id.viewcercle);
		fmyviewcircle.addView(myviewcircle);

		mahauteur = (TextView) findViewById(R.id.mahauteur);
		// definition du layout_mesuretaille
		LinearLayout layoutboutontaille = (LinearLayout) findViewById(R.id.layoutboutontaille);
		layoutboutontaille.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displaychangetaille();
			}
		});

		// recuperation de la derniere taille entree
		// Restore preferences
	     SharedPreferences settings = getPreferences(MODE_PRIVATE);
	     // Defaults when nothing has been saved are height 1.85 m, horizontal offset 0.5 m and
	     // vertical offset 0.3 m. Each is stored as a float and widened to double.
	     double taille = settings.getFloat("taille", 1.85f);
	     appState.sethauteurmetre(taille);
	     mahauteur.setText(appState.affichehauteur(appState.gethauteurmetre(), false));

		offsethorizontalText = (TextView) findViewById(R.id.offsethorizontal);
		LinearLayout layoutboutonoffset = (LinearLayout) findViewById(R.id.layoutboutonoffsethorizontal);
		layoutboutonoffset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displaychangeoffset();
			}
		});
		
		offsetverticalText = (TextView) findViewById(R.id.offsetvertical);
		LinearLayout layoutboutonoffsetvertical = (LinearLayout) findViewById(R.id.layoutboutonoffsetvertical);
		layoutboutonoffsetvertical.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				displaychangeoffsetvertical();
			}
		});
		
		double offsethorizontaltmp = settings.getFloat("offsethorizontal", 0.5f);
	     appState.setoffsethorizontalmetre(offsethorizontaltmp);
	     offsethorizontalText.setText(appState.afficheoffsethorizontal(appState.getoffsethorizontalmetre(), false));
	     
		 double offsetverticaltmp = settings.getFloat("offsetvertical", 0.3f);
	     appState.setoffsetverticalmetre(offsetverticaltmp);
	     offsetverticalText.setText(appState.afficheoffsetvertical(appState.getoffsetverticalmetre(), false));
		
	     
		afftv = (TextView) findViewById(R.id.textViewaffichemesuretop);

		// Ten slots are allocated but only indices 0..2 are written; zero marks an unmeasured
		// slot.
		distance = new float[10];
		distance[0] = 0;
		distance[1] = 0;
		volumeencours=false;

		imageButtoncamera = (ImageButton) findViewById(R.id.imageButtoncamera);
		imageButtoncamera.setVisibility(View.VISIBLE);
		imageButtoncamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// traitement en fonction de l'index de la vignette en cours de
				// selection
				if (actualthumbselected < nombredemesureaprendrepoursurface){
					// The second distance may not be shorter than the first; otherwise a toast is
					// shown and nothing is stored.
					if (actualthumbselected==2 && distancemoyenne <distance[0] ){
						Toast.makeText(getApplicationContext(), getString(R.string.d2pluspetitqued1), Toast.LENGTH_SHORT).show();
					}else{
					distance[actualthumbselected - 1] = distancemoyenne;
					afficheresultatmesuredistance(afftv, actualthumbselected, distancemoyenne);
					LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
					TextView thumbtextview = (TextView) mythumbview.findViewById(actualthumbselected);

					afficheresultatmesuredistance(thumbtextview, actualthumbselected, distancemoyenne);
					showshutter();
					// gere le calcul de la surface
					totalsurface = (distance[1] * distance[2]) - ((distance[2] * (distance[1]-distance[0])) / 2);
					// The label on the surface result thumbnail (tag 4) is refreshed after every
					// capture.
					LinearLayout mythumbviewsurface = (LinearLayout) leftcontainer
							.findViewWithTag(indexthumbinitvolume-1);
					TextView thumbtextviewsurface = (TextView) mythumbviewsurface.findViewById(indexthumbinitvolume-1);
					afficheresultatsurface(thumbtextviewsurface, totalsurface);

					// choisir la vignette 1 s'il elle n'est pas initialisee
					if (distance[0] == 0) {
						setfocusonthumb(1, 300);
					} else if (distance[1] == 0) {
						setfocusonthumb(2, 300);
					} else if (distance[2] == 0) {
						setfocusonthumb(3, 300);
					} else {
						setfocusonthumb(nombredemesureaprendrepoursurface, 300);
					}
				  }
				} else if ((actualthumbselected>indexthumbinitvolume-1)&&(actualthumbselected<indexthumbinitvolume+nbvignettemesurevolume-1) && volumeencours){
					// Tag 5 stores the horizontal distance to the wall in distancevolume[0]; on
					// screen it is labelled as measurement 4.
					if(actualthumbselected==indexthumbinitvolume){
						distancevolume[actualthumbselected-indexthumbinitvolume] = distancemoyenne;
						//sauve la hauteur
						
						afficheresultatmesuredistance(afftv, actualthumbselected-1, distancevolume[actualthumbselected-indexthumbinitvolume]);
						showshutter();
					}else if ((actualthumbselected==indexthumbinitvolume+nbvignettemesurevolume-2)&& volumeencours){
						//sauve la grande hauteur
						distancevolume[actualthumbselected-indexthumbinitvolume] = distancemoyenne;
						
						afficheresultatmesuredistance(afftv, actualthumbselected-1, distancevolume[actualthumbselected-indexthumbinitvolume]);
						showshutter();
					}else if((choixplafond==2||choixplafond==3)&&(actualthumbselected==indexthumbinitvolume+nbvignettemesurevolume-3)&&(distancemoyenne<distancevolume[1])){
						Toast.makeText(getApplicationContext(), getString(R.string.h2pluspetitqueh1), Toast.LENGTH_SHORT).show();
						return;
					}else{	
						
						distancevolume[actualthumbselected-indexthumbinitvolume] = distancemoyenne;
						afficheresultatmesurehauteur(afftv, actualthumbselected-1-3, distancevolume[actualthumbselected-indexthumbinitvolume]);
						showshutter();
					}
					// The thumbnail's own label is refreshed with the stored value, numbered
					// thumb-1.
					LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
					TextView thumbtextview = (TextView) mythumbview.findViewById(actualthumbselected);
					afficheresultatmesuredistance(thumbtextview, actualthumbselected-1, distancevolume[actualthumbselected-indexthumbinitvolume]);
					// gere le calcul du volume
					if (choixplafond ==1){
						totalvolume = distancevolume[1] * totalsurface;
					} else if((choixplafond ==2)||(choixplafond ==3)){
						totalvolume = distancevolume[1] * totalsurface + distancevolume[3] * ((distancevolume[2]-distancevolume[1])/2)*distancevolume[0];	
					} else{
						totalvolume=0;
					}
					
					LinearLayout mythumbviewvolume = (LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume+nbvignettemesurevolume-1);
					TextView thumbtextviewvolume = (TextView) mythumbviewvolume.findViewById(indexthumbinitvolume+nbvignettemesurevolume-1);
					afficheresultatvolume(thumbtextviewvolume, totalvolume);

					// choisir la premiere vignette qui n'est pas initialisee
					if (choixplafond ==1){
						if (totalvolume != 0) {
							setfocusonthumb (indexthumbinitvolume-1+nbvignettemesurevolume, 300);
						} else if (distancevolume[0] == 0) {
							setfocusonthumb (indexthumbinitvolume, 300);
						} else if (distancevolume[1] == 0) {
							setfocusonthumb (indexthumbinitvolume+1, 300);
						} 
					} else if((choixplafond ==2)||(choixplafond ==3)){
						
						if (distancevolume[0] == 0) {
							setfocusonthumb (indexthumbinitvolume, 300);
						} else if (distancevolume[1] == 0) {
							setfocusonthumb (indexthumbinitvolume+1, 300);
						} else if (distancevolume[2] == 0) {
							setfocusonthumb (indexthumbinitvolume+2, 300);
						} else if (distancevolume[3] == 0) {
							setfocusonthumb (indexthumbinitvolume+3, 300);
						} else if (totalvolume != 0) {
							setfocusonthumb (indexthumbinitvolume-1+nbvignettemesurevolume, 300);
						} 
					}else{
						totalvolume=0;
					}
					
					}

			}

		});

		ImageView imageViewhome = (ImageView) findViewById(R.id.imageViewhome);
		imageViewhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		ImageView buttonhelp = (ImageView) findViewById(R.id.imageViewhelp);
		buttonhelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// recupere la traduction
				String locale = getResources().getConfiguration().locale.getLanguage();
				Intent myIntent;

				if (locale.equals("en")) {
					myIntent = new Intent(v.getContext(), helpeng.class);
				} else {
					if (locale.equals("fr")) {
						myIntent = new Intent(v.getContext(), help.class);
					} else {
						if (locale.equals("es")) {
							myIntent = new Intent(v.getContext(), helpes.class);
						} else {
							if (locale.equals("pt")) {
								myIntent = new Intent(v.getContext(), helppt.class);
							} else {
								if (locale.equals("pt-PT")) {
									myIntent = new Intent(v.getContext(), helppt.class);
								} else {
									if (locale.equals("de")) {
										myIntent = new Intent(v.getContext(), helpde.class);
									} else {
										if (locale.equals("it")) {
											myIntent = new Intent(v.getContext(), helpit.class);
										} else {
											myIntent = new Intent(v.getContext(), help.class);
										}
									}
								}
							}
						}
					}
				}

				startActivityForResult(myIntent, 0);
			}
		});

		layoutimagesurface = (LinearLayout) findViewById(R.id.layoutimagesurface);
		layoutimagesurface.setVisibility(View.INVISIBLE);

		// The share and save buttons stay hidden until a summary thumbnail is selected in
		// setfocusonthumb.
		ImageButtonMail = (ImageButton) findViewById(R.id.ImageButtonMail);
		ImageButtonMail.setVisibility(View.GONE);
		ImageButtonMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures the summary panel as currently drawn, including its image and result
				// text.
				Bitmap bitmap = getBitmapFromView(layoutimagesurface);
				String path = Environment.getExternalStorageDirectory().toString();
				OutputStream fOut = null;
				// The same file name is overwritten on each share. A write failure shows the
				// exception text and returns without sending.
				File file = new File(path, "Plan.JPG"); // the File to save to

				try {
					fOut = new FileOutputStream(file);

					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
					return;
				}

				Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Plan.JPG"));

				// The file is attached through EXTRA_STREAM as a file URI, with an empty subject
				// and body, and the user picks the target app from a chooser.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}

		});

		ImageButtonSave = (ImageButton) findViewById(R.id.ImageButtonSave);
		ImageButtonSave.setVisibility(View.GONE);
		ImageButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inserts the rendered summary panel into the device image store with an empty
				// title, then confirms with a toast.
				MediaStore.Images.Media.insertImage(getContentResolver(), getBitmapFromView(layoutimagesurface), "", " ");
				Toast.makeText(getApplicationContext(), getString(R.string.saveplan), Toast.LENGTH_SHORT).show();
			}
		});

		imageButtonvolume = (ImageButton) findViewById(R.id.ImageButtonvolume);
		imageButtonvolume.setVisibility(View.GONE);
		imageButtonvolume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only once a surface exists. choixplafond is set to 1 just before the
				// branch, so three volume thumbnails are built: distance, height and result.
				if (totalsurface>0){
					choixplafond=1;
				
					nbvignettemesurevolume = 0;
					if (choixplafond ==1){
						nbvignettemesurevolume = 3;
					}else if(choixplafond ==2){
						nbvignettemesurevolume = 5;		
					}else if(choixplafond ==3){
						nbvignettemesurevolume = 5;			
					}
					
					// A fresh array resets every volume slot to 0, so the focus logic restarts
					// from the first volume thumbnail.
					distancevolume = new float[10];
					distancevolume[0] = 0;
					distancevolume[1] = 0;
					distancevolume[2] = 0;
					distancevolume[3] = 0;
					totalvolume = 0;
					//supprimer la derniere vignette
					leftcontainer.removeView(leftcontainer.findViewWithTag(99));
					
					//creer les vignettes pour le volume
					for (int i = 1; i < nbvignettemesurevolume; i++) {
						// Tags become i+4, that is 5 and 6, with drawables named plafondforme1_1
						// and plafondforme1_2. The result thumbnail at tag 7 uses the name
						// plafondforme3_1_3.
						creer_vignette_left_volume(i, indexthumbinitvolume-1, nbvignettemesurevolume, "plafondforme" + choixplafond+"_");
					}
					creer_vignette_left_volume(nbvignettemesurevolume, indexthumbinitvolume-1, nbvignettemesurevolume, "plafondforme3_" + choixplafond+"_");
					
					// The trailing spacer is recreated after the new thumbnails so that it stays
					// last and lets the final thumbnail scroll to the screen centre.
					Display display = getWindowManager().getDefaultDisplay(); 
					int heightscreen = display.getHeight();
					LinearLayout thumbview1 = new LinearLayout(getBaseContext());
					LayoutParams layoutParams1 = new LayoutParams(120,  heightscreen/2);
					thumbview1.setLayoutParams(layoutParams1);
					thumbview1.setOrientation(LinearLayout.VERTICAL);
					thumbview1.setTag(99);

					// ajout de la derniere vignette
					leftcontainer.addView(thumbview1);

					// Dims every real thumbnail, including the ones just added.
					initfocusthumb();	
					
					// firstlancement makes the delayed focus call below select tag 5. The 500 ms
					// delay lets the new views be laid out, since setfocusonthumb scrolls using
					// their getTop.
					firstlancement= true;
					volumeencours = true;
							
					// force le deplacement du scroll vers la premiere
					// vignette du volume
					Handler handler = new Handler();

					handler.postDelayed(new Runnable() {
						public void run() {
							mesuresurfaceforme3.this.onWindowFocusChanged(true);
						}
					}, 500);
				
			
				}}
		});

		// ///////////////////////////////////////////////
		// /// creer les LinearLayout et il seront placé dans le scrollView
		// layout_left_screen
		// ///////////////////////////////////////////////
		//premier linear layout etant vide
		int heightscreen =  getWindowManager().getDefaultDisplay().getHeight();
		// Strip layout is a half-screen-high spacer with tag 0, the surface thumbnails with tags
		// 1..4, then a spacer with tag 99. The spacers let the first and last thumbnails reach the
		// centre, and initfocusthumb subtracts these two children from the count.
		leftcontainer = (LinearLayout) findViewById(R.id.leftcontenair);
		LinearLayout thumbview0 = new LinearLayout(this);
		LayoutParams layoutParams0 = new LayoutParams(120,  heightscreen/2);
		thumbview0.setLayoutParams(layoutParams0);
		thumbview0.setOrientation(LinearLayout.VERTICAL);
		thumbview0.setTag(0);
		
		leftcontainer.addView(thumbview0);

		for (int i = 1; i <= nombredemesureaprendrepoursurface; i++) {
			creer_vignette_left_surface(i, "forme3_");
		}
		
		//dernier linear layout etant vide
		LinearLayout thumbview1 = new LinearLayout(this);
		LayoutParams layoutParams1 = new LayoutParams(120,  heightscreen/2);
		thumbview1.setLayoutParams(layoutParams1);
		thumbview1.setOrientation(LinearLayout.VERTICAL);
		thumbview1.setTag(99);
		// ajout de la derniere vignette
		leftcontainer.addView(thumbview1);

		// je desactive l'affichage du text au milieu
		viewpictureshotter = (TextView) findViewById(R.id.viewpictureshotter);
		// Overlay text that showshutter uses to flash the captured value; it is hidden until then.
		viewpictureshotter.setVisibility(View.GONE);
		viewpictureshotter.setText("");

		// la premiere vignette est selectionnee au lancement
		actualthumbselected = 1;
		// Thumbnail 1 is selected from the start, but its highlight is applied in
		// onWindowFocusChanged, because the strip has no layout positions yet.
		initfocusthumb();
		
		firstlancement= true;
		
	}
	
	/**
	 * Builds one surface thumbnail: a vertical container holding a two-line label and a square
	 * image, all tagged i. findViewWithTag(i) on the strip returns the container, because a parent
	 * is tested before its children; the label also gets id i for findViewById.
	 */
	private void creer_vignette_left_surface(int i, String nameofdrawable) {

		// ////////////////////////////
		// recupere pixel pour 120dp
		// ////////////////////////////
		int width_left_scroll = (int) (120 * scalescreendensity);
		int height_left_scroll_text = (int) (35 * scalescreendensity);

		// //////////////////////////
		// le layout correspondant a la vignette dans le scrollview
		// //////////////////////////

		LinearLayout thumbview = new LinearLayout(this);
		LayoutParams layoutParams = new LayoutParams(width_left_scroll, LayoutParams.WRAP_CONTENT);

		thumbview.setLayoutParams(layoutParams);

		thumbview.setOrientation(LinearLayout.VERTICAL);
		thumbview.setTag(i);

		// ////////////////////////////
		// le texte correspondant a la vignette dans le linearlayout du
		// thumbview
		// ////////////////////////////
		TextView textview = new TextView(this);
		textview.setTag(i);
		textview.setId(i);
		LayoutParams layoutParams2 = new LayoutParams(width_left_scroll, height_left_scroll_text);
		textview.setLayoutParams(layoutParams2);
		textview.setLines(2);
		textview.setGravity(Gravity.CENTER_HORIZONTAL);

		// The last surface thumbnail shows the surface label. The others show "measurement i" with
		// a dash placeholder while the value is 0.
		if (i == nombredemesureaprendrepoursurface) {
			afficheresultatsurface(textview, 0);
		} else {
			afficheresultatmesuredistance(textview, i, 0);
		}

		thumbview.addView(textview);

		// ////////////////////////////
		// le layout image dans la vignette
		// ////////////////////////////
		ImageView imageView = new ImageView(this);
		imageView.setTag(i);
		
		 // The drawable is looked up by name, for example forme3_2 for i=2; getIdentifier returns
		 // 0 when no such drawable exists.
		 int drawableResourceId = this.getResources().getIdentifier(nameofdrawable+i, "drawable", this.getPackageName());  
		imageView.setImageResource(drawableResourceId);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		LayoutParams layoutParams3 = new LayoutParams(width_left_scroll, width_left_scroll);
		imageView.setLayoutParams(layoutParams3);
		  float scale = getResources().getDisplayMetrics().density;
		  // Padding is 10 dp rounded to pixels, plus 5 px. For example, density 2 gives 20 + 5 =
		  // 25 px on the left, right and bottom.
		  int mPaddingInPixels = (int)((10 * scale) + 0.5f); //10dp to pixels in current resolution
		  mPaddingInPixels = (int) (mPaddingInPixels+5);
		  imageView.setPadding( mPaddingInPixels, 0, mPaddingInPixels, mPaddingInPixels);
		  

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image's tag equals its thumbnail number, so tapping it selects that
				// thumbnail; tapping the current one does nothing.
				int tagselect = Integer.valueOf(v.getTag().toString());

				if (tagselect != actualthumbselected) {

					setfocusonthumb(tagselect, 300);

				}
			}
		});

		thumbview.addView(imageView);
		// ////////////////////////////
		// add LinearLayout thumbview inside scrollViewthumbcontainer LinearLayout
		// ////////////////////////////

		leftcontainer.addView(thumbview);

	}
	/**
	 * Same structure as a surface thumbnail, but tag and id are i+indexstart, so indexstart 4
	 * gives tags 5, 6 and 7. The i==nbvignettemesurevolumepass thumbnail shows the volume label;
	 * other labels are numbered i+indexstart-1, matching the camera handler's numbering.
	 */
	private void creer_vignette_left_volume(int i, int indexstart, int nbvignettemesurevolumepass, String nameofdrawable) {

		// ////////////////////////////
		// recupere pixel pour 120dp
		// ////////////////////////////
		int width_left_scroll = (int) (120 * scalescreendensity);
		int height_left_scroll_text = (int) (35 * scalescreendensity);

		// //////////////////////////
		// le layout correspondant a la vignette dans le scrollview
		// //////////////////////////

		LinearLayout thumbview = new LinearLayout(this);
		LayoutParams layoutParams = new LayoutParams(width_left_scroll, LayoutParams.WRAP_CONTENT);

		thumbview.setLayoutParams(layoutParams);

		thumbview.setOrientation(LinearLayout.VERTICAL);
		thumbview.setTag(i+indexstart);

		// ////////////////////////////
		// le texte correspondant a la vignette dans le linearlayout du
		// thumbview
		// ////////////////////////////
		TextView textview = new TextView(this);
		textview.setTag(i+indexstart);
		textview.setId(i+indexstart);
		LayoutParams layoutParams2 = new LayoutParams(width_left_scroll, height_left_scroll_text);
		textview.setLayoutParams(layoutParams2);
		textview.setLines(2);
		textview.setGravity(Gravity.CENTER_HORIZONTAL);

		if (i == nbvignettemesurevolumepass) {
			afficheresultatvolume(textview, 0);
		} else {
			afficheresultatmesuredistance(textview, i+indexstart-1, 0);
		}

		thumbview.addView(textview);

		// ////////////////////////////
		// le layout image dans la vignette
		// ////////////////////////////
		ImageView imageView = new ImageView(this);
		imageView.setTag(i+indexstart);
		
		 int drawableResourceId = this.getResources().getIdentifier(nameofdrawable+i, "drawable", this.getPackageName());  
		imageView.setImageResource(drawableResourceId);
		imageView.setScaleType(ScaleType.FIT_CENTER);
		LayoutParams layoutParams3 = new LayoutParams(width_left_scroll, width_left_scroll);
		imageView.setLayoutParams(layoutParams3);
		  float scale = getResources().getDisplayMetrics().density;
		  int mPaddingInPixels = (int)((10 * scale) + 0.5f); //10dp to pixels in current resolution
		  mPaddingInPixels = (int) (mPaddingInPixels+5);
		  imageView.setPadding( mPaddingInPixels, 0, mPaddingInPixels, mPaddingInPixels);
		  

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int tagselect = Integer.valueOf(v.getTag().toString());

				if (tagselect != actualthumbselected) {

					setfocusonthumb(tagselect, 300);

				}
			}
		});

		thumbview.addView(imageView);
		// ////////////////////////////
		// add LinearLayout thumbview inside scrollViewthumbcontainer LinearLayout
		// ////////////////////////////

		leftcontainer.addView(thumbview);

	}
	
	
	/**
	 * When the window first gains focus after the strip is built, selects tag 1 before any volume
	 * step, otherwise indexthumbinitvolume. The flag is cleared on every call, so later focus
	 * changes keep the selection; the volume button also calls this directly after a delay.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (firstlancement) {
				if (nbvignettemesurevolume==0){
					setfocusonthumb(1, 300);	
				}else
				{
					setfocusonthumb(indexthumbinitvolume, 300);
				}
			}
		}
		firstlancement = false;
	}

	/**
	 * Draws the view's background (or white when there is none) and then the view itself into an
	 * ARGB_8888 bitmap of the view's current size. Bitmap.createBitmap throws when either
	 * dimension is 0, so the view must already be laid out.
	 */
	public static Bitmap getBitmapFromView(View view) {
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(returnedBitmap);

		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);

		return returnedBitmap;
	}

	/**
	 * Formats metres in the unit chosen in the app state (0 m, 1 in, 2 ft, 3 yd) with two decimals
	 * in the default locale. Any other unit index yields an empty string.
	 */
	private String affichedistance(double distance) {
		String distancestring = "";
		// identification de l'unite d'affichage
		int indexunite = appState.getunitemesure();
		if (indexunite == 0) {
			distancestring = String.format("%.2f", distance) + " m";
		}
		if (indexunite == 1) {
			distancestring = String.format("%.2f", appState.convert_metre_inch(distance)) + " in";
		}
		if (indexunite == 2) {
			distancestring = String.format("%.2f", appState.convert_metre_feet(distance)) + " ft";
		}
		if (indexunite == 3) {
			distancestring = String.format("%.2f", appState.convert_metre_yard(distance)) + " yd";
		}

		return distancestring;
	}
	
	/**
	 * Same formatting with one decimal; used for the live readout that resultview shows on each
	 * sensor event.
	 */
	private String affichedistance1f(double distance) {
		String distancestring = "";
		// identification de l'unite d'affichage
		int indexunite = appState.getunitemesure();
		if (indexunite == 0) {
			distancestring = String.format("%.1f", distance) + " m";
		}
		if (indexunite == 1) {
			distancestring = String.format("%.1f", appState.convert_metre_inch(distance)) + " in";
		}
		if (indexunite == 2) {
			distancestring = String.format("%.1f", appState.convert_metre_feet(distance)) + " ft";
		}
		if (indexunite == 3) {
			distancestring = String.format("%.1f", appState.convert_metre_yard(distance)) + " yd";
		}

		return distancestring;
	}

	/**
	 * Same formatting as affichedistance; used for height labels.
	 */
	private String affichehauteur(double distance) {
		String distancestring = "";
		// identification de l'unite d'affichage
		int indexunite = appState.getunitemesure();
		if (indexunite == 0) {
			distancestring = String.format("%.2f", distance) + " m";
		}
		if (indexunite == 1) {
			distancestring = String.format("%.2f", appState.convert_metre_inch(distance)) + " in";
		}
		if (indexunite == 2) {
			distancestring = String.format("%.2f", appState.convert_metre_feet(distance)) + " ft";
		}
		if (indexunite == 3) {
			distancestring = String.format("%.2f", appState.convert_metre_yard(distance)) + " yd";
		}

		return distancestring;
	}
	
	
	/**
	 * Applies the volume unit factor (35.315 for ft3, 1.308 for yd3), but callers receive "xxx"
	 * followed by the unit. An index outside 0..2 leaves the unit empty.
	 */
	private String affichevolume(double volume) {
		String unite = "";
		// identification de l'unité d'affichage
		int indexunite = appState.getunitevolume();
		if (indexunite == 0) {
			unite = " m3";
		}
		if (indexunite == 1) {
			unite = " ft3";
			volume = volume * 35.315;
		}
		if (indexunite == 2) {
			unite = " yd3";
			volume = volume * 1.308;
		}
		// la valeur n'est pas affichee
		return "xxx " + unite;
	}
	
	
	/**
	 * Applies the area factor (10.76387 for sq ft, 1.196 for sq yd), but callers receive "xxx"
	 * followed by the unit. An index outside 0..2 leaves the unit empty.
	 */
	private String affichesurface(double surface) {
		String unite = "";
		// identification de l'unité d'affichage
		int indexunite = appState.getunitesurface();
		if (indexunite == 0) {
			unite = " m2";
		}
		if (indexunite == 1) {
			unite = " sq ft";
			surface = surface * 10.76387;
		}
		if (indexunite == 2) {
			unite = " sq yd";
			surface = surface * 1.196;
		}
		// la valeur n'est pas affichee
		return "xxx " + unite;
	}

	

	/**
	 * Dims all real thumbnails at once. Subtracting the two spacers means 6 children give tags
	 * 1..4, and 9 children after the volume step give tags 1..7. A 1 ms animation with fillAfter
	 * holds each thumbnail at alphamin.
	 */
	public void initfocusthumb() {
		int tmpc = leftcontainer.getChildCount() - 2;
		for (int i = 1; i <= tmpc; i++) {
			LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(i);

			AlphaAnimation ab = new AlphaAnimation(1, alphamin);
			ab.setDuration(1);
			ab.setFillAfter(true);
			mythumbview.startAnimation(ab);

		}
	}

	/**
	 * Flashes the current afftv text over the preview and disables the camera button. The text
	 * holds for 1.5 s and fades over 200 ms; the listener then hides it and re-enables the button,
	 * so no second capture can start meanwhile.
	 */
	private void showshutter() {
		viewpictureshotter.setVisibility(View.VISIBLE);
		viewpictureshotter.setText(afftv.getText());
		imageButtoncamera.setEnabled(false);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator());

		AlphaAnimation ab2 = new AlphaAnimation(1, 0);
		ab2.setDuration(200);
		ab2.setStartOffset(1500);

		animationSet.addAnimation(ab2);

		ab2.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				viewpictureshotter.setVisibility(View.GONE);
				imageButtoncamera.setEnabled(true);
				viewpictureshotter.setText("");

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

		animationSet.setFillAfter(true);
		viewpictureshotter.startAnimation(animationSet);
	}

	/**
	 * Changes the selected thumbnail and reconfigures the screen for it. The old thumbnail fades
	 * to alphamin and the new one from alphamin+0.4 to 1 over temps ms, the strip scrolls to
	 * centre it, and the index then picks the mode.
	 */
	public void setfocusonthumb(int index, long temps) {
		// precedant index inactif

		LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
		
		AlphaAnimation ab = new AlphaAnimation(1, alphamin);

		ab.setDuration(temps);

		ab.setFillAfter(true);

		mythumbview.startAnimation(ab);

		// new index
		actualthumbselected = index;
		
		LinearLayout mythumbview1 = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);

		int YthumbTop = mythumbview1.getTop();
		int HeightthumbBottom = mythumbview1.getHeight();
		final ScrollView scrollViewthumb = (ScrollView) findViewById(R.id.scrollViewthumb);

		Display display = getWindowManager().getDefaultDisplay();

		// centre la vignette selectionnee dans le scroll
		scrollViewthumb.smoothScrollTo(0, YthumbTop - display.getHeight() / 2 + HeightthumbBottom / 2-10+20);

		AlphaAnimation aa = new AlphaAnimation((float) (alphamin + 0.4), 1);

		aa.setDuration(temps);

		aa.setFillAfter(true);

		mythumbview1.startAnimation(aa);
		LinearLayout layoutimagesurface = (LinearLayout) findViewById(R.id.layoutimagesurface);
		
		// Surface result thumbnail: shows the plan image with a, b, c and S, brings in the share
		// and save buttons, and offers the volume button only while no volume thumbnails exist.
		if (index == indexthumbinitvolume-1){
			showshutter();
			afficheresultatsurface(afftv, totalsurface);
			layoutimagesurface.setVisibility(View.VISIBLE);

			ImageView mysurfaceimage = (ImageView) findViewById(R.id.imageViewsurfaceleftecran);
			mysurfaceimage.setImageResource(R.drawable.forme3_s);

			TextView textviewresultatsurface = (TextView) findViewById(R.id.textviewresultatsurface);
			// a is the longer of distance[1] and distance[2], b is the shorter, and c is
			// distance[0].
			if (distance[2]>distance[1]){
				textviewresultatsurface.setText("a=" + affichedistance(distance[2]) + "\nb=" + affichedistance(distance[1]) + "\nc="
					+ affichedistance(distance[0]) + "\nS=" + affichesurface(totalsurface));
			} else{
				textviewresultatsurface.setText("a=" + affichedistance(distance[1]) + "\nb=" + affichedistance(distance[2]) + "\nc="
						+ affichedistance(distance[0]) + "\nS=" + affichesurface(totalsurface));
			}

			resultview.setVisibility(View.GONE);
			imageButtoncamera.setVisibility(View.GONE);
			ImageButtonMail.setVisibility(View.VISIBLE);
			ImageButtonSave.setVisibility(View.VISIBLE);
			if (nbvignettemesurevolume==0){
				imageButtonvolume.setVisibility(View.VISIBLE);
			}else{
				imageButtonvolume.setVisibility(View.GONE);
			}
		}else if(((index==indexthumbinitvolume)||((index==indexthumbinitvolume+nbvignettemesurevolume-2)&&(choixplafond!=1)))&&volumeencours){
			
			
			// Help appears while both the per-topic flag and the global flag are 1. The preview is
			// stopped for the dialog and restarted in OnCloseDialog.
			if (appState.get_M_hauteur() == 1&&appState.get_M_ALL() == 1) {
				if (mCamera != null) {
					mCamera.stopPreview();
	           }
				new displayAide(this, this, getString(R.string.commentmesureunehauteur), "mesuredehauteur", "M_hauteur");
			}
			afficheresultatmesuredistance(afftv, index-1, distancevolume[index-indexthumbinitvolume]);
			layoutimagesurface.setVisibility(View.INVISIBLE);
			resultview.setVisibility(View.VISIBLE);
			imageButtoncamera.setVisibility(View.VISIBLE);
			ImageButtonMail.setVisibility(View.GONE);
			ImageButtonSave.setVisibility(View.GONE);
			imageButtonvolume.setVisibility(View.GONE);
		}else if((index>indexthumbinitvolume)&&(index<indexthumbinitvolume+nbvignettemesurevolume-1)&&volumeencours){
			afficheresultatmesurehauteur(afftv, index-indexthumbinitvolume, distancevolume[index-indexthumbinitvolume]);
			layoutimagesurface.setVisibility(View.INVISIBLE);
			resultview.setVisibility(View.VISIBLE);
			imageButtoncamera.setVisibility(View.VISIBLE);
			ImageButtonMail.setVisibility(View.GONE);
			ImageButtonSave.setVisibility(View.GONE);
			imageButtonvolume.setVisibility(View.GONE);
		}else if(index==indexthumbinitvolume+nbvignettemesurevolume-1&&volumeencours){
			showshutter();
			
			afficheresultatvolume(afftv, totalvolume);
			layoutimagesurface.setVisibility(View.VISIBLE);

			ImageView mysurfaceimage = (ImageView) findViewById(R.id.imageViewsurfaceleftecran);
			if (choixplafond==1){
				mysurfaceimage.setImageResource(R.drawable.forme3_1_v);
				
				TextView textviewresultatsurface = (TextView) findViewById(R.id.textviewresultatsurface);
				if (distance[2]>distance[1]){
					textviewresultatsurface.setText("a=" + affichedistance(distance[2]) + "\nb=" + affichedistance(distance[1]) + "\nc="
							+ affichedistance(distance[0]) +
							"\nh="+ affichedistance(distancevolume[1])+
							"\nS=" + affichesurface(totalsurface) + "\nV="+ affichevolume(totalvolume));
				} else{
					textviewresultatsurface.setText("a=" + affichedistance(distance[1]) + "\nb=" + affichedistance(distance[2]) + "\nc="
							+ affichedistance(distance[0]) +
							"\nh="+ affichedistance(distancevolume[1])+
							"\nS=" + affichesurface(totalsurface) + "\nV="+ affichevolume(totalvolume));
				}
			}
				

			resultview.setVisibility(View.GONE);
			imageButtoncamera.setVisibility(View.GONE);
			ImageButtonMail.setVisibility(View.VISIBLE);
			ImageButtonSave.setVisibility(View.VISIBLE);
			imageButtonvolume.setVisibility(View.GONE);
		}
		else{
			
			// Any other index is treated as a surface distance thumbnail and reads
			// distance[index-1], after the optional distance help.
			if (appState.get_M_distance() == 1&&appState.get_M_ALL() == 1) {
				if (mCamera != null) {
					mCamera.stopPreview();
	           }
				new displayAide(this, this, getString(R.string.commentmesureunedistance), "mesurededistance", "M_distance");
			}
			afficheresultatmesuredistance(afftv, index, distance[index - 1]);
			layoutimagesurface.setVisibility(View.INVISIBLE);
			resultview.setVisibility(View.VISIBLE);
			imageButtoncamera.setVisibility(View.VISIBLE);
			ImageButtonMail.setVisibility(View.GONE);
			ImageButtonSave.setVisibility(View.GONE);
			imageButtonvolume.setVisibility(View.GONE);	
		}

	}

	/**
	 * The label reads "measurement n" followed by the value, or dashes when the value is exactly
	 * 0, which is how unmeasured and zeroed readings appear.
	 */
	public void afficheresultatmesuredistance(TextView textviewaafficher, int index, float distance) {
		if (distance == 0) {
			textviewaafficher.setText(getString(R.string.mesure) + " " + index + "\n- - -");
		} else {
			textviewaafficher.setText(getString(R.string.mesure) + " " + index + "\n" + affichedistance(distance));
		}
	}
	
	/**
	 * The label reads "height n" followed by the value, or dashes when the value is 0.
	 */
	public void afficheresultatmesurehauteur(TextView textviewaafficher, int index, float hauteur) {
		if (hauteur == 0) {
			textviewaafficher.setText(getString(R.string.hauteur) + " " + index + "\n- - -");
		} else {
			textviewaafficher.setText(getString(R.string.hauteur) + " " + index + "\n" + affichehauteur(hauteur));
		}
	}

	/**
	 * Surface label, with dashes while the surface is 0, which holds until distance[2] has been
	 * measured.
	 */
	public void afficheresultatsurface(TextView textviewaafficher, float surface) {
		if (surface == 0) {
			textviewaafficher.setText(getString(R.string.surface) + "\n- - -");
		} else {
			textviewaafficher.setText(getString(R.string.surface) + "\n" + affichesurface(surface));
		}
	}
	
	/**
	 * Volume label, with dashes while the volume is 0.
	 */
	public void afficheresultatvolume(TextView textviewaafficher, float volume) {
		if (volume == 0) {
			textviewaafficher.setText(getString(R.string.volume) + "\n- - -");
		} else {
			textviewaafficher.setText(getString(R.string.volume) + "\n" + affichevolume(volume));
		}
	}


	/**
	 * Classifies the display by comparing width and height. Equal sides give ORIENTATION_SQUARE,
	 * which matches none of the cases in the remapCoordinates test.
	 */
	public static int getScreenOrientation(Display display) {
	    final int screenOrientation;
	    if (display.getWidth() == display.getHeight()) {
	        screenOrientation = Configuration.ORIENTATION_SQUARE;
	    } else if (display.getWidth() < display.getHeight()) {
	        screenOrientation = Configuration.ORIENTATION_PORTRAIT;
	    } else {
	        screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
	    }
	    return screenOrientation;
	}
	
	
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// Each sensor event becomes a smoothed orientation, then a distance or height stored in
		// distancemoyenne and shown in resultview. The synchronized block serialises updates of
		// the shared averaging arrays.
		synchronized (this) {

			// With an accelerometer and no magnetometer, the event values are used as gravity and
			// combined with the fixed geomagneticValues. This branch does not check the event's
			// sensor type.
			if ((!sensor_m_field ) && (sensor_acc)){
				SensorManager.getRotationMatrix(rotationOut, inclinationMatrix,
						sensorEvent.values, geomagneticValues);
				 if (remapCoordinates)
				    {
					// On devices whose natural orientation is landscape, the axes turn a quarter
					// turn (new X = -Y, new Y = X) before angles are extracted.
					SensorManager.remapCoordinateSystem(rotationOut, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationOut);  

				    }

				
	            SensorManager.getOrientation(rotationOut, orientationAngles);
	    	   orientationmoyenne = lowPass(orientationAngles , orientationmoyenne);
			}else{
			
	
				// Calculate Rotation
				if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
	
					// A new 4x4 matrix is built per event, and getOrientation fills azimuth, pitch
					// and roll in radians.
					float[] rotationMatrix = new float[16];
					SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
					if (remapCoordinates)
					    {
						SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);  
	
					    }
					     
					float[] orientationsValues = new float[3];
					SensorManager.getOrientation(rotationMatrix, orientationsValues);
	
					orientationmoyenne = lowPass(orientationsValues, orientationmoyenne);
	
				} else {
					// Accelerometer and magnetometer events arrive separately. The last of each is
					// kept, and angles are computed only after both have been seen at least once.
					if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
						System.arraycopy(sensorEvent.values, 0, mLastAccelerometer, 0, sensorEvent.values.length);
						mLastAccelerometerSet = true;
					} else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
						System.arraycopy(sensorEvent.values, 0, mLastMagnetometer, 0, sensorEvent.values.length);
						mLastMagnetometerSet = true;
					}
	
					if (mLastAccelerometerSet && mLastMagnetometerSet) {
						SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
	
						SensorManager.getOrientation(mR, mOrientation);
	
						// echange pitch et roll (le pitch change de signe)
						float attend = mOrientation[1];
						mOrientation[1] = -mOrientation[2];
						mOrientation[2] = attend;
	
						orientationmoyenne = lowPass(mOrientation, orientationmoyenne);
	
					}
				}
			}
			// The readout refreshes on accelerometer or rotation-vector events, or on magnetometer
			// events once both readings exist.
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER
					|| sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR
							|| (mLastAccelerometerSet && mLastMagnetometerSet)) {
				
				
				if(orientationmoyenne != null){
				// Pitch in degrees, plus the stored X calibration, moves the overlay circle
				// horizontally.
				double horizontaloffset = -Math.toDegrees(orientationmoyenne[1]);
				horizontaloffset += appState.getcalibrationX();
				myviewcircle.setoffsetXcircle(horizontaloffset);
				
				double roll = -Math.toDegrees(orientationmoyenne[2]);
				roll += appState.getcalibrationY();
				// Roll in degrees, plus the Y calibration, becomes phi in radians. With phi 0 the
				// distance formula gives 0 (pointing straight down), and it grows without bound
				// toward 90 degrees.
				double phi =  Math.PI * roll / 180.0;
				
				// Volume thumbnails after indexthumbinitvolume (except the second height on
				// ceiling shapes 2 and 3) take the height branch. The volume result tag also lands
				// here, but the inner test fails, so distancemoyenne is left unchanged.
				if ((actualthumbselected > indexthumbinitvolume) && ((actualthumbselected!=indexthumbinitvolume+nbvignettemesurevolume-2)||!volumeencours||(choixplafond==1))){
					if ((actualthumbselected > indexthumbinitvolume)&&(actualthumbselected<indexthumbinitvolume+nbvignettemesurevolume-1)){
						//gere volume en fonction du plafond
						float myhauteur = (float) appState.gethauteurmetre();
						// Height is user height plus wall distance times tan(phi - 90°). Example:
						// height 1.85 m, distance 4 m and roll 120° give 1.85 + 4 × tan 30° ≈ 4.16
						// m. A roll below 90° makes the tangent negative.
						distancemoyenne = (float) (myhauteur+ distancevolume[0] * Math.tan(phi-Math.PI/2));
						// Only a positive roll with a positive result is kept; otherwise the value
						// is zeroed, so a capture would store 0 and remain unmeasured.
						if (((roll>0.0))&&(distancemoyenne>0)){
							resultview.setText((affichedistance1f(distancemoyenne)));
						} else{
							distancemoyenne=0;
							resultview.setText("- - -");
						}
					}
				}else{
					
					// CALCUL DE DISTANCE DEPUIS L'HORIZONTALE
					// distance = (taille de l'utilisateur - offset vertical) x
					// tangente (angle du téléphone)
					distancemoyenne = (float) ((appState.gethauteurmetre() - appState.getoffsetverticalmetre() ) * Math.tan(phi));
					// hauteur de reference corrigee via l'offset
					distancemoyenne += appState.getoffsethorizontalmetre();
					// Example: height 1.85 m, vertical offset 0.3 m, horizontal offset 0.5 m and
					// roll 70° give 1.55 × tan 70° ≈ 4.26, plus 0.5 ≈ 4.76 m. Non-positive results
					// are zeroed and shown as dashes.
					if (distancemoyenne > 0) {
						resultview.setText((affichedistance1f(distancemoyenne)));
					} else {
						distancemoyenne = 0;
						resultview.setText("- - -");
					}
				}}
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	/**
	 * Exponential smoothing in place: each output moves ALPHA_AVERAGE of the way toward the input.
	 * With alpha 0.07, output 0 and input 1, one event gives 0.07 and ten give about 0.52. A null
	 * output returns the input array, which then serves as the running average.
	 */
	protected float[] lowPass(float[] input, float[] output) {
		if (output != null) {
			for (int i = 0; i < input.length; i++) {
				output[i] = output[i] + ALPHA_AVERAGE * (input[i] - output[i]);
			}
			return output;
		}
		return input;
	}
	
	/**
	 * Each settings dialog stops the preview first, and OnCloseDialog restarts it. The dialog
	 * receives the TextView to refresh and the app state to write to.
	 */
	private void displaychangeoffsetvertical(){
		if (mCamera != null) {
			mCamera.stopPreview();
		}
		AlertDialog ad = new displayChangeOffsetvertical(this, this, offsetverticalText, appState);
		ad.show();
	}
	
	private void displaychangetaille(){
		if (mCamera != null) {
			mCamera.stopPreview();
		}
		AlertDialog ad = new displayChangeTaille(this, this, mahauteur, appState);
		ad.show();
	}
	
	private void displaychangeoffset(){
		if (mCamera != null) {
			mCamera.stopPreview();
		}
		AlertDialog ad = new displaychangeoffset(this, this, offsethorizontalText, appState);
		ad.show();
	}
	
	/**
	 * Called when a dialog closes. Restarts the preview; for type 1, shows a toast about
	 * re-enabling help and stores the value under the flag named by myhelpid. Ids other than the
	 * three listed are ignored.
	 */
	@Override
	public void OnCloseDialog(int typededialog, String myhelpid, int value) {
		
		if (mCamera != null) {
				mCamera.startPreview();
		}
		if (typededialog==1){
			Toast.makeText(getApplicationContext(), getString(R.string.reactivationdelaide),Toast.LENGTH_LONG).show();
			
			if(myhelpid=="M_ALL"){
				appState.set_M_ALL(value);
			}else{
				if(myhelpid=="M_distance"){
					appState.set_M_distance(value);
				}else{
					if(myhelpid=="M_hauteur"){
						appState.set_M_hauteur(value);
					}
				}
			}
		}
	}
}
