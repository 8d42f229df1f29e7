package rs.evvinor.core;

import javax.swing.JFrame;

/**
 * Glavni prozor aplikacije i njegova radna površina.
 */
public class Workbench {
	private final JFrame frame;
	private final WorkArea workArea = new WorkArea();

	public Workbench(JFrame frame) {
		this.frame = frame;
	}

	public JFrame getFrame() {
		return frame;
	}

	public WorkArea getWorkArea() {
		return workArea;
	}
}
