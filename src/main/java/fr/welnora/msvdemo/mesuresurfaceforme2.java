/*
 * Turns the phone's tilt into floor distances and room heights, and collects them to compute a
 * floor area and an optional volume for one shape. onCreate builds a scrolling strip of thumbnails
 * tagged by position, and onResume opens the camera and registers orientation sensors.
 * onSensorChanged smooths orientation with lowPass and turns the roll angle into distancemoyenne,
 * which it shows live in resultview. The capture button copies distancemoyenne into distance[] or
 * distancevolume[] for actualthumbselected, recomputes totalsurface or totalvolume, and calls
 * setfocusonthumb to move to the next empty thumbnail and switch panels. onStop saves the user
 * height and the two offsets under the keys that onCreate reads back.
 */
package fr.welnora.msvdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Listens to orientation sensors through onSensorChanged and to the height, offset and help
 * dialogs through OnCloseDialog; everything runs on one activity instance whose fields carry the
 * measurement state between callbacks.
 */
public class mesuresurfaceforme2 extends Activity  implements SensorEventListener,MyDialogListener  {
	
	protected static final int K_STATE_FROZEN = 0;
	protected static final int K_STATE_PREVIEW = 1;
   
	private FrameLayout fmyviewcircle;//Layout svg custom drawer
	private sampleDistance myviewcircle;//svg cercle centre
	float scalescreendensity;
	private Preview mPreview;// preview appareil photo
	Camera mCamera;// appareil photo
	int cameraCurrentlyLocked;//id appareil photo utilisé
	int mPreviewState;//etat du preview
	TextView resultview;//textview qui dispose le resultat avant le pointage
	TextView afftv;//textview au centre en popup details de la mesure
	TextView mahauteur;//textview de la hauteur preferenciel
    ImageButton captureButton;//bouton prendre une mesure de distance
    SeekBar mseek;//seekbar pour changer la hauteur
    SeekBar mseek2;
    float[] distance;//tableau avec les distances mesurés
    float[] distancevolume;//Tableau avec les mesures de hauteur 
    /**
     * Tag of the focused thumbnail: 1 to 4 are floor distances, 5 is the surface result, and 6
     * upward are the volume thumbnails once volume mode has started.
     */
    int actualthumbselected=1;//élément actuellement étant sélectionné
    float alphamin=0.3f;//transparence entre les vignettes
	Global appState;// Variables globales accessible par toutes activites
	private SensorManager sensorManager = null;//écouteur de senseur
	/**
	 * Low-pass weight used by lowPass; onResume replaces it with 0.7 or 0.07 depending on the
	 * sensors present.
	 */
	float ALPHA_AVERAGE=0.2f;//Rapidité du senseur (sensor smoothing)
	/**
	 * Live distance or height from the latest smoothed orientation, set to 0 whenever the angle
	 * gives no usable value, so a capture then stores the "empty" marker.
	 */
	float distancemoyenne= 0.0f;//distance lissee calculee a partir des senseurs
	/**
	 * Smoothed azimuth, pitch and roll in radians; lowPass updates this array in place and returns
	 * the same array.
	 */
	float[] orientationmoyenne={0.0f,0.0f,0.0f};
	float totalsurface=0.0f;//surface au sol
	float totalvolume=0.0f;//volume au sol
	int CHOIXPLAFONDACTIVITY=5;
	/**
	 * Tag of the first volume thumbnail; the surface thumbnail sits at indexthumbinitvolume-1,
	 * which is 5.
	 */
	int indexthumbinitvolume=6;//position d'insertion des vignettes volumes
	int nombredemesureaprendrepoursurface=5;//Nombre de mesures a prendre pour la forme
	boolean volumeencours=false;// mesure en cours
	/**
	 * Count of volume thumbnails including the final volume result thumbnail; it stays 0 until the
	 * volume button is pressed, and several checks use that 0 to tell surface mode from volume
	 * mode.
	 */
	int nbvignettemesurevolume=0;//nombre de mesures volumes
    int choixplafond=1;//choix du type de plafond (plat, pointu, ?)
    int numberOfCameras;   
	LinearLayout layoutimagesurface;// layout avec les resultats et le dessin
    LinearLayout leftcontainer;//barre de vignette a gauche
    ImageButton imageButtoncamera;//bouton de prise de mesure
    TextView offsethorizontalText;//texte offset horizontal
    TextView offsetverticalText;//texte de la correction distance appareil photo
    ImageButton mailButton;//bouton pour envoyer un mail
    ImageButton ImageButtonMail;// boutton votuler pour partager un mail
    ImageButton ImageButtonSave;//image bouton vertical pour sauvegarder un plan 
    Uri screenshotUri = null;
    ImageButton saveButton;
    ImageButton imageButtonvolume;
    TextView viewpictureshotter;//animation de prise de vue
    int defaultCameraId;//cameraidcourrant
    boolean firstlancement;
    /**
     * Set once in onCreate and read by onSensorChanged to remap sensor axes before reading
     * orientation.
     */
    boolean remapCoordinates; 
	private float[] mLastAccelerometer = new float[3];//valeur de l'accelerometre
	private float[] mLastMagnetometer = new float[3];
	private boolean mLastAccelerometerSet = false;
	private boolean mLastMagnetometerSet = false;
	private float[] mR = new float[9];
	private float[] mOrientation = new float[3];
	boolean sensor_rotation=false;
	boolean sensor_acc=false;
	boolean sensor_m_field=false;
	// Variables mises en permanentes pour économiser en ressources processeur
    private final float[] MAG={1.0f, 1.0f, 1.0f};//champ magnetique fixe utilise sans magnetometre
    private final float[] I = new float[16];// Tableau Initialisation
    private final float[] outR = new float[16];// matrice de rotation
    private final float[] LOC=new float[3];//orientation calculee
	
	/**
	 * Any camera still held is stopped and released before a new one is opened, since a second
	 * open on a held camera fails. Sensors are then registered by kind, and the sensor flags set
	 * here steer which branch onSensorChanged takes.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Remise en route caméra ecouteur senseurs si celui ci n'a pas été nettoyé
	    if(mCamera!=null){// arrêt de la précédente camera
			mCamera.stopPreview();
		     mPreview.setCamera(null);
			    mCamera.release();
			    mCamera = null;
		}
	    // Camera.open() with no id returns the first back-facing camera or null if there is none,
	    // hence the null check before startPreview.
	    mCamera=Camera.open();//camera par défaut
	    mPreview.setCamera(mCamera);
	    if (mCamera != null) mCamera.startPreview();//affichage du preview
	    mPreviewState=K_STATE_PREVIEW;
	    
	    sensor_rotation=false;
	    sensor_acc=false;
	    sensor_m_field=false;
	    
	    // Scans every reported sensor once to fill the three flags instead of trusting
	    // getDefaultSensor alone.
	    List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor. TYPE_ALL);          
	    for(int i=0;i<deviceSensors.size();i++ ){
	    	if(deviceSensors.get(i).getType()==Sensor.TYPE_ROTATION_VECTOR){
	    		sensor_rotation=true;
	    	}
	    	if(deviceSensors.get(i).getType()==Sensor.TYPE_ACCELEROMETER){
	    		sensor_acc=true;
	    	}
	    	if(deviceSensors.get(i).getType()==Sensor.TYPE_MAGNETIC_FIELD){
	    		sensor_m_field=true;
	    	}    
	    }
	    // A rotation vector is already fused, so a high weight of 0.7 follows it quickly; raw
	    // accelerometer and magnetometer data get 0.07, which moves only 7% toward each new
	    // reading and damps noise.
	    if(sensor_rotation==true){
	    	ALPHA_AVERAGE=0.7f; 
	    	sensorManager.registerListener(this,
			    		sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
			    		SensorManager.SENSOR_DELAY_NORMAL);//ecouteur rotation Vecteur
	    }else{
	    	ALPHA_AVERAGE=0.07f;
	    	if(sensor_acc==true){
	    		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				    		SensorManager.SENSOR_DELAY_NORMAL);
	    	}if(sensor_m_field==true){
	    		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
			    		SensorManager.SENSOR_DELAY_NORMAL);		    	}
	    }    
	}
	
	/**
	 * Releases the camera so other apps can open it; the sensor listeners stay registered until
	 * onStop.
	 */
	@Override
	protected void onPause() {
	    super.onPause();
	    if (mCamera != null) {
	        mPreview.setCamera(null);
	        mCamera.release();
	        mCamera = null;
	    }
	}
	
