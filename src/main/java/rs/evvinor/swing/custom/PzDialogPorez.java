package rs.evvinor.swing.custom;

import java.util.HashMap;
import java.util.Map;

import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.swing.PzDialog;

/**
 * Dijalog za ispravku jednog reda poreza na dokumentu. Pozivalac puni {@link #getParameters()},
 * predaje red ({@link #passSelectedPorez}) i posle zatvaranja pita {@link #isConfirmed()}.
 */
public abstract class PzDialogPorez extends PzDialog {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> parameters = new HashMap<String, Object>();
	private PzTaksaDokument selectedPorez;
	private boolean confirmed;

	public PzDialogPorez() {
		super();
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void passSelectedPorez(PzTaksaDokument porez) throws Exception {
		this.selectedPorez = porez;
	}

	public PzTaksaDokument getSelectedPorez() {
		return selectedPorez;
	}

	public abstract void modifyPorez();

	/** Prenosi izmene u red poreza, beleži potvrdu i zatvara dijalog. */
	public void confirmChanges() {
		modifyPorez();
		confirmed = true;
		dispose();
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
