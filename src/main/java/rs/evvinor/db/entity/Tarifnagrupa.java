/*
 * JPA entity for the Tarifnagrupa table keyed by oznTarGr, holding naziv, a double stopa and a
 * many-to-one link to Vrstatg through the oznVrstaTG column; Taksakalkulacija references it by the
 * same oznTarGr value.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Tarifna grupa poreza sa stopom u procentima.
 */
@Entity
@Table(name = "Tarifnagrupa")
@Access(AccessType.FIELD)
public class Tarifnagrupa implements PzEntity {
	@Id
	private String oznTarGr;
	private String naziv;
	private double stopa;
	/**
	 * Owning side of the link: the key of the assigned Vrstatg is written into oznVrstaTG when the
	 * row is flushed.
	 */
	@ManyToOne
	@JoinColumn(name = "oznVrstaTG")
	private Vrstatg vrstatg;

	public String getOznTarGr() {
		return oznTarGr;
	}

	public void setOznTarGr(String oznTarGr) {
		this.oznTarGr = oznTarGr;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public double getStopa() {
		return stopa;
	}

	public void setStopa(double stopa) {
		this.stopa = stopa;
	}

	public Vrstatg getVrstatg() {
		return vrstatg;
	}

	public void setVrstatg(Vrstatg vrstatg) {
		this.vrstatg = vrstatg;
	}
}
