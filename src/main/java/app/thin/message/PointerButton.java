/*
 * Gives each pointer button its bit; toMask ORs them, e.g. {left, right} gives 1 | 4 = 5 and an
 * empty set gives 0.
 */
package app.thin.message;

import java.util.EnumSet;

/** Pointer buttons, each one bit of the button mask (left 1, right 4). */
public enum PointerButton
{
	thinButtonLeft(1),
	thinButtonRight(4);

	private final int mask;

	PointerButton(int mask)
	{
		this.mask = mask;
	}

	public static int toMask(EnumSet<PointerButton> buttons)
	{
		int mask = 0;
		for (PointerButton button : buttons)
		{
			mask |= button.mask;
		}
		return mask;
	}
}
