/*
 * Line of a faulty-delivery record, stored in the shared Artikalopstidokument mapping under
 * discriminator NEISPRAVNA_ISPORUKA, holding invoiced and delivered quantities, a note and two
 * prices.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Stavka zapisnika o neispravnoj isporuci: fakturisana i isporucena kolicina.
 */
@Entity
@DiscriminatorValue("NEISPRAVNA_ISPORUKA")
@Access(AccessType.FIELD)
public class Artikalneispravnaisporuka extends Artikalopstidokument {
	private double kolicinaF;
	private double kolicinaI;
	private String napomena;
	/**
	 * prodCena is a BigDecimal starting at zero, while cena is a plain double starting at 0.
	 */
	private BigDecimal prodCena = BigDecimal.ZERO;
	private double cena;

	/**
	 * Postavlja kljuc stavke.
	 */
	public void setId(int idDok, String sifra, int rBroj) {
		// Wraps the three parts in a new ArtikalopstidokumentPK, replacing any key set before.
		setId(new ArtikalopstidokumentPK(idDok, sifra, rBroj));
	}

	public double getKolicinaF() {
		return kolicinaF;
	}

	public void setKolicinaF(double kolicinaF) {
		this.kolicinaF = kolicinaF;
	}

	public double getKolicinaI() {
		return kolicinaI;
	}

	public void setKolicinaI(double kolicinaI) {
		this.kolicinaI = kolicinaI;
	}

	public String getNapomena() {
		return napomena;
	}

	public void setNapomena(String napomena) {
		this.napomena = napomena;
	}

	public BigDecimal getProdCena() {
		return prodCena;
	}

	public void setProdCena(BigDecimal prodCena) {
		this.prodCena = prodCena;
	}

	public double getCena() {
		return cena;
	}

	public void setCena(double cena) {
		this.cena = cena;
	}
}
