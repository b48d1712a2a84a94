package viewer.display;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.awt.color.ICC_Profile;
import java.io.IOException;

/**
 * Reads an ICC profile written by {@link ProfileSerializer} (its base64 data).
 */
public class ProfileDeserializer extends StdDeserializer<ICC_Profile>
{
	public ProfileDeserializer()
	{
		super(ICC_Profile.class);
	}

	@Override
	public ICC_Profile deserialize(JsonParser parser, DeserializationContext context) throws IOException
	{
		byte[] data = parser.getBinaryValue();
		try
		{
			return ICC_Profile.getInstance(data);
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException("Invalid ICC profile data", e);
		}
	}
}
