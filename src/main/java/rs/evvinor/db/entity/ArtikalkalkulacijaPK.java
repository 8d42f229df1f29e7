/*
 * Composite key value for Artikalkalkulacija: document id, article code and line number.
 */
package rs.evvinor.db.entity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Kljuc stavke kalkulacije: dokument, artikal i redni broj.
 */
@Embeddable
public class ArtikalkalkulacijaPK {
	/**
	 * Column names match the read-only join columns in Artikalkalkulacija and the first three
	 * columns of AktaksaPK.
	 */
	@Column(name = "iddok")
	private int idDok;
	private String sfrProizvod;
	@Column(name = "rBroj")
	private int rBroj;

	public ArtikalkalkulacijaPK() {
	}

	public ArtikalkalkulacijaPK(int idDok, String sfrProizvod, int rBroj) {
		this.idDok = idDok;
		this.sfrProizvod = sfrProizvod;
		this.rBroj = rBroj;
	}

	public int getIdDok() {
		return idDok;
	}

	public void setIdDok(int idDok) {
		this.idDok = idDok;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public int getrBroj() {
		return rBroj;
	}

	public void setrBroj(int rBroj) {
		this.rBroj = rBroj;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ArtikalkalkulacijaPK)) {
			return false;
		}
		ArtikalkalkulacijaPK p = (ArtikalkalkulacijaPK) o;
		// Value equality over all three parts, null-safe for the code; hashCode uses the same
		// parts, so keys built separately from equal values match. A null argument fails the
		// instanceof check and gives false.
		return idDok == p.idDok && rBroj == p.rBroj && Objects.equals(sfrProizvod, p.sfrProizvod);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idDok, sfrProizvod, rBroj);
	}
}
