/*
 * GUI tests of supplementary invoice records (zapisnici) that close supplier dispatch notes: entry
 * in preparation, links to notes, PDV lines, archiving, storno, and the lookups and reports over
 * them. Before each test podaci from ZapisnikGui lays out the data the tests name, such as notes
 * ot1, pr1 and ot2 and suppliers 500 and 600. Most tests then add a stored zapisnik through
 * zapisnik(true) or zapisnik(false). Dialogs are driven on the event thread through helpers that
 * find fields by name, and assertions check both dialog fields and amounts read back from the
 * database. Actions that open a modal dialog are started with invokeLater, and the test then waits
 * for that dialog with cekaj.
 */
package rs.evvinor.nabavka.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.evvinor.nabavka.gui.ZapisnikGui.*;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.nabavka.gui.pregledNaknadnihFaktura.PregledNaknadnihFakturaPeriod;
import rs.evvinor.nabavka.gui.stornoNaknadneFakture.Selektiranje;
import rs.evvinor.nabavka.gui.unosNaknadneFakture.Dodavanje;
import rs.evvinor.nabavka.gui.unosNaknadneFakture.PzDialogPDV;
import rs.evvinor.nabavka.gui.unosNaknadneFakture.PzDialogUzmiDokument;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzIntegerField;
import rs.evvinor.util.PzDateUtility;

class NaknadneFaktureTest {

	@BeforeEach
	void baza() throws Exception {
		// Runs before every test, so each starts from the same data.
		podaci();
	}

	/** Upis u polje dijaloga; polje sa vezom ka sifarniku se i proverava (kao Enter). */
	static void unesi(Object dlg, String polje, Object vrednost) throws Exception {
		naEdt(() -> {
			PzFieldImpl f = polje(dlg, polje);
			// Strings go through setText and validateField(true). A Number goes into a double
			// field, so an int such as 1200 works, and any other value is cast to Date for a date
			// field; other pairings throw ClassCastException.
			if (vrednost instanceof String) {
				f.setText((String) vrednost);
				f.validateField(true);
			} else if (f instanceof PzDoubleField) {
				((PzDoubleField) f).setVal(((Number) vrednost).doubleValue());
			} else {
				((PzDateField) f).setVal((Date) vrednost);
			}
			return null;
		});
	}

	/**
	 * Disposal runs on the event thread like every other Swing call here.
	 */
	static void zatvori(Window w) throws Exception {
		naEdt(() -> {
			w.dispose();
			return null;
		});
	}

	/**
	 * "Dodavanje" ends with insert and any other command with update. A null note leaves the note
	 * field untouched and only the amount is entered; the helper returns once the entry dialog has
	 * closed.
	 */
	static void povezi(PzDialogUnosNaknadneFakture u, String komanda, String otpremnica, double iznos) throws Exception {
		klikni(u, komanda);
		Dodavanje d = cekaj(Dodavanje.class);
		if (otpremnica != null) {
			unesi(d, "otpremnica", otpremnica);
		}
		unesi(d, "iznos", iznos);
		klikni(d, komanda.equals("Dodavanje") ? "insert" : "update");
		cekajZatvaranje(d);
	}

	/**
	 * Returns the first record of type ZAPISNIK_OTPREMNICE, reloaded through zapisnikIzBaze, or
	 * null if there is none. The query ignores the archive flag, so it still finds the record
	 * after archiving, as the first test expects. The EntityManager is closed in finally.
	 */
	static Kalkulacija uPripremi() {
		EntityManager em = PzEntityManager.getEm();
		try {
			List<Kalkulacija> l = em.createQuery("SELECT z FROM Kalkulacija z WHERE z.tip = 'ZAPISNIK_OTPREMNICE'", Kalkulacija.class).getResultList();
			return l.isEmpty() ? null : zapisnikIzBaze(l.get(0).getIdDok());
		} finally {
			em.close();
		}
	}

	/**
	 * The invoiced total is read fresh from the database, so each call sees the latest links.
	 */
	static BigDecimal fakturisano(Kalkulacija otp) {
		return zapisnikIzBaze(otp.getIdDok()).getUkupnoFakturisano();
	}

