package fr.welnora.msvdemo;

/** Aide en italien. */
public class helpit extends help {

	@Override
	protected String dossieraide() {
		return "help_it";
	}
}
