/*
 * Maps an order row linked to one Dokument through iddok, with a numeric status, a date and its
 * Artikalnalogprijem items. The item rows are saved, merged and deleted together with the order,
 * and dropping one from the list deletes its row.
 */
package rs.evvinor.db.entity;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzEntity;

/**
 * Nalog magacinu za prijem robe; status 0 poslat, 2 roba spakovana.
 */
@Entity
@Table(name = "Nalogprijem")
@Access(AccessType.FIELD)
public class Nalogprijem implements PzEntity {
	/**
	 * With IDENTITY generation the database assigns idNalog, so it stays null until the row is
	 * inserted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer idNalog;
	@ManyToOne
	@JoinColumn(name = "iddok")
	private Dokument dokument;
	/**
	 * As a plain int, a new order starts at status 0 unless it is set.
	 */
	private int status;
	@Temporal(TemporalType.DATE)
	private Date datum;
	@OneToMany(mappedBy = "nalogprijem", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Artikalnalogprijem> artikalnalogprijems = new Vector<>();

	public Integer getIdNalog() {
		return idNalog;
	}

	public void setIdNalog(Integer idNalog) {
		this.idNalog = idNalog;
	}

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public List<Artikalnalogprijem> getArtikalnalogprijems() {
		return artikalnalogprijems;
	}

	public void setArtikalnalogprijems(List<Artikalnalogprijem> artikalnalogprijems) {
		// Passing through Liste.vector means the held list is always a Vector or null; passing
		// null makes getArtikalnalogprijems return null.
		this.artikalnalogprijems = Liste.vector(artikalnalogprijems);
	}
}
