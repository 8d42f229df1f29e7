/*
 * Importer that accepts any file and produces no data: it has no options panel, returns no header,
 * returns an empty item list and performs no document check.
 */
package rs.evvinor.nabavka.dataimport.importers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.nabavka.dataimport.DataImporter;
import rs.evvinor.nabavka.dataimport.DataImporterOptionsPanel;

/**
 * Importer simulator, uvek vraća valid data, i validne opcije
 */
public class DummyDataImporter extends DataImporter {

    @Override
    public DataImporterOptionsPanel getOptionsPanel() {
        // Returns null, so there is no panel to show or to read options from.
        return null;
    }

    @Override
    public String getFileExtension() {
        return ".dummy";
    }

    @Override
    public String getImporterName() {
        return "Dummy data importer";
    }

    @Override
    public boolean isValidFileFormat(File f, Map<Object, Object> userOptions) {
        return true;
    }

    @Override
    public Kalkulacija getKalkulacija(File f, Map<Object, Object> userOptions) {
        return null;
    }

    @Override
    public List<Artikalkalkulacija> getArtikalKalkulacijas(File f, Map<Object, Object> userOptions) {
        // A new empty list on each call, never null, unlike the CSV and XLS importers on failure.
        return new Vector<Artikalkalkulacija>();
    }

    @Override
    public void validateDokument(Kalkulacija k) {
    }
}
