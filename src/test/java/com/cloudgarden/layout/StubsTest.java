package com.cloudgarden.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.swtdesigner.FocusTraversalOnArray;

class StubsTest {

	@Test
	void anchorLayoutPlacesRelAbsAndNone() {
		JPanel p = new JPanel(new AnchorLayout());
		JPanel c = new JPanel();
		c.setPreferredSize(new Dimension(50, 30));
		p.add(c, new AnchorConstraint(10, 500, 0, 100, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL,
				AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL));
		JPanel d = new JPanel();
		d.setPreferredSize(new Dimension(40, 20));
		p.add(d, new AnchorConstraint(0, 5, 5, 0, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS,
				AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE));
		p.setSize(400, 200);
		p.doLayout();
		assertEquals(new Rectangle(40, 10, 160, 30), c.getBounds());
		assertEquals(new Rectangle(355, 175, 40, 20), d.getBounds());
	}

	@Test
	void focusTraversalSkipsNullHiddenAndDisabled() {
		JTextField a = new JTextField(), hidden = new JTextField(), disabled = new JTextField();
		JButton b = new JButton();
		hidden.setVisible(false);
		disabled.setEnabled(false);
		FocusTraversalOnArray f = new FocusTraversalOnArray(new Component[] { a, null, hidden, disabled, b, null });
		JPanel root = new JPanel();
		assertSame(b, f.getComponentAfter(root, a));
		assertSame(a, f.getComponentAfter(root, b));
		assertSame(a, f.getComponentBefore(root, b));
		assertSame(b, f.getLastComponent(root));
	}
}
