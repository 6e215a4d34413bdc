package fr.welnora.msvdemo;

/** Aide en espagnol. */
public class helpes extends help {

	@Override
	protected String dossieraide() {
		return "help_es";
	}
}
