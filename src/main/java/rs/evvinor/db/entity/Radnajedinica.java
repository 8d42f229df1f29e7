/*
 * JPA entity for the Radnajedinica table, mapped by field access and identified by the embedded
 * two-part RadnajedinicaPK; Stanje and Trosak join to it on the oznOgranak and oznRj columns.
 * Every other attribute is a plain string stored as given, with no checks in the setters.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Radna jedinica (magacin, prodavnica). gTip: V veleprodaja, E maloprodaja, C carinsko skladiste.
 */
@Entity
@Table(name = "Radnajedinica")
@Access(AccessType.FIELD)
public class Radnajedinica implements PzEntity {
	/**
	 * Composite key; whether two units are equal follows RadnajedinicaPK.equals, which compares
	 * both code fields.
	 */
	@EmbeddedId
	private RadnajedinicaPK id;
	private String naziv;
	private String punNaziv;
	/**
	 * The column name is given explicitly as gTip, and the accessors getgTip and setgTip keep the
	 * same lowercase g.
	 */
	@Column(name = "gTip")
	private String gTip;
	private String tip;
	private String nacinVodjenja;
	private String minusKolicine;

	public RadnajedinicaPK getId() {
		return id;
	}

	public void setId(RadnajedinicaPK id) {
		this.id = id;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getPunNaziv() {
		return punNaziv;
	}

	public void setPunNaziv(String punNaziv) {
		this.punNaziv = punNaziv;
	}

	public String getgTip() {
		return gTip;
	}

	public void setgTip(String gTip) {
		this.gTip = gTip;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getNacinVodjenja() {
		return nacinVodjenja;
	}

	public void setNacinVodjenja(String nacinVodjenja) {
		this.nacinVodjenja = nacinVodjenja;
	}

	public String getMinusKolicine() {
		return minusKolicine;
	}

	public void setMinusKolicine(String minusKolicine) {
		this.minusKolicine = minusKolicine;
	}
}
