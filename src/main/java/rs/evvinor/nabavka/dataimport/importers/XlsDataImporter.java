/*
 * Turns the rows of one sheet of an already opened Excel workbook into Artikalkalkulacija objects.
 * The workbook, sheet index, row range and column mapping come from the XlsPanel made by
 * getOptionsPanel, which must therefore be called first. The flow matches the CSV importer: each
 * row in range gets a new bean with a new primary key object. Mapped cells are copied into
 * properties by name with BeanUtils after length or number checks, and getCriteriaOpsti and
 * getCriteriaOpstiInt read columns of the mapping table niz. Cell text comes from jxl getContents,
 * and any reported problem aborts the import with null.
 */
package rs.evvinor.nabavka.dataimport.importers;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.beanutils.BeanUtils;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.ArtikalkalkulacijaPK;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.nabavka.dataimport.DataImporter;
import rs.evvinor.nabavka.dataimport.DataImporterOptionsPanel;
import rs.evvinor.nabavka.dataimport.importers.panels.XlsPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Importer XLS formata za uvoz artikala na kalkulaciju.
 *
 */
public class XlsDataImporter extends DataImporter {

    private Map<Object, Object> hm;
    private XlsPanel panel;
    /**
     * Same layout as in the CSV importer: label, property name, zero-based column or -1, Type
     * constant and maximum length, with row 0 skipped by the loop.
     */
    private Object[][] niz;
    
    @Override
    public DataImporterOptionsPanel getOptionsPanel() {
        // Replaced on each call; the import reads options only from the latest panel, not from
        // userOptions.
        panel = new XlsPanel();
        return panel;
    }

    @Override
    public String getFileExtension() {
        return "xls";
    }

    @Override
    public String getImporterName() {
        return "Microsoft Office Excel [97-2003]";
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
        hm = panel.getOptions();
        niz = (Object[][]) hm.get("niz");
        int redOd = (Integer) hm.get("red_od");
        int redDo = (Integer) hm.get("red_do");
        // Zero-based sheet index passed to Workbook.getSheet.
        int str = (Integer) hm.get("stranica");
        // The workbook object comes from the options map; this method neither opens nor closes it.
        Workbook workBook = (Workbook) hm.get("workbook");
        List<Artikalkalkulacija> lista = new ArrayList<>();

        EntityManager em = PzEntityManager.getEm();

        try {
            // Rolled back in finally if still active, so nothing here is committed.
            em.getTransaction().begin();
            Sheet sheet = workBook.getSheet(str);
            if (sheet.getRows() != 0) {
                // As in the CSV importer, -1 means up to the last row, and the loop also stops
                // when j equals the row count; with 10 rows and red_od 1 it visits rows 1 through
                // 9.
                if (redDo == -1) {
                    redDo = sheet.getRows();
                }
                System.out.println("Parametar do je:" + redDo);
                for (int j = redOd; (j <= redDo) && (j != sheet.getRows()); j++) {
                    Artikalkalkulacija al = new Artikalkalkulacija();
                    
                    Cell[] row = sheet.getRow(j);
                    if (row.length == 0) {
                        throw new PzInfoException("Informacija! Red " + (j + 1) + " je prazan");
                    }
                    // Each bean gets a new key object before its fields are set, unlike in the CSV
                    // importer.
                    al.setId(new ArtikalkalkulacijaPK());
                    for (int i = 1; i < niz.length; i++) {
                        if (getCriteriaOpstiInt(2)[i] == -1) {
                            continue;
                        }
                        // A mapped column at or beyond this row's cell count is rejected as badly
                        // defined rather than as empty.
                        if (getCriteriaOpstiInt(2)[i] >= row.length) {
                            throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[i] + " nije dobro definisana! ");
                        }
                        // The one-based row number for messages is taken from the cell itself.
                        int red = row[getCriteriaOpstiInt(2)[i]].getRow() + 1;
                        if (row[getCriteriaOpstiInt(2)[i]].getType() == CellType.EMPTY) {
                            throw new PzInfoException("Greška! Kolona za polje " + getCriteriaOpsti(0)[i] + " je prazna. Red " + red + ".");
                        }
                        // provere za string
                        if (getCriteriaOpsti(3)[i].equals(XlsDataImporter.Type.T_STRING)) {
                            // Length is checked on the trimmed text, but the untrimmed text is
                            // stored, and only this branch trims the property name.
                            if (row[getCriteriaOpstiInt(2)[i]].getContents().trim().length()
                                    > getCriteriaOpstiInt(4)[i]) {
                                throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[i] + " u " + red + ". redu je predugačka. Polje " + getCriteriaOpsti(0)[i] + " ima " + getCriteriaOpstiInt(4)[i] + " karaktera");
                            }
                            BeanUtils.setProperty(al, getCriteriaOpsti(1)[i].trim(), row[getCriteriaOpstiInt(2)[i]].getContents());
                        } else if ((getCriteriaOpsti(3)[i].equals(XlsDataImporter.Type.T_DOUBLE))
                                || (getCriteriaOpsti(3)[i].equals(XlsDataImporter.Type.T_BIG_DECIMAL))) {
                            // The cell's text from getContents is parsed rather than a numeric
                            // cell value; unlike the CSV importer, no trailing ",00" is removed.
                            String inputString = row[getCriteriaOpstiInt(2)[i]].getContents();
                            double broj = getDouble(inputString);
                            if (broj == -1) {
                                throw new PzInfoException("Greška! Vrednost kolone za polje " + getCriteriaOpsti(0)[i] + " u " + red + ". redu nije broj. ");
                            }
                            BeanUtils.setProperty(al, getCriteriaOpsti(1)[i], broj);
                        }
                    }
                    // DATE, INTEGER and BOOLEAN fields match neither branch and stay unset.
                    lista.add(al);
                }
            } else {
                throw new PzInfoException("Informacija! List je prazan!");
            }

        } catch (PzInfoException e) {
            // Only these three exception types are caught; each is shown through the handler and
            // the method returns null, discarding rows already built.
            PzMysqlExceptionHandler.handle(e);
            return null;
        } catch (IllegalAccessException e) {
            PzMysqlExceptionHandler.handle(e);
            return null;
        } catch (InvocationTargetException e) {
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
            // Uses the default locale's separators and reads only the leading number, so "7kg"
            // gives 7; any exception gives -1, which the caller reports as not a number.
            return new DecimalFormat("###,###.##").parse(inputString).doubleValue();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns column x of niz as strings; each value must be a String or null.
     */
    public String[] getCriteriaOpsti(int x) {
        String kol1[] = new String[niz.length];
        for (int i = 0; i < kol1.length; i++) {
            kol1[i] = (String) niz[i][x];
        }
        return kol1;
    }

    /**
     * Returns column x of niz as ints, building a new array on each call; each value must be a
     * non-null Integer.
     */
    public int[] getCriteriaOpstiInt(int x) {
        int kol1[] = new int[niz.length];
        for (int i = 0; i < kol1.length; i++) {
            kol1[i] = (int) niz[i][x];
        }
        return kol1;

    }

    /**
     * Type names compared with mapping column 3; only STRING, DOUBLE and BIG_DECIMAL are acted on.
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
