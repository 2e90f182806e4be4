/*
 * Maps named keys to the int keysym read with getValue; there is no lookup from a keysym back to a
 * constant.
 */
package app.thin.message;

/** X11 keysyms of the keys the app sends; XK_UNICODE plus a code point is that character. */
public enum KeySym
{
	XK_BackSpace(0xff08),
	XK_Tab(0xff09),
	XK_Return(0xff0d),
	XK_Escape(0xff1b),
	XK_Home(0xff50),
	XK_Left(0xff51),
	XK_Up(0xff52),
	XK_Right(0xff53),
	XK_Down(0xff54),
	XK_Page_Up(0xff55),
	XK_Page_Down(0xff56),
	XK_End(0xff57),
	XK_Insert(0xff63),
	XK_F1(0xffbe),
	XK_F2(0xffbf),
	XK_F3(0xffc0),
	XK_F4(0xffc1),
	XK_F5(0xffc2),
	XK_F6(0xffc3),
	XK_F7(0xffc4),
	XK_F8(0xffc5),
	XK_F9(0xffc6),
	XK_F10(0xffc7),
	XK_F11(0xffc8),
	XK_F12(0xffc9),
	XK_Control_L(0xffe3),
	XK_Alt_L(0xffe9),
	XK_Super_L(0xffeb),
	XK_Delete(0xffff),
	/**
	 * A character is sent as this base plus its code point, e.g. U+00E9 gives 0x10000E9.
	 */
	XK_UNICODE(0x1000000);

	private final int value;

	KeySym(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
