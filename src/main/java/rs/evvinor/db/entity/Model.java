/*
 * Maps one row of the Model table: a caller-assigned String key and a name, with no relations or
 * behaviour.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Model artikla.
 */
@Entity
@Table(name = "Model")
@Access(AccessType.FIELD)
public class Model implements PzEntity {
	/**
	 * With no generator, oznModel must be set before persisting.
	 */
	@Id
	private String oznModel;
	private String naziv;

	public String getOznModel() {
		return oznModel;
	}

	public void setOznModel(String oznModel) {
		this.oznModel = oznModel;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
}
