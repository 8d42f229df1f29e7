/*
 * Covers records of faulty delivery tied to an archived calculation. The tests create a record,
 * add an item from the calculation's contents, archive a record so the stock is corrected, and
 * browse archived records. Before each test a new calculation is archived through
 * PzDokumentManager in its own transaction and reloaded into kal, and ZapisnikGui.app gets a new
 * PzApplication. otvori opens the record dialog and answers its unit and number prompts. zapisnik
 * stores a record with lines directly and can archive it with a posting.
 */
package rs.evvinor.nabavka.gui.neispravnaIsporuka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.DialogCloser;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalneispravnaisporuka;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.NeispravnaIsporuka;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.nabavka.gui.PzDialogVratiKalkulacijuUPripremu;
import rs.evvinor.nabavka.gui.PzDialogZapisnikNeispravnaIsporuka;
import rs.evvinor.nabavka.gui.PzDialogZapisnikNeispravnaIsporukaIzArhive;
import rs.evvinor.nabavka.gui.ZapisnikGui;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/** Zapisnici o neispravnoj isporuci uz arhiviranu kalkulaciju F-1 (RJ 10, V): 5 kom A1, na stanju 10. */
class NeispravnaIsporukaTest {
	/**
	 * Reloaded after archiving, so it carries the number, label, supplier and unit that the
	 * helpers and assertions compare against.
	 */
	private Kalkulacija kal;

