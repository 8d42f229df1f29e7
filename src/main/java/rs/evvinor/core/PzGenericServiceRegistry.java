package rs.evvinor.core;

import java.util.HashMap;

import rs.evvinor.exceptions.PzInfoException;

/**
 * Servisi aplikacije po imenu; za nepoznato ime vraća servis koji javlja da servis nije dostupan.
 */
public class PzGenericServiceRegistry {
	private final HashMap<String, PzGenericService> services = new HashMap<String, PzGenericService>();

	public void register(String name, PzGenericService service) {
		services.put(name, service);
	}

	public boolean hasService(String name) {
		return services.containsKey(name);
	}

	public PzGenericService getService(final String name) {
		PzGenericService service = services.get(name);
		if (service != null) return service;
		return params -> {
			throw new PzInfoException("Servis " + name + " nije dostupan.");
		};
	}
}
