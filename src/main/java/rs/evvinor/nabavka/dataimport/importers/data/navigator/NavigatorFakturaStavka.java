/*
 * Binds one Stavka line through JAXB. Text elements such as Sifra, NazivArtikla, BarKod and OEBroj
 * stay strings, while Kolicina, the price, Rabat and value elements are read as doubles. No amount
 * is computed from or checked against another, and each getter returns exactly what was
 * unmarshalled. The XmlRootElement named Stavke lets the class also be unmarshalled on its own,
 * while inside NavigatorFaktura it is reached through the Stavka element name.
 */
package rs.evvinor.nabavka.dataimport.importers.data.navigator;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="Stavke") 
public class NavigatorFakturaStavka implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String sifra;
	private String naziv;
	private String itm;
	private String proizvodjac;
	private String barKod;
	private String oeBroj;
	private String jedinicaMere; 
	/**
	 * The numeric fields are primitive doubles, so a numeric element that is missing from the XML
	 * leaves 0.0, and an absent value cannot be told apart from an explicit zero.
	 */
	private double kolicina;
	private double brutoCena;
	private double brutoVrednost;
	private double rabat;
	private double cena;
	private double netoVrednost;
	
	@XmlElement(name="Sifra") 
	public String getSifra() {
		return sifra;
	}
	public void setSifra(String sifra) {
		this.sifra = sifra;
	}
	@XmlElement(name="Itm") 
	public String getItm() {
		return itm;
	}
	public void setItm(String itm) {
		this.itm = itm;
	}
	@XmlElement(name="Kolicina") 
	public double getKolicina() {
		return kolicina;
	}
	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}
	@XmlElement(name="Cena") 
	public double getCena() {
		return cena;
	}
	public void setCena(double cena) {
		this.cena = cena;
	}
	/**
	 * The field naziv is bound to the element NazivArtikla rather than Naziv, so the XML name
	 * differs from the property name.
	 */
	@XmlElement(name="NazivArtikla") 
	public String getNaziv() {
		return naziv;
	}
	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}
	@XmlElement(name="Proizvodjac") 
	public String getProizvodjac() {
		return proizvodjac;
	}
	public void setProizvodjac(String proizvodjac) {
		this.proizvodjac = proizvodjac;
	}
	@XmlElement(name="BarKod") 
	public String getBarKod() {
		return barKod;
	}
	public void setBarKod(String barKod) {
		this.barKod = barKod;
	}
	@XmlElement(name="OEBroj") 
	public String getOeBroj() {
		return oeBroj;
	}
	public void setOeBroj(String oeBroj) {
		this.oeBroj = oeBroj;
	}
	@XmlElement(name="JedinicaMere") 
	public String getJedinicaMere() {
		return jedinicaMere;
	}
	public void setJedinicaMere(String jedinicaMere) {
		this.jedinicaMere = jedinicaMere;
	}
	@XmlElement(name="BrutoCena") 
	public double getBrutoCena() {
		return brutoCena;
	}
	public void setBrutoCena(double brutoCena) {
		this.brutoCena = brutoCena;
	}
	@XmlElement(name="BrutoVrednost") 
	public double getBrutoVrednost() {
		return brutoVrednost;
	}
	public void setBrutoVrednost(double brutoVrednost) {
		this.brutoVrednost = brutoVrednost;
	}
	@XmlElement(name="Rabat") 
	public double getRabat() {
		return rabat;
	}
	public void setRabat(double rabat) {
		this.rabat = rabat;
	}
	@XmlElement(name="NetoVrednost") 
	public double getNetoVrednost() {
		return netoVrednost;
	}
	public void setNetoVrednost(double netoVrednost) {
		this.netoVrednost = netoVrednost;
	}
	

	

}
