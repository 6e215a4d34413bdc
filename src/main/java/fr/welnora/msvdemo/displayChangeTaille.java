package fr.welnora.msvdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog for setting the user's height in metres, kept in Global, with an icon, a value label and
 * a slider. The slider covers 0.50 to 2.50 m. Every move writes to the shared state at once and
 * refreshes the dialog's label and the caller's TextView, while Ok only tells the listener the
 * dialog closed. The caller must call show().
 */
public class displayChangeTaille extends AlertDialog{

	MyDialogListener mListener;
	
	/**
	 * This constructor and the next only forward to AlertDialog. They build no content and set no
	 * listener.
	 */
	public displayChangeTaille(Context context, int theme) {
		super(context, theme);
	
	}

	public displayChangeTaille(Context context,
			boolean cancelable, android.content.DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	
	}

	public displayChangeTaille(Context context,MyDialogListener mListener0,final TextView mahauteur,final Global appState) {
		super(context);
		
		mListener=mListener0;
		
        setCancelable(false);
        
        setTitle(context.getString(R.string.mataille));
        
        LinearLayout dialogview= new LinearLayout(context);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(		
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
        dialogview.setLayoutParams(layoutParams);	
        
        dialogview.setGravity(Gravity.CENTER_HORIZONTAL);  
        
        dialogview.setOrientation(LinearLayout.VERTICAL);
           
        ImageView thumbview=new ImageView(context);
        
        thumbview.setImageResource(R.drawable.hommetailleicon);
        
        // The size is 55 × 55 pixels, not dp.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(		55,55);
        
        thumbview.setLayoutParams(layoutParams1);

        dialogview.addView(thumbview);
        
        final TextView texthauteurdialog=new TextView(context);
        
        texthauteurdialog.setGravity(Gravity.CENTER_HORIZONTAL); 
        
        texthauteurdialog.setTextSize(20);          
        
        texthauteurdialog.setPadding(0,5, 0, 15); //gauche, haut, droite, bas
        
        // The dialog's label uses the flag true, and the caller's TextView uses false.
        texthauteurdialog.setText(appState.affichehauteur(appState.gethauteurmetre(),true));
        
        dialogview.addView(texthauteurdialog);     
        
        
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = null;
        
		seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {		        	

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
		  boolean fromUser) {
		 	// Adds a 50 cm floor before scaling. Progress 0 gives 0.50 m, 130 gives 1.80 m and 200
		 	// gives 2.50 m.
		 	appState.sethauteurmetre((double)(50+progress)/100);
		 	
		 	mahauteur.setText(appState.affichehauteur(appState.gethauteurmetre(),false));
		 	
		 	texthauteurdialog.setText(appState.affichehauteur(appState.gethauteurmetre(),true));
		      
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
		};
        
		SeekBar mseek = new SeekBar(context);
		
		// With the 50 offset, a maximum of 200 means the height tops out at 2.50 m.
		mseek.setMax(200);
		
		mseek.setOnSeekBarChangeListener(seekBarChangeListener);
		
		// Inverse of the listener, rounded: 1.80 m gives 130. A stored height below 0.50 m gives
		// a negative value, which the slider clamps to 0.
		mseek.setProgress((int)Math.round(appState.gethauteurmetre()*100-50));
		
		dialogview.addView(mseek);
		
		// The margins around the custom view are in pixels.
		this.setView(dialogview,10,10,10,20); //marges : gauche, haut, droite, bas
        
        setButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
	    	// Code 0 with an empty category is the plain close signal, as in the other dialogs.
	    	mListener.OnCloseDialog(0,"",0);
	    	dialog.dismiss();
        	}
        });
        
	}
	
}
