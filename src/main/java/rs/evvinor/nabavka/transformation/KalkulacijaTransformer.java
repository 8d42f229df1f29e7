package rs.evvinor.nabavka.transformation;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.transformation.DefaultDokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.db.entity.Model;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Robnagrupa;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.PzDialogDokumenti;
import rs.evvinor.nabavka.gui.PzDialogKalkArhiva;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.artikli.DodavanjeExtended;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzGenericTableDialog;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;

public class KalkulacijaTransformer extends DokumentTransformer {
	public static final String PARAMETER_RJ = "RJ";
	public static final String TRANSFORMER = "KALKULACIJA_TRANSFORMER";
	public static final String PARAMETER_CENA_NABAVNA = "NABAVNA";
	public static final String PARAMETER_CENA_PRODAJNA = "RODAJNA";
	public static final String PARAMETER_KOLICINA = "KOLICINA";
	public static final String PARAMETER_OZNAKA = "OZNAKA";
	/**
	 * Radio-group indices written by KalkulacijaTransformerParametri. The purchase and sale groups
	 * both put "found price" first, so both ZATECENA constants are 0. Indices 1 and 2 mean list
	 * price and auxiliary list price in either group, and 3 exists only for purchase price.
	 */
	public static final int PARAMETER_IZBOR_ZATECENA_NABAVNA = 0;
	public static final int PARAMETER_IZBOR_ZATECENA_PRODAJNA = 0;
	public static final int PARAMETER_IZBOR_CENA_SA_LISTE = 1;
	public static final int PARAMETER_IZBOR_POMOCNA_CENA_SA_LISTE = 2;
	public static final int PARAMETER_IZBOR_ZATECENA_PROS_NAB_CENA = 3;
	/**
	 * Quantity group indices: 0 copies kolicina, and any other value copies pomKolicina.
	 */
	public static final int PARAMETER_IZBOR_KOLICINA_SA_LISTE = 0;
	public static final int PARAMETER_IZBOR_POMOCNA_KOLICINA_SA_LISTE = 1;
	
	/**
	 * Keys of the two choices offered in handleNonExistent.
	 */
	private static final String IZBOR_NEPOSTOJECI_PRESKOCI = "PRESKOCI";
	private static final String IZBOR_NEPOSTOJECI_IZABERI = "UNESI";


