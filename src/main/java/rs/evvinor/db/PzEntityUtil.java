/*
 * Builds unsaved reversal copies of a calculation or a customs receipt, and a price-level document
 * for a calculation. A copy starts as a property copy of the stored original with fresh child
 * lists. Every earlier archived reversal of that original is then subtracted, so the copy covers
 * only what is still open; when nothing is left, EXCEPTION_STORNIRAN is thrown. The copy keeps the
 * original's ids, which PzDokumentManager.arhivirajStorno uses to find the original before
 * renumbering it.
 */
package rs.evvinor.db;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.entity.Aktaksa;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.ArtikalkalkulacijaPK;
import rs.evvinor.db.entity.Artikalnivelacija;
import rs.evvinor.db.entity.ArtikalnivelacijaPK;
import rs.evvinor.db.entity.ArtikalopstidokumentPK;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.db.entity.KalkulacijazapisnikPK;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.util.PzDateUtility;

/**
 * Kopije dokumenata za storniranje (umanjene za ranija arhivirana storna) i nivelacija cena.
 */
public final class PzEntityUtil {
	private static final String PORUKA_STORNIRAN = "Dokument je već u potpunosti storniran. Dalji rad nemoguć.";

	private PzEntityUtil() {
	}

	/**
	 * Reloads the original through a short-lived EntityManager, so the copy is built from stored
	 * state, and closes that EntityManager even when building throws; only Kalkulacija and
	 * CarinaDokument are handled.
	 */
	public static PzEntity createStorno(PzEntity original) throws Exception {
		EntityManager em = PzEntityManager.getEm();
		try {
			if (original instanceof Kalkulacija) {
				return stornoKalkulacije(em.find(Kalkulacija.class, ((Kalkulacija) original).getIdDok()), em);
			}
			if (original instanceof CarinaDokument) {
				return stornoPrijemnice(em.find(CarinaDokument.class, ((CarinaDokument) original).getIdDok()), em);
			}
			throw new IllegalArgumentException("Storniranje nije podržano za " + original);
		} finally {
			em.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static Kalkulacija stornoKalkulacije(Kalkulacija o, EntityManager em) throws Exception {
		if (o == null) {
			throw new PzDokumentException(PzDokumentException.EXCEPTION_NEMA_ORIGINALA, "Dokument koji se stornira ne postoji.");
		}
		Kalkulacija k = new Kalkulacija();
		// copyProperties assigns property values without cloning them, so the lists and links
		// copied here are replaced below to keep the copy from sharing the original's collections
		// and Dokument row.
		PropertyUtils.copyProperties(k, o);
		k.setStorno(0);
		k.setOriginal(null);
		k.setDokument(null);
		k.setTrosaks(new Vector<>());
		k.setKalkulacijazapisniks1(new Vector<>());
		Vector<Artikalkalkulacija> stavke = new Vector<>();
		for (Artikalkalkulacija a : o.getArtikalkalkulacijas()) {
			Artikalkalkulacija c = new Artikalkalkulacija();
			PropertyUtils.copyProperties(c, a);
			// Keys are rebuilt with the same values rather than shared, so renumbering the copy's
			// keys later does not touch the original's items.
			c.setId(new ArtikalkalkulacijaPK(a.getId().getIdDok(), a.getId().getSfrProizvod(), a.getId().getrBroj()));
			c.setKalkulacija(k);
			Vector<Aktaksa> takse = new Vector<>();
			for (Aktaksa t : a.getAktaksas()) {
				// Tax links are rebuilt per tariff group against the copied item rather than
				// copied.
				takse.add(new Aktaksa(c, t.getTarifnagrupa()));
			}
			c.setAktaksas(takse);
			stavke.add(c);
		}
		k.setArtikalkalkulacijas(stavke);
		Vector<Taksakalkulacija> porezi = new Vector<>();
		for (Taksakalkulacija t : o.getTaksakalkulacijas()) {
			Taksakalkulacija c = new Taksakalkulacija();
			PropertyUtils.copyProperties(c, t);
			c.setId(new TaksakalkulacijaPK(t.getId().getIdDok(), t.getId().getOznTarGr()));
			c.setKalkulacija(k);
			porezi.add(c);
		}
		k.setTaksakalkulacijas(porezi);
		Vector<Kalkulacijazapisnik> veze = new Vector<>();
		for (Kalkulacijazapisnik kz : o.getKalkulacijazapisniks2()) {
			Kalkulacijazapisnik c = new Kalkulacijazapisnik();
			PropertyUtils.copyProperties(c, kz);
			KalkulacijazapisnikPK pk = new KalkulacijazapisnikPK();
			pk.setKalkulacija(kz.getId().getKalkulacija());
			pk.setZapisnik(kz.getId().getZapisnik());
			c.setId(pk);
			c.setZapisnik(k);
			c.setStornirano(BigDecimal.ZERO);
			veze.add(c);
		}
		k.setKalkulacijazapisniks2(veze);

		List<Kalkulacija> storna;
		// For ZAPISNIK_OTPREMNICE, earlier reversals are matched by document mark, client and type
		// rather than by the original link.
		if (TipDokumentConfig.get().ZAPISNIK_OTPREMNICE.equals(o.getTip())) {
			storna = em.createQuery("SELECT z FROM Kalkulacija z WHERE z.oznDokumenta = :oznDokumenta AND z.arhiviran = 1 AND "
					+ "z.komitent.sfrKomitent = :sfrKomitent AND z.storno = 1 AND z.tip = :tip")
					.setParameter("oznDokumenta", o.getOznDokumenta())
					.setParameter("sfrKomitent", o.getKomitent().getSfrKomitent())
					.setParameter("tip", TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)
					.getResultList();
		} else {
			storna = em.createQuery("SELECT z FROM Kalkulacija z WHERE z.original.idDok = :id AND z.arhiviran = 1 AND z.storno = 1")
					.setParameter("id", o.getIdDok())
					.getResultList();
		}
		for (Kalkulacija s : storna) {
			for (Artikalkalkulacija a : s.getArtikalkalkulacijas()) {
				for (Iterator<Artikalkalkulacija> it = stavke.iterator(); it.hasNext();) {
					Artikalkalkulacija c = it.next();
					// Items match on product code and item number. For example, an original
					// quantity of 10 with earlier reversals of 4 and 6 reaches 0, and the item is
					// dropped.
					if (istaStavka(c.getId().getSfrProizvod(), c.getId().getrBroj(), a.getId().getSfrProizvod(), a.getId().getrBroj())) {
						c.setKolicina(c.getKolicina() - a.getKolicina());
						if (nula(c.getKolicina())) {
							it.remove();
						}
					}
				}
			}
			for (Taksakalkulacija t : s.getTaksakalkulacijas()) {
				for (Iterator<Taksakalkulacija> it = porezi.iterator(); it.hasNext();) {
					Taksakalkulacija c = it.next();
					// Tax rows match on tariff mark; both tax and base are reduced, and the row is
					// removed once its tax reaches exactly zero.
					if (c.getId().getOznTarGr().equals(t.getId().getOznTarGr())) {
						c.setIznos(c.getIznos().subtract(t.getIznos()));
						c.setOsnovica(c.getOsnovica().subtract(t.getOsnovica()));
						if (c.getIznos().signum() == 0) {
							it.remove();
						}
					}
				}
			}
			for (Kalkulacijazapisnik kz : s.getKalkulacijazapisniks2()) {
				for (Iterator<Kalkulacijazapisnik> it = veze.iterator(); it.hasNext();) {
					Kalkulacijazapisnik c = it.next();
					if (c.getId().getKalkulacija().equals(kz.getId().getKalkulacija())) {
						// A link's fakturisano is reduced by what each earlier reversal recorded
						// as stornirano for the same calculation.
						c.setFakturisano(c.getFakturisano().subtract(kz.getStornirano()));
						if (c.getFakturisano().signum() == 0) {
							it.remove();
						}
					}
				}
			}
		}
		// Fully reversed means a nonzero total already matched by stornoIznos, e.g. iznos 100 and
		// stornoIznos 100. A copy with no item, tax row or link left is treated the same way.
		boolean ispunjeno = o.getIznos().signum() != 0 && o.getStornoIznos().compareTo(o.getIznos()) >= 0;
		if (ispunjeno || (stavke.isEmpty() && porezi.isEmpty() && veze.isEmpty())) {
			throw new PzDokumentException(PzDokumentException.EXCEPTION_STORNIRAN, PORUKA_STORNIRAN);
		}
		return k;
	}

	@SuppressWarnings("unchecked")
	private static CarinaDokument stornoPrijemnice(CarinaDokument o, EntityManager em) throws Exception {
		if (o == null) {
			throw new PzDokumentException(PzDokumentException.EXCEPTION_NEMA_ORIGINALA, "Dokument koji se stornira ne postoji.");
		}
		CarinaDokument p = new CarinaDokument();
		PropertyUtils.copyProperties(p, o);
		p.setStorno(0);
		p.setOriginal(null);
		p.setDokument(null);
		Vector<Artikalcarinadokument> stavke = new Vector<>();
		for (Artikalcarinadokument a : o.getArtikalcarinadokuments()) {
			Artikalcarinadokument c = new Artikalcarinadokument();
			PropertyUtils.copyProperties(c, a);
			c.setId(new ArtikalopstidokumentPK(a.getId().getIdDok(), a.getId().getSfrProizvod(), a.getId().getrBroj()));
			c.setDokument(p);
			stavke.add(c);
		}
		// Customs receipts find earlier reversals only through the original link, and only their
		// items are reduced.
		List<CarinaDokument> storna = em.createQuery("SELECT s FROM CarinaDokument s WHERE s.original.idDok = :id AND s.arhiviran = 1 AND s.storno = 1")
				.setParameter("id", o.getIdDok())
				.getResultList();
		for (CarinaDokument s : storna) {
			for (Artikalcarinadokument a : s.getArtikalcarinadokuments()) {
				for (Iterator<Artikalcarinadokument> it = stavke.iterator(); it.hasNext();) {
					Artikalcarinadokument c = it.next();
					if (istaStavka(c.getId().getSfrProizvod(), c.getId().getrBroj(), a.getId().getSfrProizvod(), a.getId().getrBroj())) {
						c.setKolicina(c.getKolicina() - a.getKolicina());
						if (nula(c.getKolicina())) {
							it.remove();
						}
					}
				}
			}
		}
		if (stavke.isEmpty()) {
			throw new PzDokumentException(PzDokumentException.EXCEPTION_STORNIRAN, PORUKA_STORNIRAN);
		}
		p.setArtikalcarinadokuments(stavke);
		// The same reduced items back both item lists of the copy.
		p.setArtikalopstidokuments(new Vector<>(stavke));
		return p;
	}

	private static boolean istaStavka(String sfr1, int rBroj1, String sfr2, int rBroj2) {
		return rBroj1 == rBroj2 && sfr1.equals(sfr2);
	}

	/**
	 * Quantities below 0.0005 in absolute value count as zero, so a floating-point leftover such
	 * as 0.0003 still drops an item.
	 */
	private static boolean nula(double kolicina) {
		return Math.abs(kolicina) < 0.0005;
	}

	/**
	 * Builds one price-level item per product whose calculated sale price differs from the stored
	 * stock price in the calculation's unit; returns null when no product qualifies.
	 */
	public static Nivelacija createNivelacija(Kalkulacija k, boolean b1, boolean b2, EntityManager em) {
		Map<String, Artikalkalkulacija> poArtiklu = new LinkedHashMap<>();
		for (Artikalkalkulacija a : k.getArtikalkalkulacijas()) {
			// A product listed twice keeps its first position but takes the later item's values.
			poArtiklu.put(a.getId().getSfrProizvod(), a);
		}
		Nivelacija n = new Nivelacija();
		Vector<Artikalnivelacija> stavke = new Vector<>();
		BigDecimal iznos = BigDecimal.ZERO;
		for (Artikalkalkulacija a : poArtiklu.values()) {
			Stanje s = em.find(Stanje.class, new StanjePK(a.getId().getSfrProizvod(), k.getRadnajedinica()));
			// Products with no stock row, zero stock or no sale price are skipped.
			if (s == null || s.getKolicina() == 0 || a.getProdCena() == null) {
				continue;
			}
			BigDecimal stara = BigDecimal.valueOf(s.getProdCena());
			// compareTo ignores scale, so 100.0 and 100.00 count as the same price.
			if (stara.compareTo(a.getProdCena()) == 0) {
				continue;
			}
			Artikalnivelacija an = new Artikalnivelacija();
			// Items are numbered 1, 2, 3 in the order they are added, and each key carries
			// document id 0.
			an.setId(new ArtikalnivelacijaPK(0, a.getId().getSfrProizvod(), stavke.size() + 1));
			an.setNivelacija(n);
			an.setArtikal(a.getArtikal());
			an.setNaziv(a.getNaziv());
			an.setKolicina(s.getKolicina());
			an.setStaraCena(stara);
			an.setNovaCena(a.getProdCena());
			stavke.add(an);
			// The total is the sum of (new − old) × stock quantity; for example, 120 − 100 over 5
			// units adds 100. The sum is rounded half-up to two decimals at the end.
			iznos = iznos.add(a.getProdCena().subtract(stara).multiply(BigDecimal.valueOf(s.getKolicina())));
		}
		if (stavke.isEmpty()) {
			return null;
		}
		n.setArtikalnivelacijas(stavke);
		n.setTip("NIVELACIJA");
		n.setDatum(k.getDatum() != null ? k.getDatum() : PzDateUtility.getCurrentDate());
		n.setRadnajedinica(k.getRadnajedinica());
		n.setKalkulacija(k);
		n.setIznos(iznos.setScale(2, java.math.RoundingMode.HALF_UP));
		return n;
	}
}
