package fr.welnora.msvdemo;

/** Aide en portugais. */
public class helppt extends help {

	@Override
	protected String dossieraide() {
		return "help_pt";
	}
}
