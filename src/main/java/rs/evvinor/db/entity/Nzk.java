/*
 * Maps an Nzk row with a caller-assigned integer id, a date, a description and its Stavkanzk
 * lines. The line collection is the inverse side of Stavkanzk.nzk and has no cascade, so lines are
 * written and deleted through their own entities and only read through this list.
 */
package rs.evvinor.db.entity;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzEntity;

/**
 * Nalog za knjizenje (vlasnik je knjigovodstvo).
 */
@Entity
@Table(name = "Nzk")
@Access(AccessType.FIELD)
public class Nzk implements PzEntity {
	/**
	 * With no generator, idNalog must be assigned before persisting.
	 */
	@Id
	private Integer idNalog;
	@Temporal(TemporalType.DATE)
	private Date datum;
	private String opis;
	@OneToMany(mappedBy = "nzk")
	private List<Stavkanzk> stavkanzks = new Vector<>();

	public Integer getIdNalog() {
		return idNalog;
	}

	public void setIdNalog(Integer idNalog) {
		this.idNalog = idNalog;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public List<Stavkanzk> getStavkanzks() {
		return stavkanzks;
	}

	public void setStavkanzks(List<Stavkanzk> stavkanzks) {
		this.stavkanzks = Liste.vector(stavkanzks);
	}
}
