/*
 * Maps one row of the Artikalnivelacija table: a leveling line holding the old and new selling
 * price for a quantity, identified by an embedded key of document id, article code and ordinal.
 * The two many-to-one links read the same iddok and sfrProizvod columns as the key but are neither
 * insertable nor updatable, so only the key decides which document and article a row belongs to.
 * Setting nivelacija or artikal changes the object graph in memory, never the stored columns.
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
 * Stavka nivelacije: stara i nova prodajna cena za kolicinu na stanju.
 */
@Entity
@Table(name = "Artikalnivelacija")
@Access(AccessType.FIELD)
public class Artikalnivelacija implements PzEntity {
	/**
	 * Composite key; its iddok and sfrProizvod parts are the only writable copies of the join
	 * columns used by the relations below.
	 */
	@EmbeddedId
	private ArtikalnivelacijaPK id;
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Nivelacija nivelacija;
	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;
	private String naziv;
	private double kolicina;
	/**
	 * Both prices start at zero rather than null, so a new line reads as zero until a price is
	 * set.
	 */
	private BigDecimal staraCena = BigDecimal.ZERO;
	private BigDecimal novaCena = BigDecimal.ZERO;

	public String getSfrProizvod() {
		// Returns null instead of throwing while no key has been assigned.
		return id == null ? null : id.getSfrProizvod();
	}

	public ArtikalnivelacijaPK getId() {
		return id;
	}

	public void setId(ArtikalnivelacijaPK id) {
		this.id = id;
	}

	public Nivelacija getNivelacija() {
		return nivelacija;
	}

	public void setNivelacija(Nivelacija nivelacija) {
		this.nivelacija = nivelacija;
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

	public BigDecimal getStaraCena() {
		return staraCena;
	}

	public void setStaraCena(BigDecimal staraCena) {
		this.staraCena = staraCena;
	}

	public BigDecimal getNovaCena() {
		return novaCena;
	}

	public void setNovaCena(BigDecimal novaCena) {
		this.novaCena = novaCena;
	}
}
