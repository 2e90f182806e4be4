/*
 * Turns one incoming message into nine typed values and hands them to the listeners of
 * ChangeNotifier9. Each codec, given in the constructor, decodes its field from a single
 * CompressedInputStream built over the payload, so field order on the wire must match converter1
 * through converter9. After decoding, readFrom logs the values when isVerbose allows and fires;
 * getType reports the message type this handler serves.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.codec.io.CompressedInputStream;
import app.util.Logger;
import app.util.holder.ValueHolder;
import app.util.events.ChangeNotifier9;

import java.io.IOException;

import static app.protocol.thin.codec.Codecs.*;

class Read9Handler<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6, PrimType7, PrimType8, PrimType9> extends ChangeNotifier9<PrimType1, PrimType2, PrimType3, PrimType4, PrimType5, PrimType6, PrimType7, PrimType8, PrimType9> implements RequestHandler
{
	public Read9Handler(final Connection connection, final ThinMessageType type, final Codec<PrimType1> converter1, final Codec<PrimType2> converter2, final Codec<PrimType3> converter3, final Codec<PrimType4> converter4, final Codec<PrimType5> converter5, final Codec<PrimType6> converter6, final Codec<PrimType7> converter7, final Codec<PrimType8> converter8, final Codec<PrimType9> converter9)
	{
		this.connection = connection;
		this.type = type;
		this.converter1 = converter1;
		this.converter2 = converter2;
		this.converter3 = converter3;
		this.converter4 = converter4;
		this.converter5 = converter5;
		this.converter6 = converter6;
		this.converter7 = converter7;
		this.converter8 = converter8;
		this.converter9 = converter9;
		// getClass() gives the concrete class, so a subclass's log lines carry its own name rather
		// than Read9Handler.
		tag = getClass().getSimpleName();
	}

	@Override
	public void readFrom(final ThinMessage message)
	{
		// A fresh stream per message means no read position carries over between calls.
		final CompressedInputStream in = new CompressedInputStream(message.getPayload());

		final ValueHolder<PrimType1> holder1 = new ValueHolder<>();
		final ValueHolder<PrimType2> holder2 = new ValueHolder<>();
		final ValueHolder<PrimType3> holder3 = new ValueHolder<>();
		final ValueHolder<PrimType4> holder4 = new ValueHolder<>();
		final ValueHolder<PrimType5> holder5 = new ValueHolder<>();
		final ValueHolder<PrimType6> holder6 = new ValueHolder<>();
		final ValueHolder<PrimType7> holder7 = new ValueHolder<>();
		final ValueHolder<PrimType8> holder8 = new ValueHolder<>();
		final ValueHolder<PrimType9> holder9 = new ValueHolder<>();

		try
		{
			// Decoding short-circuits: if, say, converter4 returns false, converters 5 to 9 never
			// run, their holders stay as created, and the values are still fired, with "partial "
			// added to the log text.
			final boolean complete = converter1.decode(in, connection, holder1) &&
									 converter2.decode(in, connection, holder2) &&
									 converter3.decode(in, connection, holder3) &&
									 converter4.decode(in, connection, holder4) &&
									 converter5.decode(in, connection, holder5) &&
									 converter6.decode(in, connection, holder6) &&
									 converter7.decode(in, connection, holder7) &&
									 converter8.decode(in, connection, holder8) &&
									 converter9.decode(in, connection, holder9);

			if(isVerbose()) Logger.debug(
				tag,
				"Reading " +
				(complete ? "" : "partial ") +
				type +
				" -----[[ " +
				converter1.describe(holder1.get()) + ", " +
				converter2.describe(holder2.get()) + ", " +
				converter3.describe(holder3.get()) + ", " +
				converter4.describe(holder4.get()) + ", " +
				converter5.describe(holder5.get()) + ", " +
				converter6.describe(holder6.get()) + ", " +
				converter7.describe(holder7.get()) + ", " +
				converter8.describe(holder8.get()) + ", " +
				converter9.describe(holder9.get()) + " ]]-----");

			// Listeners get the values in field order, one argument per holder.
			fire(holder1.get(), holder2.get(), holder3.get(), holder4.get(), holder5.get(), holder6.get(), holder7.get(), holder8.get(), holder9.get());
		}
		catch(IOException e)
		{
			// When a codec throws IOException the handler logs a warning plus the exception and
			// returns without firing.
			Logger.warning(tag, "Reading " + type + " FAILED");
			Logger.logWarning(tag, e);
		}
	}

	@Override
	public ThinMessageType getType()
	{
		return type;
	}

	/**
	 * Defaults to true; an override returning false skips building the debug string, which calls
	 * describe on all nine holders.
	 */
	protected boolean isVerbose()
	{
		return true;
	}

	/**
	 * Protected, non-final state set once by the constructor and readable by subclasses.
	 */
	protected Connection connection;
	protected ThinMessageType type;
	protected Codec<PrimType1> converter1;
	protected Codec<PrimType2> converter2;
	protected Codec<PrimType3> converter3;
	protected Codec<PrimType4> converter4;
	protected Codec<PrimType5> converter5;
	protected Codec<PrimType6> converter6;
	protected Codec<PrimType7> converter7;
	protected Codec<PrimType8> converter8;
	protected Codec<PrimType9> converter9;
	protected String tag;
}
