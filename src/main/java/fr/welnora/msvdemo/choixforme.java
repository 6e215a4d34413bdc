/*
 * Shows seven shape pictures in a horizontal scrolling strip; tapping one closes this picker and
 * opens the surface-measuring screen for that shape. Each picture carries its index, 1 to 7, as a
 * view tag. The shared click handler reads the tag back and picks the matching activity in the
 * switch.
 */
package fr.welnora.msvdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class choixforme extends Activity {
	
	  @Override
	    public void onCreate(Bundle savedInstanceState) {	    	
	        super.onCreate(savedInstanceState);		     
	        setContentView(R.layout.choixforme);
		    	        
		    LinearLayout contentofscrollview = (LinearLayout)findViewById(R.id.ContentofhorizontalScrollView);	    
		    
		    // The index runs from 1 to 7 inclusive, and each value names both a drawable (forme1
		    // to forme7) and a target activity in the switch below.
		    for (int i=1;i<8;i++)
		    {
		    	ImageView imageView = new ImageView(this);
		    	imageView.setTag(i);//permet de récu le ident de la forme
		        
		    	// The drawable is looked up by name at run time, so the images must be named
		    	// forme1 to forme7. A name that is not found yields 0.
		    	int resId = getResources().getIdentifier("forme" + i, "drawable", getPackageName());
		        
		    	imageView.setImageResource(resId);
		        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // toute la taille
		        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		        float scale = getResources().getDisplayMetrics().density;
		        // Converts 10 dp to pixels with rounding. At density 1.5, 10*1.5+0.5 = 15.5
		        // truncates to 15, so with the extra 5 the padding is 20 pixels on every side.
		        int dpAsPixels = (int) (10*scale + 0.5f);		        
		        int dpAsPixels2 = dpAsPixels + 5; // 10dp en pixels, plus 5 pixels
		        imageView.setPadding(dpAsPixels2,dpAsPixels2,dpAsPixels2,dpAsPixels2);
		    	
		    	contentofscrollview.addView(imageView);
		    	
		    	imageView.setOnClickListener(new View.OnClickListener() {
		    		 
		            @Override
		            public void onClick(View v) {
		            	// The picker is finished before the next screen is started, so it does not
		            	// stay on the back stack under that screen.
		            	choixforme.this.finish();
		            	// The tag was stored as an Integer and is turned into text and parsed
		            	// back. For example, tag 3 gives "3" and then 3, which opens
		            	// mesuresurfaceforme3.
		            	int tagselect = Integer.valueOf(v.getTag().toString());
		            	
		            	switch(tagselect) {
		            	case 1  :		               
		            		Intent myIntent = new Intent(v.getContext(), mesuresurfaceforme1.class); //allumer l'autre activitée
		            		startActivityForResult(myIntent, 0);
		            		break;
		            	case 2 :
		            		Intent myIntent2 = new Intent(v.getContext(), mesuresurfaceforme2.class); //allumer l'autre activitée
		            		startActivityForResult(myIntent2, 0);
		            		break;	            		
		            	case 3 :
		            		Intent myIntent3 = new Intent(v.getContext(), mesuresurfaceforme3.class); //allumer l'autre activitée
		            		startActivityForResult(myIntent3, 0);
		            		break;	
		            	case 4  :		            		
		            		Intent myIntent4 = new Intent(v.getContext(), mesuresurfaceforme4.class); //allumer l'autre activitée
		            		startActivityForResult(myIntent4, 0);
		            		break;	
		            	case 5  :		            		
		            		Intent myIntent5 = new Intent(v.getContext(), mesuresurfaceforme5.class); //allumer l'autre activitée
		            		startActivityForResult(myIntent5, 0);
		            		break;	
		            	case 6  :		            		
		            		Intent myIntent6 = new Intent(v.getContext(), mesuresurfaceforme6.class); //allumer l'autre activitée
		            		startActivityForResult(myIntent6, 0);
		            		break;	
		            	case 7  :		            		
		            		Intent myIntent7 = new Intent(v.getContext(), mesuresurfaceforme7.class); //allumer l'autre activitée
		            		startActivityForResult(myIntent7, 0);
		            		break;		            			            		
		            	}
		                     
		            }
		        });	
		    }
	      
	    }
	 
}
