package rs.evvinor.nabavka.gui.kalkulacija;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.nabavka.gui.kalkulacija.troskovi.PzDialogPorezTroskovi;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;

class PzDialogTroskoviTest {

	@Test
	void trosakSaPorezomSeSnimaISabira() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		PzDialogKalkulacija dk = otvori(k);
		klikni(dk, "troskovi");
		PzDialogTroskovi t = cekaj(PzDialogTroskovi.class);
		klikni(t, "novi");
		cekajDa(() -> ((PzDoubleField) polje(t, "osnovica")).isEnabled(), "Forma troška nije otvorena");
		naEdt(() -> {
			t.setEntity(dobavljac, polje(t, "sfrKomitent"));
			((PzTextField) polje(t, "brDokumenta")).setVal("T-1");
			((PzDoubleField) polje(t, "osnovica")).setVal(100.0);
			((PzDoubleField) polje(t, "oslobodjeno")).setVal(5.0);
			return null;
		});
		klikni(t, "snimi");
		cekajDa(() -> ((Trosak) polje(t, "trosak")).getIdDok() != null, "Trošak nije snimljen");
		naEdt(() -> {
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
		naEdt(() -> {
			t.dispose();
			return null;
		});
		cekajDa(() -> dk.getTrosak() == 105.0, "Troškovi kalkulacije nisu preračunati");

		Kalkulacija sacuvana = ucitaj(k.getIdDok());
		assertEquals(1, sacuvana.getTrosaks().size());
		Trosak tr = sacuvana.getTrosaks().get(0);
		assertEquals("TROSAK", tr.getTip());
		assertEquals(Trosak.TIP_INTERNI, tr.getPodTip());
		assertEquals(0, new BigDecimal("125").compareTo(tr.getIznos()));
		assertEquals(1, tr.getTaksakalkulacijas().size());
		assertEquals(tr.getIdDok().intValue(), tr.getTaksakalkulacijas().get(0).getId().getIdDok());
		naEdt(() -> {
			dk.dispose();
			return null;
		});
	}
}
