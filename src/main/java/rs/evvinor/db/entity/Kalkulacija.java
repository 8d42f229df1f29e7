/*
 * One entity for several purchase documents kept in the Kalkulacija table, told apart by tip. Its
 * iddok comes from the shared DOKUMENT_ID counter, it holds a read-only join to the Dokument row
 * with the same iddok, and it owns its article, tax and cost lines through cascades. Cost
 * distribution forms a chain: getOsnovicaTroskova and getUkupniTroskovi derive the base and total
 * costs from header fields and tax lines, and calculateRazlikaTroskova compares that total with
 * what the lines received. The methods that link delivery notes open their own EntityManager
 * transactions, separate from any transaction the caller holds.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.PrivateOwned;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.PzEntityManager;

/**
 * Red tabele Kalkulacija: kalkulacija, zapisnik (naknadna faktura), trosak ili racun dobavljaca
 * (razlikuju se po tipu).
 */
@Entity
@Table(name = "Kalkulacija")
@Access(AccessType.FIELD)
@TableGenerator(name = Kalkulacija.GENERATOR, table = "Id_gen", pkColumnName = "idName", valueColumnName = "idVal", pkColumnValue = "DOKUMENT_ID", allocationSize = 1)
public class Kalkulacija implements PzDokument {
	/** Zajednicki brojac iddok svih dokumenata (red DOKUMENT_ID tabele Id_gen). */
	public static final String GENERATOR = "DOKUMENT_ID";

