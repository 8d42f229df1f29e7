/*
 * Lets the user pick an article from stock rows, showing code, name, quantity and sale price. The
 * constructor takes the work unit from the lookup field's parameter when that is a Radnajedinica,
 * then loads the list. trazi narrows the search to that unit, or searches all stock when there is
 * none.
 */
package rs.evvinor.sifarnici.gui;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzFieldImpl;

/**
 * Pretraživač artikala sa stanjem jedne radne jedinice ({@link Stanjeartikal}); radnu jedinicu daje
 * polje koje ga otvara, preko {@code setParamToPass}.
 */
public class PzArtikliBrowser extends PzSifarnikBrowser {

	private static final PzEntityFilter KOLONE = new PzEntityFilter() {
		public Object[] getValues(PzEntity e) {
			Stanjeartikal s = (Stanjeartikal) e;
			// The values follow the order of getColumnNames below, and both arrays must keep the
			// same length and order.
			return new Object[] { s.getId().getSfrProizvod(), s.getNaziv(), s.getKolicina(), s.getProdCena() };
		}

		public String[] getColumnNames() {
			return new String[] { "Šifra", "Naziv", "Količina", "Prodajna cena" };
		}
	};

	private final Radnajedinica rj;

	public PzArtikliBrowser(PzDialog parent) {
		super(parent, "Izbor artikla", Stanjeartikal.class, KOLONE);
		// Any other parameter type, or a lookup field that is not a PzFieldImpl, leaves rj null.
		Object param = getLookupField() instanceof PzFieldImpl ? ((PzFieldImpl) getLookupField()).getParamToPass() : null;
		rj = param instanceof Radnajedinica ? (Radnajedinica) param : null;
		if (rj != null)
			setTitle("Izbor artikla - RJ: " + rj.getPunNaziv());
		// Loading runs after rj is set because trazi reads it.
		osvezi();
	}

	@Override
	protected List<?> trazi(EntityManager em, String uzorak) {
		// The unit condition and its two parameters are added together, so they are bound only
		// when the condition is in the query.
		String uslovRJ = rj != null ? " AND s.id.oznOgranak = :ogranak AND s.id.oznRj = :rj" : "";
		Query q = em.createQuery("SELECT s FROM Stanjeartikal s WHERE (UPPER(s.id.sfrProizvod) LIKE :u OR UPPER(s.naziv) LIKE :u)"
				+ uslovRJ + " ORDER BY s.naziv");
		// One pattern is compared to the upper-cased code and name, so its case and any wildcards
		// come from uzorak as given.
		q.setParameter("u", uzorak);
		if (rj != null) {
			q.setParameter("ogranak", rj.getId().getOznOgranak());
			q.setParameter("rj", rj.getId().getOznRj());
		}
		// Results are capped at MAX_REDOVA rows, ordered by name.
		return q.setMaxResults(MAX_REDOVA).getResultList();
	}
}
