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

public class mesuresurfaceforme4 extends Activity implements
  SensorEventListener,MyDialogListener {
    
    
  
	ImageButton imageButtonvolume;
	
	int  CHOIXPLAFONDACTIVITY=5; 
	
    private FrameLayout fmyviewcircle;
    ImageButton imageButtoncamera ;
    ImageButton captureButton ;
      
	LinearLayout layoutimagesurface ;
	
	ImageButton saveButton ; 
	ImageButton mailButton  ;
	
	SeekBar mseek ;
	SeekBar mseek2 ;
   
	int cameraCurrentlyLocked;
   
    Camera mCamera;
    
    // Number of Cameras in device.
    int numberOfCameras;
    
    int defaultCameraId;
   
    private Preview mPreview;
   
    // declarations for application states
    protected static final int K_STATE_FROZEN = 0;
    protected static final int K_STATE_PREVIEW = 1;
    int mPreviewState;
    	
    // vue qui mime la prise de photo
    TextView viewpictureshotter ;
    
    TextView                  resultview;
	
	private sampleDistance  myviewcircle;
	
	TextView offsethorizontalText;
	TextView offsetverticalText;
	
	TextView mahauteur;
	 
	TextView afftv ; // resultat de la mesure affichée en haut de l'écran
	LinearLayout leftcontainer ;
	
	Global appState;
	
	Uri screenshotUri=null;
	
	// les distances mesurées
	float[] distance ;
	float[] distancevolume ;
	
	/**
	 * Number of the thumb that currently receives shots; it matches thumb tags.
	 */
	int actualthumbselected =1; // numero de la vignette en cours de positionnement
	float alphamin=0.3f; // opacité de la vignette non selectionnée
	
	float scalescreendensity; // calcul de la densité de l'écran
	
	ImageButton ImageButtonMail;
	ImageButton ImageButtonSave;
	
	///////////   the sensors
	 private SensorManager sensorManager = null;
	
	 
	  /**
	   * Overwritten in onResume depending on which sensors exist.
	   */
	  float ALPHA_AVERAGE = 0.2f; // offset average vs new value
	  
	  float distancemoyenne=0;
	  /**
	   * Smoothed orientation angles fed by lowPass; [1] drives the horizontal pointer and [2]
	   * drives the tilt used for distances.
	   */
	  float[] orientationmoyenne={0, 0, 0};


	float totalsurface=0 ;
	float totalvolume=0 ;
	
	/**
	 * Index of the first volume thumb; the surface result thumb is one before it.
	 */
	int indexthumbinitvolume=6 ; // le premier index dans la liste 
	int nombredemesureaprendrepoursurface=5; // le nombre de mesure à prendre pour calculer la surface
	boolean volumeencours=false;
	int nbvignettemesurevolume=0;
	
	int choixplafond=1;
	/////////////
	
	
	
	
	 // -----------------------------------------------------------------------
    // variable globale à utiliser dans la boucle de gestion des détecteurs
    
    private float[] mLastAccelerometer = new float[3];
    private float[] mLastMagnetometer = new float[3];
    private boolean mLastAccelerometerSet = false;
    private boolean mLastMagnetometerSet = false;
    private float[] mR = new float[9];
    private float[] mOrientation = new float[3];
    boolean sensor_rotation=false;
    boolean sensor_acc=false;
    boolean sensor_m_field=false;
    
    
    @Override 
    protected void onResume() {
        super.onResume();
                
        
        
        // Any camera still held is released before Camera.open(). A camera already held by this
        // process cannot be opened a second time.
        if (this.mCamera != null) {
        	    this.mCamera.stopPreview();
                this.mPreview.setCamera(null);
                this.mCamera.release();
                this.mCamera = null;

       }
        
        // The camera is reopened on every resume because onPause releases it.
        this.mCamera = Camera.open();
   	    this.mPreview.setCamera(mCamera);
		
        if (this.mCamera != null) this.mCamera.startPreview();
        
        mPreviewState = K_STATE_PREVIEW;
          
       //----------

       
        sensor_rotation=false;
        sensor_acc=false;
        sensor_m_field=false;
        
       
    	// Availability flags are rebuilt on each resume; onSensorChanged relies on them to pick
    	// its path.
    	List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
    	for (int i = 0; i < deviceSensors.size(); i++) {
    		if (deviceSensors.get(i).getType()==Sensor.TYPE_ROTATION_VECTOR) sensor_rotation=true;
    		if (deviceSensors.get(i).getType()==Sensor.TYPE_ACCELEROMETER) sensor_acc=true;
    		if (deviceSensors.get(i).getType()==Sensor.TYPE_MAGNETIC_FIELD) sensor_m_field=true;
		}
    	
    	 
    	
    	// The rotation vector is preferred and smoothed lightly (0.7). Without it, raw
    	// accelerometer and magnetometer events are used with heavier smoothing (0.07), since
    	// their angles are noisier.
    	if (sensor_rotation) {
    		
    		ALPHA_AVERAGE = 0.7f;
        	sensorManager.registerListener(
        			this, 
        			sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), 
        			SensorManager.SENSOR_DELAY_NORMAL);
    	}
    	else {
    		ALPHA_AVERAGE = 0.07f;
			if (sensor_acc) {
				sensorManager.registerListener(
						this, 
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
						SensorManager.SENSOR_DELAY_NORMAL);
	        }    
			if (sensor_m_field) {
				sensorManager.registerListener(
						this, 
						sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 
						SensorManager.SENSOR_DELAY_NORMAL);
	        }    
		}
        	        
    }	
           
    @Override 
    protected void onPause() {
        super.onPause();
        
        // Because the Camera object is a shared resource, it's very
        // important to release it when the activity is paused.
        if (this.mCamera != null) {
        	// Releases the camera here; onResume reopens it.
        	this.mPreview.setCamera(null);
            this.mCamera.release();
            this.mCamera = null;
        }
    }
    
    protected void onStop() {
    	// Sensors are unregistered on stop and registered again on every resume.
    	sensorManager.unregisterListener(this);
    	
    	// if we leave the activity, we need to save the height of the telephone and offsets
    	  SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	  SharedPreferences.Editor editor = settings.edit();

    	  // Height and offsets are saved in metres in this activity's own preferences; onCreate
    	  // reads them back.
    	  editor.putFloat("taille",(float)   appState.gethauteurmetre());
    	  editor.putFloat("offsethorizontal",(float)   appState.getoffsethorizontalmetre());
    	  editor.putFloat("offsetvertical",(float)   appState.getoffsetverticalmetre());
    	  

    	  // Commit the edits!
    	  editor.commit();

    		super.onStop();
    }
	
    // Iniitalisations de l'affichage
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    	//  basic states definitions
    	sensorManager =  (SensorManager)getSystemService(SENSOR_SERVICE);

    	
    	
    	// initialise la frame par la vue correspondante
        setContentView(R.layout.mesuresurfaceforme);
        
        
        // gestion du clic sur le texte de la version démo
        TextView myviewdemo= (TextView)findViewById(R.id.textViewdemo);
        
        myviewdemo.setOnClickListener(new OnClickListener() {
          
          @Override
          public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

              intent.setData(Uri.parse("market://details?id=fr.welnora.msv"));

              startActivity(intent);
          }
         });
        
        // on teste si le ecran de la tablette est vertical ou horizontal
        Display display_or = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
        		.getDefaultDisplay(); 
        int orientation_or=getScreenOrientation(display_or);
        
    	// This rotation and the orientation above make remapCoordinates true exactly when the
    	// device's natural orientation is landscape: landscape at 0°/180°, or portrait at
    	// 90°/270°. A square display gives false.
    	int rotationsurface =display_or.getRotation();

    	// True if device screen is landscape rotated left (270 deg) 
        // or rotated right (90 degree orientation)
        remapCoordinates=((orientation_or==Configuration.ORIENTATION_LANDSCAPE) && (rotationsurface==Surface.ROTATION_0))||
	    ((orientation_or==Configuration.ORIENTATION_LANDSCAPE) && (rotationsurface==Surface.ROTATION_180))||
	    		((orientation_or==Configuration.ORIENTATION_PORTRAIT) && (rotationsurface==Surface.ROTATION_90))||
	    		((orientation_or==Configuration.ORIENTATION_PORTRAIT) && (rotationsurface==Surface.ROTATION_270));
        
        // on accède aux variables globales en vue de les partager entre les activités
        appState = ((Global)getApplicationContext());

        // in order to calculate the size of the images or text inside of a layout
        scalescreendensity = getResources().getDisplayMetrics().density;
        
        
     // Create our Preview view and set it as the content of our activity. 
        // our preview class with all init camera        
        mPreview = new Preview(this);
        // this line with the preview class in the first layout
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(mPreview);
        
        
    	resultview=(TextView) findViewById(R.id.textViewresultatdistance);
		
		 myviewcircle=new sampleDistance(this, null);
	     fmyviewcircle=(FrameLayout) findViewById(R.id.viewcercle);
	     fmyviewcircle.addView(myviewcircle);
	    		
	     mahauteur=(TextView) findViewById(R.id.mahauteur);
	    
	    // if we change the high of the person
	        
	     LinearLayout layoutboutontaille=(LinearLayout) findViewById(R.id.layoutboutontaille);
       	 layoutboutontaille.setOnClickListener(new OnClickListener() {

	        @Override
			public void onClick(
					 View v) {
		         // if we change the high of the person
	        	 
	       	 	displaychangetaille();    
			} 
		}); 
       	
       	 SharedPreferences settings = getPreferences(MODE_PRIVATE);
	     // Defaults in metres when nothing is saved: height 1.85, horizontal offset 0.5, vertical
	     // offset 0.3.
	     double taille = settings.getFloat("taille", 1.85f);
    	 
	     appState.sethauteurmetre( taille);
	    	
	     mahauteur.setText(appState.affichehauteur(appState.gethauteurmetre(), false));
       	 	
	     offsethorizontalText=(TextView) findViewById(R.id.offsethorizontal);
	        
		     
	     LinearLayout layoutboutonoffset=(LinearLayout) findViewById(R.id.layoutboutonoffsethorizontal);
	     layoutboutonoffset.setOnClickListener(new OnClickListener() {

	        @Override
			public void onClick(
					 View v) {
		         // if we change the horizontal offset
	        	 
	       	 	displaychangeoffset();    
	    	} 
		}); 
	     
	     offsetverticalText=(TextView) findViewById(R.id.offsetvertical);
	        
	     
	     LinearLayout layoutboutonoffsetvertical=(LinearLayout) findViewById(R.id.layoutboutonoffsetvertical);
	     layoutboutonoffsetvertical.setOnClickListener(new OnClickListener() {

	        @Override
	    	public void onClick( View v) {
		         // if we change the vertical offset
	       	 	displaychangeoffsetvertical();    
			} 
		}); 
	      
	        
	      double offsethorizontaltmp= settings.getFloat("offsethorizontal", 0.5f);
	      appState.setoffsethorizontalmetre(  offsethorizontaltmp );
	    	
	      offsethorizontalText.setText(appState.afficheoffsethorizontal(appState.getoffsethorizontalmetre(), false));
		
	      double offsetverticaltmp= settings.getFloat("offsetvertical", 0.3f);
	      appState.setoffsetverticalmetre(  offsetverticaltmp );
	    	
	      offsetverticalText.setText(appState.afficheoffsetvertical(appState.getoffsetverticalmetre(), false));
	      
	     afftv =(TextView) findViewById(R.id.textViewaffichemesuretop);

	     // New float arrays start at 0, which marks every slot as not yet measured.
	     distance=new float[10];
	     
	     
	     // on force les distances à 0
	     distance[0]=0;
	     distance[1]=0;
		     
	     volumeencours=false;
	     
	     imageButtoncamera = (ImageButton) findViewById(R.id.imageButtoncamera);
	     imageButtoncamera.setVisibility(View.VISIBLE);

	      // bouton pour capter l'image
	      imageButtoncamera.setOnClickListener(new OnClickListener() {

	        @Override
			public void onClick( View v) {
	        
	        	// Thumbs 1 to 4 store surface distances in distance[thumb - 1]. Thumb 5
	        	// (indexthumbinitvolume - 1) shows the surface result and never stores a measure.
	        	if( actualthumbselected < nombredemesureaprendrepoursurface) { // si on est sur les visées pour la surface
		        	// controle que la demi droite en cours est au moins égale à la demi droite précédente
		        	if ( (actualthumbselected==2 && distancemoyenne<distance[0])  || 	
		        			(actualthumbselected==4 && distancemoyenne<distance[2])   ) {
		        		// The second distance of each pair must not be shorter than the first:
		        		// distance[1] >= distance[0] and distance[3] >= distance[2]. This keeps
		        		// both factors of the subtracted corner non-negative. A rejected shot
		        		// stores nothing and focus stays put.
		        		Toast.makeText(getApplicationContext(),getString(R.string.d2pluspetitqued1), Toast.LENGTH_SHORT).show();
		        	}
		        	else {
		        		  // on enregistre cette distance dans le tableau des distances
		        		  
		        		  distance[actualthumbselected-1]=distancemoyenne;
		        		  
		        		  afficheresultatmesuredistance(afftv,actualthumbselected, distancemoyenne);
		        	 
		        		  // on affiche la distance dans la vignette de gauche correspondante
		        		  LinearLayout mythumbview= (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);	   
		        		  TextView thumbtextview= (TextView)  mythumbview.findViewById(actualthumbselected);   
		        		  
		        		  // After this thumb updates, the surface is recomputed from the four
		        		  // distances as the full rectangle distance[1] * distance[3] minus the
		        		  // corner (distance[3] - distance[2]) * (distance[1] - distance[0]). With
		        		  // 2, 4, 3, 5: 4 * 5 - 2 * 2 = 16. It is recomputed on every shot, so
		        		  // unmeasured zeros give partial values until all four are set.
		        		  afficheresultatmesuredistance(thumbtextview,actualthumbselected, distancemoyenne);
		        		  
		        		  // on affiche le déclenchement de l'appareil photo
		        		  showshutter();
			        	  
		        		  // on calcule la surface
		        		  totalsurface= distance[1] * distance[3] -(distance[3] -distance[2])*(distance[1]-distance[0]);
		        		  
		        		        		  
			        	   // on affiche la surface dans la vignette de gauche correspondante
			        	   LinearLayout mythumbviewsurface= (LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume-1);
			        	   TextView  thumbtextviewsurface=
			        			   (TextView) mythumbviewsurface.findViewById(indexthumbinitvolume-1);
				        	         
				           
				           // Focus then moves to the first of distance[0..3] still at 0, or to the
				           // surface result thumb once all four are set. A reading of exactly 0
				           // counts as not taken, because the sensor code forces non-positive
				           // distances to 0.
				           afficheresultatsurface( thumbtextviewsurface,  totalsurface);
				           
				           // on met le focus sur la bonne vignette
		        		   if (distance[0]==0) {
		        			   setfocusonthumb(1,300);
		        		   }
		        		   else {
		        			   if (distance[1]==0) {
		        				   setfocusonthumb(2,300);  
		        			   }
		        			   else {
		        				   if (distance[2]==0) {
		        					   setfocusonthumb(3,300);  
				        		   }
		        				   else {
				        			   if (distance[3]==0) {
				        				   setfocusonthumb(4,300);   
						        		   }
				        				else {
				        					setfocusonthumb(nombredemesureaprendrepoursurface,300);  
				        				}
				        		   }
		        		   }
		        		   }
		        	}
	        	}
	        	else {
	        		// si on est sur les visées pour le volume
	        		if ((actualthumbselected>(indexthumbinitvolume-1))
	        				&&(actualthumbselected<(indexthumbinitvolume+nbvignettemesurevolume-1))
	        				&&(volumeencours)) {
	        			
	        			// Reached only for thumbs indexthumbinitvolume through
	        			// indexthumbinitvolume + nbvignettemesurevolume - 2 while volumeencours is
	        			// set. The stored slot is distancevolume[thumb - indexthumbinitvolume].
	        			// The first and last of these thumbs store distances; the ones in between
	        			// store heights.
	        			if (actualthumbselected==indexthumbinitvolume) {
	        				distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
			        		
			          	    // on affiche la distance
							afficheresultatmesuredistance(afftv,actualthumbselected-1,
								distancevolume[actualthumbselected-indexthumbinitvolume]);
			        		// on affiche le déclenchement de l'appareil photo
			        		showshutter();
	        			}
	        			else {
	        				if ((actualthumbselected==(indexthumbinitvolume+nbvignettemesurevolume-2))&&(volumeencours)) {
	        					distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
				        		
				          	    // on affiche la distance
								afficheresultatmesuredistance(afftv,actualthumbselected-1,
									distancevolume[actualthumbselected-indexthumbinitvolume]);
				        		// on affiche le déclenchement de l'appareil photo
				        		showshutter();
	        				}
	        				else {
	        					// controle que la hauteur en cours est au moins égale à la hauteur précédente
	        					if (((choixplafond==2) ||(choixplafond==3))
	        							&&(actualthumbselected==(indexthumbinitvolume+nbvignettemesurevolume-3))
	        							&&(distancemoyenne<distancevolume[1])) {
	        						// For ceiling choices 2 and 3 the second height
	        						// (distancevolume[2], thumb 8 when there are 5 thumbs) must be
	        						// at least the first height. Otherwise the sloped part of the
	        						// volume would go negative. The early return skips the volume
	        						// update.
	        						Toast.makeText(getApplicationContext(),getString(R.string.h2pluspetitqueh1), Toast.LENGTH_SHORT).show();
	        						return;
	        					}
	        					distancevolume[actualthumbselected-indexthumbinitvolume]=distancemoyenne;
				        		
				          	    // on affiche la hauteur
								afficheresultatmesurehauteur(afftv,actualthumbselected-1-3,
									distancevolume[actualthumbselected-indexthumbinitvolume]);
				        		// on affiche le déclenchement de l'appareil photo
				        		showshutter();
	        				}
	        			}
		     
		       	   // on affiche la mesure dans la vignette de gauche correspondante
		           LinearLayout mythumbview= (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
		           TextView thumbtextview= (TextView)  mythumbview.findViewById(actualthumbselected);
		           
		           afficheresultatmesuredistance(thumbtextview,actualthumbselected-1, distancevolume[actualthumbselected-indexthumbinitvolume]);
		        		 	
		           // on calcule le volume
		           if(choixplafond==1) {
		        	   // A flat ceiling gives volume = height * surface, so 2.5 m over 16 m² gives
		        	   // 40 m³.
		        	   totalvolume=distancevolume[1]*totalsurface;
		           }
		           else {
		        	   if((choixplafond==2) ||(choixplafond==3)) {	
			        	   // Ceiling choices 2 and 3 add a prism to the flat part: dv[3] * (dv[2]
			        	   // - dv[1]) / 2 * dv[0]. With dv = 3, 2.5, 3.5, 4 and S = 16: 40 + 4 * 1
			        	   // / 2 * 3 = 46 m³.
			        	   totalvolume=(float) distancevolume[1]*totalsurface
		        				   + distancevolume[3]*(distancevolume[2]-distancevolume[1])/2 * distancevolume[0];
				        	   }
		           else {
		        	   totalvolume=0;
		           }
		           }
		    		   
		           // on affiche le volume dans la vignette de gauche correspondante
		           LinearLayout mythumbviewvolume= (LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume+nbvignettemesurevolume-1);
		           TextView thumbtextviewvolume= (TextView)  mythumbviewvolume.findViewById(indexthumbinitvolume+nbvignettemesurevolume-1);
		        	   
		           
		           afficheresultatvolume(thumbtextviewvolume,totalvolume);
		           
		           
		           // As on the surface side, focus goes to the first distancevolume slot still at
		           // 0. Once a volume exists it goes to the volume result thumb.
		           if(choixplafond==1) {
			           if( totalvolume==0) { // on donne le focus à la mesure 
			        	   if(distancevolume[0]==0) {
			        		   setfocusonthumb(indexthumbinitvolume, 300); // on focus sur la mesure de la vignette après la surface
			        	   }
			        	   else {
			        		   if(distancevolume[1]==0) {
				           		setfocusonthumb(indexthumbinitvolume+1, 300); 
				        	   }
			        	   }
			           }
			           else {
				      // on remet le focus
		        	 	   setfocusonthumb(indexthumbinitvolume-1+nbvignettemesurevolume, 300);
		        	   }
		           }
		           else {
			           if((choixplafond==2) ||(choixplafond==3)) {
			        	   if(distancevolume[0]==0) {
		        			 
			        		   setfocusonthumb(indexthumbinitvolume, 300);
		        		   }
		        		   else {
		        			   if(distancevolume[1]==0) {
		        				   setfocusonthumb(indexthumbinitvolume+1, 300);  
		        			   }
		        			   else {
		        				   if(distancevolume[2]==0) {
					        		   setfocusonthumb(indexthumbinitvolume+2, 300);  
			        			   }
			        			   else {
			        		   			if(distancevolume[3]==0) {
				        		   setfocusonthumb(indexthumbinitvolume+3, 300);  
			        				}
					        		else {
					        			if (totalvolume!=0) {
				        		   		// on remet le focus
			        	 	   	        	setfocusonthumb(indexthumbinitvolume-1+nbvignettemesurevolume, 300);
					        			}
						        	}
					           }
		        			   
		        		   }
		        		   }
			           }
			           else {
			        	   totalvolume=0;
			           }
		           }
	        		
	        		}
	        	}
	        
	      }
	      });
	      
	      // button for returning to the home of the application
	      final ImageView imageViewhome=(ImageView) findViewById(R.id.imageViewhome);
	      
	      imageViewhome.setOnClickListener(new OnClickListener() {

	         @Override
	         public void onClick( View v) {
	        	 finish();
	       	} 
	      });
	      
	      
	      // button for the help section
	      final ImageView buttonhelp=(ImageView) findViewById(R.id.imageViewhelp);
	      
	      buttonhelp.setOnClickListener(new OnClickListener() {

	         @Override
	         public void onClick(View v) {
	        	 
	        	 // getLanguage() gives the language code; any language not listed falls back to
	        	 // the French help.
	        	 String locale = getResources().getConfiguration().locale.getLanguage();
	        	        	
	        	 Intent myIntent;
		         if (locale.equals("en")){
		        	 //set English print
		        	 myIntent = new Intent(v.getContext(), helpeng.class);
		         }
		         else {
		        	    if (locale.equals("fr")){
		        	         myIntent = new Intent(v.getContext(), help.class);

		        	      } 
		        	      else {
		        	    	  if (locale.equals("es")){
			        	            myIntent = new Intent(v.getContext(), helpes.class);

			        	          } 
		        	    	  else {
		        	    		  if (locale.equals("pt")){
				        	            myIntent = new Intent(v.getContext(), helppt.class);

				        	          } 
			        	    	  else {
			        	    		  	if (locale.equals("pt-PT")){
					        	            myIntent = new Intent(v.getContext(), helppt.class);

					        	          } 
				        	    		  else {
					        	    		  if (locale.equals("de")){
								        	            myIntent = new Intent(v.getContext(), helpde.class);

								        	          } 
							        	    		  else {
								        	    		  if (locale.equals("it")){
										        	            myIntent = new Intent(v.getContext(), helpit.class);

										        	          } 
									        	    	  else {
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
	      
	      layoutimagesurface=(LinearLayout)findViewById(R.id.layoutimagesurface);
	      layoutimagesurface.setVisibility(View.INVISIBLE);
	      
	      ImageButtonMail = (ImageButton) findViewById(R.id.ImageButtonMail);
	      ImageButtonMail.setVisibility(View.GONE);
	      ImageButtonMail.setOnClickListener(new OnClickListener() {

	        @Override
			public void onClick(View v) {
		        
		        Bitmap bitmap = getBitmapFromView(layoutimagesurface);
		        String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		     // Always writes the same file name in the external storage root, replacing the
		     // previous plan.
		     File file = new File(extStorageDirectory, "Plan.JPG");   
		     OutputStream outStream = null;
		     try {
		         outStream = new FileOutputStream(file);
		         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		         outStream.flush();
		         outStream.close();
		     } catch (Exception e) {
		         Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
		         return;
		     }
		     
		     // Points at the same path just written, so the attachment is the latest plan.
		     Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"Plan.JPG"));
		     Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		        emailIntent.setType("text/plain");
		        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
		        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
		       }
	      });
	      /////////////////////////////
	      
	      ImageButtonSave = (ImageButton) findViewById(R.id.ImageButtonSave);
	      ImageButtonSave.setVisibility(View.GONE);
	      ImageButtonSave.setOnClickListener(new OnClickListener() {

	        @Override
			public void onClick(View v) {
		     // Saves the plan image to the media store and then confirms with a toast.
		     MediaStore.Images.Media.insertImage(getContentResolver(), getBitmapFromView(layoutimagesurface), "" ," ");
		     Toast.makeText(getApplicationContext(), getString(R.string.saveplan), Toast.LENGTH_SHORT).show();

		     }
		 	}); 
		      
		 imageButtonvolume = (ImageButton) findViewById(R.id.ImageButtonvolume);
		 imageButtonvolume.setVisibility(View.GONE);
		 imageButtonvolume.setOnClickListener(new OnClickListener() {

		           @Override
				public void onClick(
						 View v) {
		    	// Volume measuring is offered only after a positive surface exists, because each
		    	// volume formula multiplies by totalsurface.
		    	if (totalsurface>0) { // que si la surface est calculée
		      	
		        		choixplafond=1;

		        		// on met autant de mesure à acquérir que le choix du plafond
		        		// soit au moins 3
		        		nbvignettemesurevolume=0; 
		        		
		        		// nbvignettemesurevolume counts the result thumb too: 3 gives two measure
		        		// thumbs and one volume thumb, 5 gives four and one.
		        		if(choixplafond==1) {
		        			nbvignettemesurevolume=3;		        		}
		        		if(choixplafond==2) {
		        			nbvignettemesurevolume=5;		        		}
		        		if(choixplafond==3) {
		        			nbvignettemesurevolume=5;		        		}
		        		
		        		
		        		
		        		// les distances enregistrées à 0
		        		distancevolume=new float[10]; 
		        		distancevolume[0]=0; 
		         	    distancevolume[1]=0;
		         		distancevolume[2]=0;
		         		distancevolume[3]=0;
		        		
		        	    totalvolume=0;
		        	    
		        		// effacer  la vignette d'arret dans la vue de gauche
		        		// puis recréer n-1 vignettes pour les volumes
		 		        // et finir par la vignette de resultat

		        		leftcontainer.removeView(leftcontainer.findViewWithTag(99));
		        		
		        		// The stop spacer (tag 99) was removed above so the new thumbs follow the
		        		// surface thumbs. With indexstart 5 they get tags 6 to 4 +
		        		// nbvignettemesurevolume, then the result thumb gets 5 +
		        		// nbvignettemesurevolume.
		        		for(int i=1;i<nbvignettemesurevolume;i++)	{
		        			creer_vignette_left_volume(i,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme"+choixplafond+"_");
		        		}
		        		creer_vignette_left_volume(nbvignettemesurevolume,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme4_"+choixplafond+"_");
		        		
		        		
		        		
		        		// on créé une vue d'arret
		        		Display display = getWindowManager().getDefaultDisplay(); 
		       	    	int heightscreen = display.getHeight();
		       		    
		       		    LinearLayout thumbview1= new LinearLayout(getBaseContext());
		       		    LinearLayout.LayoutParams layoutParams1;
		       		    // on défini la vue d'arret à la moitié de la hauteur de l'écran
		       		    layoutParams1 = new LinearLayout.LayoutParams(
		       		    		120,
		       		    		heightscreen/2);
		       		    
			       	    thumbview1.setLayoutParams(layoutParams1);
		       		    	
		       		    thumbview1.setOrientation(LinearLayout.VERTICAL);
		       		    	     	
		       		    // on remplit avec la vue d'arret
		       		    thumbview1.setTag(99);
		                // Re-added last so the final thumb can still be scrolled up to the screen
		                // centre.
		                leftcontainer.addView(thumbview1);
		        		
		                initfocusthumb();
		                // Setting firstlancement lets the delayed call scroll to
		                // indexthumbinitvolume.
		                firstlancement=true;
		                volumeencours=true;
		                
		                // The scroll is delayed by 500 ms so the new thumbs have been laid out.
		                // setfocusonthumb reads getTop() and getHeight(), which are 0 before
		                // layout.
		                Handler handler = new Handler();  

			   		     handler.postDelayed(new Runnable() {  
			   		          public void run() {  
			   		               onWindowFocusChanged(true);
			   		               
			   		          }  
			   		     }, 500); 
		                
		                
		        	
		        } // endif totalsurface>0	
		  }});
		      
		 

	      
	      //-----------   set on the left scroll the different thumb
	      // on reprend la hauteur de l'ecran
	      Display display = getWindowManager().getDefaultDisplay(); 
   	      int heightscreen = display.getHeight();
	      
   	      leftcontainer=(LinearLayout) findViewById(R.id.leftcontenair);
      
	      //on crée une zone vide en haut
	      LinearLayout thumbview0 = new LinearLayout(this);
		    LinearLayout.LayoutParams layoutParams0;
		    // on défini égal à la moitié de la hauteur de l'écran
		    layoutParams0 = new LinearLayout.LayoutParams(
		    		120,
		    		heightscreen/2);
		    
		    	thumbview0.setLayoutParams(layoutParams0);
		    	thumbview0.setOrientation(LinearLayout.VERTICAL);
		    	
		    // Tag 0 marks the top spacer: half a screen high so thumb 1 can scroll to the centre.
		    // Thumb tags start at 1.
		    thumbview0.setTag(0);
		
	      // on peuple le conteneur de gauche par des vignettes nommees selon leur numero
		    leftcontainer.addView(thumbview0);
		    
	      // Creates thumbs tagged 1 to 5; the last one shows the surface result.
	      for(int i = 1; i <=nombredemesureaprendrepoursurface; i++) {
	    	  creer_vignette_left_surface(i,"forme4_");
 	      }
	      
	      /// on crée la vue d'arret
		    LinearLayout thumbview1= new LinearLayout(this);
		    LinearLayout.LayoutParams layoutParams1;
		    // on défini égal à la moitié de la hauteur de l'écran
		    layoutParams1 = new LinearLayout.LayoutParams(
		    		120,heightscreen/2);
		    
		       	    thumbview1.setLayoutParams(layoutParams1);
		    	thumbview1.setOrientation(LinearLayout.VERTICAL);
		    	
		    // Tag 99 marks the bottom spacer. The volume button looks it up by this tag to move it
		    // after the new thumbs.
		    thumbview1.setTag(99);
		
		    leftcontainer.addView(thumbview1);		
	      
		    viewpictureshotter=(TextView) findViewById(R.id.viewpictureshotter);
			
		    viewpictureshotter.setVisibility(View.GONE);
		    viewpictureshotter.setText(""); 
		    
		    actualthumbselected=1;
		    initfocusthumb();
		    firstlancement=true;
		    
    }
    
    private void creer_vignette_left_surface(int i,String nameofdrawable) {
    	
    	// 120 dp and 35 dp are converted to pixels: at density 1.5 that is 180 px and 52 px.
    	int width_left_scroll=(int) (120*scalescreendensity);
	    
    	int height_left_scroll_text=(int) (35*scalescreendensity);
    	
        //on crée une zone pour la vignette
	      LinearLayout thumbview = new LinearLayout(this);
	      LinearLayout.LayoutParams layoutParams;
   		    layoutParams = new LinearLayout.LayoutParams(
   		    		width_left_scroll,
   		    		LayoutParams.WRAP_CONTENT  );
   			    thumbview.setLayoutParams(layoutParams);
   			    	thumbview.setOrientation(LinearLayout.VERTICAL);
   			    	
   		    	// Tags are Integers, and findViewWithTag compares with equals, so
   		    	// leftcontainer.findViewWithTag(i) finds this thumb. The thumb is matched before
   		    	// its children, which carry the same tag.
   		    	thumbview.setTag(i); 
   		    
   		    // generation du texte de la mesure
   		    final TextView textview= new TextView(this);
   		    textview.setTag(i); // en default le tag de la vignette
   		    // The view id equals the thumb number so mythumbview.findViewById(i) reaches this text
   		    // inside its thumb.
   		    textview.setId(i);
   		     
   		    // on créé le layout d'accueil du texte en dur
   		    layoutParams = new LinearLayout.LayoutParams(
   		    		width_left_scroll,
   		    		height_left_scroll_text);
   		 
   	    		textview.setLayoutParams(layoutParams);
   		    
   		    textview.setLines(2);
   		    textview.setGravity(Gravity.CENTER_HORIZONTAL);
   		    	  
   		    // The last surface thumb shows the surface instead of a distance.
   		    if(i==nombredemesureaprendrepoursurface) {
   		    	afficheresultatsurface(textview, 0);
	   		}
   		    else {
   		    	afficheresultatmesuredistance(textview,i, 0);   		    	
   		    }
   		    
   		    thumbview.addView(textview);

	    	       	    	    
   		    // on créé la vue d'accueil de l'image dans la thumb view
   		    ImageView imageView = new ImageView(this) ;
   		  
   		    // on met comme tag le numero de l'image
   		    imageView.setTag(i);
 
   		    // on ajoute un numero à chaque image dans leur nom pour la détection 
   		    
   		    int drawableResourceId = getResources().getIdentifier(nameofdrawable+i, "drawable", getPackageName());
   		    
   		    imageView.setImageResource( drawableResourceId );  		    
   		 
   		    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

   		    // on ajoute l'image
   		    
   		    layoutParams = new LinearLayout.LayoutParams(
   		    		width_left_scroll,
   					width_left_scroll );
   		    
   		    imageView.setLayoutParams(layoutParams);
   		    
   		    	
   		    	// on met un padding pour un affichage plus joli
   	    	  	int mPaddingInPixels = (int) (10 * scalescreendensity + 0.5f);
   	    	  	// 10 dp rounded to pixels plus 5 px: density 2 gives 20 + 5 = 25 px on the left,
   	    	  	// right and bottom.
   	    	  	mPaddingInPixels=mPaddingInPixels+5;
   			    imageView.setPadding(mPaddingInPixels, 0, mPaddingInPixels , mPaddingInPixels);

   		    
   		   thumbview.addView(imageView);

   		imageView.setOnClickListener(new OnClickListener() {

			 @Override
			 public void onClick( View v) {

				   // Image tags are set as Integers; the string round trip turns them back into
				   // the thumb number. Tapping the current thumb does nothing.
				   int tagselect=Integer.valueOf(v.getTag().toString());
				  
				   if (tagselect!=actualthumbselected) {
					   setfocusonthumb(tagselect,300);
  				  	
   				}
   			}
   		});
   		 leftcontainer.addView(thumbview);   
       
   }
   
    
    private void creer_vignette_left_volume(int i,int indexstart,int nbvignettemesurevolumepass,String nameofdrawable) {
    	
    	int width_left_scroll=(int) (120*scalescreendensity);
	    
    	int height_left_scroll_text=(int) (35*scalescreendensity);
    	
        //on crée une zone pour la vignette
	      LinearLayout thumbview = new LinearLayout(this);
	      LinearLayout.LayoutParams layoutParams;
   		    layoutParams = new LinearLayout.LayoutParams(
   		    		width_left_scroll,
   		    		LayoutParams.WRAP_CONTENT  );
   			    thumbview.setLayoutParams(layoutParams);
   			    	thumbview.setOrientation(LinearLayout.VERTICAL);
   			    	
   		    	// Volume thumbs are numbered after indexstart, so i = 1 with indexstart 5 gives
   		    	// tag and id 6.
   		    	thumbview.setTag(i+indexstart); 
   		    
   		    // generation du texte de la mesure
   		    final TextView textview= new TextView(this);
   		    textview.setTag(i+indexstart); // en default le tag de la vignette
   		    textview.setId(i+indexstart);
   		     
   		    // on créé le layout d'accueil du texte en dur
   		    layoutParams = new LinearLayout.LayoutParams(
   		    		width_left_scroll,
   		    		height_left_scroll_text);
   		 
   	    		textview.setLayoutParams(layoutParams);
   		    
   		    textview.setLines(2);
   		    textview.setGravity(Gravity.CENTER_HORIZONTAL);
   		    	  
   		    // The last volume thumb shows the volume instead of a measure.
   		    if(i==nbvignettemesurevolumepass) {
   		    	afficheresultatvolume(textview, 0);  
   		    }
   		    else {
   		    	afficheresultatmesuredistance(textview,i+indexstart-1, 0);   		    	
   		    }
   		    
   		    thumbview.addView(textview);
	    	       	    	    
   		    // on créé la vue d'accueil de l'image dans la thumb view
   		    ImageView imageView = new ImageView(this) ;
   		  
   		    // on met comme tag le numero de l'image
   		   imageView.setTag(i+indexstart);
 
   		    // on ajoute un numero à chaque image dans leur nom pour la détection 
   		    
   		    int drawableResourceId = getResources().getIdentifier(nameofdrawable+i, "drawable", getPackageName());
   		    
   		    imageView.setImageResource( drawableResourceId);  		    
   		 
   		    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

   		    // on ajoute l'image
   		    
   		    layoutParams = new LinearLayout.LayoutParams(
   		    		width_left_scroll,
   					width_left_scroll );
   		    
   		    imageView.setLayoutParams(layoutParams);
   		    
   		    	
   		    	// on met un padding pour un affichage plus joli
   			    float scale = getResources().getDisplayMetrics().density;
   	    	  	int mPaddingInPixels = (int) (10 * scale + 0.5f);
   	    	  	mPaddingInPixels=mPaddingInPixels+5;
   			    imageView.setPadding(mPaddingInPixels, 0, mPaddingInPixels , mPaddingInPixels);

   		    
   		   thumbview.addView(imageView);

   		imageView.setOnClickListener(new OnClickListener() {

			 @Override
			 public void onClick( View v) {

				   int tagselect=Integer.valueOf(v.getTag().toString());
				  
				   if (tagselect!=actualthumbselected) {
					   setfocusonthumb(tagselect,300);
  				  	
   				}
   			}
   		});
   		 leftcontainer.addView(thumbview);   
       
   }
   


    
    /**
     * Set in onCreate and by the volume button; consumed by onWindowFocusChanged.
     */
    boolean firstlancement ;
    
    public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      
      if(hasFocus) {
          // The automatic scroll happens only on the first focus gain after firstlancement is set.
          // It goes to thumb 1, or to the first volume thumb once volume thumbs exist.
          if (firstlancement) {
   			   // on lance le scroll si c'est le premier lancement de la fenêtre
        	  if (nbvignettemesurevolume==0)
             setfocusonthumb(1,300);
        	  else 
        		  setfocusonthumb(indexthumbinitvolume,300);
                }
      }
      // Cleared even when focus is lost, so a later focus gain never scrolls again by itself.
      firstlancement=false;
     }
   
/*
 *  capture la vue dans une image
 */
    
    
    public static Bitmap getBitmapFromView(View view) {
	    //Define a bitmap with the same size as the view
	    Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	    //Bind a canvas to it
	    Canvas canvas = new Canvas(returnedBitmap);
	    //Get the view's background
	    Drawable bgDrawable =view.getBackground();
	    // Without a background the bitmap is filled white. Transparent pixels would otherwise come
	    // out black once compressed to JPEG.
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
 * Unit index 0 to 3 selects m, in, ft or yd with two decimals. Any other index gives an empty
 * string.
 */
private String affichedistance(double distance) {
	String distancestring="";
	// on affiche l'unité selon sa position
	  int indexunite =appState.getunitemesure();
	  
	  if(indexunite==0) {
		  distancestring=  String.format("%.2f", distance)+" m" ;
	  }
	  
	  if(indexunite==1) {
		      
		  distancestring=  String.format("%.2f", appState.convert_metre_inch(distance))+" in" ;
		      
	  }
	  
	  if(indexunite==2) {
		  distancestring=  String.format("%.2f", appState.convert_metre_feet(distance))+" ft" ;
	  }
	  
	  if(indexunite==3) {
		 distancestring=  String.format("%.2f", appState.convert_metre_yard(distance))+" yd" ;
	  }
	return  distancestring;	
}
//

private String affichedistance1f(double distance) {
	// Same units with one decimal, used for the live reading.
	String distancestring="";
	// on affiche l'unité selon sa position
	  int indexunite =appState.getunitemesure();
	  
	  if(indexunite==0) {
		  distancestring=  String.format("%.1f", distance)+" m" ;
	  }
	  
	  if(indexunite==1) {
		      
		  distancestring=  String.format("%.1f", appState.convert_metre_inch(distance))+" in" ;
		      
	  }
	  
	  if(indexunite==2) {
		  distancestring=  String.format("%.1f", appState.convert_metre_feet(distance))+" ft" ;
	  }
	  
	  if(indexunite==3) {
		 distancestring=  String.format("%.1f", appState.convert_metre_yard(distance))+" yd" ;
	  }
	return  distancestring;	
}
//
private String affichehauteur(double distance) {
	String distancestring="";
	// on affiche l'unité selon sa position
	  int indexunite =appState.getunitemesure();
	  
	  if(indexunite==0) {
		  distancestring=  String.format("%.2f", distance)+" m" ;
	  }
	  
	  if(indexunite==1) {
		      
		  distancestring=  String.format("%.2f", appState.convert_metre_inch(distance))+" in" ;
		      
	  }
	  
	  if(indexunite==2) {
		  distancestring=  String.format("%.2f", appState.convert_metre_feet(distance))+" ft" ;
	  }
	  
	  if(indexunite==3) {
		 distancestring=  String.format("%.2f", appState.convert_metre_yard(distance))+" yd" ;
	  }
	return  distancestring;	
}
//
// pour l'affichage du volume
private String affichevolume(double volume) {
	String unite="";
	// on affiche l'unité selon sa position
	  int indexunite =appState.getunitevolume();
	  
	  if(indexunite==0) {
		  unite= " m3"  ;
	  }
	  
	  if(indexunite==1) {
		  unite= " ft3"  ;
		  volume=volume*35.315;// cube meters to cube feet
	  }
	  
	  if(indexunite==2) {
		  unite= " yd3"  ;
		  volume=volume*1.308;// cube meters to cube yards
	  }
	  
	  
	
	return  "xxx "+unite;	
}
// pour l'affichage de la surface
private String affichesurface(double surface) {
	String unite="";
	// on affiche l'unité selon sa position
	  int indexunite =appState.getunitesurface();
	  
	  if(indexunite==0) {
		  unite= " m2"  ;
	  }
	  
	  if(indexunite==1) {
		  unite= " sq ft" ;
		  surface=surface*10.76387;// square meters to square feet
	  }
	  
	  if(indexunite==2) {
		  unite= " sq yd" ;
		  surface=surface*1.196;// square meters to square yards
	  }
	  
	
	return  "xxx "+unite;	
}
// renvoie si le telephone est sur la tranche ou sur l'ecran
// 1 si la hauteur est plus grande que la largeur
// 2 si la largeur est plus grande
// 3 si les 2 sont égaux
public static int getScreenOrientation(Display display)
{
	  // Compares the current display width and height, so the result follows the current rotation
	  // rather than the device's natural orientation.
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
        
       
        /***
         * 
         * Callback of the different dialogs
         */
		@Override
		public void OnCloseDialog(int typededialog, String myhelpid, int value) {
			// Every dialog opened here stops the preview before showing, so closing one restarts
			// it.
			if (this.mCamera != null) {
	    	    this.mCamera.startPreview();
			}
		
			if (typededialog==1) {
				
				Toast.makeText(getApplicationContext(),
						getString(R.string.reactivationdelaide),
					    Toast.LENGTH_LONG).show();
			
				// on remet les prefs
				if (myhelpid=="M_ALL") {
					appState.set_M_ALL(value);
				}
				
				if (myhelpid=="M_distance") {
					appState.set_M_distance(value);
				}
				if (myhelpid=="M_hauteur") {
					appState.set_M_hauteur(value);
				}
				
			}
			
			
		}
    
    
    // on initialise les items des focus dans la vue de gauche
    	     
         public void initfocusthumb() {
        	 
        	 // Children 0 and last are the two spacer views (tags 0 and 99), so childCount - 2 is
        	 // the number of numbered thumbs. That is 5 after onCreate and 5 +
        	 // nbvignettemesurevolume after the volume button. Thumbs must be tagged 1 to n with
        	 // no gap.
        	 int tmpc=leftcontainer.getChildCount()-2;
        	 
        	 
        	 for(int i=1;i<=tmpc;i++)	{
        		  
        		  LinearLayout mythumbview= (LinearLayout) leftcontainer.findViewWithTag(i);	              
             	  AlphaAnimation ab = new AlphaAnimation(1.0f, alphamin);
           		  // A 1 ms animation with fill-after dims every thumb to alphamin at once.
           		  ab.setDuration(1);   			  
         		  ab.setFillAfter(true); // on garde l'état final  
         		  mythumbview.startAnimation(ab);	 
        	 }
        
         }
         
         
	     
	     private void showshutter() {
	             // on s'occupe de faire la vue qui mime l'image prise
	             
	    	     viewpictureshotter.setVisibility(View.VISIBLE);
	    	     // The shutter overlay copies the current top text so the captured value stays
	    	     // visible while the live reading changes.
	    	     viewpictureshotter.setText(afftv.getText());    	     
	             // The camera button stays disabled for the 1.5 s hold plus 0.2 s fade, so a
	             // second shot cannot be taken until the end listener re-enables it.
	             imageButtoncamera.setEnabled(false);	             
	             
	       	     AnimationSet animationSet = new AnimationSet( true );
	       		 animationSet.setInterpolator( new AccelerateInterpolator() );

	       			AlphaAnimation ab2 = new AlphaAnimation(1.0f,  0);
	       			ab2.setDuration(200);  // fade out in 0.2sec
	       			ab2.setStartOffset(1500); // stay 1.5sec at top opacity
	       			animationSet.addAnimation( ab2 );
	       			
	       			
	       			ab2.setAnimationListener(new Animation.AnimationListener() {

	       				@Override
	       				public void onAnimationEnd(Animation arg0) {
	       					viewpictureshotter.setVisibility(View.GONE);
	       		    	    imageButtoncamera.setEnabled(true);
	       		    	    viewpictureshotter.setText("");
	       		    	   
	       		    				       				}
	       					
	       		            
	       				

	       				@Override
	       				public void onAnimationRepeat(Animation arg0) {
	       				}

	       				@Override
	       				public void onAnimationStart(Animation arg0) {
	       				}

	       			});
	       			animationSet.setFillAfter( true );
	       			
	       			viewpictureshotter.startAnimation( animationSet );
	             
	         }
	     
	     
	     // set the focus on the selected item
	     
	     public void setfocusonthumb(int index,long temps) {
	           
		     // on récupere la vignette en cours de traitement
			 LinearLayout mythumbview= (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);
			   
		     // on défini l'animation d'effacement du contour

             AlphaAnimation ab = new AlphaAnimation(1.0f, alphamin);
		     ab.setDuration((long) temps);  
		   			     
		     ab.setFillAfter(true); // on garde l'état final  
		     mythumbview.startAnimation(ab);	     
		      
		     // actualthumbselected still names the previous thumb above, which is dimmed before it
		     // is replaced.
		     actualthumbselected=index; 
    	   			       	   	     
    	     // on récupère la nouvelle vignette sélectionnée
    	        	     
    	     LinearLayout mythumbview1= (LinearLayout) leftcontainer.findViewWithTag(actualthumbselected);	
    	      
    	   	 // ses coordonnees
    	   	 int YthumbTop = mythumbview1.getTop(); 
    	   	 int HeightthumbBottom= mythumbview1.getHeight();  
    	   		   	   				
    	     // on scroll par rapport a la fenêtre
    	   	 ScrollView scrollViewthumb=(ScrollView) findViewById(R.id.scrollViewthumb);
    	    	    
    	     Display display = getWindowManager().getDefaultDisplay();    
    			
    	     
    	     // Scrolls so the thumb's centre sits near the middle of the screen, plus a 10 px
    	     // shift. Top 800, screen 1200, height 300 gives 800 - 600 + 150 + 10 = 360.
    	     scrollViewthumb.smoothScrollTo(0,
    	    	         YthumbTop-(display.getHeight())/2 +(HeightthumbBottom)/2 -10+20);
    	     
    	     //
    	     // affichage de la vignette en surbrillance
    	     
    	     AlphaAnimation aa = new AlphaAnimation((float) (alphamin+0.4), 1);
    	     aa.setDuration((long) temps);  
    			     
    	     aa.setFillAfter(true); // on garde l'état final  
    	     mythumbview1.startAnimation(aa);	     
    	     
    	     // affichage des images selon si on est en surface ou en volume
    	     // ou en volume/hauteur
    	     
    	     LinearLayout layoutimagesurface=(LinearLayout)findViewById(R.id.layoutimagesurface);
    	     
    	     // Thumb 5 is the surface result: it shows the plan and the mail/save buttons in place
    	     // of the camera button. The volume button is offered only before volume thumbs exist.
    	     if (index==(indexthumbinitvolume-1)) {
    	    	 
    	    	 showshutter();
    	    	 afficheresultatsurface(afftv,totalsurface);
    	    	 
    	    	 layoutimagesurface.setVisibility(View.VISIBLE);
    	    	 
    	    	 ImageView mysurfaceimage=(ImageView)findViewById(R.id.imageViewsurfaceleftecran);
    			 mysurfaceimage.setImageResource(R.drawable.forme4_s);
  			     
    			 TextView textviewresultatsurface=(TextView)findViewById(R.id.textviewresultatsurface);
    			 // Labels map a to distance[3], b to distance[0], c to distance[2] and d to
    			 // distance[1], so S = d * a - (a - c) * (d - b).
    			 textviewresultatsurface.setText(
   			    		 "a="+affichedistance(distance[3])+"\n"+
 	 				    	 "b="+affichedistance(distance[0])+"\n"+
 	 				    	 "c="+affichedistance(distance[2])+"\n"+
    			    		 "d="+affichedistance(distance[1])+"\n"+
    			    		 		"S="+affichesurface(totalsurface)
		    			    );	 
    			 
    			 resultview.setVisibility(View.GONE);
    		     imageButtoncamera.setVisibility(View.GONE);
    		     ImageButtonMail.setVisibility(View.VISIBLE);
    		     ImageButtonSave.setVisibility(View.VISIBLE);
    		     
    			 // button for atteindre les calculs de volume
    		     if(nbvignettemesurevolume==0) {
    		    	 imageButtonvolume.setVisibility(View.VISIBLE);
    		     }
    		     else {
    		    	 imageButtonvolume.setVisibility(View.GONE);
    		     }
    	     }
    	     else {
    		     // && binds tighter than ||, so choixplafond != 1 applies only to the last measure
    		     // thumb. The first volume thumb always takes this branch while volumeencours is
    		     // set.
    		     if (
    		    		 ((index==indexthumbinitvolume)
    				     ||(index==(indexthumbinitvolume+nbvignettemesurevolume-2))
    				     &&(choixplafond!=1))
    				     &&volumeencours) {
	    			     
    			    	 // The help dialog appears only while both the per-topic and global help
    			    	 // flags are 1. The preview is stopped first; OnCloseDialog restarts it.
    			    	 if (appState.get_M_hauteur()==1 && appState.get_M_ALL()==1) {	
	     		    		   // on pause la camera si elle n'est pas nulle
	     		            if (mCamera != null) {
	     	            	    mCamera.stopPreview();
	     	                 }

    			    	 
	    			    	 displayAide The_dialog = new displayAide(this, this, 
	     			        		getString(R.string.commentmesureunehauteur), 
	     			        		"mesuredehauteur", 
	     			        		"M_hauteur"  
	     			        		);        
    	     		    	 } 
    			    	 
	    			     afficheresultatmesuredistance(afftv,index-1, 
		    			     distancevolume[index-indexthumbinitvolume]);
	    			   
    			    	 layoutimagesurface.setVisibility(View.INVISIBLE);
		    			 resultview.setVisibility(View.VISIBLE);
		    		     imageButtoncamera.setVisibility(View.VISIBLE);
		    		     ImageButtonMail.setVisibility(View.GONE);
		    		     ImageButtonSave.setVisibility(View.GONE);
		    		     imageButtonvolume.setVisibility(View.GONE);
    	    
    		     }
    		     else {
    		    	 if ((index>indexthumbinitvolume)
    		    			 &&(index<(indexthumbinitvolume+nbvignettemesurevolume-1))
    		    			 &&volumeencours) {
    		    			// report the sample of the mesuredistance for the floor
    		    	    	 
    		    	    	 afficheresultatmesurehauteur(afftv,index-indexthumbinitvolume, distancevolume[index-indexthumbinitvolume]);
    		    		 
    		    	    	 layoutimagesurface.setVisibility(View.INVISIBLE);
        		  			 resultview.setVisibility(View.VISIBLE);
        		  		     imageButtoncamera.setVisibility(View.VISIBLE);
        		  		     ImageButtonMail.setVisibility(View.GONE);
        		  		     ImageButtonSave.setVisibility(View.GONE);
        		  		   imageButtonvolume.setVisibility(View.GONE);
    		     
    		    		 }
	    		    		 else { 
	    		    			 if ((index==(indexthumbinitvolume+nbvignettemesurevolume-1))
	    		    					 &&(volumeencours)) { 
	    		    				 showshutter();
	        			    		 afficheresultatvolume(afftv,totalvolume);
	        			    		 
	        			    		 layoutimagesurface.setVisibility(View.VISIBLE);
	        			    	    	 
	        			    		 ImageView mysurfaceimage=(ImageView)findViewById(R.id.imageViewsurfaceleftecran);
	    		
	    	    	 // Only a flat ceiling (choice 1) fills in the plan image and text for the
	    	    	 // volume result.
	    	    	 if (choixplafond==1) {
	    			 mysurfaceimage.setImageResource(R.drawable.forme4_1_v);
	    	    	 
	    			 TextView textviewresultatsurface=(TextView)findViewById(R.id.textviewresultatsurface);
	    			 
	    		 	 textviewresultatsurface.setText(
		    			    		 "a="+affichedistance(distance[3])+"\n"+
		    			    		 "b="+affichedistance(distance[0])+"\n"+
		    			    		 "c="+affichedistance(distance[2])+"\n"+
		    			    		 "d="+affichedistance(distance[1])+"\n"+
		    			    		 "h="+affichedistance(distancevolume[1])+"\n"+
		    			    		 		"S="+affichesurface(totalsurface)+"\n"+
		    		    		  		  		  "V="+affichevolume(totalvolume)
			    			    		    			    );
	    	    	 }
	    		 	
	    		 	resultview.setVisibility(View.GONE);
	    		    imageButtoncamera.setVisibility(View.GONE);
	    		    ImageButtonMail.setVisibility(View.VISIBLE);
	    		    ImageButtonSave.setVisibility(View.VISIBLE);
	    		    imageButtonvolume.setVisibility(View.GONE);
	    		      }
	    			       else {
	    			    	   	 // Any remaining index is a surface measure thumb 1 to 4, whose
	    			    	   	 // value is distance[index - 1].
	    			    	   	 if (appState.get_M_distance()==1 && appState.get_M_ALL()==1) {	
			    		    		   // on pause la camera si elle n'est pas nulle
			    		            if (mCamera != null) {
				            		    	mCamera.stopPreview();
				                         }
	
	    			    			    	 displayAide The_dialog = new displayAide(this, this, 
			    			        		getString(R.string.commentmesureunedistance), 
			    			        		"mesurededistance", 
			    			        		"M_distance"  
			    			        		);        
	    			     		    	 } 
	    			    	 		afficheresultatmesuredistance(afftv,index, 
	    			    				 distance[index-1]);
	    		    	 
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
	  * 0 means not measured and shows dashes; this matches the clamping in onSensorChanged.
	  * Measures, heights, surface and volume all follow this rule.
	  */
	 public void afficheresultatmesuredistance(TextView textviewaafficher,int index,float distance) {
		 if (distance==0) {
		 textviewaafficher.setText(getString(R.string.mesure)+" "+index+"\n- - -");
	 } else {
		 textviewaafficher.setText(getString(R.string.mesure)+" "+index+"\n"+affichedistance(distance)); 
		 }
	 }
	 
	 public void afficheresultatmesurehauteur(TextView textviewaafficher,int index,float hauteur) {
		 if (hauteur==0){
		 textviewaafficher.setText(getString(R.string.hauteur)+" "+index+"\n- - -");
	 } else {
		 textviewaafficher.setText(getString(R.string.hauteur)+" "+index+"\n"+affichehauteur(hauteur));
	 }
	 }
		  
	 public void afficheresultatsurface(TextView textviewaafficher,float surface) {
		 if (surface==0) {
		 textviewaafficher.setText(getString(R.string.surface)+"\n- - -"); 
	 } else {
		 textviewaafficher.setText(getString(R.string.surface)+"\n"+affichesurface(surface));
		 }
	 }
	    
	 public void afficheresultatvolume(TextView textviewaafficher,float volume) {
		 if (volume==0) {
		 textviewaafficher.setText(getString(R.string.volume)+"\n- - -"); 
	 } else {
		 textviewaafficher.setText(getString(R.string.volume)+"\n"+affichevolume(volume));
		 }
	 }
	 		 
			// -----------------------------------------------------------------------
	    // variable globale à utiliser dans la boucle de gestion des détecteurs
	    private final float[] MAG  = {1.0f, 1.0f, 1.0f};
	    private final float[] I = new float[16];
	    private final float[] outR =  new float[16];
	    private final float[] LOC = new float[3];

	   
	    
	    // True if device screen is landscape rotated left (270 deg) 
	    // or rotated right (90 degree orientation)
	    boolean remapCoordinates;
 
	    @Override
		public void onSensorChanged(final SensorEvent sensorEvent) {

	    	// Locked on the activity so the filter array and the cached readings are not updated
	    	// by two events at once.
	    	synchronized (this) {
	    		
	    		// si le magnétomètre n'est pas disponible mais que l'accéléromètre l'est,
	    		// on utilise uniquement l'accéléromètre
	    		
	    		
	    		if ((!sensor_m_field)&&(sensor_acc)) {
	    			
	    			// With an accelerometer but no magnetometer, a fixed vector is passed as the
	    			// geomagnetic input. Pitch and roll then still come from gravity; only the
	    			// azimuth is meaningless, and it is never read.
	    			SensorManager.getRotationMatrix(outR, I, sensorEvent.values, MAG);

	    			
	    			
	    			if (remapCoordinates) {
	    				// remappe
	    				SensorManager.remapCoordinateSystem(outR, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
	    				
	    			}
	    			
	    			SensorManager.getOrientation(outR, LOC);
	    					       
	    			orientationmoyenne=lowPass(LOC,orientationmoyenne);
	    		} 
	    			else {
	    				
	    				// Rotation-vector events give the orientation directly. Accelerometer and
	    				// magnetometer events are only cached until both have arrived at least
	    				// once.
	    				if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
	    		    		
	    				final float[] rotationMatrix = new float[16];
	    		    	
	    				// Transform rotation vector into rotation matrix.
	    				SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
	    				
	    				if (remapCoordinates) {
		    				// remappe
	    					SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);
	 		    		}
	    				
	    		    	final float[] orientationsValues =  new float[3];
	    		    	SensorManager.getOrientation(rotationMatrix, orientationsValues);
	    		    	
	    		    	//order : in [0] = azimuth, in [1] = pitch, in [2] = roll
	    		 
	    				// on moyenne les datas
	    		    	orientationmoyenne=lowPass(orientationsValues,orientationmoyenne);

	    		    	} else {
	    		    		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

	    		    			System.arraycopy(sensorEvent.values, 0, mLastAccelerometer, 0, sensorEvent.values.length);
					    		     mLastAccelerometerSet = true;} 
	    		    		else {
	    		    			if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
	    		    				System.arraycopy(sensorEvent.values, 0, mLastMagnetometer, 0, sensorEvent.values.length);
					    		     mLastMagnetometerSet = true;
	    		    			}
	    		    		}
	    		    		
	    		    		if (mLastAccelerometerSet && mLastMagnetometerSet) {
					    		     SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
					    		     SensorManager.getOrientation(mR, mOrientation);
					    		     // on échange l'item 1 et 2
					    		     final float attend =mOrientation[1] ;
					    		     
				    		    	// Pitch and roll are swapped, with roll negated, so this path
				    		    	// fills orientationmoyenne in the same slots the display code
				    		    	// reads: [1] for the horizontal offset, [2] for the tilt
				    		    	// angle.
				    		    	mOrientation[1] =-mOrientation[2];
				    		    	mOrientation[2] =attend;
				    		    	
				    		    	// on moyenne les datas
				    		    	orientationmoyenne=lowPass(mOrientation,orientationmoyenne);
					    		     }
	    		    	
	    		    	}}
	    		    	
	    		    	
	    		    	
	    		    	// mise à jour du pointeur et de la distance
	    				if ( ((sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
	    				    		    			||(sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)||
	    				    		    				( mLastAccelerometerSet && mLastMagnetometerSet))
	    				    		    							&&(orientationmoyenne!=null)) {
	    				    					    
	    			    				// gérer la position du pointeur
	    			    				//on convertit en degrés par Math.toDegrees(angleRad)
	    				    		    	double horizontaloffset=-Math.toDegrees(orientationmoyenne[1]);
	    				    		    	// correction en fonction de l'appareil
	    				    		    	
	    				    		    	// on prend le pamètre de calibration X 
	    				    		    	horizontaloffset=horizontaloffset+appState.getcalibrationX();
	    				    		    	  
	    				    		    	
	    			    				// This update runs on accelerometer or rotation-vector
	    			    				// events, or on any event once both cached readings exist.
	    			    				// The pointer's horizontal offset is the negated smoothed
	    			    				// [1] angle in degrees plus calibration X.
	    			    				myviewcircle.setoffsetXcircle(horizontaloffset);
	    				    		    	
	    				    		    	double roll=-Math.toDegrees(orientationmoyenne[2]);
	    				    		 		
	    				    		    	// on prend le pamètre de calibration Y 
	    				    		    	roll=roll+appState.getcalibrationY();

	    				    		    	// Roll in degrees, with calibration Y added, converted
	    				    		    	// to radians: 60° gives phi = 1.047.
	    				    		    	double phi=Math.PI*roll/180;
	    				    		  
	    	    						// Same precedence here. Thumbs after the first volume
	    	    						// thumb use the height formula, except the last measure
	    	    						// thumb when the ceiling choice is 2 or 3. Every other
	    	    						// thumb, including surface thumbs and the first volume
	    	    						// thumb, uses the floor-distance formula.
	    	    						if ((actualthumbselected>indexthumbinitvolume)&&
	    	    								((actualthumbselected!=(indexthumbinitvolume+nbvignettemesurevolume-2))||
	    	    			    					(!volumeencours)
	    	    			    					||(choixplafond==1))) {
	    	    							
	    	    							// mesure de la hauteur sous le plafond à partir de la distance au mur
	    	    							if ((actualthumbselected>indexthumbinitvolume)
	    	    									&&(actualthumbselected<(indexthumbinitvolume+nbvignettemesurevolume-1))) {

	    							 float myhauteur=(float) appState.gethauteurmetre();
	    	    							
		    			       		    distancemoyenne=(float) (distancevolume[0]*Math.tan(phi-Math.PI/2)+myhauteur);
	    	    							 
	    			       		    	// A height needs a positive roll and a positive result.
	    			       		    	// Anything else shows dashes and leaves distancemoyenne at
	    			       		    	// 0, so a shot taken then records "not measured".
	    			       		    	if ((roll>0)&&(distancemoyenne>0) ) {
	    			       		    	resultview.setText(affichedistance1f(distancemoyenne));} 
	    			       		    	else {distancemoyenne=0; resultview.setText("- - -");
	    			       		    	}
	    	    							}
	    	    						}
	    	    						else {
	    	    							
	    	    							// distance au sol : hauteur de caméra - offset vertical, plus l'offset horizontal
	    	    							double distanceausol=(float) ((appState.gethauteurmetre() - appState.getoffsetverticalmetre())*Math.tan(phi));	   
	    	    							// With the line above this gives floor distance =
	    	    							// (user height - vertical offset) * tan(phi) +
	    	    							// horizontal offset. With 1.85 m, 0.3 m, 0.5 m and
	    	    							// roll 60°: 1.55 * 1.732 + 0.5 = 3.18 m.
	    	    							distanceausol=distanceausol + appState.getoffsethorizontalmetre();

	    	    							distancemoyenne=(float) distanceausol;

			    		    		    	// Non-positive floor distances are clamped to 0 for
			    		    		    	// the same reason.
			    		    		    	if ((distancemoyenne>0) ) {
			    		    		    	resultview.setText(affichedistance1f(
			    		    						
			    		    						distancemoyenne));} 
			    		    		    	else {distancemoyenne=0;
			    		    		    		 resultview.setText("- - -");}
	    				    	}}
	    			}
	}

		@Override
	    public void onAccuracyChanged(Sensor s, int i) { }

	 // Low pass filter
	 protected float[] lowPass( float[] input, float[] output ) {
	        // With a null output the input array itself is returned, so later calls filter into
	        // that array.
	        if( output == null ) return input;
	        for( int i=0; i<input.length; i++ ) {
	           // Exponential smoothing: each call moves the output ALPHA_AVERAGE of the way toward
	           // the input. With alpha 0.2 and an output at 0, two inputs of 10 give 2 and then
	           // 3.6.
	           output[i] = output[i] + ALPHA_AVERAGE * (input[i] - output[i]);
	        }
	        return output;
	    }
	
	private void displaychangeoffsetvertical() {
   	    
   	  // The preview is stopped while the dialog is open and restarted in OnCloseDialog.
   	  if (this.mCamera != null) {
    	    this.mCamera.stopPreview();
       }
       
   	  
   	AlertDialog ad=new displayChangeOffsetvertical(this,this, offsetverticalText, appState);
      	
       ad.show();

	}

	/*
	 * Change the height of the user
	 */
	private void displaychangetaille() {
   	    
   	  if (this.mCamera != null) {
    	    this.mCamera.stopPreview();
       }
       
   	  
   	AlertDialog ad=new displayChangeTaille(this,this, mahauteur, appState);
      	
       ad.show();

	}
	
	/*
	 * Change the horizontal offset from the point to be measured
	 */
	private void displaychangeoffset() {
   	    
	  if (this.mCamera != null) {
   	    this.mCamera.stopPreview();
      }
      
  	  
  AlertDialog ad=new displaychangeoffset(this,this, offsethorizontalText, appState);
     	
      ad.show();

	}


}
