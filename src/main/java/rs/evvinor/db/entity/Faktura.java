/*
 * Maps a row of the Faktura table, an outgoing document whose kind is held in tip. No generator is
 * declared, so iddok must already be set before the row is persisted. The article lines are mapped
 * by their faktura field with no cascade, so saving or removing a Faktura never saves or removes
 * its lines. The work unit is joined through the two-column pair oznRj and oznOgranak.
 */
package rs.evvinor.db.entity;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzEntity;

/**
 * Izlazni dokument (faktura, prenosnica); nabavka ga samo cita.
 */
@Entity
@Table(name = "Faktura")
@Access(AccessType.FIELD)
public class Faktura implements PzEntity {
	@Id
	@Column(name = "iddok")
	private Integer idDok;
	private String tip;
	private String oznDokumenta;
	@Temporal(TemporalType.DATE)
	private Date datum;
	private short arhiviran;
	private int storno;
	@ManyToOne
	@JoinColumn(name = "sfrKomitent")
	private Komitent komitent;
	/**
	 * Both oznRj and oznOgranak must match a Radnajedinica key for the link to resolve.
	 */
	@ManyToOne
	@JoinColumns({ @JoinColumn(name = "oznRj", referencedColumnName = "oznRj"),
			@JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak") })
	private Radnajedinica radnajedinica;
	/**
	 * Inverse side only; without cascade, lines are persisted and removed separately.
	 */
	@OneToMany(mappedBy = "faktura")
	private List<Artikalfaktura> artikalfakturas = new Vector<>();

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getOznDokumenta() {
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta) {
		this.oznDokumenta = oznDokumenta;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public short getArhiviran() {
		return arhiviran;
	}

	public void setArhiviran(short arhiviran) {
		this.arhiviran = arhiviran;
	}

	public int getStorno() {
		return storno;
	}

	public void setStorno(int storno) {
		this.storno = storno;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
	}

	public List<Artikalfaktura> getArtikalfakturas() {
		return artikalfakturas;
	}

	public void setArtikalfakturas(List<Artikalfaktura> artikalfakturas) {
		this.artikalfakturas = Liste.vector(artikalfakturas);
	}
}
