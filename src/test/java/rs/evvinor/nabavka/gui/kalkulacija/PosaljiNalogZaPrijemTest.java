/*
 * Drives the order-for-receipt flow from an open calculation dialog. It opens the sending window,
 * presses send and waits for that window to close. It then reads the stored orders with its own
 * EntityManager and expects exactly one order with status 0 and one line of quantity 5.0. A second
 * press of the same button must then give the message that an order was already issued.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.util.List;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Nalogprijem;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;

class PosaljiNalogZaPrijemTest {

	@Test
	void jedanNalogSaStavkama() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		PzDialogKalkulacija dk = otvori(k);
		klikni(dk, "nalog");
		PosaljiNalogZaPrijem n = cekaj(PosaljiNalogZaPrijem.class);
		klikni(n, "posalji");
		cekajZatvaranje(n);

		EntityManager em = PzEntityManager.getEm();
		try {
			List<Nalogprijem> nalozi = em.createQuery("SELECT n FROM Nalogprijem n WHERE n.dokument.idDok = :id", Nalogprijem.class)
					.setParameter("id", k.getIdDok()).getResultList();
			assertEquals(1, nalozi.size());
			assertEquals(0, nalozi.get(0).getStatus());
			assertEquals(1, nalozi.get(0).getArtikalnalogprijems().size());
			assertEquals(5.0, nalozi.get(0).getArtikalnalogprijems().get(0).getKolicina());
		} finally {
			// Closed in finally so that a failed assertion does not leave the EntityManager open.
			em.close();
		}
		klikni(dk, "nalog");
		assertTrue(potvrdi().startsWith("Već je izdat jedan nalog"));
		// naEdt takes a lambda that returns a value, so dispose is followed by return null.
		naEdt(() -> {
			dk.dispose();
			return null;
		});
	}
}
