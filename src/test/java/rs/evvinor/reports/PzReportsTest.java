/*
 * Fills the Jasper reports under P with in-memory data and checks the produced pages. Table
 * reports get one JTable row through PzTableDataSource, together with static firm and RJ entities,
 * so their column headers must match what the reports ask for. Document reports come from
 * PzDokumentIzvestaj.za and are filled by punjenje. It wraps the main source and every data source
 * parameter with strogo, so a field left without a value fails the fill. tekst collects the
 * printed text for substring checks, and ivice records text positions for a layout check; no
 * entity is persisted.
 */
package rs.evvinor.reports;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintFrame;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.engine.JasperPrint;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.ArtikalkalkulacijaPK;
import rs.evvinor.db.entity.Artikalneispravnaisporuka;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.ArtikalnivelacijaPK;
import rs.evvinor.db.entity.ArtikalopstidokumentPK;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.NeispravnaIsporuka;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Opstidokument;
import rs.evvinor.db.entity.PrihodRashod;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.db.entity.Zapisnik;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;

class PzReportsTest {

	/**
	 * Prefix for loading compiled reports; every report name below is appended to it.
	 */
	private static final String P = PzDokumentIzvestaj.PUTANJA;

	@Test
	void svakiDizajnJePreveden() throws Exception {
		// Designs are read from src/main/reports relative to the working directory. At least 18
		// must exist, and each needs a compiled report with the same base name and the extension
		// .jasper.
		File[] dizajni = new File("src/main/reports").listFiles((d, n) -> n.endsWith(".jrxml"));
		assertTrue(dizajni.length >= 18);
		for (File f : dizajni)
			assertNotNull(PzReportManager.loadReport(P + f.getName().replace(".jrxml", ".jasper")));
	}

	@Test
	void preglediSePunePoKolonamaTabele() throws Exception {
		// Static entities for table reports: firm and RJ, or firm only.
		Vector<PzEntity> firmaRj = new Vector<PzEntity>();
		firmaRj.add(firma());
		firmaRj.add(rj());
		Vector<PzEntity> samoFirma = new Vector<PzEntity>();
		samoFirma.add(firma());
		// The three calculation print reports share the calculation's column names.
		String[] kalk = new Kalkulacija().getKalkColumnNames();
		for (String r : new String[] { "kalkulacija.v.stampa", "kalkulacija.v.prnc.stampa", "kalkulacija.m.stampa" })
			puniTabelu(r, kalk, firmaRj);
		puniTabelu("zapisnik.stampa", new Zapisnik().getColumnArhivaNames(), samoFirma);
		// Headers must match exactly, html markup included, because the reports look values up by
		// them.
		puniTabelu("otpremnice.nepokrivene.stampa", new String[] { "idDok", "Šifra", "Otpremnica", "Datum", "Iznos", "Storno",
				"Fakturisano", "Dug", "Naziv" }, samoFirma);
		puniTabelu("carinska.roba.prijem.stampa", new String[] { "Korisnik", "<html>Sifra<br>komitenta</html>",
				"<html>Naziv<br>komitenta</html>", "<html>Redni broj<br>prijemnice</html>", "Po dokumentu", "Datum",
				"<html>Vrednost u<br>dinarima</html>", "<html>Vrednost u<br>stranoj valuti</html>", "iddok" }, firmaRj);
		puniTabelu("zapisnik.neispravna.isporuka.stampa", new String[] { "Oznaka dokumenta", "Šifra komitenta",
				"Naziv komitenta", "Datum", "Dokument arhivirao", "iddok" }, firmaRj);
	}

	@Test
	void nepoznatoPoljeTabeleJeGreska() {
		// A table with only iddok and no static entities leaves Firma.naziv unresolved, so the
		// fill must fail with a JRException naming that field.
		JTable t = new JTable(new DefaultTableModel(new Object[][] { { 1 } }, new Object[] { "iddok" }));
		try {
			PzReportManager.fill(P + "zapisnik.stampa.jasper", new HashMap<String, Object>(), new PzTableDataSource(t, new Vector<Object>()));
			fail("Firma.naziv bez firme mora biti greska");
		} catch (JRException e) {
			assertTrue(e.getMessage().contains("Firma.naziv"), e.getMessage());
		}
	}

