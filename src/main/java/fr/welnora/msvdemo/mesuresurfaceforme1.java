/*
 * Turns the phone's tilt, read from the orientation sensors, into floor distances and optional
 * ceiling heights over a live camera preview, then computes a surface from two distances and a
 * volume from that surface and the heights. Sensor callbacks smooth the orientation into
 * orientationmoyenne and keep distancemoyenne current; the camera button stores that value into
 * distance or distancevolume, depending on the selected thumbnail, recomputes the totals and moves
 * the focus on. Thumbnails in leftcontainer are found by integer tag: 0 and 99 are spacers, 1 and
 * 2 are floor distances, and 3 is the surface. After a ceiling type comes back from another
 * activity, tags from 4 hold the wall distance, the heights and finally the volume.
 * setfocusonthumb switches the panel and buttons for the selected step. onResume opens the camera
 * and registers sensors, onPause releases the camera, and onStop unregisters the sensors and saves
 * height and offsets.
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
import android.provider.MediaStore;
import android.view.Display;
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
 * Receives orientation events as a SensorEventListener and help-dialog close events through
 * OnCloseDialog as a MyDialogListener.
 */
public class mesuresurfaceforme1 extends Activity  implements SensorEventListener, MyDialogListener{

	/**
	 * Opened in onResume and released in onPause; null while not held, so every use checks for
	 * null first.
	 */
	Camera mCamera;
	private FrameLayout fmyviewcircle;
	/**
	 * Overlay view added into the viewcercle frame; onSensorChanged pushes the horizontal offset
	 * into it on each accepted event.
	 */
	private sampleDistance myviewcircle;
	
	/**
	 * Live readout of distancemoyenne, one decimal; hidden while a surface or volume summary is
	 * shown.
	 */
	TextView resultview;
	
	/**
	 * Shows the stored value of the selected thumbnail; showshutter copies its current text into
	 * the shutter overlay.
	 */
	TextView afftv;

	Global appState;
	
	/**
	 * Request code for the ceiling-choice activity, matched in onActivityResult.
	 */
	int CHOIXPLAFONDACTIVITY=5;

	private Preview mPreview;
	/**
	 * Display density used to turn thumbnail sizes in dp into pixels.
	 */
	float scalescreendensity;

	int numberOfCameras;
	int cameraCurrentlyLocked;
	int defaultCameraId;
	
	Uri screenshotUri = null;

	/**
	 * Tag of the focused thumbnail, starting at 1; it decides which array slot the camera button
	 * writes and which formula onSensorChanged uses.
	 */
	int actualthumbselected=1;
	LinearLayout leftcontainer;
    /**
     * Alpha left on unfocused thumbnails; the focused one fades from alphamin+0.4 up to full
     * opacity.
     */
    float alphamin=0.3f;

	/**
	 * Slots 0 and 1 hold the floor distances of thumbnails 1 and 2, in metres; 0 means not
	 * measured yet.
	 */
	float[] distance;
	
    private SensorManager sensorManager = null;
    /**
     * Smoothing factor for lowPass, replaced in onResume: 0.7 with a rotation-vector sensor, 0.07
     * otherwise.
     */
    float ALPHA_AVERAGE = 0.2f;
	/**
	 * Latest computed distance or height in metres, forced to 0 when not positive; this is what
	 * the camera button stores.
	 */
	float distancemoyenne =0;
	/**
	 * Smoothed azimuth, pitch and roll in radians, in the order getOrientation fills them; slot 1
	 * drives the overlay offset and slot 2 the tilt.
	 */
	float[] orientationmoyenne={0.0f, 0.0f,0.0f};
	
	/**
	 * Product of the two floor distances, so it stays 0 until both exist; the volume button acts
	 * only when it is positive.
	 */
	float totalsurface=0;
	float totalvolume=0;
	/**
	 * Tag of the first volume thumbnail (the wall distance); the surface thumbnail is this minus
	 * one, tag 3.
	 */
	int indexthumbinitvolume=4;
	/**
	 * Set once a ceiling type has been chosen; guards the volume branches of the camera button and
	 * of setfocusonthumb.
	 */
	boolean volumeencours=false;
	/**
	 * Volume thumbnails including the final volume one: 0 before a choice, 3 for ceiling type 1, 4
	 * for types 2 and 3. The last tag is indexthumbinitvolume+nbvignettemesurevolume-1, e.g. 4+3-1
	 * = 6.
	 */
	int nbvignettemesurevolume=0;
	/**
	 * Slot is tag minus 4: slot 0 the wall distance, slot 1 the height h or h1, slot 2 the second
	 * height h2 of ceiling types 2 and 3.
	 */
	float[] distancevolume;
	/**
	 * Ceiling type read from the "plafondId" extra, defaulting to 1; it selects thumbnails, images
	 * and the volume formula.
	 */
	int choixplafond=1;
	

	/**
	 * Set in onCreate; when true, every rotation matrix is remapped before orientation is read
	 * from it.
	 */
	boolean remapCoordinates;
	
    SeekBar mseek,mseek2;
    TextView mahauteur;
    ImageButton saveButton;
    ImageButton mailButton;
    
	TextView offsethorizontalText;
	TextView offsetverticalText;
    
	/**
	 * When true, the next window focus gain selects the starting thumbnail; onWindowFocusChanged
	 * clears it.
	 */
	boolean firstlancement;
	
	TextView viewpictureshotter;
	ImageButton imageButtoncamera;
	ImageButton ImageButtonMail;
	ImageButton ImageButtonSave;
	ImageButton imageButtonvolume;
	LinearLayout layoutimagesurface;

	protected static final int K_STATE_FROZEN = 0;
	protected static final int K_STATE_PREVIEW = 1;
	/**
	 * Set to K_STATE_PREVIEW in onResume.
	 */
	int mPreviewState;
	/**
	 * Latest raw readings for the accelerometer-plus-magnetometer path; both flags must be set
	 * before an orientation can be computed from them.
	 */
	private float mLastAccelerometer[] = new float[3];
	private float mLastMagnetometer[] = new float[3];
	private boolean mLastAccelerometerSet = false;
	private boolean mLastMagnetometerSet = false;
	/**
	 * 3x3 rotation matrix and orientation result for the accelerometer-plus-magnetometer path.
	 */
	private float[] mR = new float[9];
	private float[] mOrientation = new float[3];

    /**
     * Which sensor types the device lists, recomputed on every onResume.
     */
    boolean sensor_rotation = false;
    boolean sensor_acc = false;
    boolean sensor_m_field = false;


    
    
	  /**
	   * Fixed geomagnetic vector passed to getRotationMatrix when the device has an accelerometer
	   * but no magnetometer, so that a matrix can still be built from gravity.
	   */
	  private final float[] MAG = { 1f, 1f, 1f };
	  /**
	   * 16-element buffers, which getRotationMatrix fills as 4x4 matrices, reused by the
	   * accelerometer-only path; LOC receives its orientation.
	   */
	  private final float[] I = new float[16];
	  private final float[] outR = new float[16];
	  private final float[] LOC = new float[3];
	 
