package rs.evvinor.core.transformation;

import java.util.HashMap;
import java.util.List;

import javax.persistence.EntityManager;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.entity.Artikallista;
import rs.evvinor.db.entity.Lista;
import rs.evvinor.swing.PzDialog;

/**
 * Pretvara listu u dokument i dokument u listu.
 */
public abstract class DokumentTransformer {

	/** Parametri dokumenta, null kada je korisnik odustao. */
	public abstract HashMap<String, Object> getDokumentParameters(PzDialog parent, Lista l);

	/** Dokument koji se pretvara u listu, null kada je korisnik odustao. */
	public abstract PzDokument getDokumentToTransform(PzDialog parent);

	public abstract PzDokument toDokument(Lista l, HashMap<String, Object> parameters, EntityManager em) throws Exception;

	public abstract Lista toLista(PzDokument dokument, HashMap<String, Object> parameters, EntityManager em) throws Exception;

	public abstract String getName();

	public abstract String getDescription();

	public abstract boolean acceptsNonExistent();

	public abstract void handleNonExistent(PzDialog parent, List<Artikallista> nonexistent, EntityManager em) throws TransformationException;
}