	/** Novo zaglavlje iz liste u pripremi, PDV, veze sa otpremnicama, arhiva i stampa. */
	@Test
	void unosPovezivanjePdvIArhiva() throws Exception {
		PzDialogDokumentiZapisnik lista = otvori(PzDialogDokumentiZapisnik.class);
		assertTrue(lista.getTitle().startsWith("Zapisnici u pripremi za korisnika "));
		klikni(lista, "insert_zapisnik");
		PzDialogUnosNaknadneFakture u = cekaj(PzDialogUnosNaknadneFakture.class);
		Date danas = PzDateUtility.getCurrentDate();
		// All four header dates are set to today.
		for (String p : new String[] { "datIzrade", "datDokumenta", "datDPO", "datValute" }) {
			unesi(u, p, danas);
		}
		unesi(u, "sfrKomitent", "500");
		unesi(u, "brDokumenta", "NF-9");
		klikni(u, "snimi_zaglavlje");
		// Saving without the amount is refused; with 1200 entered, the header is stored and the
		// list shows one row.
		assertEquals("Ne možete snimiti zaglavlje dok ne unesete obavezna polja.", potvrdi());
		unesi(u, "iznos", 1200);
		klikni(u, "snimi_zaglavlje");
		cekajDa(() -> ((PzTable) polje(lista, "table")).getRowCount() == 1, "Zapisnik nije u listi");
		Kalkulacija z = uPripremi();
		assertEquals("NF-9", z.getOznDokumenta());
		// The new header keeps the typed document number and PDV kind SA_PRAVOM.
		assertEquals("SA_PRAVOM", z.getPdv());

		// PDV 200 po P20; potvrda bez tarife i ista tarifa drugi put se odbijaju.
		klikni(u, "azurPDV");
		PzDialogPDV pdv = cekaj(PzDialogPDV.class);
		// First round: insert without a tariff gets a message, then P20 with base 1000 and PDV 200
		// is stored. Second round: P20 again is refused and the entry dialog is closed by hand.
		for (int i = 0; i < 2; i++) {
			klikni(pdv, "Dodavanje");
			rs.evvinor.nabavka.gui.unosNaknadneFakture.pdv.Dodavanje dp = cekaj(rs.evvinor.nabavka.gui.unosNaknadneFakture.pdv.Dodavanje.class);
			if (i == 0) {
				klikni(dp, "insert");
				assertEquals("Morate izabrati tarifnu grupu.", potvrdi());
			}
			unesi(dp, "tarifa", "P20");
			unesi(dp, "osnovica", 1000);
			unesi(dp, "pdv", 200);
			klikni(dp, "insert");
			if (i == 1) {
				assertEquals("Već ste uneli PDV sa ovom tarifnom grupom.", potvrdi());
				zatvori(dp);
			}
			// Each round ends only once the entry dialog is gone.
			cekajZatvaranje(dp);
		}
		assertEquals(1, ((PzTable) polje(pdv, "table")).getRowCount());
		zatvori(pdv);
		// Remainder 1200 − 200 PDV leaves 1000 for dispatch notes.
		cekajDa(() -> ((PzDoubleField) polje(u, "txtOstatak")).getVal() == 1000.0, "Ostatak posle PDV-a nije 1000");

		// OT-1 iz pretrazivaca (600), PR-1 otkucana (400), pa uklonjena i ponovo povezana sa 300.
		klikni(u, "Dodavanje");
		Dodavanje d = cekaj(Dodavanje.class);
		PzFieldImpl otp = polje(d, "otpremnica");
		// The lookup action opens a modal picker, so it is started later on the event thread while
		// the test waits for the picker.
		SwingUtilities.invokeLater(() -> otp.getActionMap().get("pzSifarnik").actionPerformed(null));
		PzDialogUzmiDokument uzmi = cekaj(PzDialogUzmiDokument.class);
		PzTable ponuda = polje(uzmi, "tblTabela");
		assertEquals(2, ponuda.getRowCount());
		// Enter takes the first of the two offered notes, which fills OT-1.
		enter(ponuda);
		cekajZatvaranje(uzmi);
		assertEquals("OT-1", ((PzFieldImpl) polje(d, "otpremnica")).getText());
		unesi(d, "iznos", 600);
		klikni(d, "insert");
		cekajZatvaranje(d);
		// PR-1 is typed, not picked; 600 + 400 brings the remainder to 0.
		povezi(u, "Dodavanje", "PR-1", 400);
		assertEquals(0, new BigDecimal("400").compareTo(fakturisano(pr1)));
		// Removing the link returns its amount: PR-1's invoiced total drops from 400 to 0 and one
		// link is left.
		klikni(u, "brisanje");
		assertEquals("Da li ste sigurni?", potvrdi());
		cekajDa(() -> ((PzTable) polje(u, "tableUnosNakFakt")).getRowCount() == 1, "Veza nije uklonjena");
		assertEquals(0, BigDecimal.ZERO.compareTo(fakturisano(pr1)));
		// Linking PR-1 again with 300 leaves a remainder of 100.
		povezi(u, "Dodavanje", "PR-1", 300);

		// Ostatak 100 se odbija; ispravka PR-1 na 400, pa arhiva i stampa.
		klikni(u, "arhiva");
		assertEquals("Ostatak mora biti jednak nuli.", potvrdi());
		// Editing the link to 400 brings the remainder to 0, and archiving then goes through.
		povezi(u, "Izmena", null, 400);
		klikni(u, "arhiva");
		zatvoriIzvestaj();
		cekajZatvaranje(u);
		// The archived record leaves the preparation list and keeps two links; OT-1 holds 600,
		// PR-1 400, and ot2, never linked, stays at 0.
		assertEquals(0, ((PzTable) polje(lista, "table")).getRowCount());
		z = uPripremi();
		assertEquals(1, z.getArhiviran());
		assertEquals(2, z.getKalkulacijazapisniks2().size());
		assertEquals(0, new BigDecimal("600").compareTo(fakturisano(ot1)));
		assertEquals(0, new BigDecimal("400").compareTo(fakturisano(pr1)));
		assertEquals(0, BigDecimal.ZERO.compareTo(fakturisano(ot2)));
	}

