package com.pellanex.xbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandIn;

/** Job 17: a link to a file is saved in the download folder (file:///c/); rules of naming and resuming. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest {
	static final File WEB = new File("stubs/web/files.example");

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.screen(BrowserContext.class);
		Phone.see("ВЫ в Go браузере!");
		Phone.key(Phone.SOFT_RIGHT, Phone.UP, Phone.UP, Phone.FIRE); // tip closed, search bar
		Phone.type("http://files.example/");
		Phone.see("report.txt");
	}

	/** Opens an address: the page view's URL prompt. */
	static void open(String url) throws Exception {
		Phone.key(Phone.POUND, '0');
		Phone.type(url);
	}

	static byte[] waitForFile(String name, int length) throws Exception {
		File f = new File(Phone.files, "c/" + name);
		Phone.waitFor(name, () -> f.length() == length && !new File(f.getPath() + ".cfg").exists());
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void a_savesALinkedFileUnderTheNameTheServerGives() throws Exception {
		Phone.key(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE); // "report.txt": /get, named by Content-Disposition
		Phone.see("Было добавлено в закачки");
		byte[] want = Files.readAllBytes(new File(WEB, "get").toPath());
		assertArrayEquals(want, waitForFile("report.txt", want.length));
		assertFalse(new File(Phone.files, "c/get").exists());
		open("http://files.example/get");
		Phone.see("Задача для скачивания уже"); // "... уже существует"
	}

	@Test
	public void b_aTakenNameGetsANumber() throws Exception {
		File mine = new File(Phone.files, "c/readme.txt");
		Files.write(mine.toPath(), "mine".getBytes());
		open("http://files.example/readme.txt");
		byte[] want = Files.readAllBytes(new File(WEB, "readme.txt").toPath());
		assertArrayEquals(want, waitForFile("readme(1).txt", want.length));
		assertArrayEquals("mine".getBytes(), Files.readAllBytes(mine.toPath()));
	}

	@Test
	public void c_resumesWhereTheSavedMetaSaysAndKeepsWhatWasThere() throws Exception {
		// A download of song.wav stopped after 1000 bytes (zeros here), as its .cfg tells.
		Files.write(new File(Phone.files, "c/song.wav").toPath(), new byte[1000]);
		Files.write(new File(Phone.files, "c/song.wav.cfg").toPath(), ("URL:http://files.example/song.wav\nRange:1\n"
				+ "TotalLength:1644\nSliceLen:102400\nSlice:\n0/1643/1000\n\n").getBytes());
		open("http://files.example/song.wav");
		byte[] got = waitForFile("song.wav", 1644);
		byte[] want = Files.readAllBytes(new File(WEB, "song.wav").toPath());
		assertArrayEquals(new byte[1000], Arrays.copyOf(got, 1000));
		assertTrue(Arrays.equals(Arrays.copyOfRange(want, 1000, 1644), Arrays.copyOfRange(got, 1000, 1644)));
	}

	@Test
	public void d_aFileThatCannotBeWrittenFailsTheDownload() throws Exception {
		// A stopped download of photo.jpg, as its .cfg tells, whose file cannot be written: a folder holds its name.
		new File(Phone.files, "c/photo.jpg").mkdir();
		Files.write(new File(Phone.files, "c/photo.jpg.cfg").toPath(), ("URL:http://files.example/photo.jpg\nRange:1\n"
				+ "TotalLength:769\nSliceLen:102400\nSlice:\n0/768/0\n\n").getBytes());
		open("http://files.example/photo.jpg");
		Phone.waitFor("the download's request", () -> Arrays.stream(StandIn.received.toArray())
				.filter("GET http://files.example/photo.jpg"::equals).count() >= 2); // the page proxy's, then the download's
		Phone.key(Phone.POUND, '6');
		Phone.screen(DownloadScreen.class);
		Phone.key(Phone.SOFT_RIGHT); // the tip
		Phone.see("Не удалось"); // in the task list, not finished
	}
}
