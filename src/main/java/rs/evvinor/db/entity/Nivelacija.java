/*
 * Maps a standalone PzDokument row tied to one Kalkulacija, one Radnajedinica and the users who
 * started and finished it, together with its Artikalnivelacija items. Its id comes from the
 * Kalkulacija.GENERATOR table generator and is also the key of its Dokument row, which is saved
 * along with it. The items are owned here through cascading and orphan removal, and
 * getArtikalDocuments hands them to generic document code.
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
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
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
 * Nivelacija: promena prodajnih cena robe na stanju, nastala uz kalkulaciju. Iznos je zbir
 * (nova - stara cena) x kolicina na stanju.
 */
@Entity
@Table(name = "Nivelacija")
@Access(AccessType.FIELD)
public class Nivelacija implements PzDokument {
	/**
	 * Lista, Opstidokument and PrihodRashod name this same generator, and the value lands in the
	 * iddok column that also keys the linked Dokument.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = Kalkulacija.GENERATOR)
	@Column(name = "iddok")
	private Integer idDok;
	private String tip;
	/**
	 * This is a boxed Integer, so rBroj can stay null until the document is numbered, unlike the
	 * primitive int in Opstidokument.
	 */
	@Column(name = "rBroj")
	private Integer rBroj;
	private String oznDokumenta;
	@Temporal(TemporalType.DATE)
	private Date datum;
	/**
	 * Starts at zero, so a new document without items reports a zero amount rather than null.
	 */
	private BigDecimal iznos = BigDecimal.ZERO;
	/**
	 * Both start at 0 as primitives and are stored as 0 unless set.
	 */
	private short arhiviran;
	private int storno;
	/**
	 * Joined on the pair oznRj and oznOgranak, so both columns must match the same Radnajedinica
	 * row.
	 */
	@ManyToOne
	@JoinColumns({ @JoinColumn(name = "oznRj", referencedColumnName = "oznRj"),
			@JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak") })
	private Radnajedinica radnajedinica;
	@ManyToOne
	@JoinColumn(name = "idkalkulacija")
	private Kalkulacija kalkulacija;
	/**
	 * There are two separate user links, through usernamepoc and usernamekraj, and they may point
	 * to different Pzuser rows.
	 */
	@ManyToOne
	@JoinColumn(name = "usernamepoc")
	private Pzuser userPoc;
	@ManyToOne
	@JoinColumn(name = "usernamekraj")
	private Pzuser userKraj;
	/**
	 * Joined on this entity's own iddok column with insert and update disabled, so the link is
	 * read from the shared key. Cascade ALL makes persisting, merging or removing this document do
	 * the same to the Dokument, which therefore needs the same iddok.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;
	@OneToMany(mappedBy = "nivelacija", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Artikalnivelacija> artikalnivelacijas = new Vector<>();

	@Override
	public List<?> getArtikalDocuments() {
		// A missing list yields a fresh empty Vector that is not attached to this entity, so
		// callers never receive null.
		return artikalnivelacijas == null ? new Vector<>() : artikalnivelacijas;
	}

	@Override
	public String getPodTip() {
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

	public Integer getrBroj() {
		return rBroj;
	}

	public void setrBroj(Integer rBroj) {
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

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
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

	public Radnajedinica getRadnajedinica() {
		return radnajedinica;
	}

	public void setRadnajedinica(Radnajedinica radnajedinica) {
		this.radnajedinica = radnajedinica;
	}

	public Kalkulacija getKalkulacija() {
		return kalkulacija;
	}

	public void setKalkulacija(Kalkulacija kalkulacija) {
		this.kalkulacija = kalkulacija;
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

	@Override
	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public List<Artikalnivelacija> getArtikalnivelacijas() {
		return artikalnivelacijas;
	}

	public void setArtikalnivelacijas(List<Artikalnivelacija> artikalnivelacijas) {
		this.artikalnivelacijas = Liste.vector(artikalnivelacijas);
	}
}
