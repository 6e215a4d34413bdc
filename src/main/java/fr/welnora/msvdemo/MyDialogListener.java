package fr.welnora.msvdemo;

// Callback interface to get user input
	// Dialog with Options to Choose
	public interface MyDialogListener 
	{
		// Passe deux précision d'état, le premier pour le bouton selectionné positif ou négatif (first)
		// le second pour l'appelant nombre positif (second)
		public void OnCloseDialog(int first, String second, int appelant);
	}
