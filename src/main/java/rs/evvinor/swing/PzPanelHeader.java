/*
 * Header strip with a bold title above a wrapping description and an icon on the right. When
 * opaque it is drawn over a horizontal white-to-blue gradient, with a gray line along the bottom.
 */
package rs.evvinor.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Zaglavlje dijaloga: naslov, opis ispod njega i ikona desno.
 */
public class PzPanelHeader extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JLabel title = new JLabel();
	private final JLabel text = new JLabel();
	private final JLabel icon = new JLabel();

	public PzPanelHeader() {
		super(new BorderLayout(10, 2));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY),
				BorderFactory.createEmptyBorder(6, 10, 6, 10)));
		title.setFont(title.getFont().deriveFont(Font.BOLD, 14f));
		text.setVerticalAlignment(JLabel.TOP);
		JPanel tekst = new JPanel(new BorderLayout(0, 2));
		// Left non-opaque so the header's gradient shows through behind the two texts.
		tekst.setOpaque(false);
		tekst.add(title, BorderLayout.NORTH);
		tekst.add(text, BorderLayout.CENTER);
		add(tekst, BorderLayout.CENTER);
		add(icon, BorderLayout.EAST);
	}

	public void setTitle(String s) {
		title.setText(s);
	}

	public String getTitle() {
		return title.getText();
	}

	public void setText(String s) {
		// Escapes & before < so the entities it adds are not escaped again, then turns line breaks
		// into <br>; for example "a<b\nc" becomes <html>a&lt;b<br>c</html>. Null clears the label.
		text.setText(s == null ? "" : "<html>" + s.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
	}

	public void setIcon(ImageIcon i) {
		icon.setIcon(i);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// A non-opaque header paints as an ordinary panel, without the gradient.
		if (!isOpaque()) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint(new GradientPaint(0, 0, Color.WHITE, getWidth(), 0, new Color(225, 232, 242)));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
