/*
 * Shows a small dialog titled "Zatvorene otpremnice", with a caption row above a two-column table
 * of otpremnica numbers and amounts. The table is filled with a fixed five-row model built in
 * initGUI, and actionPerformed handles no event.
 */
package rs.evvinor.nabavka.gui.pregledNaknadnihFaktura;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;

public class ZatvoreneOtpremnice extends PzDialog {
	private PzPanel pnl;
	private JLabel jLabel13;
	private JScrollPane scpModeli;
	private PzTable tblModeli;

	/**
	 * For the GUI builder: no layout is built, so the component fields stay null.
	 */
	public ZatvoreneOtpremnice(java.lang.Boolean INIT_GUI) {
		super();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	public static Object getGUIBuilderInstance() {
		return new ZatvoreneOtpremnice(Boolean.FALSE);
	}

	/**
	 * Builds the layout and sizes the dialog with pack.
	 */
	public ZatvoreneOtpremnice(JFrame frame) {
		super(frame);
		initGUI();
	}

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				JFrame frame = new JFrame();
				ZatvoreneOtpremnice inst = new ZatvoreneOtpremnice(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * The caption panel goes NORTH and the scrolling table CENTER; an exception is only printed.
	 */
	private void initGUI() {
		try {
			setTitle("Zatvorene otpremnice");
			getContentPane().add(getPnl(), BorderLayout.NORTH);
			scpModeli = new JScrollPane();
			getContentPane().add(scpModeli, BorderLayout.CENTER);
			scpModeli.setBackground(new java.awt.Color(211,242,210));
			{
				// The model holds five fixed rows under the headers "Broj otpremnice" and "Iznos";
				// no code in this class loads other data into it.
				TableModel tblModeliModel = 
						new DefaultTableModel(
								new String[][] { { "One", "Two" },
										{ "Three", "Four" },
										{ "Five", "Six" }, { "Seven", "Eight" },
										{ "Nine", "Ten" } }, new String[] {
										"Broj otpremnice", "Iznos" });
				tblModeli = new PzTable(tblModeliModel);
				scpModeli.setViewportView(tblModeli);
				tblModeli.setModel(tblModeliModel);
				
			}
			// pack sizes the dialog from the components' preferred sizes, including the panel's
			// 300×28.
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private JPanel getPnl() {
		if (pnl == null) {
			pnl = new PzPanel();
			GridBagLayout pnlLayout = new GridBagLayout();
			// Empty row arrays let the layout derive its rows from the components added.
			pnlLayout.rowWeights = new double[] {};
			pnlLayout.rowHeights = new int[] {};
			pnlLayout.columnWeights = new double[] {0.0, 0.1};
			pnlLayout.columnWidths = new int[] {135, 7};
			pnl.setLayout(pnlLayout);
			pnl.setPreferredSize(new java.awt.Dimension(300, 28));
			// A gridy of -1 is GridBagConstraints.RELATIVE, which places the label below the
			// previously added component; here that is row 0, since it is the first.
			pnl.add(getJLabel13(), new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		}
		return pnl;
	}
	
	/**
	 * The label is created on the first call and reused afterwards.
	 */
	private JLabel getJLabel13() {
		if(jLabel13 == null) {
			jLabel13 = new JLabel();
			jLabel13.setText("Otpremnice zatvorene fakturom");
			jLabel13.setFont(new java.awt.Font("Tahoma",Font.PLAIN,12));
		}
		return jLabel13;
	}

}
