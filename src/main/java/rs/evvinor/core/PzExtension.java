package rs.evvinor.core;

/**
 * Ekstenzija aplikacije, nalazi se preko META-INF/services.
 */
public interface PzExtension {
	void load();

	void initExtension(PzApplication app);

	default void unload() {
	}
}