	/**
	 * Builds the screen, loads saved height and offsets into appState, wires every button and
	 * creates the three surface thumbnails between two spacers, with thumbnail 1 selected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		
		setContentView(R.layout.mesuresurfaceforme);
		
		// Tapping the demo label opens a store listing through an ACTION_VIEW intent.
		TextView textViewdemo=(TextView)findViewById(R.id.textViewdemo);
		textViewdemo.setOnClickListener(new View.OnClickListener()
	    {
            public void onClick(View v)
            {

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=fr.welnora.msv")); 
                startActivity(intent);

            }

        });	
		
		
		// Orientation comes from comparing width and height; rotation is the display's turn from
		// its natural position.
		Display display_or = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int orientation=getScreenOrientation(display_or);
		int rotation=display_or.getRotation();
		// the sensor axes must be remapped when the natural orientation differs from the current one
		if ((orientation==Configuration.ORIENTATION_LANDSCAPE && rotation==Surface.ROTATION_0)||(orientation==Configuration.ORIENTATION_LANDSCAPE && rotation==Surface.ROTATION_180)||(orientation==Configuration.ORIENTATION_PORTRAIT && rotation==Surface.ROTATION_90)||(orientation==Configuration.ORIENTATION_PORTRAIT && rotation==Surface.ROTATION_270)) remapCoordinates=true; else remapCoordinates=false;
		
		// Shared application object holding height, offsets, units, calibration and help flags
		// used across this screen.
		appState = ((Global)getApplicationContext());
		scalescreendensity = this.getResources().getDisplayMetrics().density;
		// Preview view added now; the camera is attached to it in onResume.
		mPreview = new Preview(this);
		
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(mPreview);
        
		    resultview=(TextView) findViewById(R.id.textViewresultatdistance);
		
		
		
		
		myviewcircle= new sampleDistance(this,null);
		fmyviewcircle =(FrameLayout) findViewById(R.id.viewcercle);
		fmyviewcircle.addView(myviewcircle);
				mahauteur=(TextView) findViewById(R.id.mahauteur);
				LinearLayout layoutboutontaille=(LinearLayout) findViewById(R.id.layoutboutontaille);
				layoutboutontaille.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	displaychangetaille();
				    }
				});
				// Preferences private to this activity; defaults are 1.85 m height, 0.5 m
				// horizontal offset and 0.3 m vertical offset, written back under the same keys in
				// onStop.
				SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                double taille=settings.getFloat("taille", 1.85f);
				appState.sethauteurmetre(taille);
				mahauteur.setText(appState.affichehauteur(appState.gethauteurmetre(),false));
				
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
				double offsethorizontaltmp=settings.getFloat("offsethorizontal", 0.5f);
				appState.setoffsethorizontalmetre(offsethorizontaltmp);
				offsethorizontalText.setText(appState.afficheoffsethorizontal(appState.getoffsethorizontalmetre(),false));
				double offsetverticaltmp=settings.getFloat("offsetvertical", 0.3f);
				appState.setoffsetverticalmetre(offsetverticaltmp);
				offsetverticalText.setText(appState.afficheoffsetvertical(appState.getoffsetverticalmetre(),false));
				
				
				
				afftv=(TextView) findViewById(R.id.textViewaffichemesuretop);
				
	
				// Ten slots, of which only 0 and 1 are used; both start at 0, meaning unmeasured.
				distance=new float[10];
				distance[0]=0;  
				distance[1]=0; 
				volumeencours=false;

				
				
				imageButtoncamera=(ImageButton) findViewById(R.id.imageButtoncamera); 
				imageButtoncamera.setVisibility(View.VISIBLE);
				// Stores the live value for the selected step. Tags 1 and 2 take floor distances;
				// tags from 4 up to one before the volume thumbnail take volume inputs. Other tags
				// change nothing.
				imageButtoncamera.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	if (actualthumbselected<3) {
				    		
					    	// Thumbnail 1 writes distance[0] and thumbnail 2 writes distance[1].
					    	distance[(actualthumbselected-1)]=distancemoyenne;
					    	afficheresultatmesuredistance(afftv,actualthumbselected,distancemoyenne);
					    	// The thumbnail layout is found by its Integer tag and its label
					    	// inside it by the matching view id.
					    	LinearLayout mythumbview = ((LinearLayout) leftcontainer.findViewWithTag(actualthumbselected));
					    	TextView thumbtextview=((TextView) mythumbview.findViewById(actualthumbselected));
					    	afficheresultatmesuredistance(thumbtextview,actualthumbselected,distancemoyenne);
					    	
					    	// Must follow the write to afftv, because showshutter copies afftv's
					    	// current text into the overlay.
					    	showshutter();
					    	// For example 4.0 m by 3.0 m gives 12.0; still 0 while either distance
					    	// is 0.
					    	totalsurface=distance[0]*distance[1];

					    	
					    	// Refreshes the surface thumbnail, tag 3, with the new total.
					    	LinearLayout mythumbviewsurface = ((LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume-1));
					    	TextView thumbtextviewsurface=((TextView) mythumbviewsurface.findViewById(indexthumbinitvolume-1));
					    	afficheresultatsurface(thumbtextviewsurface, totalsurface);
					    	
					    	// With both distances present, focus jumps to the surface; otherwise
					    	// it goes to the first missing distance, e.g. distance[0]=4,
					    	// distance[1]=0 moves to thumbnail 2.
					    	if (totalsurface!=0) setfocusonthumb(3,300);
					    	else
					    	{
					    	    if (distance[0]==0) setfocusonthumb(1,300);
					    	    else if (distance[1]==0) setfocusonthumb(2,300);
					    	}


				    	}
				    	else if (actualthumbselected>indexthumbinitvolume-1 && actualthumbselected< indexthumbinitvolume+nbvignettemesurevolume-1 && volumeencours)
				    	{
				    		// Tag 4 is the wall distance used by the height formula; its label
				    		// number is tag minus one, so it shows as measure 3.
				    		if (actualthumbselected==indexthumbinitvolume) {
				    			
				    			distancevolume[(actualthumbselected-indexthumbinitvolume)]=distancemoyenne;
					    		afficheresultatmesuredistance(afftv,actualthumbselected-1,distancevolume[(actualthumbselected-indexthumbinitvolume)]);
					    		showshutter();
				    		}
				    		else 
				    		{
				    			// the second height of a sloped ceiling cannot be lower than the first one
				    			if  ((choixplafond==2 ||choixplafond==3)&& actualthumbselected==(indexthumbinitvolume+nbvignettemesurevolume-2) ) {
				    				// The second height sits on tag 4+4-2 = 6 and is compared with
				    				// h1 in slot 1; returning here stores nothing and shows no
				    				// shutter.
				    				if  (distancemoyenne< distancevolume[1]  ) {
					    	     	   Toast.makeText(getApplicationContext(), getString(R.string.h2pluspetitqueh1), Toast.LENGTH_SHORT).show();
					    	     	   return;
				    				}
				    				
				    			}
				    			

				    			
					    		distancevolume[(actualthumbselected-indexthumbinitvolume)]=distancemoyenne;
					    		// Height labels count from 1: tag 5 gives height 1 and tag 6 gives
					    		// height 2.
					    		afficheresultatmesurehauteur(afftv,actualthumbselected-1-3,distancevolume[(actualthumbselected-indexthumbinitvolume)]);
					    		showshutter();
					    		
				    		}
					    	LinearLayout mythumbview = ((LinearLayout) leftcontainer.findViewWithTag(actualthumbselected));
					    	TextView thumbtextview=((TextView) mythumbview.findViewById(actualthumbselected));
					    	// Writes the stored value into the selected thumbnail's own label.
					    	afficheresultatmesuredistance(thumbtextview,actualthumbselected-1,distancevolume[(actualthumbselected-indexthumbinitvolume)]);
					    	// Flat ceiling: V = h×S, e.g. 2.5×12 = 30. Types 2 and 3 add half the
					    	// height difference: h1×S + S×(h2−h1)/2, e.g. 2.4×12 + 12×0.6/2 =
					    	// 32.4, which equals S times the mean height.
					    	if (choixplafond==1 ) totalvolume=distancevolume[1]*totalsurface;
					    	else if (choixplafond==2 ) totalvolume=distancevolume[1]*totalsurface+totalsurface*(distancevolume[2]-distancevolume[1])/2;
					    	else if (choixplafond==3 ) totalvolume=distancevolume[1]*totalsurface+totalsurface*(distancevolume[2]-distancevolume[1])/2;	
					    	else totalvolume=0;
					    	
					    	
					    	
					    	// The volume thumbnail is the last volume tag and is refreshed after
					    	// every stored input.
					    	LinearLayout mythumbviewvolume = ((LinearLayout) leftcontainer.findViewWithTag(indexthumbinitvolume+nbvignettemesurevolume-1));
					    	TextView thumbtextviewvolume=((TextView) mythumbviewvolume.findViewById(indexthumbinitvolume+nbvignettemesurevolume-1));
					    	afficheresultatvolume(thumbtextviewvolume, totalvolume);
					    	
					    	// Focus moves to the volume result once it is non-zero, otherwise to
					    	// the first empty input. With types 2 and 3, all three inputs are
					    	// checked before the result.
					    	if (choixplafond==1) {
					    		if (totalvolume!=0) setfocusonthumb(indexthumbinitvolume-1+nbvignettemesurevolume,300);
					    		else {
					    			if (distancevolume[0]==0) setfocusonthumb(indexthumbinitvolume,300);
					    			else if (distancevolume[1]==0) setfocusonthumb(indexthumbinitvolume+1,300);
				
					    		}
					    	}
					    	else if (choixplafond==2 || choixplafond==3) {
					    		if (distancevolume[0]==0) setfocusonthumb(indexthumbinitvolume,300);
		    					else if (distancevolume[1]==0) setfocusonthumb(indexthumbinitvolume+1,300);                
		    					else if (distancevolume[2]==0) setfocusonthumb(indexthumbinitvolume+2,300);                
					    		else if (totalvolume!=0) setfocusonthumb(indexthumbinitvolume-1+nbvignettemesurevolume,300);
					    	}
					    	else totalvolume=0;
					    	
					    		
					    	
				    	}


				    }
				});
				
				ImageView imageViewhome=(ImageView) findViewById(R.id.imageViewhome);
				imageViewhome.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {

				    	// Home returns by finishing this activity.
				    	finish();

				    }
				});		
				
				
				
		        final ImageView buttonhelp = (ImageView) findViewById(R.id.imageViewhelp);
		        buttonhelp.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	Intent myIntent;
		                // The help screen is picked by the locale's language code, falling back to
		                // the default help class for any other language.
		                String currentlocale=getResources().getConfiguration().locale.getLanguage();
		                if (currentlocale.equals("en")) {myIntent = new Intent(v.getContext(), helpeng.class);}
		                else if (currentlocale.equals("fr")) {myIntent = new Intent(v.getContext(), help.class);}
		                else if (currentlocale.equals("es")) {myIntent = new Intent(v.getContext(), helpes.class);}
		                else if (currentlocale.equals("pt")) {myIntent = new Intent(v.getContext(), helppt.class);}
		                else if (currentlocale.equals("pt-PT")) {myIntent = new Intent(v.getContext(), helppt.class);}
		                else if (currentlocale.equals("de")) {myIntent = new Intent(v.getContext(), helpde.class);}
		                else if (currentlocale.equals("it")) {myIntent = new Intent(v.getContext(), helpit.class);}
		                else myIntent = new Intent(v.getContext(), help.class);
		                // Started with request code 0, which onActivityResult ignores.
		                startActivityForResult(myIntent, 0);
		           }
		        }); 
				
		        
		        
		        // Summary panel with the plan image and figures; hidden until the surface or
		        // volume thumbnail is focused.
		        layoutimagesurface =(LinearLayout) findViewById(R.id.layoutimagesurface); 
		       layoutimagesurface.setVisibility(View.INVISIBLE);
		       
		       ImageButtonMail =(ImageButton) findViewById(R.id.ImageButtonMail); 
		       ImageButtonMail.setVisibility(View.GONE);
		       
		       ImageButtonMail.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
		    
				            // Renders the summary panel to a bitmap and writes it as a quality-100
				            // JPEG named Plan.JPG at the external storage root, replacing any
				            // earlier file.
				            Bitmap bitmap = getBitmapFromView(layoutimagesurface);
				            
				            String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				            File file = new File(extStorageDirectory, "Plan.JPG");

				            OutputStream outStream = null;
				            try {
				                outStream = new FileOutputStream(file);
				                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				                outStream.flush();
				                outStream.close();
				            } catch(Exception e) {
				            	// If writing fails, the exception text is shown and no share
				            	// intent is sent.
				            	Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
				            	return;
				            }
				            
				            
				        		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Plan.JPG"));
				        		
				        		
				        		// Offers the saved file as a stream attachment through the system
				        		// chooser, with empty subject and body.
				        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				        		emailIntent.setType("text/plain");
				        		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				        		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				        		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				        		startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				        		
	
				    }
				});
			
		       
		       
		       ImageButtonSave =(ImageButton) findViewById(R.id.ImageButtonSave); 
		       ImageButtonSave.setVisibility(View.GONE);
		       
		       ImageButtonSave.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
		    
				      // Saves the same panel rendering into the media store with an empty title,
				      // then confirms with a toast.
				      Bitmap bitmap = getBitmapFromView(layoutimagesurface);
				    
		        		MediaStore.Images.Media.insertImage(
		                getContentResolver(), bitmap, "", " ");
				    	  
				    	    Toast.makeText(getApplicationContext(), getString(R.string.saveplan), Toast.LENGTH_SHORT).show();
				    }
				});
		       
		       imageButtonvolume=(ImageButton) findViewById(R.id.ImageButtonvolume); 
		       imageButtonvolume.setVisibility(View.GONE);
		       imageButtonvolume.setOnClickListener(new View.OnClickListener() {
		    	   public void onClick(View v) {
			    	   	// Ceiling choice is offered only once a positive surface exists; its
			    	   	// result arrives in onActivityResult.
			    	   	if (totalsurface>0) {
			    	   		Intent myIntent = new Intent(v.getContext(), choixplafond.class);
			    	   		startActivityForResult(myIntent,CHOIXPLAFONDACTIVITY);
			    	   	}
			       }
		       });
			
				// Screen height in pixels sets the spacer heights, half a screen each.
				int heightscreen = getWindowManager().getDefaultDisplay().getHeight();
				leftcontainer=(LinearLayout) this.findViewById(R.id.leftcontenair);			
				
				// empty spacer so the first thumbnail can be scrolled to the middle of the screen
				LinearLayout thumbview0 = new LinearLayout(this);
				// Width is a raw 120 px, unlike the dp-scaled thumbnails; the half-screen height
				// lets the first thumbnail reach mid-screen.
				LayoutParams layoutParams0 = new LayoutParams(120,heightscreen/2);
				thumbview0.setLayoutParams(layoutParams0);
				thumbview0.setOrientation(LinearLayout.VERTICAL);
	            // Tag 0 belongs to no measurement, so no lookup by a measurement index finds it.
	            thumbview0.setTag(0);	

				leftcontainer.addView(thumbview0);

				// Three surface thumbnails: two distances and the surface, with drawables named
				// "forme1_" plus 1 to 3.
				int nombredemesureaprendrepoursurface=3;
	 			
				
				for (int i=1;i<=nombredemesureaprendrepoursurface;i++) {
					creer_vignette_left_surface(i,"forme1_");
				}
				
				
				LinearLayout thumbview1 = new LinearLayout(this);
				LayoutParams layoutParams1 = new LayoutParams(120,heightscreen/2);
				thumbview1.setLayoutParams(layoutParams1);
				thumbview1.setOrientation(LinearLayout.VERTICAL);
	            // Tag 99 marks the trailing spacer so onActivityResult can remove it, append
	            // volume thumbnails and add it back at the end.
	            thumbview1.setTag(99);	
		
				leftcontainer.addView(thumbview1);  
				
				viewpictureshotter=(TextView) findViewById(R.id.viewpictureshotter);
				viewpictureshotter.setVisibility(View.GONE);
				viewpictureshotter.setText("");
				actualthumbselected=1;
				// Dims all thumbnails now; the focus and scroll to thumbnail 1 wait for
				// onWindowFocusChanged through firstlancement.
				initfocusthumb();
				firstlancement=true;
	}
	
	
	
	
	
	/**
	 * Builds one surface thumbnail: a vertical layout tagged i holding a label, with tag and id i,
	 * above an image named nameofdrawable+i, appended to leftcontainer. At density 2 it is 240 px
	 * wide, with a 70 px label and 25 px padding (20 rounded plus 5). Thumbnail 3 gets a surface
	 * label and the others a distance label. Tapping the image focuses its tag unless already
	 * selected.
	 */
	private void creer_vignette_left_surface(int i,String nameofdrawable) {
		int width_left_scroll = (int)(120 * scalescreendensity);
		int height_left_scroll_text = (int)(35 * scalescreendensity);
		
		
		LinearLayout thumbview = new LinearLayout(this);
		LayoutParams layoutParams = new LayoutParams(width_left_scroll,LayoutParams.WRAP_CONTENT);
		thumbview.setLayoutParams(layoutParams);
		thumbview.setOrientation(LinearLayout.VERTICAL);
        thumbview.setTag(i);	

		TextView textview = new TextView(this);
	    textview.setTag(i);
	    textview.setId(i);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width_left_scroll,height_left_scroll_text);
		textview.setLayoutParams(layoutParams1);
		textview.setLines(2);
		textview.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		if (i==3){
	      afficheresultatsurface( textview,0);
			
		}
		else{
		  afficheresultatmesuredistance( textview,i,0);}
		thumbview.addView(textview);

