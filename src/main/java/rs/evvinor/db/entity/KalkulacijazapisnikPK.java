/*
 * Composite key value for Kalkulacijazapisnik that compares and hashes on both Integer ids, so the
 * persistence provider can identify rows and cache entities by it.
 */
package rs.evvinor.db.entity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Kljuc veze zapisnika sa otpremnicom: iddok otpremnice i iddok zapisnika.
 */
@Embeddable
public class KalkulacijazapisnikPK {
	@Column(name = "idkalkulacija")
	private Integer kalkulacija;
	@Column(name = "idzapisnik")
	private Integer zapisnik;

	/**
	 * The no-argument constructor lets the provider instantiate the embeddable when loading rows.
	 */
	public KalkulacijazapisnikPK() {
	}

	public KalkulacijazapisnikPK(Integer kalkulacija, Integer zapisnik) {
		this.kalkulacija = kalkulacija;
		this.zapisnik = zapisnik;
	}

	public Integer getKalkulacija() {
		return kalkulacija;
	}

	public void setKalkulacija(Integer kalkulacija) {
		this.kalkulacija = kalkulacija;
	}

	public Integer getZapisnik() {
		return zapisnik;
	}

	public void setZapisnik(Integer zapisnik) {
		this.zapisnik = zapisnik;
	}

	@Override
	public boolean equals(Object o) {
		// The instanceof test also returns false for null. A null field equals only another null
		// field, through Objects.equals.
		if (!(o instanceof KalkulacijazapisnikPK)) {
			return false;
		}
		KalkulacijazapisnikPK p = (KalkulacijazapisnikPK) o;
		return Objects.equals(kalkulacija, p.kalkulacija) && Objects.equals(zapisnik, p.zapisnik);
	}

	@Override
	public int hashCode() {
		return Objects.hash(kalkulacija, zapisnik);
	}
}