	/** Izmena zaglavlja: Enter otvara zapisnik, F4 menja iznos; brisanje vraca iznose otpremnicama. */
	@Test
	void izmenaIBrisanjeUPripremi() throws Exception {
		Kalkulacija z = zapisnik(false);
		PzDialogDokumentiZapisnik lista = otvori(PzDialogDokumentiZapisnik.class);
		PzTable t = polje(lista, "table");
		assertEquals(1, t.getRowCount());
		enter(t);
		PzDialogUnosNaknadneFakture u = cekaj(PzDialogUnosNaknadneFakture.class);
		// The stored record starts with remainder 0, so raising the amount to 1300 leaves 100.
		assertEquals(0.0, ((PzDoubleField) polje(u, "txtOstatak")).getVal());
		klikni(u, "azuriraj_zaglavlje");
		unesi(u, "iznos", 1300);
		klikni(u, "snimi_zaglavlje");
		cekajDa(() -> ((PzDoubleField) polje(u, "txtOstatak")).getVal() == 100.0, "Ostatak nije 100");
		Kalkulacija posle = zapisnikIzBaze(z.getIdDok());
		assertEquals(0, new BigDecimal("1300").compareTo(posle.getIznos()));
		// The header edit keeps the invoice date.
		assertEquals(z.getDatFakture(), posle.getDatFakture());
		zatvori(u);
		// Deleting the record asks a differently worded question and returns its amounts, so both
		// notes drop to 0 invoiced.
		klikni(lista, "delete_zapisnik");
		assertEquals("Da li ste sigurni?!", potvrdi());
		cekajDa(() -> t.getRowCount() == 0, "Zapisnik nije uklonjen iz liste");
		assertNull(uPripremi());
		assertEquals(0, BigDecimal.ZERO.compareTo(fakturisano(ot1)));
		assertEquals(0, BigDecimal.ZERO.compareTo(fakturisano(pr1)));
	}
	/** Pregled po datumu i po dobavljacu, stampa liste i slika; storno 600 (OT-1 500, PDV umanjen na 100). */
	@Test
	void pregledArhiveIStorno() throws Exception {
		Kalkulacija z = zapisnik(true);
		PzDialogZapisnikArhiva a = otvori(PzDialogZapisnikArhiva.class);
		PzScrollableTable t = polje(a, "table");
		klikni(a, "trazi");
		// Found by date, the archived record has number 1, value 1200 and PDV 200; supplier 600
		// finds nothing.
		cekajDa(() -> t.getRowCount() == 1, "Zapisnik nije nadjen po datumu");
		assertEquals("1", ((PzFieldImpl) polje(a, "brDok")).getText());
		assertEquals(1200.0, ((PzDoubleField) polje(a, "vrednostZapisnika")).getVal());
		assertEquals(200.0, ((PzDoubleField) polje(a, "vrednostPDV")).getVal());
		klikni(a, "trazikomitenta");
		unesi(a, "sfrKomitenta", "600");
		klikni(a, "trazi");
		cekajDa(() -> t.getRowCount() == 0, "Zapisnik drugog dobavljaca");
		klikni(a, "priprema_za_stampu");
		// The pause gives a message dialog time to appear; printing an empty result shows none.
		Thread.sleep(300);
		assertNull(poruka());
		unesi(a, "sfrKomitenta", "500");
		klikni(a, "trazi");
		cekajDa(() -> t.getRowCount() == 1, "Zapisnik nije nadjen po dobavljacu");
		klikni(a, "priprema_za_stampu");
		zatvoriIzvestaj();
		// Print and picture each open a report window that must be closed before going on.
		klikni(a, "slika");
		zatvoriIzvestaj();

		klikni(a, "storniraj");
		PzDialogStornoNaknadneFakture s = cekaj(PzDialogStornoNaknadneFakture.class);
		// The storno dialog shows the record's NZK, 7.
		assertEquals(7, (int) ((PzIntegerField) polje(s, "txtNZK")).getVal());
		PzDoubleField iznos = polje(s, "iznos");
		for (double v : new double[] { 1300, 600 }) {
			unesi(s, "iznos", v);
			// Focus loss is dispatched by hand so the amount check runs: 1300 exceeds the 1200
			// left and is refused, 600 is accepted.
			SwingUtilities.invokeLater(() -> {
				for (FocusListener l : iznos.getFocusListeners()) {
					l.focusLost(new FocusEvent(iznos, FocusEvent.FOCUS_LOST));
				}
			});
			if (v == 1300) {
				assertEquals("Iznos za storniranje ne može biti veći od preostalog iznosa na dokumentu(1200.00)", potvrdi());
				Thread.sleep(500); // fokus se vraca na iznos
			}
		}
		PzTable stavke = polje(s, "table");
		// The item table unlocks only after an accepted amount.
		cekajDa(stavke::isEnabled, "Stavke storna nisu otkljucane");
		// Selects the OT-1 row and toggles it with the table's pzSwitch action.
		naEdt(() -> {
			for (int i = 0; i < stavke.getRowCount(); i++) {
				if (((Kalkulacijazapisnik) stavke.getEntity(i)).getKalkulacija().getOznDokumenta().equals("OT-1")) {
					stavke.setRowSelectionInterval(i, i);
				}
			}
			stavke.getActionMap().get("pzSwitch").actionPerformed(null);
			return null;
		});
		klikni(s, "azurIznos");
		Selektiranje sel = cekaj(Selektiranje.class);
		// OT-1 is storned by 500 and the PDV line cut from 200 to 100, so 500 + 100 covers all
		// 600.
		unesi(sel, "stornoIznos", 500);
		klikni(sel, "insert");
		cekajZatvaranje(sel);
		klikni(s, "azurPDV");
		PzDialogPDV pdv = cekaj(PzDialogPDV.class);
		naEdt(() -> {
			((PzTable) polje(pdv, "table")).setRowSelectionInterval(0, 0);
			return null;
		});
		klikni(pdv, "Izmena");
		rs.evvinor.nabavka.gui.unosNaknadneFakture.pdv.Dodavanje dp = cekaj(rs.evvinor.nabavka.gui.unosNaknadneFakture.pdv.Dodavanje.class);
		unesi(dp, "pdv", 100);
		klikni(dp, "update");
		cekajZatvaranje(dp);
		zatvori(pdv);
		cekajDa(() -> ((PzDoubleField) polje(s, "txtNepokriveno")).getVal() == 0.0, "NEPOKRIVENO nije 0");
		klikni(s, "arhiva");
		zatvoriIzvestaj();
		cekajZatvaranje(s);

		// The original now carries storno amount 600; OT-1 drops from 600 to 100 and PR-1 keeps
		// 400.
		assertEquals(0, new BigDecimal("600").compareTo(zapisnikIzBaze(z.getIdDok()).getStornoIznos()));
		assertEquals(0, new BigDecimal("100").compareTo(fakturisano(ot1)));
		assertEquals(0, new BigDecimal("400").compareTo(fakturisano(pr1)));
		EntityManager em = PzEntityManager.getEm();
		try {
			// The storno document is the one whose original is this record; it has the storno
			// flag, one link and a PDV line of 100.
			Kalkulacija st = em.createQuery("SELECT s FROM Kalkulacija s WHERE s.original.idDok = :id", Kalkulacija.class).setParameter("id", z.getIdDok())
					.getSingleResult();
			assertEquals(1, st.getStorno());
			assertEquals(1, st.getKalkulacijazapisniks2().size());
			assertEquals(0, new BigDecimal("100").compareTo(st.getTaksakalkulacijas().get(0).getIznos()));
		} finally {
			em.close();
		}
		naEdt(() -> {
			((AbstractButton) polje(a, "rbtnStorno")).doClick();
			return null;
		});
		klikni(a, "trazi");
		cekajDa(() -> t.getRowCount() == 1, "Storno nije u pregledu storna");
	}

