package fr.welnora.msvdemo;

import android.app.Application;
import android.content.Context;

public class Global extends Application {
	private static Global instance; // point d'accès global à la classe
	public Global()
	{
		super();
		// Android creates the Application once per process before any activity, so getContext
		// returns this instance. Before construction it returns null.
		instance = this;
	}
	
	public static Context getContext()
	{
		return instance;
	}
	
	// Langue
	private int IntLangage;
	public int getlangage()
	{
		return IntLangage;
	}
	public void setlangage(int langage)
	{
		 IntLangage=langage;
	}
	
	// unite de mesure
	private int uniteMesure;
	public int getunitemesure()
	{
		return uniteMesure;
	}
	public void setunitemesure(int unitemesure)
	{
		 uniteMesure=unitemesure;
	}
	
	// unite de surface
	private int uniteSurface;
	public int getunitesurface()
	{
		return uniteSurface;
	}
	public void setunitesurface(int unitesurface)
	{
		 uniteSurface=unitesurface;
	}
	
	// unite de volume
	private int uniteVolume;
	public int getunitevolume()
	{
		return uniteVolume;
	}
	public void setunitevolume(int unitevolume)
	{
		 uniteVolume=unitevolume;
	}
	    // Méthode qui formate la taille d'un individu ajouter le type d'unité de mesure
		public String affichehauteur(double taille, boolean avectext)
		{
			String mataillestring="";
				
			int indexunite = getunitemesure(); 
			// Index 0 is metres, 1 inches, 2 feet and 3 yards. Any other value leaves the string
			// empty, so with avectext only the label and " : " are returned.
			if (indexunite==0){
				// String.format uses the default locale, so the decimal separator may be a comma.
				// Example: 1.5 gives "1.50 m" with index 0 and "59.06 in" with index 1.
				mataillestring = String.format("%.2f", taille)+" m";
			}
			if (indexunite==1){
				mataillestring = String.format("%.2f", convert_metre_inch(taille))+" in";
			} 
			if (indexunite==2){
				mataillestring = String.format("%.2f", convert_metre_feet(taille))+" ft";
			} 
			if (indexunite==3){
				mataillestring = String.format("%.2f", convert_metre_yard(taille))+" yd";
			} 
			if (avectext) mataillestring = getString(R.string.mataille)+" : "+mataillestring;
			
			return mataillestring;
		}
		
		// Méthode pour stocker la hauteur de l'individu au sol
		private double mhauteurmetre;
		public void sethauteurmetre(double hauteur)
		{
			mhauteurmetre=hauteur;
		}
		public double gethauteurmetre()
		{
			return mhauteurmetre;
		}
		
		// Méthode qui formate l'offset horizontal d'un individu ajouter le type d'unité de mesure
		public String afficheoffsethorizontal(double offset, boolean avectext)
		{
			// The unit indices, empty-string fallback and formatting are the same as in
			// affichehauteur, here and in afficheoffsetvertical; only the label string differs.
			String mataillestring="";
				
			int indexunite = getunitemesure(); 
			if (indexunite==0){
				mataillestring = String.format("%.2f", offset)+" m";
			}
			if (indexunite==1){
				mataillestring = String.format("%.2f", convert_metre_inch(offset))+" in";
			} 
			if (indexunite==2){
				mataillestring = String.format("%.2f", convert_metre_feet(offset))+" ft";
			} 
			if (indexunite==3){
				mataillestring = String.format("%.2f", convert_metre_yard(offset))+" yd";
			} 
			if (avectext) mataillestring = getString(R.string.offsethorizontal)+" : "+mataillestring;
			
			return mataillestring;
		}
		
		// Méthode pour stocker l'offset horizontal de l'individu à gauche ou à droite du point milieu
		private double moffsethorizontalmetre;
		public void setoffsethorizontalmetre(double offset)
		{
			moffsethorizontalmetre=offset;
		}
		public double getoffsethorizontalmetre()
		{
			return moffsethorizontalmetre;
		}
		
		// Méthode qui formate l'offset vertical d'un individu ajouter le type d'unité de mesure
		public String afficheoffsetvertical(double offset, boolean avectext)
		{
			String mataillestring="";
				
			int indexunite = getunitemesure(); 
			if (indexunite==0){
				mataillestring = String.format("%.2f", offset)+" m";
			}
			if (indexunite==1){
				mataillestring = String.format("%.2f", convert_metre_inch(offset))+" in";
			} 
			if (indexunite==2){
				mataillestring = String.format("%.2f", convert_metre_feet(offset))+" ft";
			} 
			if (indexunite==3){
				mataillestring = String.format("%.2f", convert_metre_yard(offset))+" yd";
			} 
			if (avectext) mataillestring = getString(R.string.offsetvertical)+" : "+mataillestring;
			
			return mataillestring;
		}
		
		// Méthode pour stocker l'offset vertical de l'individu par rapport au point le plus proche du plafond
		private double moffsetverticalmetre;
		public void setoffsetverticalmetre(double offset)
		{
			moffsetverticalmetre=offset;
		}
		public double getoffsetverticalmetre()
		{
			return moffsetverticalmetre;
		}
		    
		// Conversion d'une valeur depuis et vers le metrique
		public double convert_metre_inch(double metre)
		{
			// Values are stored in metres. 1 m = 39.3700787 in; feet are that divided by 12 and
			// yards that divided by 36. Example: 2 m gives 78.74 in, 6.56 ft and 2.19 yd.
			return metre*39.370078740157;
		}
		public double convert_metre_feet (double metre)
		{
			return metre*3.28083989501312;
		}
		public double convert_metre_yard (double metre)
		{
			return metre*1.0936132983;
		}
	
		/**
		 * These stay at zero until MSVActivity loads them from preferences, where they also
		 * default to 0.0f.
		 */
		private float calibrationX;
		private float calibrationY;
		public float getcalibrationX()
		{
			return calibrationX;
		}
		public float getcalibrationY()
		{
			return calibrationY;
		}
		public void setcalibrationX(float calibration)
		{
			calibrationX=calibration;
		}
		public void setcalibrationY(float calibration)
		{
			calibrationY=calibration;
		}
		private int M_ALL=1; // Indique si l'aide générale est masquée, par défaut est afficher
		private int M_distance=1; // Indique si l'aide mesure distance est masquée par défaut est afficher
		private int M_hauteur=1; // Indique si l'aide mesure hauteur est masquée, par défaut est afficher
		// Méthodes de réglage de la masquage des aides
		public void set_M_ALL(int value)
		{
			M_ALL=value;
		}
		public void set_M_distance(int value)
		{
			M_distance=value;
		}
		public void set_M_hauteur(int value)
		{
			M_hauteur=value;
		}
		// Méthodes de lecture de l'état des masquages
		public int get_M_ALL()
		{
			return M_ALL;
		}
		public int get_M_distance()
		{
			return M_distance;
		}
		public int get_M_hauteur()
		{
			return M_hauteur;
		}
		
}