	@Test
	void zapisnikSePuniOtpremnicamaZapisnika() throws Exception {
		// The zapisnik links one otpremnica, OTP-7. Both calculations carry number 12 from
		// kalkulacija, which the title shows.
		Kalkulacija z = kalkulacija(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE);
		Kalkulacija otp = kalkulacija(TipDokumentConfig.get().KALKULACIJA);
		otp.setOznDokumenta("OTP-7");
		Kalkulacijazapisnik kz = new Kalkulacijazapisnik();
		kz.setKalkulacija(otp);
		kz.setZapisnik(z);
		kz.setFakturisano(new BigDecimal("100"));
		z.getKalkulacijazapisniks2().add(kz);
		JasperPrint print = punjenje(PzDokumentIzvestaj.za(z, firma()));
		assertTrue(tekst(print).contains("ZAPISNIK BR. 12"));
		assertTrue(tekst(print).contains("OTP-7"));
	}

	@Test
	void kalkulacijaSePuni() throws Exception {
		Kalkulacija k = kalkulacija(TipDokumentConfig.get().KALKULACIJA);
		Artikalkalkulacija ak = new Artikalkalkulacija();
		ak.setId(new ArtikalkalkulacijaPK(0, "A1", 1));
		ak.setNaziv("Artikal");
		ak.setJm("kom");
		ak.setKolicina(2);
		ak.setProdCena(new BigDecimal("120"));
		k.getArtikalkalkulacijas().add(ak);
		Trosak t = new Trosak();
		t.setPodTip("EKSTERNI");
		t.setOznDokumenta("TR-1");
		t.setKomitent(k.getKomitent());
		k.getTrosaks().add(t);
		Taksakalkulacija p10 = new Taksakalkulacija();
		p10.setId(new TaksakalkulacijaPK(0, "P10"));
		// P10 reuses the tariff group object of the P20 row.
		p10.setTarifnagrupa(k.getTaksakalkulacijas().get(0).getTarifnagrupa());
		p10.setVrsta("PDV");
		p10.setTip("U");
		p10.setIznos(new BigDecimal("10"));
		p10.setOsnovica(new BigDecimal("100"));
		k.getTaksakalkulacijas().add(p10);
		JasperPrint print = punjenje(PzDokumentIzvestaj.za(k, firma()));
		assertTrue(tekst(print).contains("Artikal"));
		assertTrue(tekst(print).contains("TR-1"));
		// Deo "Troškovi" počinje ispod poslednjeg reda PDV-a.
		Map<String, int[]> y = new HashMap<>();
		// Only the last page is measured.
		ivice(print.getPages().get(print.getPages().size() - 1).getElements(), 0, y);
		assertTrue(y.get("Troškovi")[0] >= Math.max(y.get("P10")[1], y.get("P20")[1]), "Troškovi preko PDV-a");
		// The storno variant must also fill without any field missing a value.
		k.setStorno(1);
		punjenje(PzDokumentIzvestaj.za(k, firma()));
	}

	@Test
	void zatvaranjeRazlikomSePuni() throws Exception {
		Kalkulacija k = kalkulacija(TipDokumentConfig.get().KALKULACIJA);
		PrihodRashod pr = new PrihodRashod();
		pr.setrBroj(4);
		pr.setOznDokumenta("4");
		pr.setOznPoDokumentu("OTP-7");
		pr.setDatum(k.getDatum());
		pr.setIznos(new BigDecimal("15"));
		pr.setKomitent(k.getKomitent());
		List<Object> s = new Vector<Object>();
		s.add(firma());
		List<PzEntity> d = new Vector<PzEntity>();
		d.add(pr);
		// The firm is passed as the static entity and the PrihodRashod as the only data row.
		// Finding Adresa proves the firm reached the printout.
		PzDataSourceExtended dse = new PzDataSourceExtended(s, d);
		dse.setAdapter(new PzBeanDataSourceAdapter());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("datum", k.getDatum());
		params.put("title", "ZAPISNIK O ZATVARANJU DOKUMENTA RAZLIKOM u CENI");
		params.put("title2red", "");
		params.put("headerStandardSubreport", PzReportManager.loadReport(P + "header.standard.jasper"));
		params.put("reklama", "");
		String tekst = tekst(PzReportManager.fill(P + "prihodrashod.dobavljaci.jasper", params, strogo(dse)));
		assertTrue(tekst.contains("OTP-7") && tekst.contains("Adresa"), tekst);
	}

