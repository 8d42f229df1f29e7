/*
 * Maps entity classes to default table columns. A static map holds, for each class, an array of
 * header names and a lambda that turns one entity into a row of values in the same order. get
 * walks from the class up through its superclasses, so a subclass of a registered class gets that
 * class's layout. A class with no entry gets one column, named after its simple name, that shows
 * the entity itself; a null class gets zero columns. Each filter is an anonymous PzEntityFilter
 * that wraps the names array and the lambda.
 */
package rs.evvinor.swing.data.models;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.db.entity.Taksakalkulacija;

/**
 * Podrazumevane kolone tabele po klasi entiteta (za PzTable bez filtera).
 */
public final class PzDefaultColumns {
	private static final HashMap<Class<?>, PzEntityFilter> FILTERI = new HashMap<>();

	static {
		// Each lambda returns values whose positions match the header array. The null checks on
		// related entities keep a missing supplier or work unit from throwing and show an empty
		// cell instead.
		FILTERI.put(Kalkulacija.class, filter(new String[] { "Šifra dob.", "Naziv dob.", "Br. dokumenta", "Datum dok.", "Iznos", "RJ" }, e -> {
			Kalkulacija k = (Kalkulacija) e;
			return new Object[] { k.getKomitent() == null ? null : k.getKomitent().getSfrKomitent(),
					k.getKomitent() == null ? null : k.getKomitent().getNaziv(), k.getOznDokumenta(), k.getDatum(), k.getIznos(),
					k.getRadnajedinica() == null ? null : k.getRadnajedinica().getId().getOznRj() };
		}));
		FILTERI.put(Artikalkalkulacija.class, filter(new String[] { "Šifra", "Naziv", "JM", "Količina", "Fakturna cena", "Nabavna cena", "% rabata",
				"% marže", "Prodajna cena" }, e -> {
			Artikalkalkulacija a = (Artikalkalkulacija) e;
			return new Object[] { a.getId() == null ? null : a.getId().getSfrProizvod(), a.getNaziv(), a.getJm(), a.getKolicina(), a.getFakturnaCena(),
					a.getNabCena(), a.getProcRabata(), a.getProcMarze(), a.getProdCena() };
		}));
		FILTERI.put(Artikalcarinadokument.class, filter(new String[] { "Šifra", "Naziv", "Količina", "Cena u stranoj valuti", "Cena u dinarima",
				"Vrednost" }, e -> {
			Artikalcarinadokument a = (Artikalcarinadokument) e;
			// Vrednost is quantity times dinar price, computed as a double and then rounded
			// half-up to 2 decimals, e.g. 3 × 12.5 = 37.5 → 37.50.
			return new Object[] { a.getSifra(), a.getNaziv(), a.getKolicina(), a.getCenaV(), a.getCenaD(),
					BigDecimal.valueOf(a.getKolicina() * a.getCenaD()).setScale(2, RoundingMode.HALF_UP) };
		}));
		FILTERI.put(Kalkulacijazapisnik.class, filter(new String[] { "Br. otpremnice", "Iznos otpremnice", "Fakturisano", "Ostatak", "Iznos" }, e -> {
			Kalkulacijazapisnik kz = (Kalkulacijazapisnik) e;
			Kalkulacija k = kz.getKalkulacija();
			if (k == null) {
				return new Object[] { null, null, null, null, kz.getFakturisano() };
			}
			// The net shipment amount is the total minus the storno amount, and the remainder is
			// that net minus what was already invoiced, e.g. 1000 − 100 = 900 net, with 600
			// invoiced leaving 300. Without a linked calculation only the invoiced column is
			// filled.
			BigDecimal iznos = k.getIznos().subtract(k.getStornoIznos());
			return new Object[] { k.getOznDokumenta(), iznos, k.getUkupnoFakturisano(), iznos.subtract(k.getUkupnoFakturisano()), kz.getFakturisano() };
		}));
		FILTERI.put(Taksakalkulacija.class, filter(new String[] { "Tarifa", "Stopa", "Osnovica", "PDV" }, e -> {
			Taksakalkulacija t = (Taksakalkulacija) e;
			return new Object[] { t.getId() == null ? null : t.getId().getOznTarGr(), t.getTarifnagrupa() == null ? null : t.getTarifnagrupa().getStopa(),
					t.getOsnovica(), t.getIznos() };
		}));
	}

	private PzDefaultColumns() {
	}

	public static PzEntityFilter get(Class<?> entityClass) {
		if (entityClass == null) {
			return filter(new String[0], e -> new Object[0]);
		}
		// The nearest registered ancestor wins, so an instance of a subclass of a registered class
		// uses that class's columns.
		for (Class<?> c = entityClass; c != null; c = c.getSuperclass()) {
			PzEntityFilter f = FILTERI.get(c);
			if (f != null) {
				return f;
			}
		}
		return filter(new String[] { entityClass.getSimpleName() }, e -> new Object[] { e });
	}

	private interface Vrednosti {
		Object[] get(PzEntity e);
	}

	private static PzEntityFilter filter(String[] kolone, Vrednosti vrednosti) {
		return new PzEntityFilter() {
			@Override
			public Object[] getValues(PzEntity e) {
				return vrednosti.get(e);
			}

			@Override
			public String[] getColumnNames() {
				return kolone;
			}
		};
	}
}
