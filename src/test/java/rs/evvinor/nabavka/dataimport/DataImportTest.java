/*
 * Drives the F9 import wizard of the kalkulacija dialog end to end for xls, csv and xml invoice
 * files, reaching private fields by name through helpers imported from KalkulacijaGui. Each test
 * calls pripremi first, which stores the document and opens its dialog. It then calls
 * otvoriCarobnjak, opste and, for xls and csv, kolone, in that order, because each step expects
 * the wizard page the previous one left showing. The fields k, dk, w and strane carry that state
 * between the helpers, and uvezena reads the result back from the database.
 */
package rs.evvinor.nabavka.dataimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static rs.evvinor.nabavka.gui.kalkulacija.KalkulacijaGui.*;

import java.awt.Container;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.jupiter.api.Test;

import rs.evvinor.TestDatabase;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.EksternaSifra;
import rs.evvinor.db.entity.EksternaSifraPK;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.nabavka.dataimport.component.CriteriaComponent;
import rs.evvinor.nabavka.dataimport.gui.PzDialogDataImport;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.nabavka.gui.kalkulacija.Dodavanje;
import rs.evvinor.sifarnici.gui.artikli.DodavanjeExtended;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzTextField;

/** Uvoz stavki fakture u kalkulaciju (F9) iz xls, csv i Navigator xml fajla. */
class DataImportTest {
	/**
	 * Indexes of the format radio buttons on the first wizard page.
	 */
	private static final int XLS = 0, CSV = 1, XML = 2;
	/**
	 * Indexes of the sale-price method on the second page: ask for each item, general margin, or
	 * keep the price already in stock.
	 */
	private static final int POJEDINACNO = 0, GENERALNO = 1, ZATECENA = 2;

	private Kalkulacija k;
	private PzDialogKalkulacija dk;
	private PzDialogDataImport w;
	private List<DataImporterOptionsPanel> strane;

	/** Kalkulacija iz KalkulacijaGui (iznos, trošak bez PDV-a), artikal A2 sa zatečenom prodajnom 120 i šifrom dobavljača D-2. */
	private void pripremi(String iznos, String trosakBezPdv) throws Exception {
		k = kalkulacija("V", "FAKTURA");
		Artikal a2 = TestDatabase.artikal("A2", "P20", 20);
		// A2 gets a stock row in the unit with sale price 120, which the ZATECENA tests expect
		// back.
		TestDatabase.stanje(a2, rj, 0, 120);
		EksternaSifra es = new EksternaSifra();
		es.setId(new EksternaSifraPK("A2", dobavljac.getSfrKomitent()));
		es.setSifra("D-2");
		TestDatabase.save(es);
		k.setIznos(new BigDecimal(iznos));
		k.setTrosakBezPdv(new BigDecimal(trosakBezPdv));
		TestDatabase.save(k);
		// The saved document is reloaded so the dialog opens on the stored amount and cost.
		k = ucitaj(k.getIdDok());
		// The importer manager instance is dropped before the dialog opens, so no test starts with
		// one left by an earlier test.
		DataImporterManager.destroyInstance();
		dk = otvori(k);
	}

	/** F9, format na prvoj strani, Dalje; vraća kad je prikazana druga strana. */
	private void otvoriCarobnjak(int format) throws Exception {
		klikni(dk, "import");
		w = cekaj(PzDialogDataImport.class);
		strane = polje(w, "panels");
		// Like every Swing change here, the format is selected on the event thread.
		naEdt(() -> {
			((PzRadioGroup<?>) polje(strane.get(0), "radioGroup")).setSelectedIndex(format);
			return null;
		});
		klikni(w, "Dalje");
		// Waits for page index 1 so the later helpers find its fields.
		strana(1);
	}

	private void strana(int i) throws Exception {
		// Polls until the wizard's active panel is page i; the message counts pages from 1.
		cekajDa(() -> polje(w, "active") == strane.get(i), "Nije prikazana strana " + (i + 1));
	}

	/** Druga strana: putanja, način određivanja prodajne cene, marža; Dalje. */
	private void opste(File f, int nacin, double marza) throws Exception {
		naEdt(() -> {
			((PzTextField) polje(strane.get(1), "txtFile")).setVal(f.getPath());
			((PzRadioGroup<?>) polje(strane.get(1), "rgr")).setSelectedIndex(nacin);
			((PzDoubleField) polje(strane.get(1), "dblProcMarze")).setVal(marza);
			return null;
		});
		klikni(w, "Dalje");
	}

