package viewer.display;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.awt.color.ICC_ColorSpace;
import java.io.IOException;

/**
 * Writes an ICC colour space as the base64 data of its ICC profile.
 */
public class ColorSpaceSerializer extends StdSerializer<ICC_ColorSpace>
{
	public ColorSpaceSerializer()
	{
		super(ICC_ColorSpace.class);
	}

	@Override
	public void serialize(ICC_ColorSpace value, JsonGenerator gen, SerializerProvider provider) throws IOException
	{
		gen.writeBinary(value.getProfile().getData());
	}
}
