/*
 * Receipt of goods not yet cleared through customs, stored in the shared general-document table
 * under discriminator CARINA_PRIJEM. It adds the exchange rate, a turnover date and two stored
 * totals mapped onto the generic dbl2 and dbl3 columns. The two sum methods compute totals from
 * whatever list of lines they are given; the stored totals change only through their setters.
 */
package rs.evvinor.db.entity;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Prijemnica neocarinjene robe (vrednosti u dinarima i u valuti se racunaju pri arhiviranju).
 */
@Entity
@DiscriminatorValue("CARINA_PRIJEM")
@Access(AccessType.FIELD)
public class CarinaDokument extends Opstidokument {
	private double kurs;
	@Temporal(TemporalType.DATE)
	private Date datPrometa;
	/**
	 * Generic column dbl2 holds the dinar value.
	 */
	@Column(name = "dbl2")
	private double vrednostD;
	/**
	 * Generic column dbl3 holds the foreign currency value.
	 */
	@Column(name = "dbl3")
	private double vrednostV;
	/**
	 * Lines belong to this document through their dokument field, and every operation, removal
	 * included, cascades to them.
	 */
	@OneToMany(mappedBy = "dokument", cascade = CascadeType.ALL)
	private List<Artikalcarinadokument> artikalcarinadokuments = new Vector<>();

	@Override
	public List<?> getArtikalDocuments() {
		// Never returns null; when the field is null a new empty Vector is returned, and anything
		// added to it is not kept.
		return artikalcarinadokuments == null ? new Vector<>() : artikalcarinadokuments;
	}

	/**
	 * Vrednost stavki u dinarima: zbir kolicina x cena u dinarima.
	 */
	public double getVrednostDinar(List<Artikalcarinadokument> stavke) {
		double s = 0;
		for (Artikalcarinadokument a : stavke) {
			s += a.getKolicina() * a.getCenaD();
		}
		return s;
	}

	/**
	 * Vrednost stavki u valuti: zbir kolicina x cena u valuti.
	 */
	public double getVrednostValuta(List<Artikalcarinadokument> stavke) {
		double s = 0;
		for (Artikalcarinadokument a : stavke) {
			s += a.getKolicina() * a.getCenaV();
		}
		return s;
	}

	public double getKurs() {
		return kurs;
	}

	public void setKurs(double kurs) {
		this.kurs = kurs;
	}

	public Date getDatPrometa() {
		return datPrometa;
	}

	public void setDatPrometa(Date datPrometa) {
		this.datPrometa = datPrometa;
	}

	public double getVrednostD() {
		return vrednostD;
	}

	public void setVrednostD(double vrednostD) {
		this.vrednostD = vrednostD;
	}

	public double getVrednostV() {
		return vrednostV;
	}

	public void setVrednostV(double vrednostV) {
		this.vrednostV = vrednostV;
	}

	public List<Artikalcarinadokument> getArtikalcarinadokuments() {
		return artikalcarinadokuments;
	}

	public void setArtikalcarinadokuments(List<Artikalcarinadokument> artikalcarinadokuments) {
		this.artikalcarinadokuments = Liste.vector(artikalcarinadokuments);
	}
}