	/** Treća strana (xls/csv): "Od reda" i kolone za polja redom; fokus napušta polje kolone dva puta. */
	private void kolone(String odReda, String separator, int[] polja, String[] kolone) throws Exception {
		strana(2);
		naEdt(() -> {
			((JTextField) polje(strane.get(2), "tfOd")).setText(odReda);
			// A null separator leaves the field as it is, which the xls test and the semicolon csv
			// test rely on.
			if (separator != null) ((PzTextField) polje(strane.get(2), "tfSeparator")).setVal(separator);
			Container plan = polje(strane.get(2), "pnlPlanImporta");
			for (int i = 0; i < polja.length; i++) {
				// The plan panel has one criteria row per position; row i gets field index
				// polja[i] and column kolone[i].
				CriteriaComponent c = (CriteriaComponent) plan.getComponent(i);
				((JComboBox<?>) polje(c, "cbField")).setSelectedIndex(polja[i]);
				PzTextField tf = polje(c, "tfValue");
				tf.setVal(kolone[i]);
				// Each verify call stands in for one focus loss from the column field.
				tf.getInputVerifier().verify(tf);
				tf.getInputVerifier().verify(tf);
			}
			return null;
		});
		klikni(w, "Dalje");
	}

	private Artikalkalkulacija uvezena() throws Exception {
		// Two rows are the item already on the document plus the imported one.
		cekajDa(() -> dk.getTable().getRowCount() == 2, "Uvezena stavka nije u tabeli kalkulacije");
		// The document is reloaded so the assertions see stored values; A2 is the imported item.
		for (Artikalkalkulacija ak : ucitaj(k.getIdDok()).getArtikalkalkulacijas()) {
			if (ak.getId().getSfrProizvod().equals("A2")) return ak;
		}
		throw new AssertionError("Uvezena stavka nije u bazi");
	}

