/*
 * Runs a camera-overlay measuring screen. Each orientation sensor event is smoothed by lowPass and
 * turned into a tilt angle. That tilt, with the stored user height and two offsets, gives a live
 * ground distance, or in the volume stage a height, shown over the camera preview. A vertical
 * strip of tagged thumbnails drives the flow: setfocusonthumb records the selected tag and
 * switches the panels, and the capture button copies the live value into that tag's slot,
 * recomputes surface and volume, and moves focus to the next empty slot. The height and offsets
 * live in the Global application object, are loaded from preferences in onCreate and saved in
 * onStop, while the camera is opened in onResume and released in onPause.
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
 * Listens to sensor events itself and implements OnCloseDialog so the settings and help dialogs
 * can report back. Fields are declared in two places in the class, and all handlers below share
 * them.
 */
public class mesuresurfaceforme6 extends Activity implements SensorEventListener, MyDialogListener {
	
	private Preview mPreview;
    Camera mCamera;
    
    /**
     * Preview states. onResume sets mPreviewState to K_STATE_PREVIEW once the camera has been
     * reopened.
     */
    protected static final int K_STATE_FROZEN = 0;
    protected static final int K_STATE_PREVIEW = 1;
    
    int mPreviewState;
    int cameraCurrentlyLocked;
    
    private FrameLayout fmyviewcircle;
    
    int numberOfCameras;
    int defaultCameraId;
    
    int CHOIXPLAFONDACTIVITY = 5;
    
    Global appState;
    
    TextView afftv;
    TextView resultview;
    
    ImageButton captureButton;
    ImageButton saveButton;
    ImageButton mailButton;
    LinearLayout leftcontainer;
    
    SeekBar mseek;
    SeekBar mseek2;
    
    Uri screenshotUri = null;
    
    /**
     * Tag of the thumbnail that has focus. Tags 1 to 5 are surface distances, 6 is the surface
     * result, 7 and up are the volume stage. It starts at 1 and is changed only through
     * setfocusonthumb.
     */
    int actualthumbselected = 1;
    /**
     * Alpha given to thumbnails that are not selected. The selected one fades from alphamin + 0.4
     * up to full opacity.
     */
    float alphamin = 0.3f;
    float scalescreendensity;
    private sampleDistance myviewcircle;
    
    
    /**
     * Smoothed orientation in radians (azimuth, pitch, roll order as filled by
     * SensorManager.getOrientation). lowPass updates this array in place on every usable sensor
     * event.
     */
    float[] orientationmoyenne = { 0.0f, 0.0f, 0.0f };
    
    private SensorManager sensorManager = null;
    
    TextView mahauteur;
    TextView offsethorizontalText;
    TextView offsetverticalText;
    
   
    /**
     * Slots 0 to 4 hold the five surface distances in metres. A value of 0 means "not yet
     * measured", and the focus logic uses that to find the next slot to fill.
     */
    float[] distance;
    /**
     * Volume-stage measurements, indexed by tag minus indexthumbinitvolume. It is allocated only
     * when the volume button starts the volume stage.
     */
    float[] distancevolume;
    float totalsurface = 0.0f;
    float totalvolume = 0.0f;
    /**
     * Tag of the first volume thumbnail. The surface result thumbnail is always one less, tag 6.
     */
    int indexthumbinitvolume = 7;
    /**
     * Number of surface thumbnails, counting the result thumbnail. Tags 1 to 5 take measurements
     * and tag 6 shows the surface.
     */
    int nombredemesureaprendrepoursurface = 6;
    
    
    /**
     * Ceiling type used by the volume formulas and drawable names. Only value 1 is assigned in
     * this class, which gives three volume thumbnails.
     */
    int choixplafond = 1;
    
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    
    /**
     * Fixed geomagnetic vector handed to getRotationMatrix when no magnetometer exists, so pitch
     * and roll come from gravity alone.
     */
    private final float[] MAG = { 1.0f, 1.0f, 1.0f };
    private final float[] I = new float[16];
    
    private final float[] outR = new float[16];
    private final float[] LOC = new float[3];
    
    /**
     * Set in onResume from the device's sensor list. They decide which sensors are registered and
     * which branch onSensorChanged takes.
     */
    boolean sensor_rotation = false;
    boolean sensor_acc = false;
    boolean sensor_m_field = false;
    
    /**
     * True once the volume stage has begun. Volume captures and volume focus branches are ignored
     * until then.
     */
    boolean volumeencours;
    /**
     * Count of volume thumbnails, including the result one. It stays 0 until the volume stage
     * starts, and onWindowFocusChanged uses 0 to mean "surface stage".
     */
    int nbvignettemesurevolume = 0;
    
    /**
     * True when the screen orientation and rotation together show a landscape-natural device.
     * Rotation matrices are then remapped so pitch and roll keep the same meaning.
     */
    boolean remapCoordinates;
    
    /**
     * Smoothing weight for lowPass. onResume sets it to 0.7 for the rotation-vector sensor and to
     * 0.07 for the accelerometer/magnetometer path.
     */
    float ALPHA_AVERAGE = 0.2f; // Low Pass Filter parameter
    /**
     * Latest live measurement in metres, written by onSensorChanged and copied into a slot when
     * the capture button is pressed. A value of 0 means no valid reading.
     */
    float distancemoyenne = 0.0f;
   
    /**
     * Stops sensor updates and saves the height and both offsets from appState, so the next
     * onCreate restores them.
     */
    protected void onStop() {
        // Unregister listeners
    	sensorManager.unregisterListener(this);
    	
        // Activity-private preferences; onCreate reads the same keys "taille", "offsethorizontal"
        // and "offsetvertical".
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        // Commit the edits!
        SharedPreferences.Editor editor = settings.edit();
		editor.putFloat("taille", (float) appState.gethauteurmetre());
		editor.putFloat("offsethorizontal", (float) appState.getoffsethorizontalmetre());
		editor.putFloat("offsetvertical", (float) appState.getoffsetverticalmetre());
		editor.commit();
    
    	  super.onStop();
    }
    
