/*
 * Archives a shipment-note calculation that has one internal cost with base 50 attached, then
 * checks what the archive writes to the calculation, the stock and the price levelling. Setup
 * raises the line's selling price to 180 and sets the stock's average purchase price to 50. The
 * archive window must show 500.0 as the purchase total. Entering 500.40 as the amount then leaves
 * 0.40 stored as rounding.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.math.BigDecimal;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;

class PzDialogKalkulacijaArhiviranjeTest {

	@Test
	void arhivaPodizeStanjeINiveliše() throws Exception {
		Kalkulacija k = kalkulacija("V", "OTPREMNICA");
		k.getArtikalkalkulacijas().get(0).setProdCena(new BigDecimal("180.00"));
		TestDatabase.save(k);
		Stanje s = (Stanje) PzEntityManager.find(Stanje.class, new StanjePK("A1", rj));
		s.setProsNabCena(new BigDecimal("50"));
		TestDatabase.save(s);
		Trosak tr = new Trosak();
		tr.setKalkulacija(ucitaj(k.getIdDok()));
		tr.setKomitent(dobavljac);
		tr.setPodTip(Trosak.TIP_INTERNI);
		tr.setOznDokumenta("T-1");
		tr.setOsnovica(new BigDecimal("50"));
		EntityManager em = PzEntityManager.getEm();
		em.getTransaction().begin();
		// The cost is saved in its own transaction on a separate EntityManager, which is committed
		// and closed before the dialog is opened, so the dialog sees it.
		PzDokumentManager.getInstance().snimiDokument(tr, true, null, em);
		em.getTransaction().commit();
		em.close();

		PzDialogKalkulacija dk = izListe();
		// The list table is taken before archiving so its row count can be checked after the
		// dialog closes.
		PzTable lista = polje(dk, "tableKalk");
		klikni(dk, "arhiva");
		PzDialogKalkulacijaArhiviranje a = cekaj(PzDialogKalkulacijaArhiviranje.class);
		assertEquals(500.0, naEdt(() -> ((PzDoubleField) polje(a, "dfNabavna")).getVal()));
		naEdt(() -> {
			((PzDoubleField) polje(a, "dfIznos")).setVal(500.40);
			return null;
		});
		klikni(a, "arhiva");
		zatvoriIzvestaj();
		zatvoriIzvestaj();
		cekajZatvaranje(dk);
		assertEquals(0, lista.getRowCount());

		Kalkulacija arh = ucitaj(k.getIdDok());
		assertEquals(1, arh.getArhiviran());
		assertEquals(1, arh.getDokument().getKepu());
		assertEquals(0, new BigDecimal("0.40").compareTo(arh.getZaokruzenje()));
		// The attached cost is archived together with the calculation.
		assertEquals(1, arh.getTrosaks().get(0).getArhiviran());
		Artikalkalkulacija ak = arh.getArtikalkalkulacijas().get(0);
		assertEquals(110.0, ak.getNabCena(), 0.01);
		s = (Stanje) PzEntityManager.find(Stanje.class, new StanjePK("A1", rj));
		assertEquals(15.0, s.getKolicina());
		// Weighted average: the 10 units held at 50 are combined with the 5 received at the line's
		// new purchase price, so with 110 it is (500 + 550) / 15 = 70.
		assertEquals((10 * 50 + 5 * ak.getNabCena()) / 15, s.getProsNabCena().doubleValue(), 0.01);
		assertEquals(180.0, s.getProdCena());
		// getSingleResult fails unless exactly one Nivelacija exists.
		Nivelacija n = PzEntityManager.getEm().createQuery("SELECT n FROM Nivelacija n", Nivelacija.class).getSingleResult();
		assertNotNull(n);
		assertEquals(0, new BigDecimal("300.00").compareTo(n.getIznos()));
	}
}
