/*
 * Maps one calculation line for an article and derives its purchase price: the net invoice price
 * after discount, plus the line's share of the calculation's costs, plus an eko amount scaled by
 * the article's weight, each rounded to four decimals. init prepares a new line from an article
 * and its calculation, and a persist/update callback fills a missing selling price. Tax groups are
 * owned rows in aktaksas, and getTaksa falls back to the article's groups.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Transient;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzEntity;

/**
 * Stavka kalkulacije. Jednakost je identitet objekta (kljuc moze biti nepotpun do snimanja).
 */
@Entity
@Table(name = "Artikalkalkulacija")
@Access(AccessType.FIELD)
public class Artikalkalkulacija implements PzEntity {
	/**
	 * Four decimals, with HALF_UP rounding, for every derived unit price.
	 */
	private static final int SCALE_CENA = 4;

	@EmbeddedId
	private ArtikalkalkulacijaPK id;
	/**
	 * kalkulacija and artikal are read-only over the key columns, so which document and article
	 * are stored is decided by id.
	 */
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Kalkulacija kalkulacija;
	@ManyToOne
	@JoinColumn(name = "sfrProizvod", referencedColumnName = "sfrProizvod", insertable = false, updatable = false)
	private Artikal artikal;
	private String naziv;
	private String jm;
	private String dobSifra;
	private String bliziOpis;
	/**
	 * Transient: katBroj is not saved and is null on a line loaded from the database.
	 */
	@Transient
	private String katBroj;
	private double kolicina;
	private double fakturnaCena;
	private double nabCena;
	private double procRabata;
	private double procMarze;
	private double zavTroskovi;
	private BigDecimal prodCena;
	private BigDecimal prosNabCena = BigDecimal.ZERO;
	private BigDecimal eko = BigDecimal.ZERO;
	/**
	 * Cascade ALL with orphanRemoval: tax rows are saved with the line, and a row removed from
	 * this list is deleted.
	 */
	@OneToMany(mappedBy = "artikalkalkulacija", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<Aktaksa> aktaksas = new Vector<>();

	/**
	 * Priprema novu stavku za artikal na kalkulaciji: kljuc sa sledecim rednim brojem, naziv,
	 * jedinica mere i PDV tarifa artikla. Prodajnu cenu ne dira.
	 */
	public void init(Artikal a, Kalkulacija k) {
		int rb = 0;
		for (Artikalkalkulacija s : k.getArtikalkalkulacijas()) {
			if (s.getId() != null && s.getId().getrBroj() > rb) {
				rb = s.getId().getrBroj();
			}
		}
		id = new ArtikalkalkulacijaPK(k.getId(), a.getSfrProizvod(), rb + 1);
		artikal = a;
		kalkulacija = k;
		naziv = a.getNaziv();
		jm = a.getJedMere();
		// Only an empty description is filled from the article, while naziv and jm are always
		// overwritten.
		if (bliziOpis == null) {
			bliziOpis = a.getBliziOpis();
		}
		// Any tax rows already on the line are dropped and only the article's PDV group, if it has
		// one, is attached.
		aktaksas = new Vector<>();
		Tarifnagrupa pdv = a.getTarifnaGrupa("PDV");
		if (pdv != null) {
			aktaksas.add(new Aktaksa(this, pdv));
		}
		// Restores the zero defaults if a setter left them null.
		if (prosNabCena == null) {
			prosNabCena = BigDecimal.ZERO;
		}
		if (eko == null) {
			eko = BigDecimal.ZERO;
		}
	}

	/**
	 * Prodajna cena je prazna samo dok se stavka uvozi; u bazu ide 0.
	 */
	@PrePersist
	@PreUpdate
	void popuniPrazno() {
		// Runs before insert and update, so the column is written as 0 when the price was never
		// set.
		if (prodCena == null) {
			prodCena = BigDecimal.ZERO;
		}
	}

	public String getSifra() {
		return id == null ? null : id.getSfrProizvod();
	}

	/**
	 * Tarifna grupa zadate vrste sa stavke, a kada je stavka nema, sa artikla.
	 */
	public Tarifnagrupa getTaksa(String vrsta) {
		// The line's own tax rows win; rows with no group or no kind are skipped, and vrsta must
		// not be null.
		if (aktaksas != null) {
			for (Aktaksa t : aktaksas) {
				Tarifnagrupa tg = t.getTarifnagrupa();
				if (tg != null && tg.getVrstatg() != null && vrsta.equals(tg.getVrstatg().getOznVrstaTG())) {
					return tg;
				}
			}
		}
		return artikal == null ? null : artikal.getTarifnaGrupa(vrsta);
	}

	private double getNetoCena() {
		// E.g. invoice price 100 with a 10 percent discount gives 100 * 0.9 = 90.
		return fakturnaCena * (1 - procRabata / 100);
	}

	/**
	 * Udeo troskova kalkulacije po jedinici: udeo neto cene u vrednosti robe (iznos bez troska sa
	 * dokumenta i PDV-a) puta svi troskovi kalkulacije; 0 kada je vrednost robe 0.
	 */
	BigDecimal calculateUdeoTroska() {
		double udeo = 0;
		if (kalkulacija != null) {
			// With a net price of 90, a cost base of 1000 and total costs of 50, the share is 90 /
			// 1000 * 50 = 4.5, scaled to 4.5000. A zero base skips the division and yields 0, as
			// does a missing calculation.
			double osnova = kalkulacija.getOsnovicaTroskova().doubleValue();
			if (osnova != 0) {
				udeo = getNetoCena() / osnova * kalkulacija.getUkupniTroskovi().doubleValue();
			}
		}
		return BigDecimal.valueOf(udeo).setScale(SCALE_CENA, RoundingMode.HALF_UP);
	}

	/**
	 * Zavisni trosak po jedinici: udeo troskova kalkulacije plus eko taksa po kilogramu.
	 */
	public BigDecimal calculateZavTrosak() {
		BigDecimal zav = calculateUdeoTroska();
		// With the share 4.5000, eko 2 and a weight of 1.5 the result is 4.5 + 2 * 1.5 = 7.5000; a
		// null eko or article leaves just the share.
		if (eko != null && artikal != null) {
			zav = zav.add(eko.multiply(BigDecimal.valueOf(artikal.getTezina())));
		}
		return zav.setScale(SCALE_CENA, RoundingMode.HALF_UP);
	}

	/**
	 * Nabavna cena: neto fakturna cena plus zavisni trosak.
	 */
	public BigDecimal calculateNabCena() {
		// Continuing the example, 90 + 7.5000 gives 97.5000; the result is not stored in nabCena.
		return BigDecimal.valueOf(getNetoCena()).add(calculateZavTrosak()).setScale(SCALE_CENA, RoundingMode.HALF_UP);
	}

	/**
	 * Nabavna vrednost stavke: nabavna cena puta kolicina, na dve decimale.
	 */
	public BigDecimal calculateNabVrednost() {
		// Uses the stored nabCena field, not calculateNabCena, so it reflects whatever price was
		// last set.
		return BDConverter.getIznos(nabCena * kolicina);
	}

	public ArtikalkalkulacijaPK getId() {
		return id;
	}

	public void setId(ArtikalkalkulacijaPK id) {
		this.id = id;
	}

	public Kalkulacija getKalkulacija() {
		return kalkulacija;
	}

	public void setKalkulacija(Kalkulacija kalkulacija) {
		this.kalkulacija = kalkulacija;
	}

	public Artikal getArtikal() {
		return artikal;
	}

	public void setArtikal(Artikal artikal) {
		this.artikal = artikal;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}

	public String getDobSifra() {
		return dobSifra;
	}

	public void setDobSifra(String dobSifra) {
		this.dobSifra = dobSifra;
	}

	public String getBliziOpis() {
		return bliziOpis;
	}

	public void setBliziOpis(String bliziOpis) {
		this.bliziOpis = bliziOpis;
	}

	public String getKatBroj() {
		return katBroj;
	}

	public void setKatBroj(String katBroj) {
		this.katBroj = katBroj;
	}

	public double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public double getFakturnaCena() {
		return fakturnaCena;
	}

	public void setFakturnaCena(double fakturnaCena) {
		this.fakturnaCena = fakturnaCena;
	}

	public double getNabCena() {
		return nabCena;
	}

	public void setNabCena(double nabCena) {
		this.nabCena = nabCena;
	}

	public double getProcRabata() {
		return procRabata;
	}

	public void setProcRabata(double procRabata) {
		this.procRabata = procRabata;
	}

	public double getProcMarze() {
		return procMarze;
	}

	public void setProcMarze(double procMarze) {
		this.procMarze = procMarze;
	}

	public double getZavTroskovi() {
		return zavTroskovi;
	}

	public void setZavTroskovi(double zavTroskovi) {
		this.zavTroskovi = zavTroskovi;
	}

	public BigDecimal getProdCena() {
		return prodCena;
	}

	public void setProdCena(BigDecimal prodCena) {
		this.prodCena = prodCena;
	}

	public BigDecimal getProsNabCena() {
		return prosNabCena;
	}

	public void setProsNabCena(BigDecimal prosNabCena) {
		this.prosNabCena = prosNabCena;
	}

	public BigDecimal getEko() {
		return eko;
	}

	public void setEko(BigDecimal eko) {
		this.eko = eko;
	}

	public List<Aktaksa> getAktaksas() {
		return aktaksas;
	}

	public void setAktaksas(List<Aktaksa> aktaksas) {
		this.aktaksas = Liste.vector(aktaksas);
	}
}
