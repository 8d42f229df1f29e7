/*
 * Maps one line of a stored article list: a copy of article data (codes, descriptive texts,
 * dimensions, stock limits) together with a price and a quantity, each paired with a second pom
 * value, keyed by list id and line number.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Stavka liste artikala.
 */
@Entity
@Table(name = "Artikallista")
@Access(AccessType.FIELD)
public class Artikallista implements PzEntity {
	@EmbeddedId
	private ArtikallistaPK id;
	/**
	 * lista is read-only over idLista, which is part of id; setting lista alone does not change
	 * the stored list.
	 */
	@ManyToOne
	@JoinColumn(name = "idLista", referencedColumnName = "idLista", insertable = false, updatable = false)
	private Lista lista;
	/**
	 * sfrProizvod is a plain column, not a relation to Artikal and not part of the key, so the
	 * same article code can appear on several lines of one list and nothing here ties it to an
	 * existing article row.
	 */
	private String sfrProizvod;
	/**
	 * Name and descriptions are held as text on the line, not read from the article.
	 */
	private String naziv;
	private String bliziOpis;
	private String dobSifra;
	private String jm;
	/**
	 * Dimension and stock fields repeat the names of Artikal's fields and default to 0.
	 */
	private double fi;
	private double duzina;
	private double sirina;
	private double visina;
	private double standPak;
	private double stokMax;
	private double stokMin;
	/**
	 * Related records are held as codes, not references, and start as empty strings so a new line
	 * has no null codes.
	 */
	private String sfrDobavljac = "";
	private String sfrProizvodjac = "";
	private String oznModel = "";
	private String oznRobGr = "";
	/**
	 * Both prices start at zero as BigDecimal, while the two quantities are doubles starting at 0.
	 */
	private BigDecimal cena = BigDecimal.ZERO;
	private BigDecimal pomCena = BigDecimal.ZERO;
	private double kolicina;
	private double pomKolicina;

	public ArtikallistaPK getId() {
		return id;
	}

	public void setId(ArtikallistaPK id) {
		this.id = id;
	}

	public Lista getLista() {
		return lista;
	}

	public void setLista(Lista lista) {
		this.lista = lista;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public String getBliziOpis() {
		return bliziOpis;
	}

	public void setBliziOpis(String bliziOpis) {
		this.bliziOpis = bliziOpis;
	}

	public String getDobSifra() {
		return dobSifra;
	}

	public void setDobSifra(String dobSifra) {
		this.dobSifra = dobSifra;
	}

	public String getJm() {
		return jm;
	}

	public void setJm(String jm) {
		this.jm = jm;
	}

	public double getFi() {
		return fi;
	}

	public void setFi(double fi) {
		this.fi = fi;
	}

	public double getDuzina() {
		return duzina;
	}

	public void setDuzina(double duzina) {
		this.duzina = duzina;
	}

	public double getSirina() {
		return sirina;
	}

	public void setSirina(double sirina) {
		this.sirina = sirina;
	}

	public double getVisina() {
		return visina;
	}

	public void setVisina(double visina) {
		this.visina = visina;
	}

	public double getStandPak() {
		return standPak;
	}

	public void setStandPak(double standPak) {
		this.standPak = standPak;
	}

	public double getStokMax() {
		return stokMax;
	}

	public void setStokMax(double stokMax) {
		this.stokMax = stokMax;
	}

	public double getStokMin() {
		return stokMin;
	}

	public void setStokMin(double stokMin) {
		this.stokMin = stokMin;
	}

	public String getSfrDobavljac() {
		return sfrDobavljac;
	}

	public void setSfrDobavljac(String sfrDobavljac) {
		this.sfrDobavljac = sfrDobavljac;
	}

	public String getSfrProizvodjac() {
		return sfrProizvodjac;
	}

	public void setSfrProizvodjac(String sfrProizvodjac) {
		this.sfrProizvodjac = sfrProizvodjac;
	}

	public String getOznModel() {
		return oznModel;
	}

	public void setOznModel(String oznModel) {
		this.oznModel = oznModel;
	}

	public String getOznRobGr() {
		return oznRobGr;
	}

	public void setOznRobGr(String oznRobGr) {
		this.oznRobGr = oznRobGr;
	}

	public BigDecimal getCena() {
		return cena;
	}

	public void setCena(BigDecimal cena) {
		this.cena = cena;
	}

	public BigDecimal getPomCena() {
		return pomCena;
	}

	public void setPomCena(BigDecimal pomCena) {
		this.pomCena = pomCena;
	}

	public double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public double getPomKolicina() {
		return pomKolicina;
	}

	public void setPomKolicina(double pomKolicina) {
		this.pomKolicina = pomKolicina;
	}
}
