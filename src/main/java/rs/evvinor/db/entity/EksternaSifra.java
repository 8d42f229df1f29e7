/*
 * Maps a supplier's own code for one of our articles. The key pairs an article code with a partner
 * code, so there is at most one row per article and supplier. The artikal and komitent links read
 * the same two columns but never write them.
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
 * Dobavljaceva sifra artikla.
 */
@Entity
@Table(name = "EksternaSifra")
@Access(AccessType.FIELD)
public class EksternaSifra implements PzEntity {
	/**
	 * Set this key to choose the article and the supplier; the relations below cannot change those
	 * columns.
	 */
	@EmbeddedId
	private EksternaSifraPK id;
	private String sifra;
	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;
	@ManyToOne
	@JoinColumn(name = "sfrKomitent", referencedColumnName = "sfrKomitent", insertable = false, updatable = false)
	private Komitent komitent;

	public EksternaSifraPK getId() {
		return id;
	}

	public void setId(EksternaSifraPK id) {
		this.id = id;
	}

	public String getSifra() {
		return sifra;
	}

	public void setSifra(String sifra) {
		this.sifra = sifra;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}
}
