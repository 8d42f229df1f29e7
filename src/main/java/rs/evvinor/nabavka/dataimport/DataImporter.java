/*
 * Defines what each import format provides: a display name and file extension, an options panel, a
 * format check, reading the header document and its line items from a file with the user's
 * options, and header validation.
 */
package rs.evvinor.nabavka.dataimport;

import java.io.File;
import java.util.List;
import java.util.Map;

import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;

public abstract class DataImporter {
	
	public abstract String getFileExtension();
	
	public abstract String getImporterName();
	
	public abstract DataImporterOptionsPanel getOptionsPanel();
	
	public abstract boolean isValidFileFormat(File f, Map<Object, Object> options);
	
	public abstract Kalkulacija getKalkulacija(File f, Map<Object, Object> options);
	
	public abstract List<Artikalkalkulacija> getArtikalKalkulacijas(File f, Map<Object, Object> options);
	
	public abstract void validateDokument(Kalkulacija k) throws Exception;
	
	/**
	 * Joins name and extension for display; for example, name "X" with extension "abc" gives "X
	 * (.abc)".
	 */
	public String toString(){
		return this.getImporterName()+" (."+this.getFileExtension()+")";
	}
}
