package rs.evvinor.db.entity;

/**
 * Pomocna klasa pregleda arhive zapisnika (nije entitet).
 */
public class Zapisnik {
	/**
	 * Zaglavlja kolona pregleda arhive zapisnika (redosled kolona upita).
	 */
	public String[] getColumnArhivaNames() {
		return new String[] { "iddok", "Broj dokumenta", "Šifra dobavljača", "Datum", "Datum fakture", "Iznos", "PDV", "Korisnik" };
	}
}
