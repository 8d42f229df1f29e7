/*
 * Reads string settings by key from the Parametar table, falling back to a caller's default, and
 * adds a lenient boolean reader on top.
 */
package rs.evvinor.db.commons;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Parametar;

/**
 * Parametri programa iz tabele Parametar, sa podrazumevanom vrednoscu kada ih nema.
 */
public final class PzParameter {
	private PzParameter() {
	}

	public static String getParameterValue(String kljuc, String podrazumevano) {
		EntityManager em = PzEntityManager.getEm();
		try {
			return getParameterValue(kljuc, podrazumevano, em);
		} finally {
			em.close();
		}
	}

	/**
	 * Leaves closing the EntityManager to the caller, so several lookups can share one, while the
	 * two-argument form opens and closes its own.
	 */
	public static String getParameterValue(String kljuc, String podrazumevano, EntityManager em) {
		Parametar p = em.find(Parametar.class, kljuc);
		// Blank values count as missing; otherwise the value is returned trimmed, e.g. "  5 "
		// gives "5".
		if (p == null || p.getVrednost() == null || p.getVrednost().trim().isEmpty()) {
			return podrazumevano;
		}
		return p.getVrednost().trim();
	}

	public static boolean getBoolean(String kljuc, boolean podrazumevano) {
		String v = getParameterValue(kljuc, null);
		if (v == null) {
			return podrazumevano;
		}
		// Matching is case-insensitive after trimming: " Da " becomes "da" and gives true, while
		// any other text, such as "maybe", returns the default.
		switch (v.toLowerCase()) {
		case "true":
		case "1":
		case "da":
		case "yes":
			return true;
		case "false":
		case "0":
		case "ne":
		case "no":
			return false;
		default:
			return podrazumevano;
		}
	}
}
