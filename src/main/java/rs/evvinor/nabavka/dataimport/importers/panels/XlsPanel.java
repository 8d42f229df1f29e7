/*
 * Collects the settings for importing product rows from an Excel workbook: which sheet, the first
 * and optional last row, and which spreadsheet column feeds each product property. When the panel
 * is shown, panelExposed opens the session's FILE with the jxl library, fills the sheet list and
 * adds one CriteriaComponent per importable property. validateInputs checks the user's choices and
 * then writes the zero-based sheet and row numbers and the chosen columns into static state.
 * getOptions hands that state and the open workbook to the importer, so validateInputs must
 * succeed before the options mean anything.
 */
package rs.evvinor.nabavka.dataimport.importers.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.jdesktop.application.Application;
import org.jdesktop.swingx.VerticalLayout;

import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.nabavka.dataimport.DataImporterOptionsPanel;
import rs.evvinor.nabavka.dataimport.component.CriteriaComponent;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;

/**
 * Much of the state is static, so every instance of this panel reads and writes the same
 * parameters, mapping table and criteria panel.
 */
public class XlsPanel extends DataImporterOptionsPanel
{
    /**
     * The row and sheet parameters start at -1 so that adding a 1-based user value gives a
     * zero-based index, e.g. -1 + 5 = 4.
     */
    private static int PARAMETER_OD = -1;
    private static int PARAMETER_DO = -1;
    private static int PARAMETER_STR = -1;
    private PzPanel pnlPlan;
    private JScrollPane jspPlanImporta;
    private JComboBox cbFormat;
    private JLabel lblFormat;
    private JPanel pnlFormat;
    /**
     * Static, so setColumnValue, getSelectedComponents and validateInputs all scan the panel built
     * by the most recently constructed instance.
     */
    private static PzPanel pnlPlanImporta;
    private JPanel pnlRang;
    private JLabel lblOd;
    private PzNumericOnlyTextField tfOd;
    private JLabel lblDo;
    private PzNumericOnlyTextField tfDo;
    private JLabel lblStranica;
    private JComboBox cbStranica;
    private File file;
    private CriteriaComponent criteriaPlanImporta;
    /**
     * Mapping table with one row per importable property: display label, property path, chosen
     * column (-1 when unset), value type from Type, and maximum length (0 for numeric types).
     */
    private static Object[][] niz = null;
    private Workbook workBook;

    /**
     * The GUI is built before the table is filled, and each new instance replaces the shared
     * table.
     */
    public XlsPanel()
    {
        initGUI();
        niz = createCriteriasOpsti();
    }

