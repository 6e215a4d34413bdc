package fr.welnora.msvdemo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Help dialog that loads one section of a bundled HTML help page into a web view, picking the
 * folder by device language, and tells the caller which button closed it. The constructor builds
 * the dialog and shows it itself, so creating the object is enough to display it. The listener
 * receives a code and a category name.
 */
public class displayAide extends  AlertDialog {
	
	MyDialogListener mListener;
	boolean flag=false;
	String NameOfHTMLFilefinal=null;

	@SuppressLint("SetJavaScriptEnabled")
	protected displayAide(Context context,MyDialogListener mListener0, String Mytitle, String NameOfHTMLFile, String Categorie) {
		
		super(context);
		
		mListener=mListener0;
		NameOfHTMLFilefinal="#"+NameOfHTMLFile;  
		LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.aidegenerale, null);
        setView (view);
        
		final WebView mywebview=  (WebView) view.findViewById(R.id.webViewaidegenerale);
		
		mywebview.getSettings().setJavaScriptEnabled(true);
		
		final String currentLocale = context.getResources().getConfiguration().locale.getLanguage();
		String help_folders_ForCalcul="";
		
		// Only the language code is compared. Any language not listed falls back to the French
		// folder.
		if (currentLocale.equals("en"))
			help_folders_ForCalcul="help_eng";
		else		
		if (currentLocale.equals("fr"))
			help_folders_ForCalcul="help_fr";
		else	
		if (currentLocale.equals("es"))
			help_folders_ForCalcul="help_es";
		else
		if (currentLocale.equals("pt"))
			help_folders_ForCalcul="help_pt";
		else
		if (currentLocale.equals("pt-PT"))
			help_folders_ForCalcul="help_pt";
		else
		if (currentLocale.equals("de"))
			help_folders_ForCalcul="help_de";
		else
		if (currentLocale.equals("it"))
			help_folders_ForCalcul="help_it";
		else
			help_folders_ForCalcul="help_fr";
				
		flag=false;
			
		 final String myhelp = "file:///android_asset/"+help_folders_ForCalcul+"/index.html"+NameOfHTMLFilefinal;
		 
		 mywebview.setWebViewClient(new WebViewClient() {
		 
		public void onPageFinished(WebView view, String url) {
			
		}
		
		public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
			// If the anchored URL fails to load, everything from the first '#' onward is dropped
			// and the bare page is loaded instead. A URL with no '#', or one that starts with '#',
			// is left alone.
			int pos = failingUrl.indexOf('#');
			if (pos > 0){ //en cas d'erreur, on recharge la page sans l'ancre
				
				view.loadUrl(failingUrl.substring(0, pos));
			}

		}
		}
		);

		final Handler handler = new Handler();
		// The load is deferred by 400 ms on the creating thread's looper, after the web view
		// client above has been attached.
		handler.postDelayed(new Runnable(){
		public void run(){
			   mywebview.loadUrl(myhelp);
		}},400);//attend 400ms avant le chargement
		
        
        // The back key cannot close the dialog, so it ends through one of the three buttons, and
        // each button reports to the listener before dismissing.
        setCancelable(false);
        setTitle(context.getString(R.string.help)+" - "+Mytitle);
        setIcon(R.drawable.ic_launcher);
        
        setButton("Ok", new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int whichButton) {
	        	  mListener.OnCloseDialog(0,"",0);
	        	dialog.dismiss();
	          }
	        });
	        
	        // Code 1 with this dialog's category hides help for that category. Code 1 with "M_ALL"
	        // (next button) hides it for every category. Code 0 is a plain close.
	        setButton3(context.getString(R.string.neplusmontrer), new DialogInterface.OnClickListener() {		        	 
		          public void onClick(DialogInterface dialog, int whichButton) {
		           mListener.OnCloseDialog(1,Categorie,0);//ne plus montrer l'aide de cette catégorie
		           dialog.dismiss();
		          }
	
	        });

	        setButton2(context.getString(R.string.neplusmontrerAll), new DialogInterface.OnClickListener() {		        	 
		          public void onClick(DialogInterface dialog, int whichButton) {
		           mListener.OnCloseDialog(1,"M_ALL",0);//ne plus montrer aucune aide
		           dialog.dismiss();
		          }
	
	        });

	        show();

}
}
