/*
 * Measures a floor shape with the camera and orientation sensors, then derives its area and,
 * optionally, a volume. onCreate builds a vertical strip of thumbnails tagged 1 to 7, holding six
 * distances and an area summary, between spacers tagged 0 and 99. onResume opens the camera and
 * registers sensors. onSensorChanged smooths the orientation through lowPass and turns the tilt
 * into the live reading distancemoyenne, which the capture button stores under the selected
 * thumbnail before recomputing the totals. setfocusonthumb moves the selection and switches the
 * right-hand panel by tag; volume thumbnails 8 to 10 appear only after a positive area and a press
 * of the volume button.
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
 * Receives orientation events as a SensorEventListener and dialog results through OnCloseDialog;
 * the fields below hold all measuring state shared between the sensor callback, the capture button
 * and setfocusonthumb.
 */
public class mesuresurfaceforme7  extends Activity implements SensorEventListener, MyDialogListener 
{
	/**
	 * Values for mPreviewState, which onResume sets to K_STATE_PREVIEW after starting the camera.
	 */
	protected static final int K_STATE_FROZEN = 0;
	protected static final int K_STATE_PREVIEW = 1;

	Uri screenshotUri=null;

	private FrameLayout fmyviewcircle;
	private sampleDistance myviewcircle;
	Global appState;
	float scalescreendensity;
	/**
	 * Captured floor distances in metres: distance[k] belongs to thumbnail k+1 for k from 0 to 5,
	 * and zero means not yet measured. The plan text labels them b=[0], c=[1], f=[2], d=[3],
	 * e=[4], a=[5].
	 */
	float[] distance;
	/**
	 * Volume inputs, reallocated by the volume button: [0] is the base distance captured on
	 * thumbnail 8 and feeds the height formula, [1] is the height from thumbnail 9; [2] and [3]
	 * are read only when choixplafond is 2 or 3.
	 */
	float[] distancevolume;
	TextView resultview;
	TextView afftv;
	TextView viewpictureshotter;
	TextView mahauteur;
	TextView offsethorizontalText;
	TextView offsetverticalText;
	ImageButton captureButton;
	ImageButton saveButton;
	ImageButton mailButton;
    SeekBar mseek;
    SeekBar mseek2;
	Camera mCamera;
	private Preview mPreview;
	LinearLayout leftcontainer;
	ImageButton ImageButtonMail;
	ImageButton ImageButtonSave;
	
	//mesures 
	ImageButton imageButtoncamera;
	ImageButton imageButtonvolume;
	
	/**
	 * Tag of the highlighted thumbnail; it decides which array slot a capture writes and which
	 * formula onSensorChanged applies.
	 */
	int actualthumbselected=1;
	/**
	 * Alpha of unselected thumbnails; the newly selected one fades from alphamin+0.4 up to fully
	 * opaque.
	 */
	float alphamin=0.3f;
    int mPreviewState;
    /**
     * Weight for lowPass, reset in onResume to 0.7 with a rotation-vector sensor and to 0.07
     * otherwise.
     */
    float ALPHA_AVERAGE =0.2f;
    private SensorManager sensorManager = null;
    /**
     * Latest smoothed live reading in metres; it is set to zero whenever the tilt gives no
     * positive value, so zero captures read as unmeasured.
     */
    float distancemoyenne=0;
    /**
     * Smoothed azimuth, pitch and roll in radians; lowPass updates this same array in place.
     */
    float[] orientationmoyenne={0f,0f,0f};
    float totalsurface=0;
    float totalvolume=0;
    LinearLayout layoutimagesurface;
    /**
     * The area summary thumbnail sits one below this, at tag 7.
     */
    int indexthumbinitvolume =8; //index du dessin volume dans la collection
    /**
     * Set whenever a fresh thumbnail set is built, so that the next focus gain selects its first
     * thumbnail; onWindowFocusChanged clears it.
     */
    boolean firstlancement;
    /**
     * Six distance thumbnails plus the area summary, which carries this tag.
     */
    int nombredemesureaprendrepoursurface=7;
    /**
     * True once volume thumbnails exist; every volume branch checks it.
     */
    boolean volumeencours=false;
    /**
     * Number of volume thumbnails including the volume result: 0 before the volume button runs,
     * and 3 once it sets choixplafond to 1.
     */
    int nbvignettemesurevolume=0;
    int CHOIXPLAFONDACTIVITY=5;
    int defaultCameraId;
    int numberOfCameras;
    int cameraCurrentlyLocked;

    /**
     * The volume button sets this to 1 before building its thumbnails, so the flat-ceiling
     * formulas are the ones that run from then on.
     */
    int choixplafond=1; //définit le choix de plafond : 1) bas , 2) incliné, 3) incliné double, 4) voute.
    /**
     * Latest raw accelerometer and magnetometer values for the two-sensor path; the Set flags stay
     * false until each sensor has reported once.
     */
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet =false;
    private boolean mLastMagnetometerSet =false;
    /**
     * Rotation matrix and angle buffers for the two-sensor path, reused on every event.
     */
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    /**
     * Which of the three orientation sources onResume found; they choose the registered listeners
     * and the branch taken in onSensorChanged.
     */
    boolean sensor_rotation =false;
    boolean sensor_acc =false;
    boolean sensor_m_field =false;
	/**
	 * Fixed geomagnetic vector used in place of a magnetometer reading, so getRotationMatrix can
	 * still run from the accelerometer alone.
	 */
	private final float[] MAG = new float[]{1.0f, 1.0f, 1.0f};
	/**
	 * Reused rotation, inclination and angle buffers for the accelerometer-only path.
	 */
	private final float[] I = new float[16];
	private final float[] outR = new float[16];
	private final float[] LOC = new float[3];
	/**
	 * True when the display's natural orientation is landscape; rotation matrices are then
	 * remapped before angles are read.
	 */
	boolean remapCoordinates;
	

/* Camera management */

	protected void onResume() 
	{
		// Runs each time the activity comes to the front: reopens the camera, resets the preview
		// state and re-registers the sensors that exist.
		super.onResume();
		// Open the default i.e. the first rear facing camera.
		
		if (mCamera != null) 
		{
			// Drops any camera still held before reopening, detaching it from the preview before
			// release.
			mCamera.stopPreview();  
			mPreview.setCamera(null);
			mCamera.release();        // release the camera for other applications
			mCamera = null;
		}
		
		// Camera.open() returns the first rear-facing camera, or null when there is none; the null
		// check below then leaves the preview stopped.
		mCamera = Camera.open();
		mPreview.setCamera(mCamera);
		
		if (mCamera != null) mCamera.startPreview();
		mPreviewState = K_STATE_PREVIEW;
		
		
		//Capteur de rotation s'ils existent
        sensor_rotation=false;
        sensor_acc=false;
        sensor_m_field=false;
        
		// Scans every sensor the device reports to see which of the three orientation sources
		// exist.
		List <Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int i=0; i<deviceSensors.size(); i++)
        {
        	if(deviceSensors.get(i).getType()==Sensor.TYPE_ROTATION_VECTOR)
        		sensor_rotation=true;
        	if(deviceSensors.get(i).getType()==Sensor.TYPE_ACCELEROMETER)
        		sensor_acc=true;
        	if(deviceSensors.get(i).getType()==Sensor.TYPE_MAGNETIC_FIELD)
        		sensor_m_field=true;
        }
        
