/*
 * Abstract single-table root for the lines of a general document: every subclass is stored in the
 * Artikalopstidokument table and told apart by the 40-character discriminator column. A line is
 * identified by its embedded key, and the document and article links are read-only views over that
 * key's iddok and sfrProizvod columns. Subclasses add their own fields and share the name, unit
 * and key handling here.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Stavka opsteg dokumenta (tabela Artikalopstidokument); vrstu odredjuje kolona discriminator.
 */
@Entity
@Table(name = "Artikalopstidokument")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "discriminator", length = 40)
@Access(AccessType.FIELD)
public abstract class Artikalopstidokument implements PzEntity {
	/**
	 * Changing this key is what moves a line to another document or article, because the relations
	 * below are neither insertable nor updatable.
	 */
	@EmbeddedId
	private ArtikalopstidokumentPK id;
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Opstidokument dokument;
	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;
	private String naziv;
	private String jm;

	public String getSifra() {
		// Article code taken from the key, or null while no key is set.
		return id == null ? null : id.getSfrProizvod();
	}

	public ArtikalopstidokumentPK getId() {
		return id;
	}

	public void setId(ArtikalopstidokumentPK id) {
		this.id = id;
	}

	public Opstidokument getDokument() {
		return dokument;
	}

	public void setDokument(Opstidokument dokument) {
		this.dokument = dokument;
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

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}
}
