/*
 * Holds a ScreenFormat array as a ValueState. setByKey builds it by parsing a coded list string,
 * initOptions registers no options, and defaultValue begins with an empty array.
 */
package remote.sessionflags.values;

import app.environment.ValueState;
import app.thin.message.ScreenFormat;
import app.util.StringCodec;

import java.util.EnumSet;
import java.util.Vector;

public class NstvDepthsValues extends ValueState<ScreenFormat[]> {
	
	/**
	 * The value is a StringCodec list of integer codes, each turned into a ScreenFormat. A
	 * non-numeric entry throws NumberFormatException. Duplicates collapse in the EnumSet, and the
	 * array comes out in ScreenFormat declaration order, not input order.
	 */
	@Override
	public void setByKey(String value) {
		EnumSet<ScreenFormat> codecSet = EnumSet.noneOf(ScreenFormat.class);
		Vector<String> codecs = StringCodec.decodeList(value);
		
		for (String codec: codecs)
			codecSet.add(ScreenFormat.fromValue(Integer.parseInt(codec)));
		
		// Given a zero-length array, toArray allocates a new array sized to the set.
		this.setValue(codecSet.toArray(new ScreenFormat[0]));
	}

	@Override
	protected void initOptions() { }
	@Override
	protected ScreenFormat[] defaultValue() {
		return new ScreenFormat[] { };
	}
}
