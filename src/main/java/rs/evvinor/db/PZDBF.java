/*
 * Loads one entity type's documents for a user, filtered by archived flag, storno flag and type.
 * The result is returned as a Vector after the EntityManager is closed.
 */
package rs.evvinor.db;

import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.db.entity.Pzuser;

/**
 * Liste dokumenata korisnika po stanju arhiviranja, storna i tipu.
 */
public final class PZDBF {
	private PZDBF() {
	}

	@SuppressWarnings("rawtypes")
	public static Vector getDokumenti(Pzuser user, String entityName, int arhiviran, int storno, String tip) {
		// The entity name is concatenated into the query text, so it must look like a Java
		// identifier; anything else is rejected before any query runs.
		if (!entityName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException("Neispravno ime entiteta: " + entityName);
		}
		EntityManager em = PzEntityManager.getEm();
		try {
			// arhiviran is bound as a short while storno stays an int; each binding has to match
			// the type of its entity attribute.
			return new Vector<Object>(em.createQuery("SELECT d FROM " + entityName
					+ " d WHERE d.userKraj = :user AND d.arhiviran = :arhiviran AND d.storno = :storno AND d.tip = :tip")
					.setParameter("user", user)
					.setParameter("arhiviran", (short) arhiviran)
					.setParameter("storno", storno)
					.setParameter("tip", tip)
					.getResultList());
		} finally {
			em.close();
		}
	}
}
