/*
 * Saves, archives and reverses documents inside the caller's EntityManager, reading and writing
 * properties reflectively through get and set so one code path serves several document classes.
 * Each entry point first settles the id (a new sequence number when idDok is 0) and copies it into
 * the keys of items, tax rows and links. It then fills users, flags and dates, keeps the shared
 * Dokument row in step, runs the registered finalizers and merges. The singleton holds no state.
 */
package rs.evvinor.db;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;
import org.eclipse.persistence.jpa.JpaEntityManager;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.Artikaldokument;
import rs.evvinor.db.entity.ArtikaldokumentPK;
import rs.evvinor.db.entity.Artikalneispravnaisporuka;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.util.PzDateUtility;

/**
 * Snimanje, arhiviranje i storniranje dokumenata u transakciji pozivaoca: id iz brojaca
 * DOKUMENT_ID, red u tabeli Dokument, redni broj i zavrsne obrade (finalizeri).
 */
public final class PzDokumentManager {
	private static final PzDokumentManager INSTANCE = new PzDokumentManager();

	private PzDokumentManager() {
	}

	public static PzDokumentManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Resets arhiviran and storno to 0, makes the logged user both creator and last editor, and
	 * defaults datum to today. A Dokument row is attached only when none exists, and the document
	 * is merged only when the EntityManager does not already manage it.
	 */
	public void snimiDokument(PzDokument d, boolean b, Object x, EntityManager em) throws Exception {
		// Even a known id is copied into the child keys, so items added after the first save get
		// it too.
		if (getIdDok(d) == 0) {
			postaviIdDok(d, sledeciId(d, em));
		} else {
			prenesiKljuc(d, getIdDok(d));
		}
		Pzuser user = prijavljeniKorisnik(em);
		set(d, "userPoc", user);
		set(d, "userKraj", user);
		set(d, "arhiviran", (short) 0);
		set(d, "storno", 0);
		if (get(d, "datum") == null) {
			set(d, "datum", PzDateUtility.getCurrentDate());
		}
		if (d.getDokument() == null) {
			set(d, "dokument", new Dokument(d, false));
		}
		pokreniFinalizere(d, em);
		if (!em.contains(d)) {
			em.merge(d);
		}
	}

	/**
	 * Runs the archive in its own transaction; an exception before commit leaves the transaction
	 * active, so the finally block rolls it back before closing.
	 */
	public void arhivirajDokument(PzDokument d, boolean withItems, Object x) throws Exception {
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			arhivirajDokument(d, withItems, x, em);
			em.getTransaction().commit();
		} finally {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
	}

	public void arhivirajDokument(PzDokument d, boolean withItems, Object x, EntityManager em) throws Exception {
		if (getIdDok(d) == 0) {
			postaviIdDok(d, sledeciId(d, em));
		} else {
			prenesiKljuc(d, getIdDok(d));
		}
		set(d, "arhiviran", (short) 1);
		Pzuser user = prijavljeniKorisnik(em);
		set(d, "userKraj", user);
		if (PropertyUtils.isReadable(d, "userPoc") && get(d, "userPoc") == null) {
			set(d, "userPoc", user);
		}
		// Only a null or 0 rBroj is replaced by the next number for this type and unit; an
		// existing number is kept.
		if (PropertyUtils.isReadable(d, "rBroj")) {
			Number rBroj = (Number) get(d, "rBroj");
			if (rBroj == null || rBroj.intValue() == 0) {
				set(d, "rBroj", sledeciRBroj(d, em));
			}
		}
		// Must follow the rBroj step, because an empty oznDokumenta takes the rBroj text, e.g. 8
		// gives "8".
		if (PropertyUtils.isReadable(d, "rBroj") && PropertyUtils.isWriteable(d, "oznDokumenta")) {
			Object ozn = get(d, "oznDokumenta");
			if (ozn == null || ozn.toString().trim().isEmpty()) {
				set(d, "oznDokumenta", String.valueOf(get(d, "rBroj")));
			}
		}
		if (PropertyUtils.isWriteable(d, "datArh") && get(d, "datArh") == null) {
			set(d, "datArh", PzDateUtility.getCurrentDate());
		}
		izracunajVrednosti(d);
		if (d instanceof Kalkulacija) {
			dodajPdvMaloprodaje((Kalkulacija) d);
		}
		azurirajDokument(d, true, withItems);
		pokreniFinalizere(d, em);
		em.merge(d);
	}

