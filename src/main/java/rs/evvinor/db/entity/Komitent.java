/*
 * Maps one row of the Komitent table, identified by a String key that the caller must assign
 * before persisting, since no generator is declared. Besides the name and descriptive text it
 * carries three short flag-like values and an integer tip.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Poslovni partner (dobavljac, kupac).
 */
@Entity
@Table(name = "Komitent")
@Access(AccessType.FIELD)
public class Komitent implements PzEntity {
	/**
	 * No value is generated here, so persisting with a null sfrKomitent fails, and reusing an
	 * existing value collides with that row.
	 */
	@Id
	private String sfrKomitent;
	private String naziv;
	private String opis;
	private String grad;
	private String zemljaKomitenta;
	/**
	 * This is a boxed Short defaulting to 1, so unlike the primitive shorts below it can be set to
	 * null and stored as a database null.
	 */
	private Short domaciKomitent = 1;
	/**
	 * As a primitive with no initializer, obveznikPDV starts at 0, while srbija below starts at 1.
	 */
	private short obveznikPDV;
	private short srbija = 1;
	private int tip;

	public String getSfrKomitent() {
		return sfrKomitent;
	}

	public void setSfrKomitent(String sfrKomitent) {
		this.sfrKomitent = sfrKomitent;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public String getGrad() {
		return grad;
	}

	public void setGrad(String grad) {
		this.grad = grad;
	}

	public String getZemljaKomitenta() {
		return zemljaKomitenta;
	}

	public void setZemljaKomitenta(String zemljaKomitenta) {
		this.zemljaKomitenta = zemljaKomitenta;
	}

	public Short getDomaciKomitent() {
		return domaciKomitent;
	}

	public void setDomaciKomitent(Short domaciKomitent) {
		this.domaciKomitent = domaciKomitent;
	}

	public short getObveznikPDV() {
		return obveznikPDV;
	}

	public void setObveznikPDV(short obveznikPDV) {
		this.obveznikPDV = obveznikPDV;
	}

	public short getSrbija() {
		return srbija;
	}

	public void setSrbija(short srbija) {
		this.srbija = srbija;
	}

	public int getTip() {
		return tip;
	}

	public void setTip(int tip) {
		this.tip = tip;
	}
}
