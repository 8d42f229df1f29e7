/*
 * Maps one line of an outgoing document: the article, its name, quantity, unit price and discount
 * percentage, keyed by document, article and line number.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Stavka izlaznog dokumenta.
 */
@Entity
@Table(name = "Artikalfaktura")
@Access(AccessType.FIELD)
public class Artikalfaktura implements PzEntity {
	@EmbeddedId
	private ArtikalfakturaPK id;
	/**
	 * faktura and artikal are read-only over the key columns iddok and sfrProizvod; the stored
	 * links follow id, not these fields.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Faktura faktura;
	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;
	/**
	 * naziv is kept on the line itself, so it need not match the article's current name.
	 */
	private String naziv;
	private double kolicina;
	private double cena;
	/**
	 * A percentage value stored as given; no discounted amount is computed in this class.
	 */
	private double procRabata;

	public ArtikalfakturaPK getId() {
		return id;
	}

	public void setId(ArtikalfakturaPK id) {
		this.id = id;
	}

	public Faktura getFaktura() {
		return faktura;
	}

	public void setFaktura(Faktura faktura) {
		this.faktura = faktura;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public double getCena() {
		return cena;
	}

	public void setCena(double cena) {
		this.cena = cena;
	}

	public double getProcRabata() {
		return procRabata;
	}

	public void setProcRabata(double procRabata) {
		this.procRabata = procRabata;
	}
}
