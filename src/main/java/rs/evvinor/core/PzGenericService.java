package rs.evvinor.core;

import java.util.HashMap;

/**
 * Servis koji aplikacija nudi pod imenom.
 */
public interface PzGenericService {
	void run(HashMap<Object, Object> params) throws Exception;
}
