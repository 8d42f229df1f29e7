package rs.evvinor.core.transformation;

import java.util.List;

/**
 * Skup transformatora koji ekstenzija registruje preko META-INF/services.
 */
public interface DokumentTransformerCollection {
	List<DokumentTransformer> getTransformers();
}
