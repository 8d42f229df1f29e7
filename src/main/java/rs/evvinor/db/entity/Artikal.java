/*
 * Maps an article row with its descriptive texts, measurements and stock limits, references to
 * supplier, producer, model and goods group, and a many-to-many list of tax groups.
 * getTarifnaGrupa searches that list by tax kind, and calculation items fall back on it through
 * Artikalkalkulacija.getTaksa when they carry no matching tax group of their own.
 */
package rs.evvinor.db.entity;

import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Artikal sa tarifnim grupama poreza.
 */
@Entity
@Table(name = "Artikal")
@Access(AccessType.FIELD)
public class Artikal implements PzEntity {
	/**
	 * sfrProizvod is the primary key and the column that the item tables join on under the same
	 * name.
	 */
	@Id
	private String sfrProizvod;
	private String naziv;
	private String bliziOpis;
	private String jedMere;
	private String dobSifra;
	private String katBroj;
	/**
	 * Artikalkalkulacija multiplies this weight by its eko amount when computing the dependent
	 * cost.
	 */
	private double tezina;
	private double fi;
	private double duzina;
	private double sirina;
	private double visina;
	private double standPak;
	private double stokMax;
	private double stokMin;
	/**
	 * Supplier and producer both point at Komitent, through the separate columns sfrDobavljac and
	 * sfrProizvodjac.
	 */
	@ManyToOne
	@JoinColumn(name = "sfrDobavljac")
	private Komitent dobavljac;
	@ManyToOne
	@JoinColumn(name = "sfrProizvodjac")
	private Komitent proizvodjac;
	@ManyToOne
	@JoinColumn(name = "oznModel")
	private Model model;
	@ManyToOne
	@JoinColumn(name = "oznRobGr")
	private Robnagrupa robnagrupa;
	/**
	 * Links go through the Artikaltarifnagrupa join table (sfrProizvod to oznTarGr); the list
	 * starts empty rather than null.
	 */
	@ManyToMany
	@JoinTable(name = "Artikaltarifnagrupa", joinColumns = @JoinColumn(name = "sfrProizvod"), inverseJoinColumns = @JoinColumn(name = "oznTarGr"))
	private List<Tarifnagrupa> tarifneGrupe = new Vector<>();

	/**
	 * Tarifna grupa zadate vrste (npr. "PDV"), null kada je artikal nema.
	 */
	public Tarifnagrupa getTarifnaGrupa(String vrsta) {
		// A null list gives null rather than an exception.
		if (tarifneGrupe == null) {
			return null;
		}
		for (Tarifnagrupa t : tarifneGrupe) {
			// Returns the first group whose kind code equals vrsta, skipping groups with no kind;
			// vrsta itself must not be null because equals is called on it. For example, with
			// groups of kinds "A" and "PDV", asking for "PDV" returns the second one.
			if (t.getVrstatg() != null && vrsta.equals(t.getVrstatg().getOznVrstaTG())) {
				return t;
			}
		}
		return null;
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

	public String getJedMere() {
		return jedMere;
	}

	public void setJedMere(String jedMere) {
		this.jedMere = jedMere;
	}

	public String getDobSifra() {
		return dobSifra;
	}

	public void setDobSifra(String dobSifra) {
		this.dobSifra = dobSifra;
	}

	public String getKatBroj() {
		return katBroj;
	}

	public void setKatBroj(String katBroj) {
		this.katBroj = katBroj;
	}

	public double getTezina() {
		return tezina;
	}

	public void setTezina(double tezina) {
		this.tezina = tezina;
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

	public Komitent getDobavljac() {
		return dobavljac;
	}

	public void setDobavljac(Komitent dobavljac) {
		this.dobavljac = dobavljac;
	}

	public Komitent getProizvodjac() {
		return proizvodjac;
	}

	public void setProizvodjac(Komitent proizvodjac) {
		this.proizvodjac = proizvodjac;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public Robnagrupa getRobnagrupa() {
		return robnagrupa;
	}

	public void setRobnagrupa(Robnagrupa robnagrupa) {
		this.robnagrupa = robnagrupa;
	}

	public List<Tarifnagrupa> getTarifneGrupe() {
		return tarifneGrupe;
	}

	public void setTarifneGrupe(List<Tarifnagrupa> tarifneGrupe) {
		this.tarifneGrupe = Liste.vector(tarifneGrupe);
	}
}
