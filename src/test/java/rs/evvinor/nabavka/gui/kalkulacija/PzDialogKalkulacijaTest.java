/*
 * Exercises the calculation dialog through its buttons and fields. The tests cover a new header, a
 * refused header change, a foreign supplier's exchange rate and discount, taking over consignment
 * goods followed by archiving, and trial listing. Each test builds its data with kalkulacija and
 * TestDatabase and drives the dialog with KalkulacijaGui helpers that return futures or message
 * texts. It then reloads the entities by id to check what was stored. Futures from ostavi are
 * awaited with a five-second limit before the next step.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalfaktura;
import rs.evvinor.db.entity.ArtikalfakturaPK;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.nabavka.gui.PzDialogDokumenti;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.swing.PzTable;
import rs.evvinor.util.PzDateUtility;

class PzDialogKalkulacijaTest {

	@Test
	void novoZaglavlje() throws Exception {
		kalkulacija("V", "FAKTURA");
		PzDialogDokumenti l = lista();
		klikni(l, "insert");
		izaberiRJ();
		PzDialogKalkulacija dk = cekaj(PzDialogKalkulacija.class);
		// The header must name working unit 10 and the user Administrator.
		assertTrue(((JLabel) polje(polje(dk, "header"), "text")).getText().contains("RJ: Radna jedinica 10, za korisnika Administrator"));
		klikni(dk, "snimi_zaglavlje");
		assertEquals("Pre snimanja zaglavlja morate uneti vrednosti u obavezna polja.", potvrdi());
		assertTrue(ostavi(polje(dk, "sfrKomitent"), null).get(5, TimeUnit.SECONDS));
		assertTrue(ostavi(polje(dk, "sfrKomitent"), "500").get(5, TimeUnit.SECONDS));
		// F-1 is the number of the calculation created at the start, so leaving the field with it
		// must give the duplicate-number message; F-2 is then accepted.
		ostavi(polje(dk, "brDokumenta"), "F-1");
		assertTrue(potvrdi().startsWith("Dokument sa izabranim brojem već postoji"));
		ostavi(polje(dk, "brDokumenta"), "F-2").get(5, TimeUnit.SECONDS);
		for (String d : new String[] { "datDokumenta", "datIzrade", "datDPO", "datValute" }) {
			ostavi(polje(dk, d), PzDateUtility.getCurrentDate()).get(5, TimeUnit.SECONDS);
		}
		ostavi(polje(dk, "iznos"), 1000.0).get(5, TimeUnit.SECONDS);
		klikni(dk, "snimi_zaglavlje");
		PzTable t = polje(l, "table");
		// Two rows are expected because the list already holds the calculation made at the start.
		cekajDa(() -> t.getRowCount() == 2, "Nova kalkulacija nije u listi");
		// After a successful save the header fields are disabled and the item table is enabled,
		// the reverse of the state checked in the refused case below.
		assertFalse(((JComponent) polje(dk, "sfrKomitent")).isEnabled());
		assertTrue(dk.getTable().isEnabled());

		// The new header is found by its number F-2, and its type, subtype, VAT mode, unit 10,
		// supplier 500 and unarchived state are checked.
		Kalkulacija k = PzEntityManager.getEm().createQuery("SELECT k FROM Kalkulacija k WHERE k.oznDokumenta = 'F-2'", Kalkulacija.class).getSingleResult();
		assertEquals("KALKULACIJA", k.getTip());
		assertEquals("FAKTURA", k.getPodTip());
		assertEquals("SA_PRAVOM", k.getPdv());
		assertEquals("10", k.getRadnajedinica().getId().getOznRj());
		assertEquals("500", k.getKomitent().getSfrKomitent());
		assertEquals(0, k.getArhiviran());
	}

	@Test
	void odbijenoUklanjanjePorezaOstavljaZaglavlje() throws Exception {
		// A VAT tax line of 100 is stored on the calculation, so switching to supplier 700, marked
		// as outside the VAT system, raises a question. Refusing it must keep the header editable,
		// keep the items locked and leave supplier 500 in the database.
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		Taksakalkulacija t = new Taksakalkulacija();
		t.setId(new TaksakalkulacijaPK(k.getIdDok(), "P20"));
		t.setVrsta("PDV");
		t.setIznos(new BigDecimal("100"));
		TestDatabase.save(t);
		Komitent nijeObveznik = TestDatabase.komitent("700", true);
		nijeObveznik.setObveznikPDV((short) 0);
		TestDatabase.save(nijeObveznik);
		PzDialogKalkulacija dk = izListe();
		klikni(dk, "azuriraj_zaglavlje");
		assertTrue(ostavi(polje(dk, "sfrKomitent"), "700").get(5, TimeUnit.SECONDS));
		klikni(dk, "snimi_zaglavlje");
		assertTrue(odbij().startsWith("Izabrali ste komitenta koji nije u sistemu PDV-a"));
		// The empty naEdt call runs before the enabled states are read, so work queued by the
		// refusal has finished.
		naEdt(() -> null);
		assertTrue(((JComponent) polje(dk, "sfrKomitent")).isEnabled());
		assertFalse(dk.getTable().isEnabled());
		assertEquals("500", ucitaj(k.getIdDok()).getKomitent().getSfrKomitent());
	}

	@Test
	void inoDobavljacNoviKursIRabat() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		k.setKomitent(TestDatabase.komitent("600", false));
		k.setKurs(100);
		k.setPdv("INO");
		TestDatabase.save(k);
		// The rate table holds EUR only for the day after the turnover date. Moving the date two
		// days ahead must give the missing-rate message, and moving it one day ahead must pick up
		// the rate 110.
		Date sutra = PzDateUtility.add(k.getDatDPO(), 1);
		Kurs kurs = new Kurs();
		kurs.setId(new KursPK("EUR", sutra));
		kurs.setSrednji(110);
		TestDatabase.save(kurs);
		PzDialogKalkulacija dk = izListe();
		klikni(dk, "azuriraj_zaglavlje");
		ostavi(polje(dk, "datDPO"), PzDateUtility.add(k.getDatDPO(), 2));
		assertTrue(potvrdi().startsWith("Na datum prometa ne postoji kurs valute!"));
		assertTrue(ostavi(polje(dk, "datDPO"), sutra).get(5, TimeUnit.SECONDS));
		assertEquals(110.0, dk.getKursEvra());
		ostavi(polje(dk, "procRabata"), 10.0);
		// Changing the discount percentage asks whether all lines should take it; confirming makes
		// the stored line discount 10.
		assertEquals("Da li želite da preažurirate sve stavke novim procentom rabata?", potvrdi());
		klikni(dk, "snimi_zaglavlje");
		cekajDa(() -> !((JComponent) polje(dk, "sfrKomitent")).isEnabled(), "Zaglavlje nije zaključano");

		Kalkulacija s = ucitaj(k.getIdDok());
		assertEquals(110.0, s.getKurs());
		// The line's invoice price is expected to follow the header rate moving from 100 to 110.
		assertEquals(110.0, s.getArtikalkalkulacijas().get(0).getFakturnaCena(), 1e-9);
		assertEquals(10.0, s.getArtikalkalkulacijas().get(0).getProcRabata());
	}

	@Test
	void preuzimanjeKonsignacijeIArhiva() throws Exception {
		Kalkulacija k = kalkulacija("V", "PRENOSNICA");
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		// The calculation's existing lines and their taxes are removed, so the only line after the
		// takeover is the one from the transfer note.
		em.createQuery("DELETE FROM Aktaksa a").executeUpdate();
		em.createQuery("DELETE FROM Artikalkalkulacija a").executeUpdate();
		Radnajedinica t = TestDatabase.radnaJedinica("20", "T");
		// Archived consignment transfer note 900 for unit 20 holds 3 of A1 at 200 with a 15%
		// discount; unit 20 holds 3 in stock at 150, all 3 allocated.
		Faktura f = new Faktura();
		f.setIdDok(900);
		f.setTip("PRENOSNICA_SA_KONSIGNACIJE");
		f.setOznDokumenta("F-1");
		f.setArhiviran((short) 1);
		f.setRadnajedinica(t);
		Artikalfaktura af = new Artikalfaktura();
		af.setId(new ArtikalfakturaPK(900, "A1", 1));
		af.setArtikal(artikal);
		af.setKolicina(3);
		af.setCena(200);
		af.setProcRabata(15);
		f.getArtikalfakturas().add(af);
		em.persist(f);
		em.persist(af);
		em.getTransaction().commit();
		em.close();
		Stanje st = TestDatabase.stanje(artikal, t, 3, 150);
		st.setAlocKolicina(3);
		TestDatabase.save(st);

		PzDialogKalkulacija dk = izListe();
		klikni(dk, "preuzmi_konsignaciju");
		izaberiRJ();
		cekajDa(() -> dk.getTable().getRowCount() == 1, "Stavka prenosnice nije preuzeta");
		Artikalkalkulacija ak = ucitaj(k.getIdDok()).getArtikalkalkulacijas().get(0);
		assertEquals(3.0, ak.getKolicina());
		// 200 less 15% gives 170 as the purchase price; the selling price 150 matches the
		// consignment unit's stock record.
		assertEquals(170.0, ak.getNabCena());
		assertEquals(0, new BigDecimal("150").compareTo(ak.getProdCena()));

		klikni(dk, "arhiva");
		klikni(cekaj(PzDialogKalkulacijaArhiviranje.class), "arhiva");
		zatvoriIzvestaj();
		cekajZatvaranje(dk);
		Stanje kons = (Stanje) PzEntityManager.find(Stanje.class, new StanjePK("A1", t));
		// Archiving moves the 3 units: the consignment stock and its allocation drop to 0, while
		// the receiving stock goes from 10 to 13.
		assertEquals(0.0, kons.getKolicina());
		assertEquals(0.0, kons.getAlocKolicina());
		assertEquals(13.0, ((Stanje) PzEntityManager.find(Stanje.class, new StanjePK("A1", rj))).getKolicina());
		assertEquals(1, ucitaj(k.getIdDok()).getDokument().getKepu());
	}

	@Test
	void probnoListanje() throws Exception {
		kalkulacija("V", "FAKTURA");
		PzDialogKalkulacija dk = izListe();
		klikni(dk, "listanje");
		zatvoriIzvestaj();
		naEdt(() -> {
			dk.getTable().setRowSelectionInterval(0, 0);
			return null;
		});
		klikni(dk, "brisanje");
		potvrdi();
		klikni(dk, "listanje");
		assertEquals("Kalkulacija ne sadrži stavke.", potvrdi());
	}
}
