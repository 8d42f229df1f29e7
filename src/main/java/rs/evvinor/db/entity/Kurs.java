/*
 * Holds one rate per currency and day, keyed by KursPK; a lookup must build a KursPK whose date
 * matches the stored day exactly.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Kursna lista: srednji kurs valute na dan.
 */
@Entity
@Table(name = "Kurs")
@Access(AccessType.FIELD)
public class Kurs implements PzEntity {
	@EmbeddedId
	private KursPK id;
	/**
	 * The rate is stored as a double, so amounts converted with it carry binary floating-point
	 * rounding.
	 */
	private double srednji;

	public KursPK getId() {
		return id;
	}

	public void setId(KursPK id) {
		this.id = id;
	}

	public double getSrednji() {
		return srednji;
	}

	public void setSrednji(double srednji) {
		this.srednji = srednji;
	}
}