    /**
     * Reopens the camera and re-registers sensors every time the activity comes to the front,
     * because onPause releases the camera and onStop unregisters the listener.
     */
    @Override
    protected void onResume() 
    {
       super.onResume();
       
       // Releases any camera still held before opening a new one. The camera cannot be opened
       // twice.
       if (mCamera != null) {
			mCamera.stopPreview();
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}

		// Camera.open() returns the first back-facing camera or null. startPreview runs only when
		// a camera was obtained.
		mCamera = Camera.open();
		mPreview.setCamera(mCamera);
		if (mCamera != null) mCamera.startPreview();
       
       mPreviewState = K_STATE_PREVIEW;
       
   	   sensor_rotation = false;
  	   sensor_acc = false;
  	   sensor_m_field = false;
  	   // Scans every sensor to find whether rotation vector, accelerometer and magnetometer exist.
  	   // The flags are reset first so a stale true cannot remain.
  	   List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
  	   for (int i = 0; i < deviceSensors.size(); i++) {
  	    if (deviceSensors.get(i).getType() == Sensor.TYPE_ROTATION_VECTOR) {
  	     sensor_rotation = true;
  	    }
  	    if (deviceSensors.get(i).getType() == Sensor.TYPE_ACCELEROMETER) {
 	     sensor_acc = true;
 	    }
  	    if (deviceSensors.get(i).getType() == Sensor.TYPE_MAGNETIC_FIELD) {
 	     sensor_m_field = true;
 	    }
  	   }
  	   
   	  // The rotation vector is preferred and is smoothed lightly (0.7 follows new samples
   	  // closely). Without it, accelerometer and magnetometer are registered separately and
   	  // smoothed heavily (0.07), since their raw orientation is noisier.
   	  if (sensor_rotation == true)
  	  {
  		 ALPHA_AVERAGE = 0.7f;
  		 sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);  
  	  }
  	  else
  	  {
  		 ALPHA_AVERAGE = 0.07f;
  		 
  		 if (sensor_acc == true)
  			 sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
  		 if (sensor_m_field == true)
  			 sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
  	  }
  	   
    }
    
    
    /**
     * Releases the camera so other apps can use it. The preview's camera reference is cleared
     * first so it no longer uses the released object.
     */
    @Override
    protected void onPause() {
       super.onPause();
       if(mCamera != null) {
       mPreview.setCamera(null);
       mCamera.release();
       mCamera = null;
       }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen in order: sensor manager, layout, rotation remap flag, preview,
        // overlay circle, settings rows, capture and result buttons, then the thumbnail strip. The
        // strip must exist before initfocusthumb and the first setfocusonthumb call.
        super.onCreate(savedInstanceState);
        
        sensorManager = ( SensorManager ) getSystemService( SENSOR_SERVICE );
        
        setContentView(R.layout.mesuresurfaceforme);
        
        
        //for demo
        TextView textViewdemo = (TextView) findViewById(R.id.textViewdemo);
        // The demo label opens the store page given by the market URI with ACTION_VIEW.
        textViewdemo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.setData(Uri.parse("market://details?id=fr.welnora.msv"));
		        startActivity(intent);
		       }});
        
        //traitement de la rotation
        WindowManager mwindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display_or = mwindowManager.getDefaultDisplay();

        int orientation = getScreenOrientation(display_or);
        int rotation = display_or.getRotation();
        // getScreenOrientation compares width and height, and the rotation tells how far the
        // screen is turned from natural. Landscape at 0/180 or portrait at 90/270 both mean the
        // natural orientation is landscape.
        remapCoordinates = ( orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_0 ) ||
                ( orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_180 ) ||
                ( orientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_90 ) ||
                ( orientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_270 );
        
        // The application object holds the height, offsets, calibration, units and help flags
        // shared with the dialogs.
        appState = ((Global)getApplicationContext());
        
        scalescreendensity = getResources().getDisplayMetrics().density; 
        
        //initialisation du préfèrence
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        
        mPreview = new Preview(this);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(mPreview);
       
        resultview = (TextView) findViewById(R.id.textViewresultatdistance);
        
        myviewcircle = new sampleDistance(this, null);

        fmyviewcircle = (FrameLayout) findViewById(R.id.viewcercle);
        fmyviewcircle.addView(myviewcircle);
        
        
        mahauteur = (TextView) findViewById(R.id.mahauteur);
        
        LinearLayout layoutboutontaille = (LinearLayout) findViewById(R.id.layoutboutontaille);
        layoutboutontaille.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displaychangetaille();     
			}
		});
  
        // Defaults apply on first run: 1.85 m height, 0.5 m horizontal offset and 0.3 m vertical
        // offset.
        double taille = settings.getFloat("taille", 1.85f);
        appState.sethauteurmetre(taille);
        mahauteur.setText(appState.affichehauteur(appState.gethauteurmetre(),false));
        
        offsethorizontalText = (TextView) findViewById(R.id.offsethorizontal);
    	LinearLayout layoutboutonoffset = (LinearLayout) findViewById(R.id.layoutboutonoffsethorizontal);
		layoutboutonoffset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displaychangeoffset();                
			}
		});
		
		offsetverticalText = (TextView) findViewById(R.id.offsetvertical);
    	LinearLayout layoutboutonoffsetvertical = (LinearLayout) findViewById(R.id.layoutboutonoffsetvertical);
		layoutboutonoffsetvertical.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displaychangeoffsetvertical();                
			}
		});
		
		double offsethorizontaltmp = settings.getFloat("offsethorizontal", 0.5f);
		appState.setoffsethorizontalmetre(offsethorizontaltmp);
        offsethorizontalText.setText(appState.afficheoffsethorizontal(appState.getoffsethorizontalmetre(),false));
        
		double offsetverticaltmp = settings.getFloat("offsetvertical", 0.3f);
		appState.setoffsetverticalmetre(offsetverticaltmp);
        offsetverticalText.setText(appState.afficheoffsetvertical(appState.getoffsetverticalmetre(),false));
		
		afftv = (TextView) findViewById(R.id.textViewaffichemesuretop);
		
		// Ten slots are allocated but only indices 0 to 4 are used. Java zero-fills the array, so
		// every slot starts as unmeasured.
		distance = new float[10];
		distance[0] = 0.0f;
		distance[1] = 0.0f;
		
		volumeencours = false;
	
        imageButtoncamera = (ImageButton) findViewById(R.id.imageButtoncamera);
        imageButtoncamera.setVisibility(View.VISIBLE);
        // Capture handler. For tags 1 to 5 it stores a surface distance; for volume tags 7 and 8
        // it stores a volume measurement. Tag 6, tag 9 and any tag outside these ranges change
        // nothing.
        imageButtoncamera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(actualthumbselected < nombredemesureaprendrepoursurface)
				{
					// Enforces ordering. Measurement 2 must be at least measurement 1, 4 at least
					// 3, and 5 at least 4, because the surface formula subtracts those pairs. A
					// smaller reading is rejected with a toast and nothing is stored.
					if((actualthumbselected==2 && distancemoyenne<distance[0]) || ( actualthumbselected==4 && distancemoyenne<distance[2] ) || ( actualthumbselected==5 && distancemoyenne<distance[3] ))
					{

						 Toast.makeText(getApplicationContext(), getString(R.string.d2pluspetitqued1), Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Slot index is tag minus one, so tag 3 writes distance[2]. The same value
						// is then written to the big result label and to the thumbnail's text
						// view, which has the tag as its id.
						distance[actualthumbselected-1] = distancemoyenne;
						afficheresultatmesuredistance(afftv,actualthumbselected,distancemoyenne);
						LinearLayout mythumbview= (LinearLayout)leftcontainer.findViewWithTag(actualthumbselected);
						TextView thumbtextview = (TextView)mythumbview.findViewById(actualthumbselected);
						afficheresultatmesuredistance(thumbtextview,actualthumbselected,distancemoyenne);
					
						showshutter();
					
						// Area of the shape from the five slots. Only the last product is halved,
						// because / binds tighter than -. Example: d0=2, d1=5, d2=1, d3=3, d4=6
						// gives 6*5 - 3*3 - (3*2)/2 = 30 - 9 - 3 = 18. Unset slots are 0, so
						// partial results can appear.
						totalsurface = distance[4]*distance[1]-((distance[1]-distance[0])*(distance[4]-distance[3]))-((distance[1]-distance[0])*(distance[3]-distance[2]))/2.0f;
					
						LinearLayout mythumbviewsurface = (LinearLayout)leftcontainer.findViewWithTag(indexthumbinitvolume-1);
						TextView thumbtextviewsurface = (TextView)mythumbviewsurface.findViewById(indexthumbinitvolume-1);
						afficheresultatsurface(thumbtextviewsurface,totalsurface);

						// Moves focus to the first slot still at 0 in order 0 to 4, or to the
						// surface result thumbnail (tag 6) once all five are filled.
						if(distance[0]==0.f)
							setfocusonthumb(1,300);
						else if(distance[1]==0.f)
							setfocusonthumb(2,300);
						else if(distance[2]==0.f)
							setfocusonthumb(3,300);
						else if(distance[3]==0.f)
							setfocusonthumb(4,300);
						else if(distance[4]==0.f)
							setfocusonthumb(5,300);
						else
							setfocusonthumb(nombredemesureaprendrepoursurface,300);
					}
				}
				else
				{
					// Volume capture: only tags strictly between 6 and 6 + nbvignettemesurevolume
					// are accepted. With three volume thumbnails that means tags 7 and 8.
					if(actualthumbselected > indexthumbinitvolume-1 && actualthumbselected < indexthumbinitvolume+nbvignettemesurevolume-1  && volumeencours)
					{
						if(actualthumbselected==indexthumbinitvolume)
						{
							// Tag 7 stores the ground distance into distancevolume[0]. It is
							// labelled as measurement 6, one less than the tag.
							distancevolume[actualthumbselected-indexthumbinitvolume] = distancemoyenne;
							afficheresultatmesuredistance(afftv,actualthumbselected-1, distancevolume[actualthumbselected-indexthumbinitvolume]);
							showshutter();
						}
						else
						{
							// The second-to-last volume thumbnail (tag 8 when there are three)
							// stores distancevolume[1]. In height mode onSensorChanged computes
							// that value from distancevolume[0].
							if(actualthumbselected==(indexthumbinitvolume+nbvignettemesurevolume-2) && volumeencours)
							{
								distancevolume[actualthumbselected-indexthumbinitvolume] = distancemoyenne;
								afficheresultatmesuredistance(afftv,actualthumbselected-1, distancevolume[actualthumbselected-indexthumbinitvolume]);
								showshutter();
							}
							else
							{
								// Middle height thumbnails, present only with more than three
								// volume thumbnails, must not be lower than distancevolume[1]. A
								// lower reading shows a toast, and the return skips the
								// recalculation below.
								if((choixplafond==2 || choixplafond==3) && (actualthumbselected==indexthumbinitvolume+nbvignettemesurevolume-3) && (distancemoyenne<distancevolume[1]))
								{
									 Toast.makeText(getApplicationContext(), getString(R.string.h2pluspetitqueh1), Toast.LENGTH_SHORT).show();
									 return;
								}
								else
								{
									distancevolume[actualthumbselected-indexthumbinitvolume] = distancemoyenne;
									afficheresultatmesurehauteur(afftv,actualthumbselected-1-3, distancevolume[actualthumbselected-indexthumbinitvolume]);
									showshutter();
								}
							}
							
						}
						LinearLayout mythumbview= (LinearLayout)leftcontainer.findViewWithTag(actualthumbselected);
						TextView thumbtextview = (TextView)mythumbview.findViewById(actualthumbselected);
						
						afficheresultatmesuredistance(thumbtextview,actualthumbselected-1, distancevolume[actualthumbselected-indexthumbinitvolume]);
						
						// Ceiling type 1 is a flat box: volume = height x surface. Example: height
						// 2.5 m and surface 18 m2 give 45. Types 2 and 3 add a term from the extra
						// height difference; any other type gives 0.
						if(choixplafond==1)
							totalvolume = distancevolume[1]*totalsurface;
						else
						{
							if((choixplafond==2) || (choixplafond==3))
								totalvolume = distancevolume[1]*totalsurface + distancevolume[3]*((distancevolume[2]-distancevolume[1])/2.0f)*distancevolume[0];
							else
								totalvolume = 0.0f;
						}
						
						LinearLayout mythumbviewvolume = (LinearLayout)leftcontainer.findViewWithTag(indexthumbinitvolume+nbvignettemesurevolume-1);
						TextView thumbtextviewvolume = (TextView)mythumbviewvolume.findViewById(indexthumbinitvolume+nbvignettemesurevolume-1);
						
						afficheresultatvolume(thumbtextviewvolume,totalvolume);
						
						
						// With ceiling type 1 a nonzero volume jumps to the result thumbnail.
						// Otherwise focus goes to whichever of tag 7 or 8 is still unmeasured.
						if(choixplafond==1)
						{
							if(totalvolume != 0.0f)
								setfocusonthumb(indexthumbinitvolume-1+nbvignettemesurevolume,300);
							else 
								if(distancevolume[0]==0.f)
									setfocusonthumb(indexthumbinitvolume,300);
								else if(distancevolume[1]==0.f)
									setfocusonthumb(indexthumbinitvolume+1,300);
						}
						else
						{
							if((choixplafond==2) || (choixplafond==3))
							{
								if(distancevolume[0]==0.f)
									setfocusonthumb(indexthumbinitvolume,300);
								else if(distancevolume[1]==0.f)
									setfocusonthumb(indexthumbinitvolume+1,300);
								else if(distancevolume[2]==0.f)
									setfocusonthumb(indexthumbinitvolume+2,300);	
								else if(distancevolume[3]==0.f)
									setfocusonthumb(indexthumbinitvolume+3,300);
								else if(totalvolume != 0.0f)
									setfocusonthumb(indexthumbinitvolume-1+nbvignettemesurevolume,300);
							}
							else
								totalvolume = 0.0f;
						}
					}
				}
			}});
        
        ImageView imageViewhome = (ImageView) findViewById(R.id.imageViewhome);
        // Home icon closes this activity.
        imageViewhome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}});
        
        //Personnalisation d'aide
        ImageView buttonhelp = (ImageView) findViewById(R.id.imageViewhelp);
        buttonhelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
  				
  				Intent myIntent;
  				
  		        // The help activity is chosen by the language code of the current locale. Any
  		        // other code falls back to help.class.
  		        String locale = getResources().getConfiguration().locale.getLanguage();
  		        if ( locale.equals("en")){
  		    	   myIntent = new Intent(v.getContext(), helpeng.class);
                } else if ( locale.equals("fr") ){
                	myIntent = new Intent(v.getContext(), help.class);
                } else if ( locale.equals("es") ){
                	myIntent = new Intent(v.getContext(), helpes.class);
                } else if ( locale.equals("pt") ){
                	myIntent = new Intent(v.getContext(), helppt.class);
                } else if ( locale.equals("pt-PT") ){
                	myIntent = new Intent(v.getContext(), helppt.class);
                } else if ( locale.equals("de") ){
                	myIntent = new Intent(v.getContext(), helpde.class);
                } else if ( locale.equals("it") ){
                	myIntent = new Intent(v.getContext(), helpit.class);
                } else {
                	myIntent = new Intent(v.getContext(), help.class);
                }
  				
  		        startActivityForResult(myIntent, 0);
  		}});
        
        
        layoutimagesurface = (LinearLayout) findViewById(R.id.layoutimagesurface);
        layoutimagesurface.setVisibility(View.INVISIBLE);
        
        ImageButtonMail = (ImageButton) findViewById(R.id.ImageButtonMail);
        ImageButtonMail.setVisibility(View.GONE);
        
        // Renders the result panel to a bitmap and writes it as JPEG at quality 100 to Plan.JPG in
        // the external storage root, overwriting any previous file. It then offers that file to
        // any app handling ACTION_SEND. If writing fails, a toast shows the exception and nothing
        // is sent.
        ImageButtonMail.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
		    	
		    	Bitmap bitmap = getBitmapFromView(layoutimagesurface); 
		    	
		    	File file;
		    	
		    	//enregistrement d'un fichier
		        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		    	file = new File(extStorageDirectory, "Plan.JPG");
		    	
		    		    	
		    	OutputStream outStream = null;
		    	try {
	    		outStream = new FileOutputStream(file);
	    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
	    		outStream.flush();
	    		outStream.close();
		    	}
		    	catch(Exception e) {
		    		Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		    		return;
		    	}
		    	
		    	Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Plan.JPG"));

		    	
		    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    	emailIntent.setType("text/plain");
		    	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"");
		    	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,"");
		    	emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		    	startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		    }});
        
        
        
        ImageButtonSave = (ImageButton) findViewById(R.id.ImageButtonSave);
        ImageButtonSave.setVisibility(View.GONE);
        // Saves the rendered result panel into the device gallery through MediaStore, with an
        // empty title and a one-space description.
        ImageButtonSave.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    					
	    		Bitmap bitmap = getBitmapFromView(layoutimagesurface); 
			   	MediaStore.Images.Media.insertImage(getContentResolver(), bitmap,""," ");

			    Toast.makeText(getApplicationContext(), getString(R.string.saveplan), Toast.LENGTH_SHORT).show();
		    }});
        
        imageButtonvolume = (ImageButton) findViewById(R.id.ImageButtonvolume);
        imageButtonvolume.setVisibility(View.GONE);
        // Starts the volume stage, but only once a positive surface exists. It builds the volume
        // thumbnails after the surface ones, marks the stage active, and focuses the first volume
        // thumbnail.
        imageButtonvolume.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		if(totalsurface > 0.0f)
            	{
                	// The ceiling type is reset to 1, so the count comes out as 3: tag 7
                	// (distance), tag 8 (height), tag 9 (volume result).
                	choixplafond = 1;
                	nbvignettemesurevolume = 0;
                	if(choixplafond==1)
            		{
                		nbvignettemesurevolume = 3;
            		}
                	if(choixplafond==2)
                		nbvignettemesurevolume = 5;
                	if(choixplafond==3)
                		nbvignettemesurevolume = 5;
              
                	// New zeroed measurement array, so a restarted volume stage begins empty.
                	distancevolume = new float[10];
                	distancevolume[0] = 0.0f;
                	distancevolume[1] = 0.0f;
                	distancevolume[2] = 0.0f;
                	distancevolume[3] = 0.0f;
                	totalvolume = 0.0f;
                	// The trailing spacer (tag 99) is removed so the new thumbnails follow the
                	// surface ones. It is then re-added at the end.
                	leftcontainer.removeView(leftcontainer.findViewWithTag(99));
        	
                	//creation des vignettes pour la mesure des volumes
                	for(int i=1;i < nbvignettemesurevolume;i++)
                	{
                		// Measurement thumbnails use drawables named plafondforme<type>_<i>, and
                		// the result thumbnail uses plafondforme6_<type>_<n>. Each tag is i + 6,
                		// giving tags 7 and 8, then 9.
                		creer_vignette_left_volume(i,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme"+choixplafond+"_");
                	}
                	
                	creer_vignette_left_volume(nbvignettemesurevolume,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme6_"+choixplafond+"_");
                
                	//creation d'une vignette vide en fin de scroll
                	Display display = getWindowManager().getDefaultDisplay(); 
                
                	int heightscreen = display.getHeight();
                
                	LinearLayout thumbview = new LinearLayout(getBaseContext());
	
                	// Half-screen-high empty view, so the last thumbnail can still be scrolled to
                	// the vertical centre.
                	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(120,heightscreen/2);
	            	thumbview.setLayoutParams(layoutParams);
	            	thumbview.setOrientation(LinearLayout.VERTICAL);
	            	thumbview.setTag(99);
	            	leftcontainer.addView(thumbview);

	            	// Dims all thumbnails, including the new ones, before the selected one is
	            	// highlighted.
	            	initfocusthumb();
	            
                	firstlancement = true;
                	volumeencours = true;
	    	    	

        			// focus the first volume thumbnail after a short delay
        			Handler handler = new Handler();
        			// After 500 ms the focus callback is invoked by hand. With firstlancement true
        			// and nbvignettemesurevolume nonzero it selects tag 7; the delay lets the new
        			// views get laid out before their position is used for scrolling.
        			handler.postDelayed(new Runnable()
        			      {
        			              public void run()
        			              {
        			            	  onWindowFocusChanged(true);
        			              }
        			       }, 500);
            	}
        	} });
        
        // Screen height in pixels, used to size the leading and trailing spacers to half a screen
        // each.
        int heightscreen = getWindowManager().getDefaultDisplay().getHeight();
        
        leftcontainer = (LinearLayout) findViewById(R.id.leftcontenair);
        //creation d'une vignette vide en debut de scroll
        LinearLayout thumbview = new LinearLayout(this);
    	// Leading spacer with tag 0, so thumbnail 1 can be centred. initfocusthumb subtracts the
    	// two spacers from the child count.
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(120,heightscreen/2);
    	thumbview.setLayoutParams(layoutParams);
    	thumbview.setOrientation(LinearLayout.VERTICAL);
    	thumbview.setTag(0);
    	leftcontainer.addView(thumbview);
    	// Creates thumbnails tagged 1 to 6 using drawables forme6_1 to forme6_6.
    	for(int i=1;i <= nombredemesureaprendrepoursurface;i++)
    	{
    		creer_vignette_left_surface(i,"forme6_");
    	}
    	//creation d'une vignette vide en fin de scroll
    	LinearLayout thumbview1 = new LinearLayout(this);
    	LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(120,heightscreen/2);
    	thumbview1.setLayoutParams(layoutParams1);
    	thumbview1.setOrientation(LinearLayout.VERTICAL);
    	thumbview1.setTag(99);
    	leftcontainer.addView(thumbview1);
    	viewpictureshotter = (TextView) findViewById(R.id.viewpictureshotter);
    	viewpictureshotter.setVisibility(View.GONE);
    	viewpictureshotter.setText("");
    	// Selection starts on measurement 1. The actual highlight waits for onWindowFocusChanged,
    	// because views have no position before layout.
    	actualthumbselected = 1;
    	initfocusthumb();
    	firstlancement = true;
    }
    
    /**
     * Adds one surface thumbnail: a two-line result text over a clickable shape image. The
     * wrapper, the text and the image all carry tag i, and the text also has id i, which is how
     * the capture handler finds and updates it.
     */
    private void creer_vignette_left_surface( int i,String nameofdrawable){
    	int width_left_scroll =  (int) (120*scalescreendensity);
    	int height_left_scroll_text = (int) (35*scalescreendensity);
    	
    	LinearLayout thumbview = new LinearLayout(this);
    	
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width_left_scroll,LinearLayout.LayoutParams.WRAP_CONTENT);
    	thumbview.setLayoutParams(layoutParams);
    	thumbview.setOrientation(LinearLayout.VERTICAL);
    	thumbview.setTag(i);
    	
    	
    	//text view des resultats
    	TextView textview = new TextView(this);
    	textview.setTag(i);
    	textview.setId(i);
    	
    	LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width_left_scroll,height_left_scroll_text);
    	textview.setLayoutParams(layoutParams2);
    	textview.setLines(2);
    	textview.setGravity(Gravity.CENTER_HORIZONTAL);
    	if(i==nombredemesureaprendrepoursurface)
    		afficheresultatsurface(textview, 0.0f);	
    	else
    		afficheresultatmesuredistance(textview, i, 0.0f);	
    	thumbview.addView(textview);
    	
    	
    	
    	
    	//creation des ImageView
    	ImageView imageView = new ImageView(this);
    	imageView.setTag(i);
    	
    	// Drawable resolved by name, such as forme6_ plus 3 giving forme6_3. getIdentifier returns
    	// 0 when no such drawable exists.
    	int drawableResourceId = this.getResources().getIdentifier(nameofdrawable+i, "drawable", this.getPackageName());

    	
    	imageView.setImageResource(drawableResourceId);
    	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	
    	LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width_left_scroll,width_left_scroll);
    	
    	imageView.setLayoutParams(layoutParams3);

    	
    	// Get the scale being used 
    	float scale = getResources().getDisplayMetrics().density;
    	// Convert the padding 
    	int mPaddingInPixels = (int) (10*scale + 0.5f);
    	// Padding is 10 dp rounded to pixels plus 5 px. At density 2.0: (int)(20 + 0.5) = 20, plus
    	// 5 = 25 px.
    	mPaddingInPixels+=5;
    	imageView.setPadding(mPaddingInPixels, 0, mPaddingInPixels, mPaddingInPixels);

    	thumbview.addView(imageView);
    	
    	
    	// Tapping an image selects its thumbnail. Re-tapping the selected one does nothing, which
    	// avoids replaying the animations.
    	imageView.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			int tagselect = Integer.valueOf(v.getTag().toString());
		
			if (tagselect != actualthumbselected)
			{
				setfocusonthumb(tagselect, 300);
			}
		}});
    	
    	leftcontainer.addView(thumbview);
    }
    
    /**
     * Same layout as the surface thumbnails, but tags are shifted by indexstart. The last one
     * shows the volume text, and the others are labelled with their tag minus one.
     */
    private void creer_vignette_left_volume( int i,int indexstart,int nbvignettemesurevolumepass,String nameofdrawable){
    	
    	int width_left_scroll =  (int) (120*scalescreendensity);
    	int height_left_scroll_text = (int) (35*scalescreendensity);
    	
    	LinearLayout thumbview = new LinearLayout(this);
    	
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width_left_scroll,LinearLayout.LayoutParams.WRAP_CONTENT);
    	thumbview.setLayoutParams(layoutParams);
    	thumbview.setOrientation(LinearLayout.VERTICAL);
    	thumbview.setTag(i+indexstart);
    	
    	//text view des resultats
    	TextView textview = new TextView(this);
    	textview.setTag(i+indexstart);
    	textview.setId(i+indexstart);
    	
    	LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width_left_scroll,height_left_scroll_text);
    	textview.setLayoutParams(layoutParams2);
    	textview.setLines(2);
    	textview.setGravity(Gravity.CENTER_HORIZONTAL);
    	if(i==nbvignettemesurevolumepass)
    		afficheresultatvolume(textview, 0.0f);	
    	else
    		afficheresultatmesuredistance(textview, i+indexstart-1, 0.0f);	
    	thumbview.addView(textview);
    	
    	//creation des ImageView
    	ImageView imageView = new ImageView(this);
    	imageView.setTag(i+indexstart);
    	int drawableResourceId = this.getResources().getIdentifier(nameofdrawable+i, "drawable", this.getPackageName());

    	imageView.setImageResource(drawableResourceId);
    	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	
    	LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width_left_scroll,width_left_scroll);
    	
    	imageView.setLayoutParams(layoutParams3);

    	// Get the scale being used 
    	float scale = getResources().getDisplayMetrics().density;
    	// Convert the padding 
    	int mPaddingInPixels = (int) (10*scale + 0.5f);
    	mPaddingInPixels+=5;
    	imageView.setPadding(mPaddingInPixels, 0, mPaddingInPixels, mPaddingInPixels);

    	thumbview.addView(imageView);
    	
    	imageView.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			int tagselect = Integer.valueOf(v.getTag().toString());
			if (tagselect != actualthumbselected)
			{
				setfocusonthumb(tagselect,300);
			}
		}});
    	leftcontainer.addView(thumbview);
    }
      
    
    /**
     * Draws the view into a new ARGB bitmap the size of the view, over its background or over
     * white when it has none. A view not yet laid out has width or height 0, which createBitmap
     * rejects.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888); 
       Canvas canvas = new Canvas(returnedBitmap);
       Drawable bgDrawable =view.getBackground();
       if (bgDrawable!=null) 
           bgDrawable.draw(canvas);
       else 
           canvas.drawColor(Color.WHITE);
       view.draw(canvas);
       return returnedBitmap;
    }
    
    
    /**
     * Formats metres with two decimals in the unit chosen by appState.getunitemesure(): 0 metres,
     * 1 inches, 2 feet, 3 yards. Any other index returns an empty string.
     */
    private String affichedistance(double distance)
    {
    	String distancestring = "";
    	int indexunite = appState.getunitemesure();
    	if(indexunite==0)
    	{
    		distancestring = (String.format("%.2f", distance)+" m");
    	}
    	if(indexunite==1)
    	{
    		distancestring = (String.format("%.2f", appState.convert_metre_inch(distance))+" in");
    	}
    	if(indexunite==2)

    	{
    		distancestring = (String.format("%.2f", appState.convert_metre_feet(distance))+" ft");
    	}
    	if(indexunite==3)
    	{
    		distancestring = (String.format("%.2f", appState.convert_metre_yard(distance))+" yd");
    	}
    	return distancestring;
    }
    
    /**
     * Same conversion as affichedistance, with one decimal. It is used for the live reading that
     * changes on every sensor event.
     */
    private String affichedistance1f(double distance)
    {
    	String distancestring = "";
    	int indexunite = appState.getunitemesure();
    	if(indexunite==0)
    	{
    		distancestring = (String.format("%.1f", distance)+" m");
    	}
    	if(indexunite==1)
    	{
    		distancestring = (String.format("%.1f", appState.convert_metre_inch(distance))+" in");
    	}
    	if(indexunite==2)

    	{
    		distancestring = (String.format("%.1f", appState.convert_metre_feet(distance))+" ft");
    	}
    	if(indexunite==3)
    	{
    		distancestring = (String.format("%.1f", appState.convert_metre_yard(distance))+" yd");
    	}
    	return distancestring;
    }
    
    /**
     * Same formatting as affichedistance, used for height labels.
     */
    private String affichehauteur(double distance)
    {
    	String distancestring = "";
    	int indexunite = appState.getunitemesure();
    	if(indexunite==0)
    	{
    		distancestring = String.format("%.2f", distance)+" m";
    	}
    	if(indexunite==1)
    	{
    		distancestring = (String.format("%.2f", appState.convert_metre_inch(distance))+" in");
    	}
    	if(indexunite==2)

    	{
    		distancestring = (String.format("%.2f", appState.convert_metre_feet(distance))+" ft");
    	}
    	if(indexunite==3)
    	{
    		distancestring = (String.format("%.2f", appState.convert_metre_yard(distance))+" yd");
    	}
    	return distancestring;
    }
    
    
    /**
     * The volume unit index picks the label: 0 m3, 1 ft3, 2 yd3, anything else no label. The
     * returned text is the literal "xxx " followed by that label.
     */
    private String affichevolume(double volume)
    {
    	String unite = "";
    	int indexunite = appState.getunitevolume();
    	double valuetmp = volume;
    	if(indexunite==0)
    	{
    		unite = " m3";
    	}
    	if(indexunite==1)
    	{
    		unite = " ft3";
    		valuetmp = valuetmp * 35.315;
    	}
    	if(indexunite==2)

    	{
    		unite = " yd3";
    		valuetmp = valuetmp * 1.308;
    	}
    	
    	return "xxx " + unite;
    }
    
    
    /**
     * The surface unit index picks the label: 0 m2, 1 sq ft, 2 sq yd. The returned text is the
     * literal "xxx " followed by that label.
     */
    private String affichesurface(double surface)
    {
    	String unite = "";
    	int indexunite = appState.getunitesurface();
    	double valuetmp = surface;
    	if(indexunite==0)
    	{
    		unite = " m2";
    	}
    	if(indexunite==1)
    	{
    		unite = " sq ft";
    		valuetmp = valuetmp * 10.76387;
    	}
    	if(indexunite==2)

    	{
    		unite = " sq yd";
    		valuetmp = valuetmp * 1.196;
    	}
    	return "xxx " + unite;

    }
   
    
    /**
     * Instantly dims every thumbnail. The duration is 1 ms and fillAfter keeps the final alpha.
     */
    public void initfocusthumb()
    {
    	// The child count minus the two spacer views is the highest thumbnail tag: 6 in the
    	// surface stage, 9 once the volume thumbnails exist.
    	int tmpc = leftcontainer.getChildCount() - 2;
		for(int i=1;i<=tmpc;i++)
		{
			LinearLayout mythumbview = (LinearLayout)leftcontainer.findViewWithTag(i);
        	
        	AlphaAnimation ab = new AlphaAnimation(1.0f,alphamin);
    		ab.setDuration(1);
    		ab.setFillAfter(true);
    		mythumbview.startAnimation(ab);
		}
		
    }
    
    TextView viewpictureshotter;
    ImageButton imageButtoncamera;
	
	/**
	 * Set after building thumbnails so that the next window focus, or the delayed call in the
	 * volume button, performs the initial selection exactly once.
	 */
	boolean firstlancement;
	
	ImageButton ImageButtonMail;
	ImageButton ImageButtonSave;
	ImageButton imageButtonvolume;
	LinearLayout layoutimagesurface;
	
	 /**
	  * On the first focus after a build, selects tag 1 in the surface stage or tag 7 in the volume
	  * stage. The flag is cleared on every call, focused or not.
	  */
	 public void onWindowFocusChanged(boolean hasFocus) {
			    super.onWindowFocusChanged(hasFocus);
			    if(hasFocus)
			    {
				    if(firstlancement)
				    {
				    	if(nbvignettemesurevolume==0)
				    		setfocusonthumb(1,300);
				    	else
				    		setfocusonthumb(indexthumbinitvolume,300);
					}
			    }
			    firstlancement = false;
	 }
    
    /**
     * Copies the main result label into an overlay, holds it for 1.5 s, fades it over 200 ms, then
     * hides and clears it.
     */
    private void showshutter()
    {
    	viewpictureshotter.setVisibility(View.VISIBLE); 
    	viewpictureshotter.setText(afftv.getText());
    	
    	// The capture button stays disabled until the fade ends, so no second capture can happen
    	// while the overlay shows.
    	imageButtoncamera.setEnabled(false);
    	
    	AnimationSet animationSet = new AnimationSet(true);
	    animationSet.setInterpolator(new AccelerateInterpolator());
	    AlphaAnimation ab2 = new AlphaAnimation(1.0f,0.0f);
	    ab2.setDuration(200);
	    ab2.setStartOffset(1500);
	    animationSet.addAnimation(ab2);
	    
	    ab2.setAnimationListener(new Animation.AnimationListener(){
	    	public void onAnimationEnd(Animation animation)
	        {
	    		viewpictureshotter.setVisibility(View.GONE);
	    		imageButtoncamera.setEnabled(true);
	    		viewpictureshotter.setText("");
	        }
	     	 
	    	public void onAnimationRepeat(Animation animation) {}
	     	 
	    	public void onAnimationStart(Animation animation) {}    	
	    });
	    
	    animationSet.setFillAfter(true);
	    viewpictureshotter.startAnimation(animationSet);
    }
    
    /**
     * Moves the selection to index. It dims the old thumbnail, brightens the new one over temps
     * ms, scrolls it toward the centre, and sets which panels and buttons are visible. Both the
     * old and new tags must match an existing thumbnail, since findViewWithTag results are used
     * without a null check.
     */
    public void setfocusonthumb(int index,long temps)
    {
    	LinearLayout mythumbview= (LinearLayout)leftcontainer.findViewWithTag(actualthumbselected);
    	
    	AlphaAnimation ab = new AlphaAnimation(1.0f,alphamin);
		ab.setDuration(temps);
		ab.setFillAfter(true);
		mythumbview.startAnimation(ab);
		
		actualthumbselected = index;

		LinearLayout mythumbview1= (LinearLayout)leftcontainer.findViewWithTag(actualthumbselected);
		int YthumbTop = mythumbview1.getTop();
		int HeightthumbBottom = mythumbview1.getHeight();
		
		ScrollView scrollViewthumb = (ScrollView) findViewById(R.id.scrollViewthumb);
		
		Display display = getWindowManager().getDefaultDisplay(); 
		
		// Scroll target is the thumbnail top minus half the screen height plus half the thumbnail
		// height, plus 10. Example: top 900, screen 1280, thumb 300 gives 900 - 640 + 150 + 10 =
		// 420.
		scrollViewthumb.smoothScrollTo(0, YthumbTop-(display.getHeight()/2)+(HeightthumbBottom/2)-10 +20);
		AlphaAnimation aa = new AlphaAnimation((float)(alphamin+0.4),1.0f);
		aa.setDuration(temps);
		aa.setFillAfter(true);
		mythumbview1.startAnimation(aa);
		
		// Surface result thumbnail: shows the shape drawing, the five lettered distances and the
		// surface. It hides the camera button and shows mail and save, plus the volume button only
		// before a volume stage exists.
		if(index == (indexthumbinitvolume-1) )
		{
			showshutter();
			
			afficheresultatsurface(afftv,totalsurface);
			layoutimagesurface.setVisibility(View.VISIBLE);
			
			ImageView mysurfaceimage = (ImageView)findViewById(R.id.imageViewsurfaceleftecran);
			
			mysurfaceimage.setImageResource(R.drawable.forme6_s);
			
			TextView textviewresultatsurface = (TextView)findViewById(R.id.textviewresultatsurface);
			
			// Letters follow the drawing, not the slot order: a is slot 1, b slot 2, c slot 3, d
			// slot 0, e slot 4.
			textviewresultatsurface.setText("a=" + (affichedistance(distance[1])) + "\n" + "b=" + affichedistance(distance[2]) + "\n" + "c=" + affichedistance(distance[3]) + "\n" + "d=" + affichedistance(distance[0]) + "\n" + "e=" + affichedistance(distance[4]) + "\n" + "S=" + affichesurface(totalsurface));
			
			resultview.setVisibility(View.GONE);
			imageButtoncamera.setVisibility(View.GONE);
			ImageButtonMail.setVisibility(View.VISIBLE);
			ImageButtonSave.setVisibility(View.VISIBLE);
			
			if(nbvignettemesurevolume==0)
				imageButtonvolume.setVisibility(View.VISIBLE);
			else
				imageButtonvolume.setVisibility(View.GONE);
		}
		else
		{
			// Ground-distance thumbnails of the volume stage are tag 7, and, for ceiling types
			// other than 1, the second-to-last measurement thumbnail.
			if(((index == indexthumbinitvolume ) || ( (index == indexthumbinitvolume+nbvignettemesurevolume-2 ) && (choixplafond!=1))) && volumeencours)
			{
				// Shows the distance help only while both help flags equal 1. The preview is
				// stopped first; OnCloseDialog restarts it.
				if (appState.get_M_hauteur() == 1 && appState.get_M_ALL() == 1)
				{
					if(mCamera!= null)
				   		mCamera.stopPreview();
					
					@SuppressWarnings("unused")
					displayAide da = new displayAide(this, this, getString(R.string.commentmesureunehauteur),"mesuredehauteur","M_hauteur");
				}
				
				afficheresultatmesuredistance(afftv,index-1, distancevolume[index-indexthumbinitvolume]);	
				layoutimagesurface.setVisibility(View.INVISIBLE);
				resultview.setVisibility(View.VISIBLE);
				imageButtoncamera.setVisibility(View.VISIBLE);
				ImageButtonMail.setVisibility(View.GONE);
				ImageButtonSave.setVisibility(View.GONE);
				imageButtonvolume.setVisibility(View.GONE);
			}
			else
			{
				// Other volume measurement thumbnails between tag 7 and the result take heights,
				// labelled by their offset from tag 7.
				if((index > indexthumbinitvolume ) && (index < indexthumbinitvolume+nbvignettemesurevolume-1 ) && (volumeencours))
				{
					afficheresultatmesurehauteur(afftv,index-indexthumbinitvolume, distancevolume[index-indexthumbinitvolume]);	
					layoutimagesurface.setVisibility(View.INVISIBLE);
					resultview.setVisibility(View.VISIBLE);
					imageButtoncamera.setVisibility(View.VISIBLE);
					ImageButtonMail.setVisibility(View.GONE);
					ImageButtonSave.setVisibility(View.GONE);
					imageButtonvolume.setVisibility(View.GONE);
				}
				else
				{
					// Volume result thumbnail: shows the summary panel and the volume. The drawing
					// and text are replaced only for ceiling type 1.
					if((index == indexthumbinitvolume+nbvignettemesurevolume-1 ) && (volumeencours))
					{
						showshutter();
					
						afficheresultatvolume(afftv,totalvolume);	
							
						layoutimagesurface.setVisibility(View.VISIBLE);
							
						ImageView mysurfaceimage = (ImageView)findViewById(R.id.imageViewsurfaceleftecran);
							
						if(choixplafond == 1)
						{
							mysurfaceimage.setImageResource(R.drawable.forme6_1_v);
							
							TextView textviewresultatsurface = (TextView)findViewById(R.id.textviewresultatsurface);
							
							textviewresultatsurface.setText("a=" + (affichedistance(distance[1])) + "\n" + "b=" + affichedistance(distance[2]) + "\n" + "c=" + affichedistance(distance[3]) + "\n" + "d=" + affichedistance(distance[0])
									+ "\n" + "e=" + affichedistance(distance[4]) + "\n" + "S=" + affichesurface(totalsurface) + "\n" + "V=" + affichevolume(totalvolume));
							
						}
						resultview.setVisibility(View.GONE);	
						imageButtoncamera.setVisibility(View.GONE);
					
						ImageButtonMail.setVisibility(View.VISIBLE);
						ImageButtonSave.setVisibility(View.VISIBLE);
					
						imageButtonvolume.setVisibility(View.GONE);
						
					}
					else
					{
						// Any remaining tag is treated as a surface distance thumbnail, 1 to 5,
						// whose value sits at slot index - 1.
						if (appState.get_M_distance() == 1 && appState.get_M_ALL() == 1)
						{
							if(mCamera!= null)
						   		mCamera.stopPreview();
							
							@SuppressWarnings("unused")
							displayAide da = new displayAide(this, this, getString(R.string.commentmesureunedistance),"mesurededistance","M_distance");
						}
						
						afficheresultatmesuredistance(afftv,index, distance[index-1]);
						layoutimagesurface.setVisibility(View.INVISIBLE);
						resultview.setVisibility(View.VISIBLE);
						imageButtoncamera.setVisibility(View.VISIBLE);
						ImageButtonMail.setVisibility(View.GONE);
						ImageButtonSave.setVisibility(View.GONE);
						imageButtonvolume.setVisibility(View.GONE);
					}
				}
			}
		}
    }
    
    /**
     * A zero value shows dashes instead of a number, which is how unmeasured slots appear.
     */
    public void afficheresultatmesuredistance(TextView textviewaafficher,int index,float distance)
    {
    	if (distance == 0)
    		textviewaafficher.setText(getString(R.string.mesure) + " "+index+"\n- - -");
    	else
    		textviewaafficher.setText(getString(R.string.mesure) + " "+index+"\n" + affichedistance(distance));
    }
    
    public void afficheresultatmesurehauteur(TextView textviewaafficher,int index,float hauteur)
    {
    	if (hauteur == 0)
    		textviewaafficher.setText(getString(R.string.hauteur) + " "+index+"\n- - -");
    	else
    		textviewaafficher.setText(getString(R.string.hauteur) + " "+index+"\n" + affichehauteur(hauteur));
    }
    
    public void afficheresultatsurface(TextView textviewaafficher,float surface)
    {
    	if (surface == 0)
    		textviewaafficher.setText(getString(R.string.surface) + "\n- - -");
    	else
    		textviewaafficher.setText(getString(R.string.surface)+"\n" + affichesurface(surface));
    }
    
    public void afficheresultatvolume(TextView textviewaafficher,float volume)
    {
    	if (volume == 0)
    		textviewaafficher.setText(getString(R.string.volume)+"\n- - -");
    	else
    		textviewaafficher.setText(getString(R.string.volume)+"\n" + affichevolume(volume));
    }
    

	/**
	 * Classifies the display by comparing width and height. Equal sides give ORIENTATION_SQUARE,
	 * which the remap check treats as neither portrait nor landscape.
	 */
	public static int getScreenOrientation(Display display){
	        if (display.getWidth() == display.getHeight()) {
	                return Configuration.ORIENTATION_SQUARE;
	        } else { 
	                if (display.getWidth() < display.getHeight()) {
	                        return Configuration.ORIENTATION_PORTRAIT;
	                } else { 
	                        return Configuration.ORIENTATION_LANDSCAPE;
	                }
	        }
	}
    
	
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) 
    {
         // Synchronised because lowPass mutates orientationmoyenne and the
         // accelerometer/magnetometer buffers in place.
         synchronized (this) 
         {
        	// Accelerometer without magnetometer: the event values are used as gravity with the
        	// fixed MAG vector, so only pitch and roll mean anything.
        	if ((sensor_m_field == false) && (sensor_acc == true))    
        	 	{
    	        	SensorManager.getRotationMatrix(outR, I, sensorEvent.values, MAG);
    	        	
    	        	
    	            if (remapCoordinates) {
    	                    SensorManager.remapCoordinateSystem(outR,SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
    	            }
    	            
    	            SensorManager.getOrientation(outR, LOC);
    	            
    	            
    	            orientationmoyenne = lowPass( LOC, orientationmoyenne);
    	            
        	    } 
         	  else
         	  {   	  
         		 
         	 // Rotation-vector path: builds a 4x4 matrix from the vector, remaps it if needed, and
         	 // extracts the angles. Fresh arrays are allocated per event.
         	 if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
  	        {
         	      float[] rotationMatrix = new float[16];
  	              SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);

  	              if (remapCoordinates) {
  	                    SensorManager.remapCoordinateSystem(rotationMatrix,SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);
  	              }
  	        	
  	              float[] orientationsValues = new float[3];
  	              SensorManager.getOrientation(rotationMatrix, orientationsValues);
  	        	
  	              
  	              orientationmoyenne = lowPass( orientationsValues, orientationmoyenne);
  	        } 
	        	 else 
          		  {
              		  // Accelerometer/magnetometer path: each event refreshes only its own buffer.
              		  // Orientation is computed only once both have arrived at least once.
              		  if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
              		  {
                  		  System.arraycopy(sensorEvent.values, 0, mLastAccelerometer, 0, sensorEvent.values.length);
                  		  mLastAccelerometerSet = true;
              		  }
              		  else 
              		  {
		              		  if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) 
		              		  {
			                    System.arraycopy(sensorEvent.values, 0, mLastMagnetometer, 0, sensorEvent.values.length);
			                    mLastMagnetometerSet = true;
		              		  }
              		  }
              		  if (mLastAccelerometerSet && mLastMagnetometerSet) 
                      {
      	                SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
      	                SensorManager.getOrientation(mR, mOrientation);
      	                // Swaps pitch and roll and negates the new pitch, so indices 1 and 2 line
      	                // up with the other two paths before smoothing.
      	                float attend = mOrientation[1];
      	                mOrientation[1] =  0F - mOrientation[2];
      	                mOrientation[2] = attend;
        	        
                        orientationmoyenne = lowPass( mOrientation, orientationmoyenne );
                      }
              		
              		  
          		  }
          }
           // The displayed values are refreshed only after events that actually updated
           // orientationmoyenne.
           if ((sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)  || (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) || ((mLastAccelerometerSet) && (mLastMagnetometerSet)) )
           {           
	       	  if(orientationmoyenne != null)
	          {
	                  double horizontaloffset;
	                  // Pitch in degrees, sign flipped and calibrated, moves the overlay circle
	                  // horizontally.
	                  horizontaloffset = -Math.toDegrees(orientationmoyenne[1]);
	                  horizontaloffset += appState.getcalibrationX();
	                  
	                  
	                  myviewcircle.setoffsetXcircle(horizontaloffset);
	                  
	                  double roll = -Math.toDegrees(orientationmoyenne[2]);
	                  
	                  roll += appState.getcalibrationY();
	                  
	                  // Calibrated roll in degrees converted to radians. Around 90 degrees the
	                  // camera points at the horizon.
	                  double phi = (Math.PI * roll)/180.0;
	                  
	                  // Height mode applies to tags above 7 except the special ground-distance
	                  // thumbnail for ceiling types other than 1. Everything else, including tags
	                  // 1 to 7, measures ground distance.
	                  if((actualthumbselected > indexthumbinitvolume ) && ((actualthumbselected != indexthumbinitvolume+nbvignettemesurevolume-2) || !volumeencours || (choixplafond==1))) 
	                  {
	                	  if((actualthumbselected > indexthumbinitvolume ) && (actualthumbselected < indexthumbinitvolume+nbvignettemesurevolume-1))
	                	  {
	                		  float myhauteur = (float)appState.gethauteurmetre();
	                		  // Height from the wall distance and the upward angle: tan(phi - 90
	                		  // degrees) grows as the phone tilts up, and the user height is
	                		  // added. Example: wall 4 m, roll 120 degrees, height 1.85 m gives 4
	                		  // x tan(30 degrees) + 1.85 = 2.31 + 1.85 = 4.16 m.
	                		  distancemoyenne = (float)(distancevolume[0]*Math.tan(phi-1.5707963267948966)+myhauteur);
	                		  // Non-positive roll or a negative result is shown as dashes and
	                		  // stored as 0, which the capture handler then records as unmeasured.
	                		  if(roll > 0 && distancemoyenne > 0.0f)
	                		  {
	                			  resultview.setText(affichedistance1f(distancemoyenne)); 
	                		  }
	                		  else
	                		  {
	                			  distancemoyenne = 0.f;
	                			  resultview.setText("- - -"); 
	                		  }
	                	  }
	                  }
	                  else
	                  {
	                	  // Ground distance = (eye height minus vertical offset) x tan(tilt) plus
	                	  // horizontal offset. Example: 1.85 m, offsets 0.3 and 0.5, roll 60
	                	  // degrees gives 1.55 x 1.732 + 0.5 = 3.18, displayed as 3.2 m.
	                	  distancemoyenne = (float)((appState.gethauteurmetre()-appState.getoffsetverticalmetre())*Math.tan(phi));             
	                  
	                	  distancemoyenne = (float)(distancemoyenne + appState.getoffsethorizontalmetre());

	                 
	                	  if(distancemoyenne > 0.f)
	                	  {
	                		  resultview.setText(affichedistance1f(distancemoyenne)); 
	                	  }
	                	  else
	                	  {
	                		  distancemoyenne = 0.f;
	                		  resultview.setText("- - -"); 
	                	  }
	                  }
	          }
	        }
        }
     }
    
    //applique un filtre passe bas
    protected float[]  lowPass( float[] sample,float[] accumulator ) {
    // Exponential smoothing in place: each value moves ALPHA_AVERAGE of the way toward the sample.
    // With alpha 0.7 from 0 toward 1: 0.7, then 0.91. A null accumulator returns the sample array
    // itself, which then becomes the accumulator.
    if (accumulator != null) {
    for ( int i = 0; i < sample.length; i++ ) {
            accumulator[i] += ALPHA_AVERAGE * (sample[i] - accumulator[i]);
    }
            return accumulator;
    } else {
            return sample;
    }
    }
    
   

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }
    
    /**
     * Each settings dialog stops the preview before it opens; OnCloseDialog restarts it when the
     * dialog reports back.
     */
    private void displaychangeoffsetvertical(){
    	if(mCamera!= null)
	   		mCamera.stopPreview();
	   	
		AlertDialog ad = new displayChangeOffsetvertical(this, this,offsetverticalText,appState);
		ad.show();
    }
    
    private void displaychangetaille(){
    	if(mCamera!= null)
	   		mCamera.stopPreview();
	   		
		AlertDialog ad = new displayChangeTaille(this, this,mahauteur,appState);
		ad.show();
    }
    
    private void displaychangeoffset(){
    	if(mCamera!= null)
	   		mCamera.stopPreview();
    	
		AlertDialog ad = new displaychangeoffset(this, this,offsethorizontalText,appState);
		ad.show();
    }
    
    /**
     * Called by the dialogs on close. It restarts the preview, and for type 1 shows how to
     * re-enable help and stores value in the help flag matching myhelpid.
     */
    public void OnCloseDialog(int typededialog,String myhelpid,int value) {
    	
    	if(mCamera!= null)
	   		mCamera.startPreview();

		if(typededialog == 1)
		{
    		Toast.makeText(getApplicationContext(), getString(R.string.reactivationdelaide), Toast.LENGTH_LONG).show();
    		
    		if(myhelpid == "M_ALL")
    		{
    			appState.set_M_ALL(value);
    		}
    		else if(myhelpid == "M_distance")
    		{
    			appState.set_M_distance(value);
    		}
    		else if(myhelpid == "M_hauteur")
    		{
    			appState.set_M_hauteur(value);
    		}
		}
    	
    }

	
    
}
