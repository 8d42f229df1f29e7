/*
 * Modal-style parameters dialog that KalkulacijaTransformer shows while choosing how a list
 * becomes a calculation. It offers three radio groups (purchase price source, sale price source,
 * quantity source) and a document-mark text field. On OK it writes the selected indices and the
 * mark into the HashMap that the transformer placed in the session under
 * KalkulacijaTransformer.TRANSFORMER. On cancel it writes nothing, which the transformer reads as
 * an abort.
 */
package rs.evvinor.nabavka.transformation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.fields.PzTextField;

public class KalkulacijaTransformerParametri extends PzDialog {
	
	private static final long serialVersionUID = 662394722187654440L;

	private final JPanel contentPanel = new JPanel();
	private PzPanelHeader header;
	private PzPanel pnlCenter;
	private PzRadioGroup rgrNabavna;
	private PzRadioGroup rgrProdajna;
	private PzRadioGroup rgrKolicina;
	private PzPanel pnlOznaka;
	private JLabel lblKalkulacijaSeRadi;
	private PzTextField txtOznDokumenta;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Builds the dialog without a parent, for a standalone preview of the layout.
			KalkulacijaTransformerParametri dialog = new KalkulacijaTransformerParametri();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public KalkulacijaTransformerParametri() {
		initGUI();
	}
	
	public KalkulacijaTransformerParametri(PzDialog parent) {
		// Used when the dialog is opened from another PzDialog, which gives access to that
		// dialog's session.
		super(parent);
		initGUI();
	}
	
