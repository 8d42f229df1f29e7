/*
 * Embeddable three-part key used by Stanje and Stanjeartikal; equals and hashCode compare
 * sfrProizvod, oznOgranak and oznRj together, and any of them may be null.
 */
package rs.evvinor.db.entity;

import java.util.Objects;

import javax.persistence.Embeddable;

/**
 * Kljuc stanja: artikal i radna jedinica.
 */
@Embeddable
public class StanjePK {
	private String sfrProizvod;
	private String oznOgranak;
	private String oznRj;

	/**
	 * JPA needs this no-argument constructor to instantiate the embeddable on load.
	 */
	public StanjePK() {
	}

	/**
	 * Copies both code parts from the unit's RadnajedinicaPK; rj and its id must be non-null,
	 * otherwise this throws NullPointerException.
	 */
	public StanjePK(String sfrProizvod, Radnajedinica rj) {
		this(sfrProizvod, rj.getId().getOznOgranak(), rj.getId().getOznRj());
	}

	public StanjePK(String sfrProizvod, String oznOgranak, String oznRj) {
		this.sfrProizvod = sfrProizvod;
		this.oznOgranak = oznOgranak;
		this.oznRj = oznRj;
	}

	public String getSfrProizvod() {
		return sfrProizvod;
	}

	public void setSfrProizvod(String sfrProizvod) {
		this.sfrProizvod = sfrProizvod;
	}

	public String getOznOgranak() {
		return oznOgranak;
	}

	public void setOznOgranak(String oznOgranak) {
		this.oznOgranak = oznOgranak;
	}

	public String getOznRj() {
		return oznRj;
	}

	public void setOznRj(String oznRj) {
		this.oznRj = oznRj;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof StanjePK)) {
			return false;
		}
		StanjePK p = (StanjePK) o;
		return Objects.equals(sfrProizvod, p.sfrProizvod) && Objects.equals(oznOgranak, p.oznOgranak) && Objects.equals(oznRj, p.oznRj);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sfrProizvod, oznOgranak, oznRj);
	}
}
