/*
 * A device entry that also carries a label string, which ParticipantAdapter shows on a selected
 * row's button.
 */
package app.session.dialog;

import app.session.model.DeviceEntry;
import app.util.ByteArray;

public class LabeledEntry extends DeviceEntry
{
	private String label;

	public LabeledEntry(ByteArray id, String name, String label)
	{
		super(id, name);
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}
}