	/**
	 * Kalkulacija jedinice 'E' (maloprodaja) dobija po PDV tarifi stavki red UK (ukalkulisani PDV:
	 * Σ prodCena × kolicina × stopa/(100+stopa)) i red U (Σ nabCena × kolicina × stopa/100);
	 * postojeci takvi redovi se zamenjuju.
	 */
	private static void dodajPdvMaloprodaje(Kalkulacija k) {
		// Only a KALKULACIJA-type document whose unit has gTip E (case ignored) gets these rows.
		// Old UK and U rows are dropped first, so re-archiving recomputes them instead of adding
		// to them.
		if (!TipDokumentConfig.get().KALKULACIJA.equals(k.getTip()) || k.getRadnajedinica() == null
				|| !"E".equalsIgnoreCase(k.getRadnajedinica().getgTip())) {
			return;
		}
		k.getTaksakalkulacijas().removeIf(t -> PzTaksaDokument.TIP_UKALKULISANI.equals(t.getTip()) || PzTaksaDokument.TIP_IZRACUNATI.equals(t.getTip()));
		// One pair per tariff mark in first-seen order, with index 0 the UK row and index 1 the U
		// row; items without a PDV tariff are skipped.
		Map<String, Taksakalkulacija[]> redovi = new LinkedHashMap<>();
		for (Artikalkalkulacija a : k.getArtikalkalkulacijas()) {
			Tarifnagrupa tg = a.getTaksa("PDV");
			if (tg == null) {
				continue;
			}
			Taksakalkulacija[] par = redovi.get(tg.getOznTarGr());
			if (par == null) {
				par = new Taksakalkulacija[] { red(k, tg, PzTaksaDokument.TIP_UKALKULISANI), red(k, tg, PzTaksaDokument.TIP_IZRACUNATI) };
				redovi.put(tg.getOznTarGr(), par);
			}
			// A missing sale price counts as 0, so such an item still adds to the U row through
			// its purchase price.
			double prodajna = a.getProdCena() == null ? 0 : a.getProdCena().doubleValue() * a.getKolicina();
			double nabavna = a.getNabCena() * a.getKolicina();
			// At rate 20, a sale value of 120 adds 120 × 20 / 120 = 20 to UK tax, and a purchase
			// value of 80 adds 80 × 20 / 100 = 16 to U tax.
			par[0].setIznos(par[0].getIznos().add(BigDecimal.valueOf(prodajna * tg.getStopa() / (100 + tg.getStopa()))));
			par[0].setOsnovica(par[0].getOsnovica().add(BigDecimal.valueOf(prodajna)));
			par[1].setIznos(par[1].getIznos().add(BigDecimal.valueOf(nabavna * tg.getStopa() / 100)));
			par[1].setOsnovica(par[1].getOsnovica().add(BigDecimal.valueOf(nabavna)));
		}
		for (Taksakalkulacija[] par : redovi.values()) {
			// The UK base was summed with tax included, so subtracting the tax leaves 120 − 20 =
			// 100 for the example above.
			par[0].setOsnovica(par[0].getOsnovica().subtract(par[0].getIznos()));
			for (Taksakalkulacija t : par) {
				t.setIznos(BDConverter.getIznos(t.getIznos()));
				t.setOsnovica(BDConverter.getIznos(t.getOsnovica()));
				k.getTaksakalkulacijas().add(t);
			}
		}
	}

