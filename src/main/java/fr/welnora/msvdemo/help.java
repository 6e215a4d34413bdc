package fr.welnora.msvdemo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Aide en français, et pour toute langue sans aide propre. Les autres langues changent seulement
 * le dossier, le même que celui de displayAide.
 */
public class help extends Activity {

	protected String dossieraide() {
		return "help_fr";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView webview=(WebView) findViewById(R.id.webView1);
		webview.loadUrl("file:///android_asset/"+dossieraide()+"/index.html");
	}
}
