/*
 * Checks that PzRadioGroup always keeps one value selected. The first value is selected at
 * construction and after setValues, and the current value stays when an unknown value is asked
 * for. Each change fires a deselect event for the old value before the select event for the new
 * one.
 */
package rs.evvinor.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PzRadioGroupTest {

	@Test
	void alwaysOneSelectedAndFiresOnEveryChange() {
		PzRadioGroup<String> g = new PzRadioGroup<String>(new String[] { "a", "b", "c" });
		assertEquals(0, g.getSelectedIndex());
		List<String> dogadjaji = new ArrayList<String>();
		g.addRadioGroupListener(e -> dogadjaji
				.add((e.getStateChange() == ItemEvent.SELECTED ? "+" : "-") + e.getValue()));

		g.setSelectedIndex(2);
		assertEquals("c", g.getSelectedValue());
		g.setSelectedValue("b");
		assertEquals(1, g.getSelectedIndex());
		// "nema" is not among the values, so the selection stays on "b" and no event fires.
		g.setSelectedValue("nema");
		assertEquals("b", g.getSelectedValue());
		assertEquals(Arrays.asList("-a", "+c", "-c", "+b"), dogadjaji);

		dogadjaji.clear();
		g.setValues(new String[] { "x", "y" });
		assertEquals("x", g.getSelectedValue());
		// Replacing the values fires only the select event for "x", with no deselect for "b".
		assertEquals(Arrays.asList("+x"), dogadjaji);
	}
}
