/*
 * One audit row recording an action on a document: the document number, a numeric action code,
 * free text, the user and the moment. The row id comes from the database identity column. The
 * document is referenced only by its plain iddok number, so a log row neither loads nor cascades
 * to the document.
 */
package rs.evvinor.db.entity;

import java.sql.Timestamp;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Zapis o radnji nad dokumentom (kod 5: vracen u pripremu).
 */
@Entity
@Table(name = "DokumentLog")
@Access(AccessType.FIELD)
public class DokumentLog implements PzEntity {
	/**
	 * With identity generation the id is known only after the insert has been flushed.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;
	/**
	 * A plain number rather than a relation, so writing a log does not require the document to be
	 * managed in the same EntityManager.
	 */
	@Column(name = "iddok")
	private Integer idDok;
	private int kod;
	private String opis;
	/**
	 * Links the user through the pzusername column.
	 */
	@ManyToOne
	@JoinColumn(name = "pzusername")
	private Pzuser user;
	private Timestamp vreme;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getIdDok() {
		return idDok;
	}

	public void setIdDok(Integer idDok) {
		this.idDok = idDok;
	}

	public int getKod() {
		return kod;
	}

	public void setKod(int kod) {
		this.kod = kod;
	}

	public String getOpis() {
		return opis;
	}

	public void setOpis(String opis) {
		this.opis = opis;
	}

	public Pzuser getUser() {
		return user;
	}

	public void setUser(Pzuser user) {
		this.user = user;
	}

	public Timestamp getVreme() {
		return vreme;
	}

	public void setVreme(Timestamp vreme) {
		this.vreme = vreme;
	}
}
