package rs.evvinor.db;

import javax.persistence.EntityManager;

/**
 * Staticki pristup bazi: novi EntityManager, citanje po kljucu i snimanje izmena.
 */
public final class PzEntityManager {
	/** Kolicina na stanju se umanjuje: predznak promene (argument arhivirajStorno). */
	public static final int KOLICINE_UMANJENJE = -1;
	/** Menja se ukupna kolicina, Stanje.kolicina (argument arhivirajStorno). */
	public static final int KOLICINA_UKUPNA = 1;

	private PzEntityManager() {
	}

	public static EntityManager getEm() {
		return PzEntityManagerFactory.getInstance().createEm();
	}

	public static Object find(Class<?> c, Object pk) {
		if (pk == null) {
			return null;
		}
		EntityManager em = getEm();
		try {
			return em.find(c, pk);
		} finally {
			em.close();
		}
	}

	public static Object findEntity(Class<?> c, Object pk) {
		return find(c, pk);
	}

	public static void update(PzEntity e) {
		EntityManager em = getEm();
		try {
			em.getTransaction().begin();
			em.merge(e);
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	public static void update(PzEntity e, EntityManager em) {
		em.merge(e);
	}
}
