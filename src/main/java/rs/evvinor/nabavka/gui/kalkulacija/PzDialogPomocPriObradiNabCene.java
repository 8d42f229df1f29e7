/*
 * A helper dialog that turns a price entered without VAT into a purchase price that includes VAT.
 * The constructor builds the form, and the label texts come from the application's resource map
 * through the component names. On confirm, the handler rejects a zero price or a zero VAT rate,
 * computes price plus price times the converted rate, and stores the result in the session as
 * "nabavnaCena" before closing.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Dijalog koji sluzi za dobijanje nabavne cene unosom cene i PDV-a.
 * Prilikom potvrde postavlja parametar nabavnaCena u sessionu.
 */
public class PzDialogPomocPriObradiNabCene extends PzDialog {
	private PzPanel mainPanel;
	private JLabel lblPDV;
	private PzButton btnPotvrdi;
	private PzDoubleField tfPdv;
	private PzDoubleField tfCena;
	private JLabel lblCena;

	public PzDialogPomocPriObradiNabCene(PzDialog dialog) {
		super(dialog);

		// Unlike the euro helper, this dialog builds its own components explicitly after
		// super(dialog).
		initGUI();
	}

	private void initGUI() {
		try{
			BorderLayout dialogPomocPriObradiNabCeneLayout = new BorderLayout();
			setLayout(dialogPomocPriObradiNabCeneLayout);
			setTitle("Pomoć pri obradi nab cene");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanelLayout.rowWeights = new double[] {0.1, 0.0, 0.0,
						0.1, 0.1};
				mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7, 20};
				mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
				mainPanelLayout.columnWidths = new int[] {98, 7, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					lblCena = new JLabel();
					mainPanel.add(lblCena, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(0, 10, 0, 0), 0, 0));
					// No text is set in code; the name is the key that injectComponents uses to
					// fill this label from the resource map.
					lblCena.setName("lblCena");
				}
				{
                                    		tfCena = new PzDoubleField();
                                    
                                         // The price field spans two columns, so it is wider than
                                         // the VAT field below it.
                                         mainPanel.add(tfCena, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 2, 30), 0, 0));
				}
				{
					lblPDV = new JLabel();
					mainPanel.add(lblPDV, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 10, 0, 0), 0, 0));
					lblPDV.setName("lblPDV");
				}
				{
					tfPdv = new PzDoubleField();
					mainPanel.add(tfPdv, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 2, 0), 0, 0));
				}
				{
					btnPotvrdi = new PzButton();
					mainPanel.add(btnPotvrdi, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setBounds(195, 12, 133, 30);
					btnPotvrdi.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
					btnPotvrdi.setActionCommand("potvrdi");
					btnPotvrdi.addActionListener(this);
				}
			}
			this.pack();
			this.setSize(313, 178);
			this.setResizable(false);
                        this.setRestorable(false);
			// Injection runs after every named component exists, so lblCena and lblPDV get their
			// properties.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Zero counts as missing input. A missing price keeps the dialog open without moving
		// focus, while a missing VAT rate also moves focus to its field.
		if(tfCena.getVal()==0){
			PzSwingUtility.showInformationMessage(this, "Niste uneli cenu!");
			return;
		}
		if(tfPdv.getVal()==0){
			PzSwingUtility.showInformationMessage(this, "Niste uneli PDV!");
			tfPdv.requestFocus();
			return;
		}
		BigDecimal cena=BDConverter.getFakturnaCena(tfCena.getVal());
		BigDecimal pdv=BDConverter.getStopaPDVProc(tfPdv.getVal());
		// If the converter returns the rate as a fraction, a price of 100 with a rate of 0.20
		// gives 100 + 20 = 120. getIznos then formats the amount, and the value is stored in the
		// session as a double.
		BigDecimal nabCena=BDConverter.getIznos(cena.add(cena.multiply(pdv)));
		getSession().putParameter("nabavnaCena", nabCena.doubleValue());
		this.dispose();
	}
}
