/*
 * Tests PzTable and PzScrollableTable without a database. tg builds Tarifnagrupa entities, and
 * FILTER turns each one into the two columns Tarifa and Stopa. The tests cover insert and remove
 * on the caller's Vector with listener events, a checkbox column toggled by a keystroke, window
 * shortcuts pressed while the table has the key event, date rendering, expression-field sums that
 * follow edits, and a scrollable model that reads arrays, Vectors and DatabaseRecords as rows.
 */
package rs.evvinor.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.sessions.DatabaseRecord;
import org.junit.jupiter.api.Test;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.swing.data.models.PzManageableTableModel;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.event.PzTablePropertyListener;
import rs.evvinor.swing.fields.PzCalculatedField;

class PzTableTest {

	private static Tarifnagrupa tg(String ozn, double stopa) {
		Tarifnagrupa t = new Tarifnagrupa();
		t.setOznTarGr(ozn);
		t.setStopa(stopa);
		return t;
	}

	/**
	 * getValues must return values in the same order as getColumnNames, so column index 1 holds
	 * stopa, which "$1$" sums below.
	 */
	private static final PzEntityFilter FILTER = new PzEntityFilter() {
		@Override
		public Object[] getValues(PzEntity e) {
			Tarifnagrupa t = (Tarifnagrupa) e;
			return new Object[] { t.getOznTarGr(), t.getStopa() };
		}

		@Override
		public String[] getColumnNames() {
			return new String[] { "Tarifa", "Stopa" };
		}
	};

	@Test
	void insertAndRemoveChangeTheGivenList() {
		Vector<Tarifnagrupa> list = new Vector<>(Arrays.asList(tg("A", 10), tg("B", 20)));
		PzTable table = new PzTable(list, Tarifnagrupa.class);
		// A table built with data starts with its first row selected.
		assertEquals(0, table.getSelectedRow());
		List<String> events = new ArrayList<>();
		table.setPropertyListener(new PzTablePropertyListener() {
			@Override
			public void entityAdded(PzEntity e) {
				events.add("+" + ((Tarifnagrupa) e).getOznTarGr());
			}

			@Override
			public void entityRemoved(PzEntity e) {
				events.add("-" + ((Tarifnagrupa) e).getOznTarGr());
			}
		});
		Tarifnagrupa c = tg("C", 0);
		// Insert with false changes the caller's Vector itself, appends at the end, selects the
		// new entity and fires entityAdded.
		assertTrue(table.insert(c, false));
		assertEquals(3, list.size());
		assertSame(c, list.get(2));
		assertSame(c, table.getSelectedEntity());
		// Removes the selected C and fires entityRemoved, so the events read "+C" then "-C".
		assertTrue(table.removeSelectedEntity(false, false));
		assertEquals(2, list.size());
		assertFalse(list.contains(c));
		assertEquals(Arrays.asList("+C", "-C"), events);
	}

	@Test
	void checkColumnKeysAndListener() {
		Vector<Tarifnagrupa> list = new Vector<>(Arrays.asList(tg("A", 10), tg("B", 20), tg("C", 0)));
		PzTable table = new PzTable(list, Tarifnagrupa.class);
		KeyStroke f2 = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
		// A checkbox column at index 0 plus the filter's two columns gives three columns; F2 is
		// bound to toggling the check.
		table.setCheckboxColumn(0, f2);
		table.setFilter(FILTER);
		assertEquals(3, table.getColumnCount());
		List<String> events = new ArrayList<>();
		// The listener gets the row, the entity and the new value; "1Btrue" means row 1, B, now
		// checked.
		table.addCheckboxListener((row, e, value) -> events.add(row + ((Tarifnagrupa) e).getOznTarGr() + value));

		table.setRowSelectionInterval(1, 1);
		// The F2 binding sits in the table's WHEN_FOCUSED input map, and running its action
		// directly toggles the check of selected row 1.
		Object key = table.getInputMap(JComponent.WHEN_FOCUSED).get(f2);
		table.getActionMap().get(key).actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(Arrays.asList("1Btrue"), events);
		assertTrue(((PzManageableTableModel) table.getModel()).isRowChecked(1));
		assertTrue(table.getCheckedEntities() instanceof Vector);
		// Checked entities come back as a Vector holding the list's own objects.
		assertEquals(Arrays.asList(list.get(1)), table.getCheckedEntities());

		// inverseCheck flips every row: B becomes unchecked, A and C become checked. unCheckAll
		// then clears all checks, and the backing list keeps its three entries throughout.
		table.inverseCheck();
		assertEquals(Arrays.asList(list.get(0), list.get(2)), table.getCheckedEntities());
		table.unCheckAll();
		assertTrue(table.getCheckedEntities().isEmpty());
		assertEquals(3, list.size());
	}

