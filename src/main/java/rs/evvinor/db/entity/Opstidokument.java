/*
 * Abstract root of a single-table hierarchy: every subtype, such as NeispravnaIsporuka, is stored
 * in Opstidokument and told apart by the discriminator column. It holds the fields these documents
 * share: numbering, dates, archive and storno values, partner, unit, the two users, a link to an
 * original, the shared Dokument row and the base item list. Subtypes add their own fields and
 * supply getArtikalDocuments from PzDokument.
 */
package rs.evvinor.db.entity;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import rs.evvinor.db.PzDokument;

/**
 * Opsti dokument (tabela Opstidokument); vrstu odredjuje kolona discriminator.
 */
@Entity
@Table(name = "Opstidokument")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "discriminator", length = 40)
@Access(AccessType.FIELD)
public abstract class Opstidokument implements PzDokument {
	/**
	 * Ids come from the Kalkulacija.GENERATOR table generator, which Lista, Nivelacija and
	 * PrihodRashod also name. They are stored in the iddok column that also keys the linked
	 * Dokument.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = Kalkulacija.GENERATOR)
	@Column(name = "iddok")
	private Integer idDok;
	private String tip;
	/**
	 * As a primitive int, an unnumbered document stores 0 rather than null.
	 */
	@Column(name = "rbroj")
	private int rBroj;
	private String oznDokumenta;
	@Temporal(TemporalType.DATE)
	private Date datum;
	/**
	 * Like datum, datArh keeps only the date part when stored.
	 */
	@Temporal(TemporalType.DATE)
	private Date datArh;
	private short arhiviran;
	private int storno;
	/**
	 * Initialized to an empty string, so a new document holds no null poruka unless one is set.
	 */
	private String poruka = "";
	@ManyToOne
	@JoinColumn(name = "sfrKomitent")
	private Komitent komitent;
	/**
	 * The lowercase oznrj and oznogranak columns reference the oznRj and oznOgranak key of
	 * Radnajedinica, and both must match one row.
	 */
	@ManyToOne
	@JoinColumns({ @JoinColumn(name = "oznrj", referencedColumnName = "oznRj"),
			@JoinColumn(name = "oznogranak", referencedColumnName = "oznOgranak") })
	private Radnajedinica radnajedinica;
	@ManyToOne
	@JoinColumn(name = "usernamepoc")
	private Pzuser userPoc;
	@ManyToOne
	@JoinColumn(name = "usernamekraj")
	private Pzuser userKraj;
	/**
	 * Self-reference through idoriginal to another Opstidokument of any subtype; it is null when
	 * the document has no original.
	 */
	@ManyToOne
	@JoinColumn(name = "idoriginal")
	private Opstidokument original;
	/**
	 * Shares this row's iddok with insert and update disabled on the join column. Cascade ALL
	 * carries persist, merge and remove to the Dokument.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;
	/**
	 * Inverse side of Artikalopstidokument.dokument with no cascade, so item rows are persisted
	 * and removed separately; NeispravnaIsporuka.getArtikal searches this list.
	 */
	@OneToMany(mappedBy = "dokument")
	private List<Artikalopstidokument> artikalopstidokuments = new Vector<>();

	@Override
	public String getPodTip() {
		// Subtypes inherit this null unless they override getPodTip.
		return null;
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	@Override
	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public int getrBroj() {
		return rBroj;
	}

	public void setrBroj(int rBroj) {
		this.rBroj = rBroj;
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

	public Date getDatArh() {
		return datArh;
	}

	public void setDatArh(Date datArh) {
		this.datArh = datArh;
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

	public String getPoruka() {
		return poruka;
	}

	public void setPoruka(String poruka) {
		this.poruka = poruka;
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

	public Pzuser getUserPoc() {
		return userPoc;
	}

	public void setUserPoc(Pzuser userPoc) {
		this.userPoc = userPoc;
	}

	public Pzuser getUserKraj() {
		return userKraj;
	}

	public void setUserKraj(Pzuser userKraj) {
		this.userKraj = userKraj;
	}

	public Opstidokument getOriginal() {
		return original;
	}

	public void setOriginal(Opstidokument original) {
		this.original = original;
	}

	@Override
	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public List<Artikalopstidokument> getArtikalopstidokuments() {
		return artikalopstidokuments;
	}

	public void setArtikalopstidokuments(List<Artikalopstidokument> artikalopstidokuments) {
		this.artikalopstidokuments = Liste.vector(artikalopstidokuments);
	}
}
