/*
 * Tests the item entry dialog of a calculation in preparation opened from the list. The tests
 * cover adding and changing an item, merging a repeated article, refusing an article without a VAT
 * tariff, and the two price-help dialogs. Each test starts from a fresh database built by
 * kalkulacija, with one item of 5 A1 at 100. Fields are filled through ostavi, so their verifiers
 * run as when leaving a field. Results are checked both in the dialog totals and in the database.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.EksternaSifra;
import rs.evvinor.db.entity.EksternaSifraPK;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.sifarnici.gui.artikli.DodavanjeExtended;
import rs.evvinor.swing.fields.PzDoubleField;

class DodavanjeTest {

	/**
	 * Selects row red first when it is 0 or more, then clicks the command and waits for the entry
	 * dialog.
	 */
	private static Dodavanje otvoriStavku(PzDialogKalkulacija dk, String komanda, int red) throws Exception {
		if (red >= 0) {
			naEdt(() -> {
				dk.getTable().setRowSelectionInterval(red, red);
				return null;
			});
		}
		klikni(dk, komanda);
		return cekaj(Dodavanje.class);
	}

	private static void unesi(Dodavanje d, String polje, Object vrednost) throws Exception {
		// Fails with the field name if the verifier rejects the value or does not answer within 5
		// seconds.
		assertTrue(ostavi(polje(d, polje), vrednost).get(5, TimeUnit.SECONDS), polje);
	}

	private static double val(Object dijalog, String polje) throws Exception {
		return ((PzDoubleField) polje(dijalog, polje)).getVal();
	}

	@Test
	void dodavanjeIIzmenaStavke() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		TestDatabase.artikal("A2", "P20", 20);
		PzDialogKalkulacija dk = izListe();
		Dodavanje d = otvoriStavku(dk, "Dodavanje", -1);
		unesi(d, "faktCena", 50.0);
		unesi(d, "dobSifra", "D-2");
		unesi(d, "sfrArtDok", "A2");
		unesi(d, "kolicina", 2.0);
		unesi(d, "faktCena", 50.0);
		unesi(d, "procMarze", 20.0);
		// Price 50 with margin 20% gives 50 × 1.2 = 60.
		assertEquals(60.0, val(d, "prodCena"), 1e-9);
		klikni(d, "insert");
		cekajZatvaranje(d);
		// Purchase total 600 is the existing 5 × 100 plus the new 2 × 50.
		cekajDa(() -> dk.getTable().getRowCount() == 2 && dk.getNabavna() == 600.0, "Stavka nije dodata");
		Artikalkalkulacija a2 = ucitaj(k.getIdDok()).getArtikalkalkulacijas().get(1);
		assertEquals(50.0, a2.getNabCena());
		assertEquals(60.0, a2.getProdCena().doubleValue());
		// The supplier code D-2 is stored as an external code of A2 for supplier 500.
		assertEquals("D-2", ((EksternaSifra) PzEntityManager.find(EksternaSifra.class, new EksternaSifraPK("A2", "500"))).getSifra());

		d = otvoriStavku(dk, "Izmena", 1);
		unesi(d, "kolicina", 4.0);
		klikni(d, "update");
		cekajZatvaranje(d);
		// Quantity 4 changes the total to 5 × 100 + 4 × 50 = 700.
		cekajDa(() -> dk.getNabavna() == 700.0, "Zbir nije osvežen posle izmene");
		assertEquals(4.0, ucitaj(k.getIdDok()).getArtikalkalkulacijas().get(1).getKolicina());
	}

	@Test
	void istiArtikalSaDrugomProdajnomCenomOdbijen() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		PzDialogKalkulacija dk = izListe();
		Dodavanje d = otvoriStavku(dk, "Dodavanje", -1);
		unesi(d, "sfrArtDok", "A1");
		unesi(d, "kolicina", 1.0);
		unesi(d, "faktCena", 100.0);
		// A1 is already on the calculation at sale price 150, so 160 is refused.
		unesi(d, "prodCena", 160.0);
		klikni(d, "insert");
		assertEquals("Ne možete dodati dva ista artikla sa različitim prodajnim cenama.", potvrdi());
		unesi(d, "kolicina", 1.0);
		unesi(d, "faktCena", 100.0);
		unesi(d, "prodCena", 150.0);
		unesi(d, "dobSifra", "D-1");
		klikni(d, "insert");
		assertTrue(potvrdi().startsWith("Artikal već postoji na kalkulaciji."));
		cekajZatvaranje(d);
		// The same price merges the lines: quantity 5 + 1 = 6, one row and purchase total 6 × 100
		// = 600.
		cekajDa(() -> dk.getNabavna() == 600.0, "Zbir nije osvežen posle spajanja");
		assertEquals(1, dk.getTable().getRowCount());
		assertEquals(6.0, ucitaj(k.getIdDok()).getArtikalkalkulacijas().get(0).getKolicina());
		assertEquals("D-1", ((EksternaSifra) PzEntityManager.find(EksternaSifra.class, new EksternaSifraPK("A1", "500"))).getSifra());
	}

	@Test
	void artikalBezTarifneGrupeOdbijen() throws Exception {
		kalkulacija("V", "FAKTURA");
		Artikal a3 = new Artikal();
		a3.setSfrProizvod("A3");
		a3.setNaziv("Bez tarife");
		a3.setJedMere("kom");
		TestDatabase.save(a3);
		Dodavanje d = otvoriStavku(izListe(), "Dodavanje", -1);
		unesi(d, "sfrArtDok", "A1");
		// Not awaited, because the verifier shows a modal message that potvrdi must close first.
		ostavi(polje(d, "sfrArtDok"), "A3");
		assertEquals("Artikal nema definisanu tarifnu grupu za PDV!", potvrdi());
		// The refused code is replaced by the last accepted one, and the dialog still accepts
		// input.
		assertEquals("A1", ((javax.swing.JTextField) polje(d, "sfrArtDok")).getText());
		unesi(d, "faktCena", 100.0);
	}

	@Test
	void pomocPrekoEvra() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		k.setKomitent(TestDatabase.komitent("600", false));
		k.setKurs(100);
		k.setPdv("INO");
		// A foreign supplier with rate 100 and INO VAT makes the purchase price come from the euro
		// help instead of direct entry.
		TestDatabase.save(k);
		PzDialogKalkulacija dk = izListe();
		Dodavanje d = otvoriStavku(dk, "Izmena", 0);
		assertFalse(((PzDoubleField) polje(d, "faktCena")).isEnabled());
		CompletableFuture<Boolean> prolaz = ostavi(polje(d, "kolicina"), 5.0);
		PzDialogPomocEvro e = cekaj(PzDialogPomocEvro.class);
		assertEquals(100.0, val(e, "txtKurs"));
		// The suggested euro price is the existing price 100 divided by rate 100.
		assertEquals(1.0, val(e, "txtCena"));
		klikni(e, "Potvrdi");
		assertTrue(prolaz.get(5, TimeUnit.SECONDS));
		// After confirmation, the price is 1 euro × 100 = 100.
		assertEquals(100.0, val(d, "faktCena"));

		// Posle potvrde program prelazi na % rabata; dok je fokus još u Količini, njena provera ponovo otvara pomoć:
		// predlog je ista cena u evrima, a zatvaranje prozora ne sme da prenese staru cenu.
		PzDialogPomocEvro e2 = cekaj(PzDialogPomocEvro.class);
		assertEquals(1.0, val(e2, "txtCena"));
		naEdt(() -> {
			e2.dispose();
			return null;
		});
		cekajZatvaranje(e2);
		prolaz = ostavi(polje(d, "kolicina"), 5.0);
		PzDialogPomocEvro e3 = cekaj(PzDialogPomocEvro.class);
		naEdt(() -> {
			e3.dispose();
			return null;
		});
		// Closing the help without confirming makes the quantity check fail and keeps the earlier
		// price.
		assertFalse(prolaz.get(5, TimeUnit.SECONDS));
		assertEquals(100.0, val(d, "faktCena"));
	}

	@Test
	void pomocPriObradiNabCeneINoviArtikal() throws Exception {
		Kalkulacija k = kalkulacija("V", "FAKTURA");
		Firma f = PzFirma.getFirma();
		// The firm is set as not a VAT payer before the dialog opens.
		f.setPdvObveznik((short) 0);
		TestDatabase.save(f);
		PzDialogKalkulacija dk = izListe();
		Dodavanje d = otvoriStavku(dk, "Dodavanje", -1);
		klikni(d, "Novi artikal|(INS)");
		DodavanjeExtended n = cekaj(DodavanjeExtended.class);
		ostavi(polje(n, "tfSifra"), "A9").get(5, TimeUnit.SECONDS);
		ostavi(polje(n, "tfNaziv"), "Novi artikal").get(5, TimeUnit.SECONDS);
		ostavi(polje(n, "tfTarifa"), "P20").get(5, TimeUnit.SECONDS);
		klikni(n, "snimi");
		cekajZatvaranje(n);
		// The article saved in the nested dialog is written back into the entry dialog's code
		// field.
		cekajDa(() -> "A9".equals(((javax.swing.JTextField) polje(d, "sfrArtDok")).getText()), "Novi artikal nije preuzet");
		assertEquals("P20", ((Artikal) PzEntityManager.find(Artikal.class, "A9")).getTarifnaGrupa("PDV").getOznTarGr());

		ostavi(polje(d, "kolicina"), 2.0);
		PzDialogPomocPriObradiNabCene p = cekaj(PzDialogPomocPriObradiNabCene.class);
		klikni(p, "potvrdi");
		// Confirming with no price is refused and the help stays open.
		assertEquals("Niste uneli cenu!", potvrdi());
		naEdt(() -> {
			((PzDoubleField) polje(p, "tfCena")).setVal(100.0);
			((PzDoubleField) polje(p, "tfPdv")).setVal(20.0);
			return null;
		});
		klikni(p, "potvrdi");
		cekajZatvaranje(p);
		// Price 100 with 20% VAT gives 100 × 1.20 = 120.
		cekajDa(() -> val(d, "faktCena") == 120.0, "Fakturna cena nije 120");

		// Novi artikal je razrešen u polju šifre: potvrda ga ne traži ponovo i ne briše unetu prodajnu cenu.
		unesi(d, "prodCena", 150.0);
		klikni(d, "insert");
		cekajZatvaranje(d);
		cekajDa(() -> dk.getTable().getRowCount() == 2, "Stavka nije dodata");
		// The new article is the second item, after A1.
		assertEquals(150.0, ucitaj(k.getIdDok()).getArtikalkalkulacijas().get(1).getProdCena().doubleValue());
	}
}
