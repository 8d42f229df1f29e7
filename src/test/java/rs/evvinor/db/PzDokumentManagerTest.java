/*
 * Tests archiving of Kalkulacija documents through PzDokumentManager, each test on a freshly
 * recreated database. The first test registers an extra finalizer for OTPREMNICA and checks
 * per-unit numbering, the copy of items into Dokument and that finalizer's effect. The second
 * checks the vrstaDuga values left on a faktura, a zapisnik, a trosak, a storno and an otpremnica
 * without adding any finalizer of its own. The helper arhivirana saves a document in one
 * transaction and archives it in a second, with the item added in between. vrstaDuga reads the
 * results back in a new EntityManager.
 */
package rs.evvinor.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikaldokument;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.globals.TipDokumentConfig;

class PzDokumentManagerTest {
	@Test
	void arhiviranjeNumeriseDokumentPraviRedoveIPokreceFinalizere() throws Exception {
		TestDatabase.recreate();
		List<PzDokument> obradjeni = new Vector<>();
		// Registered on the application created here; it records each document it handles and sets
		// vrstaDuga to T, which the test later reads back from Dokument.
		PzApplication.create().getDokumentFinalizerRegistry().add(new PzDokumentFinalizer() {
			public boolean appliesTo(PzDokument d) {
				return TipDokumentConfig.get().OTPREMNICA.equals(d.getPodTip());
			}

			public void finalize(PzDokument d, EntityManager em) {
				obradjeni.add(d);
				d.getDokument().setVrstaDuga("T");
			}
		});
		Radnajedinica r1 = TestDatabase.radnaJedinica("R1", "V");
		// Two units, so numbering can be checked per unit.
		Radnajedinica r2 = TestDatabase.radnaJedinica("R2", "V");
		Komitent kom = TestDatabase.komitent("100", true);
		Artikal a = TestDatabase.artikal("A1", "P20", 20);

		// Three OTPREMNICA documents: two in R1 and one in R2.
		Kalkulacija prva = arhivirana(r1, kom, a, 5, TipDokumentConfig.get().OTPREMNICA);
		Kalkulacija druga = arhivirana(r1, kom, a, 3, TipDokumentConfig.get().OTPREMNICA);
		Kalkulacija treca = arhivirana(r2, kom, a, 1, TipDokumentConfig.get().OTPREMNICA);

		// rBroj counts within each unit: R1 gives 1 and then 2, while R2 starts again at 1;
		// druga's oznDokumenta carries the same number as text.
		assertEquals(1, prva.getrBroj());
		assertEquals(2, druga.getrBroj());
		assertEquals("2", druga.getOznDokumenta());
		assertEquals(1, treca.getrBroj());
		assertTrue(obradjeni.contains(druga));
		EntityManager em = PzEntityManager.getEm();
		try {
			Kalkulacija k = em.find(Kalkulacija.class, druga.getIdDok());
			assertEquals(1, k.getArhiviran());
			assertEquals("admin", k.getUserKraj().getPzusername());
			Dokument d = em.find(Dokument.class, druga.getIdDok());
			assertEquals(1, d.getArhiviran());
			assertEquals("T", d.getVrstaDuga());
			assertEquals(1, d.getArtikaldokuments().size());
			// Dokument holds one row, with the item's quantity of 3 and the article code in its
			// key.
			assertEquals(3.0, d.getArtikaldokuments().get(0).getKolicina());
			assertEquals("A1", d.getArtikaldokuments().get(0).getId().getSfrProizvod());
		} finally {
			em.close();
		}
	}

