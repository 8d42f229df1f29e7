/*
 * Subtype of Opstidokument, stored in the same table under discriminator NEISPRAVNA_ISPORUKA. It
 * adds the mark, number and date of a Kalkulacija as plain values rather than as a relation.
 * getArtikalDocuments exposes its own item list, while getArtikal searches the inherited item
 * list.
 */
package rs.evvinor.db.entity;

import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Zapisnik o neispravnoj isporuci uz proverenu kalkulaciju.
 */
@Entity
@DiscriminatorValue("NEISPRAVNA_ISPORUKA")
@Access(AccessType.FIELD)
public class NeispravnaIsporuka extends Opstidokument {
	/**
	 * These three fields only copy identifying data; no foreign key ties the row to the
	 * Kalkulacija they describe.
	 */
	private String oznakaKalkulacije;
	private int brojKalkulacije;
	@Temporal(TemporalType.DATE)
	private Date datumKalkulacije;
	/**
	 * There is no cascade here: items are persisted and removed on their own, and the owning side
	 * is the items' dokument field.
	 */
	@OneToMany(mappedBy = "dokument")
	private List<Artikalneispravnaisporuka> artikalneispravnaisporukas = new Vector<>();

	@Override
	public List<?> getArtikalDocuments() {
		// Callers never get null. When the list is missing they get a fresh empty Vector, and
		// anything added to it is not attached to this document.
		return artikalneispravnaisporukas == null ? new Vector<>() : artikalneispravnaisporukas;
	}

	/**
	 * Stavka sa datom sifrom artikla iz liste za koju je vezana tabela, null kada je nema.
	 */
	public Artikalneispravnaisporuka getArtikal(String sifra) {
		// Scans the inherited Artikalopstidokument list and returns the first item whose getSifra
		// equals sifra. sifra must be non-null because equals is called on it, and the match is
		// cast, so it must be an Artikalneispravnaisporuka.
		if (getArtikalopstidokuments() != null) {
			for (Artikalopstidokument a : getArtikalopstidokuments()) {
				if (sifra.equals(a.getSifra())) {
					return (Artikalneispravnaisporuka) a;
				}
			}
		}
		return null;
	}

	public String getOznakaKalkulacije() {
		return oznakaKalkulacije;
	}

	public void setOznakaKalkulacije(String oznakaKalkulacije) {
		this.oznakaKalkulacije = oznakaKalkulacije;
	}

	public int getBrojKalkulacije() {
		return brojKalkulacije;
	}

	public void setBrojKalkulacije(int brojKalkulacije) {
		this.brojKalkulacije = brojKalkulacije;
	}

	public Date getDatumKalkulacije() {
		return datumKalkulacije;
	}

	public void setDatumKalkulacije(Date datumKalkulacije) {
		this.datumKalkulacije = datumKalkulacije;
	}

	public List<Artikalneispravnaisporuka> getArtikalneispravnaisporukas() {
		return artikalneispravnaisporukas;
	}

	public void setArtikalneispravnaisporukas(List<Artikalneispravnaisporuka> artikalneispravnaisporukas) {
		this.artikalneispravnaisporukas = Liste.vector(artikalneispravnaisporukas);
	}
}
