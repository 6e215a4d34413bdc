package fr.welnora.msvdemo;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * Shows filtered pitch and roll in degrees, minus the stored calibration offsets. Each value turns
 * green when its absolute value is below 1 degree and red otherwise.
 */
public class calibrationview extends Activity implements SensorEventListener{
	private SensorManager sensorManager = null;
	/**
	 * The smoothing factor is reset in onResume: 0.70 when a rotation vector sensor exists, 0.07
	 * otherwise.
	 */
	float ALPHA_AVERAGE = 0.70f;//coefficient du filtre passe-bas, entre 0 et 1
	
	/**
	 * Filter state shared by all three sensor paths. Starting at zeros, the first readings ramp up
	 * from 0 instead of jumping.
	 */
	float[] orientationmoyenne= {0,0,0};
	
	double X=0;
	double Y=0;
	boolean remapCoordinates;
	private float [] mLastAccelerometer = new float[3];
	private float [] mLastMagnetometer = new float[3];
	private boolean mLastAccelerometerSet = false;
	private boolean mLastMagnetometerSet = false;
	private final float[] MAG = { 1, 1, 1 };
	private final float[] I = new float[16];
	private final float[] outR = new float[16];
	private final float[] LOC = new float[3];
	private float []mR = new float[9];
	private float []mOrientation = new float[3];
	Global appState;
    TextView TextViewX;
    TextView TextViewY;
    boolean sensor_rotation=false;//pas de rotation vector au début
    boolean sensor_acc=false;//pas d'accéléromètre
    boolean sensor_m_field=false;//pas de capteur magnétique
    private Sensor senAccelerometer;
    