		ImageView imageView = new ImageView(this);
		imageView.setTag(i);
		int drawableResourceId = getResources().getIdentifier(nameofdrawable+(i),"drawable", this.getPackageName());
	    imageView.setImageResource(drawableResourceId);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER) ;     
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width_left_scroll,width_left_scroll);
		imageView.setLayoutParams(layoutParams2);
        int mPaddingInPixels;
        mPaddingInPixels = (int) (10 * scalescreendensity + 0.5f);
        mPaddingInPixels=mPaddingInPixels+5;
		imageView.setPadding(mPaddingInPixels,0,mPaddingInPixels,mPaddingInPixels);  
		thumbview.addView(imageView);
		
		imageView.setOnClickListener(new View.OnClickListener()
	    {
			
            public void onClick(View v)
            {
            	
            	int tagselect=Integer.valueOf(v.getTag().toString());
            	if (tagselect!=actualthumbselected) {
            		setfocusonthumb(tagselect,300);
            	}
            }
        }); 

		
	        
		 leftcontainer.addView(thumbview);
	}
	
	/**
	 * Builds one volume thumbnail with tag i+indexstart; with indexstart 3, i=1 gives tag 4. The
	 * last one (i equal to nbvignettemesurevolumepass) gets a volume label and the others a
	 * distance label numbered tag minus one. The image is named nameofdrawable+i, and tapping it
	 * focuses its tag unless already selected.
	 */
	private void creer_vignette_left_volume(int i,int indexstart,int nbvignettemesurevolumepass,String nameofdrawable) {
		
		int width_left_scroll = (int)(120 * scalescreendensity);
		int height_left_scroll_text = (int)(35 * scalescreendensity);

		LinearLayout thumbview = new LinearLayout(this);
		LayoutParams layoutParams = new LayoutParams(width_left_scroll,LayoutParams.WRAP_CONTENT);
		thumbview.setLayoutParams(layoutParams);
		thumbview.setOrientation(LinearLayout.VERTICAL);
        thumbview.setTag(i+indexstart);	

		TextView textview = new TextView(this);
	    textview.setTag(i+indexstart);
	    textview.setId(i+indexstart);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(width_left_scroll,height_left_scroll_text);
		textview.setLayoutParams(layoutParams1);
		textview.setLines(2);
		textview.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
		if (i==nbvignettemesurevolumepass){
	      afficheresultatvolume( textview,0);
			
		}
		else{
		  afficheresultatmesuredistance( textview,i+indexstart-1,0);}
		thumbview.addView(textview);

		ImageView imageView = new ImageView(this);
		imageView.setTag(i+indexstart);
		
		int drawableResourceId = getResources().getIdentifier(nameofdrawable+(i),"drawable", this.getPackageName());
	    imageView.setImageResource(drawableResourceId);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER) ;     
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(width_left_scroll,width_left_scroll);
		imageView.setLayoutParams(layoutParams2);
		int mPaddingInPixels;
        final float scale = this.getResources().getDisplayMetrics().density;
        mPaddingInPixels = (int) (10 * scale + 0.5f);
        mPaddingInPixels=mPaddingInPixels+5;
		imageView.setPadding(mPaddingInPixels,0,mPaddingInPixels,mPaddingInPixels);  
		thumbview.addView(imageView);
		
		imageView.setOnClickListener(new View.OnClickListener()
	    {
			
            public void onClick(View v)
            {
            	
            	int tagselect=Integer.valueOf(v.getTag().toString());
            	if (tagselect!=actualthumbselected) {
            		setfocusonthumb(tagselect,300);
            	}
            }
        }); 

		
	        

		 leftcontainer.addView(thumbview);
	}
	
	
    /**
     * Selects the starting thumbnail on the first focus gain after setup, when thumbnail positions
     * for scrolling are available: thumbnail 1, or thumbnail 4 once volume thumbnails exist. The
     * flag is cleared on any focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstlancement) {
        	if (nbvignettemesurevolume==0) setfocusonthumb(1,300);
        	else setfocusonthumb(indexthumbinitvolume,300);
        } 
        firstlancement=false;
    } 
	
	
	/**
	 * Reopens the camera and starts the preview, then registers sensors: the rotation vector alone
	 * if present, otherwise the accelerometer and magnetometer when each exists, with a matching
	 * smoothing factor.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Releases a camera still held so that Camera.open can succeed.
		if (mCamera != null) {
			mCamera.stopPreview();
			mPreview.setCamera(null);
			mCamera.release();
			mCamera = null;
		}
		
		// Camera.open returns the first back-facing camera, or null when there is none, hence the
		// null check before startPreview.
		mCamera = Camera.open();
		
		mPreview.setCamera(mCamera);
		if (mCamera != null) mCamera.startPreview();
		mPreviewState = K_STATE_PREVIEW;
		
        sensor_rotation = false;
        sensor_acc = false;
        sensor_m_field = false;
        List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int i=0; i < deviceSensors.size();i++)
        {
            if (deviceSensors.get(i).getType() == Sensor.TYPE_ROTATION_VECTOR) sensor_rotation=true;
            if (deviceSensors.get(i).getType() == Sensor.TYPE_ACCELEROMETER) sensor_acc=true;
           if (deviceSensors.get(i).getType() == Sensor.TYPE_MAGNETIC_FIELD) sensor_m_field=true;
        }
        if (sensor_rotation) 
        {
        	ALPHA_AVERAGE= 0.7f;
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
        }
        else
        {
        	ALPHA_AVERAGE= 0.07f;
        	
        	 if (sensor_acc) sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
             if (sensor_m_field) sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        }
        
        
		  
	}

	/**
	 * Releases the camera so other apps can use it; the sensor listener stays registered until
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
	 * Unregisters this listener from every sensor and saves height and offsets as floats with a
	 * synchronous commit.
	 */
	@Override
	protected void onStop() {
		
		sensorManager.unregisterListener(this);
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putFloat("taille", (float) appState.gethauteurmetre() );
    	editor.putFloat("offsethorizontal", (float)  appState.getoffsethorizontalmetre());
        editor.putFloat("offsetvertical", (float)  appState.getoffsetverticalmetre());
        editor.commit();
	    super.onStop();
	}
	
	
    /**
     * Handles only a successful ceiling choice: resets the volume inputs, removes the trailing
     * spacer, appends the volume thumbnails and re-adds the spacer. For type 2, images are
     * "plafondforme2_" 1 to 3 and the last is "plafondforme1_2_4". The volume button is hidden
     * afterwards, as setfocusonthumb shows it only while nbvignettemesurevolume is 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode == RESULT_OK && requestCode==CHOIXPLAFONDACTIVITY) {

        	Display display = getWindowManager().getDefaultDisplay();
        	int heightscreen = display.getHeight();
        	
        	choixplafond=data.getIntExtra("plafondId", 1);
        	
            nbvignettemesurevolume=0;
			if (choixplafond==1) nbvignettemesurevolume=3;
			if (choixplafond==2) nbvignettemesurevolume=4;
			if (choixplafond==3) nbvignettemesurevolume=4;
			
			// A fresh array discards heights from any earlier choice.
			distancevolume=new float[10];
			distancevolume[0]=0;
			distancevolume[1]=0;
			distancevolume[2]=0;
			distancevolume[3]=0;
			totalvolume=0;
			
			leftcontainer.removeView(leftcontainer.findViewWithTag(99));
			
				
			for (int i=1;i<nbvignettemesurevolume;i++) {
				creer_vignette_left_volume(i,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme"+choixplafond+"_");
			}
			creer_vignette_left_volume(nbvignettemesurevolume,indexthumbinitvolume-1,nbvignettemesurevolume,"plafondforme1_"+choixplafond+"_");
					

			
			LinearLayout thumbview1 = new LinearLayout(this);
			LayoutParams layoutParams1 = new LayoutParams(120,heightscreen/2);
			thumbview1.setLayoutParams(layoutParams1);
			thumbview1.setOrientation(LinearLayout.VERTICAL);
            thumbview1.setTag(99);	
	
			leftcontainer.addView(thumbview1); 
			
    		// Dims all thumbnails, including the new ones, and re-arms firstlancement so the next
    		// focus gain selects thumbnail 4.
    		initfocusthumb();
    		firstlancement=true;
      		volumeencours=true;

        }
    }
	
	
    /**
     * Draws the view into an ARGB_8888 bitmap of its current size: the background drawable first,
     * or plain white if it has none, then the view itself. Bitmap.createBitmap throws on a zero
     * width or height.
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
	 * Formats a metre value with two decimals in the unit chosen in appState: 0 metres, 1 inches,
	 * 2 feet, 3 yards; any other index gives an empty string. String.format uses the default
	 * locale, e.g. 3.456 gives "3.46 m" in English.
	 */
	private String affichedistance(double distance)
	{
	String distancestring="";
	int indexunite=appState.getunitemesure();
	if (indexunite==0) distancestring=String.format("%.2f", distance) +" m";
	if (indexunite==1) distancestring=String.format("%.2f", appState.convert_metre_inch(distance)) +" in";
	if (indexunite==2) distancestring=String.format("%.2f", appState.convert_metre_feet(distance)) +" ft";
	if (indexunite==3) distancestring=String.format("%.2f", appState.convert_metre_yard(distance)) +" yd";
	  return distancestring;
} 
	

	/**
	 * Same unit choice as affichedistance with one decimal; used for the live readout, e.g. 3.18
	 * gives "3.2 m".
	 */
	private String affichedistance1f(double distance)
	{
	String distancestring="";
	int indexunite=appState.getunitemesure();
	if (indexunite==0) distancestring=String.format("%.1f", distance) +" m";
	if (indexunite==1) distancestring=String.format("%.1f", appState.convert_metre_inch(distance)) +" in";
	if (indexunite==2) distancestring=String.format("%.1f", appState.convert_metre_feet(distance)) +" ft";
	if (indexunite==3) distancestring=String.format("%.1f", appState.convert_metre_yard(distance)) +" yd";
	  return distancestring;
} 
	
	/**
	 * Height formatting, identical to affichedistance in units and precision.
	 */
	private String affichehauteur(double distance)
	{
	String distancestring="";
	int indexunite=appState.getunitemesure();
	if (indexunite==0) distancestring=String.format("%.2f", distance) +" m";
	if (indexunite==1) distancestring=String.format("%.2f", appState.convert_metre_inch(distance)) +" in";
	if (indexunite==2) distancestring=String.format("%.2f", appState.convert_metre_feet(distance)) +" ft";
	if (indexunite==3) distancestring=String.format("%.2f", appState.convert_metre_yard(distance)) +" yd";
	  return distancestring;
} 
	
	
	/**
	 * Chooses the volume suffix from appState (0 m3, 1 ft3, 2 yd3) and scales the value by 35.315
	 * or 1.308; the returned string is the literal marker followed by the suffix.
	 */
	private String affichevolume(double volume)
	{
		String unite="";
		int indexunite=appState.getunitevolume();
		if (indexunite==0) unite=" m3";
		if (indexunite==1) {
			unite=" ft3";
			volume=volume*35.315;
		}
		if (indexunite==2) {
			unite=" yd3";
			volume=volume*1.308;
		}
		
		return("xxx "+unite);

	}
	
	/**
	 * Chooses the surface suffix (0 m2, 1 sq ft, 2 sq yd) and scales by 10.76387 or 1.196; the
	 * returned string is the literal marker followed by the suffix.
	 */
	private String affichesurface(double surface)
	{
		String unite="";
		int indexunite=appState.getunitesurface();
		if (indexunite==0) unite=" m2";
		if (indexunite==1) {
			unite=" sq ft";
			surface=surface*10.76387;
		}
		if (indexunite==2) {
			unite=" sq yd";
			surface=surface*1.196;
	
		}
		
		return("xxx "+unite);

	}
	
	/**
	 * Dims every tagged thumbnail: the child count minus the two spacers gives the count, e.g. 5
	 * children give tags 1 to 3 and 8 give tags 1 to 6. The tags must run contiguously from 1. A 1
	 * ms animation with fillAfter leaves each at alphamin.
	 */
	public void initfocusthumb() {
		int tmpc=leftcontainer.getChildCount()-2;
		
		
	    for (int i = 1; i <=tmpc; i++) {
	    	LinearLayout mythumbview = ((LinearLayout) leftcontainer.findViewWithTag(i));
	    	AlphaAnimation ab = new AlphaAnimation(1.0F, alphamin);
			ab.setDuration(1);
			ab.setFillAfter(true);
			mythumbview.startAnimation(ab);
	        
	    } 
	}
	
	/**
	 * Shows afftv's text as an overlay and disables the camera button; after 1.5 s the overlay
	 * fades over 200 ms, then the end listener hides and clears it and re-enables the button.
	 * About 1.7 s pass before another capture.
	 */
	private void showshutter(){
		viewpictureshotter.setVisibility(View.VISIBLE);
		viewpictureshotter.setText(afftv.getText());
		imageButtoncamera.setEnabled(false);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setInterpolator(new AccelerateInterpolator());
		AlphaAnimation ab2 = new AlphaAnimation(1.0f, 0.0f);
		ab2.setDuration(200);
		ab2.setStartOffset(1500);
		animationSet.addAnimation(ab2);
		
		ab2.setAnimationListener(new AnimationListener(){

			  @Override
			  public void onAnimationEnd(Animation animation) {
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
	 * Dims the previous thumbnail, records index as selected, scrolls the new one to mid-screen
	 * and fades it in. It then sets the panel, readouts and buttons for that step: surface, wall
	 * distance, height, volume or floor distance.
	 */
	public void setfocusonthumb(int index,long temps) {
    	// Must run before actualthumbselected changes, since it looks up the thumbnail being left.
    	LinearLayout mythumbview = ((LinearLayout) leftcontainer.findViewWithTag(actualthumbselected));
    	AlphaAnimation ab = new AlphaAnimation(1.0F, alphamin);
		ab.setDuration(temps);
		ab.setFillAfter(true);
		mythumbview.startAnimation(ab);
		actualthumbselected=index;
    	LinearLayout mythumbview1 = ((LinearLayout) leftcontainer.findViewWithTag(actualthumbselected));
    	int YthumbTop =mythumbview1.getTop();
    	int HeightthumbBottom =mythumbview1.getHeight();
    	ScrollView scrollViewthumb = (ScrollView) findViewById(R.id.scrollViewthumb);
    	Display display = getWindowManager().getDefaultDisplay();
		// Centers the thumbnail with a net 10 px shift, e.g. top 800, height 300 and screen 1920
		// give 800−960+150+10 = 0.
		scrollViewthumb.smoothScrollTo(0, (YthumbTop)-(display.getHeight()/2)+(HeightthumbBottom)/2-10+20);
    	AlphaAnimation aa = new AlphaAnimation((float)( alphamin+0.4), 1.0F);
		aa.setDuration(temps);
		aa.setFillAfter(true);
		mythumbview1.startAnimation(aa);
		
		LinearLayout layoutimagesurface=(LinearLayout) findViewById(R.id.layoutimagesurface);
		// Surface step: the summary lists the larger distance as a, e.g. distances 3 and 4 give
		// a=4, b=3.
		if (index==(indexthumbinitvolume-1)) {
			showshutter();
			afficheresultatsurface(afftv,totalsurface);
			layoutimagesurface.setVisibility(View.VISIBLE);
            ImageView mysurfaceimage = (ImageView) findViewById(R.id.imageViewsurfaceleftecran);
            if (choixplafond==1) mysurfaceimage.setImageResource(R.drawable.forme1_s);
			
        	TextView textviewresultatsurface = ((TextView) findViewById(R.id.textviewresultatsurface));
        	if (distance[0]>distance[1]) textviewresultatsurface.setText("a="+affichedistance(distance[0])+"\nb="+affichedistance(distance[1])+"\nS="+affichesurface(totalsurface));
        	else textviewresultatsurface.setText("a="+affichedistance(distance[1])+"\nb="+affichedistance(distance[0])+"\nS="+affichesurface(totalsurface));
        	
        	resultview.setVisibility(View.GONE);
        	imageButtoncamera.setVisibility(View.GONE);
        	ImageButtonMail.setVisibility(View.VISIBLE);
	       	ImageButtonSave.setVisibility(View.VISIBLE);
	       	// The volume button appears only while no volume thumbnails exist, so a ceiling type
	       	// is chosen once.
	       	if (nbvignettemesurevolume==0) imageButtonvolume.setVisibility(View.VISIBLE);
	       	else  imageButtonvolume.setVisibility(View.GONE);

		}
		else if (index==(indexthumbinitvolume)) {
		 if (appState.get_M_hauteur()==1 && appState.get_M_ALL()==1)	{
             if (mCamera != null) {
    			mCamera.stopPreview();}
             new displayAide(this,this,getString(R.string.commentmesureunehauteur),"mesuredehauteur","M_hauteur");
		 }
			
			
			
			
			afficheresultatmesuredistance(afftv,index-1,distancevolume[(index-indexthumbinitvolume)]);
			layoutimagesurface.setVisibility(View.INVISIBLE);
			resultview.setVisibility(View.VISIBLE);
			
	       	imageButtoncamera.setVisibility(View.VISIBLE);
	       	ImageButtonMail.setVisibility(View.GONE);
	       	ImageButtonSave.setVisibility(View.GONE);
	       	imageButtonvolume.setVisibility(View.GONE);
		}
		else if (index>(indexthumbinitvolume) && index<(indexthumbinitvolume+nbvignettemesurevolume-1) && volumeencours) {
			afficheresultatmesurehauteur(afftv,index-indexthumbinitvolume,distancevolume[(index-indexthumbinitvolume)]);
			layoutimagesurface.setVisibility(View.INVISIBLE);
			resultview.setVisibility(View.VISIBLE);
			
	       	imageButtoncamera.setVisibility(View.VISIBLE);
	       	ImageButtonMail.setVisibility(View.GONE);
	       	ImageButtonSave.setVisibility(View.GONE);
	       	imageButtonvolume.setVisibility(View.GONE);
		}

		else if (index==(indexthumbinitvolume+nbvignettemesurevolume-1) && volumeencours) {
			showshutter();
			afficheresultatvolume(afftv,totalvolume);
			layoutimagesurface.setVisibility(View.VISIBLE);
            ImageView mysurfaceimage = (ImageView) findViewById(R.id.imageViewsurfaceleftecran);
            

            if (choixplafond==1) {
            	mysurfaceimage.setImageResource(R.drawable.forme1_1_v);

            	TextView textviewresultatsurface = ((TextView) findViewById(R.id.textviewresultatsurface));
            	if (distance[0]>distance[1]) textviewresultatsurface.setText("a="+affichedistance(distance[0])+"\nb="+affichedistance(distance[1])+"\nh="+affichedistance(distancevolume[1])+"\nS="+affichesurface(totalsurface)+"\nV="+affichevolume(totalvolume));
            	else textviewresultatsurface.setText("a="+affichedistance(distance[1])+"\nb="+affichedistance(distance[0])+"\nh="+affichedistance(distancevolume[1])+"\nS="+affichesurface(totalsurface)+"\nV="+affichevolume(totalvolume));
            	
            }
            else if (choixplafond==2) {
            	mysurfaceimage.setImageResource(R.drawable.forme1_2_v);
            	TextView textviewresultatsurface = ((TextView) findViewById(R.id.textviewresultatsurface));
            	if (distance[0]>distance[1]) textviewresultatsurface.setText("a="+affichedistance(distance[0])+"\nb="+affichedistance(distance[1])+"\nh1="+affichedistance(distancevolume[1])+"\nh2="+affichedistance(distancevolume[2])+"\nS="+affichesurface(totalsurface)+"\nV="+affichevolume(totalvolume));
            	else textviewresultatsurface.setText("a="+affichedistance(distance[1])+"\nb="+affichedistance(distance[0])+"\nh1="+affichedistance(distancevolume[1])+"\nh2="+affichedistance(distancevolume[2])+"\nS="+affichesurface(totalsurface)+"\nV="+affichevolume(totalvolume));
            	
            }           
            else if (choixplafond==3) {
            	mysurfaceimage.setImageResource(R.drawable.forme1_3_v);
            	TextView textviewresultatsurface = ((TextView) findViewById(R.id.textviewresultatsurface));
            	if (distance[0]>distance[1]) textviewresultatsurface.setText("a="+affichedistance(distance[0])+"\nb="+affichedistance(distance[1])+"\nh1="+affichedistance(distancevolume[1])+"\nh2="+affichedistance(distancevolume[2])+"\nS="+affichesurface(totalsurface)+"\nV="+affichevolume(totalvolume));
            	else textviewresultatsurface.setText("a="+affichedistance(distance[1])+"\nb="+affichedistance(distance[0])+"\nh1="+affichedistance(distancevolume[1])+"\nh2="+affichedistance(distancevolume[2])+"\nS="+affichesurface(totalsurface)+"\nV="+affichevolume(totalvolume));
            	
            }
            
        	
        	resultview.setVisibility(View.GONE);
        	imageButtoncamera.setVisibility(View.GONE);
        	ImageButtonMail.setVisibility(View.VISIBLE);
	       	ImageButtonSave.setVisibility(View.VISIBLE);
	       	imageButtonvolume.setVisibility(View.GONE);

		}

		else { 
			 // Floor-distance steps and any tag not matched above; same help-dialog rule, using
			 // the distance flag.
			 if (appState.get_M_distance()==1 && appState.get_M_ALL()==1)	{
	             if (mCamera != null) {
	    			mCamera.stopPreview();}
	             new displayAide(this,this,getString(R.string.commentmesureunedistance),"mesurededistance","M_distance");
			 }
			
			 // Thumbnail index maps to slot index−1.
			 afficheresultatmesuredistance(afftv,index,distance[(index-1)]);
			 layoutimagesurface.setVisibility(View.INVISIBLE);
			 resultview.setVisibility(View.VISIBLE);
		       imageButtoncamera.setVisibility(View.VISIBLE);
		       ImageButtonMail.setVisibility(View.GONE);
		       ImageButtonSave.setVisibility(View.GONE);
		       imageButtonvolume.setVisibility(View.GONE);
			}
	}
	

	
	/**
	 * A zero value shows dashes, since 0 marks a measurement not taken.
	 */
	public void afficheresultatmesuredistance(TextView textviewaafficher,int index,float distance) {
		
		if (distance==0) textviewaafficher.setText(getString(R.string.mesure)+" "+index+"\n- - -"); 
		else textviewaafficher.setText(getString(R.string.mesure)+" "+index+"\n"+affichedistance(distance)); 
		
	}
	
	
	public void afficheresultatmesurehauteur(TextView textviewaafficher,int index,float hauteur) {
		
		if (hauteur==0) textviewaafficher.setText(getString(R.string.hauteur)+" "+index+"\n- - -"); 
		else textviewaafficher.setText(getString(R.string.hauteur)+" "+index+"\n"+affichehauteur(hauteur)); 
		
	}
	public void afficheresultatsurface(TextView textviewaafficher,float surface) {
		if (surface==0) {	
			textviewaafficher.setText(getString(R.string.surface)+"\n- - -"); 

			}
		else {
			textviewaafficher.setText(getString(R.string.surface)+"\n"+affichesurface(surface)); 
		}
		}
	
	public void afficheresultatvolume(TextView textviewaafficher,float volume) {
		if (volume==0) textviewaafficher.setText(getString(R.string.volume)+"\n- - -"); 
		else textviewaafficher.setText(getString(R.string.volume)+"\n"+affichevolume(volume)); 
		}
	
	
	/**
	 * Returns 1 for a tall display, 2 for a wide one and 3 for a square one, the same numbers as
	 * Configuration's portrait, landscape and square constants, e.g. 1080×1920 gives 1.
	 */
	public static int getScreenOrientation(Display display) {
        int orientation;
        if(display.getWidth()==display.getHeight()){
                orientation = 3;
        } else{ 
                if(display.getWidth() < display.getHeight()){
                        orientation = 1;
                }else { 
                         orientation = 2;
                }
        }
        return orientation;
	}



    /**
     * Updates the smoothed orientation by one of three routes: accelerometer with a fixed magnetic
     * vector, rotation vector, or accelerometer and magnetometer combined. It then refreshes the
     * overlay offset and, for the selected step, the live distance or height.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
       // Serialises updates to the shared orientation and sensor buffers.
       synchronized (this) {
      // Taken when accelerometer readings exist but no magnetometer is listed; each event goes
      // through getRotationMatrix with MAG.
      if (!sensor_m_field && sensor_acc) 
       {

            SensorManager.getRotationMatrix(outR, I, sensorEvent.values, MAG);
        	// These two axis arguments must stay identical to the ones in the rotation-vector
        	// path, so that both sources remap the same way.
        	if (remapCoordinates) SensorManager.remapCoordinateSystem(outR, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
            SensorManager.getOrientation(outR, LOC);
            


    	   
    	   
    	   // lowPass updates orientationmoyenne in place and returns the same array.
    	   orientationmoyenne=lowPass(LOC, orientationmoyenne);
       }
       else if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR)
       {
       
    	   // 16 elements so getRotationMatrixFromVector fills a 4x4 matrix.
    	   float[] rotationMatrix = new float[16];
    	   SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
    	   
       	if (remapCoordinates) SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);


    	   float[] orientationsValues = new float[3];
    	   SensorManager.getOrientation(rotationMatrix, orientationsValues);
    	   orientationmoyenne=lowPass(orientationsValues, orientationmoyenne);
       }
       else  
       {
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
               // swap pitch and roll to match the rotation vector convention
               float attend=mOrientation[1];
               // For example pitch 0.1 and roll 0.5 become slot 1 = −0.5 and slot 2 = 0.1.
               mOrientation[1]=-mOrientation[2];
               mOrientation[2]=attend;
               orientationmoyenne=lowPass(mOrientation, orientationmoyenne);

           }
       }
       
       // Skips the readout update for a magnetometer event that arrives before both readings
       // exist; every other event type continues.
       if (sensorEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER
               && sensorEvent.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR
               && !(mLastAccelerometerSet && mLastMagnetometerSet)) return;

    	

       if (orientationmoyenne != null ) {
    	   // Pitch in degrees, negated and shifted by the X calibration, becomes the overlay's
    	   // horizontal offset.
    	   double horizontaloffset=-(java.lang.Math.toDegrees(orientationmoyenne[1]));
    	   horizontaloffset=horizontaloffset+appState.getcalibrationX();
    	   myviewcircle.setoffsetXcircle(horizontaloffset);
    	   // Roll is negated and shifted by the Y calibration in degrees, then turned back into
    	   // radians for tan.
    	   double roll=-(java.lang.Math.toDegrees(orientationmoyenne[2]));
    	   roll=roll+appState.getcalibrationY();
    	   
    	   roll=Math.PI*roll/180;


           
           // Floor formula for tags up to 4: (height − vertical offset)×tan(roll) + horizontal
           // offset. With 1.85, 0.3, 60° and 0.5 this gives 1.55×1.732 + 0.5 ≈ 3.18, shown as "3.2
           // m".
           if (actualthumbselected<= indexthumbinitvolume){
   	   
        	   // ground distance from the eye height and the tilt angle
        	   distancemoyenne=(float)((( appState.gethauteurmetre()-appState.getoffsetverticalmetre() ) )*Math.tan(roll));
        	   distancemoyenne=(float)( distancemoyenne +appState.getoffsethorizontalmetre() );
        	   if (distancemoyenne>0)
        	   {
        		   resultview.setText(affichedistance1f(distancemoyenne));
        	   }
        	   else
        	   {
        		   distancemoyenne=0;
        		   resultview.setText("- - -");
        		   }
           } 
           else if (actualthumbselected>indexthumbinitvolume && actualthumbselected< (indexthumbinitvolume+nbvignettemesurevolume-1) ){
      	   
        	   float myhauteur=(float)appState.gethauteurmetre();
        	   
        	   
        	   // height from the measured wall distance and the upward angle
        	   distancemoyenne=(float)((( distancevolume[0]) )*Math.tan(roll-Math.PI/2));
         	   distancemoyenne=distancemoyenne+myhauteur;
         	   // A negative tilt or a non-positive height shows dashes and leaves 0 to be stored.
         	   if (roll>0 && distancemoyenne>0)
        	   {
        		   resultview.setText(affichedistance1f(distancemoyenne));
        	   }
        	   else
        	   {
        		   distancemoyenne=0;
        		   resultview.setText("- - -");
        		   }

           }

           
           
       }
       }
    }

    // exponential smoothing of the orientation values
    protected float[] lowPass( float[] input, float[] output ) {
        
    	
    	// Moves each output component a fraction ALPHA_AVERAGE toward the input, e.g. 0.2 with
    	// output 0 and input 1 gives 0.2. The output array is updated in place and returned; with
    	// a null output, the input itself is returned.
    	if(output != null ) {
            for ( int i=0; i<input.length; i++ ) {
                output[i] = output[i] + ALPHA_AVERAGE * ( input[i] - output[i] );
            }
            input=output;
        }
        return input;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
    
	/**
	 * Each settings dialog stops the preview first; it receives the TextView and appState it
	 * updates, and OnCloseDialog restarts the preview.
	 */
	private void displaychangeoffsetvertical(){
	    if (mCamera != null) {
	        mCamera.stopPreview();}
	    AlertDialog ad = new displayChangeOffsetvertical(this,this,offsetverticalText,appState);
	    ad.show();
	}
	
	private void displaychangetaille(){
	    if (mCamera != null) {
	        mCamera.stopPreview();}
	    AlertDialog ad = new displayChangeTaille(this,this,mahauteur,appState);
	    ad.show();
	}

	private void displaychangeoffset(){
	    if (mCamera != null) {
	        mCamera.stopPreview();}
	    AlertDialog ad = new displaychangeoffset(this,this,offsethorizontalText,appState);
	    ad.show();
		
	}



    /**
     * Restarts the preview after any dialog closes. For type 1, the help dialog, it shows a toast
     * and stores value in the help flag named by myhelpid.
     */
    public void OnCloseDialog(int typededialog, String myhelpid, int value) {
   	    if (mCamera != null) mCamera.startPreview();
 	    if (typededialog==1) {
		    	    	 Toast.makeText(getApplicationContext(), getString(R.string.reactivationdelaide), Toast.LENGTH_LONG).show();
		    	    	 if (myhelpid=="M_ALL") appState.set_M_ALL(value);
		    	    	 else if (myhelpid=="M_distance") appState.set_M_distance(value);
		    	    	 else if (myhelpid=="M_hauteur") appState.set_M_hauteur(value); 
    	 }

    }
}
