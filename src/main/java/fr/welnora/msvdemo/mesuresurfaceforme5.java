/*
 * Measures lengths of a five-sided plan shape by tilting the phone, then derives its floor area
 * and, on request, a room volume. Sensor callbacks smooth the device orientation into
 * orientationmoyenne through lowPass and turn the roll angle into a live distance or height in
 * distancemoyenne, which is shown over the camera preview. The capture button copies
 * distancemoyenne into distance or distancevolume for the thumbnail selected in the left strip. It
 * then recomputes totalsurface or totalvolume and moves focus with setfocusonthumb, which also
 * switches the screen between measuring and result panels. Thumbnails and their labels are found
 * by integer tags, so actualthumbselected, those tags and the array indexes must stay aligned.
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
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The activity is its own sensor listener and also receives dialog closes through OnCloseDialog,
 * which restarts the camera preview that the dialog helpers stop before opening.
 */
public class mesuresurfaceforme5 extends Activity implements SensorEventListener, MyDialogListener
{
	int numberOfCameras;
	int defaultCameraId;
	
	/**
	 * Set once in onCreate; when true, the two sensor paths that build a rotation matrix remap it
	 * so the new X axis is device minus Y and the new Y axis is device X before angles are read.
	 */
	boolean remapCoordinates;
	int cameraCurrentlyLocked;
	
	/**
	 * Opened in onResume and released in onPause; the dialog helpers and help prompts stop its
	 * preview and OnCloseDialog restarts it, each after a null check.
	 */
	Camera mCamera;
	private Preview mPreview;
	ImageButton imageButtoncamera;
	
	ImageButton ImageButtonMail;
	ImageButton ImageButtonSave;
	
	SeekBar mseek;
	SeekBar mseek2;
	TextView resultview,offsethorizontalText,offsetverticalText,mahauteur,afftv;
	/**
	 * Receives the horizontal tilt in degrees, calibration included, on every orientation update
	 * through setoffsetXcircle.
	 */
	private sampleDistance myviewcircle;
	/**
	 * leftcontainer holds the thumbnail strip: a spacer tagged 0, one LinearLayout per step tagged
	 * from 1 upward, then a spacer tagged 99; every lookup goes through findViewWithTag.
	 */
	LinearLayout leftcontainer,layoutimagesurface;
	private FrameLayout fmyviewcircle;
	int CHOIXPLAFONDACTIVITY=5;
	/**
	 * Display density, used to turn the 120 and 35 dp thumbnail sizes into pixels.
	 */
	float scalescreendensity;
	/**
	 * Holds 10 slots, but only indexes 0 to 4 hold the five surface lengths in metres; 0 means not
	 * yet measured. That value drives both the placeholder text and the choice of the next
	 * thumbnail to focus. distancevolume stays null until the volume button allocates it.
	 */
	float[] distance,distancevolume; // distance[i] = mesure i+1
	TextView viewpictureshotter; 
	Uri screenshotUri = null;  
    Global appState;
    /**
     * Tag of the focused thumbnail, starting at 1: surface lengths use 1 to 5, the surface result
     * uses 6, and volume steps start at 7.
     */
    int actualthumbselected=1;
    /**
     * Opacity given to thumbnails that are not focused; the focused one fades in from alphamin +
     * 0.4 up to 1.
     */
    float alphamin=.3f;
    private SensorManager sensorManager = null;
    /**
     * Smoothing weight for lowPass. onResume sets it to 0.7 when a rotation vector sensor exists
     * and to 0.07 otherwise, so raw accelerometer data is smoothed far more heavily.
     */
    float ALPHA_AVERAGE=0.2f; 
	/**
	 * Latest live value from onSensorChanged in metres. Capture copies it, and it is forced to 0
	 * whenever the angle gives no positive result.
	 */
	float distancemoyenne=0f;
	
	/**
	 * Smoothed azimuth, pitch and roll in radians, starting from zeros; lowPass updates this same
	 * array in place.
	 */
	float[] orientationmoyenne={0f,0f,0f};
	float totalsurface=0f;
	float totalvolume=0f;
	ImageButton imageButtonvolume;
	/**
	 * Tag of the first volume thumbnail. One less, 6, is the surface result thumbnail, so it has
	 * to follow straight after the surface tags 1 to nombredemesureaprendrepoursurface.
	 */
	int indexthumbinitvolume=7;
	/**
	 * Five measured lengths plus the surface result thumbnail, so the loop in onCreate builds tags
	 * 1 to 6 and capture accepts tags below 6.
	 */
	int nombredemesureaprendrepoursurface=6;// 6 pour forme 5
	/**
	 * Set only by the volume button, together with allocating distancevolume; the volume branches
	 * of capture, setfocusonthumb and the height readout require it.
	 */
	boolean volumeencours=false;
	/**
	 * One-shot flag: onWindowFocusChanged focuses the starting thumbnail only while it is true,
	 * then clears it.
	 */
	boolean firstlancement;
	int nbvignettemesurevolume=0; // 0 pour afficher vignette volume , 3 ou 5 quand les mesures de volume sont en cours
	/**
	 * Ceiling shape for the volume. The volume button always sets 1, giving three volume
	 * thumbnails; 2 and 3 would give five and select the extra checks and the prism term in the
	 * volume formula.
	 */
	int choixplafond=1;
	
	protected static final int K_STATE_FROZEN = 0;
	protected static final int K_STATE_PREVIEW = 1;

	int mPreviewState; // Handle this to change your global state(Freeze or unfreez screen)
	/**
	 * Latest raw readings for the accelerometer-plus-magnetometer path; both Set flags must be
	 * true before an orientation is computed from them.
	 */
	private float[] mLastAccelerometer = new float[3];
	private float[] mLastMagnetometer = new float[3];
	private boolean mLastAccelerometerSet = false;
	private boolean mLastMagnetometerSet = false;
	

	/**
	 * Output buffers for the accelerometer-plus-magnetometer path, reused on every event.
	 */
	private float[] mR = new float[9];
	private float[] mOrientation = new float[3];
	
	boolean sensor_rotation=false;
	boolean sensor_acc=false;
	boolean sensor_m_field=false;
	
	

	/**
	 * Fixed geomagnetic vector used when an accelerometer exists but no magnetic sensor does, so
	 * getRotationMatrix can still produce a matrix; only the tilt angles read from it are used
	 * afterwards.
	 */
	private final float[] MAG = new float[] { 1, 1, 1 };
    /**
     * Buffers for the accelerometer-only path; getRotationMatrix and getOrientation both accept
     * 16-element matrices.
     */
    private final float[] I = new float[16];
    private final float[] outR = new float[16];
    private final float[] LOC = new float[3];
    
	ImageButton mailButton,captureButton,saveButton;
	
	
	/**
	 * Releases any camera still held, then reopens the default back camera. Camera.open returns
	 * null when there is none, hence the null check before startPreview.
	 */
	protected void onResume() {
		super.onResume();
		//Classical init for android.hardware.Camera object : create the camera and the preview
		if(mCamera != null) 
        {
			mCamera.stopPreview();
			mPreview.setCamera(null);
            mCamera.release();
            mCamera = null;
        }
		mCamera = Camera.open();
		mPreview.setCamera(mCamera);
		if (mCamera != null) mCamera.startPreview();	
		mPreviewState = K_STATE_PREVIEW;	
		
		// Sensor flags are rebuilt on each resume from the full sensor list, so onSensorChanged
		// always branches on what this device has.
		sensor_rotation=false;
		sensor_acc=false;
		sensor_m_field=false;

		List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
		for(int i=0;i<deviceSensors.size();i++)
        {
        	if (deviceSensors.get(i).getType()==Sensor.TYPE_ROTATION_VECTOR)
        	{
        		sensor_rotation=true;
        	}
        	if (deviceSensors.get(i).getType()==Sensor.TYPE_ACCELEROMETER)
        	{
        		sensor_acc=true;
        	}
        	if (deviceSensors.get(i).getType()==Sensor.TYPE_MAGNETIC_FIELD)
        	{
        		sensor_m_field=true;
        	}
        }
		
		
		// A rotation vector sensor is enough on its own. Without one, the accelerometer and
		// magnetometer are registered separately and combined in onSensorChanged.
		if (sensor_rotation) 
		{
			ALPHA_AVERAGE=0.7f;
			sensorManager.registerListener(
					this, 
	            	sensorManager.getDefaultSensor(
	            			Sensor.TYPE_ROTATION_VECTOR),
	            			SensorManager.SENSOR_DELAY_NORMAL);
			
		}
		else
		{
			ALPHA_AVERAGE=0.07f;
			if (sensor_acc) 
			{
				sensorManager.registerListener(
						this, 
		            	sensorManager.getDefaultSensor(
		            			Sensor.TYPE_ACCELEROMETER),
		            			SensorManager.SENSOR_DELAY_NORMAL);
			}
			if (sensor_m_field) 
			{
				sensorManager.registerListener(
						this, 
		            	sensorManager.getDefaultSensor(
		            			Sensor.TYPE_MAGNETIC_FIELD),
		            			SensorManager.SENSOR_DELAY_NORMAL);
			}

		}
	}

