/*
 * Builds the printable picture of a business document. za picks a compiled report, a title and a
 * data source from the document's class, its type and its storno flag, and returns an object whose
 * fill hands them to PzReportManager. Item-based documents use stavke, which puts the document and
 * its header objects first as static objects and reads its items as rows by property path. A
 * zapisnik otpremnice instead lists its linked dispatch notes through ZapisnikAdapter. Extra
 * parameters go into params after construction and before fill.
 */
package rs.evvinor.reports;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.NeispravnaIsporuka;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.engine.dokument.DokumentDS;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzDefaultDataSourceAdapter;

/**
 * Slika dokumenta: izvestaj, parametri i izvor podataka izabrani po klasi i tipu dokumenta.
 */
final class PzDokumentIzvestaj {

	/**
	 * Classpath folder of the compiled reports; it has no leading slash because PzReportManager
	 * reads it through the class loader.
	 */
	static final String PUTANJA = "rs/evvinor/reports/compiled/";

	final String jasper;
	final String naslov;
	final JRDataSource ds;
	/**
	 * Report parameters; the constructor sets the shared ones, and za or zapisnik add subreports
	 * and their data sources before fill is called.
	 */
	final Map<String, Object> params = new HashMap<String, Object>();

	private PzDokumentIzvestaj(String ime, String naslov, JRDataSource ds) {
		// Example: ime dokument.kalkulacija gives
		// rs/evvinor/reports/compiled/dokument.kalkulacija.jasper.
		this.jasper = PUTANJA + ime + ".jasper";
		this.naslov = naslov;
		this.ds = ds;
		// The print date is the moment this object is built.
		params.put("datum", new Date(System.currentTimeMillis()));
		params.put("title", naslov);
		params.put("reklama", "");
	}

	JasperPrint fill() throws JRException {
		return PzReportManager.fill(jasper, params, ds);
	}

	/**
	 * Kalkulacija is tested first, and within it the zapisnik type before storno, so a stornoed
	 * zapisnik still gets the zapisnik layout with a storno title. Any other class, or null, ends
	 * in a JRException.
	 */
	static PzDokumentIzvestaj za(PzEntity d, Firma firma) throws JRException {
		if (d instanceof Kalkulacija) {
			Kalkulacija k = (Kalkulacija) d;
			if (TipDokumentConfig.get().ZAPISNIK_OTPREMNICE.equals(k.getTip()))
				return zapisnik(k, firma);
			JRDataSource ds = stavke(k, k.getKomitent(), k.getRadnajedinica(), firma);
			// Only storno equal to 1 picks the storno layout, and the storno report gets neither
			// the tax nor the cost subreport.
			if (k.getStorno() == 1)
				return new PzDokumentIzvestaj("dokument.storno", "STORNO KALKULACIJE" + broj(k.getrBroj()), ds);
			PzDokumentIzvestaj i = new PzDokumentIzvestaj("dokument.kalkulacija", "KALKULACIJA" + broj(k.getrBroj()), ds);
			// The tax and cost lists become separate bean data sources for the two subreports
			// loaded just below.
			i.params.put("porezi", new PzSingleListDataSource(k.getTaksakalkulacijas()));
			i.params.put("troskovi", new PzSingleListDataSource(k.getTrosaks()));
			i.params.put("porezSubreport", PzReportManager.loadReport(PUTANJA + "subreport.porez.jasper"));
			i.params.put("troskoviSubreport", PzReportManager.loadReport(PUTANJA + "subreport.troskovi.jasper"));
			return i;
		}
		if (d instanceof Nivelacija) {
			Nivelacija n = (Nivelacija) d;
			return new PzDokumentIzvestaj("dokument.nivelacija", "NIVELACIJA" + broj(n.getrBroj()),
					stavke(n, n.getRadnajedinica(), n.getKalkulacija(), firma));
		}
		if (d instanceof CarinaDokument) {
			CarinaDokument c = (CarinaDokument) d;
			// Both cases use the same layout and only the title changes; for example, storno 1 and
			// number 7 give STORNO PRIJEMNICE BR. 7.
			String naslov = (c.getStorno() == 1 ? "STORNO PRIJEMNICE" : "PRIJEMNICA") + broj(c.getrBroj());
			return new PzDokumentIzvestaj("dokument.carina", naslov, stavke(c, c.getKomitent(), c.getRadnajedinica(), firma));
		}
		if (d instanceof NeispravnaIsporuka) {
			NeispravnaIsporuka n = (NeispravnaIsporuka) d;
			return new PzDokumentIzvestaj("dokument.neispravna.isporuka", "ZAPISNIK O NEISPRAVNOJ ISPORUCI" + broj(n.getrBroj()),
					stavke(n, n.getKomitent(), n.getRadnajedinica(), firma));
		}
		// The message names the simple class name, or null when no document was given.
		throw new JRException("Za dokument " + (d == null ? null : d.getClass().getSimpleName()) + " ne postoji izveštaj.");
	}

