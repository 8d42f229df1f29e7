/*
 * Name/value counter rows in Id_gen; Kalkulacija's TableGenerator reads and increments the
 * DOKUMENT_ID row through idName and idVal, so changing idVal by hand shifts the next iddok handed
 * out.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Brojac identifikatora; red DOKUMENT_ID daje iddok svih dokumenata.
 */
@Entity
@Table(name = "Id_gen")
@Access(AccessType.FIELD)
public class Id_gen implements PzEntity {
	@Id
	private String idName;
	private int idVal;

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public int getIdVal() {
		return idVal;
	}

	public void setIdVal(int idVal) {
		this.idVal = idVal;
	}
}