        // The rotation-vector sensor is used alone when present, with weight 0.7; otherwise the
        // accelerometer and magnetometer are registered and each sample moves the average by only
        // 7 percent.
        if (sensor_rotation == true) 
        {
	        ALPHA_AVERAGE =0.7f;
	    	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
        }
        else
        {
	        ALPHA_AVERAGE =0.07f;
	        
	        if (sensor_acc == true) 
	        {
	        	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	        }
	        
	        if (sensor_m_field == true) 
	        {
	        	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
	        }
        }
	}

	/**
	 * Releases the camera so other applications can use it; sensor listeners stay registered until
	 * onStop.
	 */
	protected void onPause() 
	{
		super.onPause();
		if (mCamera != null) 
		{
			mPreview.setCamera(null);
			mCamera.release();        // release the camera for other applications
			mCamera = null;
		}
	}
	

	@Override
	protected void onStop() 
	{
		// Stops sensor updates, then persists the user's height and both offsets under the keys
		// that onCreate reads back.
		sensorManager.unregisterListener(this);

		
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("taille", (float) appState.gethauteurmetre());
		editor.putFloat("offsethorizontal", (float) appState.getoffsethorizontalmetre());
		editor.putFloat("offsetvertical", (float) appState.getoffsetverticalmetre());

		// commit writes synchronously, so the values are stored before the activity stops.
		editor.commit();	
		
		super.onStop();
	}
	