	/**
	 * Only the camera is released here; the sensor listeners stay registered until onStop.
	 * Detaching the preview first means it no longer refers to the released camera.
	 */
	protected void onPause() {
		super.onPause();
		if(mCamera != null) {
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
	}
	
	/**
	 * Unregisters every sensor this listener holds, then saves eye height and both offsets as
	 * floats in the activity's private preferences. onCreate reads them back with defaults 1.85,
	 * 0.5 and 0.3; commit writes synchronously.
	 */
	protected void onStop() {
		sensorManager.unregisterListener(this);
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("taille", (float)appState.gethauteurmetre());
		editor.putFloat("offsethorizontal", (float)appState.getoffsethorizontalmetre());
		editor.putFloat("offsetvertical", (float)appState.getoffsetverticalmetre());

		// Commit the edits!
		editor.commit();	
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    // Fetched here because onResume, which runs after onCreate, registers listeners on it.
	    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	    setContentView(R.layout.mesuresurfaceforme);
	    
	   
	    
	    TextView textViewdemo=(TextView) findViewById(R.id.textViewdemo);
	    // Opens a market: URI with ACTION_VIEW when the demo banner is tapped.
	    textViewdemo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=fr.welnora.msv"));
				startActivity(intent);				
			}
		});

	    
	    
	    
	    WindowManager windowManager =  (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display_or = windowManager.getDefaultDisplay();
		// orientation deduced from the display dimensions
		int natural_orientation = getScreenOrientation(display_or);

		int rotation = display_or.getRotation();

		// getScreenOrientation reads the current width and height. Landscape dimensions at
		// rotation 0 or 180, or portrait dimensions at 90 or 270, therefore mean the device's
		// natural orientation is landscape, and only then are sensor axes remapped. A square
		// display matches neither case and is not remapped.
		if( (natural_orientation == Configuration.ORIENTATION_LANDSCAPE
				&& (rotation == Surface.ROTATION_0  || rotation == Surface.ROTATION_180) ) || 
				(natural_orientation == Configuration.ORIENTATION_PORTRAIT
				&&  (rotation == Surface.ROTATION_90|| rotation == Surface.ROTATION_270) ) ) 
		{
			remapCoordinates = true;
		}
		else
		{
			remapCoordinates = false;
		}	
		
		
		
		
		//Context appState contient les parametre a conserver
		appState = ((Global) getApplicationContext());
		
		
		
	    // Scale factor read once and used for every thumbnail built later, including the volume
	    // ones.
	    scalescreendensity = getResources().getDisplayMetrics().density;
		// Create the preview and link it to the layout (for application which don't use onPictureTaken)
		mPreview = new Preview(this);
		// The camera preview view is added now but gets its camera only in onResume.
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(mPreview);
		
		
		resultview=(TextView) findViewById(R.id.textViewresultatdistance);
	    // Overlay view whose horizontal position follows the tilt from onSensorChanged.
	    myviewcircle = new sampleDistance(this, null); 
	    fmyviewcircle=(FrameLayout) findViewById(R.id.viewcercle);
	    fmyviewcircle.addView(myviewcircle);
	    
	    mahauteur=(TextView) findViewById(R.id.mahauteur);
	    LinearLayout layoutboutontaille = (LinearLayout) findViewById(R.id.layoutboutontaille);
	    layoutboutontaille.setOnClickListener(new View.OnClickListener() {
	      public void onClick(View v) {
	    	  displaychangetaille();
	      }
	    });

	    //initialise taille avec fichier de parametre
	    SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// Eye height in metres, defaulting to 1.85; it is stored in appState, where the distance
		// and height formulas read it.
		double taille=settings.getFloat("taille", 1.85f) ;
		
		
		appState.sethauteurmetre(taille);
		mahauteur.setText(appState.affichehauteur(appState.gethauteurmetre(), false));
		

		
		offsethorizontalText=(TextView) findViewById(R.id.offsethorizontal);
		LinearLayout layoutboutonoffset = (LinearLayout) findViewById(R.id.layoutboutonoffsethorizontal);
		layoutboutonoffset.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  displaychangeoffset();
		      }
		    });
		
		offsetverticalText=(TextView) findViewById(R.id.offsetvertical);
		LinearLayout layoutboutonoffsetvertical = (LinearLayout) findViewById(R.id.layoutboutonoffsetvertical);
		layoutboutonoffsetvertical.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  displaychangeoffsetvertical();
		      }
		    });
		
		// Horizontal offset defaults to 0.5 m and vertical offset to 0.3 m; both feed the distance
		// formula in onSensorChanged.
		double offsethorizontaltmp=settings.getFloat("offsethorizontal", 0.5f) ;
		appState.setoffsethorizontalmetre(offsethorizontaltmp);
		offsethorizontalText.setText(appState.afficheoffsethorizontal(appState.getoffsethorizontalmetre(), false));
		
		
		double offsetverticaltmp=settings.getFloat("offsetvertical", 0.3f) ;
		appState.setoffsetverticalmetre(offsetverticaltmp);
		offsetverticalText.setText(appState.afficheoffsetvertical(appState.getoffsetverticalmetre(), false));
		
		
		
		
		
		
		afftv=(TextView) findViewById(R.id.textViewaffichemesuretop);	
		
		// Java zero-fills the array, so every surface slot starts as not measured.
		distance = new float[10]; //initialisation de distance a 0 sinon valeur bizard
		distance[0]=0f;
		distance[1]=0f;
		
		volumeencours=false;
		
		
		imageButtoncamera = (ImageButton) findViewById(R.id.imageButtoncamera);
		imageButtoncamera.setVisibility(View.VISIBLE);
		imageButtoncamera.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  // Tags below nombredemesureaprendrepoursurface are the five surface lengths;
		    	  // every other tag falls to the volume branch below.
		    	  if (actualthumbselected < nombredemesureaprendrepoursurface) 
		      	{
		      		// Rejects a value that breaks the shape's ordering against one already stored:
		      		// measurement 5 may not exceed 4, 2 may not be below 1, and 4 may not exceed
		      		// 3. The toast is the only effect.
		      		if (
		      				( (actualthumbselected==5  && distancemoyenne>distance[3]) )  || // certaine mesures obligatoirement inferieures
		      				( (actualthumbselected==2  &&  distancemoyenne<distance[0]) )  || 
		      				( (actualthumbselected==4  &&  distancemoyenne>distance[2]) )  
		
		      				) 
		      		{
		      			Toast.makeText(getApplicationContext(), getString(R.string.d2pluspetitqued1), Toast.LENGTH_SHORT).show();				      		
					}	
		      		else
		      		{
		        	  
		        	  // Stores the value into the zero-based slot, then writes it to the large
		        	  // label and to the thumbnail label, which carries the same number as its id.
		        	  distance[actualthumbselected-1]=distancemoyenne;
					  afficheresultatmesuredistance(afftv,actualthumbselected,distancemoyenne);
					  
					  //mise a jour vignette gauche
					  LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
					  TextView thumbtextview = (TextView) mythumbview.findViewById(actualthumbselected);
					  afficheresultatmesuredistance(thumbtextview,actualthumbselected,distancemoyenne);
					  
					  
					  // Flashes the value and disables capture until the fade ends, roughly 1.7 s
					  // later.
					  showshutter();
					  // Area is the bounding rectangle, measurement 3 times measurement 2, minus a
					  // notch of (2 − 1) × (4 − 5). Example: with 1=2, 2=4, 3=5, 4=3, 5=1, the
					  // result is 20 − 2×2 = 16. It is recomputed on every capture, so unmeasured
					  // lengths count as 0.
					  totalsurface=distance[2]*distance[1]
							  		-(distance[1]-distance[0])*(distance[3]-distance[4]);
					  
					  //mise a jour vignette couleur des vignette gauche uniquement pour le résultat surface
					  LinearLayout mythumbviewsurface = (LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume-1);
					  TextView thumbtextviewsurface = (TextView) mythumbviewsurface.findViewById(indexthumbinitvolume-1);
					  afficheresultatsurface(thumbtextviewsurface,totalsurface);
					  
					  
					  // Moves focus to the first surface measurement still at 0, or to the surface
					  // result once all five are set.
					  if (  distance[0]==0)
					  {
						  setfocusonthumb(1,300);					  
					  }
					  else
					  if (  distance[1]==0  )
					  {
						  setfocusonthumb(2,300);
					  }
					  else
					  if (  distance[2]==0  )
					  {
						  setfocusonthumb(3,300);					  
					  }
					  else
					  if (  distance[3]==0  )
					  {
						  setfocusonthumb(4,300);					  
					  }
					  else
					  if (  distance[4]==0  )
					  {
						  setfocusonthumb(5,300);					  
					  }
					  else
					  {
						  setfocusonthumb(nombredemesureaprendrepoursurface,300);
					  }
		      		}
				}
		  		else
		  		if ( actualthumbselected > indexthumbinitvolume-1 && // une partie surface est faite donc continuer a traiter la partie volume.
						actualthumbselected < indexthumbinitvolume - 1 + nbvignettemesurevolume &&
						volumeencours==true) // une partie volume est faite
				{
					// Volume branch, reached only for tags from the first volume thumbnail up to
					// the one before the volume result while a volume is in progress. With
					// choixplafond 1 and three thumbnails, tag 7 stores the horizontal distance
					// into distancevolume[0]. Tag 8 then matches the second test and stores the
					// height into distancevolume[1].
					if (actualthumbselected==indexthumbinitvolume)
					{
						distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
						afficheresultatmesuredistance(afftv,actualthumbselected-1,distancevolume[actualthumbselected-indexthumbinitvolume]);
						// mettre a jour vignette + s'assurer qu'apres un retour par vignette vers partie volume precedente le image button de capture est caché
						showshutter();
					}
					else
					if (actualthumbselected==indexthumbinitvolume+nbvignettemesurevolume-2 && volumeencours==true)
					{
						distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
						afficheresultatmesuredistance(afftv,actualthumbselected-1,distancevolume[actualthumbselected-indexthumbinitvolume]);
						// mettre a jour vignette + s'assurer qu'apres un retour par vignette vers partie volume precedente le image button de capture est caché
						showshutter();
					}
					else
					{
						
						// Applies only to choixplafond 2 or 3: the value at the third-from-last
						// volume tag may not be below distancevolume[1]. The early return leaves
						// the stored value and the totals unchanged.
						if (  
								( choixplafond==2 || choixplafond==3) 
								&& 
								 (actualthumbselected==indexthumbinitvolume+nbvignettemesurevolume-3)
								 && 
							(distancemoyenne<distancevolume[1])
								)
						{
							Toast.makeText(getApplicationContext(), getString(R.string.h2pluspetitqueh1), Toast.LENGTH_SHORT).show();
							return;
						}
						
						distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
						afficheresultatmesurehauteur(afftv,actualthumbselected-1-3,distancevolume[actualthumbselected-indexthumbinitvolume]);
						// mettre a jour vignette + s'assurer qu'apres un retour par vignette vers partie volume precedente le image button de capture est caché
						showshutter();
						
				      			
					}				  
					  
					  
					  
					  //mise a jour vignette gauche
					  LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
					  TextView thumbtextview = (TextView) mythumbview.findViewById(actualthumbselected);
					  afficheresultatmesuredistance(thumbtextview,actualthumbselected-1,distancevolume[actualthumbselected-indexthumbinitvolume]);
					  
					  //calcul volume
					  if (  choixplafond==1 )
					  {
					  	// Flat ceiling: volume is height times area. Example: height 2.5 with area
					  	// 16 gives 40.
					  	totalvolume=distancevolume[1]*totalsurface;
					  }
					  else
						  
					  if (  choixplafond==2 || choixplafond==3 )
					  {
						  										  
						  // Adds a prism to the flat part: distancevolume[3] × (distancevolume[2]
						  // − distancevolume[1]) / 2 × distancevolume[0]. Example: 5 × (3.5 − 2.5)
						  // / 2 × 4 = 10, plus 2.5 × 16 = 40, gives 50.
						  float tmpvolume=distancevolume[3]*(distancevolume[2]-distancevolume[1])/2;
						  tmpvolume=tmpvolume*distancevolume[0];
						  totalvolume=distancevolume[1]*totalsurface+tmpvolume;
					  }
					  else
					  {
					  	totalvolume=0;
					  }
					
					  
					  //mise a jour vignette couleur des vignette gauche
					  LinearLayout mythumbviewvolume = (LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume+nbvignettemesurevolume-1);
					  TextView thumbtextviewvolume = (TextView) mythumbviewvolume.findViewById(indexthumbinitvolume+nbvignettemesurevolume-1);
					  afficheresultatvolume(thumbtextviewvolume,totalvolume);
					  
					  // Focus goes to the volume result once the volume is nonzero, otherwise to
					  // the first volume value still at 0. If neither applies, focus stays where
					  // it is.
					  if (  choixplafond==1 )
					  {
						  if (totalvolume!=0)
						  {
							  setfocusonthumb(indexthumbinitvolume-1+nbvignettemesurevolume,300);
						  }
						  else
						  if (distancevolume[0]==0)
						  {
							  setfocusonthumb(indexthumbinitvolume,300);
						  }
						  else
						  if (distancevolume[1]==0)
						  {
							  setfocusonthumb(indexthumbinitvolume+1,300);
						  }
				  	}
				  	else
				  	if (  choixplafond==2 || choixplafond==3 )
					{
				  		if (distancevolume[0]==0)
						  {
							  setfocusonthumb(indexthumbinitvolume,300);
						  }
						  else
						  if (distancevolume[1]==0)
						  {
							  setfocusonthumb(indexthumbinitvolume+1,300);
						  }
						  else
						  if (distancevolume[2]==0)
						  {
							  setfocusonthumb(indexthumbinitvolume+2,300);
						  }
						  else
						  if (distancevolume[3]==0)
						  {
							  setfocusonthumb(indexthumbinitvolume+3,300);
						  }
						  else
						  if (totalvolume!=0)
						  {
							  setfocusonthumb(indexthumbinitvolume-1+nbvignettemesurevolume,300);
						  }
					}
					else
				  	{
				  		totalvolume=0;					  	
				  				  	
				  	}
				}				      	     
		      }
		    });
		
		
		
		//home
		ImageView imageViewhome=(ImageView)findViewById(R.id.imageViewhome);
		// Home simply finishes this activity.
		imageViewhome.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			    finish();   
				
			}
		});

		
		
		ImageView buttonhelp=(ImageView)findViewById(R.id.imageViewhelp);
		// Chooses a help activity from the locale's language code and falls back to help.class for
		// any other language.
		buttonhelp.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent myIntent;
				String locale = getResources().getConfiguration().locale.getLanguage();
				if (locale.equals("en"))
				{
					myIntent = new Intent(v.getContext(), helpeng.class);
				}
				else
				{
					if (locale.equals("fr"))
					{
						myIntent = new Intent(v.getContext(), help.class);
					}
					else
					{
						if (locale.equals("es"))
						{
							myIntent = new Intent(v.getContext(), helpes.class);
						}
						else
						{
							if (locale.equals("pt"))
							{
								myIntent = new Intent(v.getContext(), helppt.class);
							}
							else
							{
								if (locale.equals("pt-PT"))
								{
									myIntent = new Intent(v.getContext(), helppt.class);
								}
								else
								{
									if (locale.equals("de"))
									{
										myIntent = new Intent(v.getContext(), helpde.class);
									}
									else
									{
										if (locale.equals("it"))
										{
											myIntent = new Intent(v.getContext(), helpit.class);
										}
										else
										{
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
		
		
		// Result panel, hidden until a result thumbnail is focused; the mail and save buttons
		// render it to a bitmap.
		layoutimagesurface=(LinearLayout)findViewById(R.id.layoutimagesurface);
		layoutimagesurface.setVisibility(View.INVISIBLE);
		
		
		ImageButtonMail=(ImageButton)findViewById(R.id.ImageButtonMail);
		ImageButtonMail.setVisibility(View.GONE);
		
		// Renders the result panel to a JPEG at quality 100 in the external storage root,
		// overwriting the same file each time. A write failure shows the exception text and sends
		// nothing. Otherwise the file is offered through a share chooser as EXTRA_STREAM.
		ImageButtonMail.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Bitmap bitmap = getBitmapFromView(layoutimagesurface);
				
				String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				File file = new File(extStorageDirectory, "Plan" + ".JPG");
				try {
					OutputStream outStream = new FileOutputStream(file);							
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
					outStream.close();

				} catch (Exception e)
				{
					Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
					return;
				}
				// Create intent to show the chooser dialog 
			    
			    Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Plan" + ".JPG"));
			    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			    	emailIntent.setType("text/plain");
			    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			    	emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);

			    	startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		
		ImageButtonSave=(ImageButton)findViewById(R.id.ImageButtonSave);
		ImageButtonSave.setVisibility(View.GONE);
		
		// Stores the rendered panel in the device's image collection with an empty title.
		ImageButtonSave.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			 	
				Bitmap bitmap = getBitmapFromView(layoutimagesurface);
				
				MediaStore.Images.Media.insertImage( getContentResolver(), bitmap, "", " ");		
				Toast.makeText(getApplicationContext(), getString(R.string.saveplan), Toast.LENGTH_SHORT).show();				

			
			}
		});
		
		imageButtonvolume=(ImageButton)findViewById(R.id.ImageButtonvolume);
		imageButtonvolume.setVisibility(View.GONE);
		// Adds the volume steps to the strip. setfocusonthumb shows this button only while
		// nbvignettemesurevolume is 0, so it runs once per activity.
		imageButtonvolume.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  if (  !(totalsurface>0) ) // surface ne pas etre egal a zero ou negatif
		    	  {
		    		  return;
		    	  }
		    	  // choixplafond is forced to 1 here, so nbvignettemesurevolume is always 3: two
		    	  // measurement thumbnails plus the volume result.
		    	  choixplafond=1;
		    	  nbvignettemesurevolume=0;
		    	  if (choixplafond==1)
		    	  {
		    		  nbvignettemesurevolume=3;
		    	  }
		    	  if (choixplafond==2)
		    	  {
		    		  nbvignettemesurevolume=5;
		    	  }
		    	  
		    	  if (choixplafond==3)
		    	  {
		    		  nbvignettemesurevolume=5;
		    	  }
		    	  
		    	  
		    	  
		    	  
		    	  
		    	  //réinit volume et suprrime précedente bar left
		    	  distancevolume = new float[10]; //initialisation de distance a 0 sinon valeur bizard
		    	  // Fresh zeroed storage each time, so no earlier volume values carry over.
		    	  distancevolume[0]=0f;
		    	  distancevolume[1]=0f;
		    	  distancevolume[2]=0f;
		    	  distancevolume[3]=0f;
		    	  totalvolume=0f;    	
		    	  
		    	  // The end spacer is removed before appending so it stays last; it is re-added
		    	  // below with the same tag 99.
		    	  leftcontainer.removeView(leftcontainer.findViewWithTag(99));
		    	  
        		  // With three volume thumbnails this builds tags 7 and 8 from the plafondforme
        		  // drawables, then tag 9, the result, from its own drawable prefix.
        		  for (int i=1;i<nbvignettemesurevolume;i++)
        		  {        			  
        			  creer_vignette_left_volume(i,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme"+choixplafond+"_");        			  
        		  }
        		  creer_vignette_left_volume(nbvignettemesurevolume,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme5_"+choixplafond+"_");
        		  
        		  
        		  //barre vide a la fin pour permettre position de czentrage
        		  Display display = getWindowManager().getDefaultDisplay();
		  	      int heightscreen=display.getHeight();	  	      
	  	    	  LinearLayout thumbview1 = new LinearLayout(getBaseContext());
	  		      LinearLayout.LayoutParams layoutParams1 =new LinearLayout.LayoutParams (120, heightscreen /2);
	  		      thumbview1.setLayoutParams(layoutParams1);
	  		      thumbview1.setOrientation(LinearLayout.VERTICAL);
	  		      thumbview1.setTag(99);
	  		      leftcontainer.addView(thumbview1);
		    	  
		    	  // Dims every numbered thumbnail, new ones included. The delayed
		    	  // onWindowFocusChanged call, with firstlancement set, then focuses tag 7 after
		    	  // 500 ms, which gives the new views time to be laid out before setfocusonthumb
		    	  // reads their positions to scroll.
		    	  initfocusthumb();
		    	  firstlancement=true;		    	  
		    	  volumeencours=true;
		    	  final Handler handler = new Handler();
		    	  final Runnable r = new Runnable() {
		    	      public void run() {
	  	  			 onWindowFocusChanged(true);
		    	      }
		    	  };
		    	  handler.postDelayed(r, 500); 
		    	  
		      }
		    });
		
		

	  	// Half-screen spacers at both ends let the first and last thumbnails be scrolled to the
	  	// vertical centre.
	  	Display display = getWindowManager().getDefaultDisplay();
  	      int heightscreen=display.getHeight();
	 	      
  	      leftcontainer=(LinearLayout)findViewById(R.id.leftcontenair);
  	      LinearLayout thumbview0 = new LinearLayout(this); 
  	      LinearLayout.LayoutParams layoutParams0 =new LinearLayout.LayoutParams (120, heightscreen /2);
  	      thumbview0.setLayoutParams(layoutParams0);
  	      thumbview0.setOrientation(LinearLayout.VERTICAL);
  	      thumbview0.setTag(0);
  	      leftcontainer.addView(thumbview0);
  	      
  	      for (int i=1;i<=nombredemesureaprendrepoursurface;i++)
  	      {
  	    	  
  	    	  creer_vignette_left_surface(i,"forme5_");
  	    	  
  	      }
  	    //barre vide a la fin pour permettre position de czentrage	  	 
	  	  LinearLayout thumbview1 = new LinearLayout(this);
		  LinearLayout.LayoutParams layoutParams1 =new LinearLayout.LayoutParams (120, heightscreen /2);
		  thumbview1.setLayoutParams(layoutParams1);
		  thumbview1.setOrientation(LinearLayout.VERTICAL);
		  thumbview1.setTag(99);
		  leftcontainer.addView(thumbview1);
  	     
  	    
  	      
  	      
	  	// The shutter overlay stays hidden until showshutter copies a result into it.
	  	viewpictureshotter=(TextView) findViewById(R.id.viewpictureshotter);
		viewpictureshotter.setVisibility(View.GONE);
		viewpictureshotter.setText("");
		
		
		// Starts at measurement 1. The focus animation and scroll wait for onWindowFocusChanged
		// because views have no layout positions yet in onCreate.
		actualthumbselected=1;
		initfocusthumb();
		firstlancement=true;
		
		

	}

	
	
	/**
	 * Builds one strip entry for tag i: a two-line label above a square image loaded by the
	 * resource name prefix + i. The container, label and image all carry tag i, and the label also
	 * has id i, which is how capture and setfocusonthumb find them. Tag
	 * nombredemesureaprendrepoursurface gets the surface label; the others get a numbered
	 * measurement label.
	 */
	private void creer_vignette_left_surface(final int i,String nameofdrawable)
	{
		int width_left_scroll=(int)(120*scalescreendensity);	  		 
		int height_left_scroll_text=(int)(35*scalescreendensity);
		
		
		//Textview
    	  LinearLayout thumbview = new LinearLayout(this);
      LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams (width_left_scroll, LinearLayout.LayoutParams.WRAP_CONTENT);
      thumbview.setLayoutParams(layoutParams);
      thumbview.setOrientation(LinearLayout.VERTICAL);
      thumbview.setTag(i);
      
      TextView textview= new TextView (this);
      textview.setTag(i);
      textview.setId(i);
      LinearLayout.LayoutParams layoutParams2 =new LinearLayout.LayoutParams 
      		(width_left_scroll, height_left_scroll_text);
      textview.setLayoutParams(layoutParams2);
      textview.setLines(2);
      textview.setGravity(Gravity.CENTER_HORIZONTAL);
      
      if (i==nombredemesureaprendrepoursurface)
      	{	      		
      		afficheresultatsurface(textview,0f);
      	}	      	
      	else
      	{
      		afficheresultatmesuredistance(textview,i,0f);
      	}
      	
      	thumbview.addView(textview);
      
    	
  		ImageView imageView = new ImageView(this);
  		imageView.setTag(i);
  		int drawableResourceId = this.getResources().getIdentifier(nameofdrawable+i, "drawable",this.getPackageName());
  		imageView.setImageResource(drawableResourceId);	   		   
  		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
  		
  		LinearLayout.LayoutParams layoutParams3 =new LinearLayout.LayoutParams 
      		(width_left_scroll, width_left_scroll);
    		
  		imageView.setLayoutParams(layoutParams3);
  		
  		
  		float scale = getResources().getDisplayMetrics().density;
  		// Padding is 10 dp rounded to pixels plus 5 px. Example: density 2 gives 20 + 5 = 25.
  		int mPaddingInPixels = (int) (10 * scale + 0.5f);
  		mPaddingInPixels=mPaddingInPixels+5;
  		
  		imageView.setPadding(mPaddingInPixels, 0, mPaddingInPixels, mPaddingInPixels);	    	  
  		thumbview.addView(imageView);
  	  		 
  		// Tapping another thumbnail moves focus there with a 300 ms fade; tapping the focused one
  		// does nothing.
  		imageView.setOnClickListener(new View.OnClickListener() {
  		      public void onClick(View v) {
	  		    	int tagselect=Integer.valueOf(v.getTag().toString());
	  		    if (tagselect!=actualthumbselected)
	  		    {
	  		    	setfocusonthumb(tagselect,300);
	  		    }  				      	     
	  		      }
	  		});    		 
    		  
    	  leftcontainer.addView(thumbview);
    	  
    	  
		
	}

	
	/**
	 * Same layout as the surface thumbnail but tagged i + indexstart, so i from 1 with indexstart
	 * 6 gives tags 7 upward. Entry i == nbvignettemesurevolumepass gets the volume label; the
	 * others are numbered i + indexstart − 1.
	 */
	private void creer_vignette_left_volume(final int i,int indexstart, int nbvignettemesurevolumepass, String nameofdrawable)
	{
		int width_left_scroll=(int)(120*scalescreendensity);	  		 
		int height_left_scroll_text=(int)(35*scalescreendensity);
		
		
		//Textview
    	  LinearLayout thumbview = new LinearLayout(this);
      LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams (width_left_scroll, LinearLayout.LayoutParams.WRAP_CONTENT);
      thumbview.setLayoutParams(layoutParams);
      thumbview.setOrientation(LinearLayout.VERTICAL);
      thumbview.setTag(i+indexstart);
      
      TextView textview= new TextView (this);
      textview.setTag(i+indexstart);
      textview.setId(i+indexstart);
      LinearLayout.LayoutParams layoutParams2 =new LinearLayout.LayoutParams 
      		(width_left_scroll, height_left_scroll_text);
      textview.setLayoutParams(layoutParams2);
      textview.setLines(2);
      textview.setGravity(Gravity.CENTER_HORIZONTAL);
      
      if (i==nbvignettemesurevolumepass)
      	{	      		
      		afficheresultatvolume(textview,0f);
      	}	      	
      	else
      	{
      		afficheresultatmesuredistance(textview,i+indexstart-1,0f);
      	}
      	
      	thumbview.addView(textview);
      
    	
  		ImageView imageView = new ImageView(this);
  		imageView.setTag(i+indexstart);
  		int drawableResourceId = this.getResources().getIdentifier(nameofdrawable+i, "drawable",this.getPackageName());
  		imageView.setImageResource(drawableResourceId);	   		   
  		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
  		
  		LinearLayout.LayoutParams layoutParams3 =new LinearLayout.LayoutParams 
      		(width_left_scroll, width_left_scroll);
    		
  		imageView.setLayoutParams(layoutParams3);
  		
  		
  		float scale = getResources().getDisplayMetrics().density;
  		int mPaddingInPixels = (int) (10 * scale + 0.5f);
  		mPaddingInPixels=mPaddingInPixels+5;
  		
  		imageView.setPadding(mPaddingInPixels, 0, mPaddingInPixels, mPaddingInPixels);	    	  
  		thumbview.addView(imageView);
  	  		 
  		imageView.setOnClickListener(new View.OnClickListener() {
  		      public void onClick(View v) {
	  		    	int tagselect=Integer.valueOf(v.getTag().toString());
	  		    if (tagselect!=actualthumbselected)
	  		    {
	  		    	setfocusonthumb(tagselect,300);
	  		    }  				      	     
	  		      }
	  		});    		 
    		  
    	  leftcontainer.addView(thumbview);    	  
    	  
		
	}

	
	/**
	 * Acts only on the first focus gain after firstlancement is set and clears the flag on any
	 * call. It focuses measurement 1 before a volume exists and the first volume thumbnail
	 * afterwards.
	 */
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);		
		if (hasFocus==true  && firstlancement==true)
        {
			
			if (nbvignettemesurevolume==0)
			{
				setfocusonthumb(1,300);
			}
			else
			{
				setfocusonthumb(indexthumbinitvolume,300);
			}			
        }		 
		firstlancement=false;
    }
	
	/**
	 * Draws the view into a new ARGB_8888 bitmap of its current size, over its background or over
	 * white when it has none. Bitmap.createBitmap rejects a zero width or height, so the view must
	 * already be laid out.
	 */
	public static Bitmap getBitmapFromView(View view) {
		//Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
		//Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		//Get the view's background
		Drawable bgDrawable =view.getBackground();
		if (bgDrawable!=null) 
			//has background drawable, then draw it on the canvas
			bgDrawable.draw(canvas);
		else 
			//does not have background drawable, then draw white background on the canvas
			canvas.drawColor(Color.WHITE);
			// draw the view on the canvas
		view.draw(canvas);
		//return the bitmap
		return returnedBitmap;
	}

	
	
	/**
	 * Formats metres with two decimals in the unit given by appState.getunitemesure(): 0 m, 1 in,
	 * 2 ft, 3 yd, converted through appState. Any other index gives an empty string. String.format
	 * uses the default locale, so the decimal separator follows the device; 2.5 at index 0 gives
	 * "2.50 m".
	 */
	private String affichedistance(double distance)
	{
		String distancestring = "";
		int indexunite=appState.getunitemesure();
		
		if (indexunite==0)
		{
			distancestring = String.format("%.2f", distance) ;
			distancestring = distancestring + " m";
		}
		if (indexunite==1)
		{
			distancestring = String.format("%.2f", appState.convert_metre_inch(distance)) ;
			distancestring = distancestring + " in";
		}
		if (indexunite==2)
		{
			distancestring = String.format("%.2f", appState.convert_metre_feet(distance)) ;
			distancestring = distancestring + " ft";
		}
		if (indexunite==3)
		{
			distancestring = String.format("%.2f", appState.convert_metre_yard(distance)) ;
			distancestring = distancestring + " yd";
		}
		return distancestring;
	}

	/**
	 * One-decimal variant for the live readout; 3.1847 m at index 0 becomes "3.2 m".
	 */
	private String affichedistance1f(double distance)
	{
		String distancestring = "";
		int indexunite=appState.getunitemesure();		
		if (indexunite==0)
		{
			distancestring = String.format("%.1f", distance) ;
			distancestring = distancestring + " m";
		}
		if (indexunite==1)
		{
			distancestring = String.format("%.1f", appState.convert_metre_inch(distance)) ;
			distancestring = distancestring + " in";
		}
		if (indexunite==2)
		{
			distancestring = String.format("%.1f", appState.convert_metre_feet(distance)) ;
			distancestring = distancestring + " ft";
		}
		if (indexunite==3)
		{
			distancestring = String.format("%.1f", appState.convert_metre_yard(distance)) ;
			distancestring = distancestring + " yd";
		}
		return distancestring;
	}
	
	/**
	 * Same unit choice and two-decimal format as affichedistance, used for height labels.
	 */
	private String affichehauteur(double distance)
	{
		String distancestring = "";
		int indexunite=appState.getunitemesure();
		
		if (indexunite==0)
		{
			distancestring = String.format("%.2f", distance) ;
			distancestring = distancestring + " m";
		}
		if (indexunite==1)
		{
			distancestring = String.format("%.2f", appState.convert_metre_inch(distance)) ;
			distancestring = distancestring + " in";
		}
		if (indexunite==2)
		{
			distancestring = String.format("%.2f", appState.convert_metre_feet(distance)) ;
			distancestring = distancestring + " ft";
		}
		if (indexunite==3)
		{
			distancestring = String.format("%.2f", appState.convert_metre_yard(distance)) ;
			distancestring = distancestring + " yd";
		}
		return distancestring;
	}

	
	/**
	 * Picks the volume suffix from appState.getunitevolume(): 0 m3, 1 ft3, 2 yd3; any other index
	 * leaves the suffix empty.
	 */
	private String affichevolume(double volume)
	{
		String unite="";
		int indexunite=appState.getunitevolume();
		
		if (indexunite==0)
		{
			unite=" m3";
		}
		if (indexunite==1)
		{
			unite=" ft3";
			volume=volume*35.315;			
		}
		if (indexunite==2)
		{
			unite=" yd3";
			volume=volume*1.308;			
		}
		return "xxx "+unite;
	}
	
	
	/**
	 * Picks the area suffix from appState.getunitesurface(): 0 m2, 1 sq ft, 2 sq yd; any other
	 * index leaves the suffix empty.
	 */
	private String affichesurface(double surface)
	{
		String unite="";
		int indexunite=appState.getunitesurface();
		
		if (indexunite==0)
		{
			unite=" m2";
			
		}
		if (indexunite==1)
		{
			unite=" sq ft";
			surface=surface*10.76387;			
		}
		if (indexunite==2)
		{
			unite=" sq yd";
			surface=surface*1.196;			
		}
		return "xxx "+unite;
	}

	
	/**
	 * Dims every numbered thumbnail to alphamin at once, using a 1 ms animation kept after it
	 * ends. Subtracting 2 from the child count leaves out the two spacers, so every tag from 1 up
	 * to that count must exist in the strip.
	 */
	public void initfocusthumb()
	{
		int tmpc=leftcontainer.getChildCount()-2;
	  	for (int i=1; i<=tmpc;i++)
		  	{

				LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(i);
				AlphaAnimation ab = new AlphaAnimation(1.0f,alphamin);
				ab.setDuration(1);
				ab.setFillAfter(true);
				mythumbview.startAnimation(ab);			
		  	}
	}

	/**
	 * Copies the current afftv text onto the overlay and disables capture. The fade starts after
	 * 1500 ms and lasts 200 ms, and only its end hides the overlay and re-enables capture, so one
	 * capture can happen per flash.
	 */
	private void showshutter()
	 {
		 viewpictureshotter.setVisibility(View.VISIBLE);
		 viewpictureshotter.setText(afftv.getText());
		 imageButtoncamera.setEnabled(false);
		 
		 AnimationSet animationSet ;
        animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());

        Animation ab2 =  new AlphaAnimation(1.0f,0);
        ab2.setDuration(200);
        ab2.setStartOffset(1500);
        animationSet.addAnimation(ab2);
        
        ab2.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				viewpictureshotter.setVisibility(View.GONE);
				imageButtoncamera.setEnabled(true);
				viewpictureshotter.setText("");
			}
		});
        
        animationSet.setFillAfter(true);
        viewpictureshotter.startAnimation(animationSet);
        
		 
		 
	 }



	
	
	/**
	 * Fades out the current thumbnail, switches actualthumbselected to index, scrolls that
	 * thumbnail to the centre and fades it in. It then sets up the screen for the index: surface
	 * result, first volume distance, volume height, volume result, or otherwise a surface
	 * measurement. temps is the fade length in ms, and both the old and the new tag must exist in
	 * leftcontainer.
	 */
	public void setfocusonthumb(int index,long temps)
	{

		LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
		AlphaAnimation ab = new AlphaAnimation(1.0f,alphamin);
		ab.setDuration(temps);
		ab.setFillAfter(true);
		mythumbview.startAnimation(ab);
				
		
		actualthumbselected=index;
		
		
		//scroll your view here to see your newly added layout.
		
		LinearLayout mythumbview1 = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
		int YthumbTop=mythumbview1.getTop();
		int HeightthumbBottom;		
		HeightthumbBottom=mythumbview1.getHeight();
		ScrollView scrollViewthumb=(ScrollView) findViewById(R.id.scrollViewthumb);
		
		
		  Display display = getWindowManager().getDefaultDisplay();
		  int widthscreen=display.getHeight();
		  
		 // Centres the thumbnail: its top, minus half the screen height, plus half its own height,
		 // plus 10 px. Example: top 800, height 200, screen 1280 gives 800 − 640 + 100 + 10 = 270.
		 scrollViewthumb.smoothScrollTo(0, YthumbTop-widthscreen/2 + HeightthumbBottom/2 -10 +20);
		 
		
		AlphaAnimation aa = new AlphaAnimation((float)(alphamin+0.4),1.0f);
		aa.setDuration(temps);
		aa.setFillAfter(true);
		mythumbview1.startAnimation(aa);
		
		
		LinearLayout layoutimagesurface=(LinearLayout)findViewById(R.id.layoutimagesurface);
		
		// Surface result: the panel lists the inputs to totalsurface, with a as measurement 3, b
		// as 1, c as the difference 4 − 5, d as 5 and e as 2. The volume button appears only while
		// no volume thumbnails exist.
		if (  index==indexthumbinitvolume-1 )
		{
			showshutter();
			afficheresultatsurface(afftv,totalsurface);
			layoutimagesurface.setVisibility(View.VISIBLE);
			
			ImageView mysurfaceimage=(ImageView) findViewById(R.id.imageViewsurfaceleftecran);
			mysurfaceimage.setImageResource(R.drawable.forme5_s);
			TextView textviewresultatsurface=(TextView)findViewById(R.id.textviewresultatsurface);
			textviewresultatsurface.setText(
					"a="+affichedistance(distance[2])+"\n"+						
					"b="+affichedistance(distance[0])+"\n"+						
					"c="+affichedistance(distance[3]-distance[4])+"\n"+						
					"d="+affichedistance(distance[4])+"\n"+
					"e="+affichedistance(distance[1])+"\n"+
					"S="+affichesurface(totalsurface));
			
			resultview.setVisibility(View.GONE);
			imageButtoncamera.setVisibility(View.GONE);
			ImageButtonMail.setVisibility(View.VISIBLE);
			ImageButtonSave.setVisibility(View.VISIBLE);
			if (nbvignettemesurevolume==0 )
			{
				imageButtonvolume.setVisibility(View.VISIBLE);	
			}
			else
			{
				imageButtonvolume.setVisibility(View.GONE);
			}		
		}
		else
		if ( (index==indexthumbinitvolume ||(index==indexthumbinitvolume+nbvignettemesurevolume-2 && choixplafond!=1) )  && volumeencours==true)
		{
			//premier ecran pour mesuer 
			
			if (appState.get_M_hauteur()==1 && appState.get_M_ALL()==1 )
	    	{
		    	// When both help flags are 1, the preview stops and a help dialog opens;
		    	// OnCloseDialog restarts the preview and stores the user's choice.
		    	if (mCamera != null)
		    	{
		    		mCamera.stopPreview();
		    	}
	    		new displayAide(this,this,getString(R.string.commentmesureunehauteur),"mesuredehauteur","M_hauteur");	    	
	    	}
			
			
			// First volume distance, plus the second-to-last volume tag when choixplafond is not
			// 1; the value is read from distancevolume[index − indexthumbinitvolume].
			afficheresultatmesuredistance(afftv,index-1,distancevolume[index-indexthumbinitvolume]);
			layoutimagesurface.setVisibility(View.INVISIBLE);			
			resultview.setVisibility(View.VISIBLE);
			imageButtoncamera.setVisibility(View.VISIBLE);
			ImageButtonMail.setVisibility(View.GONE);
			ImageButtonSave.setVisibility(View.GONE);
			imageButtonvolume.setVisibility(View.GONE);
			
		}
		else
		if (index>indexthumbinitvolume && volumeencours==true && index<indexthumbinitvolume+nbvignettemesurevolume-1 )
		{
			// Height steps lie between the first volume tag and the result. With choixplafond 1,
			// tag 8 lands here, matching the height mode in onSensorChanged.
			afficheresultatmesurehauteur(afftv,index-indexthumbinitvolume,distancevolume[index-indexthumbinitvolume]);
			layoutimagesurface.setVisibility(View.INVISIBLE);
			resultview.setVisibility(View.VISIBLE);
			imageButtoncamera.setVisibility(View.VISIBLE);
			ImageButtonMail.setVisibility(View.GONE);
			ImageButtonSave.setVisibility(View.GONE);
			imageButtonvolume.setVisibility(View.GONE);
		}
		else
		if (index==indexthumbinitvolume+nbvignettemesurevolume-1 && volumeencours==true )
		{
			//resultat volume			
			showshutter();
			// Volume result. The picture and the letter list are filled only for choixplafond 1,
			// where h is distancevolume[1].
			afficheresultatvolume(afftv,totalvolume);
			layoutimagesurface.setVisibility(View.VISIBLE);
			
			ImageView mysurfaceimage=(ImageView) findViewById(R.id.imageViewsurfaceleftecran);
			if (choixplafond==1)
			{
				mysurfaceimage.setImageResource(R.drawable.forme5_1_v);
				TextView textviewresultatsurface=(TextView)findViewById(R.id.textviewresultatsurface);
				textviewresultatsurface.setText(
						"a="+affichedistance(distance[2])+"\n"+						
						"b="+affichedistance(distance[0])+"\n"+						
						"c="+affichedistance(distance[3]-distance[4])+"\n"+						
						"d="+affichedistance(distance[4])+"\n"+
						"e="+affichedistance(distance[1])+"\n"+
						"h="+affichedistance(distancevolume[1])+"\n"+
						"S="+affichesurface(totalsurface)+"\n"+
						"V="+affichevolume(totalvolume));
				
				
				
			}
			
			resultview.setVisibility(View.GONE);
			imageButtoncamera.setVisibility(View.GONE);
			ImageButtonMail.setVisibility(View.VISIBLE);
			ImageButtonSave.setVisibility(View.VISIBLE);
			imageButtonvolume.setVisibility(View.GONE);
		}		
		else
		{
						 				
			// Surface measurements 1 to 5 end up here, and the label shows distance[index − 1].
			if (appState.get_M_distance()==1 && appState.get_M_ALL()==1 )
	    	{
		    	if (mCamera != null)
		    	{
		    		mCamera.stopPreview();
		    	}
	    		new displayAide(this,this,getString(R.string.commentmesureunedistance),"mesurededistance","M_distance");	    	
	    	}
			
			afficheresultatmesuredistance(afftv,index,distance[index-1]);
			layoutimagesurface.setVisibility(View.INVISIBLE);
			resultview.setVisibility(View.VISIBLE);
			imageButtoncamera.setVisibility(View.VISIBLE);
			ImageButtonMail.setVisibility(View.GONE);
			ImageButtonSave.setVisibility(View.GONE);
			imageButtonvolume.setVisibility(View.GONE);
			
		}	
	}
	
	
	
	/**
	 * A value of exactly 0 means not measured and prints a dashed placeholder. index is only the
	 * number shown in the label, not an array position.
	 */
	public void afficheresultatmesuredistance(TextView textviewaafficher,int index, float distance)
	{
		if (distance==0) textviewaafficher.setText(getString(R.string.mesure)+" "+index+"\n- - -");
		else
		{
			textviewaafficher.setText(getString(R.string.mesure)+" "+index+"\n"+affichedistance(distance));
		}
	}	


	/**
	 * Same rule as the distance label, but with the height caption and the height format.
	 */
	public void afficheresultatmesurehauteur(TextView textviewaafficher,int index, float hauteur)
	{
		if ( hauteur==0) textviewaafficher.setText(getString(R.string.hauteur)+" "+index+"\n- - -");
		else
		{
			textviewaafficher.setText(getString(R.string.hauteur)+" "+index+"\n"+affichehauteur(hauteur));
		}
	}	

	
	/**
	 * Area label; 0 shows the placeholder, as before any surface capture.
	 */
	public void afficheresultatsurface(TextView textviewaafficher,float surface)
	{
		if (surface==0) textviewaafficher.setText(getString(R.string.surface)+"\n- - -");
		else
		{
			textviewaafficher.setText(getString(R.string.surface)+"\n"+affichesurface(surface));
		}
	}	
	
	/**
	 * Volume label; 0 shows the placeholder, as right after the volume button resets totalvolume.
	 */
	public void afficheresultatvolume(TextView textviewaafficher,float volume)
	{
		if (volume==0) textviewaafficher.setText(getString(R.string.volume)+"\n- - -");
		else
		{
			textviewaafficher.setText(getString(R.string.volume)+"\n"+ affichevolume(volume));
		}
	}	
	
	
	
	
	
	
	/**
	 * Based on current dimensions, not on rotation; equal sides return ORIENTATION_SQUARE.
	 */
	public static int getScreenOrientation(Display display){
	    int orientation;
	    if(display.getWidth() == display.getHeight()){
	        orientation = Configuration.ORIENTATION_SQUARE;
	    } else { 
	        if(display.getWidth() < display.getHeight()){
	            orientation = Configuration.ORIENTATION_PORTRAIT;
	        }else { 
	             orientation = Configuration.ORIENTATION_LANDSCAPE;
	        }
	    }
	    return orientation;
	}
	
	@Override
	public void onSensorChanged(final SensorEvent sensorEvent) {

		// Sensor callbacks and the filter share orientationmoyenne. The lock keeps one update
		// from interleaving with another.
		synchronized (this) { // service les differents cas si les capteur n'ont pas tous remonte de service

			// With an accelerometer but no magnetometer, every event is fed to getRotationMatrix
			// as gravity against the fixed MAG vector. This path is chosen from the sensor flags,
			// not from the event type.
			if (sensor_m_field==false && sensor_acc==true) 
			{
				SensorManager.getRotationMatrix(outR, I, sensorEvent.values, MAG);
				
				if (remapCoordinates == true) 
		        {
		        // Re-map coordinates.
		            SensorManager.remapCoordinateSystem(outR, SensorManager.AXIS_MINUS_Y, 
		            										  SensorManager.AXIS_X, 
		            										  outR);
		        }
				
				
	            SensorManager.getOrientation(outR, LOC);
				orientationmoyenne=lowPass(LOC,orientationmoyenne);
				
			}
			else
			{
				
				if ( sensorEvent.sensor.getType()==Sensor.TYPE_ROTATION_VECTOR)
				{
					
	
					// Fresh arrays are built per event; a 16-element matrix is accepted by both
					// getRotationMatrixFromVector and getOrientation.
					float[] rotationMatrix = new float[16];
				    SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
				    
				    if (remapCoordinates == true) 
			        {
			        // Re-map coordinates.
			            SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, 
			            										  SensorManager.AXIS_X, 
			            										  rotationMatrix);
			        }
				    
				    
				    float[] orientationsValues = new float[3];
				    SensorManager.getOrientation(rotationMatrix, orientationsValues);
				    
				    orientationmoyenne=lowPass(orientationsValues,orientationmoyenne);
				}
				else
				{
					// Each event refreshes only its own sensor's copy, and orientation is computed
					// only once both copies have been filled at least once.
					if ( sensorEvent.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
						System.arraycopy(sensorEvent.values, 0, mLastAccelerometer, 0, sensorEvent.values.length);
		            mLastAccelerometerSet = true;
			        }else if ( sensorEvent.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
						System.arraycopy(sensorEvent.values, 0, mLastMagnetometer, 0, sensorEvent.values.length);
		            mLastMagnetometerSet = true;
			        }
			        if (mLastAccelerometerSet && mLastMagnetometerSet) {
			        	
			            SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
			            
			            SensorManager.getOrientation(mR, mOrientation);
			            // Swaps the angles so index 1 holds the negated roll and index 2 the
			            // pitch; only this path does that, and it applies no remap.
			            float avant=mOrientation[1];
			            mOrientation[1]=0-mOrientation[2];
						mOrientation[2]=avant;
			            orientationmoyenne=lowPass(mOrientation,orientationmoyenne);
			        }
				}
			}

			// Accelerometer and rotation vector events always update the readout; magnetometer
			// events update it only once both raw readings exist.
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER || 
					sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR ||
					(mLastAccelerometerSet && mLastMagnetometerSet)) {
				if (orientationmoyenne != null) {

					// Negated pitch in degrees plus calibration X moves the overlay circle
					// sideways.
					double horizontaloffset = -Math.toDegrees(orientationmoyenne[1]);
					
					
					horizontaloffset=horizontaloffset+appState.getcalibrationX();

					
					//offset circle
					myviewcircle.setoffsetXcircle(horizontaloffset);
					
       				// Roll
					double roll = -Math.toDegrees(orientationmoyenne[2]);
					
					// Negated roll in degrees plus calibration Y, converted to radians as phi, is
					// the angle every distance and height formula uses.
					roll=roll+appState.getcalibrationY();
					double phi = ((roll*Math.PI)/180); // en radian
					
					
					
					
					
					

					
					// Height mode applies only to volume tags after the first and before the
					// result. The exception is the second-to-last tag when choixplafond is 2 or 3
					// during a volume, which measures a distance instead.
					if (  actualthumbselected>indexthumbinitvolume && // une partie surface est faite donc continuer a traiter la partie volume.					
							(actualthumbselected!=indexthumbinitvolume+nbvignettemesurevolume-2 || volumeencours==false || choixplafond==1) ) // une partie volume est faite
					{
						if (  actualthumbselected>indexthumbinitvolume && actualthumbselected<indexthumbinitvolume+nbvignettemesurevolume-1    )
						{
							
							float myhauteur=(float) appState.gethauteurmetre();
							
							
								// Height is the horizontal distance distancevolume[0] × tan(phi −
								// π/2) plus eye height, that is, eye height minus distance ×
								// cot(phi). Example: 3 m, eye 1.85 m, roll 135° gives tan 45° = 1,
								// so 4.85 m. A non-positive roll or result shows dashes and stores
								// 0.
								distancemoyenne=(float) (
										distancevolume[0]*Math.tan(phi-Math.PI/2)+myhauteur
								);
								if (roll>0 && distancemoyenne>0)
								{
									resultview.setText(affichedistance1f(distancemoyenne));
								}
								else
								{						
									distancemoyenne=0f;
									resultview.setText("- - -");							
								}
							
							
						
						}
					}
					else
					{
						
						// Distance is (eye height − vertical offset) × tan(roll) plus the
						// horizontal offset. Example: 1.85, 0.3, 0.5 and roll 60° give 1.55 ×
						// 1.732 + 0.5 ≈ 3.18, shown as 3.2 m.
						distancemoyenne=(float) (
								(appState.gethauteurmetre()-appState.getoffsetverticalmetre())*Math.tan(phi)
								);
						//offset 1: offset horizontal
						distancemoyenne=(float)(distancemoyenne+appState.getoffsethorizontalmetre());
						
						// A non-positive result is stored as 0, so capturing it counts as not
						// measured.
						if (distancemoyenne>0)
						{
							resultview.setText(affichedistance1f(distancemoyenne));
						}
						else
						{						
							distancemoyenne=0f;
							resultview.setText("- - -");							
						}

						
						
					}
						

					
					
				}

			}

		}

	}
	
	


	
	
	
	
	/**
	 * Exponential smoothing in place: out += ALPHA_AVERAGE·(in − out). Example with α 0.07, out 0
	 * and a steady input of 1: 0.07, then 0.1351. The same array is returned, so
	 * orientationmoyenne carries the filter state between events. A null output returns the input
	 * unfiltered.
	 */
	protected float[] lowPass( float[] input, float[] output ) 
	{
        
        if ( output != null ) {

            // Only as many components as input has are updated, so output must be at least that
            // long; orientationmoyenne has three, matching getOrientation.
            for ( int i=0; i<input.length; i++ ) {
                output[i] = output[i] + ALPHA_AVERAGE * (input[i] - output[i]);
            }
            return output;
        }
        else return input;
    }

	/**
	 * Accuracy changes are ignored; SensorEventListener requires the method.
	 */
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}
	
	/**
	 * Stops the preview while the vertical offset dialog is open. The dialog gets the label to
	 * refresh and appState to store into, and OnCloseDialog restarts the preview.
	 */
	private void displaychangeoffsetvertical()
	{
		
		if (mCamera != null)
    	{
    		mCamera.stopPreview();
    	}
		AlertDialog ad = new displayChangeOffsetvertical(this,this,offsetverticalText,appState);
		ad.show();
	}
	
	
	/**
	 * Same pattern for eye height, refreshing mahauteur.
	 */
	private void displaychangetaille()
	{
		
		if (mCamera != null)
    	{
    		mCamera.stopPreview();
    	}
		AlertDialog ad = new displayChangeTaille(this,this,mahauteur,appState);
		ad.show();
	}
	
	
	/**
	 * Same pattern for the horizontal offset, refreshing offsethorizontalText.
	 */
	private void displaychangeoffset()
	{
		
		if (mCamera != null)
    	{
    		mCamera.stopPreview();
    	}
		AlertDialog ad = new displaychangeoffset(this,this,offsethorizontalText,appState);
		ad.show();
	}
	
	
	
	/**
	 * Restarts the preview for every dialog type. Type 1 is a help dialog, and its id picks which
	 * appState help flag receives value.
	 */
	@Override
	public void OnCloseDialog(int typededialog, String myhelpid, int value) 
	{
		if (mCamera != null)
    	{
    		mCamera.startPreview();
    	}
		if (typededialog==1)// affichage des aides
		{
			Toast.makeText(getApplicationContext(), getString(R.string.reactivationdelaide), Toast.LENGTH_LONG).show();				      		
			if (myhelpid=="M_ALL") appState.set_M_ALL(value);
			else
			if (myhelpid=="M_distance") appState.set_M_distance(value);
			else
			if (myhelpid=="M_hauteur") appState.set_M_hauteur(value);
		}
	}
	
	
	
	
}
