/*
 * Runs ordered tests against one archived retail calculation k and one archive dialog d. Both are
 * created once in arhiva and shared as static state. Tests 1 to 4 drive d, and test 4 closes it,
 * so later tests open their own dialogs. Test 7 returns k to preparation, so it has to stay last.
 * Database checks go through short-lived entity managers, and dialog fields are reached by name
 * through polje.
 */
package rs.evvinor.nabavka.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static rs.evvinor.nabavka.gui.ArhivaGui.*;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.persistence.EntityManager;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.nabavka.gui.korekcije.UzmiDokument;
import rs.evvinor.nabavka.gui.pregledKalkulacija.PregledKalkulacijaPeriod;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.util.PzDateUtility;

/** Arhiva kalkulacija maloprodajne ('E') jedinice: 5 kom po nabavnoj 100, prodajnoj 150, PDV 20%. */
@TestMethodOrder(OrderAnnotation.class)
class PzDialogKalkArhivaTest {
	/**
	 * The archived calculation that every test searches for, compares with or changes.
	 */
	private static Kalkulacija k;
	private static PzDialogKalkArhiva d;

	@BeforeAll
	static void arhiva() throws Exception {
		k = arhivirana("E", "FAKTURA");
		d = izStabla(PzDialogKalkArhiva.class, true);
	}

	/**
	 * Counts k's tax rows of type UK or U. Test 1 expects two while k is archived, and test 7
	 * expects none after k is returned to preparation.
	 */
	private static long porezaUkU() {
		EntityManager em = PzEntityManager.getEm();
		try {
			return em.createQuery("SELECT COUNT(t) FROM Taksakalkulacija t WHERE t.id.idDok=:id AND t.tip IN ('UK','U')", Long.class)
					.setParameter("id", k.getIdDok()).getSingleResult();
		} finally {
			em.close();
		}
	}

	@Test
	@Order(1)
	void poBrojuIKomitentuSaPdvMaloprodaje() throws Exception {
		assertEquals(2, porezaUkU());
		// Radio index 1, supplier 500 and k's number narrow the search, so exactly one document
		// should match.
		naEdt(() -> {
			((PzRadioGroup<?>) polje(d, "rgrKomitent")).setSelectedIndex(1);
			((JTextField) polje(d, "sfrKomitenta")).setText("500");
			((JTextField) polje(d, "brKalk")).setText(String.valueOf(k.getrBroj()));
			return null;
		});
		klikni(d, "trazi");
		// The search runs after klikni returns, so the count label is polled instead of read at
		// once.
		cekajDa(() -> "1".equals(((JLabel) polje(d, "brDok")).getText()), "Broj dokumenata nije 1");
		JTable t = polje(d, "table");
		// ukalkulisani PDV 750 x 20/120, izracunati PDV 500 x 20/100
		assertEquals(125.0, naEdt(() -> ((Number) t.getModel().getValueAt(0, 9)).doubleValue()));
		assertEquals(100.0, naEdt(() -> ((Number) t.getModel().getValueAt(0, 11)).doubleValue()));
		// With one document found, the total fields equal that row: 125 included VAT and 500
		// invoice value.
		assertEquals(125.0, naEdt(() -> ((PzDoubleField) polje(d, "ukalkPdv")).getVal()));
		assertEquals(500.0, naEdt(() -> ((PzDoubleField) polje(d, "vrednostFaktura")).getVal()));
	}

	@Test
	@Order(2)
	void stampaListe() throws Exception {
		// Print preparation opens a report viewer, which zatvoriIzvestaj waits for and disposes,
		// so the next test starts with no report open.
		klikni(d, "priprema_za_stampu");
		zatvoriIzvestaj();
	}

	@Test
	@Order(3)
	void slikaDokumenta() throws Exception {
		klikni(d, "slika");
		zatvoriIzvestaj();
	}

	@Test
	@Order(4)
	void upitUNzk() throws Exception {
		// k has no posting order, so the query answers with a message. d is closed afterwards and
		// no later test uses it.
		klikni(d, "nzk");
		assertEquals("Dokument nije proknjižen.", potvrdi());
		zatvori(d);
	}

	@Test
	@Order(5)
	void izborIzArhive() throws Exception {
		// getKalkulacijaIzArhive blocks until a choice is made, so it runs later on the event
		// thread and hands its result over through the future. This leaves the test thread free to
		// answer the unit picker and the archive list.
		PzDialog vrh = vrh();
		CompletableFuture<Kalkulacija> izabrana = new CompletableFuture<Kalkulacija>();
		SwingUtilities.invokeLater(() -> izabrana.complete(PzDialogKalkArhiva.getKalkulacijaIzArhive(vrh)));
		izaberiRJ();
		PzDialogKalkArhiva p = cekaj(PzDialogKalkArhiva.class);
		klikni(p, "trazi");
		cekajDa(() -> "1".equals(((JLabel) polje(p, "brDok")).getText()), "Broj dokumenata nije 1");
		// Enter on the found row is the selection; get waits at most 5 seconds for the chosen
		// calculation.
		enter(polje(p, "table"));
		assertEquals(k.getIdDok(), izabrana.get(5, TimeUnit.SECONDS).getIdDok());
		zatvori(vrh);
	}

