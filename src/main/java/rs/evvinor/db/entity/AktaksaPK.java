/*
 * Composite key value for Aktaksa rows: the three parts of a calculation item's key plus the tax
 * group code.
 */
package rs.evvinor.db.entity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Kljuc poreza stavke: kljuc stavke kalkulacije i tarifna grupa.
 */
@Embeddable
public class AktaksaPK {
	/**
	 * Column names iddok and rBroj match those used by the read-only join columns in Aktaksa.
	 */
	@Column(name = "iddok")
	private int idDok;
	private String sfrProizvod;
	@Column(name = "rBroj")
	private int rBroj;
	private String oznTarGr;

	public AktaksaPK() {
	}

	/**
	 * Copies the item key field by field, so later changes to that key object do not reach this
	 * one.
	 */
	public AktaksaPK(ArtikalkalkulacijaPK stavka, String oznTarGr) {
		this.idDok = stavka.getIdDok();
		this.sfrProizvod = stavka.getSfrProizvod();
		this.rBroj = stavka.getrBroj();
		this.oznTarGr = oznTarGr;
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

	public String getOznTarGr() {
		return oznTarGr;
	}

	public void setOznTarGr(String oznTarGr) {
		this.oznTarGr = oznTarGr;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AktaksaPK)) {
			return false;
		}
		AktaksaPK p = (AktaksaPK) o;
		// Equality covers all four parts, with null-safe string comparison, and hashCode hashes
		// the same parts so equal keys hash alike, as the persistence provider needs when it
		// compares keys.
		return idDok == p.idDok && rBroj == p.rBroj && Objects.equals(sfrProizvod, p.sfrProizvod) && Objects.equals(oznTarGr, p.oznTarGr);
	}

	@Override
	public int hashCode() {
		return Objects.hash(idDok, sfrProizvod, rBroj, oznTarGr);
	}
}
