/*
 * Customs-receipt line item stored in the shared Artikalopstidokument mapping under discriminator
 * CARINA_PRIJEM, holding a quantity and prices in foreign currency and in dinars.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Stavka prijemnice neocarinjene robe: cena u valuti i u dinarima (cenaV x kurs).
 */
@Entity
@DiscriminatorValue("CARINA_PRIJEM")
@Access(AccessType.FIELD)
public class Artikalcarinadokument extends Artikalopstidokument {
	private double kolicina;
	private double cenaV;
	private double cenaD;

	/**
	 * Priprema novu stavku za artikal na prijemnici (sledeci redni broj).
	 */
	public void init(Artikal a, CarinaDokument d) {
		int rb = 0;
		if (d.getArtikalcarinadokuments() != null) {
			for (Artikalcarinadokument s : d.getArtikalcarinadokuments()) {
				if (s.getId() != null && s.getId().getrBroj() > rb) {
					rb = s.getId().getrBroj();
				}
			}
		}
		// A document not yet saved has a null idDok, which becomes 0 in the key.
		setId(new ArtikalopstidokumentPK(d.getIdDok() == null ? 0 : d.getIdDok(), a.getSfrProizvod(), rb + 1));
		setArtikal(a);
		setDokument(d);
		setNaziv(a.getNaziv());
		setJm(a.getJedMere());
	}

	public double getKolicina() {
		return kolicina;
	}

	public void setKolicina(double kolicina) {
		this.kolicina = kolicina;
	}

	public double getCenaV() {
		return cenaV;
	}

	public void setCenaV(double cenaV) {
		this.cenaV = cenaV;
	}

	public double getCenaD() {
		return cenaD;
	}

	public void setCenaD(double cenaD) {
		this.cenaD = cenaD;
	}
}