	@Test
	@Order(6)
	void pregledZaJedinicuIPeriod() throws Exception {
		// The period from the first day of the current year to today covers k.
		PzDialogPregledKalkulacija pk = izStabla(PzDialogPregledKalkulacija.class, true);
		naEdt(() -> {
			((PzDateField) polje(pk, "pocetniDatum")).setVal(PzDateUtility.getFirstDayOfCurrentYear());
			((PzDateField) polje(pk, "krajnjiDatum")).setVal(PzDateUtility.getCurrentDate());
			return null;
		});
		klikni(pk, "Dalje");
		PregledKalkulacijaPeriod p = cekaj(PregledKalkulacijaPeriod.class);
		assertEquals(1, naEdt(() -> ((JTable) polje(p, "table")).getRowCount()));
		// Value 500.00 and included VAT 125.00 belong to the only calculation in the period.
		assertEquals("500.00", naEdt(() -> ((JLabel) polje(p, "jLabelSuma")).getText()));
		assertEquals("125.00", naEdt(() -> ((JLabel) polje(p, "jLabel6")).getText()));
		klikni(p, "traziPoBrKalkulacije");
		naEdt(() -> {
			((JTextField) polje(p, "kalkulacija")).setText(String.valueOf(k.getrBroj() + 1));
			return null;
		});
		klikni(p, "trazi");
		cekajDa(() -> ((JTable) polje(p, "table")).getRowCount() == 0, "Traži ne suzava po broju kalkulacije");
		zatvori(p);
		zatvori(pk);
	}

	@Test
	@Order(7)
	void vracanjeUPripremuPoOznaciIzListe() throws Exception {
		PzDialogVratiKalkulacijuUPripremu v = izStabla(PzDialogVratiKalkulacijuUPripremu.class, true);
		JTextField broj = polje(v, "tfBrojKalkulacije");
		naEdt(() -> {
			broj.setText("99");
			return null;
		});
		// The verifier runs later on the event thread because it shows a modal message, which
		// potvrdi reads and closes. Number 99 is not found.
		SwingUtilities.invokeLater(() -> broj.getInputVerifier().verify(broj));
		assertEquals("Traženi broj kalkulacije NIJE PRONAĐEN!!!", potvrdi());
		JTextField oznaka = polje(v, "tfOznakaDokumenta");
		naEdt(() -> {
			((PzRadioGroup<?>) polje(v, "panelRBs")).setSelectedIndex(1);
			((JTextField) polje(v, "tfSifraDobavljaca")).setText("500");
			return null;
		});
		// With supplier 500 chosen, verifying the document mark opens the UzmiDokument list. Enter
		// there fills both the number and the mark F-1.
		SwingUtilities.invokeLater(() -> oznaka.getInputVerifier().verify(oznaka));
		UzmiDokument u = cekaj(UzmiDokument.class);
		enter(polje(u, "tblTabela"));
		cekajDa(() -> String.valueOf(k.getrBroj()).equals(broj.getText()), "Kalkulacija nije izabrana iz liste");
		assertEquals("F-1", naEdt(oznaka::getText));
		// oznaka bez kalkulacije posle uspesnog izbora: Potvrdi ne sme da vrati ranije nadjenu
		naEdt(() -> {
			oznaka.setText("X-9");
			return null;
		});
		SwingUtilities.invokeLater(() -> oznaka.getInputVerifier().verify(oznaka));
		assertEquals("Traženi broj kalkulacije NIJE PRONAĐEN!!!", potvrdi());
		// Confirming after the failed X-9 lookup must leave k archived (flag 1), whatever message
		// appears.
		klikni(v, "potvrdi");
		potvrdi();
		assertEquals(1, ucitaj(k.getIdDok()).getArhiviran());
		naEdt(() -> {
			oznaka.setText("F-1");
			// F-1 is found, so the verifier shows no message and can run directly on the event
			// thread through naEdt.
			return oznaka.getInputVerifier().verify(oznaka);
		});
		klikni(v, "potvrdi");
		assertEquals("Kalkulacija broj " + k.getrBroj() + " je vraćena u pripremu.", potvrdi());
		// After the return to preparation, the flag is 0, no UK/U tax rows remain and the stock of
		// A1 at unit rj is 10.
		assertEquals(0, ucitaj(k.getIdDok()).getArhiviran());
		assertEquals(0, porezaUkU());
		EntityManager em = PzEntityManager.getEm();
		try {
			assertEquals(10.0, em.find(Stanje.class, new StanjePK("A1", rj)).getKolicina());
		} finally {
			em.close();
		}
	}
}
