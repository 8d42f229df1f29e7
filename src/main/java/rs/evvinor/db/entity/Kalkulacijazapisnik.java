/*
 * Persists one link row between two Kalkulacija documents, keyed by the pair of their iddok values
 * held in KalkulacijazapisnikPK. The key fields are the only writable source of the idkalkulacija
 * and idzapisnik columns. The two Kalkulacija references map those same columns read-only, so they
 * serve navigation after load.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Veza zapisnika (naknadne fakture) sa otpremnicom koju zatvara.
 */
@Entity
@Table(name = "Kalkulacijazapisnik")
@Access(AccessType.FIELD)
public class Kalkulacijazapisnik implements PzEntity {
	/**
	 * Both ids must be set here before persisting; assigning kalkulacija or zapisnik alone does
	 * not change which rows the stored link points to.
	 */
	@EmbeddedId
	private KalkulacijazapisnikPK id;
	@ManyToOne
	@JoinColumn(name = "idkalkulacija", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Kalkulacija kalkulacija;
	@ManyToOne
	@JoinColumn(name = "idzapisnik", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Kalkulacija zapisnik;
	/**
	 * Both amounts start at zero, so a freshly created link never carries null amounts.
	 */
	private BigDecimal fakturisano = BigDecimal.ZERO;
	private BigDecimal stornirano = BigDecimal.ZERO;

	public KalkulacijazapisnikPK getId() {
		return id;
	}

	public void setId(KalkulacijazapisnikPK id) {
		this.id = id;
	}

	public Kalkulacija getKalkulacija() {
		return kalkulacija;
	}

	public void setKalkulacija(Kalkulacija kalkulacija) {
		this.kalkulacija = kalkulacija;
	}

	public Kalkulacija getZapisnik() {
		return zapisnik;
	}

	public void setZapisnik(Kalkulacija zapisnik) {
		this.zapisnik = zapisnik;
	}

	public BigDecimal getFakturisano() {
		return fakturisano;
	}

	public void setFakturisano(BigDecimal fakturisano) {
		this.fakturisano = fakturisano;
	}

	public BigDecimal getStornirano() {
		return stornirano;
	}

	public void setStornirano(BigDecimal stornirano) {
		this.stornirano = stornirano;
	}
}
