/*
 * Options panel offering a three-way radio choice of how data from the file is to be linked.
 * getOptions returns the selected value under the key "VEZA", and it is one of the three option
 * constants. validateInputs and panelExposed do nothing, so no check is made here that a choice
 * was made. main shows the panel alone in a frame.
 */
package rs.evvinor.nabavka.dataimport.importers.panels;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import rs.evvinor.nabavka.dataimport.DataImporterOptionsPanel;
import rs.evvinor.swing.PzRadioGroup;

public class NavigatorPanel extends DataImporterOptionsPanel {
	
	private PzRadioGroup<String> rgVeza;
	
	/**
	 * These strings are both the radio button labels and the values returned under VEZA, so
	 * editing the text changes what consumers receive.
	 */
	public static final String OPT_INTERNA_SIFRA = "Interna sifra";
	public static final String OPT_KATAL_BROJ = "Kataloski broj";
	public static final String OPT_DOBAVLJACEVA_SIFRA = "Dobavljaceva sifra";

	/**
	 * Displays this JPanel inside a new JFrame.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(new NavigatorPanel());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	public NavigatorPanel() {
		initGUI();
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(400, 300));
			this.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
			{
				rgVeza = new PzRadioGroup<>(new String[] {OPT_INTERNA_SIFRA, OPT_KATAL_BROJ, OPT_DOBAVLJACEVA_SIFRA });
				// Replaces the radio group's own layout so that the three buttons stack
				// vertically.
				BoxLayout panelRBs2Layout = new BoxLayout(rgVeza, javax.swing.BoxLayout.Y_AXIS);
				rgVeza.setLayout(panelRBs2Layout);
				this.add(rgVeza, BorderLayout.CENTER);
				rgVeza.setBorder(BorderFactory.createTitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), "Utvrdjivanje veze", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
			}
		} catch (Exception e) {
			// Construction errors are only printed, so the panel may appear without its radio
			// group.
			e.printStackTrace();
		}
		
	}

	@Override
	public Map<Object, Object> getOptions() {
		Map<Object,Object> opt = new HashMap<>();
		opt.put("VEZA", rgVeza.getSelectedValue());
		return opt;
	}

	@Override
	public String getDescription() {
		return "Utvrdjivanje veze prema podacima iz fajla";
	}

	@Override
	public void validateInputs() throws Exception {
	}

	@Override
	public void panelExposed() {
	}

}