	/** Finalizer nabavke: faktura, zapisnik i trošak dobijaju vrstu duga "D", storno "DS", otpremnica ostaje bez nje. */
	@Test
	void finalizerNabavkeOznacavaVrstuDuga() throws Exception {
		TestDatabase.recreate();
		// No extra finalizer is added here, so the expected vrstaDuga values come from whatever
		// the application registers itself.
		PzApplication.create();
		Radnajedinica rj = TestDatabase.radnaJedinica("R1", "V");
		Komitent kom = TestDatabase.komitent("100", true);
		Artikal a = TestDatabase.artikal("A1", "P20", 20);
		Kalkulacija faktura = arhivirana(rj, kom, a, 5, TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA);
		Kalkulacija otpremnica = arhivirana(rj, kom, a, 2, TipDokumentConfig.get().OTPREMNICA);
		// zapisnik and trosak are archived without a prior snimiDokument; they get their ids
		// inside the shared transaction below.
		Kalkulacija zapisnik = new Kalkulacija();
		zapisnik.setTip(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE);
		zapisnik.setKomitent(kom);
		Trosak trosak = new Trosak();
		trosak.setPodTip(Trosak.TIP_EKSTERNI);
		trosak.setKomitent(kom);
		// The storno is built from the already archived faktura of quantity 5.
		Kalkulacija storno = (Kalkulacija) PzEntityUtil.createStorno(faktura);
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			PzDokumentManager.getInstance().arhivirajDokument(zapisnik, false, null, em);
			PzDokumentManager.getInstance().arhivirajDokument(trosak, false, null, em);
			// All three archive calls share one transaction, so they are committed together.
			PzDokumentManager.getInstance().arhivirajStorno(storno, PzEntityManager.KOLICINE_UMANJENJE, PzEntityManager.KOLICINA_UKUPNA, true, null, em);
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		// Each expected string is the document's vrstaDuga followed, for each row, by the absolute
		// quantity and vrstaPromene: "D 5.0 D" means type D and one row of 5 with change D.
		assertEquals("D 5.0 D", vrstaDuga(faktura.getIdDok()));
		assertEquals("DS 5.0 DS", vrstaDuga(storno.getIdDok()));
		assertEquals("D", vrstaDuga(zapisnik.getIdDok()));
		assertEquals("D", vrstaDuga(trosak.getIdDok()));
		// otpremnica gets no vrstaDuga, so null is printed for both the document and its row.
		assertEquals("null 2.0 null", vrstaDuga(otpremnica.getIdDok()));
	}

	/** Vrsta duga dokumenta, pa količina i vrsta promene svake njegove stavke. */
	private static String vrstaDuga(int idDok) {
		EntityManager em = PzEntityManager.getEm();
		try {
			Dokument d = em.find(Dokument.class, idDok);
			// String.valueOf turns a null vrstaDuga into the text null instead of failing.
			StringBuilder sb = new StringBuilder(String.valueOf(d.getVrstaDuga()));
			// Math.abs makes a storno row read the same whether its quantity is stored as negative
			// or positive, as in "DS 5.0 DS".
			for (Artikaldokument ad : d.getArtikaldokuments()) sb.append(' ').append(Math.abs(ad.getKolicina())).append(' ').append(ad.getVrstaPromene());
			return sb.toString();
		} finally {
			em.close();
		}
	}

	/**
	 * Saves the document in one transaction and archives it in a second; the single item, with
	 * nabCena 10 and prodCena 12.00, is added after the first commit.
	 */
	private static Kalkulacija arhivirana(Radnajedinica rj, Komitent kom, Artikal a, double kolicina, String podTip) throws Exception {
		Kalkulacija k = new Kalkulacija();
		k.setTip(TipDokumentConfig.get().KALKULACIJA);
		k.setPodTip(podTip);
		k.setKomitent(kom);
		k.setRadnajedinica(rj);
		k.setIznos(new BigDecimal("100.00"));
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		PzDokumentManager.getInstance().snimiDokument(k, true, null, em);
		em.getTransaction().commit();
		em.close();

		Artikalkalkulacija ak = new Artikalkalkulacija();
		ak.init(a, k);
		ak.setKolicina(kolicina);
		ak.setNabCena(10);
		ak.setProdCena(new BigDecimal("12.00"));
		k.getArtikalkalkulacijas().add(ak);
		em = PzEntityManager.getEm();
		em.getTransaction().begin();
		PzDokumentManager.getInstance().arhivirajDokument(k, true, null, em);
		em.getTransaction().commit();
		em.close();
		return k;
	}
}
