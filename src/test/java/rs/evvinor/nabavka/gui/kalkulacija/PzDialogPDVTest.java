/*
 * Checks that VAT entered for a calculation of kind E unlocks its item table and that deleting it
 * locks the table again. The VAT add form is filled with tarifa, base 1000 and VAT 200. The
 * calculation dialog must then report 200 with one stored Taksakalkulacija, and 0 with none after
 * deletion. Both windows are disposed at the end.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import org.junit.jupiter.api.Test;

import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.nabavka.gui.kalkulacija.pdv.Dodavanje;
import rs.evvinor.swing.fields.PzDoubleField;

class PzDialogPDVTest {

	@Test
	void pdvSeSnimaIOtkljucavaStavke() throws Exception {
		Kalkulacija k = kalkulacija("E", "FAKTURA");
		PzDialogKalkulacija dk = otvori(k);
		// Before any VAT is entered the item table must be disabled.
		cekajDa(() -> !dk.getTable().isEnabled(), "Stavke su otključane bez PDV-a");
		klikni(dk, "PzDialogPDV");
		PzDialogPDV pdv = cekaj(PzDialogPDV.class);
		klikni(pdv, "Dodavanje");
		Dodavanje d = cekaj(Dodavanje.class);
		naEdt(() -> {
			d.setEntity(tarifa, null);
			((PzDoubleField) polje(d, "osnovica")).setVal(1000.0);
			((PzDoubleField) polje(d, "pdv")).setVal(200.0);
			return null;
		});
		klikni(d, "insert");
		cekajZatvaranje(d);
		cekajDa(() -> dk.getPDV() == 200.0 && dk.getTable().isEnabled(), "PDV nije preračunat ili stavke nisu otključane");
		assertEquals(1, ucitaj(k.getIdDok()).getTaksakalkulacijas().size());

		// The VAT window is still open, so its delete button acts on the entry just added.
		klikni(pdv, "Brisanje");
		potvrdi();
		cekajDa(() -> dk.getPDV() == 0.0 && !dk.getTable().isEnabled(), "Posle brisanja PDV-a stavke nisu zaključane");
		assertEquals(0, ucitaj(k.getIdDok()).getTaksakalkulacijas().size());
		naEdt(() -> {
			pdv.dispose();
			dk.dispose();
			return null;
		});
	}
}
