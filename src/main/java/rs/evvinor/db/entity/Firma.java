/*
 * Maps our own company's record used in report headers: name, address, tax number and a VAT-payer
 * flag. The id is assigned, not generated, and the entity has no relations, so a row can be loaded
 * and read on its own.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Nasa firma (zaglavlja izvestaja, PDV obveznik).
 */
@Entity
@Table(name = "Firma")
@Access(AccessType.FIELD)
public class Firma implements PzEntity {
	@Id
	private Integer idFirma;
	private String naziv;
	private String adresa;
	private String pib;
	/**
	 * Kept as a short, so callers compare it against a number instead of testing a boolean.
	 */
	private short pdvObveznik;

	public Integer getIdFirma() {
		return idFirma;
	}

	public void setIdFirma(Integer idFirma) {
		this.idFirma = idFirma;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getAdresa() {
		return adresa;
	}

	public void setAdresa(String adresa) {
		this.adresa = adresa;
	}

	public String getPib() {
		return pib;
	}

	public void setPib(String pib) {
		this.pib = pib;
	}

	public short getPdvObveznik() {
		return pdvObveznik;
	}

	public void setPdvObveznik(short pdvObveznik) {
		this.pdvObveznik = pdvObveznik;
	}
}
