package fr.welnora.msvdemo;

/** Aide en anglais. */
public class helpeng extends help {

	@Override
	protected String dossieraide() {
		return "help_eng";
	}
}
