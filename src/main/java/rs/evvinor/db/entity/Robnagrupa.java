/*
 * JPA entity for the Robnagrupa table with field access, keyed by the string oznRobGr and carrying
 * only naziv; the accessors pass values through with no validation.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Robna grupa artikla.
 */
@Entity
@Table(name = "Robnagrupa")
@Access(AccessType.FIELD)
public class Robnagrupa implements PzEntity {
	@Id
	private String oznRobGr;
	private String naziv;

	public String getOznRobGr() {
		return oznRobGr;
	}

	public void setOznRobGr(String oznRobGr) {
		this.oznRobGr = oznRobGr;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}
