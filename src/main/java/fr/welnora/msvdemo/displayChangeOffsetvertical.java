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
 * Dialog with an icon, a value label and a slider for setting a vertical offset in metres, kept in
 * Global. Each slider move writes the new value to the shared state at once and refreshes both the
 * dialog's label and the caller's TextView, so there is no separate save step. Ok only notifies
 * the listener. The constructor does not call show(), so the caller must.
 */
public class displayChangeOffsetvertical extends AlertDialog {
	
	MyDialogListener mListener;
	
	/**
	 * This constructor and the next only forward to AlertDialog. They build no view, no Ok button
	 * and no listener.
	 */
	public displayChangeOffsetvertical(Context context, int theme) {
		super(context, theme);		
	}

	public displayChangeOffsetvertical(Context context,
			boolean cancelable, android.content.DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	
	}

	public displayChangeOffsetvertical(Context context,MyDialogListener mListener0,final TextView offsetTextVertical,final Global appState) {
		
		super(context);
		
		mListener=mListener0;
		
        setCancelable(false);
        
        setTitle(context.getString(R.string.offsetvertical));
        
        LinearLayout dialogview= new LinearLayout(context);
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(		
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		
        dialogview.setLayoutParams(layoutParams);	
        
        dialogview.setGravity(Gravity.CENTER_HORIZONTAL);  
        
        dialogview.setOrientation(LinearLayout.VERTICAL);
           
        ImageView thumbview=new ImageView(context);
        
        thumbview.setImageResource(R.drawable.hommeoffsetverticalicon);
        
        // The size is a fixed 55 × 55 in pixels, not dp, so the icon's on-screen size varies with
        // screen density.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(		55,55);
        
        thumbview.setLayoutParams(layoutParams1);

        dialogview.addView(thumbview);
        
        final TextView textoffsetdialog=new TextView(context);
        
        textoffsetdialog.setGravity(Gravity.CENTER_HORIZONTAL); 
        
        textoffsetdialog.setTextSize(20);          
        
        textoffsetdialog.setPadding(0,5,0,15); //gauche, haut, droite, bas
        
        // The dialog's own label is always filled with the flag true, and the caller's TextView
        // with false, as in the listener below.
        textoffsetdialog.setText(appState.afficheoffsetvertical(appState.getoffsetverticalmetre(),true));  
        
        dialogview.addView(textoffsetdialog);
        
        SeekBar.OnSeekBarChangeListener seekBarChangeListener = null;
        
		seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {		        	

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
			  boolean fromUser) {
			 	// Progress 0 to 200 maps to 0.00 to 2.00 m in 0.01 m steps; for example, 150 gives
			 	// 1.50 m. This runs for user drags and for the setProgress call below alike, since
			 	// fromUser is not checked.
			 	appState.setoffsetverticalmetre((double)progress/100);
			 	
			 	offsetTextVertical.setText(appState.afficheoffsetvertical(appState.getoffsetverticalmetre(),false));
			 	
			 	textoffsetdialog.setText(appState.afficheoffsetvertical(appState.getoffsetverticalmetre(),true));
			      
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		};
        
		SeekBar mseek2 = new SeekBar(context);
		
		// Caps the offset at 2.00 m; the minimum is 0.
		mseek2.setMax(200);
		
		mseek2.setOnSeekBarChangeListener(seekBarChangeListener);
		
		// The listener is already attached, so a nonzero progress fires it and writes back the
		// rounded value: 1.237 m becomes 1.24 m.
		mseek2.setProgress((int)Math.round(appState.getoffsetverticalmetre()*100));
		
		dialogview.addView(mseek2);
		
		// The margins around the custom view are in pixels.
		this.setView(dialogview,10,10,10,20); //marges : gauche, haut, droite, bas
        
        setButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
	    	// Code 0 with an empty category is the plain close signal.
	    	mListener.OnCloseDialog(0,"",0);
	    	dialog.dismiss();
        	}
        });
        
	}
}