	private static Taksakalkulacija red(Kalkulacija k, Tarifnagrupa tg, String tip) {
		Taksakalkulacija t = new Taksakalkulacija();
		t.setTip(tip);
		t.setId(new TaksakalkulacijaPK(k.getIdDok(), tg.getOznTarGr()));
		t.setKalkulacija(k);
		t.setTarifnagrupa(tg);
		t.setVrsta("PDV");
		return t;
	}

	/**
	 * Archives a reversal copy that still carries the original's idDok, as built by
	 * PzEntityUtil.createStorno. That id loads the original; the copy then gets its own id, storno
	 * 1, a link to the original, zeroed totals and the original's rBroj. With KOLICINE_UMANJENJE
	 * and KOLICINA_UKUPNA, each item's quantity is taken off its Stanje row.
	 */
	public void arhivirajStorno(PzDokument s, int qtyOp, int qtyKind, boolean withItems, Object x, EntityManager em) throws Exception {
		PzDokument original = getIdDok(s) == 0 ? null : (PzDokument) em.find(s.getClass(), getIdDok(s));
		if (original == null) {
			throw new PzDokumentException(PzDokumentException.EXCEPTION_NEMA_ORIGINALA,
					"Storno dokument ne sadrži vezu sa originalnim dokumentom koji se stornira.");
		}
		// postaviIdDok also rewrites the child keys, so the reversal's rows are stored apart from
		// the original's.
		postaviIdDok(s, sledeciId(s, em));
		set(s, "storno", 1);
		set(s, "arhiviran", (short) 1);
		set(s, "original", original);
		set(s, "userKraj", prijavljeniKorisnik(em));
		// set skips properties the class lacks, so not every type needs all three totals.
		for (String zbir : new String[] { "stornoIznos", "ukupnoFakturisano", "uplata" }) {
			set(s, zbir, BigDecimal.ZERO);
		}
		if (PropertyUtils.isWriteable(s, "rBroj")) {
			set(s, "rBroj", get(original, "rBroj"));
		}
		if (PropertyUtils.isWriteable(s, "datArh") && get(s, "datArh") == null) {
			set(s, "datArh", PzDateUtility.getCurrentDate());
		}
		izracunajVrednosti(s);
		set(s, "dokument", null);
		azurirajDokument(s, true, withItems);
		pokreniFinalizere(s, em);
		em.merge(s);
		// For example, a quantity of 4 against a Stanje of 10 leaves 6. A missing Stanje row is
		// first persisted with its product and unit, then decreased.
		if (qtyOp == PzEntityManager.KOLICINE_UMANJENJE && qtyKind == PzEntityManager.KOLICINA_UKUPNA) {
			Radnajedinica rj = (Radnajedinica) get(s, "radnajedinica");
			for (Object stavka : s.getArtikalDocuments()) {
				String sfr = (String) get(get(stavka, "id"), "sfrProizvod");
				Stanje st = em.find(Stanje.class, new StanjePK(sfr, rj));
				if (st == null) {
					st = new Stanje();
					st.setId(new StanjePK(sfr, rj));
					st.setArtikal(em.find(Artikal.class, sfr));
					st.setRadnajedinica(em.find(Radnajedinica.class, rj.getId()));
					em.persist(st);
				}
				st.setKolicina(st.getKolicina() - kolicina(stavka));
			}
		}
	}

	private static void izracunajVrednosti(PzDokument d) {
		if (d instanceof CarinaDokument) {
			CarinaDokument c = (CarinaDokument) d;
			c.setVrednostD(c.getVrednostDinar(c.getArtikalcarinadokuments()));
			c.setVrednostV(c.getVrednostValuta(c.getArtikalcarinadokuments()));
		}
	}

