package viewer.display;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DirectoryScannerTest
{
	@Test
	void directorySizeAddsTheFilesOfSubdirectories(@TempDir Path slide) throws Exception
	{
		Files.write(slide.resolve("index.dat"), new byte[10]);
		Files.write(Files.createDirectory(slide.resolve("level-0")).resolve("tile.jpg"), new byte[32]);
		assertEquals(42, DirectoryScanner.directorySize(slide.toFile()));
	}
}
