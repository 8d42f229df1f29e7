/*
 * Adds two supplier costs to a calculation through the costs window, the first with a tax of 20
 * set in the tax dialog. It then checks the cost total the calculation dialog shows once the costs
 * window is disposed. With bases 100 and 10 and exempt parts 5 and 0, that total is 100 + 5 + 10 =
 * 115. The first stored cost holds 100 + 5 + 20 = 125 and has one tax line.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.nabavka.gui.kalkulacija.troskovi.PzDialogPorezTroskovi;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;

class PzDialogTroskoviTest {

	/** Novi trošak dobavljača, šifra upisana u polje i proverena pri napuštanju; snimljen. */
	private static void noviTrosak(PzDialogTroskovi t, String dokument, double osnovica, double oslobodjeno) throws Exception {
		klikni(t, "novi");
		// The form counts as open once its base field is enabled.
		cekajDa(() -> ((PzDoubleField) polje(t, "osnovica")).isEnabled(), "Forma troška nije otvorena");
		assertTrue(ostavi(polje(t, "sfrKomitent"), dobavljac.getSfrKomitent()).get(5, TimeUnit.SECONDS));
		naEdt(() -> {
			((PzTextField) polje(t, "brDokumenta")).setVal(dokument);
			((PzDoubleField) polje(t, "osnovica")).setVal(osnovica);
			((PzDoubleField) polje(t, "oslobodjeno")).setVal(oslobodjeno);
			return null;
		});
		klikni(t, "snimi");
		// The cost counts as saved once the window's trosak has an id.
		cekajDa(() -> ((Trosak) polje(t, "trosak")).getIdDok() != null, "Trošak " + dokument + " nije snimljen");
	}

	@Test
	void trosakSaPorezomSeSnimaISabira() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		PzDialogKalkulacija dk = otvori(k);
		klikni(dk, "troskovi");
		PzDialogTroskovi t = cekaj(PzDialogTroskovi.class);
		noviTrosak(t, "T-1", 100.0, 5.0);
		naEdt(() -> {
			// The tariff is set on the costs window before its tax dialog is opened.
			t.setEntity(tarifa, polje(t, "tarifa"));
			return null;
		});
		klikni(t, "porez");
		PzDialogPorezTroskovi p = cekaj(PzDialogPorezTroskovi.class);
		naEdt(() -> {
			((PzDoubleField) polje(p, "iznos")).setVal(20.0);
			return null;
		});
		klikni(p, "Potvrdi");
		cekajZatvaranje(p);

		// Drugi trošak istog dobavljača: polje ispražnjeno za novi trošak ponovo traži uneti komitent.
		noviTrosak(t, "T-2", 10.0, 0.0);
		naEdt(() -> {
			t.dispose();
			return null;
		});
		// The total is polled after the costs window is disposed, since the calculation dialog's
		// value is read only then.
		cekajDa(() -> dk.getTrosak() == 115.0, "Troškovi kalkulacije nisu preračunati");

		Kalkulacija sacuvana = ucitaj(k.getIdDok());
		assertEquals(2, sacuvana.getTrosaks().size());
		Trosak tr = sacuvana.getTrosaks().get(0);
		assertEquals("TROSAK", tr.getTip());
		assertEquals(Trosak.TIP_INTERNI, tr.getPodTip());
		assertEquals(0, new BigDecimal("125").compareTo(tr.getIznos()));
		assertEquals(1, tr.getTaksakalkulacijas().size());
		// The tax line is keyed to the cost's own document id, not to the calculation's.
		assertEquals(tr.getIdDok().intValue(), tr.getTaksakalkulacijas().get(0).getId().getIdDok());
		naEdt(() -> {
			dk.dispose();
			return null;
		});
	}
}