	/** Zapisnici koji su zatvarali otpremnicu; oznaka drugog dobavljaca ostaje neispravna. */
	@Test
	void kakoJeZatvaranaOtpremnica() throws Exception {
		zapisnik(true);
		PzDialogKakoZatvaranaOtpremnica d = otvori(PzDialogKakoZatvaranaOtpremnica.class);
		// PR-1 under supplier 600 leaves the document indicator invalid; under 500, OT-1 shows 600
		// closed and nothing open.
		unesi(d, "txtSfrDobavljaca", "600");
		unesi(d, "txtDokument", "PR-1");
		assertEquals(PzFieldIndikator.STATE_INVALID, ((PzFieldIndikator) polje(d, "indOznakaDokumenta")).getState());
		unesi(d, "txtSfrDobavljaca", "500");
		unesi(d, "txtDokument", "OT-1");
		assertEquals(600.0, ((PzDoubleField) polje(d, "txtZatvoreniIznos")).getVal());
		assertEquals(0.0, ((PzDoubleField) polje(d, "txtNezatvoreniIznos")).getVal());
		klikni(d, "trazi");
		PzTable t = polje(d, "table");
		cekajDa(() -> t.getRowCount() == 1, "Zapisnik nije prikazan");
		// The one record that closed OT-1 shows 1001 in the third column.
		assertEquals("1001", t.getValueAt(0, 2));
	}

