/*
 * Registers the purchasing module's document transformers by returning a new list that currently
 * holds one fresh KalkulacijaTransformer.
 */
package rs.evvinor.nabavka.transformation;

import java.util.List;
import java.util.Vector;

import rs.evvinor.core.transformation.DokumentTransformer;
import rs.evvinor.core.transformation.DokumentTransformerCollection;

public class NabavkaTransformersCollection implements DokumentTransformerCollection {

	@Override
	public List<DokumentTransformer> getTransformers() {
		List<DokumentTransformer> transformers = new Vector<DokumentTransformer>();
		transformers.add(new KalkulacijaTransformer());
		return transformers;
	}

}
