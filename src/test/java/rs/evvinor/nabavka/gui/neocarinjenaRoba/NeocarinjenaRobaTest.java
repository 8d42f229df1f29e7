/*
 * Drives the dialogs for receiving uncleared goods end to end and checks both the widgets and the
 * rows they persist. Before every test all open windows are disposed, the database and application
 * are rebuilt, and two RJs, one supplier and two articles are inserted. Receipts are then either
 * created directly through PzDokumentManager by prijemnica or entered through the dialogs, which
 * are operated with the static KalkulacijaGui helpers that click, wait for windows, answer
 * messages and set fields. Assertions read back through short-lived EntityManagers, so they see
 * what the dialogs committed.
 */
package rs.evvinor.nabavka.gui.neocarinjenaRoba;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.DialogCloser;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentFinalizer;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Nzk;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stavkanzk;
import rs.evvinor.nabavka.gui.PzDialogNeocarinjenaRobaPrijem;
import rs.evvinor.nabavka.gui.ZapisnikGui;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

/** Prijemnice neocarinjene robe: carinska RJ 20 (C), RJ 10 (V), strani dobavljac 900, kurs 117.5. */
class NeocarinjenaRobaTest {
	/**
	 * Recreated before every test, so no test sees rows or objects from another.
	 */
	private Radnajedinica c, v;
	private Komitent dob;
	private Artikal a1, a2;

	@BeforeEach
	void podaci() throws Exception {
		// Disposal runs on the EDT and finishes before anything else, so no window from an earlier
		// test is still open when this one starts looking for dialogs.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
		// The application is created after the database is rebuilt, and the fixture rows go into
		// that fresh database.
		TestDatabase.recreate();
		ZapisnikGui.app = PzApplication.create();
		c = TestDatabase.radnaJedinica("20", "C");
		v = TestDatabase.radnaJedinica("10", "V");
		dob = TestDatabase.komitent("900", false);
		a1 = TestDatabase.artikal("A1", "P20", 20);
		a2 = TestDatabase.artikal("A2", "P20", 20);
	}

	/** Prijemnica u carinskoj RJ: A1 po 10 EUR, A2 po 20 EUR, zadate kolicine. */
	private CarinaDokument prijemnica(String ozn, boolean arhiviraj, double... kolicine) throws Exception {
		CarinaDokument p = new CarinaDokument();
		p.setOznDokumenta(ozn);
		p.setKomitent(dob);
		p.setRadnajedinica(c);
		p.setTip("CARINA_PRIJEM");
		p.setKurs(117.5);
		p.setDatum(PzDateUtility.getCurrentDate());
		// Line i gets a1 when i is 0 and a2 otherwise, with price 10*(i+1) EUR and 1175*(i+1) din,
		// the EUR price times the rate 117.5. Quantities {4, 1} therefore give 4 x 1175 + 1 x 2350
		// = 7050 din and 60 EUR. With no quantities the receipt has no lines.
		for (int i = 0; i < kolicine.length; i++) {
			Artikalcarinadokument s = new Artikalcarinadokument();
			s.init(i == 0 ? a1 : a2, p);
			s.setKolicina(kolicine[i]);
			s.setCenaV(10 * (i + 1));
			s.setCenaD(1175 * (i + 1));
			p.getArtikalcarinadokuments().add(s);
		}
		// Saving and the optional archiving share one transaction and commit together. The
		// EntityManager is closed in finally whether or not the commit is reached.
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			PzDokumentManager.getInstance().snimiDokument(p, true, null, em);
			if (arhiviraj) PzDokumentManager.getInstance().arhivirajDokument(p, true, null, em);
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		return p;
	}

	/**
	 * Opens and closes its own EntityManager per query, so each call reads the database afresh
	 * instead of a cached context.
	 */
	private static <T> List<T> sve(String jpql, Class<T> k) {
		EntityManager em = PzEntityManager.getEm();
		try {
			return em.createQuery(jpql, k).getResultList();
		} finally {
			em.close();
		}
	}

