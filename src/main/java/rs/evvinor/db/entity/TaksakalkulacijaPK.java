package rs.evvinor.db.entity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Kljuc reda poreza: dokument i tarifna grupa.
 */
@Embeddable
public class TaksakalkulacijaPK {
	@Column(name = "iddok")
	private int idDok;
	private String oznTarGr;

	public TaksakalkulacijaPK() {
	}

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

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TaksakalkulacijaPK)) {
			return false;
		}
		TaksakalkulacijaPK p = (TaksakalkulacijaPK) o;
		return idDok == p.idDok && Objects.equals(oznTarGr, p.oznTarGr);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idDok, oznTarGr);
	}
}
