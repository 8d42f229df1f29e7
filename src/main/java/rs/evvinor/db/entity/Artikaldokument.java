/*
 * Maps one quantity change of an article caused by a document, keyed by document, article and line
 * number, with a price and a kind of change.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Promena kolicine artikla po dokumentu (pravi se pri arhiviranju).
 */
@Entity
@Table(name = "Artikaldokument")
@Access(AccessType.FIELD)
public class Artikaldokument implements PzEntity {
	@EmbeddedId
	private ArtikaldokumentPK id;
	/**
	 * Both references are read-only views of key columns, so the document and article actually
	 * stored are the ones named in id; set id to change them.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;
	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;
	/**
	 * Quantity stays a double while the price is a BigDecimal starting at zero, so a new row has
	 * no null price unless setCena(null) is called.
	 */
	private double kolicina;
	private BigDecimal cena = BigDecimal.ZERO;
	private String vrstaPromene;

	public ArtikaldokumentPK getId() {
		return id;
	}

	public void setId(ArtikaldokumentPK id) {
		this.id = id;
	}

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public BigDecimal getCena() {
		return cena;
	}

	public void setCena(BigDecimal cena) {
		this.cena = cena;
	}

	public String getVrstaPromene() {
		return vrstaPromene;
	}

	public void setVrstaPromene(String vrstaPromene) {
		this.vrstaPromene = vrstaPromene;
	}
}