    /**
     * Builds a two-column grid: the criteria scroll pane on the left spans all three rows, while
     * the sheet/row box and the number-format box stack in the right column.
     */
    private void initGUI()
    {
        try
        {
            BorderLayout thisLayout = new BorderLayout();
            setLayout(thisLayout);
            setPreferredSize(new Dimension(540, 239));
            {
                pnlPlan = new PzPanel();
                GridBagLayout pnlPlanLayout = new GridBagLayout();
                pnlPlanLayout.rowWeights = new double[]
                        {
                            0.0, 0.0, 0.1
                        };
                pnlPlanLayout.rowHeights = new int[]
                        {
                            128, 68, 20
                        };
                pnlPlanLayout.columnWeights = new double[]
                        {
                            0.1, 0.0
                        };
                pnlPlanLayout.columnWidths = new int[]
                        {
                            414, 211
                        };
                add(pnlPlan, BorderLayout.CENTER);
                pnlPlan.setLayout(pnlPlanLayout);
                pnlPlan.setOpaque(false);
                {
                    jspPlanImporta = new JScrollPane();
                    // Row span 3 lets the criteria list use the full height while the right column
                    // holds two smaller boxes.
                    pnlPlan.add(jspPlanImporta, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 0), 0, 0));
                    TitledBorder border = BorderFactory.createTitledBorder("Izbor polja i kolona");
                    border.setTitleFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
                    jspPlanImporta.setBorder(border);
                    jspPlanImporta.setOpaque(false);
                    jspPlanImporta.setBackground(Color.WHITE);
                    {
                        // VerticalLayout stacks the CriteriaComponent rows that panelExposed adds,
                        // one under another.
                        pnlPlanImporta = new PzPanel();
                        jspPlanImporta.setViewportView(pnlPlanImporta);
                        pnlPlanImporta.setLayout(new VerticalLayout());
                        pnlPlanImporta.setName("pnlPlanImporta");
                    }
                }
                {
                    pnlRang = new JPanel();
                    GridBagLayout pnlRangLayout = new GridBagLayout();
                    // Inside this box only grid rows 1 (sheet) and 3 (rows) hold components; rows
                    // 0, 2 and 4 are fixed spacing.
                    pnlPlan.add(pnlRang, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 10), 0, 0));
                    pnlRangLayout.rowWeights = new double[]
                            {
                                0.0, 0.0, 0.0, 0.0, 0.1
                            };
                    pnlRangLayout.rowHeights = new int[]
                            {
                                23, 25, 3, 25, 7
                            };
                    pnlRangLayout.columnWeights = new double[]
                            {
                                0.0, 0.0, 0.0, 0.0
                            };
                    pnlRangLayout.columnWidths = new int[]
                            {
                                50, 40, 50, 40
                            };
                    pnlRang.setLayout(pnlRangLayout);
                    TitledBorder border = BorderFactory.createTitledBorder("Izbor lista i rang redova");
                    border.setTitleFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
                    pnlRang.setBorder(border);
                    pnlRang.setOpaque(false);
                    pnlRang.setPreferredSize(new Dimension(230, 117));
                    {
                        lblOd = new JLabel();
                        pnlRang.add(lblOd, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblOd.setText("Od reda");
                    }
                    {
                        tfOd = new PzNumericOnlyTextField();
                        pnlRang.add(tfOd, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        /*
                          **** Da li se unosi u pravom formatu                         *
                          */
                        tfOd.setVerifyInput(true);
                        // Four digits caps the start row at 9999.
                        tfOd.setMaxLength(4);
                        // Returning false keeps focus in the start-row field while its value is 0,
                        // so the user cannot tab away without a start row.
                        tfOd.setInputVerifier(new InputVerifier()
                        {
                            public boolean verify(JComponent input)
                            {
                                /* Provjeri da li je unesen početni red */
                                if (tfOd.getIntVal() == 0)
                                {
                                    try
                                    {
                                        // The exception is thrown and caught at once only so the
                                        // message goes through the shared handler, which shows it
                                        // to the user.
                                        throw new PzInfoException("Niste unijeli početni red podataka");
                                    }
                                    catch (PzInfoException e)
                                    {
                                        PzMysqlExceptionHandler.handle(e);
                                        return false;
                                    }
                                }
                                return true;
                            }
                        });

                    }
                    {
                        lblDo = new JLabel();
                        pnlRang.add(lblDo, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                        lblDo.setText("Do reda");
                    }
                    {
                        tfDo = new PzNumericOnlyTextField();
                        pnlRang.add(tfDo, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        tfDo.setMaxLength(4);
                        // Always accepts, since the end row may be left empty.
                        tfDo.setInputVerifier(new InputVerifier()
                        {
                            public boolean verify(JComponent input)
                            {
                                /* Krajnji red je opcioni */
                                return true;
                            }
                        });

                    }
                    {
                        lblStranica = new JLabel();
                        pnlRang.add(lblStranica, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblStranica.setText("List");
                    }
                    {
                        // Filled with one entry per sheet in panelExposed; cbItemStateChanged
                        // later parses the selected item's text as the sheet number.
                        cbStranica = new JComboBox();
                        pnlRang.add(cbStranica, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        cbStranica.setVerifyInputWhenFocusTarget(true);

                    }
                }
                {
                    pnlFormat = new JPanel();
                    GridBagLayout pnlFormatLayout = new GridBagLayout();
                    pnlPlan.add(pnlFormat, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
                    pnlFormat.setBorder(BorderFactory.createTitledBorder("Izbor formata decimalnih brojeva"));
                    /*
                       **** Razmaci između komponenti                                                   
                     */
                    pnlFormatLayout.rowWeights = new double[]
                            {
                                0.1, 0.0, 0.1
                            };
                    pnlFormatLayout.rowHeights = new int[]
                            {
                                7, 25, 7
                            };
                    pnlFormatLayout.columnWeights = new double[]
                            {
                                0.0, 0.1
                            };
                    pnlFormatLayout.columnWidths = new int[]
                            {
                                67, 7
                            };
                    pnlFormat.setLayout(pnlFormatLayout);
                    {
                        // No text is set here; the component name lets the resource injection
                        // below supply its properties.
                        lblFormat = new JLabel();
                        pnlFormat.add(lblFormat, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                        lblFormat.setName("lblFormat");
                    }
                    {
                        ComboBoxModel cbFormatModel = new DefaultComboBoxModel(new String[]
                                {
                                    "Item One", "Item Two"
                                });
                        cbFormat = new JComboBox();
                        pnlFormat.add(cbFormat, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                                GridBagConstraints.BOTH, new Insets(0, 0, 0, 20), 0, 0));
                        cbFormat.setModel(cbFormatModel);
                    }
                }
            }

            // Runs after all components are created and named, because injection matches resources
            // to components by name.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this);
        }
        catch (Exception e)
        {
            PzMysqlExceptionHandler.handle(e);
        }
    }

    /**
     * Values reflect the last successful validateInputs; before that the row and sheet entries are
     * -1.
     */
    @Override
    public Map<Object, Object> getOptions()
    {

        // The map exposes the live static table, so later changes to it are visible to the caller.
        Map<Object, Object> hm = new HashMap<Object, Object>();
        hm.put("niz", niz);
        hm.put("stranica", PARAMETER_STR);
        hm.put("red_od", PARAMETER_OD);
        hm.put("red_do", PARAMETER_DO);
        hm.put("workbook", workBook);
        return hm;
    }

    @Override
    public String getDescription()
    {
        return "Dijalog služi za definisanje importa podataka iz excela. Korisnik iz padajuće liste bira polje a zatim unosi slovo ili broj kolone u kojoj se podaci za izabrano polje nalaze. Korisnik takođe bira list i red od kog će početi čitanje podataka. Red do kog se podaci čitaju je opcioni.";
    }

    /**
     * Returns column x of every mapping row; with x = 0 this is the label list, whose first entry
     * is the empty placeholder.
     */
    public String[] getCriteriaOpsti(int x)
    {
        int len = niz.length;
        String[] criterias = new String[len];
        for (int i = 0; i < len; i++)
        {
            criterias[i] = (String) niz[i][x];
        }

        return criterias;
    }

    /**
     * Converts the user's entries into import parameters and writes each component's field value
     * into column kolona of the row matching its chosen index.
     */
    private void setColumnValue(int kolona)
    {

        // Sets the zero-based sheet index before the rows are computed.
        cbItemStateChanged();
        /* Dodaj uneseni broj reda na trenutnu vrijednost */
        PARAMETER_DO += tfDo.getIntVal();
        // Both row values rely on initParameters having reset them to -1; start row 3 gives
        // PARAMETER_OD = 2, and an end row of 0 leaves PARAMETER_DO at -1.
        PARAMETER_OD += tfOd.getIntVal();
        Component komponente[] = pnlPlanImporta.getComponents();
        for (int i = 0; i < komponente.length; i++)
        {
            // The choice index doubles as the table row because the combo was filled from
            // getCriteriaOpsti(0) in table order; a component left on choice 0 writes into the
            // placeholder row 0.
            niz[((CriteriaComponent) komponente[i]).getChoice()][kolona] = ((CriteriaComponent) komponente[i]).getFieldValue();
            System.out.println("Izbor je:" + ((CriteriaComponent) komponente[i]).getChoice());
        }
    }

    /**
     * Casts each cell of column x to Integer, so column 2 must hold Integer values when read this
     * way.
     */
    public int[] getCriteriaOpstiInt(int x)
    {
        int len = niz.length;
        int[] criterias = new int[len];
        for (int i = 0; i < len; i++)
        {
            criterias[i] = (Integer) niz[i][x];
        }

        return criterias;
    }

    /**
     * Row 0 is an empty entry so choice index 0 means that no field is selected; rows 1 to 9 are
     * the real properties.
     */
    private Object[][] createCriteriasOpsti()
    {
        Object niz[][]
                = {
                    {
                        "", "", -1, "", 0
                    },
                    {
                        "Dobavljačeva šifra", "dobSifra", -1, "STRING", 255
                    },
                    {
                        "Interna šifra", "id.sfrProizvod", -1, "STRING", 255
                    },
                    {
                        "Naziv", "naziv", -1, "STRING", 255
                    },
                    {
                        "Jedinica mere", "jm", -1, "STRING", 10
                    },
                    {
                        "Količina", "kolicina", -1, "DOUBLE", 0
                    },
                    {
                        "Fakturna cena", "fakturnaCena", -1, "DOUBLE", 0
                    },
                    {
                        "Prodajna cena", "prodCena", -1, "BIG_DECIMAL", 0
                    },
                    {
                        "% Rabata", "procRabata", -1, "DOUBLE", 0
                    },
                    {
                        "% Marže", "procMarze", -1, "DOUBLE", 0
                    }
                };
        return niz;
    }

    /**
     * Static, so code without a panel instance can change a column of the shared table.
     */
    public static void setChoice(int index, int kolona, int val)
    {
        niz[index][kolona] = val;
    }

    /**
     * String tags used in column 3 of the mapping table; the table rows use STRING, DOUBLE and
     * BIG_DECIMAL.
     */
    public static class Type
    {

        public static final String T_DOUBLE = "DOUBLE";
        public static final String T_BIG_DECIMAL = "BIG_DECIMAL";
        public static final String T_STRING = "STRING";
        public static final String T_DATE = "DATE";
        public static final String T_INTEGER = "INTEGER";
        public static final String T_BOOLEAN = "BOOLEAN";
    }

    /**
     * Example: selecting sheet "2" gives PARAMETER_STR = -1 + 2 = 1, the zero-based sheet index; a
     * non-numeric item text would make parseInt throw.
     */
    private void cbItemStateChanged()
    {
        /* Resetuj startna stranicu */
        PARAMETER_STR = -1;
        PARAMETER_STR += Integer.parseInt(cbStranica.getSelectedItem().toString());
    }

    /**
     * Called each time the panel is shown, so no row numbers or column mappings carry over from a
     * previous visit.
     */
    private void initParameters()
    {
        /* Resetuj reds do, od i stranicu */
        PARAMETER_OD = -1;
        PARAMETER_DO = -1;
        PARAMETER_STR = -1;

        /* Resetuj izbor polja */
        for (int i = 0; i < niz.length; i++)
        {
            // Column 2 holds the chosen spreadsheet column; -1 marks it as unset.
            setChoice(i, 2, -1);
        }
    }

    /**
     * Returns the selected labels in panel order, skipping components left on the empty choice;
     * the local list hides the static table of the same name.
     */
    private List<String> getSelectedComponents()
    {
        List<String> niz = new ArrayList<String>();

        Component[] komponente = pnlPlanImporta.getComponents();
        for (int i = 0; i < komponente.length; i++)
        {
            // Index 0 is the empty placeholder, so only real property selections are returned.
            if (((CriteriaComponent) komponente[i]).getChoice() != 0)
            {
                niz.add(((CriteriaComponent) komponente[i]).getSelectedValue());
            }
        }

        return niz;
    }

    /**
     * Checks run in this order: sheet chosen, start row entered, every component valid, at least
     * one property chosen, no property chosen twice; only then does setColumnValue fill the
     * parameters.
     */
    @Override
    public void validateInputs() throws PzInfoException
    {
        /* Provjeri da li su sva polja definisana                                                          * */
        int izbor = 0;
        // An empty combo, as after a failed workbook load, returns null here.
        if (cbStranica.getSelectedItem() == null || cbStranica.getSelectedItem().toString().equals(""))
        {
            throw new PzInfoException("Molim izaberite stranicu!");
        }
        if (tfOd.getIntVal() == 0)
        {
            throw new PzInfoException("Niste unijeli početni red podataka");
        }
        // Any invalid component stops validation at once with a single message.
        Component komponente[] = pnlPlanImporta.getComponents();
        for (int i = 0; i < komponente.length; i++)
        {
            if (!((CriteriaComponent) komponente[i]).isValidComponent())
            {
                throw new PzInfoException("Niste definisali sve kolone");

            }
            // Only whether some choice is non-zero matters; the last non-zero choice is kept.
            if (((CriteriaComponent) komponente[i]).getChoice() != 0)
            {
                izbor = ((CriteriaComponent) komponente[i]).getChoice();

            }


        }
        // All components left on the empty choice means nothing would be imported.
        if (izbor == 0)
        {
            throw new PzInfoException("Niste povazali polja sa kolonama u fajlu");
        }

        /* Ako je nešto više puta definisano */
        List<String> komponenteS = getSelectedComponents();

        // Pairwise count of equal labels, O(n²) for n selected labels.
        for (int i = 0; i < komponenteS.size(); i++)
        {
            // The count includes the match of an item with itself, so one occurrence gives 1.
            int br = 0;
            for (int j = 0; j < komponenteS.size(); j++)
            {
                System.out.println(komponenteS.get(i));
                System.out.println(komponenteS.get(j));
                if (komponenteS.get(i).equals(komponenteS.get(j)))
                {
                    br++;
                }
                // For ["Naziv", "Naziv"], i = 0 counts 1 at j = 0 and 2 at j = 1, so the second
                // occurrence throws.
                if (br > 1)
                {
                    throw new PzInfoException("Polje " + komponenteS.get(i) + " je vise puta definisano!");
                }
            }
        }
        /* Napuni niz parametara za import                                                                 */
        setColumnValue(2);
    }

    /**
     * Rebuilds the panel from scratch each time it is shown, so earlier components and parameters
     * do not accumulate.
     */
    @Override
    public void panelExposed()
    {
        try
        {
            // Clearing first stops a second visit from doubling the criteria rows.
            pnlPlanImporta.removeAll();
            /* Inicijalizuj lokalne parametre */
            initParameters();
            /* Resetuj listu stranica */
            cbStranica.removeAllItems();

            // The file is read from the session, so an earlier step must have stored it under
            // FILE.
            file = (File) getSessionParameter("FILE");

            // The opened workbook is kept in a field and passed on through getOptions; read or
            // format errors go to the handlers below and leave the sheet list empty.
            workBook = Workbook.getWorkbook(file);
            /* Populiši izbor stranice */
            for (int i = 1; i <= workBook.getNumberOfSheets(); i++)
            {
                // Sheet numbers are shown 1-based; cbItemStateChanged subtracts one later.
                cbStranica.addItem(new PzChoice(Integer.toString(i), i));
            }

            // Starts at 1 so the placeholder row gets no component: nine properties give nine
            // components.
            for (int i = 1; i < niz.length; i++)
            {
                criteriaPlanImporta = new CriteriaComponent();
                // Every component gets the full label list, placeholder included, so its choice
                // index lines up with the table row.
                criteriaPlanImporta.setCriterias(getCriteriaOpsti(0));
                pnlPlanImporta.add(criteriaPlanImporta);
                criteriaPlanImporta.setPreferredSize(new Dimension(287, 35));
                criteriaPlanImporta.setName("criteriaPlanImporta");
            }
        }
        catch (BiffException e)
        {
            PzMysqlExceptionHandler.handle(e);
        }
        catch (IOException e)
        {
            PzMysqlExceptionHandler.handle(e);
        }
    }
}
