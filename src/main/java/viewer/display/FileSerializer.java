package viewer.display;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.File;
import java.io.IOException;

/**
 * Writes a file as its path.
 */
public class FileSerializer extends StdSerializer<File>
{
	public FileSerializer()
	{
		super(File.class);
	}

	@Override
	public void serialize(File value, JsonGenerator gen, SerializerProvider provider) throws IOException
	{
		gen.writeString(value.getPath());
	}
}
