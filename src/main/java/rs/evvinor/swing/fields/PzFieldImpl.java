/*
 * Base for text input fields that adds three checks to JFormattedTextField: the subclass's format
 * check (isTextValid), a lookup link (fkClass) that must resolve to an existing entity, and a key
 * (pkClass) that must not already exist. proveri runs these checks in three modes. The Provera
 * verifier installed in the constructor runs them first, and any verifier set later is kept as
 * customVerifier. A DocumentFilter applies filtriraj, upper-casing and the length limit to every
 * edit. Entities are looked up by id through a short-lived EntityManager, or through
 * PzStanjeartikalChecker for stock rows.
 */
package rs.evvinor.swing.fields;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Osnova polja za unos. Polje ima svoju proveru (ispravan zapis vrednosti, veza ka šifarniku,
 * jedinstvenost ključa) koja radi pri napuštanju polja i iz {@code PzPanel.validateForm}; posle
 * nje radi provera postavljena sa {@link #setInputVerifier}. Polje veze ka šifarniku otvara
 * pretraživač na Ctrl+Space ili dvoklik, a pronađeni entitet predaje dijalogu kroz
 * {@code setEntity(entitet, polje)}.
 */
public abstract class PzFieldImpl extends JFormattedTextField implements PzField {
	private static final long serialVersionUID = 1L;
	/**
	 * Modes of proveri: NAPUSTANJE runs when the user leaves the field, PROVERA comes from form
	 * validation, and STANJE silently refreshes the indicator without messages and without handing
	 * the entity to the dialog.
	 */
	private static final int NAPUSTANJE = 0;
	private static final int PROVERA = 1;
	private static final int STANJE = 2;

	/**
	 * Until the constructor finishes, setValue is ignored and setInputVerifier installs the
	 * verifier directly, which is how Provera itself gets installed.
	 */
	private boolean inicijalizovano;
	private int maxLength;
	private boolean toUpperCase;
	private boolean verifyInput;
	private Object paramToPass;
	private PzStanjeartikalChecker entityChecker;
	private Class<? extends PzEntity> fkClass;
	private Class<? extends PzDialog> fkBrowser;
	private boolean fkRequired;
	private Class<?> pkClass;
	private String msgEmptyField;
	private String msgEntityExists;
	private InputVerifier customVerifier;
	private PzFieldIndikator indikator;
	/**
	 * Entity from the last lookup or browser pick; it is handed to the owning dialog.
	 */
	private PzEntity found;
	/**
	 * Trimmed text that last resolved to an entity, so checking the same text again skips the
	 * database. Every setText clears it.
	 */
	private String resolvedText;

	protected PzFieldImpl() {
		super();
		((AbstractDocument) getDocument()).setDocumentFilter(new Filter());
		super.setInputVerifier(new Provera());
		// With no action listeners the Enter action is disabled, so the key is not consumed here
		// and can reach bindings of enclosing components.
		getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "pzEnter");
		getActionMap().put("pzEnter", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isEnabled() {
				return getActionListeners().length > 0;
			}

			public void actionPerformed(ActionEvent e) {
				postActionEvent();
			}
		});
		// Replaces the field's own Escape binding with a name that has no action, so Escape does
		// not reset the edit here and goes on to enclosing components.
		getInputMap().put(KeyStroke.getKeyStroke("ESCAPE"), "pzNista");
		getInputMap().put(KeyStroke.getKeyStroke("ctrl SPACE"), "pzSifarnik");
		getActionMap().put("pzSifarnik", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isEnabled() {
				return fkBrowser != null;
			}

			public void actionPerformed(ActionEvent e) {
				otvoriSifarnik();
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && fkBrowser != null)
					otvoriSifarnik();
			}
		});
		inicijalizovano = true;
	}

	/** Da li je tekst polja ispravan zapis vrednosti (prazan je ispravan). */
	protected boolean isTextValid() {
		return true;
	}

	/** Znakovi koje polje prima od unetog teksta. */
	protected String filtriraj(String s) {
		return s;
	}

	@Override
	public Object getValue() {
		// Routes JFormattedTextField's value API to the subclass's typed getVal and setVal instead
		// of a formatter.
		return getVal();
	}

	@Override
	public void setValue(Object value) {
		if (inicijalizovano)
			setVal(value);
	}

	/** Vrednost postavljena iz programa nije veza koju je polje razrešilo. */
	@Override
	public void setText(String t) {
		super.setText(t);
		// Any text set by code forgets the resolved link, so the next check looks it up again.
		resolvedText = null;
	}

	/** Bez zadate veličine polje je dovoljno široko za datum ili iznos. */
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (!isPreferredSizeSet()) {
			Insets i = getInsets();
			// The width fits "000.000.000,00" plus insets and 2 pixels, unless a preferred size
			// was set explicitly.
			d.width = Math.max(d.width, getFontMetrics(getFont()).stringWidth("000.000.000,00") + i.left + i.right + 2);
		}
		return d;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setToUpperCase(boolean toUpperCase) {
		this.toUpperCase = toUpperCase;
	}

	public void setVerifyInput(boolean verifyInput) {
		this.verifyInput = verifyInput;
	}

	public void setParamToPass(Object param) {
		this.paramToPass = param;
	}

	public Object getParamToPass() {
		return paramToPass;
	}

	public void setEntityChecker(PzStanjeartikalChecker checker) {
		this.entityChecker = checker;
	}

	public void setFKField(Class<? extends PzEntity> entity, Class<? extends PzDialog> browser, boolean required, Object param) {
		this.fkClass = entity;
		this.fkBrowser = browser;
		this.fkRequired = required;
		// A null param keeps the parameter already set; setPKField does the same.
		if (param != null)
			this.paramToPass = param;
	}

	public void setPKField(Class<?> entity, Object param) {
		this.pkClass = entity;
		if (param != null)
			this.paramToPass = param;
	}

	public void setMsgEmptyField(String msg) {
		this.msgEmptyField = msg;
	}

	public void setMsgEntityExists(String msg) {
		this.msgEntityExists = msg;
	}

	public void setCustomInputVerifier(InputVerifier v) {
		this.customVerifier = v;
	}

	/** Čuva {@code v} kao dodatnu proveru posle provere polja; null briše samo nju. */
	@Override
	public void setInputVerifier(InputVerifier v) {
		if (inicijalizovano)
			customVerifier = v;
		else
			super.setInputVerifier(v);
	}

	public void setStateIndikator(PzFieldIndikator indikator) {
		this.indikator = indikator;
	}

	/** Polje veze koje je dijalog proglasio ispravnim smatra se razrešenim. */
	public void setState(int state) {
		// Recording the text lets later checks of the same text skip the lookup.
		if (state == PzFieldIndikator.STATE_VALID && fkClass != null)
			resolvedText = getText().trim();
		if (indikator != null)
			indikator.setState(state);
	}

	/**
	 * Postoji li entitet sa vrednošću polja: za vezu ka šifarniku traži entitet i pamti ga, za
	 * ključ proverava da li je zauzet.
	 */
	public boolean entityExists() {
		String text = getText().trim();
		if (fkClass != null) {
			// found is overwritten on every lookup and becomes null when nothing matches.
			found = trazi(fkClass, text);
			return found != null;
		}
		if (pkClass != null)
			return trazi(pkClass, text) != null;
		return false;
	}

	/** Izbor iz pretraživača: dijalog dobija entitet, polje postaje ispravno. */
	public void entitySelected(PzEntity e) {
		found = e;
		PzDialog owner = vlasnik();
		if (owner != null)
			owner.setEntity(e, this);
		// Runs after setEntity, so the text recorded as resolved is whatever the field holds once
		// the dialog has handled the entity.
		setState(PzFieldIndikator.STATE_VALID);
	}

	/** Provera polja za {@code PzPanel.validateForm}. */
	public boolean validateField(boolean showMessages) {
		return proveri(PROVERA, showMessages);
	}

	/** Osvežava indikator bez poruka i bez predaje entiteta dijalogu. */
	public void updateState() {
		// A field with no check configured keeps its indicator unchanged.
		if (verifyInput || fkClass != null || pkClass != null)
			proveri(STANJE, false);
	}

	private boolean proveri(int nacin, boolean poruke) {
		// The format check comes first, so invalid text never reaches the database.
		if (!isTextValid()) {
			setState(PzFieldIndikator.STATE_INVALID);
			return false;
		}
		String text = getText().trim();
		if (pkClass != null)
			return proveriKljuc(text, nacin, poruke);
		if (fkClass != null)
			return proveriVezu(text, nacin);
		if (verifyInput)
			setState(PzFieldIndikator.STATE_VALID);
		return true;
	}

	private boolean proveriKljuc(String text, int nacin, boolean poruke) {
		// An empty key is invalid in every mode; the message appears only when messages are
		// requested and a message text is set.
		if (text.isEmpty()) {
			if (poruke && msgEmptyField != null)
				PzSwingUtility.showErrorMessage(this, msgEmptyField);
			setState(PzFieldIndikator.STATE_INVALID);
			return false;
		}
		boolean postoji;
		try {
			postoji = entityExists();
		} catch (RuntimeException e) {
			// The silent mode only prints the failure, while the other modes show it to the user;
			// either way the field becomes invalid.
			if (nacin == STANJE)
				e.printStackTrace();
			else
				PzMysqlExceptionHandler.handle(this, e);
			setState(PzFieldIndikator.STATE_INVALID);
			return false;
		}
		if (postoji) {
			if (poruke && msgEntityExists != null)
				PzSwingUtility.showErrorMessage(this, msgEntityExists);
			setState(PzFieldIndikator.STATE_INVALID);
			return false;
		}
		setState(PzFieldIndikator.STATE_VALID);
		return true;
	}

	private boolean proveriVezu(String text, int nacin) {
		if (text.isEmpty()) {
			found = null;
			resolvedText = null;
			// An empty optional link is valid. An empty required link is marked invalid, yet
			// NAPUSTANJE still returns true so focus can leave, while PROVERA returns false.
			setState(fkRequired ? PzFieldIndikator.STATE_INVALID : PzFieldIndikator.STATE_VALID);
			return !fkRequired || nacin == NAPUSTANJE;
		}
		// Text that is unchanged and already resolved is accepted without another query.
		if (text.equals(resolvedText)) {
			setState(PzFieldIndikator.STATE_VALID);
			return true;
		}
		found = null;
		boolean postoji;
		try {
			postoji = entityExists();
		} catch (RuntimeException e) {
			if (nacin == STANJE)
				e.printStackTrace();
			else
				PzMysqlExceptionHandler.handle(this, e);
			// A failed lookup counts as not found.
			postoji = false;
		}
		if (!postoji) {
			setState(PzFieldIndikator.STATE_INVALID);
			// Look-and-feel error feedback (such as a beep) is given only when the user leaves the
			// field.
			if (nacin == NAPUSTANJE)
				UIManager.getLookAndFeel().provideErrorFeedback(this);
			return false;
		}
		setState(PzFieldIndikator.STATE_VALID);
		// Only the non-silent modes hand the entity to the owning dialog and remember the text as
		// resolved.
		if (nacin != STANJE) {
			PzDialog owner = vlasnik();
			if (owner != null)
				owner.setEntity(found, this);
			resolvedText = getText().trim();
		}
		return true;
	}

	private PzEntity trazi(Class<?> cls, String text) {
		if (text.isEmpty())
			return null;
		// Stock rows, and any field with its own checker, are found by a query on product code,
		// scoped to the work unit when paramToPass is a Radnajedinica, instead of a find by id.
		if (cls == Stanjeartikal.class || entityChecker != null) {
			PzStanjeartikalChecker ch = entityChecker != null ? entityChecker
					: new PzStanjeartikalChecker(this, paramToPass instanceof Radnajedinica ? (Radnajedinica) paramToPass : null);
			return ch.find(text);
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			Class<?> idType;
			try {
				// The id type comes from the JPA metamodel; when the metamodel throws, the text is
				// used as a String id.
				idType = em.getMetamodel().entity(cls).getIdType().getJavaType();
			} catch (RuntimeException e) {
				idType = String.class;
			}
			Object id = pretvori(text, idType);
			// Text that cannot be converted, e.g. "12a" for an Integer id, means not found without
			// any query.
			return id == null ? null : (PzEntity) em.find(cls, id);
		} finally {
			em.close();
		}
	}

	/**
	 * Id types other than those listed give null, so such entities are not found from text.
	 */
	private static Object pretvori(String text, Class<?> t) {
		try {
			if (t == String.class)
				return text;
			if (t == Integer.class || t == int.class)
				return Integer.valueOf(text);
			if (t == Long.class || t == long.class)
				return Long.valueOf(text);
			if (t == Short.class || t == short.class)
				return Short.valueOf(text);
			if (t == BigDecimal.class)
				return new BigDecimal(text);
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	private void otvoriSifarnik() {
		// A disabled or read-only field does not open the browser.
		if (fkBrowser == null || !isEnabled() || !isEditable())
			return;
		PzDialog owner = vlasnik();
		if (owner != null)
			PzDialog.showLookup(owner, fkBrowser, this);
	}

	private PzDialog vlasnik() {
		Window w = SwingUtilities.getWindowAncestor(this);
		// Climbs through owner windows to the nearest PzDialog, so a field in a nested window
		// still reaches its dialog; null when there is none.
		while (w != null && !(w instanceof PzDialog))
			w = w.getOwner();
		return (PzDialog) w;
	}

	private class Provera extends InputVerifier {
		@Override
		public boolean verify(JComponent input) {
			boolean ok = true;
			// A field with no check configured goes straight to the custom verifier.
			if (verifyInput || fkClass != null || pkClass != null)
				ok = proveri(NAPUSTANJE, true);
			// The custom verifier runs only after the field's own checks pass.
			if (ok && customVerifier != null)
				ok = customVerifier.verify(input);
			return ok;
		}
	}

	private class Filter extends DocumentFilter {
		@Override
		public void insertString(FilterBypass fb, int offset, String s, AttributeSet attr) throws BadLocationException {
			// Inserts go through replace, so a single path applies all the rules.
			replace(fb, offset, 0, s, attr);
		}

		@Override
		public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet attrs) throws BadLocationException {
			s = filtriraj(s == null ? "" : s);
			if (toUpperCase)
				s = s.toUpperCase();
			if (maxLength > 0) {
				// Free room is maxLength minus the text length once the replaced span is removed;
				// e.g. with a limit of 5 and "ABCD", inserting "XYZ" keeps only "X". A maxLength
				// of 0 means no limit.
				int slobodno = maxLength - (fb.getDocument().getLength() - length);
				s = slobodno <= 0 ? "" : s.length() > slobodno ? s.substring(0, slobodno) : s;
			}
			fb.replace(offset, length, s, attrs);
		}
	}
}
