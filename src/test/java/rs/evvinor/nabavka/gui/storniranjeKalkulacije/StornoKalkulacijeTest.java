/*
 * Runs four tests in a fixed order against one calculation archived once in @BeforeAll, and each
 * test relies on what the previous one left. A partial storno of 2 pieces is made from the
 * archive, found again by number, deleted, and then replaced by a full storno. After every step,
 * proveri checks the original's storno amount, the number of stornos pointing at it and the A1
 * stock.
 */
package rs.evvinor.nabavka.gui.storniranjeKalkulacije;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static rs.evvinor.nabavka.gui.ArhivaGui.*;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.nabavka.gui.PzDialogBrisanjeStornoKalkulacija;
import rs.evvinor.nabavka.gui.PzDialogKalkArhiva;
import rs.evvinor.nabavka.gui.PzDialogStorniranjeKalkulacije;
import rs.evvinor.nabavka.gui.PzDialogStornoKalkArhiva;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;

/** Storno arhivirane kalkulacije ('V' jedinica, 5 kom po 100, na stanju 15 posle arhiviranja) i brisanje storna. */
@TestMethodOrder(OrderAnnotation.class)
class StornoKalkulacijeTest {
	/**
	 * Shared by all tests and never reloaded; only its id and number are read.
	 */
	private static Kalkulacija k;

	@BeforeAll
	static void arhiva() throws Exception {
		k = arhivirana("V", "FAKTURA");
	}

	/**
	 * The report shown after archiving must be closed before the storno dialog closes.
	 */
	private static void storniraj(StornoKalkulacije s, String razlog) throws Exception {
		naEdt(() -> {
			((PzTextAreaPanel) polje(s, "razlog")).getArea().setText(razlog);
			return null;
		});
		klikni(s, "arhiva");
		zatvoriIzvestaj();
		cekajZatvaranje(s);
	}

	/**
	 * Stornos are found through their link to the original, so stornos of other documents are not
	 * counted.
	 */
	private static List<Kalkulacija> storna(EntityManager em) {
		return em.createQuery("SELECT s FROM Kalkulacija s WHERE s.original.idDok = :id", Kalkulacija.class).setParameter("id", k.getIdDok())
				.getResultList();
	}

	/**
	 * compareTo ignores scale, so a stored 200.00 matches 200. rj is the RJ from KalkulacijaGui.
	 */
	private static void proveri(double stornoIznos, int brojStorna, double stanje) {
		EntityManager em = PzEntityManager.getEm();
		try {
			assertEquals(0, BigDecimal.valueOf(stornoIznos).compareTo(em.find(Kalkulacija.class, k.getIdDok()).getStornoIznos()));
			assertEquals(brojStorna, storna(em).size());
			assertEquals(stanje, em.find(Stanje.class, new StanjePK("A1", rj)).getKolicina());
		} finally {
			em.close();
		}
	}