	private static File fajl(String ime, String sadrzaj) throws Exception {
		// A new temporary directory per file lets tests reuse names such as faktura.csv.
		File f = new File(Files.createTempDirectory("uvoz").toFile(), ime);
		Files.write(f.toPath(), sadrzaj.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	void xlsGeneralnaMarzaSaUdelomTroska() throws Exception {
		// Amount 1100 with cost 100 and no PDV leaves goods worth 1000 as the base of the cost
		// share.
		pripremi("1100.00", "100.00");
		File f = new File(Files.createTempDirectory("uvoz").toFile(), "faktura.xls");
		WritableWorkbook wb = Workbook.createWorkbook(f);
		WritableSheet s = wb.createSheet("Faktura", 0);
		String[][] redovi = { { "Sifra", "Naziv", "JM", "Kol", "Cena" }, { "A2", "Artikal A2", "kom", "2", "100" } };
		for (int r = 0; r < redovi.length; r++)
			for (int c = 0; c < 5; c++) s.addCell(new Label(c, r, redovi[r][c]));
		wb.write();
		wb.close();
		otvoriCarobnjak(XLS);

		// A missing file is refused with a message and the wizard stays on the second page.
		opste(new File(f.getParent(), "nema.xls"), GENERALNO, 20);
		assertEquals("Izabrani fajl ne postoji!", potvrdi());
		strana(1);

		// fajl koji nije radna sveska: lista listova ostaje prazna
		opste(fajl("los.xls", "nije xls"), GENERALNO, 20);
		potvrdi();
		strana(2);
		klikni(w, "Dalje");
		assertEquals("Molim izaberite stranicu!", potvrdi());
		klikni(w, "Nazad");
		strana(1);

		opste(f, GENERALNO, 20);
		// Data starts on row 2, below the header; xls columns are given by letter.
		kolone("2", null, new int[] { 2, 3, 4, 5, 6 }, new String[] { "A", "B", "C", "D", "E" });
		Artikalkalkulacija ak = uvezena();
		// udeo troška: 100 / (1100 - 100 - PDV 0) * 100 = 10 (ne 20)
		assertEquals(10, ak.getZavTroskovi(), 1e-9);
		// Purchase price 110 is invoice price 100 plus the 10 cost share, and 132 is 110 plus the
		// general 20% margin.
		assertEquals(110, ak.getNabCena(), 1e-9);
		assertEquals(0, new BigDecimal("132").compareTo(ak.getProdCena()));
		assertEquals(2, ak.getKolicina(), 1e-9);
	}

	@Test
	void csvSaZadatimSeparatoromZadrziPostojecuCenu() throws Exception {
		pripremi("500.00", "0");
		// The row carries supplier code D-2, which leads to A2 through the external code stored by
		// pripremi.
		File f = fajl("faktura.csv", "Sifra,Naziv,JM,Kol,Cena\nD-2,Artikal A2,kom,3,100\n");
		otvoriCarobnjak(CSV);
		opste(f, ZATECENA, 0);
		// csv columns are given by number, with a comma as separator.
		kolone("2", ",", new int[] { 1, 2, 3, 4, 5 }, new String[] { "1", "2", "3", "4", "5" });
		Artikalkalkulacija ak = uvezena();
		// With cost 0 the purchase price stays 100; keeping the stock price 120 makes the margin
		// 20%.
		assertEquals(100, ak.getNabCena(), 1e-9);
		assertEquals(0, new BigDecimal("120").compareTo(ak.getProdCena()));
		assertEquals(20, ak.getProcMarze(), 1e-9);
		assertEquals(3, ak.getKolicina(), 1e-9);
	}

	@Test
	void csvPitajZaSvakuStavku() throws Exception {
		pripremi("500.00", "0");
		// No separator is set below and the file uses semicolons; 12,000.50, with a comma for
		// thousands, must read as 12000.5.
		File f = fajl("faktura.csv", "Sifra;Naziv;JM;Kol;Cena\nD-2;Artikal A2;kom;4;12,000.50\n");
		otvoriCarobnjak(CSV);
		opste(f, POJEDINACNO, 0);
		// kolona upisana pa obrisana: polje više nije povezano sa kolonom
		strana(2);
		naEdt(() -> {
			CriteriaComponent c = (CriteriaComponent) ((Container) polje(strane.get(2), "pnlPlanImporta")).getComponent(0);
			((JComboBox<?>) polje(c, "cbField")).setSelectedIndex(1);
			PzTextField tf = polje(c, "tfValue");
			tf.setVal("1");
			// The verifier result is returned only to give the lambda a value; this column is
			// cleared again by the next kolone call.
			return tf.getInputVerifier().verify(tf);
		});
		kolone("2", null, new int[] { 1 }, new String[] { "" });
		// With the column cleared, the wizard refuses to go on.
		assertEquals("Niste definisali sve kolone", potvrdi());
		kolone("2", null, new int[] { 1, 2, 3, 4, 5 }, new String[] { "1", "2", "3", "4", "5" });
		// Asking per item opens an entry dialog filled from the file: internal code A2, supplier
		// code D-2, quantity 4 and price 12000.5.
		Dodavanje d = cekaj(Dodavanje.class);
		naEdt(() -> {
			assertEquals("A2", ((PzFieldImpl) polje(d, "sfrArtDok")).getValue());
			assertEquals("D-2", ((PzTextField) polje(d, "dobSifra")).getVal());
			assertEquals(4, ((PzDoubleField) polje(d, "kolicina")).getVal(), 1e-9);
			assertEquals(12000.5, ((PzDoubleField) polje(d, "faktCena")).getVal(), 1e-9);
			d.dispose();
			return null;
		});
		// The entry dialog is closed without saving, so only the original item is stored.
		assertEquals(1, ucitaj(k.getIdDok()).getArtikalkalkulacijas().size());
	}

	@Test
	void navigatorXmlPoInternojSifri() throws Exception {
		pripremi("500.00", "0");
		File f = fajl("faktura.xml", "<Dokumenti><Dokument><BrojDokumenta>F-9</BrojDokumenta><Stavke><Stavka>"
				+ "<Sifra>00A2</Sifra><Itm>K-2</Itm><NazivArtikla>Artikal A2</NazivArtikla><JedinicaMere>kom</JedinicaMere>"
				+ "<Kolicina>5</Kolicina><BrutoCena>100</BrutoCena><Rabat>10</Rabat></Stavka></Stavke></Dokument></Dokumenti>");
		otvoriCarobnjak(XML);
		opste(f, GENERALNO, 20);
		// The xml format has no columns to map; Dalje on the third page starts the import.
		strana(2);
		klikni(w, "Dalje");
		Artikalkalkulacija ak = uvezena();
		// Gross price 100 less 10% rabat gives 90, and the general 20% margin makes 108.
		assertEquals(90, ak.getNabCena(), 1e-9);
		assertEquals(0, new BigDecimal("108").compareTo(ak.getProdCena()));
		assertEquals(5, ak.getKolicina(), 1e-9);
	}

	@Test
	void navigatorXmlZatecenaCenaPoKataloskomBrojuINepostojecaSifra() throws Exception {
		pripremi("500.00", "0");
		Artikal a2 = (Artikal) PzEntityManager.find(Artikal.class, "A2");
		// Catalog number K-2 on A2 lets the first xml item, whose code is empty, be matched
		// through Itm.
		a2.setDobSifra("K-2");
		TestDatabase.save(a2);
		String stavka = "<Stavka><Sifra>%s</Sifra><Itm>%s</Itm><NazivArtikla>Artikal</NazivArtikla><JedinicaMere>kom</JedinicaMere>"
				+ "<Kolicina>1</Kolicina><BrutoCena>100</BrutoCena><Rabat>0</Rabat></Stavka>";
		// The second item has code NEMA, which no article has.
		File f = fajl("faktura.xml", "<Dokumenti><Dokument><BrojDokumenta>F-9</BrojDokumenta><Stavke>" + String.format(stavka, "", "K-2")
				+ String.format(stavka, "NEMA", "X-9") + "</Stavke></Dokument></Dokumenti>");
		otvoriCarobnjak(XML);
		opste(f, ZATECENA, 0);
		strana(2);
		klikni(w, "Dalje");
		// A2 nađen samo po kataloškom broju: šifra i zatečena cena, unet bez pitanja
		Artikalkalkulacija ak = uvezena();
		assertEquals(0, new BigDecimal("120").compareTo(ak.getProdCena()));
		// šifra kojoj nema artikla: unos novog artikla
		DodavanjeExtended n = cekaj(DodavanjeExtended.class);
		naEdt(() -> {
			assertEquals("NEMA", ((PzTextField) polje(n, "tfSifra")).getVal());
			n.dispose();
			return null;
		});
	}
}
