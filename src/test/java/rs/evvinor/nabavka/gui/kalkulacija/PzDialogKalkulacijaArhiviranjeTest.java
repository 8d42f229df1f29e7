package rs.evvinor.nabavka.gui.kalkulacija;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.math.BigDecimal;

import javax.persistence.EntityManager;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.swing.fields.PzDoubleField;

class PzDialogKalkulacijaArhiviranjeTest {

	@Test
	void arhiviraSaIspravljenimIznosom() throws Exception {
		Kalkulacija k = kalkulacija("V", "OTPREMNICA");
		PzDialogKalkulacija dk = otvori(k);
		klikni(dk, "arhiva");
		PzDialogKalkulacijaArhiviranje a = cekaj(PzDialogKalkulacijaArhiviranje.class);
		assertEquals(500.0, naEdt(() -> ((PzDoubleField) polje(a, "dfNabavna")).getVal()));
		naEdt(() -> {
			((PzDoubleField) polje(a, "dfIznos")).setVal(500.40);
			return null;
		});
		klikni(a, "arhiva");
		zatvoriIzvestaj();
		cekajZatvaranje(dk);

		Kalkulacija arh = ucitaj(k.getIdDok());
		assertEquals(1, arh.getArhiviran());
		assertEquals(0, new BigDecimal("500.40").compareTo(arh.getIznos()));
		assertEquals(0, new BigDecimal("0.40").compareTo(arh.getZaokruzenje()));
		EntityManager em = PzEntityManager.getEm();
		try {
			assertEquals(15.0, em.find(Stanje.class, new StanjePK("A1", rj)).getKolicina());
		} finally {
			em.close();
		}
	}
}