	/**
	 * Swing's standard table bindings also use F2 and F8. This test checks that the buttons'
	 * window shortcuts still get these keys when the table receives them.
	 */
	@Test
	void windowShortcutsF2AndF8WorkFromTheTable() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame p = new JFrame();
			p.getContentPane().setLayout(new FlowLayout());
			PzTable table = new PzTable(new Vector<>(Arrays.asList(tg("A", 10))), Tarifnagrupa.class);
			table.setFilter(FILTER);
			p.getContentPane().add(table);
			List<String> clicks = new ArrayList<>();
			for (String key : new String[] { "F2", "F8" }) {
				PzButton b = new PzButton();
				b.setText(key);
				b.addActionListener(e -> clicks.add(key));
				p.getContentPane().add(b);
				b.setShortcut(key);
			}
			p.pack();
			p.setVisible(true);
			try {
				for (int code : new int[] { KeyEvent.VK_F2, KeyEvent.VK_F8 })
					SwingUtilities.processKeyBindings(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
				assertEquals(Arrays.asList("F2", "F8"), clicks);
			} finally {
				p.dispose();
			}
		});
	}

	@Test
	void datesShowAsDomesticDates() {
		List<Object> rows = new ArrayList<>();
		// A plain java.util.Date, not a java.sql.Date, is expected to render as dd.MM.yyyy: 5
		// March 2024 → "05.03.2024".
		rows.add(new Object[] { new java.util.Date(java.sql.Date.valueOf("2024-03-05").getTime()) });
		PzScrollableTable table = new PzScrollableTable();
		table.setModel(new PzScrollableTableModel(new String[] { "Datum" }, rows));
		assertEquals("05.03.2024", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getText());
	}

	@Test
	void expressionFieldFollowsChanges() {
		PzTable table = new PzTable();
		table.setFilter(FILTER);
		// The field is created before any data. It should recompute on setData (10+20=30), on
		// insert (+8 → 38), on update (C from 8 to 5 → 35) and on remove (→ 30).
		PzCalculatedField sum = table.createExpresionField("$1$");
		Vector<Tarifnagrupa> list = new Vector<>(Arrays.asList(tg("A", 10), tg("B", 20)));
		table.setData(list, Tarifnagrupa.class);
		assertEquals(30.0, sum.getVal(), 0.001);
		table.insert(tg("C", 8), false);
		assertEquals(38.0, sum.getVal(), 0.001);
		// Updates the selected row, the C just inserted; the list's third entry then has stopa 5.
		table.updateSelectedEntity(tg("C", 5), false);
		assertEquals(35.0, sum.getVal(), 0.001);
		assertEquals(5.0, list.get(2).getStopa(), 0.001);
		table.removeSelectedEntity(false, false);
		assertEquals(30.0, sum.getVal(), 0.001);
	}

	@Test
	void scrollableModelReadsQueryRows() {
		DatabaseRecord record = new DatabaseRecord();
		record.put("kol", "z");
		record.put("iznos", 2.5);
		record.put("iddok", 3);
		// Rows come in three shapes: an Object[], a Vector and a DatabaseRecord keyed by column
		// name. The record has no "Oznaka" key and has an extra "kol".
		List<Object> rows = Arrays.asList(new Object[] { "x", new java.math.BigDecimal("10.25"), 1 }, new Vector<Object>(Arrays.asList("y", 7L, 2)),
				record);
		PzScrollableTableModel model = new PzScrollableTableModel(new String[] { "Oznaka", "Iznos", "iddok" }, rows);
		assertEquals(2, model.getColumnIndexByName("iddok"));
		assertEquals(3, model.getValueAt(2, 2));
		assertEquals("y", model.getValueAt(1, 0));

		PzScrollableTable table = new PzScrollableTable();
		PzCalculatedField sum = table.createExpresionField("$1$");
		table.setModel(model);
		table.calculateFields();
		// Column 1 sums to 10.25 + 7 + 2.5 = 19.75, mixing BigDecimal, Long and Double values.
		assertEquals(19.75, sum.getVal(), 0.001);
		// Hiding column 2 changes only the view. getRealSelectedRowIndex maps selected view row 1
		// to model row 1, where the model still holds iddok 2.
		table.getColumnExt(2).setVisible(false);
		table.setRowSelectionInterval(1, 1);
		assertEquals(1, table.getRealSelectedRowIndex());
		assertEquals(2, table.getModel().getValueAt(table.getRealSelectedRowIndex(), 2));
	}
}
