package viewer.display;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.File;
import java.io.IOException;

/**
 * Reads a file written by {@link FileSerializer} (its path).
 */
public class FileDeserializer extends StdDeserializer<File>
{
	public FileDeserializer()
	{
		super(File.class);
	}

	@Override
	public File deserialize(JsonParser parser, DeserializationContext context) throws IOException
	{
		return new File(parser.getValueAsString());
	}
}
