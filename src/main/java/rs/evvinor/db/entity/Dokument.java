/*
 * Common Dokument row shared by every document type, keyed by iddok and carrying type, date,
 * partner, amount and status flags. The converting constructor builds the row from any PzDokument
 * by reading its properties by name through Commons BeanUtils, so a document class that lacks a
 * property simply leaves the matching field at its default. Receipt orders and article lines hang
 * off this row with cascading; only article lines are also deleted when dropped from their list.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;

/**
 * Zajednicki red svakog dokumenta (id je iddok dokumenta).
 */
@Entity
@Table(name = "Dokument")
@Access(AccessType.FIELD)
public class Dokument implements PzEntity {
	/**
	 * Assigned, not generated: the value is copied from the document this row belongs to.
	 */
	@Id
	@Column(name = "iddok")
	private Integer idDok;
	private String tip;
	@Temporal(TemporalType.DATE)
	private Date datum;
	@ManyToOne
	@JoinColumn(name = "sfrKomitent")
	private Komitent komitent;
	/**
	 * Starts at zero, so a document without an iznos property still gets a non-null amount.
	 */
	private BigDecimal iznos = BigDecimal.ZERO;
	private int storno;
	/**
	 * Stored as 0 or 1; the converting constructor sets it from its archived argument.
	 */
	private short arhiviran;
	private short proknjizen;
	private short kepu;
	private String vrstaDuga;
	/**
	 * Cascades all operations but has no orphanRemoval, so a receipt order dropped from this list
	 * keeps its row.
	 */
	@OneToMany(mappedBy = "dokument", cascade = CascadeType.ALL)
	private List<Nalogprijem> nalogprijems = new Vector<>();
	/**
	 * orphanRemoval deletes an article line from the database once it is dropped from this list.
	 */
	@OneToMany(mappedBy = "dokument", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Artikaldokument> artikaldokuments = new Vector<>();

	public Dokument() {
	}

	/**
	 * Red za dati dokument: kopira iddok, tip, datum, komitenta, iznos i storno.
	 */
	public Dokument(PzDokument d, boolean archived) {
		// Read by property name, so a document without idDok yields null here, while a property of
		// another type fails the cast with ClassCastException.
		idDok = (Integer) svojstvo(d, "idDok");
		// The type is the only value read through the PzDokument interface itself rather than by
		// name.
		tip = d.getTip();
		datum = (Date) svojstvo(d, "datum");
		komitent = (Komitent) svojstvo(d, "komitent");
		Object i = svojstvo(d, "iznos");
		// A missing or non-BigDecimal value keeps the zero default instead of failing.
		if (i instanceof BigDecimal) {
			iznos = (BigDecimal) i;
		}
		Object s = svojstvo(d, "storno");
		// A missing or non-Integer storno becomes 0.
		storno = s instanceof Integer ? (Integer) s : 0;
		// Example: archived true stores 1 and false stores 0; proknjizen and kepu stay 0 in both
		// cases.
		arhiviran = (short) (archived ? 1 : 0);
	}

	private static Object svojstvo(Object bean, String ime) {
		try {
			// isReadable is checked first, so an absent property returns null instead of throwing;
			// only reflection failures on a readable property are wrapped, as
			// IllegalArgumentException carrying the property name.
			return PropertyUtils.isReadable(bean, ime) ? PropertyUtils.getProperty(bean, ime) : null;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(ime, e);
		}
	}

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

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public int getStorno() {
		return storno;
	}

	public void setStorno(int storno) {
		this.storno = storno;
	}

	public short getArhiviran() {
		return arhiviran;
	}

	public void setArhiviran(short arhiviran) {
		this.arhiviran = arhiviran;
	}

	public short getProknjizen() {
		return proknjizen;
	}

	public void setProknjizen(short proknjizen) {
		this.proknjizen = proknjizen;
	}

	public short getKepu() {
		return kepu;
	}

	public void setKepu(short kepu) {
		this.kepu = kepu;
	}

	public String getVrstaDuga() {
		return vrstaDuga;
	}

	public void setVrstaDuga(String vrstaDuga) {
		this.vrstaDuga = vrstaDuga;
	}

	public List<Nalogprijem> getNalogprijems() {
		return nalogprijems;
	}

	public void setNalogprijems(List<Nalogprijem> nalogprijems) {
		this.nalogprijems = Liste.vector(nalogprijems);
	}

	public List<Artikaldokument> getArtikaldokuments() {
		return artikaldokuments;
	}

	public void setArtikaldokuments(List<Artikaldokument> artikaldokuments) {
		this.artikaldokuments = Liste.vector(artikaldokuments);
	}
}