	/**
	 * An existing Dokument keeps its identity and only receives tip, datum, komitent, iznos,
	 * storno and arhiviran from a freshly built one. With withItems, its item rows are rebuilt in
	 * the document's item order: a row whose key matches is reused, and rows with no matching item
	 * are left out.
	 */
	private static void azurirajDokument(PzDokument d, boolean arhiviran, boolean withItems) throws Exception {
		Dokument nov = new Dokument(d, arhiviran);
		Dokument dok = d.getDokument();
		if (dok == null) {
			dok = nov;
			set(d, "dokument", dok);
		} else {
			dok.setTip(nov.getTip());
			dok.setDatum(nov.getDatum());
			dok.setKomitent(nov.getKomitent());
			dok.setIznos(nov.getIznos());
			dok.setStorno(nov.getStorno());
			dok.setArhiviran(nov.getArhiviran());
		}
		if (withItems) {
			List<Artikaldokument> stari = dok.getArtikaldokuments();
			List<Artikaldokument> redovi = new Vector<>();
			for (Object stavka : d.getArtikalDocuments()) {
				Object pk = get(stavka, "id");
				ArtikaldokumentPK kljuc = new ArtikaldokumentPK(dok.getIdDok(), (String) get(pk, "sfrProizvod"),
						((Number) get(pk, "rBroj")).intValue());
				Artikaldokument ad = null;
				for (Artikaldokument s : stari == null ? new Vector<Artikaldokument>() : stari) {
					if (kljuc.equals(s.getId())) {
						ad = s;
					}
				}
				if (ad == null) {
					ad = new Artikaldokument();
					ad.setId(kljuc);
				}
				ad.setDokument(dok);
				ad.setArtikal((Artikal) get(stavka, "artikal"));
				ad.setKolicina(kolicina(stavka));
				ad.setCena(cena(stavka));
				redovi.add(ad);
			}
			dok.setArtikaldokuments(redovi);
		}
	}

	/**
	 * A faulty-delivery item counts kolicinaI minus kolicinaF, e.g. 10 − 7 = 3; other items need a
	 * numeric kolicina.
	 */
	private static double kolicina(Object stavka) throws Exception {
		if (stavka instanceof Artikalneispravnaisporuka) {
			Artikalneispravnaisporuka a = (Artikalneispravnaisporuka) stavka;
			return a.getKolicinaI() - a.getKolicinaF();
		}
		return ((Number) get(stavka, "kolicina")).doubleValue();
	}

	/**
	 * The first source wins: cenaD for customs items, otherwise nabCena, then novaCena, then cena.
	 * A missing or null value gives zero, and other numbers go through their double value.
	 */
	private static BigDecimal cena(Object stavka) throws Exception {
		Object c;
		if (stavka instanceof Artikalcarinadokument) {
			c = ((Artikalcarinadokument) stavka).getCenaD();
		} else if (PropertyUtils.isReadable(stavka, "nabCena")) {
			c = get(stavka, "nabCena");
		} else if (PropertyUtils.isReadable(stavka, "novaCena")) {
			c = get(stavka, "novaCena");
		} else if (PropertyUtils.isReadable(stavka, "cena")) {
			c = get(stavka, "cena");
		} else {
			c = null;
		}
		if (c == null) {
			return BigDecimal.ZERO;
		}
		return c instanceof BigDecimal ? (BigDecimal) c : BigDecimal.valueOf(((Number) c).doubleValue());
	}

	private static int sledeciId(PzDokument d, EntityManager em) {
		return em.unwrap(JpaEntityManager.class).getActiveSession().getNextSequenceNumberValue(d.getClass()).intValue();
	}

	/**
	 * Returns one above the highest stored rBroj of the same type, and of the same unit when the
	 * document has one. No match gives 1, and a maximum of 7 gives 8.
	 */
	private static Integer sledeciRBroj(PzDokument d, EntityManager em) throws Exception {
		String jpql = "SELECT MAX(x.rBroj) FROM " + em.getMetamodel().entity(d.getClass()).getName() + " x WHERE x.tip = :tip";
		Radnajedinica rj = PropertyUtils.isReadable(d, "radnajedinica") ? (Radnajedinica) get(d, "radnajedinica") : null;
		if (rj != null) {
			jpql += " AND x.radnajedinica = :rj";
		}
		javax.persistence.Query q = em.createQuery(jpql).setParameter("tip", d.getTip());
		if (rj != null) {
			q.setParameter("rj", rj);
		}
		Number max = (Number) q.getSingleResult();
		return max == null ? 1 : max.intValue() + 1;
	}

