/*
 * Lookup dialog for Komitent rows. KOLONE turns each entity into four table cells. trazi matches
 * the pattern from the base browser against the stored code or the upper-cased name, sorts by name
 * and caps the result at MAX_REDOVA rows.
 */
package rs.evvinor.sifarnici.gui;

import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.swing.PzDialog;

/**
 * Pretraživač komitenata za polja sa spoljnim ključem na {@link Komitent}.
 */
public class PzDialogKomintenti extends PzSifarnikBrowser {

	/**
	 * Maps a Komitent to cells in the same order as the column names below. The cast assumes the
	 * table only ever holds Komitent entities.
	 */
	private static final PzEntityFilter KOLONE = new PzEntityFilter() {
		public Object[] getValues(PzEntity e) {
			Komitent k = (Komitent) e;
			return new Object[] { k.getSfrKomitent(), k.getNaziv(), k.getGrad(), k.getZemljaKomitenta() };
		}

		public String[] getColumnNames() {
			return new String[] { "Šifra", "Naziv", "Grad", "Zemlja" };
		}
	};

	public PzDialogKomintenti(PzDialog parent) {
		super(parent, "Izbor komitenta", Komitent.class, KOLONE);
		osvezi();
	}

	@Override
	protected List<?> trazi(EntityManager em, String uzorak) {
		// One :u parameter serves both LIKE tests. The code is compared as stored, while the name
		// is upper-cased to match the upper-case pattern such as %AB%.
		return em.createQuery("SELECT k FROM Komitent k WHERE k.sfrKomitent LIKE :u OR UPPER(k.naziv) LIKE :u ORDER BY k.naziv")
				.setParameter("u", uzorak).setMaxResults(MAX_REDOVA).getResultList();
	}
}
