/*
 * Maps one line of a receipt order: the order it belongs to, an article code and a quantity, with
 * its own generated id.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Stavka naloga za prijem: artikal i kolicina.
 */
@Entity
@Table(name = "Artikalnalogprijem")
@Access(AccessType.FIELD)
public class Artikalnalogprijem implements PzEntity {
	/**
	 * IDENTITY generation: idStavka is null until the row is inserted, so it cannot identify
	 * unsaved lines.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer idStavka;
	/**
	 * Unlike the other line entities here, this join column is writable, so setting nalogprijem
	 * sets the stored idNalog.
	 */
	@ManyToOne
	@JoinColumn(name = "idNalog")
	private Nalogprijem nalogprijem;
	/**
	 * The article is held only by its code, with no relation to Artikal.
	 */
	private String sfrProizvod;
	private double kolicina;

	public Artikalnalogprijem() {
	}

	/**
	 * Leaves idStavka unset for the database to assign.
	 */
	public Artikalnalogprijem(Nalogprijem nalogprijem, String sfrProizvod, double kolicina) {
		this.nalogprijem = nalogprijem;
		this.sfrProizvod = sfrProizvod;
		this.kolicina = kolicina;
	}

	public Integer getIdStavka() {
		return idStavka;
	}

	public void setIdStavka(Integer idStavka) {
		this.idStavka = idStavka;
	}

	public Nalogprijem getNalogprijem() {
		return nalogprijem;
	}

	public void setNalogprijem(Nalogprijem nalogprijem) {
		this.nalogprijem = nalogprijem;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}
}
