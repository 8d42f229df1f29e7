/*
 * Round-trips one Kalkulacija through PzTable against the test database. Inserting with true
 * persists the document and adds it to the backing list. A native scrollable query then reads it
 * back into a PzScrollableTable that has a summed expression field. Removing the selected row
 * takes the document out of both the list and the database.
 */
package rs.evvinor.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.fields.PzCalculatedField;

class PzTableBazaTest {

	@Test
	void insertSavesDocumentReadAndRemove() throws Exception {
		TestDatabase.recreate();
		PzApplication.create();
		Kalkulacija k = new Kalkulacija();
		k.setTip(TipDokumentConfig.get().KALKULACIJA);
		k.setPodTip(TipDokumentConfig.get().OTPREMNICA);
		k.setKomitent(TestDatabase.komitent("100", true));
		k.setRadnajedinica(TestDatabase.radnaJedinica("R1", "V"));
		k.setOznDokumenta("OTP-1");
		k.setIznos(new BigDecimal("100.50"));
		Vector<Kalkulacija> list = new Vector<>();
		PzTable table = new PzTable(list, Kalkulacija.class);

		// Insert with true is expected to store the document, assign its id and add the same
		// object to the list.
		assertTrue(table.insert(k, true));
		assertNotNull(k.getIdDok());
		assertSame(k, list.get(0));
		EntityManager em = PzEntityManager.getEm();
		try {
			Kalkulacija saved = em.find(Kalkulacija.class, k.getIdDok());
			// The stored document's userKraj is expected to be the "admin" user.
			assertEquals("admin", saved.getUserKraj().getPzusername());

			Query q = em.createNativeQuery("SELECT k.iddok, k.oznDokumenta, k.iznos FROM Kalkulacija k");
			// This EclipseLink hint makes getSingleResult return a ScrollableCursor over the rows
			// instead of a single value.
			q.setHint("eclipselink.cursor.scrollable", "True");
			ScrollableCursor cursor = (ScrollableCursor) q.getSingleResult();
			PzScrollableTable scrollable = new PzScrollableTable();
			// The field is created before read, so it is computed from the rows read. "$2$" is the
			// zero-based column index 2, iznos, which gives 100.5.
			PzCalculatedField sum = scrollable.createExpresionField("$2$");
			scrollable.read(cursor, new String[] { "iddok", "Dokument", "Iznos" });
			assertEquals(1, cursor.size());
			// The cursor is closed only after its size has been checked; the rows are already in
			// the table model by then.
			cursor.close();
			assertEquals(1, scrollable.getRowCount());
			assertEquals(k.getIdDok(), scrollable.getModel().getValueAt(0, 0));
			assertEquals("OTP-1", scrollable.getModel().getValueAt(0, 1));
			assertEquals(100.5, sum.getVal(), 0.001);
		} finally {
			em.close();
		}

		// removeSelectedEntity acts on the selected row, so the only row is selected first. With
		// true as its second argument, the document is expected to be deleted from the database as
		// well.
		table.setRowSelectionInterval(0, 0);
		assertTrue(table.removeSelectedEntity(false, true));
		assertTrue(list.isEmpty());
		assertNull(PzEntityManager.find(Kalkulacija.class, k.getIdDok()));
	}
}