	@Override
	public HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l) {
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		Radnajedinica rj = PzDialogRJ.getRJ(parent);
		if (rj == null) return null;
		parameters.put(PARAMETER_RJ, rj);
		// The parameters dialog finds this map through the TRANSFORMER session key and fills it on
		// OK. The key is cleared once showDialog returns, so a later dialog cannot pick up this
		// map.
		parent.getSession().putParameter(TRANSFORMER, parameters);
		parent.showDialog(KalkulacijaTransformerParametri.class);
		parent.getSession().putParameter(TRANSFORMER, null);
		// Cancelling the dialog leaves NABAVNA unset, so null tells the caller the user aborted,
		// just as it does when no working unit was picked.
		if (parameters.get(PARAMETER_CENA_NABAVNA) == null) return null;
		return parameters;
	}

	@Override
	public PzDokument getDokumentToTransform(PzDialog parent) {
		PzChoice[] choices = new PzChoice[] { new PzChoice("Kalkulacija iz arhive", "ARHIVA"),
											  new PzChoice("Kalkulacija u pripremi", "U_PRIPREMI")
											};
		// A null choice means the dialog was dismissed, and no document is returned.
		String choice = (String) PzDialogChoice.showPzDialogChoice(parent, choices, "Izabor kalkulacije");
		if (choice == null) return null;
		if (choice.equals("ARHIVA")) {
			return PzDialogKalkArhiva.getKalkulacijaIzArhive(parent);
		}
		else {
			return PzDialogDokumenti.getKalkulacijaUPripremi(parent);
		}
	}

	@Override
	public PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception {
		// proveravamo da li uopste moze da se vrsi transformacija
		if (l.getKomitent() == null) {
			throw new TransformationException("Greška! Da biste mogli listu da transformisete u kalkulaciju, lista "
					+ "prethodno mora da ima setovanog komitenta");
		}
		Radnajedinica rj = (Radnajedinica) parameters.get(PARAMETER_RJ);
		DefaultDokumentTransformer ddt = new DefaultDokumentTransformer(Kalkulacija.class, Artikalkalkulacija.class);
		// Each pair names a list-item field and the calculation-item field it is copied into. For
		// example, index 2 copies pomCena into both nabCena and fakturnaCena. Indices 0 and 3 add
		// no price pair here; those prices are filled from stock after the copy.
		if (((Integer)parameters.get(PARAMETER_CENA_NABAVNA)).intValue() == PARAMETER_IZBOR_CENA_SA_LISTE) {
			ddt.addCustomFieldsToCopy(new String[] {"cena", "nabCena"});
			ddt.addCustomFieldsToCopy(new String[] {"cena", "fakturnaCena"});
		}
		else if (((Integer)parameters.get(PARAMETER_CENA_NABAVNA)).intValue() == PARAMETER_IZBOR_POMOCNA_CENA_SA_LISTE) {
			ddt.addCustomFieldsToCopy(new String[] {"pomCena", "nabCena"});
			ddt.addCustomFieldsToCopy(new String[] {"pomCena", "fakturnaCena"});
		}
		// For sale price, index 0 adds no pair, and prodCena is filled from stock further down.
		if (((Integer)parameters.get(PARAMETER_CENA_PRODAJNA)).intValue() == PARAMETER_IZBOR_CENA_SA_LISTE) {
			ddt.addCustomFieldsToCopy(new String[] {"cena", "prodCena"});
		}
		else if (((Integer)parameters.get(PARAMETER_CENA_PRODAJNA)).intValue() == PARAMETER_IZBOR_POMOCNA_CENA_SA_LISTE) {
			ddt.addCustomFieldsToCopy(new String[] {"pomCena", "prodCena"});
		}
		if (((Integer)parameters.get(PARAMETER_KOLICINA)).intValue() == PARAMETER_IZBOR_KOLICINA_SA_LISTE) {
			ddt.addCustomFieldsToCopy(new String[] {"kolicina", "kolicina"});
		}
		else {
			ddt.addCustomFieldsToCopy(new String[] {"pomKolicina", "kolicina"});
		}
		// radimo transformaciju u kalkulaciju
		Kalkulacija k = (Kalkulacija) ddt.toDokument(l, parameters, em);
		// Header values are set after the generic copy, so they override whatever it produced. All
		// three dates become the current date.
		k.setTip(TipDokumentConfig.get().KALKULACIJA);
		k.setPodTip(TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA);
		k.setDatDPO(PzDateUtility.getCurrentDate());
		k.setDatFakture(PzDateUtility.getCurrentDate());
		k.setDatValute(PzDateUtility.getCurrentDate());
		k.setPdv("SA_PRAVOM");
		k.setPoruka("");
		k.setRadnajedinica(rj);
		k.setOznDokumenta((String) parameters.get(PARAMETER_OZNAKA));
		// ukoliko zelimo zateceno stanje, ovde podesavamo novodobijene kalkulacije
		if (((Integer)parameters.get(PARAMETER_CENA_NABAVNA)).intValue() == PARAMETER_IZBOR_ZATECENA_NABAVNA) {
			// Stock rows for the whole list are fetched once and then searched for each item. The
			// cast assumes zadNabCena comes back as a Double.
			List<Object[]> stanja = getStanja(rj, l, em, "zadNabCena");
			for (Artikalkalkulacija ak: k.getArtikalkalkulacijas()) {
				// findValue throws when an item has no stock row in the chosen working unit, so
				// one such article stops the entire transformation.
				Double val = (Double) findValue(stanja, ak.getId().getSfrProizvod());
				ak.setNabCena(val);
				ak.setFakturnaCena(val);
			}
		}
		else if (((Integer)parameters.get(PARAMETER_CENA_NABAVNA)).intValue() == PARAMETER_IZBOR_ZATECENA_PROS_NAB_CENA) {
			List<Object[]> stanja = getStanja(rj, l, em, "prosNabCena");
			for (Artikalkalkulacija ak: k.getArtikalkalkulacijas()) {
				// Unlike zadNabCena, prosNabCena is read as a BigDecimal and converted to double
				// before being stored in both price fields.
				Double val = ((BigDecimal) findValue(stanja, ak.getId().getSfrProizvod())).doubleValue();
				ak.setNabCena(val);
				ak.setFakturnaCena(val);
			}
		}
		// ukoliko zelimo zateceno stanje, ovde podesavamo novodobijene kalkulacije
		if (((Integer)parameters.get(PARAMETER_CENA_PRODAJNA)).intValue() == PARAMETER_IZBOR_ZATECENA_PRODAJNA) {
			List<Object[]> stanja = getStanja(rj, l, em, "prodCena");
			for (Artikalkalkulacija ak: k.getArtikalkalkulacijas()) {
				// The found sale price arrives as a Double and is stored on the item as a
				// BigDecimal.
				BigDecimal val = PzMathUtility.roundToBigDecimal( ((Double)findValue(stanja, ak.getId().getSfrProizvod())).doubleValue() );
				ak.setProdCena(val);
			}
		}
		return k;
	}
	
	/**
	 * Returns [product code, value] pairs from Stanje for the given working unit, limited to codes
	 * that appear on the list. The column name is concatenated into the JPQL text, and the shown
	 * callers pass only zadNabCena, prosNabCena or prodCena.
	 */
	private List<Object[]> getStanja(Radnajedinica rj, Lista l, EntityManager em, String field) {
		Query q = em.createQuery(
			new StringBuilder("SELECT s.id.sfrProizvod, s.")
			.append(field)
			.append(" FROM Stanje s WHERE s.radnajedinica=:rj AND s.id.sfrProizvod IN (SELECT al.sfrProizvod FROM Artikallista al WHERE al.id.idLista=:idLista)")
			.toString()
		);
		q.setParameter("rj", rj);
		q.setParameter("idLista", l.getIdLista());
		return q.getResultList();
	}
	
	/**
	 * Linear scan that returns the value of the first row whose code matches. For example, with
	 * rows [["A1", 12.5]], code "A1" yields 12.5 and code "B2" throws. A matching row whose value
	 * is null also throws.
	 */
	private Object findValue(List<Object[]> stanja, String sfrProizvod) throws TransformationException {
		Object res = null;
		for (Object[] stanje: stanja) {
			if (stanje[0].equals(sfrProizvod)) {
				res = stanje[1];
				break;
			}
		}
		if (res == null) throw new TransformationException("Artikal sa sifrom ["+sfrProizvod+"] do sada nije imao ulaz, a samim tim ni zatecenu nabavnu/prodajnu cenu "+
				"u izabranoj radnoj jedinici. \n Transformacija je zbog toga obustavljena.");
		return res;
	}

	@Override
	public Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception {
		Kalkulacija k = (Kalkulacija) dokument;
		// The generic transformer builds the list first. The loop below then only adds
		// fakturnaCena back into pomCena.
		Lista l = new DefaultDokumentTransformer(Kalkulacija.class, Artikalkalkulacija.class).toLista(dokument, parameters, em);
		// fakturne cene sa kalkulacije vracamo u polje "pomCena" odgovarajucih stavki liste
		if (k.getArtikalDocuments() != null && l != null && l.getArtikallistas() != null) {
			// Items are paired by position, so the list is assumed to keep the calculation's item
			// order.
			for (int i = 0; i < k.getArtikalkalkulacijas().size(); i++) {
				Artikalkalkulacija ak = k.getArtikalkalkulacijas().get(i);
				Artikallista al = l.getArtikallistas().get(i);
				// A price is copied only when both items at the same index carry the same product
				// code; mismatched positions are silently left alone.
				if (ak != null && al != null && ak.getId().getSfrProizvod().equals(al.getSfrProizvod())) {
					al.setPomCena(BDConverter.getFakturnaCena(ak.getFakturnaCena()));
				}
			}
		}
		return l;
	}

	@Override
	public String getName() {
		return "Transformator kalkulacije";
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public boolean acceptsNonExistent() {
		// True declares that this transformer accepts list items whose codes are not in the
		// article table; handleNonExistent decides what happens to them.
		return true;
	}

	@Override
	public void handleNonExistent(PzDialog parent, List<Artikallista> nonexistent, EntityManager em) throws TransformationException {
		PzChoice[] choices = new PzChoice[] { new PzChoice("Preskoči sve takve", IZBOR_NEPOSTOJECI_PRESKOCI),
											  new PzChoice("Želim da ih unesem kao nove artikle", IZBOR_NEPOSTOJECI_IZABERI)
											};
		String choice = (String) PzDialogChoice.showPzDialogChoice(parent, choices, "Postoje artikli čije šifre ne postoje u bazi. Šta želite da radite sa njima?");
		// Dismissing the choice aborts the transformation with a generic exception.
		if (choice == null) throw createTransformationException();
		// With PRESKOCI the method returns without action, leaving the unknown items to be
		// skipped.
		if (choice.equals(IZBOR_NEPOSTOJECI_IZABERI)) {
			PzEntityFilter filter = new PzEntityFilter() {
				@Override
				public Object[] getValues(PzEntity entity) {
					Artikallista al = (Artikallista) entity;
					return new Object[] { al.getSfrProizvod(), al.getNaziv(), al.getDobSifra() };
				}
				@Override
				public String[] getColumnNames() {
					return new String[] { "Šifra", "Naziv", "Katal. broj" };
				}
			};
			List<PzEntity> choosen = PzGenericTableDialog.showDialog(parent, Artikallista.class, nonexistent, 
																"Artikli koji se unose u šifarnik", 
																"Izaberite koje artikle želite da unesete u šifarnik kao nove", 
																0, filter);
			// Selecting nothing in the table is treated the same as cancelling.
			if (choosen == null || choosen.size() == 0) throw createTransformationException();
			for (PzEntity entity: choosen) {
				Artikallista al = (Artikallista) entity;
				Artikal artikal = new Artikal();
				artikal.setNaziv(al.getNaziv());
				artikal.setBliziOpis(al.getBliziOpis());
				artikal.setSfrProizvod(al.getSfrProizvod());
				artikal.setDobSifra(al.getDobSifra());
				artikal.setFi(al.getFi());
				artikal.setDuzina(al.getDuzina());
				// Related entities are looked up by the codes stored on the list item; the article
				// gets whatever em.find returns for each code.
				artikal.setDobavljac( em.find(Komitent.class, al.getSfrDobavljac()) );
				artikal.setProizvodjac( em.find(Komitent.class, al.getSfrProizvodjac()) );
				artikal.setJedMere(al.getJm());
				artikal.setModel( em.find(Model.class, al.getOznModel()) );
				artikal.setSirina(al.getSirina());
				artikal.setRobnagrupa( em.find(Robnagrupa.class, al.getOznRobGr()) );
				artikal.setStandPak(al.getStandPak());
				artikal.setStokMax(al.getStokMax());
				artikal.setStokMin(al.getStokMin());
				artikal.setVisina(al.getVisina());
				Artikal inserted = DodavanjeExtended.insertArtikal(parent, artikal);
				// A null from the insert dialog aborts the loop, and the remaining selected items
				// are not inserted.
				if (inserted == null) throw createTransformationException();
			}
		}
	}
	
	/**
	 * Builds the exception used by each abort path in handleNonExistent, telling the user to
	 * restart the transformation.
	 */
	private TransformationException createTransformationException() {
		return new TransformationException("Proces je neocekivano prekinut. Morate pokrenuti transformaciju iz pocetka.");
	}

}
