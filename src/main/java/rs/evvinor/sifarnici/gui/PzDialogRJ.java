/*
 * Modal picker for Radnajedinica rows, optionally limited to units whose gTip or tip is in a given
 * list. The public getRJ overloads turn their arrays into string lists and call izbor. izbor
 * builds the dialog, shows it modally and, once it closes, returns what the base browser stored as
 * the selection. The constructor stores the attribute and values before calling osvezi, because
 * trazi reads them through jedinice.
 */
package rs.evvinor.sifarnici.gui;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.swing.PzDialog;

/**
 * Modalni izbor radne jedinice: sve jedinice, ili samo one zadatog gTipa ('V', 'E', 'C') ili
 * tipa ("T", "ET"). Statičke metode getRJ vraćaju izabranu jedinicu, a null kad korisnik odustane.
 */
public class PzDialogRJ extends PzSifarnikBrowser {

	/**
	 * Cells come from the composite id (ogranak, RJ), followed by the full name and gTip.
	 */
	private static final PzEntityFilter KOLONE = new PzEntityFilter() {
		public Object[] getValues(PzEntity e) {
			Radnajedinica r = (Radnajedinica) e;
			return new Object[] { r.getId().getOznOgranak(), r.getId().getOznRj(), r.getPunNaziv(), r.getgTip() };
		}

		public String[] getColumnNames() {
			return new String[] { "Ogranak", "RJ", "Naziv", "Tip" };
		}
	};

	/**
	 * Attribute name spliced into the query: "gTip", "tip", or null for no type filter. It is set
	 * only through the static factory methods.
	 */
	private final String atribut;
	private final List<String> vrednosti;

	private PzDialogRJ(PzDialog parent, String naslov, String atribut, List<String> vrednosti) {
		super(parent, naslov, Radnajedinica.class, KOLONE);
		this.atribut = atribut;
		this.vrednosti = vrednosti;
		// The first load runs only after atribut and vrednosti are assigned, since trazi reads
		// both.
		osvezi();
	}

	public static Radnajedinica getRJ(PzDialog parent) {
		return izbor(parent, "Izbor radne jedinice", null, null);
	}

	public static Radnajedinica getRJ(PzDialog parent, Character[] gTipovi) {
		return getRJ(parent, "Izbor radne jedinice", gTipovi);
	}

	/**
	 * Each Character becomes a one-letter string, so {'V','E'} gives ["V","E"] as the IN list.
	 */
	public static Radnajedinica getRJ(PzDialog parent, String naslov, Character[] gTipovi) {
		List<String> v = new ArrayList<>();
		for (Character c : gTipovi)
			v.add(String.valueOf(c));
		return izbor(parent, naslov, "gTip", v);
	}

	public static Radnajedinica getRJ(PzDialog parent, String[] tipovi) {
		List<String> v = new ArrayList<>();
		for (String t : tipovi)
			v.add(t);
		return izbor(parent, "Izbor radne jedinice", "tip", v);
	}

	/**
	 * setVisible blocks while the modal dialog is open. getIzabran is therefore read after it
	 * closes, and it is null when the user cancelled.
	 */
	private static Radnajedinica izbor(PzDialog parent, String naslov, String atribut, List<String> vrednosti) {
		PzDialogRJ d = new PzDialogRJ(parent, naslov, atribut, vrednosti);
		d.setModal(true);
		d.restoreSize();
		d.setLocationRelativeTo(parent);
		d.setVisible(true);
		return (Radnajedinica) d.getIzabran();
	}

	/** Radne jedinice čija vrednost atributa ("gTip" ili "tip") je među zadatim; sve kad atributa nema. */
	static List<?> jedinice(EntityManager em, String atribut, List<String> vrednosti, String uzorak) {
		// With no attribute the extra condition is empty, so every unit matching the text is
		// listed. No row limit is set here.
		String uslov = atribut != null ? " AND r." + atribut + " IN :vrednosti" : "";
		Query q = em.createQuery("SELECT r FROM Radnajedinica r WHERE (UPPER(r.id.oznRj) LIKE :u OR UPPER(r.punNaziv) LIKE :u)" + uslov
				+ " ORDER BY r.id.oznOgranak, r.id.oznRj");
		q.setParameter("u", uzorak);
		// vrednosti is bound only when the IN clause exists, because binding a parameter the query
		// does not contain throws.
		if (atribut != null)
			q.setParameter("vrednosti", vrednosti);
		return q.getResultList();
	}

	@Override
	protected List<?> trazi(EntityManager em, String uzorak) {
		return jedinice(em, atribut, vrednosti, uzorak);
	}
}