	@Test
	@Order(1)
	void delimicanStornoIzArhiveF10() throws Exception {
		PzDialogKalkArhiva d = izStabla(PzDialogKalkArhiva.class, true);
		klikni(d, "trazi");
		cekajDa(() -> "1".equals(((JLabel) polje(d, "brDok")).getText()), "Broj dokumenata nije 1");
		klikni(d, "storniraj");
		StornoKalkulacije s = cekaj(StornoKalkulacije.class);
		klikni(s, "kolicina");
		Kolicina kol = cekaj(Kolicina.class);
		// 2 of the 5 pieces at 100 give 200 for the checked lines.
		naEdt(() -> {
			((PzDoubleField) polje(kol, "kolicina")).setVal(2.0);
			return null;
		});
		klikni(kol, "Potvrdi");
		cekajZatvaranje(kol);
		cekajDa(() -> ((PzDoubleField) polje(s, "dfNabavna")).getVal() == 200.0, "Zbir čekiranih stavki nije 200");
		storniraj(s, "Povrat robe");
		// Stock drops from 15 to 13, and exactly one storno exists.
		proveri(200, 1, 13);
		EntityManager em = PzEntityManager.getEm();
		try {
			Kalkulacija st = storna(em).get(0);
			assertEquals(1, st.getArhiviran());
			// The storno carries the original's number.
			assertEquals(k.getrBroj(), st.getrBroj());
			assertEquals("Povrat robe", st.getPoruka());
			assertEquals(2.0, st.getArtikalkalkulacijas().get(0).getKolicina());
		} finally {
			em.close();
		}
		// Index 1 switches the list to stornos, and storniranje of a storno is refused.
		naEdt(() -> {
			((PzRadioGroup<?>) polje(d, "pzButtonPanel1")).setSelectedIndex(1);
			return null;
		});
		klikni(d, "trazi");
		cekajDa(() -> "1".equals(((JLabel) polje(d, "brDok")).getText()), "Storno nije u listi");
		klikni(d, "storniraj");
		assertEquals("Storno dokument! Storniranje nije moguće!", potvrdi());
		zatvori(d);
	}

	@Test
	@Order(2)
	void stornoKalkulacijeIzArhivePoBroju() throws Exception {
		PzDialogStornoKalkArhiva d = izStabla(PzDialogStornoKalkArhiva.class, true);
		klikni(d, "trazikalkulaciju");
		naEdt(() -> {
			((JTextField) polje(d, "brKalk")).setText(String.valueOf(k.getrBroj()));
			return null;
		});
		klikni(d, "trazi");
		cekajDa(() -> ((JTable) polje(d, "table")).getRowCount() == 1, "Storno nije nađen");
		assertEquals("F-1", naEdt(() -> ((JTable) polje(d, "table")).getValueAt(0, 2)));
		zatvori(d);
	}

	@Test
	@Order(3)
	void brisanjeStornaVracaStanje() throws Exception {
		// A fixed invoice date is written into the storno, so the delete list can be checked to
		// show it in column 5.
		Date datFakture = Date.valueOf("2020-01-15");
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			em.createQuery("UPDATE Kalkulacija s SET s.datFakture = :d WHERE s.storno = 1").setParameter("d", datFakture).executeUpdate();
			em.getTransaction().commit();
		} finally {
			em.close();
		}
		PzDialogBrisanjeStornoKalkulacija d = izStabla(PzDialogBrisanjeStornoKalkulacija.class, true);
		PzTable t = polje(d, "tabelaStornoKalkulacije");
		assertEquals(datFakture.getTime(), naEdt(() -> ((java.util.Date) t.getValueAt(0, 5)).getTime()));
		naEdt(() -> {
			t.setRowSelectionInterval(0, 0);
			return null;
		});
		klikni(d, "brisi");
		assertEquals("Da li ste sigurni?", potvrdi());
		cekajDa(() -> t.getRowCount() == 0, "Storno nije obrisan iz liste");
		// Deleting the storno resets the storno amount to 0 and returns the 2 pieces, bringing
		// stock back to 15.
		proveri(0, 0, 15);
		zatvori(d);
	}

	@Test
	@Order(4)
	void kompletanStornoPoBroju() throws Exception {
		PzDialogStorniranjeKalkulacije d = izStabla(PzDialogStorniranjeKalkulacije.class, true);
		naEdt(() -> {
			((JTextField) polje(d, "brFakture")).setText(String.valueOf(k.getrBroj()));
			return null;
		});
		klikni(d, "Dalje");
		StornoKalkulacije s = cekaj(StornoKalkulacije.class);
		// With all 5 pieces at 100 the full storno is 500. That leaves stock 10 and one storno,
		// since the earlier one was deleted.
		assertEquals(500.0, naEdt(() -> ((PzDoubleField) polje(s, "dfNabavna")).getVal()));
		storniraj(s, "Kompletan storno");
		proveri(500, 1, 10);
		zatvori(d);
	}
}
