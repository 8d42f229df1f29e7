/*
 * Shows a small dialog in which the user enters an exchange rate and an amount in euros, and
 * returns their product to the caller through the session. The rate field starts with the rate of
 * the calculation stored in the session under "kalkulacija". Pressing the confirm button
 * multiplies the two fields, stores the result under "vrednost" and closes the dialog. The caller
 * then reads that parameter after the dialog is gone.
 */
package rs.evvinor.nabavka.gui.kalkulacija.troskovi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Date;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDoubleField;

public class PzDialogTrosakPomocEuro extends PzDialogInsert {
	
	private JLabel jLabel1;
	private JLabel jLabel2;
	private PzPanel mainPanel;
	private PzButton btnOK;
	private PzDoubleField txtCena;

	private PzDoubleField txtKurs;
	
	/**
	 * Read from the "DEF_VALUTA" parameter, with "EUR" as the fallback.
	 */
	private final String stranaValuta;
	/**
	 * Java runs these initializers after the superclass constructor returns, so the session must
	 * already hold "datum" and "kalkulacija" when the dialog is created.
	 */
	private final Date datum = (Date)getSession().getParameter("datum");
	
	private Kalkulacija kalkulacija =(Kalkulacija) getSession().getParameter("kalkulacija");
	
	public PzDialogTrosakPomocEuro(PzDialog owner) {
		super(owner);
		this.stranaValuta = PzParameter.getParameterValue("DEF_VALUTA", "EUR");
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		em.close();
		// txtKurs is only assigned in initGUI, so initGUI must have run before this line. If the
		// session has no "kalkulacija", this line throws a NullPointerException.
		txtKurs.setVal(kalkulacija.getKurs()); 			
		setFirstComponentInFocus(txtCena);
	}
	
	protected void initGUI() {
		try {
			
			{
				setTitle("Pomoć pri obradi vrednosti preko evra");
				BorderLayout thisLayout = new BorderLayout();
				this.getContentPane().setLayout(thisLayout);
				this.setPreferredSize(new java.awt.Dimension(470, 194));
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				this.getContentPane().add(mainPanel,BorderLayout.CENTER);
				// The last row and the last column have the only non-zero weights, so they take up
				// any extra space and keep the labels, fields and button packed at the top left.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.rowHeights = new int[] {23, 25, 25, 7};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				mainPanelLayout.columnWidths = new int[] {31, 132, 120, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					jLabel1 = new JLabel();
					mainPanel.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 20), 0, 0));
					jLabel1.setText("Kurs");
					// While mainPanel uses GridBagLayout, the layout places each component itself,
					// so these setBounds values do not decide the final position.
					jLabel1.setBounds(36, 18, 123, 25);
				}
				{
					jLabel2 = new JLabel();
					mainPanel.add(jLabel2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 20), 0, 0));
					jLabel2.setBounds(36, 54, 123, 25);
					jLabel2.setText("Vrednost u evrima");
				}
				{
					txtKurs = new PzDoubleField();
					txtKurs.setDecimalFormat(PzFormatFactory.getKursFormat());
					mainPanel.add(txtKurs, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
					txtKurs.setBounds(171, 18, 135, 25);
				}
				{
					txtCena = new PzDoubleField();
					txtCena.setDecimalFormat(PzFormatFactory.getFakturnaCenaFormat());
					GridBagLayout txtCenaLayout = new GridBagLayout();
					mainPanel.add(txtCena, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
					txtCena.setBounds(171, 54, 135, 25);
					txtCenaLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					txtCenaLayout.rowHeights = new int[] {7, 7, 7, 7};
					txtCenaLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					txtCenaLayout.columnWidths = new int[] {7, 7, 7, 7};
					txtCena.setLayout(txtCenaLayout);
				}
				{
					btnOK = new PzButton();
					mainPanel.add(btnOK, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					btnOK.setBounds(171, 95, 135, 30);
					btnOK.setText("Potvrdi");
					btnOK.addActionListener(this);
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
				}
			}
			this.pack();
			// This runs after pack, so the fixed 429x199 size replaces the packed size.
			this.setSize(429, 199);
			this.setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The insert and update hooks do nothing here. The dialog's only output is the session value
	 * written in actionPerformed.
	 */
	public void setEntity(PzEntity doc, Component parentComp) {
	}
	
	protected void onInsert() {
	}

	protected void onUpdate() {
	}

	protected void setHeaderOnUpdate() {
	}

	protected void setHeaderOnInsert() {
	}
	
	 @Override
	    public void actionPerformed(ActionEvent e) {
	        // For example, a rate of 117.5 and an amount of 100 store 11750 under "vrednost".
	        double vrednost = txtKurs.getVal() * (txtCena.getVal());   			
		    getSession().putParameter("vrednost", vrednost);
		    dispose();
	    }

}
