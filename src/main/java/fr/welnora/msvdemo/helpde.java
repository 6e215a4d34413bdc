package fr.welnora.msvdemo;

/** Aide en allemand. */
public class helpde extends help {

	@Override
	protected String dossieraide() {
		return "help_de";
	}
}
