/*
 * Reads pointer image change messages: two atom ids first, then, when the payload has more bytes,
 * a pair of variable-length ints and a reply frame. readFrom overrides the DualFieldMessage read
 * so the optional tail can be handled, firing the four-value pointerImageCache notifier before the
 * inherited two-value one. Debug logging is off here because isLoggingEnabled returns false.
 */
package app.protocol.thin.codec;

import app.thin.message.Connection;
import app.thin.message.ThinMessage;
import app.thin.message.ThinMessageType;
import app.thin.frames.ReplyFrame;
import app.codec.io.CompressedInputStream;
import app.codec.tuple.Pair;
import app.util.ByteArray;
import app.util.Logger;
import app.util.holder.ValueHolder;
import app.util.events.ChangeNotifier4;

import java.io.IOException;

import static app.protocol.thin.codec.Codecs.*;

public class ScreenPointerImageChangedRequest extends DualFieldMessage<ByteArray, ByteArray>
{
	public ScreenPointerImageChangedRequest(final Connection connection)
	{
		super(connection, ThinMessageType.thinScreenPointerImageChanged, atomCodec, atomCodec);
	}

	@Override
	protected boolean isLoggingEnabled()
	{
		return false;
	}

	@Override
	public void readFrom(final ThinMessage message)
	{
		final CompressedInputStream in = new CompressedInputStream(message.getPayload());
		// The pair codec is built anew on each call from two variable-int codecs.
		final Codec<Pair<Integer, Integer>> pairCodec = new Tuple2Type<>(variableIntCodec, variableIntCodec);
		final ValueHolder<ByteArray> atomHolder1 = new ValueHolder<>();
		final ValueHolder<ByteArray> atomholder2 = new ValueHolder<>();
		final ValueHolder<Pair<Integer, Integer>> pairHolder = new ValueHolder<>();
		final ValueHolder<ReplyFrame> replyFrameHolder = new ValueHolder<>();

		try
		{
			// The boolean results of these two decodes are not checked; only a thrown IOException
			// stops the read.
			c1.decode(in, connection, atomHolder1);
			c2.decode(in, connection, atomholder2);

			// The pair and frame follow only when bytes remain after the two ids
			boolean hasPointerData = in.available() > 0;
			if(hasPointerData)
			{
				pairCodec.decode(in, connection, pairHolder);
				replyFrameCodec.decode(in, connection, replyFrameHolder);
			}

			// The same flag decides which notifiers fire: with a tail, pointerImageCache listeners
			// run first, then the plain two-id listeners; without one, only the latter.
			if(hasPointerData)
			{
				if(isLoggingEnabled()) Logger.debug(logTag,"Reading " + messageType.toString() + " -----[[ " + 
													c1.describe(atomHolder1.get()) + ", " +
													c2.describe(atomholder2.get()) + ", " +
													pairCodec.describe(pairHolder.get()) + ", " +
													replyFrameCodec.describe(replyFrameHolder.get()) +" ]]-----");
				pointerImageCache.fire(atomHolder1.get(), atomholder2.get(), pairHolder.get(), replyFrameHolder.get());
				fire(atomHolder1.get(), atomholder2.get());
			}
			else
			{
				if(isLoggingEnabled()) Logger.debug(logTag,"Reading " + messageType.toString() + " -----[[ " +
													   c1.describe(atomHolder1.get()) + ", " +
													   c2.describe(atomholder2.get()) +" ]]-----");
				fire(atomHolder1.get(), atomholder2.get());
			}
		}
		catch(IOException e)
		{
			// An IOException, for example from a tail too short for the pair or frame, is logged
			// here, and since it is thrown before either fire call, neither notifier fires for
			// that message.
			Logger.warning(logTag, "Reading " + messageType.toString() + " FAILED");
			Logger.logWarning(logTag, e);
		}
	}

	/**
	 * Public so callers can subscribe to the full four-value event.
	 */
	public ChangeNotifier4<ByteArray, ByteArray, Pair<Integer, Integer>, ReplyFrame> pointerImageCache = new ChangeNotifier4<>();
}
