/*
 * Maps one row of the Pzuser table to a JPA entity with field access, keyed by the string
 * pzusername; Trosak refers to it through its usernamepoc and usernamekraj join columns.
 */
package rs.evvinor.db.entity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import rs.evvinor.db.PzEntity;

/**
 * Korisnik programa.
 */
@Entity
@Table(name = "Pzuser")
@Access(AccessType.FIELD)
public class Pzuser implements PzEntity {
	@Id
	private String pzusername;
	private String fullName;

	public String getPzusername() {
		return pzusername;
	}

	public void setPzusername(String pzusername) {
		this.pzusername = pzusername;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
}