	/**
	 * Table generation with allocationSize 1 takes one value from the DOKUMENT_ID row per insert,
	 * so every entity using this generator gets a distinct iddok.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = GENERATOR)
	@Column(name = "iddok")
	private Integer idDok;
	/**
	 * rBroj is mapped twice; this field is the one that writes the column.
	 */
	@Column(name = "rBroj")
	private Integer rBroj;
	/**
	 * Read-only second mapping of the same rBroj column: after a load it holds the same value as
	 * rBroj, and setting it never reaches the database.
	 */
	@Column(name = "rBroj", insertable = false, updatable = false)
	private Integer rbrDok;
	private String tip;
	private String podTip;
	private String oznDokumenta;
	private String pdv;
	/**
	 * Starts as an empty string, not null.
	 */
	private String poruka = "";
	private Integer kategorija;
	@Temporal(TemporalType.DATE)
	private Date datum;
	@Temporal(TemporalType.DATE)
	private Date datFakture;
	@Temporal(TemporalType.DATE)
	private Date datDPO;
	@Temporal(TemporalType.DATE)
	private Date datValute;
	private double kurs;
	private double procRabata;
	private BigDecimal iznos = BigDecimal.ZERO;
	private BigDecimal trosakBezPdv = BigDecimal.ZERO;
	private BigDecimal prodVrednost = BigDecimal.ZERO;
	private BigDecimal zaokruzenje = BigDecimal.ZERO;
	private BigDecimal razlUCeni = BigDecimal.ZERO;
	private BigDecimal nabavnaVrednost = BigDecimal.ZERO;
	private BigDecimal troskoviInterni = BigDecimal.ZERO;
	private BigDecimal troskoviEksterni = BigDecimal.ZERO;
	private BigDecimal troskoviCarina = BigDecimal.ZERO;
	private BigDecimal stornoIznos = BigDecimal.ZERO;
	private BigDecimal ukupnoFakturisano = BigDecimal.ZERO;
	private BigDecimal uplata = BigDecimal.ZERO;
	@Transient
	private BigDecimal zatvaranje = BigDecimal.ZERO;
	private short arhiviran;
	private int storno;
	@ManyToOne
	@JoinColumn(name = "sfrKomitent")
	private Komitent komitent;
	/**
	 * Joined on the two columns oznRJ and oznOgranak against the unit's composite key.
	 */
	@ManyToOne
	@JoinColumns({ @JoinColumn(name = "oznRJ", referencedColumnName = "oznRj"),
			@JoinColumn(name = "oznOgranak", referencedColumnName = "oznOgranak") })
	private Radnajedinica radnajedinica;
	@ManyToOne
	@JoinColumn(name = "usernamepoc")
	private Pzuser userPoc;
	@ManyToOne
	@JoinColumn(name = "usernamekraj")
	private Pzuser userKraj;
	/**
	 * Self-reference to another Kalkulacija through the idoriginal column.
	 */
	@ManyToOne
	@JoinColumn(name = "idoriginal")
	private Kalkulacija original;
	/**
	 * Joined on this entity's own iddok and never writes that column; with CascadeType.ALL,
	 * persisting or removing this entity also persists or removes the Dokument row.
	 */
	@OneToOne(cascade = CascadeType.ALL)
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Dokument dokument;
	@OneToMany(mappedBy = "kalkulacija", cascade = CascadeType.ALL)
	@PrivateOwned
	private List<Artikalkalkulacija> artikalkalkulacijas = new Vector<>();
	@OneToMany(mappedBy = "kalkulacija", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Taksakalkulacija> taksakalkulacijas = new Vector<>();
	/**
	 * Cost lines cascade all operations but are not orphan-removed, so dropping one from the list
	 * leaves its row in place.
	 */
	@OneToMany(mappedBy = "kalkulacija", cascade = CascadeType.ALL)
	private List<Trosak> trosaks = new Vector<>();
	/**
	 * Links in which this document is the delivery note; inverse side with no cascade.
	 */
	@OneToMany(mappedBy = "kalkulacija")
	private List<Kalkulacijazapisnik> kalkulacijazapisniks1 = new Vector<>();
	/**
	 * Links in which this document is the invoice record; addKalkulacija and removeKalkulacija
	 * edit this list.
	 */
	@OneToMany(mappedBy = "zapisnik", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Kalkulacijazapisnik> kalkulacijazapisniks2 = new Vector<>();

	/**
	 * iddok, ili 0 dok dokument nije snimljen.
	 */
	public int getId() {
		// Guards the unboxing, which would throw NullPointerException for an unsaved document.
		return idDok == null ? 0 : idDok;
	}

	@Override
	public List<?> getArtikalDocuments() {
		// Never null for callers; when the field is null a new empty Vector is returned, and
		// changes to it are not stored.
		return artikalkalkulacijas == null ? new Vector<>() : artikalkalkulacijas;
	}

	/**
	 * Stavka sa datom sifrom artikla, null kada je nema.
	 */
	public Artikalkalkulacija getArtikal(String sifra) {
		for (Artikalkalkulacija a : artikalkalkulacijas) {
			// Lines without a key are skipped, sifra must be non-null once a keyed line is
			// reached, and with duplicate codes the first match in list order wins.
			if (a.getId() != null && sifra.equals(a.getId().getSfrProizvod())) {
				return a;
			}
		}
		return null;
	}

	/**
	 * Zbir PDV-a sa dokumenta dobavljaca (redovi poreza vrste PDV).
	 */
	public BigDecimal getPdvIznos() {
		BigDecimal s = BigDecimal.ZERO;
		for (Taksakalkulacija t : taksakalkulacijas) {
			// Lines with a null amount and the ukalkulisani or izracunati lines are left out.
			// Example: supplier PDV lines of 200 and 50 plus a computed line of 250 give 250.
			if ("PDV".equals(t.getVrsta()) && t.getIznos() != null && izDokumenta(t)) {
				s = s.add(t.getIznos());
			}
		}
		return s;
	}

	/**
	 * Vrednost robe na koju se raspodeljuju troskovi: iznos bez troska sa dokumenta i bez PDV-a
	 * (redovi vrste PDV cija tarifa ne pocinje sa "S").
	 */
	BigDecimal getOsnovicaTroskova() {
		// Null header amounts count as zero. Example: iznos 1200, trosakBezPdv 100, PDV lines with
		// tariff A of 180 and tariff S1 of 20 give 1200 - 100 - 180 = 920, because the S line
		// stays in the base.
		BigDecimal s = nula(iznos).subtract(nula(trosakBezPdv));
		for (Taksakalkulacija t : taksakalkulacijas) {
			// A line without a key has no tariff and is treated like a non-S tariff, so its PDV is
			// subtracted.
			String tarifa = t.getId() == null ? null : t.getId().getOznTarGr();
			if ("PDV".equals(t.getVrsta()) && t.getIznos() != null && izDokumenta(t) && (tarifa == null || !tarifa.startsWith("S"))) {
				s = s.subtract(t.getIznos());
			}
		}
		return s;
	}

	/** Red poreza sa dokumenta dobavljaca, a ne ukalkulisani/izracunati PDV dodat pri arhiviranju. */
	private static boolean izDokumenta(Taksakalkulacija t) {
		// equals is called on the constants, so a line with a null tip counts as coming from the
		// document.
		return !PzTaksaDokument.TIP_UKALKULISANI.equals(t.getTip()) && !PzTaksaDokument.TIP_IZRACUNATI.equals(t.getTip());
	}

	/**
	 * Svi troskovi koji se raspodeljuju na stavke.
	 */
	BigDecimal getUkupniTroskovi() {
		// Null parts count as zero. Example: trosakBezPdv 100, interni 30, eksterni 20 and carina
		// 50 give 200.
		return nula(trosakBezPdv).add(nula(troskoviInterni)).add(nula(troskoviEksterni)).add(nula(troskoviCarina));
	}

	private static BigDecimal nula(BigDecimal b) {
		return b == null ? BigDecimal.ZERO : b;
	}

	/**
	 * Ostatak zaokruzivanja pri raspodeli troskova: ukupni troskovi minus zbir zaokruzenih
	 * udela stavki (udeo troska x kolicina; eko taksa nije medju ovim troskovima).
	 */
	public BigDecimal calculateRazlikaTroskova() {
		BigDecimal raspodeljeno = BigDecimal.ZERO;
		for (Artikalkalkulacija a : artikalkalkulacijas) {
			// Each line's unit cost share is turned into a double, multiplied by its quantity and
			// converted through BDConverter.getIznos before summing, so the value returned below
			// is what these per-line conversions lost or gained. Example: 100.00 of costs over
			// three lines of quantity 1 with shares of 33.333... each; if each converts to 33.33
			// the sum is 99.99 and 0.01 is returned.
			raspodeljeno = raspodeljeno.add(BDConverter.getIznos(a.calculateUdeoTroska().doubleValue() * a.getKolicina()));
		}
		return getUkupniTroskovi().subtract(raspodeljeno);
	}

	/**
	 * Zaglavlja kolona pregleda arhive kalkulacija (redosled kolona upita).
	 */
	public String[] getKalkColumnNames() {
		// The array has 15 entries; a column added to or moved in the query needs a header at the
		// same position here.
		return new String[] { "iddok", "Kalkulacija", "Datum", "Datum fakture", "Šifra dobavljača", "Dokument", "Iznos", "Tip",
				"Razlika u ceni", "Ukalkulisani PDV", "Prodajna vrednost", "PDV", "Eksterni troškovi", "Interni troškovi", "Korisnik" };
	}

	/**
	 * Upisuje zapis o radnji nad dokumentom u transakciji pozivaoca.
	 */
	public void createLog(int kod, Object opis, Pzuser user, EntityManager em) {
		// Only persists: there is no flush or commit here, so the row is written, and its identity
		// id assigned, when the caller's transaction flushes or commits. An unsaved document logs
		// a null iddok.
		DokumentLog log = new DokumentLog();
		log.setIdDok(idDok);
		log.setKod(kod);
		// Any object is accepted and stored as its toString; null stays null.
		log.setOpis(opis == null ? null : opis.toString());
		log.setUser(user);
		// The time is taken from the local clock when the entry is built, not at commit.
		log.setVreme(new Timestamp(System.currentTimeMillis()));
		em.persist(log);
	}

	/**
	 * Vezuje otpremnicu za ovaj zapisnik (vezu je tabela vec snimila) i uvecava fakturisani
	 * iznos otpremnice u bazi.
	 */
	public void addKalkulacija(Kalkulacija otpremnica, BigDecimal iznos, Kalkulacijazapisnik kz) {
		// The contains check keeps the same link from being added to the list twice.
		if (!kalkulacijazapisniks2.contains(kz)) {
			kalkulacijazapisniks2.add(kz);
		}
		// Runs in a separate transaction of its own EntityManager, committed before this method
		// returns; only the database row of the delivery note changes, not the otpremnica object
		// passed in.
		promeniFakturisano(otpremnica.getIdDok(), iznos, null);
	}

	/**
	 * Menja iznos kojim ovaj zapisnik zatvara otpremnicu.
	 */
	public Kalkulacijazapisnik updateKalkulacija(Kalkulacijazapisnik kz, BigDecimal novi) {
		// Only the change is applied to the delivery note. Example: fakturisano 300 changed to 450
		// gives razlika 150, which is added to the stored total; a null old value counts as 0.
		BigDecimal razlika = novi.subtract(nula(kz.getFakturisano()));
		kz.setFakturisano(novi);
		// The key's kalkulacija id selects the delivery note in the database; passing kz lets the
		// same transaction merge the new fakturisano into the link row.
		promeniFakturisano(kz.getId().getKalkulacija(), razlika, kz);
		// The loaded delivery-note object, if there is one, gets the same difference so it matches
		// the database without a reload.
		if (kz.getKalkulacija() != null) {
			kz.getKalkulacija().setUkupnoFakturisano(nula(kz.getKalkulacija().getUkupnoFakturisano()).add(razlika));
		}
		return kz;
	}

	/**
	 * Uklanja vezu sa otpremnicom i umanjuje fakturisani iznos otpremnice.
	 */
	public void removeKalkulacija(Kalkulacijazapisnik kz) {
		// Removed from the in-memory list first; the database delete happens in a transaction of
		// its own below.
		kalkulacijazapisniks2.remove(kz);
		// Negated so the following add calls subtract. Example: a link of 300 becomes -300.
		BigDecimal iznos = nula(kz.getFakturisano()).negate();
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			// Both lookups tolerate a missing row; if the link or the delivery note is already
			// gone, that step is skipped.
			Kalkulacijazapisnik veza = em.find(Kalkulacijazapisnik.class, kz.getId());
			if (veza != null) {
				em.remove(veza);
			}
			Kalkulacija otp = em.find(Kalkulacija.class, kz.getId().getKalkulacija());
			if (otp != null) {
				otp.setUkupnoFakturisano(nula(otp.getUkupnoFakturisano()).add(iznos));
			}
			// The delete and the total change commit together; if either step throws, the finally
			// block rolls both back.
			em.getTransaction().commit();
		} finally {
			// isActive is true only when commit was not reached, so a successful commit is never
			// rolled back; the EntityManager is closed in every case.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
		// Mirrors the database change on the loaded object, reached only after the commit
		// succeeded.
		if (kz.getKalkulacija() != null) {
			kz.getKalkulacija().setUkupnoFakturisano(nula(kz.getKalkulacija().getUkupnoFakturisano()).add(iznos));
		}
	}

	private static void promeniFakturisano(Integer idOtpremnice, BigDecimal razlika, Kalkulacijazapisnik veza) {
		// A new EntityManager per call keeps this change apart from the caller's transaction.
		EntityManager em = PzEntityManager.getEm();
		try {
			em.getTransaction().begin();
			// idOtpremnice must refer to an existing row; find returns null otherwise, the next
			// line throws NullPointerException, and the finally block rolls back.
			Kalkulacija otp = em.find(Kalkulacija.class, idOtpremnice);
			otp.setUkupnoFakturisano(nula(otp.getUkupnoFakturisano()).add(razlika));
			if (veza != null) {
				// merge copies the link's state, including the new fakturisano, into this
				// transaction so it commits together with the total.
				em.merge(veza);
			}
			em.getTransaction().commit();
		} finally {
			// Same rollback-and-close handling as in removeKalkulacija.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			em.close();
		}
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

	public Integer getRbrDok() {
		return rbrDok;
	}

	public void setRbrDok(Integer rbrDok) {
		this.rbrDok = rbrDok;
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

	public Integer getKategorija() {
		return kategorija;
	}

	public void setKategorija(Integer kategorija) {
		this.kategorija = kategorija;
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

	public double getProcRabata() {
		return procRabata;
	}

	public void setProcRabata(double procRabata) {
		this.procRabata = procRabata;
	}

	public BigDecimal getIznos() {
		return iznos;
	}

	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	public BigDecimal getTrosakBezPdv() {
		return trosakBezPdv;
	}

	public void setTrosakBezPdv(BigDecimal trosakBezPdv) {
		this.trosakBezPdv = trosakBezPdv;
	}

	public BigDecimal getProdVrednost() {
		return prodVrednost;
	}

	public void setProdVrednost(BigDecimal prodVrednost) {
		this.prodVrednost = prodVrednost;
	}

	public BigDecimal getZaokruzenje() {
		return zaokruzenje;
	}

	public void setZaokruzenje(BigDecimal zaokruzenje) {
		this.zaokruzenje = zaokruzenje;
	}

	public BigDecimal getRazlUCeni() {
		return razlUCeni;
	}

	public void setRazlUCeni(BigDecimal razlUCeni) {
		this.razlUCeni = razlUCeni;
	}

	public BigDecimal getNabavnaVrednost() {
		return nabavnaVrednost;
	}

	public void setNabavnaVrednost(BigDecimal nabavnaVrednost) {
		this.nabavnaVrednost = nabavnaVrednost;
	}

	public BigDecimal getTroskoviInterni() {
		return troskoviInterni;
	}

	public void setTroskoviInterni(BigDecimal troskoviInterni) {
		this.troskoviInterni = troskoviInterni;
	}

	public BigDecimal getTroskoviEksterni() {
		return troskoviEksterni;
	}

	public void setTroskoviEksterni(BigDecimal troskoviEksterni) {
		this.troskoviEksterni = troskoviEksterni;
	}

	public BigDecimal getTroskoviCarina() {
		return troskoviCarina;
	}

	public void setTroskoviCarina(BigDecimal troskoviCarina) {
		this.troskoviCarina = troskoviCarina;
	}

	public BigDecimal getStornoIznos() {
		return stornoIznos;
	}

	public void setStornoIznos(BigDecimal stornoIznos) {
		this.stornoIznos = stornoIznos;
	}

	public BigDecimal getUkupnoFakturisano() {
		return ukupnoFakturisano;
	}

	public void setUkupnoFakturisano(BigDecimal ukupnoFakturisano) {
		this.ukupnoFakturisano = ukupnoFakturisano;
	}

	public BigDecimal getUplata() {
		return uplata;
	}

	public void setUplata(BigDecimal uplata) {
		this.uplata = uplata;
	}

	public BigDecimal getZatvaranje() {
		return zatvaranje;
	}

	public void setZatvaranje(BigDecimal zatvaranje) {
		this.zatvaranje = zatvaranje;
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

	public Kalkulacija getOriginal() {
		return original;
	}

	public void setOriginal(Kalkulacija original) {
		this.original = original;
	}

	@Override
	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public List<Artikalkalkulacija> getArtikalkalkulacijas() {
		return artikalkalkulacijas;
	}

	public void setArtikalkalkulacijas(List<Artikalkalkulacija> artikalkalkulacijas) {
		this.artikalkalkulacijas = Liste.vector(artikalkalkulacijas);
	}

	public List<Taksakalkulacija> getTaksakalkulacijas() {
		return taksakalkulacijas;
	}

	public void setTaksakalkulacijas(List<Taksakalkulacija> taksakalkulacijas) {
		this.taksakalkulacijas = Liste.vector(taksakalkulacijas);
	}

	public List<Trosak> getTrosaks() {
		return trosaks;
	}

	public void setTrosaks(List<Trosak> trosaks) {
		this.trosaks = Liste.vector(trosaks);
	}

	public List<Kalkulacijazapisnik> getKalkulacijazapisniks1() {
		return kalkulacijazapisniks1;
	}

	public void setKalkulacijazapisniks1(List<Kalkulacijazapisnik> kalkulacijazapisniks1) {
		this.kalkulacijazapisniks1 = Liste.vector(kalkulacijazapisniks1);
	}

	public List<Kalkulacijazapisnik> getKalkulacijazapisniks2() {
		return kalkulacijazapisniks2;
	}

	public void setKalkulacijazapisniks2(List<Kalkulacijazapisnik> kalkulacijazapisniks2) {
		this.kalkulacijazapisniks2 = Liste.vector(kalkulacijazapisniks2);
	}
}
