/*
 * Composite key of currency code and date for Kurs, with value equality for use by the persistence
 * provider.
 */
package rs.evvinor.db.entity;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Kljuc kursa: valuta i datum.
 */
@Embeddable
public class KursPK {
	private String valuta;
	/**
	 * Only the date part is persisted, but equality compares full millisecond values. Two
	 * in-memory Dates on the same day at different times are therefore unequal keys until they are
	 * reloaded from the database.
	 */
	@Temporal(TemporalType.DATE)
	private Date datum;

	public KursPK() {
	}

	public KursPK(String valuta, Date datum) {
		this.valuta = valuta;
		this.datum = datum;
	}

	public String getValuta() {
		return valuta;
	}

	public void setValuta(String valuta) {
		this.valuta = valuta;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof KursPK)) {
			return false;
		}
		KursPK p = (KursPK) o;
		// Comparing getTime values instead of calling Date.equals makes equality depend only on
		// the instant, whatever Date subclass is held, and it matches the value hashed in
		// hashCode.
		return Objects.equals(valuta, p.valuta) && Objects.equals(datum == null ? null : datum.getTime(), p.datum == null ? null : p.datum.getTime());
	}

	@Override
	public int hashCode() {
		return Objects.hash(valuta, datum == null ? null : datum.getTime());
	}
}