	@BeforeEach
	void podaci() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			PzDokumentManager.getInstance().arhivirajDokument(k, true, null, em);
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		kal = ucitaj(k.getIdDok());
		// A new PzApplication is created for each test.
		ZapisnikGui.app = PzApplication.create();
	}

	/** Iz stabla: RJ, pa broj kalkulacije (pogresan broj prvo, kad je dat) i Potvrdi. */
	private PzDialogZapisnikNeispravnaIsporuka otvori(boolean pogresanBroj) throws Exception {
		// Opening runs through uPozadini so the test thread stays free to answer the unit and
		// number prompts; the result is awaited for at most 20 seconds after Potvrdi.
		CompletableFuture<PzDialogZapisnikNeispravnaIsporuka> f = uPozadini(() -> ZapisnikGui.otvori(PzDialogZapisnikNeispravnaIsporuka.class));
		izaberiRJ();
		PzDialogVratiKalkulacijuUPripremu v = cekaj(PzDialogVratiKalkulacijuUPripremu.class);
		if (pogresanBroj) {
			// No calculation has number 99 here, so the not-found message must come before the
			// real number is entered.
			ostavi(polje(v, "tfBrojKalkulacije"), 99);
			assertEquals("Traženi broj kalkulacije NIJE PRONAĐEN!!!", potvrdi());
		}
		assertTrue(ostavi(polje(v, "tfBrojKalkulacije"), kal.getrBroj()).get());
		klikni(v, "potvrdi");
		return f.get(20, TimeUnit.SECONDS);
	}

	/** Zapisnik u pripremi korisnika admin sa stavkama {sifra, fakturisano, isporuceno}; arhiviran sa nalogom 7. */
	private NeispravnaIsporuka zapisnik(boolean arhiviraj, Object[]... stavke) throws Exception {
		NeispravnaIsporuka z = new NeispravnaIsporuka();
		z.setTip("NEISPRAVNA_ISPORUKA");
		z.setDatum(PzDateUtility.getCurrentDate());
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			PzDokumentManager.getInstance().snimiDokument(z, true, null, em);
			int rb = 0;
			for (Object[] s : stavke) {
				Artikalneispravnaisporuka a = new Artikalneispravnaisporuka();
				// Line ids need the record's id, which is read after snimiDokument has run; the
				// running number starts at 1.
				a.setId(z.getIdDok(), (String) s[0], ++rb);
				a.setArtikal(em.find(Artikal.class, s[0]));
				a.setNaziv("Artikal " + s[0]);
				a.setKolicinaF((Double) s[1]);
				a.setKolicinaI((Double) s[2]);
				a.setDokument(z);
				a.setProdCena(new BigDecimal("150.00"));
				em.persist(a);
				z.getArtikalneispravnaisporukas().add(a);
			}
			// Only an archived record gets kal's supplier and unit and the label NI-1, set before
			// arhivirajDokument in the same transaction.
			if (arhiviraj) {
				z.setKomitent(kal.getKomitent());
				z.setRadnajedinica(kal.getRadnajedinica());
				z.setOznDokumenta("NI-1");
				PzDokumentManager.getInstance().arhivirajDokument(z, true, null, em);
			}
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		if (arhiviraj) {
			// Posting order 7, with one line debiting 300.00 on account 1320 and referring to the
			// record's Dokument, is saved after the commit so the nzk button can report it.
			Nzk nzk = new Nzk();
			nzk.setIdNalog(7);
			Stavkanzk st = new Stavkanzk();
			st.setIdStavka(1);
			st.setNzk(TestDatabase.save(nzk));
			st.setDokument((Dokument) PzEntityManager.find(Dokument.class, z.getIdDok()));
			st.setKonto("1320");
			st.setDuguje(new BigDecimal("300.00"));
			TestDatabase.save(st);
		}
		return z;
	}

	private static List<NeispravnaIsporuka> zapisnici() {
		// Each call uses a new EntityManager, closed in finally, so the list reflects the latest
		// commits.
		EntityManager em = PzEntityManager.getEm();
		try {
			return em.createQuery("SELECT z FROM NeispravnaIsporuka z", NeispravnaIsporuka.class).getResultList();
		} finally {
			em.close();
		}
	}

	private static double stanje() {
		return ((Stanje) PzEntityManager.find(Stanje.class, new StanjePK("A1", rj))).getKolicina();
	}

	@Test
	void noviZapisnikZaArhiviranuKalkulaciju() throws Exception {
		PzDialogZapisnikNeispravnaIsporuka n = otvori(true);
		assertEquals("Izrada zapisnika o neispravnoj isporuci", n.getTitle());
		assertEquals(String.valueOf(kal.getrBroj()), naEdt(() -> ((PzTextField) polje(n, "tfBrojKalkulacije")).getText()));
		assertEquals("F-1", naEdt(() -> ((PzTextField) polje(n, "tfOznakaKalkulacije")).getText()));
		// Opening the dialog alone stores one unarchived record whose starting user is admin.
		List<NeispravnaIsporuka> z = zapisnici();
		assertEquals(1, z.size());
		assertEquals(0, z.get(0).getArhiviran());
		assertEquals("admin", z.get(0).getUserPoc().getPzusername());
	}

	@Test
	void stavkaIzKalkulacije() throws Exception {
		PzDialogZapisnikNeispravnaIsporuka n = otvori(false);
		// The first pass adds A1 with 3 delivered. The second selects the same row, must be
		// refused as a duplicate and ends the loop before any form opens.
		for (int i = 0; i < 2; i++) {
			klikni(n, "dodaj");
			SadrzajKalkulacije s = cekaj(SadrzajKalkulacije.class);
			PzTable t = polje(s, "tblArtikli");
			SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(0, 0));
			ZapisnikGui.enter(t);
			if (i == 1) {
				assertEquals("Artikal već postoji na dokumentu!", potvrdi());
				break;
			}
			Dodavanje d = cekaj(Dodavanje.class);
			assertEquals(5.0, naEdt(() -> ((PzDoubleField) polje(d, "dfFakturisana")).getVal()));
			assertTrue(ostavi(polje(d, "dfIsporucena"), 3.0).get());
			// The note is derived from 5 invoiced and 3 delivered.
			assertEquals("Manjak 2.0 kom", naEdt(() -> ((PzTextField) polje(d, "tfNapomena")).getText()));
			klikni(d, "insert");
			cekajZatvaranje(d);
		}
		JTable t = polje(n, "tabela");
		// Column 6 shows delivered minus invoiced, 3 - 5 = -2.
		cekajDa(() -> t.getRowCount() == 1 && Double.valueOf(-2).equals(t.getValueAt(0, 6)), "Razlika u tabeli nije -2");
		Artikalneispravnaisporuka a = zapisnici().get(0).getArtikalneispravnaisporukas().get(0);
		assertEquals(5.0, a.getKolicinaF());
		assertEquals(3.0, a.getKolicinaI());
		assertEquals("Manjak 2.0 kom", a.getNapomena());
		assertEquals(0, new BigDecimal("150").compareTo(a.getProdCena()));
	}

	@Test
	void arhiviranjeIspravljaStanje() throws Exception {
		TestDatabase.artikal("A2", "P20", 20);
		// A2 has 0 invoiced and 1 delivered and is not on calculation F-1, so the first archive
		// attempt is refused and leaves the record unarchived and the stock at 10.
		zapisnik(false, new Object[] { "A1", 5.0, 3.0 }, new Object[] { "A2", 0.0, 1.0 });
		PzDialogZapisnikNeispravnaIsporuka n = otvori(false);
		klikni(n, "arhiva");
		assertEquals("Artikal [A2] Artikal A2 ne pripada kalkulaciji F-1", potvrdi());
		assertEquals(0, zapisnici().get(0).getArhiviran());
		assertEquals(10.0, stanje());
		PzTable t = polje(n, "tabela");
		SwingUtilities.invokeAndWait(() -> t.setRowSelectionInterval(1, 1));
		klikni(n, "brisi");
		assertEquals("Da li ste sigurni", potvrdi());
		cekajDa(() -> t.getRowCount() == 1, "Stavka A2 nije obrisana");
		klikni(n, "arhiva");
		zatvoriIzvestaj();
		cekajZatvaranje(n);
		NeispravnaIsporuka z = zapisnici().get(0);
		assertEquals(1, z.getArhiviran());
		assertEquals("F-1", z.getOznakaKalkulacije());
		assertEquals(kal.getrBroj(), z.getBrojKalkulacije());
		assertEquals("500", z.getKomitent().getSfrKomitent());
		// With A2 removed, archiving lowers the stock by the shortfall: 10 - (5 - 3) = 8.
		assertEquals(8.0, stanje());
	}

	@Test
	void pregledArhiveSlikaStampaNzk() throws Exception {
		zapisnik(true, new Object[] { "A1", 5.0, 3.0 });
		CompletableFuture<PzDialogZapisnikNeispravnaIsporukaIzArhive> f = uPozadini(() -> ZapisnikGui.otvori(PzDialogZapisnikNeispravnaIsporukaIzArhive.class));
		izaberiRJ();
		PzDialogZapisnikNeispravnaIsporukaIzArhive d = f.get(20, TimeUnit.SECONDS);
		assertEquals("Pregled zapisnika o neispravnoj isporuci", d.getTitle());
		PzTextField ozn = polje(d, "oznDokument");
		// Searching for the label NEMA still gives a table with 6 columns; pressing slika
		// afterwards must open no other dialog, checked after a 500 ms pause.
		SwingUtilities.invokeAndWait(() -> ozn.setVal("NEMA"));
		klikni(d, "trazi");
		cekajDa(() -> ((JTable) polje(d, "table")).getModel().getColumnCount() == 6, "Pretraga nije izvrsena");
		klikni(d, "slika");
		Thread.sleep(500);
		assertTrue(naEdt(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof JDialog && w != d && w.isShowing())));
		SwingUtilities.invokeAndWait(() -> ozn.setVal("NI-1"));
		klikni(d, "trazi");
		// Column 1 holds the supplier code 500 of the archived record.
		cekajDa(() -> ((JTable) polje(d, "table")).getRowCount() == 1 && "500".equals(((JTable) polje(d, "table")).getValueAt(0, 1)),
				"Arhivirani zapisnik NI-1 nije nadjen");
		klikni(d, "slika");
		zatvoriIzvestaj();
		klikni(d, "stampa");
		zatvoriIzvestaj();
		// The DialogCloser is set up on d before the click so the message text can be read
		// afterwards; it must name order 7, set in zapisnik.
		DialogCloser nzkUpit = new DialogCloser(d);
		klikni(d, "nzk");
		assertTrue(nzkUpit.text().contains("nalozima: 7"), nzkUpit.text());
	}
}