	/** Zapisnik iz pretrazivaca (F2 stampa zapisnik sa otpremnicama), iznosi, NZK i otpremnice na njemu. */
	@Test
	void kojeSuOtpremniceNaZapisniku() throws Exception {
		zapisnik(true);
		PzDialogKojeOtpremniceNaNaknadnoj d = otvori(PzDialogKojeOtpremniceNaNaknadnoj.class);
		unesi(d, "txtSfrDobavljaca", "500");
		PzFieldImpl dok = polje(d, "txtDokument");
		// The picker opens modally from the lookup action; its picture report is closed before
		// Enter takes the row.
		SwingUtilities.invokeLater(() -> dok.getActionMap().get("pzSifarnik").actionPerformed(null));
		PzDialogUzmiDokument uzmi = cekaj(PzDialogUzmiDokument.class);
		klikni(uzmi, "slika");
		zatvoriIzvestaj();
		enter(polje(uzmi, "tblTabela"));
		cekajZatvaranje(uzmi);
		// The picked record shows amount 1200, PDV 200, debt 1200 and NZK 7, and the search lists
		// its two notes.
		assertEquals(1200.0, ((PzDoubleField) polje(d, "txtIznosZapisnika")).getVal());
		assertEquals(200.0, ((PzDoubleField) polje(d, "txtPdv")).getVal());
		assertEquals(1200.0, ((PzDoubleField) polje(d, "txtDug")).getVal());
		assertEquals("7", ((PzFieldImpl) polje(d, "txtNZK")).getText());
		klikni(d, "trazi");
		PzTable t = polje(d, "table");
		cekajDa(() -> t.getRowCount() == 2, "Otpremnice zapisnika nisu prikazane");
	}

	/** Nepokrivene otpremnice svih dobavljaca i jednog, zbir i stampa; stampa pre pretrage ne radi nista. */
	@Test
	void otpremniceNepokriveneFakturom() throws Exception {
		zapisnik(true);
		PzDialogOtpremniceNepokriveneFakturom d = otvori(PzDialogOtpremniceNepokriveneFakturom.class);
		// Printing before any search shows no message.
		klikni(d, "stampaj");
		Thread.sleep(300);
		assertNull(poruka());
		klikni(d, "prikazi");
		PzTable t = polje(d, "table");
		cekajDa(() -> t.getRowCount() == 1, "Nepokrivena otpremnica nije prikazana");
		// The only uncovered note belongs to supplier 600, with 700 not invoiced; supplier 500 has
		// none, so the total is 0.
		assertEquals("600", t.getValueAt(0, 1));
		assertEquals(700.0, ((PzDoubleField) polje(d, "txtUkupnoNefakturisano")).getVal());
		klikni(d, "stampaj");
		zatvoriIzvestaj();
		klikni(d, "konkretan_dobavljac");
		unesi(d, "sdob", "500");
		klikni(d, "prikazi");
		cekajDa(() -> t.getRowCount() == 0, "Dobavljac 500 nema nepokrivenih otpremnica");
		assertEquals(0.0, ((PzDoubleField) polje(d, "txtUkupnoNefakturisano")).getVal());
	}

