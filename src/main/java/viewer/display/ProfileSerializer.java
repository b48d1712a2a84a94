package viewer.display;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.awt.color.ICC_Profile;
import java.io.IOException;

/**
 * Writes an ICC profile as its base64 data.
 */
public class ProfileSerializer extends StdSerializer<ICC_Profile>
{
	public ProfileSerializer()
	{
		super(ICC_Profile.class);
	}

	@Override
	public void serialize(ICC_Profile value, JsonGenerator gen, SerializerProvider provider) throws IOException
	{
		gen.writeBinary(value.getData());
	}
}
