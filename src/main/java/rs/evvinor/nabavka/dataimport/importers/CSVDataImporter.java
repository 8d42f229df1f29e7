/*
 * Turns rows of a delimited text file into Artikalkalkulacija objects. The file, separator, row
 * range and column mapping all come from the CSVPanel built by getOptionsPanel, so that method
 * must be called first. getArtikalKalkulacijas reads every row with opencsv. For each row in range
 * it copies the mapped columns into bean properties by name through BeanUtils, checking string
 * length and parsing numbers with getDouble. getCriteriaOpsti and getCriteriaOpstiInt pull single
 * columns out of the mapping table niz, and the loop indexes them per field. Any reported problem
 * aborts the whole import with null rather than a partial list.
 */
package rs.evvinor.nabavka.dataimport.importers;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.apache.commons.beanutils.BeanUtils;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.nabavka.dataimport.DataImporter;
import rs.evvinor.nabavka.dataimport.DataImporterOptionsPanel;
import rs.evvinor.nabavka.dataimport.importers.panels.CSVPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Importer CSV formata za uvoz artikala na kalkulaciju.
 *
 */
public class CSVDataImporter extends DataImporter {

    /**
     * Options map from the panel, read again on each import.
     */
    private Map<Object, Object> hm;
    private CSVPanel panel;
    /**
     * Mapping table with one row per target field: index 0 is the label used in messages, 1 the
     * bean property name, 2 the zero-based CSV column or -1 to skip, 3 a Type constant, 4 the
     * maximum string length.
     */
    private Object[][] niz;
    /**
     * File taken from the panel options; the f argument passed to getArtikalKalkulacijas is not
     * read.
     */
    private File file;
    
    @Override
    public DataImporterOptionsPanel getOptionsPanel() {
        // A new panel replaces the previous one on each call, and the import reads options only
        // from the latest panel, not from userOptions.
        panel = new CSVPanel();
        return panel;
    }

    @Override
    public String getFileExtension() {
        return "csv";
    }

    @Override
    public String getImporterName() {
        return "Comma-separated values";
    }

    @Override
    public boolean isValidFileFormat(File f, Map<Object, Object> userOptions) {
        return true;
    }

    @Override
    public Kalkulacija getKalkulacija(File f, Map<Object, Object> userOptions) {
        // Returns no header; this importer supplies only item rows.
        return null;
    }

