/*
 * Composite key of Artikallista: the list id and a line number within it.
 */
package rs.evvinor.db.entity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Kljuc stavke liste: lista i redni broj.
 */
@Embeddable
public class ArtikallistaPK {
	/**
	 * idLista is an Integer, so a key can be built before the list has an id; equals and hashCode
	 * compare it null-safely.
	 */
	private Integer idLista;
	@Column(name = "rBroj")
	private int rBroj;

	public ArtikallistaPK() {
	}

	public ArtikallistaPK(Integer idLista, int rBroj) {
		this.idLista = idLista;
		this.rBroj = rBroj;
	}

	public Integer getIdLista() {
		return idLista;
	}

	public void setIdLista(Integer idLista) {
		this.idLista = idLista;
	}

	public int getrBroj() {
		return rBroj;
	}

	public void setrBroj(int rBroj) {
		this.rBroj = rBroj;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ArtikallistaPK)) {
			return false;
		}
		ArtikallistaPK p = (ArtikallistaPK) o;
		return Objects.equals(idLista, p.idLista) && rBroj == p.rBroj;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal keys hash alike.
		return Objects.hash(idLista, rBroj);
	}
}
