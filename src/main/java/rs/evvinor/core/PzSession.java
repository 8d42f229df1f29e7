package rs.evvinor.core;

import rs.evvinor.db.entity.Pzuser;

/**
 * Skladište parametara (sesija) sa prijavljenim korisnikom.
 */
public interface PzSession {
	void putParameter(String key, Object value);

	Object getParameter(String key);

	Pzuser getLoggedUser();
}
