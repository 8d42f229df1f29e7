/*
 * Checks that deleting a calculation from the list of calculations in preparation is refused while
 * a receipt order for its document has status 1, and allowed once that status is 0. The order is
 * saved directly through TestDatabase. The list is opened again after each change so it reads
 * fresh data. Success is shown by the table emptying and by neither the Kalkulacija nor its
 * Dokument being found by id any more.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Nalogprijem;
import rs.evvinor.nabavka.gui.PzDialogDokumenti;
import rs.evvinor.swing.PzTable;

class PzDialogDokumentiTest {

	@Test
	void brisanjeOdbijenoKadJePakovanjePocelo() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		Nalogprijem n = new Nalogprijem();
		n.setDokument(k.getDokument());
		n.setStatus(1);
		n = TestDatabase.save(n);
		PzDialogDokumenti l = lista();
		assertEquals("Kalkulacije u pripremi za korisnika Administrator", l.getTitle());
		assertEquals(0, ((PzTable) polje(l, "table")).getSelectedRow());
		klikni(l, "delete");
		assertEquals("Ne možete obrisati kalkulaciju jer je pakovanje robe otpočelo!", potvrdi());

		n.setStatus(0);
		TestDatabase.save(n);
		PzDialogDokumenti l2 = lista();
		PzTable t = polje(l2, "table");
		assertEquals(1, t.getRowCount());
		klikni(l2, "delete");
		potvrdi();
		// The row count is polled instead of asserted at once, so the check waits for the delete
		// to reach the table.
		cekajDa(() -> t.getRowCount() == 0, "Red nije uklonjen");
		assertNull(PzEntityManager.find(Kalkulacija.class, k.getIdDok()));
		assertNull(PzEntityManager.find(Dokument.class, k.getIdDok()));
	}
}
