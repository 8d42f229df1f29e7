/*
 * Swing options panel that maps CSV columns onto a fixed table of target fields and collects the
 * row range and separator for an importer. panelExposed resets the table and builds one
 * CriteriaComponent per real field. validateInputs checks those components and then writes each
 * chosen column into the table. getOptions then hands the table, range, file and separator out in
 * a map, so calls must come in that order. The table, the range values and the plan panel are
 * static, so they are shared by every instance, and constructing another CSVPanel replaces them
 * for all.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.jdesktop.application.Application;
import org.jdesktop.swingx.VerticalLayout;

import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.nabavka.dataimport.DataImporterOptionsPanel;
import rs.evvinor.nabavka.dataimport.component.CriteriaComponent;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

public class CSVPanel extends DataImporterOptionsPanel {


	private static final long serialVersionUID = 6804566580310288918L;
	/**
	 * Row range passed on as red_od and red_do. It starts at -1, and setColumnValue adds the typed
	 * row numbers to it, so typing 3 in Od stores 2. The values accumulate, which is why
	 * panelExposed resets them before each validation.
	 */
	private static int PARAMETER_OD = -1;
	private static int PARAMETER_DO = -1;

	private PzPanel pnlPlan;
	private JScrollPane jspPlanImporta;
	private PzTextField tfSeparator;
	private JLabel lblFormat;
	private JPanel pnlFormat;
	private static PzPanel pnlPlanImporta;
	private JPanel pnlRang;
	private JLabel lblOd;
	private PzNumericOnlyTextField tfOd;
	private JLabel lblDo;
	private PzNumericOnlyTextField tfDo;
	private File file;
	private rs.evvinor.nabavka.dataimport.component.CriteriaComponent criteriaPlanImporta;
	/**
	 * One row per target field, as {label, key, chosen column, type name, int}. Row 0 is the empty
	 * entry that a CriteriaComponent choice of 0 points at.
	 */
	private static Object[][] niz = null;

	public CSVPanel() {

		initGUI();
		// This runs after initGUI. Because niz is static, the table built last by any instance is
		// the one every method uses.
		niz = createCriteriasOpsti();
		
	}

	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(548, 188));
			{
				pnlPlan = new PzPanel();
				GridBagLayout pnlPlanLayout = new GridBagLayout();
				pnlPlanLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
				pnlPlanLayout.rowHeights = new int[] {84, 68, 20};
				pnlPlanLayout.columnWeights = new double[] {0.1, 0.0};
				pnlPlanLayout.columnWidths = new int[] {414, 211};
				this.add(pnlPlan, BorderLayout.CENTER);
				pnlPlan.setLayout(pnlPlanLayout);
				pnlPlan.setOpaque(false);
				{
					jspPlanImporta = new JScrollPane();
					// The field-mapping list spans all three grid rows of the left column, while
					// the right column stacks the row-range and separator panels.
					pnlPlan.add(jspPlanImporta, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 0), 0, 0));
					TitledBorder border = BorderFactory.createTitledBorder("Izbor polja i kolona");
					border.setTitleFont(new Font("Tahoma", Font.PLAIN, 12));
					jspPlanImporta.setBorder(border);
					jspPlanImporta.setOpaque(false);
					jspPlanImporta.setBackground(Color.WHITE);
					{
						pnlPlanImporta = new PzPanel();
						jspPlanImporta.setViewportView(pnlPlanImporta);
						pnlPlanImporta.setLayout(new VerticalLayout());
						pnlPlanImporta.setName("pnlPlanImporta");
					}
				}
				{
					pnlRang = new JPanel();
					GridBagLayout pnlRangLayout = new GridBagLayout();
					pnlPlan.add(pnlRang, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 0, 10), 0, 0));
					pnlRangLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
					pnlRangLayout.rowHeights = new int[] {14, 25, 7};
					pnlRangLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0};
					pnlRangLayout.columnWidths = new int[] {53, 40, 50, 40};
					pnlRang.setLayout(pnlRangLayout);
					TitledBorder border = BorderFactory.createTitledBorder("Izbor ranga redova");
					border.setTitleFont(new Font("Tahoma", Font.PLAIN, 12));
					pnlRang.setBorder(border);
					pnlRang.setOpaque(false);
					pnlRang.setPreferredSize(new java.awt.Dimension(230, 117));
					{
						lblOd = new JLabel();
						pnlRang.add(lblOd, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						lblOd.setText("Od reda");
					}
					{
						tfOd = new PzNumericOnlyTextField();
						pnlRang.add(tfOd, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						tfOd.setVerifyInput(true);
						tfOd.setMaxLength(4);
						// Blocks focus from leaving Od while it reads 0. The message is thrown and
						// caught at once so that it is shown through the common exception handler.
						tfOd.setInputVerifier(new InputVerifier() {
							public boolean verify(JComponent input) {
								boolean verified = true;
								if (tfOd.getIntVal()==0) {
									try {
										throw new PzInfoException("Niste unijeli početni red podataka");
									} catch (PzInfoException e) {
										PzMysqlExceptionHandler.handle(e);
										return false;
									}
								}
								return verified;
							}
						});
					}
					{
						lblDo = new JLabel();
						pnlRang.add(lblDo, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
						lblDo.setText("Do reda");
					}
					{
						tfDo = new PzNumericOnlyTextField();
						pnlRang.add(tfDo, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						tfDo.setMaxLength(4);
						// Always accepts, which leaves the end row optional.
						tfDo.setInputVerifier(new InputVerifier() {
							public boolean verify(JComponent input) {
								return true;
							}
						});
					}
				}
				{
					pnlFormat = new JPanel();
					GridBagLayout pnlFormatLayout = new GridBagLayout();
					pnlPlan.add(pnlFormat, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 10), 0, 0));
					pnlFormat.setBorder(BorderFactory.createTitledBorder("Izbor separatora"));
					pnlFormatLayout.rowWeights = new double[] {0.1, 0.0, 0.1};
					pnlFormatLayout.rowHeights = new int[] {7, 25, 7};
					pnlFormatLayout.columnWeights = new double[] {0.0, 0.1};
					pnlFormatLayout.columnWidths = new int[] {59, 7};
					pnlFormat.setLayout(pnlFormatLayout);
					{
						lblFormat = new JLabel();
						pnlFormat.add(lblFormat, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
						lblFormat.setText("Separator");
					}
					{
						tfSeparator = new PzTextField();
						pnlFormat.add(tfSeparator, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 91), 0, 0));
						// Limited to one character. An empty field is replaced by ';' in
						// getOptions.
						tfSeparator.setMaxLength(1);
					}
					
				}
			}
			// The application framework injects resources into components matched by name, which
			// is why names are set on pnlPlanImporta and on each criteria component.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this);
		} catch (Exception e) {
			// Any exception is reported and swallowed, so the panel can remain partly built.
			PzMysqlExceptionHandler.handle(e);
		}
	}

	@Override
	public Map<Object, Object> getOptions() {
		Map<Object, Object> hm = new HashMap<>();
		hm.put("niz", niz);
		hm.put("red_od", PARAMETER_OD);
		hm.put("red_do", PARAMETER_DO);
		hm.put("file", file);
		// An empty field puts the Character ';' into the map, otherwise the String from the field,
		// so a consumer of "separator" must handle both types. The "niz" entry is the shared
		// static array itself.
		hm.put("separator", tfSeparator.getVal().equals("") ? ';' : tfSeparator.getVal());
		return hm;
	}

	@Override
	public String getDescription() {
		return "Dijalog služi za definisanje importa podataka iz csv fajla. " +
				"Korisnik iz padajuće liste bira polje a zatim unosi slovo ili broj kolone " +
				"u kojoj se podaci za izabrano polje nalaze. Korisnik takođe bira red od kog će početi " +
				"čitanje podataka. Red do kog se podaci čitaju i separator su opcioni.";
	}

	/**
	 * Returns column x of every row cast to String. With x = 0 this gives the labels, starting
	 * with "" at index 0, so a component's choice index equals its row index in niz. Using a
	 * column that holds Integers, such as 2 or 4, throws ClassCastException.
	 */
	public String[] getCriteriaOpsti(int x) {
		int len = niz.length;
		String[] criterias = new String[len];
		for (int i = 0; i < len; i++) {
			criterias[i] = (String) niz[i][x];
		}
		return criterias;
	}


	/**
	 * Adds the typed Od and Do values to the range, then for each component stores getFieldValue()
	 * into niz[choice][kolona]. A component left on choice 0 writes into the empty row 0. For
	 * example, a component set to "Naziv" (choice 2) puts its field value into niz[2][kolona].
	 */
	private void setColumnValue(int kolona) {	
		
		PARAMETER_DO += tfDo.getIntVal();
		PARAMETER_OD += tfOd.getIntVal();
		Component[] komponente = pnlPlanImporta.getComponents();
		for (int i = 0; i < komponente.length; i++) 
			niz[((CriteriaComponent)komponente[i]).getChoice()][kolona] = ((CriteriaComponent)komponente[i]).getFieldValue();
	}

	/**
	 * Unboxes column x of every row. A null entry throws NullPointerException, and a non-Integer
	 * entry throws ClassCastException.
	 */
	public  int[] getCriteriaOpstiInt(int x) {
		int len = niz.length;
		int[] criterias = new int[len];
		for (int i = 0; i < len; i++) {
			criterias[i] = (Integer) niz[i][x];
		}
		return criterias;
	}

	private Object[][] createCriteriasOpsti() {
		// The local niz shadows the static field. The constructor assigns the returned array to
		// that field.
		Object[][] niz = new Object[][] {
				{"","",-1,"",0},
				{"Šifra dobavljaca","dobSifra",-1,"STRING",30},
				{"Naziv","naziv",-1,"STRING",255},
				{"Jedinica mere","jm",-1,"STRING",10},
				{"Količina","kolicina",-1,"DOUBLE",0},
				{"Fakturna cena","fakturnaCena",-1,"DOUBLE",0},
				{"Prodajna cena","prodCena",-1,"BIG_DECIMAL",0},
				{"% Rabata","procRabata",-1,"DOUBLE",0},
				{"% Marže","procMarze",-1,"DOUBLE",0}
			};
		return niz;
	}

	/**
	 * Writes into the shared static table, autoboxing val to an Integer.
	 */
	public static void setChoice(int index,int kolona,int val) {
		niz[index][kolona] = val;
	}

	/**
	 * Vraca rang redova na -1 i svim redovima niza postavlja izabranu
	 * kolonu na -1, sto predstavlja defaultni izbor.
	 */

	private void initParameters() {
		PARAMETER_OD = -1;
		PARAMETER_DO = -1;
		for (int i = 0; i < niz.length; i++) {
			// Row 0 is reset along with the real fields.
			setChoice(i, 2, -1);
		}
	}

	/**
	 * String constants matching the type names stored in column 3 of niz.
	 */
	public static class Type {
		public static final String T_DOUBLE = "DOUBLE";
		public static final String T_BIG_DECIMAL = "BIG_DECIMAL";
		public static final String T_STRING = "STRING";
		public static final String T_DATE = "DATE";
		public static final String T_INTEGER = "INTEGER";
		public static final String T_BOOLEAN = "BOOLEAN";
	}

	/**
	 * Provjerava koja su polja sa CriteriaComponent-e izabrana
	 */
	private List<String> getSelectedComponents() {
		// The local list shadows the static niz. It holds the selected values of all components
		// whose choice is not 0, in panel order.
		List<String> niz = new ArrayList<>();
		Component[] komponente = pnlPlanImporta.getComponents();
		for (int i = 0; i < komponente.length; i++) 
			if (((CriteriaComponent)komponente[i]).getChoice() != 0) 
				niz.add(((CriteriaComponent)komponente[i]).getSelectedValue());

		return niz;

	}

	@Override
	public void validateInputs() throws Exception{
		int izbor = 0;
		// This repeats the Od verifier check, because an InputVerifier runs only when focus leaves
		// the field and might never have fired.
		if (tfOd.getIntVal()==0) {
			throw(new PzInfoException("Niste unijeli početni red podataka"));
		}
		Component[] komponente = pnlPlanImporta.getComponents();
		// Every component must be valid, including those left on choice 0. izbor only records
		// whether any choice was non-zero, ending as the last one found.
		for (int i = 0; i < komponente.length; i++) {
			if (!((CriteriaComponent)komponente[i]).isValidComponent()) {
				throw(new PzInfoException("Niste definisali sve kolone"));
			}
			else {
				if (((CriteriaComponent)komponente[i]).getChoice() != 0) {
					izbor = ((CriteriaComponent)komponente[i]).getChoice();
				}
			}
		}
		if (izbor==0) {
			throw(new PzInfoException("Niste povazali polja sa kolonama u fajlu"));
		}

		//provjerava odabir jednog istog parametra
		List<String> komponenteS = getSelectedComponents();
		// Each entry is compared with every entry, itself included, so br reaches 1 on its own and
		// exceeds 1 only when another entry matches. For selections [Naziv, Količina, Naziv], the
		// pair i = 0, j = 2 gives br = 2 and throws.
		for (int i = 0; i < komponenteS.size(); i++) {
			int br = 0;
			for (int j = 0; j < komponenteS.size(); j++) {
				System.out.println(komponenteS.get(i));
				System.out.println(komponenteS.get(j));
				if (komponenteS.get(i).equals(komponenteS.get(j))) {
					br++;
				}
				if (br>1) {
					throw(new PzInfoException("Polje "+komponenteS.get(i)+" je vise puta definisano!"));
				}				
			}
		}
		// The mapping and range are written only after every check has passed, so a rejected
		// validation leaves column 2 and the range at the -1 set by panelExposed.
		setColumnValue(2);
		
		
	}

	@Override
	public void panelExposed() {
		// Rebuilds the mapping list from scratch on each display and reads the file from the FILE
		// session parameter. The loop starts at 1, so the current nine-row table yields eight
		// components, each offering every label from column 0.
		pnlPlanImporta.removeAll();
		initParameters();
		file = ((File)getSessionParameter("FILE"));
		for (int i = 1; i < niz.length; i++) {
			criteriaPlanImporta = new CriteriaComponent();
			criteriaPlanImporta.setCriterias(getCriteriaOpsti(0));
			pnlPlanImporta.add(criteriaPlanImporta);
			criteriaPlanImporta.setPreferredSize(new java.awt.Dimension(287, 35));
			criteriaPlanImporta.setName("criteriaPlanImporta");
		}	
		
	}

}
