package com.cloudgarden.layout;

/**
 * Stand-in for outside code that no registry serves: a small own version of the constraint of
 * the Cloudgarden AnchorLayout, written from the calls of the procurement module.
 * Edges in the order top, right, bottom, left; each edge has a type: {@link #ANCHOR_REL} (value in
 * thousandths of the parent's size), {@link #ANCHOR_ABS} (pixels from that edge of the parent) or
 * {@link #ANCHOR_NONE} (the component's preferred size decides).
 */
public class AnchorConstraint {

	public static final int ANCHOR_NONE = 0;
	public static final int ANCHOR_REL = 1;
	public static final int ANCHOR_ABS = 2;

	public int top, right, bottom, left;
	public int topType, rightType, bottomType, leftType;

	public AnchorConstraint(int top, int right, int bottom, int left, int topType, int rightType, int bottomType, int leftType) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
		this.topType = topType;
		this.rightType = rightType;
		this.bottomType = bottomType;
		this.leftType = leftType;
	}
}
