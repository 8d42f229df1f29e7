/*
 * Embeddable three-part key for Taksakalkulacija. tip takes part in equals and hashCode, so rows
 * with the same iddok and oznTarGr but different tip are distinct. tip defaults to the empty
 * string and setTip maps null to it, so a null set through the setter compares equal to an empty
 * tip.
 */
package rs.evvinor.db.entity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Kljuc reda poreza: dokument, tarifna grupa i tip (prazan za PDV dobavljaca, "UK"/"U" za redove
 * izracunate pri arhiviranju).
 */
@Embeddable
public class TaksakalkulacijaPK {
	@Column(name = "iddok")
	private int idDok;
	private String oznTarGr;
	@Column(name = "tip")
	private String tip = "";

	public TaksakalkulacijaPK() {
	}

	/**
	 * Leaves tip at its empty-string default.
	 */
	public TaksakalkulacijaPK(int idDok, String oznTarGr) {
		this.idDok = idDok;
		this.oznTarGr = oznTarGr;
	}

	public int getIdDok() {
		return idDok;
	}

	public void setIdDok(int idDok) {
		this.idDok = idDok;
	}

	public String getOznTarGr() {
		return oznTarGr;
	}

	public void setOznTarGr(String oznTarGr) {
		this.oznTarGr = oznTarGr;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip == null ? "" : tip;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaksakalkulacijaPK)) {
			return false;
		}
		TaksakalkulacijaPK p = (TaksakalkulacijaPK) o;
		return idDok == p.idDok && Objects.equals(oznTarGr, p.oznTarGr) && Objects.equals(tip, p.tip);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idDok, oznTarGr, tip);
	}
}
