/*
 * Maps one tax-group assignment of a calculation item: a row linking an Artikalkalkulacija item to
 * a Tarifnagrupa, keyed by the item's three key parts plus the group code.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Tarifna grupa poreza stavke kalkulacije.
 */
@Entity
@Table(name = "Aktaksa")
@Access(AccessType.FIELD)
public class Aktaksa implements PzEntity {
	@EmbeddedId
	private AktaksaPK id;
	/**
	 * The join columns are read-only (insertable and updatable false), so the stored foreign keys
	 * come from id alone; changing this reference without changing id does not change the row.
	 */
	@ManyToOne
	@JoinColumns({ @JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false),
			@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false),
			@JoinColumn(name = "rBroj", referencedColumnName = "rBroj", insertable = false, updatable = false) })
	private Artikalkalkulacija artikalkalkulacija;
	@ManyToOne
	@JoinColumn(name = "oznTarGr", referencedColumnName = "oznTarGr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;

	public Aktaksa() {
	}

	/**
	 * Builds id from the item's key and the group's code, and sets both references so they agree
	 * with id; a null group leaves the code null.
	 */
	public Aktaksa(Artikalkalkulacija stavka, Tarifnagrupa tg) {
		this.id = new AktaksaPK(stavka.getId(), tg == null ? null : tg.getOznTarGr());
		this.artikalkalkulacija = stavka;
		this.tarifnagrupa = tg;
	}

	public AktaksaPK getId() {
		return id;
	}

	public void setId(AktaksaPK id) {
		this.id = id;
	}

	public Artikalkalkulacija getArtikalkalkulacija() {
		return artikalkalkulacija;
	}

	public void setArtikalkalkulacija(Artikalkalkulacija artikalkalkulacija) {
		this.artikalkalkulacija = artikalkalkulacija;
	}

	public Tarifnagrupa getTarifnagrupa() {
		return tarifnagrupa;
	}

	public void setTarifnagrupa(Tarifnagrupa tarifnagrupa) {
		this.tarifnagrupa = tarifnagrupa;
	}
}