	private void initGUI() {
		setSize(670,350);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		GridBagLayout gbl_contentPanel = new GridBagLayout();
		gbl_contentPanel.columnWidths = new int[]{525, 0};
		// The four rows hold the header, the document-mark panel, the radio groups and the
		// buttons. Only the radio-group row has weight 1.0, so it absorbs any extra height.
		gbl_contentPanel.rowHeights = new int[] {0, 0, 0, 43, 0};
		gbl_contentPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gbl_contentPanel.rowWeights = new double[]{0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
		contentPanel.setLayout(gbl_contentPanel);
		{
			header = new PzPanelHeader();
			header.setText("Izaberite koje će se vrednosti naći na kalkulaciji");
			header.setTitle("Parametri dokumenta");
			header.setIcon(new ImageIcon(KalkulacijaTransformerParametri.class.getResource("/rs/evvinor/nabavka/resource/img/document.png")));
			GridBagConstraints gbc_header = new GridBagConstraints();
			gbc_header.insets = new Insets(0, 0, 5, 0);
			gbc_header.fill = GridBagConstraints.BOTH;
			gbc_header.gridx = 0;
			gbc_header.gridy = 0;
			contentPanel.add(header, gbc_header);
		}
		{
			pnlOznaka = new PzPanel();
			FlowLayout flowLayout = (FlowLayout) pnlOznaka.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			GridBagConstraints gbc_pnlOznaka = new GridBagConstraints();
			gbc_pnlOznaka.insets = new Insets(0, 0, 5, 0);
			gbc_pnlOznaka.fill = GridBagConstraints.BOTH;
			gbc_pnlOznaka.gridx = 0;
			gbc_pnlOznaka.gridy = 1;
			contentPanel.add(pnlOznaka, gbc_pnlOznaka);
			{
				lblKalkulacijaSeRadi = new JLabel("Kalkulacija se radi po dokumentu:");
				pnlOznaka.add(lblKalkulacijaSeRadi);
			}
			{
				txtOznDokumenta = new PzTextField();
				// Entered text is upper-cased. Its value is stored under OZNAKA and becomes the
				// calculation's oznDokumenta.
				txtOznDokumenta.setToUpperCase(true);
				txtOznDokumenta.setColumns(15);
				pnlOznaka.add(txtOznDokumenta);
			}
		}
		{
			pnlCenter = new PzPanel();
			GridBagConstraints gbc_pnlCenter = new GridBagConstraints();
			gbc_pnlCenter.insets = new Insets(0, 0, 5, 0);
			gbc_pnlCenter.fill = GridBagConstraints.BOTH;
			gbc_pnlCenter.gridx = 0;
			gbc_pnlCenter.gridy = 2;
			contentPanel.add(pnlCenter, gbc_pnlCenter);
			GridBagLayout gbl_pnlCenter = new GridBagLayout();
			gbl_pnlCenter.columnWidths = new int[]{187, 170, 0, 0};
			gbl_pnlCenter.rowHeights = new int[] {0, 0};
			gbl_pnlCenter.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
			gbl_pnlCenter.rowWeights = new double[]{1.0, Double.MIN_VALUE};
			pnlCenter.setLayout(gbl_pnlCenter);
			{
				rgrNabavna = new PzRadioGroup();
				rgrNabavna.setLayoutAxis(BoxLayout.Y_AXIS);
				// The order of these labels defines the indices the transformer checks: 0 found
				// price, 1 list price, 2 auxiliary list price, 3 found average purchase price.
				// Reordering them changes the meaning of every stored choice.
				rgrNabavna.setValues(new String[] {"Zatečena nabavna", "Cena iz liste", "Pomoćna cena iz liste", "Zatečena pros. nab. cena"});
				// Defaults to the found purchase price, which makes the transformer query stock
				// for it.
				rgrNabavna.setSelectedIndex(0);
				rgrNabavna.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Nabavna cena", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 70, 213)));
				GridBagConstraints gbc_rgrNabavna = new GridBagConstraints();
				gbc_rgrNabavna.anchor = GridBagConstraints.NORTH;
				gbc_rgrNabavna.insets = new Insets(0, 0, 0, 5);
				gbc_rgrNabavna.fill = GridBagConstraints.HORIZONTAL;
				gbc_rgrNabavna.gridx = 0;
				gbc_rgrNabavna.gridy = 0;
				pnlCenter.add(rgrNabavna, gbc_rgrNabavna);
			}
			{
				rgrProdajna = new PzRadioGroup();
				rgrProdajna.setLayoutAxis(BoxLayout.Y_AXIS);
				// Indices 0, 1 and 2 must stay aligned with ZATECENA_PRODAJNA, CENA_SA_LISTE and
				// POMOCNA_CENA_SA_LISTE.
				rgrProdajna.setValues(new String[] {"Zatečena prodajna", "Cena iz liste", "Pomoćna cena iz liste"});
				rgrProdajna.setSelectedIndex(0);
				GridBagConstraints gbc_rgrProdajna = new GridBagConstraints();
				gbc_rgrProdajna.anchor = GridBagConstraints.NORTH;
				gbc_rgrProdajna.insets = new Insets(0, 0, 0, 5);
				gbc_rgrProdajna.fill = GridBagConstraints.HORIZONTAL;
				gbc_rgrProdajna.gridx = 1;
				gbc_rgrProdajna.gridy = 0;
				pnlCenter.add(rgrProdajna, gbc_rgrProdajna);
				rgrProdajna.setBorder(new TitledBorder(null, "Prodajna cena", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			}
			{
				rgrKolicina = new PzRadioGroup();
				rgrKolicina.setLayoutAxis(BoxLayout.Y_AXIS);
				// Index 0 copies kolicina from the list, and index 1 copies pomKolicina.
				rgrKolicina.setValues(new String[] {"Količina iz liste", "Pomoćna količina iz liste"});
				rgrKolicina.setSelectedIndex(0);
				rgrKolicina.setBorder(new TitledBorder(null, "Količina", TitledBorder.LEADING, TitledBorder.TOP, null, null));
				GridBagConstraints gbc_rgrKolicina = new GridBagConstraints();
				gbc_rgrKolicina.anchor = GridBagConstraints.NORTH;
				gbc_rgrKolicina.fill = GridBagConstraints.HORIZONTAL;
				gbc_rgrKolicina.gridx = 2;
				gbc_rgrKolicina.gridy = 0;
				pnlCenter.add(rgrKolicina, gbc_rgrKolicina);
			}
		}
		{
			JPanel buttonPane = new JPanel();
			GridBagConstraints gbc_buttonPane = new GridBagConstraints();
			gbc_buttonPane.fill = GridBagConstraints.HORIZONTAL;
			gbc_buttonPane.anchor = GridBagConstraints.NORTH;
			gbc_buttonPane.gridx = 0;
			gbc_buttonPane.gridy = 3;
			contentPanel.add(buttonPane, gbc_buttonPane);
			buttonPane.setLayout(new FlowLayout(FlowLayout.CENTER));
			JButton okButton = new JButton("OK");
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					okButtonactionPerformed(event);
				}
			});
			okButton.setIcon(new ImageIcon(KalkulacijaTransformerParametri.class.getResource("/rs/evvinor/nabavka/resource/img/check.png")));
			okButton.setActionCommand("OK");
			buttonPane.add(okButton);
			// Pressing Enter triggers OK, which stores the current selections.
			getRootPane().setDefaultButton(okButton);
			JButton cancelButton = new JButton("Odustani");
			cancelButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					cancelButtonactionPerformed(event);
				}
			});
			cancelButton.setIcon(new ImageIcon(KalkulacijaTransformerParametri.class.getResource("/rs/evvinor/nabavka/resource/img/forbidden.png")));
			cancelButton.setActionCommand("Cancel");
			buttonPane.add(cancelButton);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
	}
	
	protected void cancelButtonactionPerformed(ActionEvent e) {
		// Closes the dialog without touching the shared map, so NABAVNA stays unset and
		// getDokumentParameters returns null.
		dispose();
	}
	@SuppressWarnings("unchecked")
	protected void okButtonactionPerformed(ActionEvent e) {
		// Precondition: KalkulacijaTransformer must have placed its map in the session under
		// TRANSFORMER before showing this dialog.
		HashMap<String, Object> map = (HashMap<String, Object>)getSession().getParameter(KalkulacijaTransformer.TRANSFORMER);
		map.put(KalkulacijaTransformer.PARAMETER_CENA_NABAVNA, rgrNabavna.getSelectedIndex());
        map.put(KalkulacijaTransformer.PARAMETER_CENA_PRODAJNA, rgrProdajna.getSelectedIndex());
        map.put(KalkulacijaTransformer.PARAMETER_KOLICINA, rgrKolicina.getSelectedIndex());
        map.put(KalkulacijaTransformer.PARAMETER_OZNAKA, txtOznDokumenta.getVal());
		dispose();
	}

}