	@Test
	void nivelacijaPrijemnicaINeispravnaIsporukaSePune() throws Exception {
		Date danas = new Date(System.currentTimeMillis());
		Kalkulacija k = kalkulacija(TipDokumentConfig.get().KALKULACIJA);
		Nivelacija n = new Nivelacija();
		n.setrBroj(3);
		n.setDatum(danas);
		n.setIznos(new BigDecimal("40"));
		n.setRadnajedinica(rj());
		n.setKalkulacija(k);
		Artikalnivelacija an = new Artikalnivelacija();
		an.setId(new ArtikalnivelacijaPK(0, "A1", 1));
		an.setNaziv("Artikal");
		an.setStaraCena(new BigDecimal("100"));
		an.setNovaCena(new BigDecimal("120"));
		n.setArtikalnivelacijas(new Vector<Artikalnivelacija>(List.of(an)));
		assertTrue(tekst(punjenje(PzDokumentIzvestaj.za(n, firma()))).contains("NIVELACIJA BR. 3"));

		CarinaDokument c = new CarinaDokument();
		zaglavlje(c, k);
		Artikalcarinadokument ac = new Artikalcarinadokument();
		ac.setId(new ArtikalopstidokumentPK(0, "A1", 1));
		ac.setNaziv("Artikal");
		ac.setJm("kom");
		c.setArtikalcarinadokuments(new Vector<Artikalcarinadokument>(List.of(ac)));
		c.setStorno(1);
		// Setting storno changes the title, which carries number 5 from zaglavlje.
		assertTrue(tekst(punjenje(PzDokumentIzvestaj.za(c, firma()))).contains("STORNO PRIJEMNICE BR. 5"));

		NeispravnaIsporuka ni = new NeispravnaIsporuka();
		zaglavlje(ni, k);
		ni.setOznakaKalkulacije("F-1");
		ni.setBrojKalkulacije(12);
		ni.setDatumKalkulacije(danas);
		Artikalneispravnaisporuka ai = new Artikalneispravnaisporuka();
		ai.setId(0, "A1", 1);
		ai.setNaziv("Artikal");
		ai.setJm("kom");
		ai.setNapomena("osteceno");
		ni.setArtikalneispravnaisporukas(new Vector<Artikalneispravnaisporuka>(List.of(ai)));
		assertTrue(tekst(punjenje(PzDokumentIzvestaj.za(ni, firma()))).contains("Artikal"));
	}

	/**
	 * Fills the header fields shared by the receipt and the faulty delivery document from the
	 * calculation, with number 5 and mark P-5.
	 */
	private static void zaglavlje(Opstidokument d, Kalkulacija k) {
		d.setrBroj(5);
		d.setOznDokumenta("P-5");
		d.setDatum(k.getDatum());
		d.setKomitent(k.getKomitent());
		d.setRadnajedinica(rj());
	}

	private static void puniTabelu(String izvestaj, String[] kolone, Vector<PzEntity> statics) throws Exception {
		// Cell i holds "v" + i, so finding v1 proves the second column reached the page.
		Object[] red = new Object[kolone.length];
		for (int i = 0; i < red.length; i++)
			red[i] = "v" + i;
		JTable t = new JTable(new DefaultTableModel(new Object[][] { red }, kolone));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("datum", new Date(System.currentTimeMillis()));
		params.put("datumOd", new Date(System.currentTimeMillis()));
		params.put("title", izvestaj);
		JasperPrint print = PzReportManager.fill(P + izvestaj + ".jasper", params, new PzTableDataSource(t, statics));
		assertTrue(tekst(print).contains("v1"), izvestaj);
	}

