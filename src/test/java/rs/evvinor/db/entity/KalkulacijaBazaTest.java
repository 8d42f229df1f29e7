/*
 * Checks the JPA mapping of Kalkulacija and its related entities against a recreated test
 * database. snimiKalkulaciju stores one full calculation in a single transaction, and the tests
 * reload it to see that its item, tax, cost, Dokument and working unit come back. Other tests
 * cover an item persisted on its own that appears on a new query, native SQL that names module
 * tables and columns, and Kalkulacijazapisnik links that change an otpremnica's invoiced total.
 * The fixtures from baza() are shared by all tests, and each call to snimiKalkulaciju adds one
 * more document.
 */
package rs.evvinor.db.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.PzEntityManager;

class KalkulacijaBazaTest {
	/**
	 * Created once in baza(); each transaction looks them up again with em.find before linking
	 * them.
	 */
	private static Radnajedinica rj;
	private static Komitent komitent;
	private static Artikal artikal;

	@BeforeAll
	static void baza() throws Exception {
		TestDatabase.recreate();
		rj = TestDatabase.radnaJedinica("M1", "V");
		komitent = TestDatabase.komitent("100", true);
		artikal = TestDatabase.artikal("A1", "P20", 20);
	}

	private static int snimiKalkulaciju() {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			Kalkulacija k = new Kalkulacija();
			k.setTip("KALKULACIJA");
			k.setPodTip("FAKTURA");
			k.setOznDokumenta("F-1");
			k.setKomitent(em.find(Komitent.class, komitent.getSfrKomitent()));
			k.setRadnajedinica(em.find(Radnajedinica.class, rj.getId()));
			k.setIznos(new BigDecimal("1200"));
			// k is persisted first so that it has an id, which the tax row's key is built from
			// below.
			em.persist(k);
			k.setDokument(new Dokument(k, false));
			Artikalkalkulacija a = new Artikalkalkulacija();
			a.init(em.find(Artikal.class, artikal.getSfrProizvod()), k);
			a.setKolicina(10);
			a.setFakturnaCena(100);
			a.setProdCena(new BigDecimal("150"));
			// The item, tax row and cost are only added to k's collections and never persisted one
			// by one; the commit is expected to save them through k.
			k.getArtikalkalkulacijas().add(a);
			Taksakalkulacija t = new Taksakalkulacija();
			t.setId(new TaksakalkulacijaPK(k.getIdDok(), "P20"));
			t.setTarifnagrupa(em.find(Tarifnagrupa.class, "P20"));
			t.setKalkulacija(k);
			t.setVrsta("PDV");
			t.setOsnovica(new BigDecimal("1000"));
			t.setIznos(new BigDecimal("200"));
			k.getTaksakalkulacijas().add(t);
			Trosak tr = new Trosak();
			tr.setPodTip(Trosak.TIP_EKSTERNI);
			tr.setKalkulacija(k);
			tr.setOsnovica(new BigDecimal("30"));
			k.getTrosaks().add(tr);
			em.getTransaction().commit();
			// The cost gets an id of its own, different from k's.
			assertNotEquals(k.getIdDok(), tr.getIdDok());
			return k.getIdDok();
		} finally {
			em.close();
		}
	}

	@Test
	void kalkulacijaSaStavkomPorezomITroskomSeSnimaIUcitava() {
		int id = snimiKalkulaciju();
		EntityManager em = PzEntityManager.getEm();
		Kalkulacija k = em.find(Kalkulacija.class, id);
		List<?> troskovi = em.createQuery("SELECT t FROM Trosak t WHERE t.kalkulacija.idDok = :id").setParameter("id", id).getResultList();
		em.close();

		// The mapping is expected to give a Vector for the item list.
		assertTrue(k.getArtikalkalkulacijas() instanceof Vector);
		assertEquals(1, k.getArtikalkalkulacijas().size());
		Artikalkalkulacija a = k.getArtikal("A1");
		// The single item carries row number 1.
		assertEquals(1, a.getId().getrBroj());
		assertEquals(0, new BigDecimal("150").compareTo(a.getProdCena()));
		assertEquals("P20", a.getAktaksas().get(0).getTarifnagrupa().getOznTarGr());
		// getPdvIznos gives 200, the amount of the only PDV row.
		assertEquals(0, new BigDecimal("200").compareTo(k.getPdvIznos()));
		assertEquals(1, k.getTrosaks().size());
		// The cost reports tip TROSAK, though only its podTip was set.
		assertEquals("TROSAK", k.getTrosaks().get(0).getTip());
		assertEquals(0, new BigDecimal("30").compareTo(k.getTrosaks().get(0).getOsnovica()));
		// The JPQL query reaches the same cost from its side, through t.kalkulacija.
		assertEquals(1, troskovi.size());
		assertNotNull(k.getDokument());
		assertEquals("M1", k.getRadnajedinica().getId().getOznRj());
	}

	@Test
	void stavkaSnimljenaPosebnoVidiSePriNovomCitanju() {
		// Each call stores a new calculation, so this id is not shared with other tests.
		int id = snimiKalkulaciju();
		EntityManager em = PzEntityManager.getEm();
		Kalkulacija k = em.find(Kalkulacija.class, id);
		// k is detached from here on; the second item is linked to it through init and persisted
		// on its own.
		em.close();
		assertEquals(1, k.getArtikalkalkulacijas().size());

		em = PzEntityManager.getEm();
		em.getTransaction().begin();
		Artikalkalkulacija druga = new Artikalkalkulacija();
		druga.init(em.find(Artikal.class, artikal.getSfrProizvod()), k);
		druga.setProdCena(BigDecimal.ONE);
		em.persist(druga);
		em.getTransaction().commit();
		em.close();

		em = PzEntityManager.getEm();
		// A JPQL query in a new EntityManager, expected to return the collection with both items
		// from the database.
		Kalkulacija ponovo = (Kalkulacija) em.createQuery("SELECT k FROM Kalkulacija k WHERE k.idDok = :id").setParameter("id", id).getSingleResult();
		em.close();
		assertEquals(2, ponovo.getArtikalkalkulacijas().size());
	}

	@Test
	void nativniUpitiModulaNalazeTabeleIKolone() {
		EntityManager em = PzEntityManager.getEm();
		try {
			// Only checks that these native queries run; their results are not examined.
			em.createNativeQuery("SELECT k.iddok, k.rBroj, k.datum, k.datFakture, k.sfrKomitent, k.oznDokumenta, k.iznos, k.podTip, k.razlUCeni, "
					+ "k.prodVrednost, k.usernamekraj, k.storno, k.arhiviran, k.oznRJ, k.oznOgranak, k.tip, "
					+ "(SELECT SUM(tk.iznos) FROM Taksakalkulacija tk WHERE tk.iddok = k.iddok AND tk.vrsta='PDV' AND tk.tip='U'), "
					+ "(SELECT SUM(tr.iznos) FROM Kalkulacija tr WHERE tr.tip='TROSAK' AND tr.podTip='EKSTERNI' AND tr.idkalkulacija=k.iddok) "
					+ "FROM Kalkulacija k, Komitent komit WHERE k.sfrKomitent = komit.sfrKomitent").getResultList();
			em.createNativeQuery("SELECT p.usernamepoc, k.sfrKomitent, k.naziv, p.rbroj, 'Storno ' || p.oznDokumenta, p.datum, -p.dbl2, -p.dbl3, p.iddok "
					+ "FROM Opstidokument p, Komitent k, Radnajedinica rj WHERE p.discriminator='CARINA_PRIJEM' and p.arhiviran=1 and p.storno=0 "
					+ "and p.sfrKomitent=k.sfrKomitent and p.oznrj=rj.oznRj and p.oznogranak=rj.oznOgranak").getResultList();
			// Exactly one Stanjeartikal row is expected; baza() creates a single article.
			assertEquals(1, em.createQuery("SELECT z FROM Stanjeartikal z").getResultList().size());
		} finally {
			em.close();
		}
	}
	@Test
	void zapisnikMenjaFakturisaniIznosOtpremnice() {
		// Both documents are saved with only tip, podTip and iznos set.
		Kalkulacija otp = TestDatabase.save(dokument("OTPREMNICA"));
		Kalkulacija zap = TestDatabase.save(dokument("ZAPISNIK_OTPREMNICE"));
		Kalkulacijazapisnik kz = new Kalkulacijazapisnik();
		kz.setId(new KalkulacijazapisnikPK(otp.getIdDok(), zap.getIdDok()));
		kz.setKalkulacija(otp);
		kz.setZapisnik(zap);
		kz.setFakturisano(new BigDecimal("100"));
		TestDatabase.save(kz);

		// After adding the same pair that kz already links, the list holds one link and the
		// otpremnica's total is 100.
		zap.addKalkulacija(otp, new BigDecimal("100"), kz);
		assertEquals(1, zap.getKalkulacijazapisniks2().size());
		assertEquals(0, new BigDecimal("100").compareTo(fakturisano(otp)));
		// updateKalkulacija returns the same link object, and the new value of 60 is read back
		// fresh from the database in the next two checks.
		assertTrue(kz == zap.updateKalkulacija(kz, new BigDecimal("60")));
		assertEquals(0, new BigDecimal("60").compareTo(fakturisano(otp)));
		assertEquals(0, new BigDecimal("60").compareTo(((Kalkulacijazapisnik) PzEntityManager.find(Kalkulacijazapisnik.class, kz.getId())).getFakturisano()));
		// Removing the link brings the total to zero and deletes the stored row.
		zap.removeKalkulacija(kz);
		assertEquals(0, fakturisano(otp).signum());
		assertTrue(zap.getKalkulacijazapisniks2().isEmpty());
		assertEquals(null, PzEntityManager.find(Kalkulacijazapisnik.class, kz.getId()));
	}

	private static Kalkulacija dokument(String podTip) {
		Kalkulacija k = new Kalkulacija();
		k.setTip("KALKULACIJA");
		k.setPodTip(podTip);
		k.setIznos(new BigDecimal("500"));
		return k;
	}

	/**
	 * Reads the document again through PzEntityManager.find, so the total reflects the links as
	 * stored.
	 */
	private static BigDecimal fakturisano(Kalkulacija k) {
		return ((Kalkulacija) PzEntityManager.find(Kalkulacija.class, k.getIdDok())).getUkupnoFakturisano();
	}
}
