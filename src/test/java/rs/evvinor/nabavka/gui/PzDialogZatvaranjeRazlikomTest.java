/*
 * Closes an archived delivery note by a price difference. The note's row is selected in the
 * closing dialog, an amount above the remaining one is refused, 20 is accepted, and archiving
 * stores the result. The database must then hold one income/expense row of 20 marked F-1 and a
 * storno amount of 20 on the calculation.
 */
package rs.evvinor.nabavka.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static rs.evvinor.nabavka.gui.ArhivaGui.*;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.PrihodRashod;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.util.PzDateUtility;

class PzDialogZatvaranjeRazlikomTest {

	@Test
	void zatvaraOtpremnicuRazlikomUCeni() throws Exception {
		Kalkulacija k = arhivirana("V", "OTPREMNICA");
		PzDialogZatvaranjeRazlikom z = izStabla(PzDialogZatvaranjeRazlikom.class, false);
		PzTable t = polje(z, "table");
		// Exactly one open note is listed, so row 0 is that note.
		assertEquals(1, naEdt(t::getRowCount));
		naEdt(() -> {
			t.setRowSelectionInterval(0, 0);
			((PzDateField) polje(z, "datum")).setVal(PzDateUtility.getCurrentDate());
			return null;
		});
		klikni(z, "Selektovanje");
		PzDialogSelektovanje s = cekaj(PzDialogSelektovanje.class);
		PzDoubleField iznos = polje(s, "txtZatvaranje");
		naEdt(() -> {
			iznos.setVal(600.0);
			return null;
		});
		klikni(s, "ok");
		// 600 is refused as larger than what remains open, and the selection dialog stays up so
		// the amount can be changed.
		assertEquals("Uneti iznos je veći od preostalog iznosa!", potvrdi());
		naEdt(() -> {
			iznos.setVal(20.0);
			return null;
		});
		klikni(s, "ok");
		cekajZatvaranje(s);
		klikni(z, "arhiviraj");
		// Archiving shows a report, which must be closed before the closing dialog goes away.
		zatvoriIzvestaj();
		cekajZatvaranje(z);

		EntityManager em = PzEntityManager.getEm();
		try {
			List<PrihodRashod> pr = em.createQuery("SELECT p FROM PrihodRashod p", PrihodRashod.class).getResultList();
			assertEquals(1, pr.size());
			// compareTo ignores scale, so a stored 20.00 equals 20.
			assertEquals(0, new BigDecimal("20").compareTo(pr.get(0).getIznos()));
			assertEquals("F-1", pr.get(0).getOznDokumenta());
			assertEquals(0, new BigDecimal("20").compareTo(em.find(Kalkulacija.class, k.getIdDok()).getStornoIznos()));
		} finally {
			em.close();
		}
	}
}
