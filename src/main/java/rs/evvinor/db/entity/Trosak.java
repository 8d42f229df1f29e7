/*
 * JPA entity over the Kalkulacija table, narrowed by EclipseLink's @AdditionalCriteria to rows
 * whose tip is TROSAK, so every query through this class sees only those rows; new instances start
 * with tip TROSAK to match. Ids come from the table generator named by Kalkulacija.GENERATOR. The
 * iddok key also joins a Dokument one-to-one with all operations cascaded, and the
 * Taksakalkulacija children are owned through their trosak field with cascade and orphan removal.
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

import org.eclipse.persistence.annotations.AdditionalCriteria;

import rs.evvinor.db.PzDokument;

/**
 * Trosak kalkulacije: red tabele Kalkulacija sa tipom TROSAK. U trosak ulaze osnovica, bezPrava
 * i oslobodjeno.
 */
@Entity
@Table(name = "Kalkulacija")
@AdditionalCriteria("this.tip = 'TROSAK'")
@Access(AccessType.FIELD)
public class Trosak implements PzDokument {
	public static final String TIP_INTERNI = "INTERNI";
	public static final String TIP_EKSTERNI = "EKSTERNI";
	public static final String TIP_CARINA = "CARINA";
	public static final String TIP_EKO_TAKSA = "EKO";

	/**
	 * Filled by the table generator on persist, so leave it null on new objects.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = Kalkulacija.GENERATOR)
	@Column(name = "iddok")
	private Integer idDok;
	@Column(name = "rBroj")
	private Integer rBroj;
	/**
	 * Must stay TROSAK for the row to be found again through this class, because the additional
	 * criteria filter on it; setTip accepts any value without checking.
	 */
	private String tip = "TROSAK";
	private String podTip;
	private String oznDokumenta;
	private String pdv;
	/**
	 * Starts empty rather than null.
	 */
	private String poruka = "";
	@Temporal(TemporalType.DATE)
	private Date datum;
	@Temporal(TemporalType.DATE)
	private Date datFakture;
	@Temporal(TemporalType.DATE)
	private Date datDPO;
	@Temporal(TemporalType.DATE)
	private Date datValute;
	private double kurs;
	private short arhiviran;
	private int storno;
	/**
	 * All four amounts start at zero, so sums over a new object need no null check.
	 */
	private BigDecimal iznos = BigDecimal.ZERO;
	private BigDecimal osnovica = BigDecimal.ZERO;
	private BigDecimal bezPrava = BigDecimal.ZERO;
	private BigDecimal oslobodjeno = BigDecimal.ZERO;
	@ManyToOne
	@JoinColumn(name = "sfrKomitent")
	private Komitent komitent;
	/**
	 * Joins this table's oznRJ to Radnajedinica's oznRj and oznOgranak to oznOgranak; unlike the
	 * joins in Stanje, this one is writable, so setRadnajedinica sets both columns.
	 */
	@ManyToOne
	@JoinColumns({ @JoinColumn(name = "oznRJ", referencedColumnName = "oznRj"),
			@JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak") })
	private Radnajedinica radnajedinica;
	/**
	 * Two separate, writable Pzuser links, stored in usernamepoc and usernamekraj.
	 */
	@ManyToOne
	@JoinColumn(name = "usernamepoc")
	private Pzuser userPoc;
	@ManyToOne
	@JoinColumn(name = "usernamekraj")
	private Pzuser userKraj;
	@ManyToOne
	@JoinColumn(name = "idkalkulacija")
	private Kalkulacija kalkulacija;
	/**
	 * The Dokument shares this row's iddok; the join column is read-only, so the link follows the
	 * generated id, and CascadeType.ALL makes persisting or removing this Trosak do the same to
	 * the attached Dokument.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;
	/**
	 * Owned collection: each child needs its trosak set for the relation to be stored, and
	 * removing a child from this list deletes its row on flush.
	 */
	@OneToMany(mappedBy = "trosak", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Taksakalkulacija> taksakalkulacijas = new Vector<>();

	@Override
	public List<?> getArtikalDocuments() {
		return new Vector<>();
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public Integer getrBroj() {
		return rBroj;
	}

	public void setrBroj(Integer rBroj) {
		this.rBroj = rBroj;
	}

	@Override
	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	@Override
	public String getPodTip() {
		return podTip;
	}

	public void setPodTip(String podTip) {
		this.podTip = podTip;
	}

	public String getOznDokumenta() {
		return oznDokumenta;
	}

	public void setOznDokumenta(String oznDokumenta) {
		this.oznDokumenta = oznDokumenta;
	}

	public String getPdv() {
		return pdv;
	}

	public void setPdv(String pdv) {
		this.pdv = pdv;
	}

	public String getPoruka() {
		return poruka;
	}

	public void setPoruka(String poruka) {
		this.poruka = poruka;
	}

	public Date getDatum() {
		return datum;
	}

	public void setDatum(Date datum) {
		this.datum = datum;
	}

	public Date getDatFakture() {
		return datFakture;
	}

	public void setDatFakture(Date datFakture) {
		this.datFakture = datFakture;
	}

	public Date getDatDPO() {
		return datDPO;
	}

	public void setDatDPO(Date datDPO) {
		this.datDPO = datDPO;
	}

	public Date getDatValute() {
		return datValute;
	}

	public void setDatValute(Date datValute) {
		this.datValute = datValute;
	}

	public double getKurs() {
		return kurs;
	}

	public void setKurs(double kurs) {
		this.kurs = kurs;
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

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public BigDecimal getOsnovica() {
		return osnovica;
	}

	public void setOsnovica(BigDecimal osnovica) {
		this.osnovica = osnovica;
	}

	public BigDecimal getBezPrava() {
		return bezPrava;
	}

	public void setBezPrava(BigDecimal bezPrava) {
		this.bezPrava = bezPrava;
	}

	public BigDecimal getOslobodjeno() {
		return oslobodjeno;
	}

	public void setOslobodjeno(BigDecimal oslobodjeno) {
		this.oslobodjeno = oslobodjeno;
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

	public Kalkulacija getKalkulacija() {
		return kalkulacija;
	}

	public void setKalkulacija(Kalkulacija kalkulacija) {
		this.kalkulacija = kalkulacija;
	}

	@Override
	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public List<Taksakalkulacija> getTaksakalkulacijas() {
		return taksakalkulacijas;
	}

	public void setTaksakalkulacijas(List<Taksakalkulacija> taksakalkulacijas) {
		// Stores whatever Liste.vector returns for the given list, not the argument itself.
		this.taksakalkulacijas = Liste.vector(taksakalkulacijas);
	}
}