    Button buttoncalibration;
    Button buttonresetcalibration;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.calibration);
	    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);/* Use the SensorManager to access the sensors*/		
	    Display display_or = ( (WindowManager) this.getSystemService(Context.WINDOW_SERVICE )).getDefaultDisplay();/* Check device orientation (landscape or portrait) */ 
	    int orientation = getScreenOrientation(display_or);
	    int rotation = display_or.getRotation();/* Check device rotation (if we are in reverse landscape or not) /! may be different on some systems */

		// Computed once, at creation. When true, the device axes are remapped (new X = -Y, new Y =
		// X) before orientation is computed.
		if(orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_0
		||(orientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_180)
		||(orientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_270)
		|| (orientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_90))
		{
			   remapCoordinates = true;
		}
		else 
		{
			   remapCoordinates = false;
		}
		
	    appState = ((Global)getApplicationContext());
	    TextViewX = (TextView)findViewById(R.id.TextViewXcalibration);
	    TextViewY = (TextView)findViewById(R.id.TextViewYcalibration);  
	    Button buttoncalibration = (Button) findViewById(R.id.buttoncalibration);
	    buttoncalibration.setOnClickListener(new View.OnClickListener() {
	    	
		    @Override
		    public void onClick(View v) {
			    
		    	// X and Y hold the latest filtered angles without calibration, so this stores the
		    	// current angle as the new zero.
		    	appState.setcalibrationX((float)X); //passage de double à float
		    	appState.setcalibrationY((float)Y);		    	
		    	
		    }
	    });
	    
	    
	    Button buttonresetcalibration = (Button) findViewById(R.id.buttonresetcalibration);
	    buttonresetcalibration.setOnClickListener(new View.OnClickListener() {
	    	
		    @Override
		    public void onClick(View v) {
			    
		    	appState.setcalibrationX(0);
		    	appState.setcalibrationY(0);
		    	
		    }
	    });
		
	}
	 
	@Override
	protected void onResume() {
	
		super.onResume();			
		// The flags are recomputed from the sensor list on every resume.
		sensor_rotation=false;//pas de rotation vector au début
		sensor_acc=false;//pas d'accéléromètre
		sensor_m_field=false;//pas de capteur magnétique		
		List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ALL);//Get list of sensors
		for(int i = 0; i < deviceSensors.size(); i++){					
			if(deviceSensors.get(i).getType() == Sensor.TYPE_ROTATION_VECTOR){//Integrated 9 axis sensor
				sensor_rotation=true;				
			}
			if(deviceSensors.get(i).getType() == Sensor.TYPE_ACCELEROMETER){//accelerometer to TYPE_ACCELEROMETER
				sensor_acc=true;
			}
			if(deviceSensors.get(i).getType() == Sensor.TYPE_MAGNETIC_FIELD){//magnetic field to TYPE_MAGNETIC_FIELD
				sensor_m_field=true;
			}
		}
		
		// The rotation vector takes priority. With it, the accelerometer and magnetometer are
		// never registered.
		if(sensor_rotation==true){
			ALPHA_AVERAGE = 0.70f; //Sensor Fusion 9 axes, moins de bruit
			sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),SensorManager.SENSOR_DELAY_NORMAL);//ok directement avec les éléments d'orientation du capteur			
		}else{
			ALPHA_AVERAGE = 0.07f; //Capteurs bruités, donc Alpha petit
			//sinon on utilise le capteur magnétique et l'accéléromètre.
			if(sensor_acc==true){//accéléromètre 
				sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
			}		
			if(sensor_m_field==true){//magnétique 
				sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		sensorManager.unregisterListener(this);
		super.onStop();
	}
	
	/**
	 * Green only when |data| < seuil. A value exactly equal to seuil turns red.
	 */
	private void Changecolorwithdata(float data,float seuil,TextView mytextview)
	{
		if (Math.abs(data)<seuil)
		{
			mytextview.setBackgroundColor(Color.GREEN);//vert
		}
		else mytextview.setBackgroundColor(Color.RED);//rouge
	}
	
	/**
	 * Compares the pixel width and height of the display; equal sizes give ORIENTATION_SQUARE.
	 */
	public static int getScreenOrientation(Display display){ //get les informations d'orientation de l'écran
	    int orientation;
	    if(display.getWidth() == display.getHeight()){
	      orientation = Configuration.ORIENTATION_SQUARE;
	    }else{
	      if(display.getWidth() < display.getHeight()){
	        orientation = Configuration.ORIENTATION_PORTRAIT;
	      }else{
	         orientation = Configuration.ORIENTATION_LANDSCAPE;
	      }
	    }
	    return orientation;
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		// Accelerometer without magnetometer: every event's values are used as the gravity input
		// to getRotationMatrix.
		if(sensor_m_field==false && sensor_acc==true){
			//Solution accéléromètre pur (pas de capteur magnétique) -> Calcul de l'angle grace à l'accéléromètre
			// Calculate Rotation Matrix
			SensorManager.getRotationMatrix(outR, I, sensorEvent.values, MAG);
			
			// Remap to camera's point-of-view
			if(remapCoordinates){
				SensorManager.remapCoordinateSystem(outR, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
			}				
			// Calculate Orientation
			SensorManager.getOrientation(outR, LOC);//Tableau de loc
			//LOC[0] = Azimuth, rotation around the Z axis.
			//LOC[1] = Pitch, rotation around X axis.
			//LOC[2] = Roll, rotation around Y axis.
			//LOC en radians


			// lowPass updates orientationmoyenne in place and returns the same array.
			orientationmoyenne=lowPass(LOC,orientationmoyenne);
			X=Math.toDegrees(orientationmoyenne[1]); //filtrée
			Y=Math.toDegrees(orientationmoyenne[2]); //filtrée
			
			TextViewX.setText(String.format("X : %.2f",X-appState.getcalibrationX())); 
	  	    TextViewY.setText(String.format("Y : %.2f",Y-appState.getcalibrationY()));
	  	    Changecolorwithdata((float)(X-appState.getcalibrationX()),1,TextViewX);
	  	    Changecolorwithdata((float)(Y-appState.getcalibrationY()),1,TextViewY);
		
		}//fin de sensor_m_field==false && sensor_acc==true
		else
		{
			if(sensorEvent.sensor.getType()== Sensor.TYPE_ROTATION_VECTOR) {
		 
		    	// A 16-float (4x4) matrix, which both getRotationMatrixFromVector and
		    	// getOrientation accept.
		    	float [] rotationMatrix = new float[16];  //déclaration matrice
		    	SensorManager.getRotationMatrixFromVector( rotationMatrix , sensorEvent.values); 
		    	 
		    	if(remapCoordinates){
		    		//Remap to camera's point-of-view
		    		SensorManager.remapCoordinateSystem(rotationMatrix , SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, rotationMatrix);
		    	}
		    
		    	float[] orientationsValues=new float[3];
		    
		    	// Computes the device's orientation based on the rotation matrix.
		    	// [0]=azimuth: rotation autour de l'axe z
		    	// [1]=pitch:   rotation autour de l'axe x
		    	// [2]=roll:    rotation autour de l'axe y
		    	SensorManager.getOrientation(rotationMatrix , orientationsValues);//ca renvoie loc en radian
		    
		        orientationmoyenne=lowPass(orientationsValues,orientationmoyenne);
				
				X=Math.toDegrees(orientationmoyenne[1]);
				Y=Math.toDegrees(orientationmoyenne[2]);
				
				TextViewX.setText(String.format("X : %.2f",X-appState.getcalibrationX()));
			    TextViewY.setText(String.format("Y : %.2f",Y-appState.getcalibrationY()));
			    Changecolorwithdata((float)(X-appState.getcalibrationX()),1,TextViewX);
			    Changecolorwithdata((float)(Y-appState.getcalibrationY()),1,TextViewY);
				
		    } //FIN TYPE_ROTATION_VECTOR
			else{ // accéléromètre et capteur magnétique
				if(sensorEvent.sensor.getType()== Sensor.TYPE_ACCELEROMETER) {
				    // Keep the latest reading of each sensor. Both flags must be set before a
				    // matrix is built, and once set they are never cleared.
				    System.arraycopy(sensorEvent.values, 0, mLastAccelerometer, 0, sensorEvent.values.length);
				    mLastAccelerometerSet = true;
				} else if(sensorEvent.sensor.getType()== Sensor.TYPE_MAGNETIC_FIELD) {
				    System.arraycopy(sensorEvent.values, 0, mLastMagnetometer, 0, sensorEvent.values.length);
				    mLastMagnetometerSet = true;
				}

				if(mLastAccelerometerSet && mLastMagnetometerSet) {
				
					SensorManager.getRotationMatrix(mR, null, mLastAccelerometer, mLastMagnetometer);
					SensorManager.getOrientation(mR, mOrientation);
					// After the swap, index 1 holds minus roll and index 2 holds pitch, so X below
					// is -roll and Y is pitch.
					float attend=mOrientation[1];
					
					//on échange pitch et roll, le roll passant en négatif
					mOrientation[1] = -mOrientation[2];
					mOrientation[2] = attend;
					
			        orientationmoyenne=lowPass(mOrientation,orientationmoyenne);

					X=Math.toDegrees(orientationmoyenne[1]);
					Y=Math.toDegrees(orientationmoyenne[2]);

					
					TextViewX.setText(String.format("X : %.2f",X-appState.getcalibrationX()));//.%2f
				    TextViewY.setText(String.format("Y : %.2f",Y-appState.getcalibrationY()));//.%2f
				    Changecolorwithdata((float)(X-appState.getcalibrationX()),1,TextViewX);
				    Changecolorwithdata((float)(Y-appState.getcalibrationY()),1,TextViewY);

				}
			} //FIN DU ELSE SENSORTYVPE -> rotation vector
		}
	}

	/**
	 * Element-wise output += ALPHA_AVERAGE * (input - output), written into output. Example with
	 * alpha 0.07, output 0 and a steady input of 10: 0.7, then 1.351. A null output returns input
	 * itself. Input must not be longer than output.
	 */
	protected float[] lowPass(float[] input, float[] output)
	{
		if (output == null)
		{
			return input;
		}
		else 
		{
			for(int i=0; i<input.length; i++)
			{
				output[i] = output[i] + ALPHA_AVERAGE * (input[i] - output[i]); //low pass filter
			}
		}
		return output;
	}
	
}