	/**
	 * Unregisters all sensor listeners and stores the height and both offsets, in metres, under
	 * the keys that onCreate reads with its defaults.
	 */
	@Override
	protected void onStop(){//sauvegarde de la hauteur entre les applications
        sensorManager.unregisterListener(this);
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putFloat("taille", (float) appState.gethauteurmetre());
	    editor.putFloat("offsethorizontal", (float) appState.getoffsethorizontalmetre());
	    editor.putFloat("offsetvertical", (float) appState.getoffsetverticalmetre());
	    // commit writes synchronously, so the values are on disk before the activity stops.
	    editor.commit();
	    super.onStop();
	};
    
	/**
	 * Builds the screen: it computes the axis remap flag, restores the saved height and offsets,
	 * wires the buttons, and fills the left strip with a top spacer (tag 0), five surface
	 * thumbnails (tags 1 to 5) and a bottom spacer (tag 99). Tags act as indexes everywhere else.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialisation du gestionnaire de capteurs
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        setContentView(R.layout.mesuresurfaceforme);

        TextView textViewdemo = (TextView) findViewById(R.id.textViewdemo);
    	textViewdemo.setOnClickListener(new OnClickListener(){
    	    public void onClick(View arg0) {
    	        // Opens a store details page for another package through ACTION_VIEW.
    	        Intent intent = new Intent(Intent.ACTION_VIEW);
    	        intent.setData(Uri.parse("market://details?id=fr.welnora.msv"));//version payante msv
    	        startActivity(intent);
    	    }});	
    	Display display_or = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation = getScreenOrientation(display_or);
		int rotation = display_or.getRotation();
		// True when the display's natural orientation is landscape: landscape at rotation 0 or
		// 180, or portrait at 90 or 270. In that case onSensorChanged rotates the sensor axes to
		// match.
		remapCoordinates = (orientation == Configuration.ORIENTATION_LANDSCAPE) && (rotation == Surface.ROTATION_0) ||
							(orientation == Configuration.ORIENTATION_LANDSCAPE) && (rotation == Surface.ROTATION_180) ||
							(orientation == Configuration.ORIENTATION_PORTRAIT)&& (rotation == Surface.ROTATION_90) ||
							(orientation == Configuration.ORIENTATION_PORTRAIT)&& (rotation == Surface.ROTATION_270);
        // The application object is cast to Global, which holds the shared height, offsets, unit
        // choices, calibration and help flags.
        appState=((Global)getApplicationContext());
        scalescreendensity=getResources().getDisplayMetrics().density;
        mPreview = new Preview(this);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(mPreview);
            	
        resultview = (TextView)findViewById(R.id.textViewresultatdistance);
        // initialisation cercle central
        myviewcircle = new sampleDistance(this,null);
        fmyviewcircle  = (FrameLayout) findViewById(R.id.viewcercle);
		fmyviewcircle.addView(myviewcircle); 
		mahauteur=(TextView)findViewById(R.id.mahauteur);	
        LinearLayout layoutboutontaille = (LinearLayout)findViewById(R.id.layoutboutontaille);
        layoutboutontaille.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            	displaychangetaille();
            }
        });  
        
        //Affichage de la taille de l'utilisateur à la dernière fermeture de l'application
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
		// Defaults when nothing is saved: height 1.85 m, horizontal offset 0.50 m and vertical
		// offset 0.30 m; all are stored as floats and widened to double for appState.
		double taille = settings.getFloat("taille",1.85f);
		appState.sethauteurmetre(taille);
		mahauteur.setText(appState.affichehauteur(appState.gethauteurmetre(),false));
		
		// Affichage du texte offset horizontal
        offsethorizontalText=(TextView)findViewById(R.id.offsethorizontal);	
        LinearLayout layoutboutonoffset = (LinearLayout)findViewById(R.id.layoutboutonoffsethorizontal);
        layoutboutonoffset.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                displaychangeoffset();
            }
        });  
        offsetverticalText=(TextView)findViewById(R.id.offsetvertical);	
        LinearLayout layoutboutonoffsetvertical = (LinearLayout)findViewById(R.id.layoutboutonoffsetvertical);
        layoutboutonoffsetvertical.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                displaychangeoffsetvertical();
            }
        });  
        
        double offsethorizontaltmp = settings.getFloat("offsethorizontal",0.50f);
        appState.setoffsethorizontalmetre(offsethorizontaltmp);
		offsethorizontalText.setText(appState.afficheoffsethorizontal(appState.getoffsethorizontalmetre(),false));
		
	    double offsetverticaltmp= settings.getFloat("offsetvertical",0.30f);
		appState.setoffsetverticalmetre(offsetverticaltmp);
		offsetverticalText.setText(appState.afficheoffsetvertical(appState.getoffsetverticalmetre(),false));
		
		afftv = (TextView)findViewById(R.id.textViewaffichemesuretop);
        // Java zero-fills the new array, and 0 means "not measured" in the capture and focus logic
        // below.
        distance =new float[10];//Re initialisation tableau de mesures et de certains Ã©lÃ©ments d'interface
        distance[0]=0.0f;distance[1]=0.0f;
        volumeencours=false;
        
        imageButtoncamera=(ImageButton)findViewById(R.id.imageButtoncamera);
        imageButtoncamera.setVisibility(View.VISIBLE);
        // Stores the live reading into the slot of the focused thumbnail. Floor thumbnails 1 to 4
        // fill distance[0..3], and volume thumbnails fill distancevolume from index 0. After each
        // capture it recomputes the total and moves the focus.
        imageButtoncamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 // Only thumbnails 1 to 4 take floor distances; thumbnail 5 shows the surface
            	 // result.
            	 if(actualthumbselected<nombredemesureaprendrepoursurface ){//mesure actuellement en cours dans les 4 premières vignettes 
            		 // Rejects a second distance shorter than the first of its pair (d2 shorter
            		 // than d1, or d4 shorter than d3) with a toast and stores nothing.
            		 if((actualthumbselected==2&&distancemoyenne<distance[0])||//test pour ne pas avoir d2 inferieur a d1 ni d4 inferieur a d3
            				 (actualthumbselected==4&&distancemoyenne<distance[2])){
            			 Toast.makeText(getApplicationContext(),getString(R.string.d2pluspetitqued1), Toast.LENGTH_SHORT).show();       
             		}else{ 
            		 // Thumbnail n writes distance[n-1], so thumbnail 2 fills distance[1].
            		 distance[actualthumbselected-1]=distancemoyenne;//memorisation de la distance dans le tableau
            		 afficheresultatmesuredistance(afftv,actualthumbselected,distancemoyenne);//affichage du resultat en haut de l'ecran
             		 LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);//affichage du resultat en haut de la vignette correspondante sur la barre de gauche
               	     TextView thumbtextview= (TextView)  mythumbview.findViewById(actualthumbselected);
               	     afficheresultatmesuredistance(thumbtextview,actualthumbselected,distancemoyenne);
                     showshutter();//animation d'un effet d'obturateur d'appareil photo
                     // Area is d2·d4 minus half of (d4−d3)·(d2−d1); the division applies only to
                     // the product. For d1=2, d2=4, d3=3 and d4=5 this gives 20 − 4/2 = 18. Until
                     // all four are set, missing values count as 0.
                     totalsurface=((distance[1]*distance[3])-((distance[3]-distance[2])*(distance[1]-distance[0]))/2.0f);//Calcul de la surface au sol
	            	LinearLayout mythumbviewsurface = (LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume-1);//affichage du resultat en haut de la vignette correspondante
	               	TextView thumbtextviewsurface= (TextView)  mythumbviewsurface.findViewById(indexthumbinitvolume-1);//affichage du resultat en haut de la vignette correspondante sur la barre de gauche
	               	afficheresultatsurface(thumbtextviewsurface,totalsurface);
                     // Moves focus to the first thumbnail still at 0, in order 1 to 4; once all
                     // four are set it moves to the surface thumbnail, which displays the plan.
                     if(distance[0]==0.0f){//Deplacement vers la vignette 1 si sa valeur est vide
                    	 setfocusonthumb(1,300);
                     }else if (distance[1]==0.0f){//Deplacement vers la vignette 2 si sa valeur est vide
                    	 setfocusonthumb(2,300);
                    	 
                     }else if (distance[2]==0.0f){//Deplacement vers la vignette 3 si sa valeur est vide
                    	 setfocusonthumb(3,300);
                     }else if (distance[3]==0.0f){//Deplacement vers la vignette 4 si sa valeur est vide
                    	 setfocusonthumb(4,300);
                     }else{// vignette5 étant celle de surface
                    	 setfocusonthumb(nombredemesureaprendrepoursurface,300);
                     }
             	 	}
                 }else if(actualthumbselected >indexthumbinitvolume-1 && actualthumbselected <indexthumbinitvolume+nbvignettemesurevolume-1&&volumeencours==true ){//mesure volume
                	 // The first volume thumbnail stores a floor distance: onSensorChanged uses
                	 // the floor formula for it, and later heights are derived from it.
                	 if(actualthumbselected==indexthumbinitvolume){
                		 distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
                		 afficheresultatmesuredistance(afftv,actualthumbselected-1,distancevolume[actualthumbselected-indexthumbinitvolume]);
                         showshutter();
                	 }else if (actualthumbselected==indexthumbinitvolume+nbvignettemesurevolume-2 && volumeencours==true){
                 		 distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
                 		afficheresultatmesuredistance(afftv,actualthumbselected-1,distancevolume[actualthumbselected-indexthumbinitvolume]);
                     	showshutter();
                 	}else{
                 		// For ceiling types 2 and 3, the third-to-last thumbnail must not be lower
                 		// than distancevolume[1]; if it is, the capture is refused and returns
                 		// before anything is stored.
                 		if(choixplafond==2 || choixplafond==3){//test pour ne pas avoir h3 inferieur a h1 dans les échafaudages
                 			 if(actualthumbselected==indexthumbinitvolume+nbvignettemesurevolume-3){		
                 				 if( distancemoyenne<distancevolume[1]){
                 	                Toast.makeText(getApplicationContext(),getString(R.string.h2pluspetitqueh1), Toast.LENGTH_SHORT).show();       
                 	                return;
                 	                }
                 			 }	
                 		}	
                		 distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
                		 afficheresultatmesurehauteur(afftv,actualthumbselected-1-3,distancevolume[actualthumbselected-indexthumbinitvolume]);
                         showshutter();
                	}	 
                	 LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
               	     TextView thumbtextview= (TextView)  mythumbview.findViewById(actualthumbselected);
               	     afficheresultatmesuredistance(thumbtextview,actualthumbselected-1,distancevolume[actualthumbselected-indexthumbinitvolume]);
               	     // Flat ceiling: volume = height × surface; for example 2.5 × 18 = 45. Types 2
               	     // and 3 add a prism term from distancevolume[3], the rise
               	     // distancevolume[2]−distancevolume[1] halved, and distancevolume[0]; any
               	     // other type gives 0.
               	     if(choixplafond==1){	 
               	    	 totalvolume=distancevolume[1]*totalsurface;
               	     }else if(choixplafond==2||choixplafond==3) {
               	    	 totalvolume=(distancevolume[1]*totalsurface)+((distancevolume[3]*((distancevolume[2]-distancevolume[1])/2.0f))*distancevolume[0]);
               	     }else{
               	    	 totalvolume=0.0f;
               	     }
            	     	LinearLayout mythumbviewvolume = (LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume+nbvignettemesurevolume-1);
            	     	TextView thumbtextviewvolume= (TextView)  mythumbviewvolume.findViewById(indexthumbinitvolume+nbvignettemesurevolume-1);
            	     	afficheresultatvolume(thumbtextviewvolume,totalvolume);
                	     // For a flat ceiling, focus goes to the volume result once totalvolume is
                	     // nonzero, otherwise to the first empty measuring thumbnail.
                	     if(choixplafond==1){
	                	 	if(totalvolume!=0){
	            	    		setfocusonthumb(indexthumbinitvolume-1+nbvignettemesurevolume,300);
	                	 	}else if(distancevolume[0]==0){//setinfocus
	                			setfocusonthumb(indexthumbinitvolume,300);
	                	 	}else if(distancevolume[1]==0){
	                			setfocusonthumb(indexthumbinitvolume+1,300);
	                	 	}
                	     }else if(choixplafond==2||choixplafond==3) { 	
	    	    			if(distancevolume[0]==0){
	            				setfocusonthumb(indexthumbinitvolume,300);
	    	    			}else if(distancevolume[1]==0){
	            	    		setfocusonthumb(indexthumbinitvolume+1,300);
	    	    			}else if(distancevolume[2]==0){
	    	    				setfocusonthumb(indexthumbinitvolume+2,300);
                    		}else if(distancevolume[3]==0){
	    	    				setfocusonthumb(indexthumbinitvolume+3,300);
	    	    			}else if(totalvolume!=0){
	                	    	setfocusonthumb(indexthumbinitvolume-1+nbvignettemesurevolume,300);
	                			}
                	     }else{
                	    	 totalvolume=0.0f;
                	     }
                 }
             }
        });
        
        ImageView imageViewhome = (ImageView) findViewById(R.id.imageViewhome);
        imageViewhome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
        
        ImageView buttonhelp = (ImageView) findViewById(R.id.imageViewhelp);
        buttonhelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String locale = getResources().getConfiguration().locale.getLanguage();
            	Intent myIntent;
        		  if (locale.equals("en")) {
          		       myIntent = new Intent(v.getContext(), helpeng.class);
          		   } else if (locale.equals("fr")) {
          		     myIntent = new Intent(v.getContext(), help.class);
          		  } else if (locale.equals("es")) {
             		     myIntent = new Intent(v.getContext(), helpes.class);
             		  }else if (locale.equals("pt")) {
             		     myIntent = new Intent(v.getContext(), helppt.class);
             		  }else if (locale.equals("pt-PT")) {
              		     myIntent = new Intent(v.getContext(), helppt.class);
              		  } else if (locale.equals("de")) {
                 		     myIntent = new Intent(v.getContext(), helpde.class);
             		  } else if (locale.equals("it")) {
                		     myIntent = new Intent(v.getContext(), helpit.class);
            		  } else {
           				myIntent = new Intent(v.getContext(), help.class);
          		  }
        		  // Starts the help screen for the language code, falling back to help for any
        		  // code not listed.
        		  startActivityForResult(myIntent, 0);
            }
        });
        
        layoutimagesurface = (LinearLayout)findViewById(R.id.layoutimagesurface);
        layoutimagesurface.setVisibility(View.INVISIBLE);
        
        ImageButtonMail=(ImageButton)findViewById(R.id.ImageButtonMail);
        ImageButtonMail.setVisibility(View.GONE);
        ImageButtonMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	 // Renders the visible plan panel to a bitmap and writes it as a JPEG at quality
            	 // 100 before offering it to a share chooser.
            	 Bitmap bitmap = getBitmapFromView(layoutimagesurface);
                 // Always writes Plan.JPG in the external storage root and overwrites the previous
                 // file. A write failure is shown in a toast and no share intent is sent.
                 String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                 OutputStream outStream = null;
                 File file = new File(extStorageDirectory, "Plan.JPG");
                 try {
                   outStream = new FileOutputStream(file);
                   bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                   outStream.flush();
                   outStream.close();
                 } catch (Exception e) {
                   Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                   return;
                 }
               
            	  Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Plan.JPG"));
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
        ImageButtonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Saves the plan bitmap into the shared image collection through MediaStore, with
            	// an empty title and a one-space description.
            	MediaStore.Images.Media.insertImage(getContentResolver(), getBitmapFromView(layoutimagesurface) , "" , " ");
            	Toast.makeText(getApplicationContext(),getString(R.string.saveplan), Toast.LENGTH_SHORT).show();
            }
        });
        
        imageButtonvolume=(ImageButton)findViewById(R.id.ImageButtonvolume);
        imageButtonvolume.setVisibility(View.GONE);
        imageButtonvolume.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Does nothing until a surface has been computed. Otherwise it starts volume mode:
            	// it resets the heights, inserts the volume thumbnails before the bottom spacer,
            	// and focuses the first one.
            	if(totalsurface>0){
                    choixplafond=1;
                    nbvignettemesurevolume=0;
            		// choixplafond is set to 1 just above, so the count is 3: two measuring
            		// thumbnails (tags 6 and 7) and one volume result thumbnail (tag 8).
            		if(choixplafond==1){
                		nbvignettemesurevolume=3;
                	}
            		if(choixplafond==2){
                		nbvignettemesurevolume=5;
                	}
            		
            		if(choixplafond==3){
                		nbvignettemesurevolume=5;
                	}

                	distancevolume=new float[10];
                	distancevolume[0]=0.0f;
                	distancevolume[1]=0.0f;
                	distancevolume[2]=0.0f;
                	distancevolume[3]=0.0f;
                	totalvolume=0.0f;
                	// The bottom spacer is removed first and a new one is appended after the new
                	// thumbnails, so the spacer stays last and the last thumbnail can still scroll
                	// to mid-screen.
                	leftcontainer.removeView(leftcontainer.findViewWithTag(99));//supprimer l'espace vide du bas
            		
            	    for(int i=1;i<nbvignettemesurevolume;i++){
                	 	// Each thumbnail gets tag i+5 and a drawable named "plafondforme1_" plus
                	 	// i; the result thumbnail's name is built from a separate prefix.
                	 	creer_vignette_left_volume(i,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme"+choixplafond+"_");
                    }
                    creer_vignette_left_volume(nbvignettemesurevolume,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme2_"+choixplafond+"_");//vignette résultat volume
                    
                    
                    //Adding empty bottom to ScrollLinearLayout
            		LinearLayout thumbview1 = new LinearLayout(getBaseContext());//nouveau layout sauvegarder
                    Display display = getWindowManager().getDefaultDisplay();
                    int heightscreen = display.getHeight();
                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(120, heightscreen/2);
                    thumbview1.setLayoutParams(layoutParams1);
                    thumbview1.setOrientation(LinearLayout.VERTICAL);
                    thumbview1.setTag(99);// tag
            		leftcontainer.addView(thumbview1);
            		
            	    initfocusthumb();
            	    firstlancement=true;
            		volumeencours=true;
        			// After 500 ms, onWindowFocusChanged runs with firstlancement already true, so
        			// it focuses tag 6 once the new thumbnails have been laid out and
        			// setfocusonthumb can read their position.
        			Handler handler = new Handler(); 
         		    handler.postDelayed(new Runnable() { 
         		         public void run() { 
         		        	 onWindowFocusChanged(true);
         		         } 
         		    }, 500); 
                }
            }
        });
        
	    //Adding empty top to ScrollLinearLayout
        //init des vignettes de la surface
        Display display = getWindowManager().getDefaultDisplay();
	    // Both spacers are half the screen height (120 px wide, not scaled by density), so the
	    // first and last thumbnails can be scrolled to the middle of the strip.
	    int heightscreen = display.getHeight();
        leftcontainer = (LinearLayout) findViewById(R.id.leftcontenair);
		LinearLayout thumbview0 = new LinearLayout(this);
	    LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(120, heightscreen/2);
	    thumbview0.setLayoutParams(layoutParams0);
	    thumbview0.setOrientation(LinearLayout.VERTICAL);
	    thumbview0.setTag(0);// tag
		leftcontainer.addView(thumbview0);
		 // Creates tags 1 to 5; tag 5 equals nombredemesureaprendrepoursurface and becomes the
		 // surface result thumbnail.
		 for(int i=1;i<=nombredemesureaprendrepoursurface;i++){
	    	 creer_vignette_left_surface(i,"forme2_");
	     }
		//Adding empty bottom to ScrollLinearLayout
		LinearLayout thumbview1 = new LinearLayout(this);
	    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(120, heightscreen/2);
	    thumbview1.setLayoutParams(layoutParams1);
	    thumbview1.setOrientation(LinearLayout.VERTICAL);
	    thumbview1.setTag(99);// tag
		leftcontainer.addView(thumbview1);
			    
	    viewpictureshotter=(TextView)findViewById(R.id.viewpictureshotter);// texte affiché lors de la prise d'une mesure
		viewpictureshotter.setVisibility(View.GONE);
	    viewpictureshotter.setText(""); 
	    
	    // Starts on thumbnail 1 and dims every thumbnail; the real highlight happens in
	    // onWindowFocusChanged, because firstlancement is true.
	    actualthumbselected=1;//Highlight first thumb
        initfocusthumb();
        firstlancement=true;
    }	
    
	/**
	 * Adds one thumbnail: a vertical LinearLayout tagged i holding a TextView with tag and id i,
	 * and an ImageView tagged i. Other code finds the layout with findViewWithTag(i) on
	 * leftcontainer, which matches the layout before its children, and then finds the text by
	 * findViewById(i) inside it.
	 */
	private void creer_vignette_left_surface(int i,String nameofdrawable){//creation vignettes droite pour la surface
		
		// Sizes are in dp scaled by density; at density 2.0 the thumbnail is 240 px wide and its
		// caption 70 px high.
		int width_left_scroll=(int) (120.0f * scalescreendensity);
		int height_left_scroll_text=(int) (35.0f * scalescreendensity);
		LinearLayout thumbview = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width_left_scroll, LayoutParams.WRAP_CONTENT);
        thumbview.setLayoutParams(layoutParams);
        thumbview.setOrientation(LinearLayout.VERTICAL);
        thumbview.setTag(i);// tag
		
