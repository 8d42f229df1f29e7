/*
 * Read-only JPA entity over Stanjeartikal, keyed by the same StanjePK as Stanje and exposing
 * naziv, kolicina and prodCena. EclipseLink's @ReadOnly makes the provider skip writes for this
 * class, so its setters only change the object in memory.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.ReadOnly;

import rs.evvinor.db.PzEntity;

/**
 * Pogled Stanjeartikal: svaki artikal u svakoj radnoj jedinici, sa stanjem kada postoji.
 */
@Entity
@ReadOnly
@Table(name = "Stanjeartikal")
@Access(AccessType.FIELD)
public class Stanjeartikal implements PzEntity {
	/**
	 * The key type is shared with Stanje, so a row here and a Stanje row with an equal StanjePK
	 * refer to the same item and unit.
	 */
	@EmbeddedId
	private StanjePK id;
	private String naziv;
	private double kolicina;
	private double prodCena;

	public StanjePK getId() {
		return id;
	}

	public void setId(StanjePK id) {
		this.id = id;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public double getProdCena() {
		return prodCena;
	}

	public void setProdCena(double prodCena) {
		this.prodCena = prodCena;
	}
}
