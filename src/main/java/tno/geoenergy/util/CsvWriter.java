/*
 * Writes the text of a StringBuffer to a file in three ways, each encoding with the platform
 * default charset and replacing any existing file. main builds a 50,000 by 1,000 grid of random
 * floats, writes it once untimed, then times write2 against write3.
 */
package tno.geoenergy.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.Random;

public class CsvWriter {

	public static void write(String fname, StringBuffer sb) {

		FileOutputStream StreamOut = null;

		File file = new File(fname);

		String Str = sb.toString();
		byte[] byteDataOut = Str.getBytes();

		try {
			// A path that cannot be opened is rethrown unchecked. Write and close failures are
			// only printed and never reach the caller.
			StreamOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}

		try {
			StreamOut.write(byteDataOut);
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			StreamOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void write2(String fname, StringBuffer sb) throws IOException {

		String Str = sb.toString();
		Files.write(Paths.get(fname), Str.getBytes());

	}

	public static void write3(String fname, StringBuffer sb) throws IOException {

		FileWriter fw = new FileWriter(fname);

		String Str = sb.toString();

		try {
			fw.write(Str);
		} finally {
			fw.close();
		}

	}

	public static void main(String args[]) throws IOException {
		final int MAXLINES = 50000;
		final int MAXCOLUMNS = 1000;
		final String SEP = ",";

		String path = "D:\\temp\\test.csv";
		String path2 = "D:\\temp\\test2.csv";
		String path3 = "D:\\temp\\test3.csv";

		StringBuffer sb = new StringBuffer();

		Random ran = new Random();
		for (int line = 0; line < MAXLINES; line++) {
			for (int c = 0; c < MAXCOLUMNS; c++) {
				// Every value is followed by a comma, the last one in each row included.
				sb.append(ran.nextFloat() + SEP);
			}
			sb.append("\n");
		} // for

		// temp warmup
		write(path3, sb);

		// Two intervals are printed: msecstart to msecafter for write2, and msecafter to
		// msecafter2 for write3.
		Date dNow = new Date();
		long msecstart = dNow.getTime();
		write2(path, sb);
		dNow = new Date();
		long msecafter = dNow.getTime();
		write3(path2, sb);
		dNow = new Date();
		long msecafter2 = dNow.getTime();
		dNow = new Date();
		long msecafter3 = dNow.getTime();
		System.out.println("total writing time (mseconds) :" + (msecafter - msecstart));
		System.out.println("total writing time (mseconds) :" + (msecafter2 - msecafter));

	}

}
