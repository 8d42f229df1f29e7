/*
 * Maps a named list owned by one Komitent, together with its ordered Artikallista rows; those rows
 * follow the list's lifecycle through cascading and orphan removal.
 */
package rs.evvinor.db.entity;

import java.util.List;
import java.util.Vector;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Lista artikala (ponuda, porudzbina) jednog komitenta.
 */
@Entity
@Table(name = "Lista")
@Access(AccessType.FIELD)
public class Lista implements PzEntity {
	/**
	 * Ids come from the table generator named Kalkulacija.GENERATOR, which Nivelacija,
	 * Opstidokument and PrihodRashod name as well.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE, generator = Kalkulacija.GENERATOR)
	private Integer idLista;
	private String naziv;
	@ManyToOne
	@JoinColumn(name = "sfrKomitent")
	private Komitent komitent;
	/**
	 * Removing an element from this list deletes its row on flush. Rows load sorted by id.rBroj,
	 * so that field sets their order.
	 */
	@OneToMany(mappedBy = "lista", cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy("id.rBroj")
	private List<Artikallista> artikallistas = new Vector<>();

	public Integer getIdLista() {
		return idLista;
	}

	public void setIdLista(Integer idLista) {
		this.idLista = idLista;
	}

	public String getNaziv() {
		return naziv;
	}

	public void setNaziv(String naziv) {
		this.naziv = naziv;
	}

	public Komitent getKomitent() {
		return komitent;
	}

	public void setKomitent(Komitent komitent) {
		this.komitent = komitent;
	}

	public List<Artikallista> getArtikallistas() {
		return artikallistas;
	}

	public void setArtikallistas(List<Artikallista> artikallistas) {
		// Liste.vector keeps a Vector or null as is and copies any other list into a new Vector.
		// After passing an ArrayList, for example, the caller's list is no longer the one held
		// here.
		this.artikallistas = Liste.vector(artikallistas);
	}
}
