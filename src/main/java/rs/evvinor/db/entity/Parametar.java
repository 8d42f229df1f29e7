/*
 * Maps a name-value pair from the Parametar table, keyed by the caller-assigned name. The value is
 * held as a String, so callers convert it to any other type themselves.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Parametar programa (naziv, vrednost).
 */
@Entity
@Table(name = "Parametar")
@Access(AccessType.FIELD)
public class Parametar implements PzEntity {
	@Id
	private String naziv;
	private String vrednost;

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getVrednost() {
		return vrednost;
	}

	public void setVrednost(String vrednost) {
		this.vrednost = vrednost;
	}
}
