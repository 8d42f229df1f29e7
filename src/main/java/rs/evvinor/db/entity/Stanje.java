/*
 * JPA entity for one Stanje row, identified by StanjePK (sfrProizvod, oznOgranak, oznRj). The same
 * key columns also back the Artikal and Radnajedinica associations, which are marked not
 * insertable and not updatable, so only the embedded id writes those columns. Quantities and most
 * prices are doubles, while prosNabCena is a BigDecimal; getRaspolozivaKolicina derives its result
 * from the two quantity fields.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzEntity;

/**
 * Stanje artikla u radnoj jedinici.
 */
@Entity
@Table(name = "Stanje")
@Access(AccessType.FIELD)
public class Stanje implements PzEntity {
	@EmbeddedId
	private StanjePK id;
	/**
	 * To move a row to another item or unit, change the embedded id; changing this reference or
	 * radnajedinica alone is not written to the database.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;
	@ManyToOne
	@JoinColumns({ @JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak", insertable = false, updatable = false),
			@JoinColumn(name = "oznRj", referencedColumnName = "oznRj", insertable = false, updatable = false) })
	private Radnajedinica radnajedinica;
	private double kolicina;
	private double alocKolicina;
	private double kumUlaza;
	private double zadNabCena;
	private double prodCena;
	/**
	 * Starts at zero, so a newly built row holds zero rather than null until a price is set.
	 */
	private BigDecimal prosNabCena = BigDecimal.ZERO;
	@Temporal(TemporalType.DATE)
	private Date datZadUlaza;

	/**
	 * Kolicina koja nije rezervisana.
	 */
	public double getRaspolozivaKolicina() {
		// Example: kolicina 10 and alocKolicina 3 give 7; if alocKolicina exceeds kolicina the
		// result is negative, and it carries ordinary double rounding.
		return kolicina - alocKolicina;
	}

	public StanjePK getId() {
		return id;
	}

	public void setId(StanjePK id) {
		this.id = id;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
	}

	public double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public double getAlocKolicina() {
		return alocKolicina;
	}

	public void setAlocKolicina(double alocKolicina) {
		this.alocKolicina = alocKolicina;
	}

	public double getKumUlaza() {
		return kumUlaza;
	}

	public void setKumUlaza(double kumUlaza) {
		this.kumUlaza = kumUlaza;
	}

	public double getZadNabCena() {
		return zadNabCena;
	}

	public void setZadNabCena(double zadNabCena) {
		this.zadNabCena = zadNabCena;
	}

	public double getProdCena() {
		return prodCena;
	}

	public void setProdCena(double prodCena) {
		this.prodCena = prodCena;
	}

	public BigDecimal getProsNabCena() {
		return prosNabCena;
	}

	public void setProsNabCena(BigDecimal prosNabCena) {
		this.prosNabCena = prosNabCena;
	}

	public Date getDatZadUlaza() {
		return datZadUlaza;
	}

	public void setDatZadUlaza(Date datZadUlaza) {
		this.datZadUlaza = datZadUlaza;
	}
}
