/*
 * JPA entity for the Vrstatg table keyed by oznVrstaTG with a naziv; Tarifnagrupa points to it
 * through the oznVrstaTG column.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Vrsta tarifne grupe (npr. PDV).
 */
@Entity
@Table(name = "Vrstatg")
@Access(AccessType.FIELD)
public class Vrstatg implements PzEntity {
	@Id
	private String oznVrstaTG;
	private String naziv;

	public Vrstatg() {
	}

	/**
	 * Sets only the key and leaves naziv null.
	 */
	public Vrstatg(String oznVrstaTG) {
		this.oznVrstaTG = oznVrstaTG;
	}

	public String getOznVrstaTG() {
		return oznVrstaTG;
	}

	public void setOznVrstaTG(String oznVrstaTG) {
		this.oznVrstaTG = oznVrstaTG;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}