	/** Puni dokument tako da svako polje glavnog izvestaja i podizvestaja mora imati vrednost. */
	private static JasperPrint punjenje(PzDokumentIzvestaj i) throws JRException {
		// Every parameter holding a data source, such as a subreport's, is replaced by its strict
		// wrapper before the fill.
		for (Map.Entry<String, Object> e : i.params.entrySet())
			if (e.getValue() instanceof JRDataSource)
				e.setValue(strogo((JRDataSource) e.getValue()));
		return PzReportManager.fill(i.jasper, i.params, strogo(i.ds));
	}

	private static JRDataSource strogo(JRDataSource ds) {
		return new JRDataSource() {
			// Rows pass through unchanged; only field values are checked.
			public boolean next() throws JRException {
				return ds.next();
			}

			public Object getFieldValue(JRField f) throws JRException {
				Object v = ds.getFieldValue(f);
				// A null value becomes a JRException naming the field, so a fill fails on any
				// field the data left empty.
				if (v == null)
					throw new JRException("Polje bez vrednosti: " + f.getName());
				return v;
			}
		};
	}

	private static String tekst(JasperPrint print) {
		StringBuilder sb = new StringBuilder();
		// Only elements directly on a page are read, not those nested in frames, and each text is
		// followed by '|'.
		print.getPages().forEach(p -> p.getElements().forEach(e -> {
			if (e instanceof JRPrintText)
				sb.append(((JRPrintText) e).getFullText()).append('|');
		}));
		return sb.toString();
	}

	/** Gornja i donja ivica svakog teksta strane, sa pomerajem okvira podizveštaja. */
	private static void ivice(List<JRPrintElement> elementi, int dy, Map<String, int[]> y) {
		// Frame children are positioned relative to their frame, so each level adds the frame's y
		// to the offset before recursing.
		for (JRPrintElement e : elementi) {
			if (e instanceof JRPrintFrame)
				ivice(((JRPrintFrame) e).getElements(), dy + e.getY(), y);
			else if (e instanceof JRPrintText)
				y.put(((JRPrintText) e).getFullText(), new int[] { dy + e.getY(), dy + e.getY() + e.getHeight() });
		}
	}

	/**
	 * Has one P20 VAT row with base 1000 and VAT 200, which matches the amount 1200. Number 12 is
	 * what the ZAPISNIK BR. 12 check expects.
	 */
	private static Kalkulacija kalkulacija(String tip) {
		Kalkulacija k = new Kalkulacija();
		k.setTip(tip);
		k.setPodTip("FAKTURA");
		k.setrBroj(12);
		k.setOznDokumenta("F-1");
		k.setPdv("SA_PRAVOM");
		k.setPoruka("razlog");
		k.setDatum(new Date(System.currentTimeMillis()));
		k.setDatFakture(new Date(System.currentTimeMillis()));
		k.setIznos(new BigDecimal("1200"));
		Komitent kom = new Komitent();
		kom.setSfrKomitent("100");
		kom.setNaziv("Dobavljac");
		kom.setGrad("Beograd");
		kom.setZemljaKomitenta("Srbija");
		k.setKomitent(kom);
		k.setRadnajedinica(rj());
		Tarifnagrupa tg = new Tarifnagrupa();
		tg.setOznTarGr("P20");
		tg.setStopa(20);
		Taksakalkulacija tk = new Taksakalkulacija();
		tk.setId(new TaksakalkulacijaPK(0, "P20"));
		tk.setTarifnagrupa(tg);
		tk.setVrsta("PDV");
		tk.setTip("U");
		tk.setIznos(new BigDecimal("200"));
		tk.setOsnovica(new BigDecimal("1000"));
		k.getTaksakalkulacijas().add(tk);
		return k;
	}

	private static Firma firma() {
		Firma f = new Firma();
		f.setNaziv("Firma");
		f.setAdresa("Adresa");
		f.setPib("123");
		return f;
	}

	private static Radnajedinica rj() {
		Radnajedinica r = new Radnajedinica();
		r.setNaziv("Magacin");
		return r;
	}
}
