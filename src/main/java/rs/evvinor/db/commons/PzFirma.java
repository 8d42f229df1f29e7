/*
 * Loads one row of the Firma table on each call, opening and closing its own EntityManager.
 */
package rs.evvinor.db.commons;

import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Firma;

/**
 * Podaci nase firme (red tabele Firma).
 */
public final class PzFirma {
	private PzFirma() {
	}

	public static Firma getFirma() {
		EntityManager em = PzEntityManager.getEm();
		try {
			List<Firma> l = em.createQuery("SELECT f FROM Firma f", Firma.class).setMaxResults(1).getResultList();
			// An empty table yields null, so callers must check the result.
			return l.isEmpty() ? null : l.get(0);
		} finally {
			em.close();
		}
	}
}
