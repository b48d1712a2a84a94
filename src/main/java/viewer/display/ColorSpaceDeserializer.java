package viewer.display;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;

/**
 * Reads an ICC colour space written by {@link ColorSpaceSerializer} (the base64 data of its ICC profile).
 */
public class ColorSpaceDeserializer extends StdDeserializer<ICC_ColorSpace>
{
	public ColorSpaceDeserializer()
	{
		super(ICC_ColorSpace.class);
	}

	@Override
	public ICC_ColorSpace deserialize(JsonParser parser, DeserializationContext context) throws IOException
	{
		byte[] data = parser.getBinaryValue();
		try
		{
			return new ICC_ColorSpace(ICC_Profile.getInstance(data));
		}
		catch (IllegalArgumentException e)
		{
			throw new IOException("Invalid ICC profile data", e);
		}
	}
}
