/*
 * Lets the user choose one of three ceiling pictures and hands the choice back to the activity
 * that started this one. Each picture is tagged with its index, 1 to 3. A tap returns that index
 * as the "plafondId" extra with RESULT_OK and closes the picker.
 */
package fr.welnora.msvdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class choixplafond extends Activity {
	
  @Override
    public void onCreate(Bundle savedInstanceState) {	    	
        super.onCreate(savedInstanceState);
	     
        setContentView(R.layout.choixplafond);
        
        LinearLayout contentofscrollview = (LinearLayout)findViewById(R.id.ContentofhorizontalScrollView);
        	    
	    for (int i=1;i<4;i++)
	    {
	    	ImageView imageView = new ImageView(this);
	    	imageView.setTag(i);//permet de récu le ident du plafond
	        
	    	// Pictures are looked up by name, plafond1 to plafond3, matching the loop range.
	    	int resId = getResources().getIdentifier("plafond" + i, "drawable", getPackageName());
	        
	    	imageView.setImageResource(resId);
	        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // toute la taille
	        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	        float scale = getResources().getDisplayMetrics().density;
	        int dpAsPixels = (int) (10*scale + 0.5f);
	        // The padding is 10 dp rounded to pixels plus 5 pixels. At density 2 that is 20 + 5 =
	        // 25 pixels.
	        int dpAsPixels2 = dpAsPixels + 5; // 10dp en pixels, plus 5 pixels
	        
	        imageView.setPadding(dpAsPixels2,dpAsPixels2,dpAsPixels2,dpAsPixels2);
	    	
	    	contentofscrollview.addView(imageView);
	    	
	    	imageView.setOnClickListener(new View.OnClickListener() {
	    		 
	            @Override
	            public void onClick(View v) {

	            	// Tag 2 yields "2" and then 2, which the caller receives as plafondId.
	            	int tagselect = Integer.valueOf(v.getTag().toString());
	            	
	            	Intent resultIntent = new Intent();
                	resultIntent.putExtra("plafondId",  tagselect);
                	choixplafond.this.setResult(Activity.RESULT_OK, resultIntent);
                	choixplafond.this.finish();
	                
	            }
	            
	        });
	        
	    }
    }

}