        TextView textview = new TextView(this);
        textview.setTag(i);
        textview.setId(i);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width_left_scroll,height_left_scroll_text);
        textview.setLayoutParams(layoutParams2);
        textview.setLines(2);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);
        // The last surface thumbnail shows the surface caption; the others show "mesure i" with
        // the dash placeholder.
        if(i==nombredemesureaprendrepoursurface){
        	afficheresultatsurface(textview,0.0f);
        }else{
        	afficheresultatmesuredistance(textview,i,0.0f);
        }
        
        thumbview.addView(textview);
		ImageView imageView = new ImageView(this);
        imageView.setTag(i);

        // Looks up the drawable by name, such as "forme2_3"; getIdentifier returns 0 when no such
        // resource exists.
        int drawableResourceId = getResources().getIdentifier(nameofdrawable + i, "drawable", getPackageName());
        imageView.setImageResource(drawableResourceId);
        imageView.setScaleType(ScaleType.FIT_CENTER);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width_left_scroll, width_left_scroll);
        imageView.setLayoutParams(layoutParams3);
        // At density 2.0 the padding is (int)(20.5) = 20, plus 5, giving 25 px on the left, right
        // and bottom.
        int mPaddingInPixels =  (int) (10 * scalescreendensity + 0.5f);
        mPaddingInPixels=mPaddingInPixels+5;
        imageView.setPadding(mPaddingInPixels, 0,mPaddingInPixels, mPaddingInPixels);//Left, Top, Right, Bottom
        thumbview.addView(imageView);

        imageView.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// A tap on an unfocused thumbnail focuses it, using the image's tag as the
 				// thumbnail index; tapping the focused one does nothing.
 				int tagselect=Integer.valueOf(v.getTag().toString());
 				if(tagselect!=actualthumbselected){
 					setfocusonthumb(tagselect,300);
 				}
 			}});
        leftcontainer.addView(thumbview);
	}	
	
	/**
	 * Same layout as the surface thumbnails, but tags are offset by indexstart. With indexstart 5,
	 * i=1 becomes tag 6 and its caption reads "mesure 5" (i+indexstart-1). The thumbnail with i
	 * equal to the count shows the volume caption instead.
	 */
	private void creer_vignette_left_volume(int i,int indexstart,int nbvignettemesurevolumepass,String nameofdrawable){//creation vignettes droite pour le volume
		int width_left_scroll=(int) (120.0f * scalescreendensity);
		int height_left_scroll_text=(int) (35.0f * scalescreendensity);
		LinearLayout thumbview = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width_left_scroll, LayoutParams.WRAP_CONTENT);
        thumbview.setLayoutParams(layoutParams);
        thumbview.setOrientation(LinearLayout.VERTICAL);
        thumbview.setTag(i+indexstart);// tag
		
        TextView textview = new TextView(this);
        textview.setTag(i+indexstart);
        textview.setId(i+indexstart);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width_left_scroll,height_left_scroll_text);
        textview.setLayoutParams(layoutParams2);
        textview.setLines(2);
        textview.setGravity(Gravity.CENTER_HORIZONTAL);
        if(i==nbvignettemesurevolumepass){
        	afficheresultatvolume(textview,0.0f);
        }else{
        	afficheresultatmesuredistance(textview,i+indexstart-1,0.0f);
        }
        
        thumbview.addView(textview);
		ImageView imageView = new ImageView(this);
        imageView.setTag(i+indexstart);

        int drawableResourceId = getResources().getIdentifier(nameofdrawable + i, "drawable", getPackageName());
        imageView.setImageResource(drawableResourceId);
        imageView.setScaleType(ScaleType.FIT_CENTER);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(width_left_scroll, width_left_scroll);
        imageView.setLayoutParams(layoutParams3);
        float scale = getResources().getDisplayMetrics().density;
        int mPaddingInPixels =  (int) (10 * scale + 0.5f);
        mPaddingInPixels=mPaddingInPixels+5;
        imageView.setPadding(mPaddingInPixels, 0,mPaddingInPixels, mPaddingInPixels);//Left, Top, Right, Bottom
        thumbview.addView(imageView);

        imageView.setOnClickListener(new OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				int tagselect=Integer.valueOf(v.getTag().toString());
 				if(tagselect!=actualthumbselected){
 					setfocusonthumb(tagselect,300);
 				}
 			}});
        leftcontainer.addView(thumbview);
	}	
	
	/**
	 * Highlights the starting thumbnail only on the first focus gain after onCreate or after
	 * volume mode starts: thumbnail 1 in surface mode, the first volume thumbnail otherwise.
	 * firstlancement is cleared on every call.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		  super.onWindowFocusChanged(hasFocus);
		  if (hasFocus&&firstlancement) {
			  if(nbvignettemesurevolume==0){
			  setfocusonthumb(1,300);
			  }else{
			  setfocusonthumb(indexthumbinitvolume,300);//sélection de la premiere vignette volume
			  }
		  }
		  firstlancement=false;
		}

	/**
	 * Draws the view with its background, or white when it has none, into a new ARGB bitmap of the
	 * view's current size; a view with zero width or height makes createBitmap throw.
	 */
	public static Bitmap getBitmapFromView(View view) {
		  // Define a bitmap with the same size as the view
		  Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
		    view.getHeight(), Bitmap.Config.ARGB_8888);
		  // Bind a canvas to it
		  Canvas canvas = new Canvas(returnedBitmap);
		  // Get the view's background
		  Drawable bgDrawable = view.getBackground();
		  if (bgDrawable != null)
			  // has background drawable, then draw it on the canvas
			  bgDrawable.draw(canvas);
		  else
		    // does not have background drawable, then draw white background on
		    // the canvas
		    canvas.drawColor(Color.WHITE);
		  // draw the view on the canvas
		  view.draw(canvas);
		  // return the bitmap
		  return returnedBitmap;
	}
	
	/**
	 * Formats metres in the unit chosen by appState.getunitemesure (0 m, 1 in, 2 ft, 3 yd) with
	 * two decimals in the default locale; any other index gives an empty string.
	 */
	private String affichedistance(double distance){//affichage uniformisé d'une distance avec 2 chiffres après la virgule
		String distancestring="";
		int indexunite= appState.getunitemesure();
		if(indexunite==0){
			distancestring=String.format("%.2f",distance) +" m";// 2 chiffres apres la virgule
		}
		if(indexunite==1){
			distancestring=String.format("%.2f",appState.convert_metre_inch(distance)) +" in";
		}
		if(indexunite==2){
			distancestring=String.format("%.2f",appState.convert_metre_feet(distance)) +" ft";
		}
		if(indexunite==3){
			distancestring=String.format("%.2f",appState.convert_metre_yard(distance)) +" yd";
		}
		return distancestring;
	}
	
	/**
	 * Same as affichedistance but with one decimal, for the live reading; 3.185 m shows as "3.2
	 * m".
	 */
	private String affichedistance1f(double distance){//affichage d'une distance avec un chiffre après la virgule pour l'affichage en milieu d'ecran
		String distancestring="";
		int indexunite= appState.getunitemesure();
		if(indexunite==0){
			distancestring=String.format("%.1f",distance) +" m";
		}
		if(indexunite==1){
			distancestring=String.format("%.1f",appState.convert_metre_inch(distance)) +" in";
		}
		if(indexunite==2){
			distancestring=String.format("%.1f",appState.convert_metre_feet(distance)) +" ft";
		}
		if(indexunite==3){
			distancestring=String.format("%.1f",appState.convert_metre_yard(distance)) +" yd";
		}
		return distancestring;
	}
	
	/**
	 * Same conversion and formatting as affichedistance, used for height captions.
	 */
	private String affichehauteur(double distance){//affichage uniformisé d'une hauteur avec 2 chiffres après la virgule
		String distancestring="";
		int indexunite= appState.getunitemesure();
		if(indexunite==0){
			distancestring=String.format("%.2f",distance) +" m";
		}
		if(indexunite==1){
			distancestring=String.format("%.2f",appState.convert_metre_inch(distance)) +" in";
		}
		if(indexunite==2){
			distancestring=String.format("%.2f",appState.convert_metre_feet(distance)) +" ft";
		}
		if(indexunite==3){
			distancestring=String.format("%.2f",appState.convert_metre_yard(distance)) +" yd";
		}
		return distancestring;
	}
	
	/**
	 * Converts with 35.315 for cubic feet and 1.308 for cubic yards, but the returned text is only
	 * "xxx" followed by the unit; the converted number stays local.
	 */
	private String affichevolume(double volume){//affichage d'un volume, valeur masquee dans cette version
		String unite="";
		int indexunite= appState.getunitevolume();
		if(indexunite==0){
			unite=" m3";
		}
		if(indexunite==1){
			unite=" ft3";
			volume=volume*35.315;
		}
		if(indexunite==2){
			unite=" yd3";
			volume=volume*1.308;
		}
		
		return "xxx "+unite;
	}
	
	/**
	 * Converts with 10.76387 for square feet and 1.196 for square yards; as with volume, the
	 * returned text is "xxx" plus the unit.
	 */
	private String affichesurface(double surface){//affichage d'une surface, valeur masquee dans cette version
		String unite="";
		int indexunite= appState.getunitesurface();
		if(indexunite==0){
			unite=" m2";
		}
		if(indexunite==1){
			unite=" sq ft";
			surface=surface*10.76387;
		}
		if(indexunite==2){
			unite=" sq yd";
			surface=surface*1.196;
		}
		
		return "xxx "+unite;
	}
	
	/**
	 * Dims every thumbnail to alphamin with a 1 ms animation that keeps its end state.
	 */
	public void initfocusthumb(){//fonction qui permet de reinitialiser le focus sur les thumbs
		
		// Subtracting 2 skips the two spacers. With five surface thumbnails there are 7 children,
		// so tags 1 to 5 are dimmed; after volume mode starts there are 10 children and tags 1 to
		// 8.
		int tmpc=leftcontainer.getChildCount()-2;//-2 car  thumb vide
		for(int i=1;i<=tmpc;i++){
			LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(i);   
            AlphaAnimation ab = new AlphaAnimation(1.0f, alphamin);//Fadeout effect
            ab.setDuration(1);
            ab.setFillAfter(true); 
            mythumbview.startAnimation(ab);
		}
	}	
	
	/**
	 * Overlays the current top caption and disables the capture button while the overlay shows.
	 * The fade starts after 1500 ms and lasts 200 ms, and its end listener hides the overlay and
	 * enables the button again, so a second capture cannot happen mid-animation.
	 */
	private void showshutter(){//animation d'affiche durant une mesure
		viewpictureshotter.setVisibility(View.VISIBLE);
		viewpictureshotter.setText(afftv.getText());
		imageButtoncamera.setEnabled(false);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator());

        AlphaAnimation ab2 = new AlphaAnimation(1.0f, 0.0f);//Fadeout effect
        ab2.setDuration(200);
        ab2.setStartOffset(1500);
        animationSet.addAnimation(ab2);
        
        ab2.setAnimationListener(new AnimationListener() {
            public void	onAnimationStart(Animation animation) {
			}
			
			public void	onAnimationRepeat(Animation pAnimation) {
			}
			
			public void	onAnimationEnd(Animation pAnimation) {
				viewpictureshotter.setVisibility(View.GONE);
				imageButtoncamera.setEnabled(true);
				viewpictureshotter.setText("");
			}
		});
        animationSet.setFillAfter(true); 
       
		viewpictureshotter.startAnimation(animationSet);
	}

	/**
	 * Fades out the previous thumbnail, records index as actualthumbselected, scrolls the strip to
	 * centre the new one, and fades it in. It then picks the panel: surface plan, first or last
	 * volume height, volume plan, other heights, or a floor distance.
	 */
	public void setfocusonthumb(int index,long temps){//mettre le focus sur une vignette
		LinearLayout mythumbview = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
        AlphaAnimation ab = new AlphaAnimation(1.0f, alphamin);//Fadeout effect
        ab.setDuration(temps);
        ab.setFillAfter(true);
        mythumbview.startAnimation(ab);
        
        actualthumbselected=index;
        LinearLayout mythumbview1 = (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
        int YthumbTop=mythumbview1.getTop();
        int HeightthumbBottom=mythumbview1.getHeight();
         ScrollView scrollViewthumb = (ScrollView)findViewById(R.id.scrollViewthumb);
         Display display = getWindowManager().getDefaultDisplay();
         // Target scroll is top − half screen + half thumbnail + 10; with top 900, screen 1280 and
         // thumbnail 200 this gives 900 − 640 + 100 + 10 = 370.
         scrollViewthumb.smoothScrollTo(0, YthumbTop-(display.getHeight()/2)+(HeightthumbBottom/2)-10+20);//+10top legende 
         // Fades in from 0.7 (alphamin + 0.4) to full opacity.
         AlphaAnimation aa = new AlphaAnimation((float) (alphamin+0.4), 1.0f);
         aa.setDuration(temps);
         aa.setFillAfter(true);
         mythumbview1.startAnimation(aa);
                  
         LinearLayout layoutimagesurface = (LinearLayout)findViewById(R.id.layoutimagesurface);//layout global de la mesure
         // The surface thumbnail shows the plan image and the four sides, hides the live reading
         // and capture button, and shows share and save.
         if(index==indexthumbinitvolume-1){
        	 showshutter();// affichage de l'obturateur
        	 afficheresultatsurface(afftv,totalsurface);//affichage en haut de la forme de la surface
             layoutimagesurface.setVisibility(View.VISIBLE);//visiblite du plof de sl'ecran
             ImageView mysurfaceimage = (ImageView)findViewById(R.id.imageViewsurfaceleftecran);
             mysurfaceimage.setImageResource(R.drawable.forme2_s);
             TextView textviewresultatsurface = (TextView)findViewById(R.id.textviewresultatsurface);
             // The longer of distance[3] and distance[1] is always labelled a, and c and d are
             // swapped with it, so the text matches the plan drawing.
             if(distance[3]>distance[1]){//test largeur superieur au haut
               textviewresultatsurface.setText("a="+affichedistance(distance[3])+"\n"+"b="+affichedistance(distance[1])+"\n"+"c="+affichedistance(distance[2])+"\n"+"d="+affichedistance(distance[0])+"\n"+"S="+affichesurface(totalsurface));
             }else{
                textviewresultatsurface.setText("a="+affichedistance(distance[1])+"\n"+"b="+affichedistance(distance[3])+"\n"+"c="+affichedistance(distance[0])+"\n"+"d="+affichedistance(distance[2])+"\n"+"S="+affichesurface(totalsurface));
             }
             resultview.setVisibility(View.GONE);//masque label resultat ancienne methode 
        	 imageButtoncamera.setVisibility(View.GONE);
        	 ImageButtonMail.setVisibility(View.VISIBLE);
        	 ImageButtonSave.setVisibility(View.VISIBLE);
        	 // The volume button appears only before volume mode has started.
        	 if(nbvignettemesurevolume==0){
        		 imageButtonvolume.setVisibility(View.VISIBLE);
        	 }else{
        		 imageButtonvolume.setVisibility(View.GONE);
        	 }
         }else if((index==indexthumbinitvolume||(index==indexthumbinitvolume+nbvignettemesurevolume-2&&choixplafond!=1))&&volumeencours==true){//affiche la vignette de hauteur
        	 if(appState.get_M_hauteur()==1&&appState.get_M_ALL()==1){ 
	        	if(mCamera!=null){
		    		mCamera.stopPreview();
		    	}
        	 	new displayAide(this,this,getString(R.string.commentmesureunehauteur),"mesuredehauteur","M_hauteur");
        	 }
             afficheresultatmesuredistance(afftv,index-1,distancevolume[index-indexthumbinitvolume]);
	         layoutimagesurface.setVisibility(View.INVISIBLE);
	         resultview.setVisibility(View.VISIBLE);
	         imageButtoncamera.setVisibility(View.VISIBLE);
	         ImageButtonMail.setVisibility(View.GONE);
	         ImageButtonSave.setVisibility(View.GONE);
	         imageButtonvolume.setVisibility(View.GONE);
         }else if(index==indexthumbinitvolume+nbvignettemesurevolume-1&&volumeencours==true){  //affiche le volume au sol
        	 showshutter();
        	 afficheresultatvolume(afftv,totalvolume);//affichage en haut du volume
             layoutimagesurface.setVisibility(View.VISIBLE);
             ImageView mysurfaceimage = (ImageView)findViewById(R.id.imageViewsurfaceleftecran);
             if(choixplafond==1){
            	 mysurfaceimage.setImageResource(R.drawable.forme2_1_v);
            	 TextView textviewresultatsurface = (TextView)findViewById(R.id.textviewresultatsurface);
                 if(distance[3]>distance[1]){//test largeur superieur au haut
              	    textviewresultatsurface.setText("a="+affichedistance(distance[3])+"\n"+"b="+affichedistance(distance[1])+"\n"+"c="+affichedistance(distance[2])+"\n"+"d="+affichedistance(distance[0])+"\n"+"h="+affichedistance(distancevolume[1])+"\n"+"S="+affichesurface(totalsurface)+"\n"+"V="+affichevolume(totalvolume));
                 }else{
                	textviewresultatsurface.setText("a="+affichedistance(distance[1])+"\n"+"b="+affichedistance(distance[3])+"\n"+"c="+affichedistance(distance[0])+"\n"+"d="+affichedistance(distance[2])+"\n"+"h="+affichedistance(distancevolume[1])+"\n"+"S="+affichesurface(totalsurface)+"\n"+"V="+affichevolume(totalvolume));
                 }
             }
             
             resultview.setVisibility(View.GONE);//masque label resultat ancienne methode 
        	 imageButtoncamera.setVisibility(View.GONE);
        	 ImageButtonMail.setVisibility(View.VISIBLE);
        	 ImageButtonSave.setVisibility(View.VISIBLE);
        	 imageButtonvolume.setVisibility(View.GONE);
         }else if(index>indexthumbinitvolume&&index<indexthumbinitvolume+nbvignettemesurevolume-1&&volumeencours==true){
             afficheresultatmesurehauteur(afftv,index-indexthumbinitvolume,distancevolume[index-indexthumbinitvolume]);
             layoutimagesurface.setVisibility(View.INVISIBLE);
             resultview.setVisibility(View.VISIBLE);
             imageButtoncamera.setVisibility(View.VISIBLE);
             ImageButtonMail.setVisibility(View.GONE);
             ImageButtonSave.setVisibility(View.GONE);
             imageButtonvolume.setVisibility(View.GONE);
         }else{
        	 if(appState.get_M_distance()==1&&appState.get_M_ALL()==1){ 
 	        	if(mCamera!=null){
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
	 * A stored 0 means "not measured" and shows as "- - -" under "mesure n".
	 */
	public void afficheresultatmesuredistance(TextView textviewaafficher,int index, float distance){//Affichage textview
		if(distance==0.0f){
			textviewaafficher.setText(getString(R.string.mesure)+" "+index+"\n"+"- - -");
		}else{
			textviewaafficher.setText(getString(R.string.mesure)+" "+index+"\n"+affichedistance(distance)); 
		}
	}
	
	public void afficheresultatmesurehauteur(TextView textviewaafficher,int index, float hauteur){//Affichage textview
		if(hauteur==0.0f){
			textviewaafficher.setText(getString(R.string.hauteur)+" "+index+"\n"+"- - -");
		}else{
			textviewaafficher.setText(getString(R.string.hauteur)+" "+index+"\n"+affichehauteur(hauteur)); 
		}
	}
	
	public void afficheresultatsurface(TextView textviewaafficher,float surface){
		if(surface==0.0){
			textviewaafficher.setText(getString(R.string.surface)+"\n"+"- - -");
		}else{
			textviewaafficher.setText(getString(R.string.surface)+"\n"+affichesurface(surface));
		}
	}
	
	public void afficheresultatvolume(TextView textviewaafficher,float volume){
		if(volume==0.0){
				textviewaafficher.setText(getString(R.string.volume)+"\n"+"- - -");
		}else{
				textviewaafficher.setText(getString(R.string.volume)+"\n"+affichevolume(volume)); 
		}
	}
	
	 /**
	  * Classifies the display by its current width and height: equal sizes give square, a narrower
	  * width gives portrait, otherwise landscape.
	  */
	 public static int getScreenOrientation(Display display) {
 	    int orientation;
 	    if (display.getWidth() == display.getHeight()) {
 	        orientation = Configuration.ORIENTATION_SQUARE;
 	    } else { 
 	        if (display.getWidth() < display.getHeight()) {
 	            orientation = Configuration.ORIENTATION_PORTRAIT;
 	        } else { 
 	             orientation = Configuration.ORIENTATION_LANDSCAPE;
 	        }
 	    }
 	    return orientation;
     }
	
	/**
	 * Builds an orientation from whichever sensors exist, smooths it into orientationmoyenne, then
	 * turns the roll angle into distancemoyenne and the live text. Everything runs under a lock on
	 * the activity.
	 */
	public void onSensorChanged(SensorEvent sensorEvent) {
		synchronized (this) {
			// With an accelerometer but no magnetometer, the event values are paired with the
			// fixed MAG vector to get a rotation matrix; only pitch and roll are used later, so
			// the missing field vector does not affect them.
			if((sensor_m_field==false&&sensor_acc==true)){
					SensorManager.getRotationMatrix(outR, I,sensorEvent.values, MAG);
			    	if (remapCoordinates)
			    	       SensorManager.remapCoordinateSystem(outR, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
			    	SensorManager.getOrientation(outR, LOC);
			    	orientationmoyenne=lowPass(LOC,orientationmoyenne);
			    	 
             } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
           		    float[] rotationMatrix =  new float[16];
           		    SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
           		    if (remapCoordinates)
		    	       SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);
           		    float[] orientationsValues = new float[3];
           		    SensorManager.getOrientation(rotationMatrix, orientationsValues);
           		    orientationmoyenne=lowPass(orientationsValues,orientationmoyenne);
             }else{
           		// The accelerometer and magnetometer readings are cached separately, and an
           		// orientation is computed only once both have arrived at least once.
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
           		      float attend=mOrientation[1];
           		      // Swaps axes by hand instead of using remapCoordinateSystem: the new pitch
           		      // is minus the old roll, and the new roll is the old pitch.
           		      mOrientation[1]=0.0f-mOrientation[2];
           		      mOrientation[2]=attend;
           		   orientationmoyenne=lowPass(mOrientation,orientationmoyenne);
           		  }
             }
             // Distances update on accelerometer or rotation vector events, or on any event once
             // both raw sensors have reported.
             if((sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER||sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)||(mLastAccelerometerSet && mLastMagnetometerSet)){
			   if(orientationmoyenne !=null){
                   // Pitch in degrees, sign flipped and corrected by calibrationX, sets the
                   // horizontal position of the centre circle.
                   double horizontaloffset= -Math.toDegrees(orientationmoyenne[1]);
                   horizontaloffset=horizontaloffset+appState.getcalibrationX();
                   myviewcircle.setoffsetXcircle(horizontaloffset);
                 
                   double roll = -Math.toDegrees(orientationmoyenne[2]);;//Roll
                   roll=roll+appState.getcalibrationY();//correction de calibration
                   double phi = (Math.PI * roll / 180);//Convert angle to radian
            
                   // Heights are computed only for volume thumbnails after the first, excluding
                   // the second-to-last for ceiling types 2 and 3. Every other thumbnail,
                   // including thumbnail 6, gets a floor distance.
                   if(actualthumbselected>indexthumbinitvolume&&(actualthumbselected!=indexthumbinitvolume+nbvignettemesurevolume-2|| volumeencours==false||choixplafond==1)){
                	   if(actualthumbselected>indexthumbinitvolume&&actualthumbselected<(indexthumbinitvolume+nbvignettemesurevolume-1)){//hauteur
              		        float myhauteur=(float)appState.gethauteurmetre();
	                 		// Height = wall distance × tan(roll − 90°) + user height. With
	                 		// distancevolume[0]=3, roll 120° and height 1.85 this is 3 × 0.577 +
	                 		// 1.85 ≈ 3.58 m; a roll of 0° or less, or a result of 0 or less, gives
	                 		// 0 and the dash text.
	                 		distancemoyenne=(float) (distancevolume[0]*Math.tan(phi-Math.PI/2)+myhauteur);
	                 		if(roll>0 &&distancemoyenne>0){
	 	                	   resultview.setText(affichedistance1f(distancemoyenne)); 
	 	                    }else{
	                    	   distancemoyenne=0.0f;
	 	                       resultview.setText("- - -"); 
	 	                    }
                	   }
             	   }else{//distance au sol
                	   // Floor distance = (user height − vertical offset) × tan(roll), plus the
                	   // horizontal offset. With 1.85, 0.30, a roll of 60° and 0.50: 1.55 × 1.732
                	   // + 0.50 ≈ 3.18 m. A result of 0 or less shows the dash and leaves 0 to
                	   // capture.
                	   distancemoyenne=(float) (((appState.gethauteurmetre()-appState.getoffsetverticalmetre())*Math.tan(phi)));
                       distancemoyenne=(float) (distancemoyenne+appState.getoffsethorizontalmetre());
                	   if(distancemoyenne>0){
                	       resultview.setText(affichedistance1f(distancemoyenne)); 
                       }else{
                    	  distancemoyenne=0.0f;
                          resultview.setText("- - -"); 
                       }	   
                   }
                  
               }
             }
		}
	}
	 
	/**
	 * Exponential smoothing in place: each element moves ALPHA_AVERAGE of the way to the input.
	 * From 0 with input 1 and weight 0.7, it gives 0.7, then 0.91. A null output returns the input
	 * array itself.
	 */
	protected float[] lowPass(float[] input,float[] output ) {
    	if (output != null) {
          for (int i=0; i<input.length; i++) {
              output[i] = output[i] + ALPHA_AVERAGE * (input[i] - output[i]);
          }
          return output;
      }
      return input;
    }
	
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

    /**
     * Each of the three dialog launchers stops the preview before showing its dialog;
     * OnCloseDialog starts it again.
     */
    private void displaychangeoffsetvertical() {
	    if(mCamera!=null){
			     mCamera.stopPreview();
		}
        AlertDialog ad = new displayChangeOffsetvertical (this,this ,offsetverticalText,appState);
        ad.show();
	}	  
    
    private void displaychangetaille() {
	    if(mCamera!=null){
			     mCamera.stopPreview();
		}
         AlertDialog ad = new displayChangeTaille (this,this ,mahauteur,appState);
         ad.show();
	}	   
	
	private void displaychangeoffset() {
	    if(mCamera!=null){
			     mCamera.stopPreview();
		}
        AlertDialog ad = new displaychangeoffset (this,this ,offsethorizontalText,appState);
        ad.show();
	}	
	
	/**
	 * Restarts the preview that the dialogs stopped. For dialog type 1 it shows a reminder toast
	 * and stores value into the help flag named by myhelpid; other ids change nothing.
	 */
	@Override
	public void OnCloseDialog(int typededialog, String myhelpid,int value) {//fermeture d'un dialog en closechange
		 if(mCamera!=null){
			     mCamera.startPreview();
		}
		if(typededialog==1){
			Toast.makeText(getApplicationContext(), getString(R.string.reactivationdelaide), Toast.LENGTH_LONG).show();
			 if(myhelpid=="M_ALL"){
				appState.set_M_ALL(value);
			}else if (myhelpid=="M_distance"){
				appState.set_M_distance(value);
			}else if (myhelpid=="M_hauteur"){
				appState.set_M_hauteur(value);
			}
		}
	}
}
