/*
 * Test helpers for the database named in the settings: recreate resets it, and each remaining
 * builder fills one master-data entity with fixed filler values and stores it through save,
 * returning what save returns. artikal saves the tax group before the article that lists it.
 */
package rs.evvinor;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Vector;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Vrstatg;

/**
 * Test baza (iz podesavanja nabavka.settings): ponovno pravljenje i unos maticnih podataka.
 */
public final class TestDatabase {
	private TestDatabase() {
	}

	/** Brise i pravi bazu iznova iz schema.sql i data.sql; fabrika EntityManager-a krece od pocetka. */
	public static void recreate() throws Exception {
		// The factory is closed before the drop and requested again only after it; the database
		// name from getDatabaseName is placed between backquotes in the SQL.
		PzEntityManagerFactory.close();
		String baza = PzEntityManagerFactory.getDatabaseName();
		try (Connection c = PzEntityManagerFactory.openConnection(false); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS `" + baza + "`");
		}
		PzEntityManagerFactory.getInstance();
	}

	public static <T> T save(T entitet) {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			// merge returns the managed copy, so callers must use the returned object, not the one
			// they passed in.
			T t = em.merge(entitet);
			em.getTransaction().commit();
			return t;
		} finally {
			// A transaction is still active here only when merge or commit failed, so the partial
			// work is rolled back before the EntityManager is closed.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	public static Radnajedinica radnaJedinica(String oznRj, String gTip) {
		Radnajedinica rj = new Radnajedinica();
		// The key always pairs "01" with oznRj, and gTip is written to both gTip and tip.
		rj.setId(new RadnajedinicaPK("01", oznRj));
		rj.setNaziv("RJ " + oznRj);
		rj.setPunNaziv("Radna jedinica " + oznRj);
		rj.setgTip(gTip);
		rj.setTip(gTip);
		rj.setNacinVodjenja("PRODAJNA");
		rj.setMinusKolicine("DOZVOLJEN");
		return save(rj);
	}

	public static Komitent komitent(String sfr, boolean domaci) {
		Komitent k = new Komitent();
		k.setSfrKomitent(sfr);
		k.setNaziv("Komitent " + sfr);
		// One flag drives both columns: domaci true stores 1 in domaciKomitent and obveznikPDV,
		// and false stores 0.
		k.setDomaciKomitent((short) (domaci ? 1 : 0));
		k.setObveznikPDV((short) (domaci ? 1 : 0));
		return save(k);
	}

	public static Artikal artikal(String sfr, String oznTarGr, double stopa) {
		Tarifnagrupa tg = new Tarifnagrupa();
		tg.setOznTarGr(oznTarGr);
		tg.setNaziv("PDV " + stopa);
		tg.setStopa(stopa);
		// The "PDV" Vrstatg is looked up first and created only if it is missing, so repeated
		// artikal calls share one; the tax group is saved before it goes into the article's list.
		Vrstatg pdv = (Vrstatg) PzEntityManager.find(Vrstatg.class, "PDV");
		tg.setVrstatg(pdv != null ? pdv : save(new Vrstatg("PDV")));
		tg = save(tg);
		Artikal a = new Artikal();
		a.setSfrProizvod(sfr);
		a.setNaziv("Artikal " + sfr);
		a.setJedMere("kom");
		Vector<Tarifnagrupa> grupe = new Vector<>();
		grupe.add(tg);
		a.setTarifneGrupe(grupe);
		return save(a);
	}

	public static Stanje stanje(Artikal a, Radnajedinica rj, double kolicina, double prodCena) {
		Stanje s = new Stanje();
		// The Stanje key is built from the article code and the unit, and the same objects are set
		// as its relations.
		s.setId(new StanjePK(a.getSfrProizvod(), rj));
		s.setArtikal(a);
		s.setRadnajedinica(rj);
		s.setKolicina(kolicina);
		s.setProdCena(prodCena);
		return save(s);
	}
}