	/** Izbor iz arhive po oznaci (zapisnici i storna), pregled za period po NZK i "Dalje" za datume. */
	@Test
	void izborIPregledIzArhive() throws Exception {
		zapisnik(true);
		Class<?>[] izbor = { PzDialogNaknadnaFakturaIzArhive.class, PzDialogStornoZapisnikaIzArhive.class };
		// The same search by label runs in both archive lookups: the record lookup finds it once,
		// the storno lookup finds nothing.
		for (int i = 0; i < 2; i++) {
			PzDialog d = otvori(izbor[i].asSubclass(PzDialog.class));
			klikni(d, "traziPoOznaci");
			unesi(d, "dokument", "1001");
			klikni(d, "trazi");
			String broj = i == 0 ? "1" : "0";
			cekajDa(() -> broj.equals(((JLabel) polje(d, "br")).getText()), "Broj dokumenata nije " + broj);
			assertEquals(1 - i, ((PzTable) polje(d, "table")).getRowCount());
			zatvori(d);
		}
		PregledNaknadnihFakturaPeriod p = otvori(PregledNaknadnihFakturaPeriod.class);
		klikni(p, "traziPoNZK");
		unesi(p, "nzk", "7");
		klikni(p, "trazi");
		cekajDa(() -> ((PzTable) polje(p, "table")).getRowCount() == 1, "Zapisnik nije nadjen po NZK");
		// Searched by NZK 7, the period review splits the 1200 total into 1000 closed through
		// notes and 200 PDV.
		assertEquals("1200.00", ((JLabel) polje(p, "jLabelSuma")).getText());
		assertEquals("1000.00", ((JLabel) polje(p, "jLabelSumaZatvaranja")).getText());
		assertEquals("200.00", ((JLabel) polje(p, "jLabelSumaPdv")).getText());
		zatvori(p);
		PzDialogPregledNaknadnihFaktura pd = otvori(PzDialogPregledNaknadnihFaktura.class);
		// A range from yesterday to today with Dalje opens the same review holding the record.
		unesi(pd, "pocetniDatum", PzDateUtility.add(PzDateUtility.getCurrentDate(), -1));
		unesi(pd, "krajnjiDatum", PzDateUtility.getCurrentDate());
		klikni(pd, "Dalje");
		PregledNaknadnihFakturaPeriod period = cekaj(PregledNaknadnihFakturaPeriod.class);
		assertEquals(1, ((PzTable) polje(period, "table")).getRowCount());
	}

	/** Pregledi kako je zatvarana otpremnica i koje su otpremnice na zapisniku, otvoreni iz drugog dijaloga (konstruktor sa dijalogom roditeljem) imaju polja i ucitavaju dokument. */
	@Test
	void kakoIKojeIzDrugogDijaloga() throws Exception {
		zapisnik(true);
		PzDialog roditelj = otvori(PzDialogNaknadnaFakturaIzArhive.class);
		// Each review is opened through the parent's showDialog, started later because it is
		// modal; both still load the document from supplier and code.
		SwingUtilities.invokeLater(() -> roditelj.showDialog(PzDialogKakoZatvaranaOtpremnica.class));
		PzDialogKakoZatvaranaOtpremnica k = cekaj(PzDialogKakoZatvaranaOtpremnica.class);
		unesi(k, "txtSfrDobavljaca", "500");
		unesi(k, "txtDokument", "OT-1");
		assertEquals(600.0, ((PzDoubleField) polje(k, "txtZatvoreniIznos")).getVal());
		zatvori(k);
		SwingUtilities.invokeLater(() -> roditelj.showDialog(PzDialogKojeOtpremniceNaNaknadnoj.class));
		PzDialogKojeOtpremniceNaNaknadnoj o = cekaj(PzDialogKojeOtpremniceNaNaknadnoj.class);
		unesi(o, "txtSfrDobavljaca", "500");
		unesi(o, "txtDokument", "1001");
		assertEquals(1200.0, ((PzDoubleField) polje(o, "txtIznosZapisnika")).getVal());
	}
}
