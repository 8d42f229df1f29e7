package rs.evvinor.swing.event;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.swing.fields.PzField;

/**
 * Dodatna provera šifre artikla u polju: artikal mora postojati kao {@link Stanjeartikal} date
 * radne jedinice (i artikli bez reda stanja).
 */
public class PzStanjeartikalChecker {
	private final PzField field;
	private final Radnajedinica rj;

	public PzStanjeartikalChecker(PzField field, Radnajedinica rj) {
		this.field = field;
		this.rj = rj;
	}

	public PzField getField() {
		return field;
	}

	public Radnajedinica getRadnajedinica() {
		return rj;
	}

	/** Red stanja artikla sa tom šifrom u radnoj jedinici, null kada ga nema. */
	public Stanjeartikal find(String sfrProizvod) {
		if (sfrProizvod == null || sfrProizvod.trim().isEmpty())
			return null;
		EntityManager em = PzEntityManager.getEm();
		try {
			String uslovRJ = rj != null ? " AND s.id.oznOgranak = :ogranak AND s.id.oznRj = :rj" : "";
			TypedQuery<Stanjeartikal> q = em.createQuery(
					"SELECT s FROM Stanjeartikal s WHERE s.id.sfrProizvod = :sfr" + uslovRJ, Stanjeartikal.class);
			q.setParameter("sfr", sfrProizvod.trim());
			if (rj != null) {
				q.setParameter("ogranak", rj.getId().getOznOgranak());
				q.setParameter("rj", rj.getId().getOznRj());
			}
			List<Stanjeartikal> l = q.setMaxResults(1).getResultList();
			return l.isEmpty() ? null : l.get(0);
		} finally {
			em.close();
		}
	}
}
