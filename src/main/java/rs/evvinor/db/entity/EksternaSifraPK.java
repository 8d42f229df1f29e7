/*
 * Embeddable two-part key made of an article code and a partner code. equals and hashCode both use
 * exactly these two fields and accept nulls through Objects.equals and Objects.hash, so equal keys
 * always hash alike.
 */
package rs.evvinor.db.entity;

import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Kljuc dobavljaceve sifre: artikal i dobavljac.
 */
@Embeddable
public class EksternaSifraPK {
	private String sfrProizvod;
	private String sfrKomitent;

	/**
	 * No-argument constructor required by JPA for embeddables.
	 */
	public EksternaSifraPK() {
	}

	public EksternaSifraPK(String sfrProizvod, String sfrKomitent) {
		this.sfrProizvod = sfrProizvod;
		this.sfrKomitent = sfrKomitent;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public String getSfrKomitent() {
		return sfrKomitent;
	}

	public void setSfrKomitent(String sfrKomitent) {
		this.sfrKomitent = sfrKomitent;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) returns false.
		if (!(o instanceof EksternaSifraPK)) {
			return false;
		}
		EksternaSifraPK p = (EksternaSifraPK) o;
		return Objects.equals(sfrProizvod, p.sfrProizvod) && Objects.equals(sfrKomitent, p.sfrKomitent);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sfrProizvod, sfrKomitent);
	}
}
