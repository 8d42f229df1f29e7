/*
 * Embeddable composite key holding oznOgranak and oznRj; equals and hashCode both use the two
 * fields, so the persistence context and hash-based collections treat two keys with the same codes
 * as the same unit.
 */
package rs.evvinor.db.entity;

import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Kljuc radne jedinice: ogranak i oznaka jedinice.
 */
@Embeddable
public class RadnajedinicaPK {
	private String oznOgranak;
	private String oznRj;

	/**
	 * JPA needs this no-argument constructor to instantiate the embeddable when loading a row.
	 */
	public RadnajedinicaPK() {
	}

	public RadnajedinicaPK(String oznOgranak, String oznRj) {
		this.oznOgranak = oznOgranak;
		this.oznRj = oznRj;
	}

	public String getOznOgranak() {
		return oznOgranak;
	}

	public void setOznOgranak(String oznOgranak) {
		this.oznOgranak = oznOgranak;
	}

	public String getOznRj() {
		return oznRj;
	}

	public void setOznRj(String oznRj) {
		this.oznRj = oznRj;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also yields false for null; Objects.equals lets either field be null, so two
		// keys with both fields null compare equal.
		if (!(o instanceof RadnajedinicaPK)) {
			return false;
		}
		RadnajedinicaPK p = (RadnajedinicaPK) o;
		return Objects.equals(oznOgranak, p.oznOgranak) && Objects.equals(oznRj, p.oznRj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(oznOgranak, oznRj);
	}
}
