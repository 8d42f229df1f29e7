package rs.evvinor.swing;

import javax.swing.SwingConstants;

/**
 * Dugme trake sa ikonama: ikona iznad teksta, znak "|" u tekstu prelama red.
 */
public class PzToolBarIcon extends PzButton {
	private static final long serialVersionUID = 1L;

	public PzToolBarIcon() {
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setFocusable(false);
	}

	@Override
	public void setText(String text) {
		if (text != null && text.indexOf('|') >= 0)
			text = "<html><center>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("|", "<br>")
					+ "</center></html>";
		super.setText(text);
	}
}
