/*
 * Root of the unmarshalled document: the Dokumenti element, whose repeated Dokument children each
 * become one NavigatorFaktura in the list, in document order.
 */
package rs.evvinor.nabavka.dataimport.importers.data.navigator;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="Dokumenti")
public class NavigatorFakturaRoot implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private List<NavigatorFaktura> dokumenti;


	/**
	 * There is no wrapper here, so Dokument elements sit directly under Dokumenti.
	 */
	@XmlElement(name="Dokument") 
	public List<NavigatorFaktura> getDokumenti() {
		return dokumenti;
	}

	public void setDokumenti(List<NavigatorFaktura> dokumenti) {
		this.dokumenti = dokumenti;
	}



}
