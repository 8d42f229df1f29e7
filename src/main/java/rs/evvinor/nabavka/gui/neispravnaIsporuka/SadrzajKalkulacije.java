/*
 * Modal picker that lists the items of the calculation stored in the session parameter
 * "kalkulacija" and hands one back to the caller. Pressing Enter on a table row stores that item
 * in the session parameter "artikal" and closes the dialog. The constructor clears that parameter
 * first, so closing any other way leaves it null and tells the caller that nothing was chosen. The
 * status bar shows how many items the calculation has.
 */
package rs.evvinor.nabavka.gui.neispravnaIsporuka;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.jdesktop.application.Application;

import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzGradient;

public class SadrzajKalkulacije extends PzDialog{

    private PzPanel mainPanel;
    
        private PzTable tblArtikli;
        
        private JScrollPane scrollPane;
        private PzStatusBar statusBar;
        private JLabel jlStatusBar = new JLabel();
        private JLabel brDok = new JLabel();
        
        /**
         * Calculation whose items are listed. It must be in the session before construction,
         * because both the table and the item count read it.
         */
        private Kalkulacija kalkulacija;

    public SadrzajKalkulacije(PzDialog parent) {
        super(parent);
        // This is read before initGUI, because the table model is built from this calculation's
        // items.
        this.kalkulacija = (Kalkulacija)getSession().getParameter("kalkulacija");
        initGUI();
        // paintPanel runs after initGUI, because mainPanel is created there.
        paintPanel();
        brDok.setText( "" + kalkulacija.getArtikalkalkulacijas().size());
        // This clears any selection left from an earlier pick, so a null result here always means
        // that the dialog closed without Enter.
        getSession().putParameter("artikal", null);
    }

    private void paintPanel(){
        mainPanel.setPaintGradient(true);

        if (getSession().getParameter("gradient") != null){
           mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
           mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }
    
    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
           
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();

                getContentPane().add(mainPanel, BorderLayout.CENTER);
                // Four equally weighted 7px tracks share the dialog's space evenly. The scroll
                // pane spans all of them.
                mainPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
                mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
                mainPanel.setLayout(mainPanelLayout);
                
                    scrollPane = new JScrollPane();
                    // The 15px insets leave a margin around the table, and horizontal fill
                    // stretches it across the dialog width.
                    mainPanel.add(scrollPane, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(15, 15, 15, 15), 0, 0));
                    {
                        tblArtikli = new PzTable(kalkulacija.getArtikalkalkulacijas(), Artikalkalkulacija.class);
                        scrollPane.setViewportView(tblArtikli);
                        // Enter is the only way this dialog returns a result.
                        tblArtikli.setEnterAction(new AbstractAction() {

                            @Override
                            public void actionPerformed(ActionEvent ae) {
                                // The selected item goes straight into the shared session, where
                                // Dodavanje reads it after showDialog returns.
                                getSession().putParameter("artikal", tblArtikli.getSelectedEntity());
                                SadrzajKalkulacije.this.dispose();
                            }
                        });
                    }
                    {
                        // The status bar sits below mainPanel in the content pane's BorderLayout,
                        // so the table's grid does not affect it.
                        statusBar = new PzStatusBar();
                        getContentPane().add(statusBar, BorderLayout.SOUTH);
                        statusBar.add(jlStatusBar);
                        jlStatusBar.setText("Broj artikala");
                        statusBar.add(brDok);
                        brDok.setFocusable(false);
                        brDok.setOpaque(false);
                    }
            pack();
            setSize(800,500);
            setMinimumSize(new Dimension(800, 500));
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        
    }

}
