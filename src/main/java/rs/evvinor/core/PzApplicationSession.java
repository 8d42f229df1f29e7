/*
 * Keeps the logged-in user and a string-keyed parameter map shared through the PzSession
 * interface. Putting an existing key replaces its value, and an absent key reads as null.
 * setLoggedUser is outside the interface and is called by login in PzApplication.
 */
package rs.evvinor.core;

import java.util.HashMap;

import rs.evvinor.db.entity.Pzuser;

/**
 * Sesija aplikacije: zajednički parametri i prijavljeni korisnik.
 */
public class PzApplicationSession implements PzSession {
	private final HashMap<String, Object> parameters = new HashMap<String, Object>();
	private Pzuser loggedUser;

	@Override
	public void putParameter(String key, Object value) {
		parameters.put(key, value);
	}

	@Override
	public Object getParameter(String key) {
		return parameters.get(key);
	}

	@Override
	public Pzuser getLoggedUser() {
		return loggedUser;
	}

	public void setLoggedUser(Pzuser loggedUser) {
		this.loggedUser = loggedUser;
	}
}
