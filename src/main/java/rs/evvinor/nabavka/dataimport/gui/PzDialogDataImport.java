/*
 * Runs a step-by-step import wizard over an ordered list of option panels, showing one at a time
 * between a header and a Cancel, Back and Next button row. Next asks the active panel to validate
 * its inputs and moves on only if that succeeds. After the last panel, the options of all panels
 * are merged and stored in the session under "USER_OPTIONS" before the dialog closes. When the
 * dialog is opened from a parent dialog, the list is the one held in the session under
 * "OPTIONS_PANELS", so panels that edit that list during validation change the steps that follow.
 */
package rs.evvinor.nabavka.dataimport.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.nabavka.dataimport.DataImporterOptionsPanel;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PzDialogDataImport extends PzDialog {

  private static final long serialVersionUID = -7466849259088568673L;

  private PzButton btnPrev;
  private PzButton btnCancel;
  private PzButton btnNext;
  private PzPanel pnlButtons;
  private PzPanelHeader header;
  private PzPanel pnlContent;
  
  /**
   * Starts empty for the frame constructor; the parent-dialog constructor replaces it with the
   * session's list object itself, so edits made through the session are seen here.
   */
  List<DataImporterOptionsPanel> panels = new Vector<DataImporterOptionsPanel>();
  /**
   * The panel now on screen; next and previous find their position from it with indexOf.
   */
  private DataImporterOptionsPanel active = null;

  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame();
        PzDialogDataImport inst = new PzDialogDataImport(frame);
        inst.setVisible(true);
      }
    });
  }

  public PzDialogDataImport(JFrame frame) {
    super(frame);
    initGUI();
  }
  
  @SuppressWarnings("unchecked")
  public PzDialogDataImport(PzDialog parent) {
    super(parent);
    this.panels = (List<DataImporterOptionsPanel>)this.getSession().getParameter("OPTIONS_PANELS");
    initGUI();
  }

  private void initGUI() {
    try {
      this.setTitle("Uvoz podataka");
      this.setRestorable(false);
      {
        pnlContent = new PzPanel();
        GridBagLayout pnlContentLayout = new GridBagLayout();
        getContentPane().add(pnlContent, BorderLayout.CENTER);
        // Only the middle row, which holds the active panel, has weight, so extra height goes to
        // the panel while the header and buttons keep their size.
        pnlContentLayout.rowWeights = new double[] {0.0, 0.1, 0.0};
        pnlContentLayout.rowHeights = new int[] {7, 7, 7};
        pnlContentLayout.columnWeights = new double[] {0.1};
        pnlContentLayout.columnWidths = new int[] {7};
        pnlContent.setLayout(pnlContentLayout);
        pnlContent.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        {
          header = new PzPanelHeader();
          header.setTitle("Uvoz podataka sa fakture dobavljaca");
          header.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/import2.png")));
          pnlContent.add(header, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
              0, 0), 0, 0));
        }
        {
          pnlButtons = new PzPanel();
          FlowLayout pnlButtonsLayout = new FlowLayout();
          pnlButtonsLayout.setHgap(15);
          pnlButtonsLayout.setAlignment(FlowLayout.RIGHT);
          pnlButtons.setLayout(pnlButtonsLayout);
          pnlContent.add(pnlButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0,
              0, 0, 0), 0, 0));
          {
            btnCancel = new PzButton();
            pnlButtons.add(btnCancel);
            btnCancel.setText("Otkaži");
            btnCancel.setName("btnCancel");
            btnCancel.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/forbidden.png")));
            btnCancel.setPreferredSize(new Dimension(100, 31));
            btnCancel.addActionListener(this);
          }
          {
            btnPrev = new PzButton();
            pnlButtons.add(btnPrev);
            btnPrev.setName("btnPrev");
            btnPrev.setText("Nazad");
            btnPrev.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/arrow_left_blue.png")));
            btnPrev.setPreferredSize(new Dimension(100, 31));
            btnPrev.addActionListener(this);
          }
          {
            btnNext = new PzButton();
            pnlButtons.add(btnNext);
            btnNext.setName("btnNext");
            btnNext.setText("Dalje");
            btnNext.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/arrow_right_blue.png")));
            btnNext.setPreferredSize(new Dimension(100, 31));
            btnNext.addActionListener(this);
            // Making Next the default button lets Enter advance the wizard.
            getRootPane().setDefaultButton(btnNext);
          }
        }
      }
      // The first panel is shown at once, so active is set before any button is pressed.
      if(panels.size() > 0) {
        this.display(panels.get(0));
      }
      this.setSize(600, 550);
      // Injects resource values into the components by name, such as the button names set above.
      Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void addOptionsPanel(DataImporterOptionsPanel pnl) {
    panels.add(pnl);
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == btnNext) {
      next();
    } else if(e.getSource() == btnPrev) {
      previous();
    } else if(e.getSource() == btnCancel) {
      dispose();
    }
  }
  
  /**
   * Swaps the shown panel, removing the old one first. A null argument leaves the content row
   * empty, and active still refers to the removed panel.
   */
  public void display(DataImporterOptionsPanel pnl) {
    if(active != null) {
      pnlContent.remove(active);
    }
    if(pnl == null) {
      return;
    }
    active = pnl;
    // A panel gets panelExposed each time it is shown, including when the user goes back to it.
    active.panelExposed();
    pnlContent.add(active, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    this.repaint();
    header.setText(active.getDescription());
  }
  
  /**
   * Validation runs before the index moves, so a panel's validateInputs may change the list and
   * the size check sees that change. With 3 panels, validating index 2 makes pos 3, which equals
   * the size and ends the wizard.
   */
  private void next() {
    int pos = panels.indexOf(active);
    try {
      panels.get(pos).validateInputs();
      pos ++;
      if(pos == panels.size()) {
        end();
      } else {
        display(panels.get(pos));
      }
    } catch (Exception e) {
      pos--;
      // A failed validation keeps the current panel on screen and reports the exception through
      // the handler.
      PzMysqlExceptionHandler.handle(this, e);
    }
  }
  
  private void previous() {
    // On the first panel this shows the same panel again instead of going further back.
    int pos = panels.indexOf(active);
    pos = pos > 0 ? pos-1 : 0;
    display(panels.get(pos));
  }
  
  /**
   * Options are merged in panel order, so when two panels use the same key the later panel's value
   * wins.
   */
  private void end() {
    Map<Object,Object> options = new HashMap<Object, Object>();
    for(DataImporterOptionsPanel pnl : panels) {
      options.putAll(pnl.getOptions());
    }
    // Cancel never reaches this point, so in that case no "USER_OPTIONS" is stored.
    this.getSession().putParameter("USER_OPTIONS",options);
    this.dispose();
  }

}