	/**
	 * Stock is keyed by article code and RJ. When no row exists, find yields null and the
	 * getKolicina call throws NullPointerException.
	 */
	private double stanje(Artikal a, Radnajedinica rj) {
		return ((Stanje) PzEntityManager.find(Stanje.class, new StanjePK(a.getSfrProizvod(), rj))).getKolicina();
	}

	/** Pregled arhive iz stabla, carinska RJ izabrana, krajnji datum danas. */
	private PrijemniceIzArhive arhiva() throws Exception {
		// Opening runs through uPozadini while this thread answers the RJ choice with izaberiRJ.
		// The future then delivers the dialog, or fails after 20 seconds.
		CompletableFuture<PrijemniceIzArhive> f = uPozadini(() -> ZapisnikGui.otvori(PrijemniceIzArhive.class));
		izaberiRJ();
		PrijemniceIzArhive d = f.get(20, TimeUnit.SECONDS);
		PzDateField kraj = polje(d, "dfKrajnjiDatum");
		// invokeAndWait makes the end date take effect before the caller starts a search.
		SwingUtilities.invokeAndWait(() -> kraj.setVal(PzDateUtility.getCurrentDate()));
		return d;
	}

	@Test
	void listaUPripremiIBrisanje() throws Exception {
		// Both receipts stay unarchived, which is what puts them in the in-preparation list.
		prijemnica("P-1", false, 1);
		prijemnica("P-2", false, 1);
		PzDialogNeocarinjenaRobaPrijem d = ZapisnikGui.otvori(PzDialogNeocarinjenaRobaPrijem.class);
		assertEquals("Prijemnice u pripremi za korisnika " + PzApplication.getApplication().getSession().getLoggedUser().getFullName(), d.getTitle());
		PzTable t = polje(d, "tblPrijemnice");
		// Waits until the table and the document-count label both show 2, since the list may fill
		// after the dialog opens.
		cekajDa(() -> t.getRowCount() == 2 && "2".equals(((JLabel) polje(d, "brDok")).getText()), "Dve prijemnice u listi");
		// Each brisi click asks for confirmation and removes one receipt, so two rounds empty the
		// list.
		for (int i = 0; i < 2; i++) {
			klikni(d, "brisi");
			assertEquals("Da li ste sigurni?", potvrdi());
		}
		cekajDa(() -> t.getRowCount() == 0, "Lista nije prazna");
		assertEquals(0, sve("SELECT c FROM CarinaDokument c", CarinaDokument.class).size());
		// Prazna tabela: ulaz i brisanje ne rade nista.
		klikni(d, "ulaz");
		klikni(d, "brisi");
		// The pause gives any message or window a chance to appear before asserting that none did.
		Thread.sleep(500);
		assertEquals(null, poruka());
		assertFalse(naEdt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof IzradaPrijemnice && w.isShowing())));
	}

	@Test
	void zaglavljeNoveIIzmena() throws Exception {
		// An existing P-1 makes the later entry of the same mark hit the duplicate check.
		prijemnica("P-1", false);
		PzDialogNeocarinjenaRobaPrijem d = ZapisnikGui.otvori(PzDialogNeocarinjenaRobaPrijem.class);
		klikni(d, "dodaj");
		izaberiRJ();
		IzradaPrijemnice p = cekaj(IzradaPrijemnice.class);
		assertEquals("Izrada prijemnice iz RJ: [20] RJ 20", p.getTitle());
		PzTextField oznaka = polje(p, "tfOznaka");
		ostavi(polje(p, "tfSifra"), "900");
		ostavi(oznaka, "P-1");
		assertEquals("Prijemnica sa oznakom dokumenta P-1 već postoji u bazi!Molim izaberite drugu oznaku", potvrdi());
		// ostavi returns a future telling whether the field accepted the value, here the new mark
		// P-2 and then the rate.
		assertTrue(ostavi(oznaka, "P-2").get());
		assertTrue(ostavi(polje(p, "dfKurs"), 117.5).get());
		klikni(p, "snimi_zaglavlje");
		PzTable lista = polje(d, "tblPrijemnice");
		cekajDa(() -> lista.getRowCount() == 2, "Nova prijemnica nije u listi");
		klikni(p, "azuriranje");
		// A rate of 0 is refused, while 118.0 is accepted and replaces the saved 117.5.
		assertEquals(false, ostavi(polje(p, "dfKurs"), 0.0).get());
		assertTrue(ostavi(polje(p, "dfKurs"), 118.0).get());
		klikni(p, "update_zaglavlje");
		// A disabled rate field shows that the header update finished and the header is locked
		// again.
		cekajDa(() -> ((PzDoubleField) polje(p, "dfKurs")).isEnabled() == false, "Zaglavlje nije zakljucano");
		CarinaDokument n = sve("SELECT c FROM CarinaDokument c WHERE c.oznDokumenta='P-2'", CarinaDokument.class).get(0);
		assertEquals(118.0, n.getKurs());
		assertEquals("900", n.getKomitent().getSfrKomitent());
		assertEquals("20", n.getRadnajedinica().getId().getOznRj());
		assertEquals("CARINA_PRIJEM", n.getTip());
	}

	@Test
	void stavkePrijemnice() throws Exception {
		prijemnica("P-1", false);
		PzDialogNeocarinjenaRobaPrijem d = ZapisnikGui.otvori(PzDialogNeocarinjenaRobaPrijem.class);
		// ulaz opens the only receipt in the list.
		klikni(d, "ulaz");
		IzradaPrijemnice p = cekaj(IzradaPrijemnice.class);
		klikni(p, "dodaj");
		Dodavanje s = cekaj(Dodavanje.class);
		assertEquals("Unos podataka", s.getTitle());
		ostavi(polje(s, "tfSifra"), "A1");
		ostavi(polje(s, "dfKolicina"), 4.0);
		// A zero currency price is refused with a message. 10 EUR at the rate 117.5 then fills the
		// dinar price with 1175.
		ostavi(polje(s, "dfCenaUValuti"), 0.0);
		assertEquals("Cena mora biti veća od 0 !", potvrdi());
		assertTrue(ostavi(polje(s, "dfCenaUValuti"), 10.0).get());
		assertEquals(1175.0, naEdt(() -> ((PzDoubleField) polje(s, "dfCenaUDin")).getVal()));
		klikni(s, "insert");
		cekajZatvaranje(s);
		// Totals for 4 pieces are 4 x 1175 = 4700 din and 4 x 10 = 40 EUR.
		cekajDa(() -> ((PzDoubleField) polje(p, "dfVrednostD")).getVal() == 4700.0 && ((PzDoubleField) polje(p, "dfVrednostV")).getVal() == 40.0,
				"Vrednosti prijemnice nisu 4700 / 40");
		Artikalcarinadokument a = sve("SELECT a FROM Artikalcarinadokument a", Artikalcarinadokument.class).get(0);
		assertEquals(4.0, a.getKolicina());
		assertEquals(1175.0, a.getCenaD());
		assertEquals("P-1", a.getDokument().getOznDokumenta());
	}

	@Test
	void arhiviranjePodizeStanje() throws Exception {
		// A1 starts with 2 pieces in the customs RJ.
		TestDatabase.stanje(a1, c, 2, 0);
		prijemnica("P-1", false, 4, 1);
		PzDialogNeocarinjenaRobaPrijem d = ZapisnikGui.otvori(PzDialogNeocarinjenaRobaPrijem.class);
		klikni(d, "ulaz");
		IzradaPrijemnice p = cekaj(IzradaPrijemnice.class);
		klikni(p, "arhiva");
		Arhiviranje a = cekaj(Arhiviranje.class);
		naEdt(() -> {
			((PzTextAreaPanel) polje(a, "jtaNapomena")).getArea().setText("Carinsko skladište");
			return null;
		});
		klikni(a, "arhiva");
		// Archiving shows a report that has to be closed before the receipt dialog closes.
		zatvoriIzvestaj();
		cekajZatvaranje(p);
		cekajDa(() -> ((PzTable) polje(d, "tblPrijemnice")).getRowCount() == 0, "Arhivirana prijemnica je ostala u pripremi");
		CarinaDokument c1 = sve("SELECT c FROM CarinaDokument c", CarinaDokument.class).get(0);
		assertEquals(1, c1.getArhiviran());
		assertEquals("Carinsko skladište", c1.getPoruka());
		// 4 x 1175 for A1 plus 1 x 2350 for A2 gives 7050.
		assertEquals(4 * 1175 + 2350, c1.getVrednostD());
		// A1 stock goes from 2 to 6 after receiving 4, and its last purchase price becomes the
		// dinar price 1175.
		assertEquals(6.0, stanje(a1, c));
		assertEquals(1.0, stanje(a2, c));
		assertEquals(1175.0, ((Stanje) PzEntityManager.find(Stanje.class, new StanjePK("A1", c))).getZadNabCena());
	}

	@Test
	void pregledArhiveSlikaStampaNzk() throws Exception {
		// Archived P-1 is 7050 din and 60 EUR. The storno keeps only the A1 line with one piece,
		// that is -1175 din and -10 EUR.
		CarinaDokument p = prijemnica("P-1", true, 4, 1);
		CarinaDokument s = (CarinaDokument) PzEntityUtil.createStorno(p);
		s.getArtikalcarinadokuments().remove(1);
		s.getArtikalcarinadokuments().get(0).setKolicina(1);
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			PzDokumentManager.getInstance().arhivirajStorno(s, PzEntityManager.KOLICINE_UMANJENJE, PzEntityManager.KOLICINA_UKUPNA, false, null, em);
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		// A journal order numbered 7 with one item pointing at P-1 is what the nzk action later
		// reports.
		Nzk nzk = new Nzk();
		nzk.setIdNalog(7);
		Stavkanzk st = new Stavkanzk();
		st.setIdStavka(1);
		st.setNzk(TestDatabase.save(nzk));
		st.setDokument((Dokument) PzEntityManager.find(Dokument.class, p.getIdDok()));
		st.setKonto("1320");
		st.setDuguje(new BigDecimal("5875.00"));
		TestDatabase.save(st);

		PrijemniceIzArhive d = arhiva();
		assertEquals("PREGLED PRIJEMNICA U: Radna jedinica 20", d.getTitle());
		PzScrollableTable t = polje(d, "tabela");
		klikni(d, "trazi");
		// With the default choice the search returns both P-1 and its storno. The totals net to
		// 7050 - 1175 = 5875 din and 60 - 10 = 50 EUR.
		cekajDa(() -> t.getRowCount() == 2, "Sve: prijemnica i storno");
		String tekst = naEdt(() -> t.getModel().getValueAt(0, 4) + "|" + t.getModel().getValueAt(1, 4));
		assertTrue(tekst.contains("Storno P-1"), tekst);
		assertEquals(7050.0 - 1175.0, naEdt(() -> ((PzDoubleField) polje(d, "dfUkupnoD")).getVal()));
		assertEquals(60.0 - 10.0, naEdt(() -> ((PzDoubleField) polje(d, "tfUkupnoV")).getVal()));
		// Choice index 1 leaves only P-1 in the result.
		naEdt(() -> {
			((PzRadioGroup<?>) polje(d, "panelIzbor")).setSelectedIndex(1);
			return null;
		});
		klikni(d, "trazi");
		cekajDa(() -> t.getRowCount() == 1 && "P-1".equals(t.getModel().getValueAt(0, 4)), "Prijemnice: samo P-1");
		klikni(d, "slika");
		zatvoriIzvestaj();
		klikni(d, "priprema");
		zatvoriIzvestaj();
		// The closer is attached before the click so it can read the message the nzk action shows.
		DialogCloser nzkUpit = new DialogCloser(d);
		klikni(d, "nzk");
		assertTrue(nzkUpit.text().contains("nalozima: 7"), nzkUpit.text());
	}

	@Test
	void stornoSaKalkulacijom() throws Exception {
		// The receipt has 4 A1 and 2 A2 and is archived. Stock rows are then set for A1 in both
		// RJs, and the 1500 given for RJ 10 reappears as the sale price of the resulting
		// calculation line.
		prijemnica("P-1", true, 4, 2);
		TestDatabase.stanje(a1, c, 4, 0);
		TestDatabase.stanje(a1, v, 0, 1500);
		PrijemniceIzArhive d = arhiva();
		klikni(d, "trazi");
		cekajDa(() -> ((PzScrollableTable) polje(d, "tabela")).getRowCount() == 1, "Nema arhivirane prijemnice");
		klikni(d, "storno");
		StornoPrijemnice s = cekaj(StornoPrijemnice.class);
		// Selects the current line and reduces its storno quantity to 3, so the storno value is 3
		// x 1175 = 3525.
		klikni(s, "Selektuj trenutni (f2)");
		klikni(s, "Kolicina");
		Kolicina k = cekaj(Kolicina.class);
		ostavi(polje(k, "kolicina"), 3.0);
		klikni(k, "OK");
		cekajZatvaranje(k);
		cekajDa(() -> ((PzDoubleField) polje(s, "dfVrednostD")).getVal() == 3 * 1175.0, "Vrednost storna nije 3525");
		klikni(s, "arhiva");
		// The first dalje click is refused until a reason is entered.
		klikni(s, "dalje");
		assertEquals("Morate uneti razlog storniranja!", potvrdi());
		naEdt(() -> {
			((PzTextAreaPanel) polje(s, "razlog")).getArea().setText("Carinjeno");
			return null;
		});
		// Prvi pokusaj pada pri snimanju kalkulacije: dijalog ostaje otvoren, drugi uspeva.
		int[] padova = { 0 };
		// The counter only advances for a Kalkulacija, because of the short-circuit &&. So only
		// the first calculation finalization throws, and every later one passes through.
		ZapisnikGui.app.getDokumentFinalizerRegistry().add(new PzDokumentFinalizer() {
			public boolean appliesTo(PzDokument dok) {
				return dok instanceof Kalkulacija && padova[0]++ == 0;
			}

			public void finalize(PzDokument dok, EntityManager em) {
				throw new IllegalStateException("Veza sa bazom je prekinuta");
			}
		});
		klikni(s, "dalje");
		PzDialogRJ izbor = cekaj(PzDialogRJ.class);
		klikni(izbor, "izaberi");
		cekajZatvaranje(izbor);
		new DialogCloser(s).text();
		// The failed attempt reports an error and leaves the storno dialog open for a retry.
		assertEquals("Greška prilikom storniranja prijemnice. Pokušajte ponovo.", potvrdi());
		assertTrue(naEdt(s::isShowing));
		klikni(s, "dalje");
		izaberiRJ();
		zatvoriIzvestaj();
		cekajZatvaranje(s);

		// Only one storno row exists, so the failed attempt left no storno behind.
		assertEquals(1, sve("SELECT c FROM CarinaDokument c WHERE c.storno=1", CarinaDokument.class).size());
		CarinaDokument st = sve("SELECT c FROM CarinaDokument c WHERE c.storno=1", CarinaDokument.class).get(0);
		assertEquals("Carinjeno", st.getPoruka());
		assertEquals(1, st.getArtikalcarinadokuments().size());
		assertEquals(3.0, st.getArtikalcarinadokuments().get(0).getKolicina());
		// A1 in the customs RJ drops from 4 to 1 after the storno of 3.
		assertEquals(1.0, stanje(a1, c));
		// The storno produced an unarchived calculation in RJ 10 for the 3 pieces at purchase
		// price 1175.
		Kalkulacija kal = sve("SELECT k FROM Kalkulacija k", Kalkulacija.class).get(0);
		assertEquals(0, kal.getArhiviran());
		assertEquals("10", kal.getRadnajedinica().getId().getOznRj());
		assertEquals("FAKTURA", kal.getPodTip());
		assertEquals("BEZ_PDV", kal.getPdv());
		Artikalkalkulacija ak = kal.getArtikalkalkulacijas().get(0);
		assertEquals(3.0, ak.getKolicina());
		assertEquals(1175.0, ak.getNabCena());
		assertEquals(0, new BigDecimal("1500").compareTo(ak.getProdCena()));
	}
}