	/**
	 * A null idDok reads as 0, which the callers take to mean a document without an id.
	 */
	static int getIdDok(Object d) throws Exception {
		Number id = (Number) get(d, "idDok");
		return id == null ? 0 : id.intValue();
	}

	static void postaviIdDok(Object d, int id) throws Exception {
		set(d, "idDok", id);
		prenesiKljuc(d, id);
	}

	/** Stavke, porezi, veze i porezi stavki dobijaju id dokumenta u svom kljucu. */
	static void prenesiKljuc(Object d, int id) throws Exception {
		if (d instanceof PzDokument) {
			for (Object stavka : ((PzDokument) d).getArtikalDocuments()) {
				postaviKljuc(stavka, "idDok", id);
				if (PropertyUtils.isReadable(stavka, "aktaksas") && get(stavka, "aktaksas") != null) {
					for (Object t : (List<?>) get(stavka, "aktaksas")) {
						postaviKljuc(t, "idDok", id);
					}
				}
			}
		}
		if (PropertyUtils.isReadable(d, "taksakalkulacijas") && get(d, "taksakalkulacijas") != null) {
			for (Object t : (List<?>) get(d, "taksakalkulacijas")) {
				postaviKljuc(t, "idDok", id);
			}
		}
		if (PropertyUtils.isReadable(d, "kalkulacijazapisniks2") && get(d, "kalkulacijazapisniks2") != null) {
			for (Object kz : (List<?>) get(d, "kalkulacijazapisniks2")) {
				postaviKljuc(kz, "zapisnik", id);
			}
		}
	}

	/**
	 * Writes only when o has an id, the key has that field and its value differs; anything else is
	 * skipped silently.
	 */
	private static void postaviKljuc(Object o, String svojstvo, int id) throws Exception {
		Object pk = PropertyUtils.isReadable(o, "id") ? get(o, "id") : null;
		if (pk != null && PropertyUtils.isWriteable(pk, svojstvo)) {
			Object staro = get(pk, svojstvo);
			if (staro == null || ((Number) staro).intValue() != id) {
				set(pk, svojstvo, id);
			}
		}
	}

	/**
	 * The session's logged user wins, otherwise the app.user setting. A null name gives null; any
	 * other name is looked up through the caller's EntityManager.
	 */
	private static Pzuser prijavljeniKorisnik(EntityManager em) {
		PzApplication app = PzApplication.getApplication();
		Pzuser u = app == null ? null : app.getSession().getLoggedUser();
		String ime = u != null ? u.getPzusername() : PzEntityManagerFactory.getSettings().getProperty("app.user");
		return ime == null ? null : em.find(Pzuser.class, ime);
	}

	/**
	 * No application means no finalizers. The registry is copied first, so changes to it made
	 * during a finalizer do not disturb this loop.
	 */
	private static void pokreniFinalizere(PzDokument d, EntityManager em) {
		PzApplication app = PzApplication.getApplication();
		if (app == null) {
			return;
		}
		for (PzDokumentFinalizer f : new Vector<>(app.getDokumentFinalizerRegistry())) {
			if (f.appliesTo(d)) {
				f.finalize(d, em);
			}
		}
	}

	static Object get(Object bean, String svojstvo) throws Exception {
		return PropertyUtils.getProperty(bean, svojstvo);
	}

	/**
	 * Skips properties the bean cannot write, so callers may name fields that only some classes
	 * have; get has no such guard.
	 */
	static void set(Object bean, String svojstvo, Object vrednost) throws Exception {
		if (PropertyUtils.isWriteable(bean, svojstvo)) {
			PropertyUtils.setProperty(bean, svojstvo, vrednost);
		}
	}
}