/* Fin plumbing camera */

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	 
		// Builds the whole screen: sensor manager, camera preview, live-reading overlay, settings
		// rows restored from preferences, the button listeners and the thumbnail strip. It ends
		// with thumbnail 1 selected and firstlancement set, so the first focus gain scrolls to it.
		super.onCreate(savedInstanceState);
		sensorManager = ( SensorManager )this.getSystemService(SENSOR_SERVICE);
		setContentView(R.layout.mesuresurfaceforme);

		//pub
		TextView tv = (TextView) this.findViewById(R.id.textViewdemo);
		// Tapping the demo banner opens an external details page through ACTION_VIEW.
		tv.setOnClickListener(new View.OnClickListener() 
		{
            public void onClick(View v) 
            {
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse("market://details?id=fr.welnora.msv"));
            	startActivity(intent);
            	} 
            });


		// Landscape at rotation 0 or 180, or portrait at 90 or 270, means the display's natural
		// orientation is landscape; sensor matrices are then remapped to follow the camera.
		int rotation = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		Display display_or = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = getScreenOrientation(display_or);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_0
				|| orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_180
				|| orientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_90
				|| orientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_270) {
			remapCoordinates = true;
		} else {
			remapCoordinates = false;
		}

		
 		 // Application object holding the user's height, offsets, unit choices, calibration and
 		 // help flags used throughout this screen.
 		 appState = ((Global)getApplicationContext());

 		// Density converts the dp sizes of the thumbnails into pixels.
 		scalescreendensity= getResources().getDisplayMetrics().density;

		// Create our Preview view and set it as the content of our activity.
		mPreview = new Preview(this);
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		preview.addView(mPreview);
		
		
		resultview = (TextView) findViewById(R.id.textViewresultatdistance);
		myviewcircle = new sampleDistance(this,null);
		fmyviewcircle = (FrameLayout) findViewById(R.id.viewcercle);
		fmyviewcircle.addView(myviewcircle);
		
		mahauteur = (TextView) findViewById(R.id.mahauteur);
		
		
		LinearLayout layoutboutontaille = (LinearLayout) findViewById(R.id.layoutboutontaille);
		layoutboutontaille.setOnClickListener(new LinearLayout.OnClickListener() 
		{
	        public void onClick(View view)
	        {
				displaychangetaille();
			}
		});
		SharedPreferences settings = getPreferences(MODE_PRIVATE);


		// Defaults for first launch are 1.85 m of height, a 0.50 m horizontal offset and a 0.30 m
		// vertical offset; onStop writes the current values back.
		double taille = settings.getFloat("taille", 1.85f);
		  appState.sethauteurmetre(taille);
		mahauteur.setText(appState.affichehauteur(appState.gethauteurmetre(),false));

		
		offsethorizontalText = (TextView) findViewById(R.id.offsethorizontal);
		LinearLayout layoutboutonoffset = (LinearLayout) findViewById(R.id.layoutboutonoffsethorizontal);
		layoutboutonoffset.setOnClickListener(new LinearLayout.OnClickListener() 
		{
			public void onClick(View view) 
			{
			displaychangeoffset();
			}
		});

		offsetverticalText = (TextView) findViewById(R.id.offsetvertical);
		LinearLayout layoutboutonoffsetvertical = (LinearLayout) findViewById(R.id.layoutboutonoffsetvertical);
		layoutboutonoffsetvertical.setOnClickListener(new LinearLayout.OnClickListener(){
				public void onClick(View view) {
					displaychangeoffsetvertical();
				}
			});
		
		double offsethorizontaltmp=settings.getFloat("offsethorizontal", 0.50f);
		appState.setoffsethorizontalmetre(offsethorizontaltmp);
		offsethorizontalText.setText(appState.afficheoffsethorizontal(appState.getoffsethorizontalmetre(),false));
		
		double offsetverticaltmp=settings.getFloat("offsetvertical", 0.30f);
		appState.setoffsetverticalmetre(offsetverticaltmp);
		offsetverticalText.setText(appState.afficheoffsetvertical(appState.getoffsetverticalmetre(),false));
		

		
		
		afftv = (TextView) findViewById(R.id.textViewaffichemesuretop);

		// Ten slots for six distances: only indices 0 to 5 are used, and zero marks a distance not
		// yet captured.
		distance=new float[10];
		distance[0]=0;
		distance[1]=0;
		volumeencours=false;

		
		imageButtoncamera = (ImageButton) findViewById(R.id.imageButtoncamera);
		imageButtoncamera.setVisibility(View.VISIBLE);
		// Capture handler. For thumbnails 1 to 6 it stores the live reading as a floor distance;
		// for volume thumbnails it stores a base distance or a height. Each path recomputes the
		// totals and selects the next missing value.
		imageButtoncamera.setOnClickListener(new ImageButton.OnClickListener() 
		{
			public void onClick(View v) 
			{

				if(actualthumbselected<nombredemesureaprendrepoursurface )
				{
					
					// Enforces b ≤ c ≤ f and d ≤ e ≤ a. Thumbnail 2 may not be below thumbnail 1,
					// 3 below 2, 5 below 4 or 6 below 5; such a capture is rejected with a message
					// and stores nothing.
					if( ((actualthumbselected==2) && distancemoyenne<distance[0]) || ((actualthumbselected==3) && distancemoyenne<distance[1]) || ((actualthumbselected==5) && distancemoyenne<distance[3]) || ((actualthumbselected==6) && distancemoyenne<distance[4]))
					{
						//d2 est aligné avec d1 on doit afficher un message d'avertissement

						Toast.makeText(getApplicationContext(), getString(R.string.d2pluspetitqued1), Toast.LENGTH_SHORT).show();
					}
					else
					{

						distance[actualthumbselected -1]=distancemoyenne;
						
						afficheresultatmesuredistance(afftv,actualthumbselected,distancemoyenne);
						
						// A container and its label share a tag and an id equal to the thumbnail
						// number, as set in creer_vignette_left_surface.
						LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);

						TextView thumbtextview= (TextView) mythumbview.findViewById(actualthumbselected);
						afficheresultatmesuredistance(thumbtextview,actualthumbselected,distancemoyenne);

						showshutter();
						// S = a·f − (a−d)(f−b) + (e−d)(c−b)/2. For example, a=5, f=4, b=2, d=3,
						// c=3, e=4 gives 20 − 2·2 + 1·1/2 = 16.5. Missing distances count as zero,
						// so partial totals can be meaningless until all six are set.
						totalsurface=distance[5]*distance[2]-(distance[5]-distance[3])*(distance[2]-distance[0]) +(distance[4]-distance[3])*(distance[1]-distance[0])/2;
						
						// Tag 7 is the area summary thumbnail; its label is refreshed after every
						// capture and shows the placeholder while the area is zero.
						LinearLayout mythumbviewsurface = (LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume-1);
						TextView thumbtextviewsurface= (TextView) mythumbviewsurface.findViewById(indexthumbinitvolume-1);
						afficheresultatsurface(thumbtextviewsurface,totalsurface);

						// Moves to the first distance still zero, checked in order 1 to 6, or to
						// the area summary once all six are set.
						if( distance[0]==0)
						{
							setfocusonthumb(1, 300);
						}
						else if(distance[1]==0)
						{
							setfocusonthumb(2, 300);
						}
						else if(distance[2]==0)
						{
							setfocusonthumb(3, 300);
						}
						else if(distance[3]==0)
						{
							setfocusonthumb(4, 300);
						}
						else if(distance[4]==0)
						{
							setfocusonthumb(5, 300);
						}
						else if(distance[5]==0)
						{
							setfocusonthumb(6, 300);
						}
						else
						{
							setfocusonthumb(nombredemesureaprendrepoursurface, 300);
						}
					}
				}
				else
					
				{
					//On capture
					if(actualthumbselected >indexthumbinitvolume-1 && actualthumbselected<indexthumbinitvolume +nbvignettemesurevolume-1 && volumeencours==true)
					{
						// Thumbnail 8 stores the base distance in distancevolume[0], labelled as
						// measure 7.
						if( actualthumbselected ==indexthumbinitvolume  )//x
						{
							distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
							afficheresultatmesuredistance(afftv,actualthumbselected-1,distancevolume[actualthumbselected-indexthumbinitvolume]);
							showshutter();

						}
						else if( actualthumbselected ==indexthumbinitvolume +nbvignettemesurevolume -2 && volumeencours==true )//hauteur 
						{
							distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
							afficheresultatmesuredistance(afftv,actualthumbselected-1,distancevolume[actualthumbselected-indexthumbinitvolume]);
							showshutter();

						}
						else
						{
							// Reached only with more than three volume thumbnails. In the
							// sloped-ceiling choices, the second height may not be lower than the
							// first.
							if   ( ((choixplafond==2) ||(choixplafond==3) ) && ( actualthumbselected ==indexthumbinitvolume +nbvignettemesurevolume -3) && distancemoyenne<distancevolume[1]  )
							{
								Toast.makeText(getApplicationContext(), getString(R.string.h2pluspetitqueh1), Toast.LENGTH_SHORT).show();
								return;
							}
							else
								distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
							afficheresultatmesurehauteur(afftv,actualthumbselected-1-3,distancevolume[actualthumbselected-indexthumbinitvolume]);
							showshutter();

						}

						
						// Refreshes the selected thumbnail's own label with the value just stored.
						LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);

						TextView thumbtextview= (TextView) mythumbview.findViewById(actualthumbselected);
						afficheresultatmesuredistance(thumbtextview,actualthumbselected-1,distancevolume[actualthumbselected-indexthumbinitvolume]);


						//Calcul du volume
						if(choixplafond ==1)
						{
							// Flat ceiling: the volume is height times area; for example, 2.5 m
							// over 16.5 m² gives 41.25 m³.
							totalvolume =distancevolume[1]*totalsurface;
						}
						else if(choixplafond ==2 || choixplafond ==3)
						{
							// Sloped ceiling: adds a prism whose section is distancevolume[3]
							// times the rise distancevolume[2] − distancevolume[1], halved, and
							// whose length is distancevolume[0].
							totalvolume =distancevolume[1]*totalsurface+ distancevolume[3]*(distancevolume[2]-distancevolume[1])/2 *distancevolume[0];
						}
						else
							totalvolume=0;
						// The volume result thumbnail is tag 8+3−1 = 10 with three volume
						// thumbnails.
						LinearLayout mythumbviewvolume = (LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume+nbvignettemesurevolume-1);

						TextView thumbtextviewvolume= (TextView) mythumbviewvolume.findViewById(indexthumbinitvolume+nbvignettemesurevolume-1);
						afficheresultatvolume(thumbtextviewvolume,totalvolume);
						
						// Flat ceiling: goes to the volume result once it is nonzero, otherwise to
						// the first missing value of the base distance (8) and the height (9).
						if(choixplafond ==1)
						{
							if(totalvolume !=0)
								setfocusonthumb(indexthumbinitvolume-1 + nbvignettemesurevolume, 300);
							else
							{
								if(distancevolume[0]==0)
								{
									setfocusonthumb(indexthumbinitvolume, 300);
								}
								else if(distancevolume[1]==0)
								{
									setfocusonthumb(indexthumbinitvolume+1, 300);

								}
							}
						}
						else if(choixplafond ==2 || choixplafond ==3)
						{
							if(distancevolume[0]==0)
							{
								setfocusonthumb(indexthumbinitvolume, 300);
							}
							else if(distancevolume[1]==0)
							{
								setfocusonthumb(indexthumbinitvolume+1, 300);

							}
							else if(distancevolume[2]==0)
							{
								setfocusonthumb(indexthumbinitvolume+2, 300);

							}
							else if(distancevolume[3]==0)
							{
								setfocusonthumb(indexthumbinitvolume+3, 300);

							}

							else if(totalvolume !=0)
								setfocusonthumb(indexthumbinitvolume-1 + nbvignettemesurevolume, 300);
						}
						else
							totalvolume=0;

						
	
					}

				}
			}
		});
		
		
		ImageView imageViewhome = (ImageView) findViewById(R.id.imageViewhome);
		imageViewhome.setOnClickListener(new ImageView.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Closes this screen; onPause and onStop release the camera and sensors.
				finish();
			}
		});

		ImageView buttonhelp = (ImageView) findViewById(R.id.imageViewhelp);
		buttonhelp.setOnClickListener(new ImageView.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Picks a help activity by the language code; any unlisted language falls back to
				// the same help class used for French.
				Intent myIntent=null;

				String localeString = getResources().getConfiguration().locale.getLanguage(); //en //fr
				if(localeString.equals("en"))
					myIntent = new Intent(v.getContext(), helpeng.class);
				else if(localeString.equals("fr"))
					myIntent = new Intent(v.getContext(), help.class);
				else if(localeString.equals("es"))
					myIntent = new Intent(v.getContext(), helpes.class);
				else if(localeString.equals("pt"))
					myIntent = new Intent(v.getContext(), helppt.class);
				else if(localeString.equals("pt-PT"))
					myIntent = new Intent(v.getContext(), helppt.class);
				else if(localeString.equals("de"))
					myIntent = new Intent(v.getContext(), helpde.class);
				else if(localeString.equals("it"))
					myIntent = new Intent(v.getContext(), helpit.class);
				else
					myIntent = new Intent(v.getContext(), help.class);
				
					
				startActivityForResult(myIntent, 0);
			}
		});
		
		// The plan panel stays hidden until the area or volume summary thumbnail is selected; its
		// contents are what mail and save export.
		layoutimagesurface=(LinearLayout) findViewById(R.id.layoutimagesurface);
		layoutimagesurface.setVisibility(View.INVISIBLE);

		ImageButtonMail =(ImageButton) findViewById(R.id.ImageButtonMail);
		ImageButtonMail.setVisibility(View.GONE);
		ImageButtonMail.setOnClickListener(new ImageButton.OnClickListener() 
		{
            public void onClick(View v)
            {
            // Renders the plan panel to a bitmap, writes it as a quality-100 JPEG to the root of
            // external storage, then offers it through ACTION_SEND. A write failure shows the
            // exception text and sends nothing.
            Bitmap bitmap = getBitmapFromView(layoutimagesurface);
         
            String extStorageDirectory = Environment.getExternalStorageDirectory()
                .toString();
            File file = new File(extStorageDirectory, "Plan.JPG");

            OutputStream outStream;
            try
            {
                outStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Points at the same file as the one just written, as a file URI for EXTRA_STREAM.
            Uri i = Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory(), "Plan.JPG"));
             
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setType("text/plain");

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            emailIntent.putExtra(Intent.EXTRA_STREAM, i);

            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            	} 
        }); 
   
		
		
		ImageButtonSave =(ImageButton) findViewById(R.id.ImageButtonSave);
		ImageButtonSave.setVisibility(View.GONE);
		ImageButtonSave.setOnClickListener(new ImageButton.OnClickListener() 
		{
            public void onClick(View v)
            {
            	// Create the bitmap
            	Bitmap bitmap = getBitmapFromView(layoutimagesurface);

            	// Insert into MediaStore.
            	MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", " ");
            	Toast.makeText(getApplicationContext(), getString(R.string.saveplan), Toast.LENGTH_SHORT).show();
            	}
        });
		

		//Bouton du volume
		imageButtonvolume = (ImageButton) findViewById(R.id.ImageButtonvolume);// permet de valider le volume
		// Hidden until setfocusonthumb shows the area summary while no volume thumbnails exist.
		imageButtonvolume.setVisibility(View.GONE);


		imageButtonvolume.setOnClickListener(new ImageButton.OnClickListener() 
		{
            public void onClick(View v) 
            {
            	
            	// Acts only once a positive area has been computed; otherwise the press does
            	// nothing.
            	if(totalsurface>0)
            	{
            		// Forcing choixplafond to 1 makes the checks below choose three volume
            		// thumbnails: base distance, height and volume result.
            		choixplafond=1;
	            	nbvignettemesurevolume=0;
	            	if( choixplafond==1)
	            		nbvignettemesurevolume=3;
	            	if( choixplafond==2)
	            	{
	            		nbvignettemesurevolume=5;
	            	}
	            	if(choixplafond==3)
	            	{
	            		nbvignettemesurevolume=5;
	            	}

	            	// Fresh volume inputs, where zero means not measured.
	            	distancevolume=new float[10];
	            	distancevolume[0]=0;
	            	distancevolume[1]=0;
	            	distancevolume[2]=0;
	            	distancevolume[3]=0;
	            	totalvolume=0;
	            	
	            	// Removes the trailing spacer so the new thumbnails follow the area summary.
	            	// The loop adds tags 8 and 9 with drawables plafondforme1_1 and
	            	// plafondforme1_2, and the next call adds tag 10, the volume result, with
	            	// suffix 3 on its own prefix.
	            	leftcontainer.removeView(leftcontainer.findViewWithTag(99));
	            	for(int i=1;i<nbvignettemesurevolume ;i++)
	            	{
	            		creer_vignette_left_volume(i,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme"+choixplafond+"_");
	            	}
	            	
	            	creer_vignette_left_volume(nbvignettemesurevolume,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme7"+"_"+choixplafond+"_");


					Display display = getWindowManager().getDefaultDisplay(); 

					int heightscreen = display.getHeight();

	            	// Re-adds the trailing spacer, half the screen height tall, so the last
	            	// thumbnail can still scroll to mid-screen.
	            	LinearLayout thumbview1 = new LinearLayout(getBaseContext());
	            	LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(120, heightscreen/2);
	            	thumbview1.setLayoutParams(layoutParams1);
	            	thumbview1.setOrientation(LinearLayout.VERTICAL);
	            	thumbview1.setTag(99);
	            	leftcontainer.addView(thumbview1);

	            	// Dims thumbnails 1 to 10: the strip now has twelve children, two of them
	            	// spacers.
	            	initfocusthumb();
	            	
	            	firstlancement=true;

	        		volumeencours=true;
	        		


	        		// setfocusonthumb scrolls using getTop of thumbnail 8, which is only
	        		// meaningful once the new views are laid out; the 500 ms post lets a layout
	        		// pass run first. Calling onWindowFocusChanged with firstlancement set then
	        		// selects tag 8.
	        		Handler handler = new Handler();
	        		Runnable r = new Runnable()
	        		{
	        		    public void run() {
	        		    	onWindowFocusChanged(true);
	        		    }
	        		  };
	          		
	        		handler.postDelayed(r, 500);
            	}

        }
        });
		
 		//creation de l'HMI A gauche le scroll horizonal des mesures. A Droite le livemark + les boutons de validation de la mesure

		int heightscreen = getWindowManager().getDefaultDisplay().getHeight();

		// The strip is the spacer tagged 0, the seven surface thumbnails and the spacer tagged 99.
		// Each spacer is half the screen height tall, so the first and last thumbnails can be
		// scrolled to the middle.
		leftcontainer = (LinearLayout) findViewById(R.id.leftcontenair);
		/* Sur espace au debut */
		LinearLayout thumbview0 = new LinearLayout(this);
    	LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(120, heightscreen/2);
    	thumbview0.setLayoutParams(layoutParams0);
    	thumbview0.setOrientation(LinearLayout.VERTICAL);
    	thumbview0.setTag(0);
    	leftcontainer.addView(thumbview0);

		//Creation des 7 vignettes pour la surface.
		// On lui doit fournir les différents textes, le nom du dessin

		for(int i=1;i<=nombredemesureaprendrepoursurface;i++)
		{
			// Drawables are looked up as forme7_1 to forme7_7.
			creer_vignette_left_surface(i,"forme7"+"_");
		}
		
			//Creation de la vignette

			 	LinearLayout thumbview1 = new LinearLayout(this);
		    	LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(120, heightscreen/2);
		    	thumbview1.setLayoutParams(layoutParams1);
		    	thumbview1.setOrientation(LinearLayout.VERTICAL);
		    	thumbview1.setTag(99);
		    	leftcontainer.addView(thumbview1);

		    	// The shutter overlay stays hidden until showshutter flashes a captured result.
		    	viewpictureshotter = (TextView)findViewById(R.id.viewpictureshotter);
		    	viewpictureshotter.setVisibility(View.GONE);
		    	viewpictureshotter.setText("");

		// initfocusthumb dims tags 1 to 7, because the strip has nine children of which two are
		// spacers.
		actualthumbselected=1;
		initfocusthumb() ;

		firstlancement=true;

    }

	
    
    /**
     * Appends one surface thumbnail: a two-line label and an image, both tagged i, with the label
     * also given id i so capture code can find it inside the container tagged i. Thumbnail 7 gets
     * an area label and the others a measure label. Sizes are 120 dp wide with a 35 dp label.
     */
    private void creer_vignette_left_surface(int i,String nameofdrawable)
    {
 	   int width_left_scroll=(int)(120*scalescreendensity);
 		int height_left_scroll_text=(int)(35*scalescreendensity);

 	  LinearLayout thumbview = new LinearLayout(this);
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width_left_scroll, LinearLayout.LayoutParams.WRAP_CONTENT);

         thumbview.setLayoutParams(layoutParams);

         thumbview.setOrientation(LinearLayout.VERTICAL);
         thumbview.setTag(i);

         TextView textview = new TextView(this);
         textview.setTag(i);
         textview.setId(i);
         LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width_left_scroll, height_left_scroll_text);
         textview.setLayoutParams(layoutParams2);
         textview.setLines(2);
         textview.setGravity(Gravity.CENTER_HORIZONTAL);
         
         if(i==nombredemesureaprendrepoursurface )
        	 afficheresultatsurface(textview,0);
         else
        	 afficheresultatmesuredistance(textview,i,0);


         thumbview.addView(textview);

         ImageView imageView = new ImageView(this);
         imageView.setTag(i);

         int drawableResourceId = this.getResources().getIdentifier(nameofdrawable+ i, "drawable", this.getPackageName());
         imageView.setImageResource(drawableResourceId);

         imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
         LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width_left_scroll,  width_left_scroll);
         imageView.setLayoutParams(layoutParams3);

         //Adding padding to the image view (optional):
         float  scale = getResources().getDisplayMetrics().density;
         // 10 dp rounded to pixels plus 5 px; at density 2 that is 20 + 5 = 25 px.
         int mPaddingInPixels= (int) (10 * scale + 0.5f);
         mPaddingInPixels +=5; 
         imageView.setPadding(mPaddingInPixels,0,mPaddingInPixels,mPaddingInPixels);//10 + 5 car il manque 5 sur le bord gauche.

         //Adding the imageview to your view:
         thumbview.addView(imageView);
         
         imageView.setOnClickListener(new ImageView.OnClickListener()
         {
     		public void onClick(View v) 
     		{
     				// The image's tag is the thumbnail number; tapping the already selected
     				// thumbnail does nothing.
     				int tagselect=Integer.valueOf(v.getTag().toString());
     				if(tagselect !=actualthumbselected)
     					setfocusonthumb(tagselect,300);
     			}
         });

         leftcontainer.addView(thumbview);
         
         
    }
    

    /**
     * Appends one volume thumbnail. i is shifted by indexstart, so i=1 with indexstart 7 gives tag
     * 8. The last one, where i equals the count plus indexstart, gets a volume label; the others
     * get a measure label numbered one below the tag. The drawable suffix is the position within
     * the volume set, 1 to the count.
     */
    private void creer_vignette_left_volume(int i, int indexstart,int nbvignettemesurevolumepass,String nameofdrawable)
    {
    	i+=indexstart;
 	   int width_left_scroll=(int)(120*scalescreendensity);
 		int height_left_scroll_text=(int)(35*scalescreendensity);

 	  LinearLayout thumbview = new LinearLayout(this);
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width_left_scroll, LinearLayout.LayoutParams.WRAP_CONTENT);

         thumbview.setLayoutParams(layoutParams);

         thumbview.setOrientation(LinearLayout.VERTICAL);
         thumbview.setTag(i);

         TextView textview = new TextView(this);
         textview.setTag(i);
         textview.setId(i);
         LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width_left_scroll, height_left_scroll_text);
         textview.setLayoutParams(layoutParams2);
         textview.setLines(2);
         textview.setGravity(Gravity.CENTER_HORIZONTAL);
         
         if(i==nbvignettemesurevolumepass+indexstart)
        	 afficheresultatvolume(textview,0);
         else
        	 afficheresultatmesuredistance(textview,i-1,0);
        
         thumbview.addView(textview);

         ImageView imageView = new ImageView(this);
         imageView.setTag(i);

         int drawableResourceId = this.getResources().getIdentifier(nameofdrawable+ (i-indexstart), "drawable", this.getPackageName());
         imageView.setImageResource(drawableResourceId);

         imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
         LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width_left_scroll,  width_left_scroll);
         imageView.setLayoutParams(layoutParams3);

         
		float  scale = getResources().getDisplayMetrics().density;
		int mPaddingInPixels= (int) (10 * scale + 0.5f);
		mPaddingInPixels +=5; 
		imageView.setPadding(mPaddingInPixels,0,mPaddingInPixels,mPaddingInPixels);//10 + 5

         thumbview.addView(imageView);
         
         imageView.setOnClickListener(new ImageView.OnClickListener()
         {
     		public void onClick(View v) 
     		{
     				int tagselect=Integer.valueOf(v.getTag().toString());
     				if(tagselect !=actualthumbselected)
     					setfocusonthumb(tagselect,300);
     			}
         });

         leftcontainer.addView(thumbview);
         
         
    }
    
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
      // Only the first focus gain after a thumbnail set is built selects its first thumbnail: 1
      // for surface, 8 once volume thumbnails exist. firstlancement is cleared on any call,
      // including a focus loss, so later focus changes leave the selection alone.
      super.onWindowFocusChanged(hasFocus);
      if (hasFocus)
      {
      	if(firstlancement==true)
      	{
      		if(nbvignettemesurevolume==0)
      			setfocusonthumb(1, 300);
      		else
      		{
      			setfocusonthumb(indexthumbinitvolume, 300);
      		}
      	}
      }
      	
      firstlancement=false;
    }
    
 // export to JPG
    public static Bitmap getBitmapFromView(View view)
    {
        // Draws the view into a new bitmap of its current size, over its background or white. The
        // view must be laid out with a nonzero width and height, because createBitmap rejects
        // zero.
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
        {
            bgDrawable.draw(canvas);
        }
        else
        {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return returnedBitmap;
    }

    private String affichedistance( double distance)
    {
        // Formats metres in the unit chosen in appState with two decimals: 0 metres, 1 inches, 2
        // feet, 3 yards; for example, 3.18 m. Any other index gives an empty string. String.format
        // uses the default locale, so the decimal separator may be a comma.
        String distancestring="";

        int indexunite= appState.getunitemesure();
        
        if(indexunite==0)//M
        	distancestring=String.format("%.2f", (distance) ) +" m";

        if(indexunite==1)//inch
        {
        	distance=appState.convert_metre_inch(distance);
        	distancestring=String.format("%.2f", (distance) ) +" in";
        }

        if(indexunite==2)//feet
        {
        	distance=appState.convert_metre_feet(distance);
        	distancestring=String.format("%.2f", (distance) ) +" ft";
        }

        if(indexunite==3)//yard
        {
        	distance=appState.convert_metre_yard(distance);
        	distancestring=String.format("%.2f", (distance) ) +" yd";
        }
        
        return distancestring;
    }
    
    private String affichedistance1f( double distance)
    {
        // Same conversion with one decimal, used for the live reading in resultview.
        String distancestring="";

        int indexunite= appState.getunitemesure();
        
        if(indexunite==0)//M
        	distancestring=String.format("%.1f", (distance) ) +" m";

        if(indexunite==1)//inch
        {
        	distance=appState.convert_metre_inch(distance);
        	distancestring=String.format("%.1f", (distance) ) +" in";
        }

        if(indexunite==2)//feet
        {
        	distance=appState.convert_metre_feet(distance);
        	distancestring=String.format("%.1f", (distance) ) +" ft";
        }

        if(indexunite==3)//yard
        {
        	distance=appState.convert_metre_yard(distance);
        	distancestring=String.format("%.1f", (distance) ) +" yd";
        }
        
        return distancestring;
    }

    
    private String affichehauteur( double distance)
    {
        // Same formatting as affichedistance, used for height labels.
        String distancestring="";

        int indexunite= appState.getunitemesure();
        
        if(indexunite==0)//M
        	distancestring=String.format("%.2f", (distance) ) +" m";

        if(indexunite==1)//inch
        {
        	distance=appState.convert_metre_inch(distance);
        	distancestring=String.format("%.2f", (distance) ) +" in";
        }

        if(indexunite==2)//feet
        {
        	distance=appState.convert_metre_feet(distance);
        	distancestring=String.format("%.2f", (distance) ) +" ft";
        }

        if(indexunite==3)//yard
        {
        	distance=appState.convert_metre_yard(distance);
        	distancestring=String.format("%.2f", (distance) ) +" yd";
        }

        
        return distancestring;
    }
    
    
    private String affichevolume(  double volume)
    {
      //0 m 1 ft 2 yd
        
        String unite="";

        // Unit index 0, 1 or 2 selects m3, ft3 or yd3; 35.315 and 1.308 are the cubic feet and
        // cubic yards in one cubic metre.
        int indexunite= appState.getunitevolume();
        
        if(indexunite==0)//M
        	unite=" m3";
       

        if(indexunite==1)//ft
        {
        	unite=" ft3";
        	volume=volume*35.315;
        }
        if(indexunite==2)//yd
        {
        	unite=" yd3";
        	volume=volume*1.308;
        }
        
        // the value itself is masked in this version
        return "xxx "+unite;
    }

    private String affichesurface( double surface)
    {
      //0 m2 1 ft2 2 yd2
        
        String unite="";

        // Unit index 0, 1 or 2 selects m2, sq ft or sq yd; 10.76387 and 1.196 are the square feet
        // and square yards in one square metre.
        int indexunite= appState.getunitesurface();
        
        if(indexunite==0)//M
        	unite=" m2";
       

        if(indexunite==1)//ft
        {
        	unite=" sq ft";
        	surface=surface*10.76387;
        }
        if(indexunite==2)//yd
        {
        	unite=" sq yd";
        	surface=surface*1.196;
        }
        // the value itself is masked in this version
        return "xxx "+unite;
    }
    
    
    public void initfocusthumb() 
    {
        int tmpc=0;
        int i=0; 
    	
    	// Dims every thumbnail tagged 1 to childCount−2 to alphamin at once; the minus 2 skips the
    	// two spacers, so the tags must run consecutively from 1.
    	tmpc = leftcontainer.getChildCount();
    	
    	tmpc=tmpc-2;
    	
    	for (i=1;i<=tmpc;i++)	
    	{
    		LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(i);
    		//Poui le background du bouton 
    		AlphaAnimation ab = new AlphaAnimation(1.0f, alphamin);
    		ab.setDuration(1);
    		ab.setFillAfter(true);
    		mythumbview.startAnimation(ab);
    	}  	
    }

    private void showshutter()
    {
		// Flashes the current result text over the preview: shown at once, held 1.5 s, then faded
		// over 200 ms. The capture button stays disabled until the fade ends, so a second capture
		// cannot start meanwhile.
		viewpictureshotter.setVisibility(View.VISIBLE);
		viewpictureshotter.setText(afftv.getText() );

		imageButtoncamera.setEnabled(false);
		
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator());

		AlphaAnimation ab2 = new AlphaAnimation(1.0f, 0.0f);
		ab2.setDuration(200);
		ab2.setStartOffset(1500);
		animationSet.addAnimation(ab2);

		ab2.setAnimationListener(new Animation.AnimationListener() 
		{
			public void onAnimationEnd(Animation animation) 
			{
				viewpictureshotter.setVisibility(View.GONE);
				imageButtoncamera.setEnabled(true);
				viewpictureshotter.setText("");
				}
			public void onAnimationRepeat(Animation animation) 
			{
				}
			public void onAnimationStart(Animation animation) 
			{
				}
			});
		animationSet.setFillAfter(true);
		viewpictureshotter.startAnimation(animationSet);
    	
    }
   
    
    public void setfocusonthumb(int index, long temps) 
    {
    	
    	// Dims the old selection, highlights index, scrolls it to mid-screen and reconfigures the
    	// panel by thumbnail kind; temps is the fade duration in milliseconds. Both fades use
    	// fillAfter so each thumbnail keeps its final alpha.
    	LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
		
		//Poui le background du bouton 
		AlphaAnimation ab = new AlphaAnimation(1.0f, alphamin);
		ab.setDuration(temps);
		ab.setFillAfter(true);
		mythumbview.startAnimation(ab);
   
    	actualthumbselected=index;

    	
		mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);

		final int YthumbTop = mythumbview.getTop();
		final int HeightthumbBottom = mythumbview.getHeight();
		ScrollView scrollViewthumb = (ScrollView)findViewById(R.id.scrollViewthumb);
		Display display = getWindowManager().getDefaultDisplay(); 

		// Centres the thumbnail: with top 900, height 200 and a 1280 px screen, the scroll target
		// is 900 − 640 + 100 + 10 = 370.
		scrollViewthumb.smoothScrollTo(0, YthumbTop-display.getHeight()/2+ HeightthumbBottom/2-10+20);

		AlphaAnimation aa = new AlphaAnimation((float)(alphamin+0.4), 1.0f);
		aa.setDuration(temps);
		aa.setFillAfter(true);
		mythumbview.startAnimation(aa);

		LinearLayout layoutimagesurface=(LinearLayout) findViewById(R.id.layoutimagesurface);
		// Area summary, tag 7: shows the plan with all six distances and the area, and swaps the
		// capture button for mail and save.
		if(index==	indexthumbinitvolume-1)//surface regardé dans imageButtoncamera de l'image building
		{
			showshutter();
			afficheresultatsurface(afftv,totalsurface);

			layoutimagesurface.setVisibility(View.VISIBLE);
			
			ImageView mysurfaceimage=(ImageView)findViewById(R.id.imageViewsurfaceleftecran);
			mysurfaceimage.setImageResource(R.drawable.forme7_s);

			TextView textviewresultatsurface=(TextView)findViewById(R.id.textviewresultatsurface);
			// Maps the stored slots to the plan letters: a=[5], b=[0], c=[1], d=[3], e=[4], f=[2].
			textviewresultatsurface.setText("a="+affichedistance(distance[5])+"\nb="+affichedistance(distance[0])+"\nc="+affichedistance(distance[1])+"\nd="+affichedistance(distance[3])+"\ne="+affichedistance(distance[4])+"\nf="+affichedistance(distance[2])+"\nS="+affichesurface(totalsurface));

			resultview.setVisibility(View.GONE);
			imageButtoncamera.setVisibility(View.GONE);
			ImageButtonMail.setVisibility(View.VISIBLE);
			ImageButtonSave.setVisibility(View.VISIBLE);

			// The volume button is offered only before any volume thumbnails exist.
			if(nbvignettemesurevolume==0)
				imageButtonvolume.setVisibility(View.VISIBLE);
			else
				imageButtonvolume.setVisibility(View.GONE);
		}
		else if( ( index==	indexthumbinitvolume || ( index==indexthumbinitvolume +nbvignettemesurevolume -2 && choixplafond !=1) ) && volumeencours==true)//H et fin
		{
			// Base distance thumbnail 8, or the last height in the sloped-ceiling choices. The
			// height help is shown when both help flags are on, with the preview paused until
			// OnCloseDialog.
			if(appState.get_M_hauteur()==1 && appState.get_M_ALL() == 1)
	    	{
	    		if(mCamera !=null) 
	    			mCamera.stopPreview();

	    		displayAide da = new displayAide(this, this, getString(R.string.commentmesureunehauteur), "mesuredehauteur", "M_hauteur");
	    	}	

			// Thumbnail 8 is labelled as measure 7, matching the label the capture handler writes.
			afficheresultatmesuredistance(afftv,index-1,distancevolume[index-indexthumbinitvolume]);

			layoutimagesurface.setVisibility(View.INVISIBLE);
			resultview.setVisibility(View.VISIBLE);
			imageButtoncamera.setVisibility(View.VISIBLE);
			ImageButtonMail.setVisibility(View.GONE);
			ImageButtonSave.setVisibility(View.GONE);
			imageButtonvolume.setVisibility(View.GONE);
			}
		else if(index>indexthumbinitvolume && index<indexthumbinitvolume+nbvignettemesurevolume-1 && volumeencours==true)
		{
			// Height thumbnails are numbered from 1, so thumbnail 9 shows height 1.
			afficheresultatmesurehauteur(afftv,index-indexthumbinitvolume,distancevolume[index-indexthumbinitvolume]);

			layoutimagesurface.setVisibility(View.INVISIBLE);
			resultview.setVisibility(View.VISIBLE);
			imageButtoncamera.setVisibility(View.VISIBLE);
			ImageButtonMail.setVisibility(View.GONE);
			ImageButtonSave.setVisibility(View.GONE);
			imageButtonvolume.setVisibility(View.GONE);
		}
		else if(index==	indexthumbinitvolume+nbvignettemesurevolume -1 && volumeencours==true)
		{
			
			///FIN RESULTAT.
			showshutter();
			
			afficheresultatvolume(afftv,totalvolume);

			layoutimagesurface.setVisibility(View.VISIBLE);
			
			ImageView mysurfaceimage=(ImageView)findViewById(R.id.imageViewsurfaceleftecran);
			
			// Only the flat-ceiling choice updates the plan image and text with the volume line.
			if(choixplafond==1)
			{
				mysurfaceimage.setImageResource(R.drawable.forme7_1_v);

				TextView textviewresultatsurface=(TextView)findViewById(R.id.textviewresultatsurface);
				textviewresultatsurface.setText("a="+affichedistance(distance[5])+"\nb="+affichedistance(distance[0])+"\nc="+affichedistance(distance[1])+"\nd="+affichedistance(distance[3])+"\ne="+affichedistance(distance[4])+"\nf="+affichedistance(distance[2])+"\nS="+affichesurface(totalsurface)+"\nV="+affichevolume(totalvolume));
			}
			
			resultview.setVisibility(View.GONE);
			imageButtoncamera.setVisibility(View.GONE);
			
			ImageButtonMail.setVisibility(View.VISIBLE);
			ImageButtonSave.setVisibility(View.VISIBLE);
			imageButtonvolume.setVisibility(View.GONE);
			
		}
		else 
		{
			// Floor distance thumbnails 1 to 6 show the distance help when enabled, and their
			// stored value from distance[index−1].
			if(appState.get_M_distance()==1 && appState.get_M_ALL() == 1)
	    	{
	    		if(mCamera !=null)
	    			mCamera.stopPreview();
	    		displayAide da = new displayAide(this,this,  getString(R.string.commentmesureunedistance), "mesurededistance", "M_distance");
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
    
    
    public void afficheresultatmesuredistance(TextView textviewaafficher, int index,float distance)
    {
		// Zero is the not-measured marker and shows a dash placeholder; index is the number
		// printed after the label.
		if(distance==0)
			textviewaafficher.setText(getString(R.string.mesure)+" "+index+"\n"+"- - -");
		else
			textviewaafficher.setText(getString(R.string.mesure)+" "+index+"\n"+affichedistance(distance));
    }

    public void afficheresultatmesurehauteur(TextView textviewaafficher, int index,float hauteur)
    {
    	
		if(hauteur==0)
			textviewaafficher.setText(getString(R.string.hauteur)+" "+index+"\n"+"- - -");
		else
			textviewaafficher.setText(getString(R.string.hauteur)+" "+index+"\n"+affichehauteur(hauteur));
    }
 
    public void afficheresultatsurface(TextView textviewaafficher, float surface)
    {
    	
		if(surface==0)
			textviewaafficher.setText(getString(R.string.surface)+"\n"+"- - -");
		else
			textviewaafficher.setText(getString(R.string.surface)+"\n"+affichesurface(surface));
    }
 
    public void afficheresultatvolume(TextView textviewaafficher, float volume)
    {
    	
		if(volume==0)
			textviewaafficher.setText(getString(R.string.volume)+"\n"+"- - -");
		else
			textviewaafficher.setText(getString(R.string.volume)+"\n"+affichevolume(volume));
    }
    
    public static int getScreenOrientation(Display display )
    {
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        // Classifies by the display's current width and height: equal is square, narrower than
        // tall is portrait, otherwise landscape.
        if(display.getWidth()==display.getHeight())//height==width
            orientation = Configuration.ORIENTATION_SQUARE;
        else
        {
            if(display.getWidth() < display.getHeight())//height>width
                orientation = Configuration.ORIENTATION_PORTRAIT;
            else
                orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return orientation;
    }

    
    
    @Override
    public void onSensorChanged( SensorEvent sensorEvent )
    {
    	
			// Three ways to get orientation, chosen by the available sensors: the accelerometer
			// with the fixed MAG vector when no magnetometer exists, the rotation vector, or the
			// latest accelerometer and magnetometer pair. Each feeds lowPass, and the smoothed
			// roll then gives the live reading.
			synchronized( this )
			{
				if (sensor_m_field == false && sensor_acc == true)
				{

					// Uses the event values as gravity and MAG as the field, so only tilt, not
					// heading, is meaningful here.
					SensorManager.getRotationMatrix(outR, I, sensorEvent.values, MAG);
					
					//remap to camera's point-of-view
			        if (remapCoordinates == true) 
			        {
			        	SensorManager.remapCoordinateSystem(outR, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
			        }

			        
			        SensorManager.getOrientation( outR, LOC );
					
					
			        
					orientationmoyenne= lowPass( LOC, orientationmoyenne );
				}
				else if( sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR )
				{

					// The 16-element form gives a 4×4 matrix, which getOrientation accepts.
					float[] rotationMatrix = new float[16];

			        SensorManager.getRotationMatrixFromVector( rotationMatrix, sensorEvent.values );
			        //remap to camera's point-of-view
			        if (remapCoordinates == true) 
			        {
			        	SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);

			        }
			        
			        float[] orientationsValues = new float[3];
			        SensorManager.getOrientation( rotationMatrix, orientationsValues );

			        orientationmoyenne= lowPass( orientationsValues, orientationmoyenne );
				}
				else
				{
					//1er ancien algorithme sur 2 ou 3 capteurs
					
					 if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			               System.arraycopy(sensorEvent.values, 0, mLastAccelerometer, 0, sensorEvent.values.length);
			               mLastAccelerometerSet = true;
			           } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			               System.arraycopy(sensorEvent.values, 0, mLastMagnetometer, 0, sensorEvent.values.length);
			               mLastMagnetometerSet = true;
			           }
			           // Nothing is computed until both sensors have reported at least once.
			           if (mLastAccelerometerSet && mLastMagnetometerSet) {
			        	   SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
			               SensorManager.getOrientation(mR, mOrientation);
			               // Swaps pitch and roll with the roll sign flipped, so this path fills
			               // the same slots as the others: slot 1 becomes minus the original roll
			               // and slot 2 the original pitch.
			               float tmpr=mOrientation[1];//pour la face arriere mettre 1
			               mOrientation[1]=0-mOrientation[2];
			               mOrientation[2]=tmpr;//inversé roll et pitch
			     			orientationmoyenne= lowPass( mOrientation, orientationmoyenne );
			           }

				}
					
				// Updates the reading on accelerometer or rotation-vector events, or on any event
				// once both raw sensors have reported.
				if( ( sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER || sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR || (mLastAccelerometerSet ==true && mLastMagnetometerSet == true) ) && orientationmoyenne != null)
				{
					
					// Pitch in degrees plus the X calibration positions the on-screen circle.
					double horizontaloffset=-Math.toDegrees(orientationmoyenne[1]);
					horizontaloffset+=  appState.getcalibrationX();
					myviewcircle.setoffsetXcircle(horizontaloffset);
			        
			        // Roll in degrees plus the Y calibration, converted back to radians as phi,
			        // drives both distance formulas.
			        double roll=-Math.toDegrees(orientationmoyenne[2]);
			        roll+=  appState.getcalibrationY();	
			        double phi=Math.PI*roll/180;

					// The height formula applies to thumbnail 9 with a flat ceiling; thumbnails up
					// to 8 use the floor-distance formula. The volume result thumbnail, 10, leaves
					// distancemoyenne unchanged.
					if(actualthumbselected>indexthumbinitvolume && 
							(actualthumbselected!= indexthumbinitvolume+nbvignettemesurevolume -2 || volumeencours!=true || choixplafond==1)
							
						)//on commence à 9 
					{
						if(	actualthumbselected>indexthumbinitvolume && actualthumbselected<indexthumbinitvolume+nbvignettemesurevolume-1
								)
						{
							float myhauteur=(float) appState.gethauteurmetre();
							// Height is the base distance times tan(phi − 90°) plus the user's
							// height. For example, roll 120°, base 3 m and height 1.85 m give
							// 3·tan 30° + 1.85 ≈ 3.58 m.
							distancemoyenne=(float)(distancevolume[0]*Math.tan(phi-Math.PI/2)+myhauteur);
			
							if(roll>0 && distancemoyenne>0 )
								resultview.setText(affichedistance1f(distancemoyenne));
							else
							{
								distancemoyenne=0;
								resultview.setText("- - -");
							}
						}
					}
					else
					{
						// Distance is (height − vertical offset)·tan(phi) plus the horizontal
						// offset. For example, (1.85 − 0.30)·tan 60° + 0.50 ≈ 1.55·1.732 + 0.50 ≈
						// 3.18 m.
						distancemoyenne=(float)((appState.gethauteurmetre()-appState.getoffsetverticalmetre())*Math.tan(phi));

						distancemoyenne+=appState.getoffsethorizontalmetre();

						if(distancemoyenne>0)
							resultview.setText(affichedistance1f(distancemoyenne));
						else
						{
							distancemoyenne=0;
							resultview.setText("- - -");
						}
					}
				}

			}

    }
    
    protected float[] lowPass(float[] inputarray, float[] outputarray ) 
	{
		// Exponential moving average computed in place in outputarray, which is returned. With
		// weight 0.2, a previous value of 0 and input 1 give 0.2, then 0.36 on the next equal
		// input. With a null output, the input array itself is returned and becomes the new
		// average.
		if ( outputarray != null )
		{

			for ( int i = 0; i < inputarray.length; i++ )
			{
				outputarray[i] += ALPHA_AVERAGE * (inputarray[i] -outputarray[i]);
			}
			inputarray = outputarray;
		}

		return inputarray;
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) 
	{
	}

	
	private void displaychangeoffsetvertical()
	{
		// Each settings dialog pauses the camera preview; OnCloseDialog restarts it.
		if(mCamera !=null) 
			mCamera.stopPreview();
		
		AlertDialog ad = new displayChangeOffsetvertical(
				this, this,this.offsetverticalText, this.appState);
		ad.show();
	}
	
	
	private void displaychangetaille()
	{
		if(mCamera !=null) 
			mCamera.stopPreview();
		
		AlertDialog ad = new displayChangeTaille(
				this, this, this.mahauteur, this.appState);
		ad.show();
	}
	   
	
	private void displaychangeoffset()
	{
		if(mCamera !=null) 
			mCamera.stopPreview();
		 AlertDialog ad = new displaychangeoffset(
				this, this,this.offsethorizontalText, this.appState);
		 ad.show();
				
	
	}
	   
	
	
    public void OnCloseDialog(int typededialog,String myhelpid, int value)
    {
    	// Restarts the preview paused by the dialogs and help screens. For dialog type 1 it also
    	// shows a toast and stores value in the help flag named by myhelpid; other types only
    	// restart the preview.
    	if(mCamera !=null) 
			mCamera.startPreview();
    	
    	if(typededialog==1)
    	{
    		//alert
    		Toast.makeText(getApplicationContext(), getString(R.string.reactivationdelaide), Toast.LENGTH_LONG).show();
    		if(myhelpid=="M_ALL")
    			appState.set_M_ALL(value);
    		else if(myhelpid=="M_distance")
    			appState.set_M_distance(value);
    		else if(myhelpid=="M_hauteur")
    			appState.set_M_hauteur(value);
    		
    		return;
    	}
   
    	
    }

//////////END MESSURE  
 
}