	/**
	 * Title suffix: 15 gives BR. 15 with a leading space, and null gives an empty string, so the
	 * title is just the document name.
	 */
	private static String broj(Object broj) {
		return broj == null ? "" : " BR. " + broj;
	}

	/** Stavke dokumenta kao redovi; dokument i ostali objekti daju polja ImeKlase.svojstvo. */
	@SuppressWarnings("unchecked")
	private static JRDataSource stavke(PzDokument d, Object... zaglavlje) {
		// The document is always the first static object, so a ClassName.property field for the
		// document's own class reads the document, even when a header object of the same class
		// follows, as the Kalkulacija of a Nivelacija does.
		List<Object> statics = new Vector<Object>();
		statics.add(d);
		for (Object o : zaglavlje)
			statics.add(o);
		// Rows are the document's items; the unchecked cast assumes getArtikalDocuments holds
		// PzEntity objects.
		PzDataSourceExtended ds = new PzDataSourceExtended(statics, (List<? extends PzEntity>) d.getArtikalDocuments());
		// The bean adapter first reads each field as a property path of the current item, and only
		// a null result falls back to the static objects.
		ds.setAdapter(new PzBeanDataSourceAdapter());
		return ds;
	}

	/** Zapisnik otpremnice, kao PzDialogUzmiDokument.showReportZapisnik, sa otpremnicama zapisnika. */
	private static PzDokumentIzvestaj zapisnik(Kalkulacija k, Firma firma) throws JRException {
		// Order matters here: ZapisnikAdapter reads index 0 as the Kalkulacija and index 1 as the
		// Komitent.
		List<Object> statics = new Vector<Object>();
		statics.add(k);
		statics.add(k.getKomitent());
		statics.add(firma);
		List<PzEntity> redovi = new Vector<PzEntity>();
		// Rows are the zapisnik's link records, copied into a new list; each one points to a
		// dispatch note that ZapisnikAdapter reads.
		redovi.addAll(k.getKalkulacijazapisniks2());
		PzDataSourceExtended ds = new PzDataSourceExtended(statics, redovi);
		ds.setAdapter(new ZapisnikAdapter());
		// The number is appended directly, not through broj.
		String naslov = (k.getStorno() == 1 ? "STORNO ZAPISNIKA BR. " : "ZAPISNIK BR. ") + k.getrBroj();
		PzDokumentIzvestaj i = new PzDokumentIzvestaj("zapisnik", naslov, ds);
		i.params.put("ulPorez", new PzSingleListDataSource(k.getTaksakalkulacijas()));
		i.params.put("porezTblSubreport", PzReportManager.loadReport(PUTANJA + "subreport.porez.tbl.bigdecimal.jasper"));
		i.params.put("porezSubreport", PzReportManager.loadReport(PUTANJA + "subreport.porez.jasper"));
		i.params.put("headerStandardSubreport", PzReportManager.loadReport(PUTANJA + "header.standard.jasper"));
		// The header subreport's data comes from a one-record DokumentDS over this Kalkulacija and
		// the given firm.
		i.params.put("headerData", new DokumentDS(k, firma));
		return i;
	}

	private static final class ZapisnikAdapter extends PzDefaultDataSourceAdapter {

		@Override
		public Object getStaticValue(String fieldName, List<Object> staticContent) throws JRException {
			// The casts rely on the order set in zapisnik. Fields not listed fall back to the
			// ClassName.property lookup over all static objects, including the firm.
			Kalkulacija z = (Kalkulacija) staticContent.get(0);
			Komitent komitent = (Komitent) staticContent.get(1);
			switch (fieldName) {
			case "zapisnik.brojFakture":
				return z.getOznDokumenta();
			case "zapisnik.iznosFakture":
				// Amounts are handed to the report as double.
				return z.getIznos().doubleValue();
			case "zapisnik.datumFakture":
				return z.getDatFakture();
			case "zapisnik.pdv":
				return z.getPdvIznos().doubleValue();
			case "komitent.sfrKomitent":
				return komitent.getSfrKomitent();
			case "komitent.naziv":
				return komitent.getNaziv();
			case "komitent.grad":
				return komitent.getGrad();
			case "komitent.zemljaKomitent":
				return komitent.getZemljaKomitenta();
			default:
				return super.getStaticValue(fieldName, staticContent);
			}
		}

		@Override
		public Object getDynamicValue(String fieldName, Object obj) throws JRException {
			// Each row is a Kalkulacijazapisnik, and its fields come from the linked dispatch
			// note.
			Kalkulacija otpremnica = ((Kalkulacijazapisnik) obj).getKalkulacija();
			switch (fieldName) {
			case "Kalkulacija.oznDokumenta":
				return otpremnica.getOznDokumenta();
			case "Kalkulacija.iznos":
				return otpremnica.getIznos().doubleValue();
			case "Kalkulacija.ukupnoFakturisano":
				return otpremnica.getUkupnoFakturisano().doubleValue();
			case "Kalkulacija.stornoIznos":
				return otpremnica.getStornoIznos().doubleValue();
			default:
				// Null makes PzDataSourceExtended look the field up among the static objects.
				return null;
			}
		}
	}
}
