/*
 * Tests PzEntityUtil.createStorno on a zapisnik that is linked to an archived otpremnica for
 * 1000.00 and carries 200.00 of PDV. Two partial stornos, 400 with PDV and 600 without, are
 * archived through storniraj. storniraj builds the storno, sets the reversed amount on the link,
 * adds the storno total to the original's stornoIznos and archives the storno. After the first
 * storno, a fresh copy has 600 left and no PDV rows; after the second, nothing is left and
 * createStorno throws EXCEPTION_STORNIRAN.
 */
package rs.evvinor.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.db.entity.KalkulacijazapisnikPK;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.globals.TipDokumentConfig;

class PzEntityUtilTest {
	@Test
	void stornoZapisnikaJeUmanjenZaRanijaStornaIOdbijaSeKadaNistaNeOstane() throws Exception {
		TestDatabase.recreate();
		PzApplication.create();
		Radnajedinica rj = TestDatabase.radnaJedinica("R1", "V");
		Komitent kom = TestDatabase.komitent("200", true);
		Artikal a = TestDatabase.artikal("A1", "P20", 20);

		Kalkulacija otpremnica = nov(TipDokumentConfig.get().KALKULACIJA, TipDokumentConfig.get().OTPREMNICA, kom, "OT-1", "1000.00");
		otpremnica.setRadnajedinica(rj);
		arhiviraj(otpremnica);
		Kalkulacija zapisnik = nov(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE, null, kom, "NF-1", "1200.00");
		Kalkulacijazapisnik kz = new Kalkulacijazapisnik();
		// The link's key pairs the otpremnica and zapisnik ids, so both documents must already be
		// saved by nov.
		kz.setId(new KalkulacijazapisnikPK(otpremnica.getIdDok(), zapisnik.getIdDok()));
		kz.setKalkulacija(otpremnica);
		kz.setZapisnik(zapisnik);
		kz.setFakturisano(new BigDecimal("1000.00"));
		zapisnik.getKalkulacijazapisniks2().add(kz);
		Taksakalkulacija pdv = new Taksakalkulacija();
		pdv.setId(new TaksakalkulacijaPK(zapisnik.getIdDok(), "P20"));
		pdv.setTarifnagrupa(a.getTarifnaGrupa("PDV"));
		pdv.setKalkulacija(zapisnik);
		pdv.setVrsta("PDV");
		pdv.setIznos(new BigDecimal("200.00"));
		pdv.setOsnovica(new BigDecimal("1000.00"));
		zapisnik.getTaksakalkulacijas().add(pdv);
		arhiviraj(zapisnik);

		Kalkulacija prviStorno = storniraj(zapisnik, "400.00", true);
		// The stored storno document's own stornoIznos stays zero; storniraj raises only the
		// original's.
		assertEquals(0, ((Kalkulacija) PzEntityManager.find(Kalkulacija.class, prviStorno.getIdDok())).getStornoIznos().signum());
		Kalkulacija kopija = (Kalkulacija) PzEntityUtil.createStorno(zapisnik);
		// The copy keeps the zapisnik's id and a storno flag of 0 until storniraj sets it.
		assertEquals(zapisnik.getIdDok(), kopija.getIdDok());
		assertEquals(0, kopija.getStorno());
		assertTrue(kopija.getTaksakalkulacijas().isEmpty());
		assertEquals(1, kopija.getKalkulacijazapisniks2().size());
		Kalkulacijazapisnik veza = kopija.getKalkulacijazapisniks2().get(0);
		// 1000 invoiced minus the 400 already reversed leaves 600, and the new link starts with
		// nothing reversed.
		assertEquals(0, new BigDecimal("600").compareTo(veza.getFakturisano()));
		assertEquals(0, veza.getStornirano().signum());

		// saPdv false clears the tax rows, so this storno's iznos is just 600.
		storniraj(zapisnik, "600.00", false);
		PzDokumentException e = assertThrows(PzDokumentException.class, () -> PzEntityUtil.createStorno(zapisnik));
		assertEquals(PzDokumentException.EXCEPTION_STORNIRAN, e.getCode());
		assertEquals("Dokument je već u potpunosti storniran. Dalji rad nemoguć.", e.getMessage());
	}

	/**
	 * Creates a Kalkulacija and saves it with snimiDokument in its own transaction, so the caller
	 * gets an id it can use in keys.
	 */
	private static Kalkulacija nov(String tip, String podTip, Komitent kom, String oznaka, String iznos) throws Exception {
		Kalkulacija k = new Kalkulacija();
		k.setTip(tip);
		k.setPodTip(podTip);
		k.setKomitent(kom);
		k.setOznDokumenta(oznaka);
		k.setIznos(new BigDecimal(iznos));
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		PzDokumentManager.getInstance().snimiDokument(k, true, null, em);
		em.getTransaction().commit();
		em.close();
		return k;
	}

	private static void arhiviraj(Kalkulacija k) throws Exception {
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		PzDokumentManager.getInstance().arhivirajDokument(k, false, null, em);
		em.getTransaction().commit();
		em.close();
	}

	private static Kalkulacija storniraj(Kalkulacija zapisnik, String stornirano, boolean saPdv) throws Exception {
		Kalkulacija s = (Kalkulacija) PzEntityUtil.createStorno(zapisnik);
		s.getKalkulacijazapisniks2().get(0).setStornirano(new BigDecimal(stornirano));
		if (!saPdv) {
			s.getTaksakalkulacijas().clear();
		}
		// iznos is the reversed base plus getPdvIznos of the remaining tax rows; when saPdv is
		// false those rows were cleared just above.
		BigDecimal iznos = new BigDecimal(stornirano).add(s.getPdvIznos());
		s.setIznos(iznos);
		s.setStorno(1);
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		// The original is loaded in this EntityManager, so its higher stornoIznos is written in
		// the same commit as the storno.
		Kalkulacija original = em.find(Kalkulacija.class, zapisnik.getIdDok());
		original.setStornoIznos(original.getStornoIznos().add(iznos));
		PzDokumentManager.getInstance().arhivirajStorno(s, 0, 0, false, null, em);
		em.getTransaction().commit();
		em.close();
		return s;
	}
}