    @Override
    public List<Artikalkalkulacija> getArtikalKalkulacijas(File f, Map<Object, Object> userOptions) {
        hm = panel.getOptions();
        niz = (Object[][]) hm.get("niz");
        // red_od is a zero-based index into the rows read from the file; a red_do of -1 means up
        // to the last row.
        int redOd = (Integer) hm.get("red_od");
        int redDo = (Integer) hm.get("red_do");
        file = (File) hm.get("file");
        char separator = hm.get("separator").toString().charAt(0);
        List<Artikalkalkulacija> lista = new ArrayList<>();
        Artikalkalkulacija al;
        // The transaction begun here is rolled back in finally if still active, so nothing from
        // this method is committed; the entity manager is then closed.
        EntityManager em = PzEntityManager.getEm();

        try {
            em.getTransaction().begin();
            CSVReader reader = new CSVReader(new FileReader(file), separator);
            List<String[]> redovi;
            try {
                // All rows are read into memory before the reader closes, so the range logic below
                // can use the total row count.
                redovi = reader.readAll();
            } finally {
                reader.close();
            }
            if (redovi.size() != 0) {
                // With red_do -1 and 5 rows read, redDo becomes 5, but the loop runs j = redOd..4
                // because it also stops when j reaches the row count; an explicit red_do past the
                // end is cut off the same way.
                if (redDo == -1) {
                    redDo = redovi.size();
                }
                for (int j = redOd; (j <= redDo) && (j != redovi.size()); j++) {
                    String[] row = redovi.get(j);
                    // One-based row number, used only in messages.
                    int red = j + 1;
                    if (row.length == 0) {
                        throw new PzInfoException("Informacija! Red " + red + " je prazan");
                    }

                    al = new Artikalkalkulacija();
                    // Mapping row 0 is not read by this loop; fields start at index 1.
                    for (int i = 1; i < niz.length; i++) {
                        // A column of -1 means the field is not imported.
                        if (getCriteriaOpstiInt(2)[i] == -1) {
                            continue;
                        }
                        if (getCriteriaOpstiInt(2)[i] >= row.length) {
                            throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[i] + " niie dobro definisana! ");
                        }
                        if (row[getCriteriaOpstiInt(2)[i]] == null) {
                            throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[i] + " je prazna");
                        }
                        // provere za string
                        if (getCriteriaOpsti(3)[i].equals(CSVDataImporter.Type.T_STRING)) {
                            // A value longer than the limit in mapping column 4 rejects the whole
                            // import.
                            if (row[getCriteriaOpstiInt(2)[i]].length() > getCriteriaOpstiInt(4)[i]) {
                                throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[i] + " u " + red + ". redu ie predugačka. Polie " + getCriteriaOpsti(0)[i] + " ima " + getCriteriaOpstiInt(4)[i] + " karaktera");
                            }
                            BeanUtils.setProperty(al, getCriteriaOpsti(1)[i], row[getCriteriaOpstiInt(2)[i]]);
                        } else if ((getCriteriaOpsti(3)[i].equals(CSVDataImporter.Type.T_DOUBLE)) || (getCriteriaOpsti(3)[i].equals(CSVDataImporter.Type.T_BIG_DECIMAL))) {
                            // A trailing ",00" is removed before parsing, so "15,00" becomes "15".
                            String inputString = row[getCriteriaOpstiInt(2)[i]].replaceAll(",00$", "");
                            // getDouble returns -1 on a parse failure, and that is reported as not
                            // a number.
                            double broj = getDouble(inputString);
                            if (broj == -1) {
                                throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[i] + " u " + red + ". redu nije broj. ");
                            }
                            // BeanUtils converts the double to the property's declared type, for
                            // example BigDecimal.
                            BeanUtils.setProperty(al, getCriteriaOpsti(1)[i], broj);
                        }
                    }
                    // Fields typed DATE, INTEGER or BOOLEAN match neither branch and stay unset on
                    // the bean.
                    lista.add(al);
                }
            } else {
                throw new PzInfoException("Informacija! List je prazan!");
            }

        } catch (PzInfoException e) {
            // Each caught exception is shown through the handler and the method returns null,
            // discarding rows already built.
            PzMysqlExceptionHandler.handle(e);
            return null;
        } catch (IllegalAccessException e) {
            PzMysqlExceptionHandler.handle(e);
            return null;
        } catch (InvocationTargetException e) {
            PzMysqlExceptionHandler.handle(e);
            return null;
        } catch (FileNotFoundException e) {
            PzMysqlExceptionHandler.handle(e);
            return null;
        } catch (IOException e) {
            PzMysqlExceptionHandler.handle(e);
            return null;
        } finally {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            em.close();
        }

        return lista;
    }

    /**
     * Funkcija parsira string u double uz pomoc DecimalFormat.
     * Ovo daje mogucnost da se parsiraju takvi inputi kao 12,600.50 i dobije
     * 12600.5
     */
    public double getDouble(String inputString) {
        try {
            // Parsing uses the default locale's separators and stops at the first character it
            // cannot read, so "12abc" yields 12; any exception, including text with no leading
            // number, yields -1.
            return new DecimalFormat("###,###.##").parse(inputString).doubleValue();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns column x of niz as strings, one entry per mapping row; each value must be a String
     * or null, or the cast throws.
     */
    public String[] getCriteriaOpsti(int x) {
        String kol1[] = new String[niz.length];
        for (int i = 0; i < kol1.length; i++) {
            kol1[i] = (String) niz[i][x];
        }
        return kol1;
    }

    /**
     * Returns column x of niz as ints; each value must be a non-null Integer for the cast to
     * succeed, and a new array is built on every call.
     */
    public int[] getCriteriaOpstiInt(int x) {
        int kol1[] = new int[niz.length];
        for (int i = 0; i < kol1.length; i++) {
            kol1[i] = (int) niz[i][x];
        }
        return kol1;

    }

    /**
     * Type names compared against mapping column 3; the import loop acts only on STRING, DOUBLE
     * and BIG_DECIMAL.
     */
    public static class Type {

        public final static String T_DOUBLE = "DOUBLE";
        public final static String T_BIG_DECIMAL = "BIG_DECIMAL";
        public final static String T_STRING = "STRING";
        public final static String T_DATE = "DATE";
        public final static String T_INTEGER = "INTEGER";
        public final static String T_BOOLEAN = "BOOLEAN";
    }

    @Override
    public void validateDokument(Kalkulacija k) throws Exception {
        // An id of 0 is treated as an unsaved header and blocks the import.
        if (k.getId() == 0) {
            throw new PzInfoException("Da biste mogli da uvezete podatke, zaglavlje kalkulacije mora prethodno biti snimljeno.");
        }
    }
}
