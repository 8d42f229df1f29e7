/*
 * JPA entity for a Taksakalkulacija row, keyed by TaksakalkulacijaPK (iddok, oznTarGr, tip). The
 * single iddok column feeds two read-only associations, to Kalkulacija and lazily to Trosak, and
 * Trosak's taksakalkulacijas collection is mapped by the trosak field. The tip column is written
 * only through the key, so setId and setTip keep the field copy and the key copy in step.
 */
package rs.evvinor.db.entity;

import java.math.BigDecimal;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import rs.evvinor.db.PzTaksaDokument;

/**
 * Red poreza dokumenta iz tabele Kalkulacija (PDV sa fakture, porez troska, izracunati PDV).
 */
@Entity
@Table(name = "Taksakalkulacija")
@Access(AccessType.FIELD)
public class Taksakalkulacija implements PzTaksaDokument {
	@EmbeddedId
	private TaksakalkulacijaPK id;
	@ManyToOne
	@JoinColumn(name = "oznTarGr", referencedColumnName = "oznTarGr", insertable = false, updatable = false)
	private Tarifnagrupa tarifnagrupa;
	@ManyToOne
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Kalkulacija kalkulacija;
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "iddok", referencedColumnName = "iddok", insertable = false, updatable = false)
	private Trosak trosak;
	private BigDecimal iznos = BigDecimal.ZERO;
	private BigDecimal osnovica = BigDecimal.ZERO;
	private String vrsta;
	/**
	 * Not insertable or updatable because the embedded key maps the same column; this field only
	 * mirrors it and starts as the empty string.
	 */
	@Column(name = "tip", insertable = false, updatable = false)
	private String tip = "";
	private short porezKodUvoza;

	public TaksakalkulacijaPK getId() {
		return id;
	}

	public void setId(TaksakalkulacijaPK id) {
		this.id = id;
		// Pushes this object's tip into the newly attached key, so both orders of calling setId
		// and setTip end with matching values; a key's own earlier tip is overwritten here.
		if (id != null) {
			id.setTip(tip);
		}
	}

	@Override
	public Tarifnagrupa getTarifnagrupa() {
		return tarifnagrupa;
	}

	public void setTarifnagrupa(Tarifnagrupa tarifnagrupa) {
		this.tarifnagrupa = tarifnagrupa;
	}

	public Kalkulacija getKalkulacija() {
		return kalkulacija;
	}

	public void setKalkulacija(Kalkulacija kalkulacija) {
		this.kalkulacija = kalkulacija;
	}

	public Trosak getTrosak() {
		return trosak;
	}

	public void setTrosak(Trosak trosak) {
		this.trosak = trosak;
	}

	@Override
	public BigDecimal getIznos() {
		return iznos;
	}

	@Override
	public void setIznos(BigDecimal iznos) {
		this.iznos = iznos;
	}

	@Override
	public BigDecimal getOsnovica() {
		return osnovica;
	}

	@Override
	public void setOsnovica(BigDecimal osnovica) {
		this.osnovica = osnovica;
	}

	public String getVrsta() {
		return vrsta;
	}

	public void setVrsta(String vrsta) {
		this.vrsta = vrsta;
	}

	@Override
	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		// A null tip becomes the empty string, and TaksakalkulacijaPK.setTip applies the same rule
		// to the key copy.
		this.tip = tip == null ? "" : tip;
		if (id != null) {
			id.setTip(tip);
		}
	}

	public short getPorezKodUvoza() {
		return porezKodUvoza;
	}

	public void setPorezKodUvoza(short porezKodUvoza) {
		this.porezKodUvoza = porezKodUvoza;
	}
}
