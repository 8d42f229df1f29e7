/*
 * JPA entity for a Stavkanzk row keyed by an Integer idStavka that has no generation strategy, so
 * the caller must assign it before persisting. It links to an Nzk through idNalog and to a
 * Dokument through iddok, and holds a konto with duguje and potrazuje as BigDecimal amounts.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Stavka naloga za knjizenje.
 */
@Entity
@Table(name = "Stavkanzk")
@Access(AccessType.FIELD)
public class Stavkanzk implements PzEntity {
	@Id
	private Integer idStavka;
	@ManyToOne
	@JoinColumn(name = "idNalog")
	private Nzk nzk;
	@ManyToOne
	@JoinColumn(name = "iddok")
	private Dokument dokument;
	private String konto;
	/**
	 * Both amounts start at zero, so a new line that has only one side set still holds a non-null
	 * value on the other.
	 */
	private BigDecimal duguje = BigDecimal.ZERO;
	private BigDecimal potrazuje = BigDecimal.ZERO;

	public Integer getIdStavka() {
		return idStavka;
	}

	public void setIdStavka(Integer idStavka) {
		this.idStavka = idStavka;
	}

	public Nzk getNzk() {
		return nzk;
	}

	public void setNzk(Nzk nzk) {
		this.nzk = nzk;
	}

	public Dokument getDokument() {
		return dokument;
	}

	public void setDokument(Dokument dokument) {
		this.dokument = dokument;
	}

	public String getKonto() {
		return konto;
	}

	public void setKonto(String konto) {
		this.konto = konto;
	}

	public BigDecimal getDuguje() {
		return duguje;
	}

	public void setDuguje(BigDecimal duguje) {
		this.duguje = duguje;
	}

	public BigDecimal getPotrazuje() {
		return potrazuje;
	}

	public void setPotrazuje(BigDecimal potrazuje) {
		this.potrazuje = potrazuje;
	}
}
