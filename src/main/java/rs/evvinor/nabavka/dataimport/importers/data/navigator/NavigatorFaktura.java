/*
 * Binds one Dokument element through JAXB: BrojDokumenta and Datum are kept as raw strings with no
 * date parsing, and the Stavka elements inside a Stavke wrapper are unmarshalled into a list of
 * NavigatorFakturaStavka, one entry per Stavka.
 */
package rs.evvinor.nabavka.dataimport.importers.data.navigator;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class NavigatorFaktura implements Serializable{
	
	private static final long serialVersionUID = 1L;
	private String brojDokumenta;
	private String datum;
	private List<NavigatorFakturaStavka> stavke;

	@XmlElement(name="BrojDokumenta")
	public String getBrojDokumenta() {
		return brojDokumenta;
	}

	public void setBrojDokumenta(String brojDokumenta) {
		this.brojDokumenta = brojDokumenta;
	}

	@XmlElement(name="Datum")
	public String getDatum() {
		return datum;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	/**
	 * Because of the wrapper, Stavka elements are bound only when they sit inside a Stavke
	 * element; Stavka elements placed directly under Dokument are not picked up by this property.
	 */
	@XmlElementWrapper(name="Stavke")
	@XmlElement(name="Stavka")
	public List<NavigatorFakturaStavka> getStavke() {
		return stavke;
	}

	public void setStavke(List<NavigatorFakturaStavka> stavke) {
		this.stavke = stavke;
	}

	
	
}
