/*
 * Builds a non-cancelable dialog with an icon, a value text and a slider for the horizontal offset
 * kept in Global. Each slider move stores progress/100 in Global, then refreshes both the caller's
 * TextView and the dialog's own text from that stored value. Pressing Ok notifies the registered
 * MyDialogListener and then dismisses the dialog.
 */
package fr.welnora.msvdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class displaychangeoffset extends AlertDialog {
	
	/**
	 * Set only by the listener-taking constructor; it is called when Ok is pressed.
	 */
	MyDialogListener mListener;
	// Constructor
	public displaychangeoffset(final Context context,MyDialogListener listener, final TextView offsetText, final Global appState) {
	    super(context);
	    mListener=listener;
	    // Creation of a new SeekBar ...

	    this.setCancelable(false);
	    this.setTitle(context.getString (R.string.offsethorizontal));
	    LinearLayout dialogview = new LinearLayout(context);
	    dialogview.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	    dialogview.setGravity(Gravity.CENTER_HORIZONTAL);
	    dialogview.setOrientation(LinearLayout.VERTICAL);
	    ImageView thumbview=new ImageView(context);
	    thumbview.setImageResource(R.drawable.hommeoffseticon);
	    thumbview.setLayoutParams( new LinearLayout.LayoutParams(55,55));
	    dialogview.addView(thumbview);
	    final TextView textoffsetdialog=new TextView(context);
	    textoffsetdialog.setGravity(Gravity.CENTER_HORIZONTAL);
	    textoffsetdialog.setTextSize(20);
	    textoffsetdialog.setPadding(0, 5, 0, 15);
	    // Shows the stored value before any slider move; the true flag selects the dialog's
	    // format, while the caller's text uses false.
	    textoffsetdialog.setText(appState.afficheoffsethorizontal(appState.getoffsethorizontalmetre(),true));
	    dialogview.addView(textoffsetdialog);
	    SeekBar mseek2 = new SeekBar(context);
	    // With progress/100 the range is 0.00 to 2.00 in steps of 0.01, e.g. progress 135 stores
	    // 1.35.
	    mseek2.setMax(200);
	    mseek2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// The value is stored first so that both texts below read back the same rounded
				// value.
				appState.setoffsethorizontalmetre((double)progress/100);
				offsetText.setText(appState.afficheoffsethorizontal(appState.getoffsethorizontalmetre(),false));
				textoffsetdialog.setText(appState.afficheoffsethorizontal(appState.getoffsethorizontalmetre(),true));
			}
	      });
	    // The listener is already attached, so this rewrites the stored value as progress/100:
	    // 0.257 becomes 0.26, and anything above 2 becomes 2.
	    mseek2.setProgress((int)Math.round(appState.getoffsethorizontalmetre()*100));

	    dialogview.addView(mseek2);
	    setView(dialogview,10,10,10,20);
	    // Because setCancelable(false) blocks back and outside touches, this button is the way to
	    // close the dialog, so the listener hears of every close.
	    setButton("Ok", new DialogInterface.OnClickListener() {

	    	public void onClick(DialogInterface dialog, int which) {
	    		// The arguments are always 0, "" and 0.
	    		mListener.OnCloseDialog(0,"",0);
	    		dialog.dismiss();
	    	}

	    	});
	}

	/**
	 * These constructors build no view, button or listener.
	 */
	public displaychangeoffset(Context context, int theme) {
		super(context, theme);
	}

	public displaychangeoffset(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	



}
