/*
 * Lookup dialog for Tarifnagrupa (tax rate) rows. Each group shows its code, rate and kind code.
 * trazi matches the upper-cased code against the pattern, sorts by code and caps the result at
 * MAX_REDOVA rows.
 */
package rs.evvinor.sifarnici.gui;

import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.swing.PzDialog;

/**
 * Pretraživač tarifnih grupa (stope poreza) za polja sa spoljnim ključem na {@link Tarifnagrupa}.
 */
public class PzDialogStopePoreza extends PzSifarnikBrowser {

	private static final PzEntityFilter KOLONE = new PzEntityFilter() {
		public Object[] getValues(PzEntity e) {
			Tarifnagrupa t = (Tarifnagrupa) e;
			// The kind column stays empty for a group without Vrstatg instead of failing on null.
			return new Object[] { t.getOznTarGr(), t.getStopa(), t.getVrstatg() != null ? t.getVrstatg().getOznVrstaTG() : null };
		}

		public String[] getColumnNames() {
			return new String[] { "Tarifa", "Stopa %", "Vrsta" };
		}
	};

	public PzDialogStopePoreza(PzDialog parent) {
		super(parent, "Izbor tarifne grupe", Tarifnagrupa.class, KOLONE);
		osvezi();
	}

	@Override
	protected List<?> trazi(EntityManager em, String uzorak) {
		return em.createQuery("SELECT t FROM Tarifnagrupa t WHERE UPPER(t.oznTarGr) LIKE :u ORDER BY t.oznTarGr")
				.setParameter("u", uzorak).setMaxResults(MAX_REDOVA).getResultList();
	}
}
