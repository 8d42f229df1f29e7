package rs.evvinor.util;

import rs.evvinor.swing.PzRadioGroup;

/**
 * Kategorije ulaznih računa (polje {@code kategorija} kalkulacije i zapisnika).
 */
public final class PzUlazniRacunKategorijaUtil {

	/** Kategorija ulaznog računa: šifra koja se čuva i naziv koji se prikazuje. */
	public static final class UlazniRacunKategorija {
		private final Integer id;
		private final String naziv;

		private UlazniRacunKategorija(Integer id, String naziv) {
			this.id = id;
			this.naziv = naziv;
		}

		public Integer getId() {
			return id;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof UlazniRacunKategorija && ((UlazniRacunKategorija) o).id.equals(id);
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}

		@Override
		public String toString() {
			return naziv;
		}
	}

	private static final UlazniRacunKategorija[] KATEGORIJE = { new UlazniRacunKategorija(1, "Roba"),
			new UlazniRacunKategorija(2, "Usluge"), new UlazniRacunKategorija(3, "Osnovna sredstva"),
			new UlazniRacunKategorija(4, "Ostalo") };

	private PzUlazniRacunKategorijaUtil() {
	}

	/** Grupa za izbor kategorije; izabrana je prva ("Roba"). */
	public static PzRadioGroup<UlazniRacunKategorija> getKategorijeKalkulacija() {
		PzRadioGroup<UlazniRacunKategorija> g = new PzRadioGroup<UlazniRacunKategorija>(KATEGORIJE.clone());
		g.setLayoutAxis(javax.swing.BoxLayout.Y_AXIS);
		g.setOpaque(false);
		return g;
	}

	/** Kategorija sa tom šifrom, null kada je nema. */
	public static UlazniRacunKategorija getKategorija(Integer id) {
		for (UlazniRacunKategorija k : KATEGORIJE)
			if (k.id.equals(id))
				return k;
		return null;
	}
}
