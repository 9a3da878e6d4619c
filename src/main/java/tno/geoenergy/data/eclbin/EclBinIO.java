/*
 * Reads and writes binary keyword files into an EclBinKeywordContainer that groups each keyword by
 * file extension and report step. Each keyword is an 8-byte name, a value count and a 4-character
 * type, followed by its values in blocks that start and end with the same byte length. readEclFile
 * calls readKeyword until the static EOF flag is set, and assigns report steps from SEQNUM, SEQHDR
 * and MINISTEP keywords. writeEclFile writes the same layout back through writeKeyword.
 * readFullEgrid and the two converters build an EclipseGrid from the keywords and export it as
 * GRDECL, with optional faults, or as XYZ.
 */
package tno.geoenergy.data.eclbin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

import tno.geoenergy.data.eclipsegrid.EclipseGrid;
import tno.geoenergy.data.eclipsegrid.EclipseGridWriter;
import tno.geoenergy.data.eclipsegrid.faults.FaultFace;
import tno.geoenergy.staircase.FaultCorners;
import tno.geoenergy.staircase.FaultFacesCorner;
import tno.geoenergy.staircase.FindandSmoothFaults;
import tno.geoenergy.staircase.ProcessStairCaseCorners;
import tno.geoenergy.util.ByteBufferHelper;

/**
 * Holds only static members; the read path shares EOF and filesizebytes between readEclFile and
 * readKeyword, so one file is read at a time.
 */
public class EclBinIO {

	/*	Ecl-Bin file system structure

	Keywordname (8 chars)
	Keywordsize (long type 4 bytes)
	Keywordtype (4 chars)
	16  (long type 4 bytes)
		for i=1 -> size
		ReSize(chars)  (long type 4 bytes)
		Data (size of "ReSize"
		ReSize(chars)  (long type 4 bytes)
cont OR to next keyword
	*/

	// Blocksize to read
	public static final int HEADERNEXTLINE = 16;
	// Maximum buffersize
	public static final int MAXBUFFERVAlUELENGTH = 1000;

	// Byte length of Ecl data types
	public enum IOType {
		/**
		 * Each bytesize sets how many values a block holds: block length divided by bytesize, so
		 * an 8000-byte DOUB block gives 1000 values and a 4000-byte INTE block gives 1000 values.
		 */
		INTE(4), DOUB(8), LOGI(4), CHAR(8), REAL(4), MESS(0);

		/**
		 * Also used by writeKeyword to turn a value count into a block length.
		 */
		public int bytesize;

		IOType(int size) {
			bytesize = size;
		}
	}

	// Output to console
	public static boolean consoleOutput = false;

	/**
	 * Counts keywords whose name starts with XCON over every readKeyword call since class load; it
	 * is never reset and only appears in console output.
	 */
	public static int counter = 0;

	// End-Of-File Marker
	private static boolean EOF = false;
	/**
	 * readKeyword compares the buffer offset with this size to detect the end of file, so it
	 * depends on readEclFile having set it for the file being read.
	 */
	private static long filesizebytes = 0L;

	/**
	 * Integer.MAX_VALUE as the limit means the whole file is printed.
	 */
	public static void printFileToConsole(String filePath) throws IOException {
		printFileToConsole(filePath, Integer.MAX_VALUE);
	}

	/**
	 * Prints each byte as a character followed by a space; a line break follows bytes 0, 100, 200
	 * and so on, because the test runs after each byte and 0 % 100 is 0.
	 */
	public static void printFileToConsole(String filePath, int bytesToPrint) throws IOException {
		FileInputStream inputStream = null;
		FileChannel channel = null;
		File f = new File(filePath);
		inputStream = new FileInputStream(f);
		channel = inputStream.getChannel();
		ByteBufferHelper buffer = new ByteBufferHelper(channel);

		// The buffer is set up for reading before the first getByte.
		buffer.clearread();
		int itemsOnLine = 100;
		for (int i = 0; i < channel.size(); i++) {
			if (i >= bytesToPrint) break;
			System.out.print((char) buffer.getByte() + " ");
			if (i % itemsOnLine == 0) {
				System.out.println("");
			}
		}

		channel.close();
		inputStream.close();
	}

	/**
	 * Keywords before the first SEQNUM or SEQHDR go to report step 0; later ones go to the current
	 * step counted from those markers. The names of keywords in steps 0 and 1 are printed as a
	 * progress log.
	 */
	public static void readEclFile(File file, EclBinKeywordContainer eclKeywordContainer) throws IOException {
		EOF = false;	// set end-of-file marker false
		FileInputStream inputStream = null;
		FileChannel channel = null;
		System.out.print("Reading '" + file.getName() + "': ");

		inputStream = new FileInputStream(file);
		channel = inputStream.getChannel();
		// The upper-cased extension, such as UNRST, is the key that groups this file's keywords in
		// the container.
		String fileExtension = FilenameUtils.getExtension(file.getPath()).replaceAll(" ", "").toUpperCase();

		filesizebytes = file.length();

		ByteBufferHelper buffer = new ByteBufferHelper(channel);

		// read header
		buffer.clearread();
		// The file opens with a single 16; after that each readKeyword call also consumes the 16
		// that opens the next header, so this read happens only once per file.
		int headerInt = buffer.getInt();
		if (consoleOutput) System.out.println("skip header: " + headerInt);

		// read keywords
		if (consoleOutput) System.out.println("\nReading " + fileExtension + " size (bytes): " + filesizebytes + " keywords:");
		// Starts at -1 so that keywords before any sequence marker fall into the reportStep < 0
		// branch.
		int reportStep = -1;
		boolean newSeq = true;
		while (!EOF) {
			EclBinKeyword eclKeyword = readKeyword(buffer);

			// start of new sequence of keyword arrays
			if (eclKeyword.name.contains("SEQNUM") || eclKeyword.name.contains("SEQHDR")) {
				reportStep++;
				newSeq = true;
			}
			// start of new ministep
			if (eclKeyword.name.contains("MINISTEP")) {
				// The first MINISTEP after a SEQ marker shares that marker's step; each later one
				// opens a new step. For SEQHDR, MINISTEP, MINISTEP, MINISTEP the steps are 0, 0,
				// 1, 2.
				if (newSeq) {
					newSeq = false;			// we ignore ministep at start of the SEQ block
				} else {
					reportStep++;
				}
			}
			if (reportStep < 0) {
				eclKeywordContainer.addKeyword(eclKeyword, fileExtension, 0);	// initial keyword, report step 0
				System.out.print(eclKeyword.name.replaceAll(" ", "") + ",");    // key word certainly readable
			} else {
				// data keyword, specific report step
				eclKeywordContainer.addKeyword(eclKeyword, fileExtension, reportStep);

				// print name (log mechanism)
				if (reportStep < 2) { // we should log sequence 0 and 1 (initial load)
					System.out.print(eclKeyword.name.replaceAll(" ", "") + ",");    // key word certainly readable
				}
			}
		}

		System.out.println("");
		if (consoleOutput && (reportStep > -1)) System.out.println("number of sequences: " + (reportStep + 1));

		channel.close();
		inputStream.close();
	}

	/**
	 * Reads the header and its closing 16, then the data blocks until numOfValues values are read,
	 * then the 16 that opens the next header. It sets EOF when the offset equals the file size
	 * either after the header or after the data. Size mismatches are printed as warnings and
	 * reading goes on.
	 */
	public static EclBinKeyword readKeyword(ByteBufferHelper buffer) throws IOException {

		String keywordName = buffer.getStringBytes(8);
		if (keywordName.startsWith("XCON")) counter++;
		if (consoleOutput) System.out.println("\nkeywordname:" + keywordName + ", " + counter);
		int numOfValues = buffer.getInt();
		// The 4-byte type must match an IOType constant exactly; otherwise valueOf throws
		// IllegalArgumentException and the read stops.
		IOType eclFormat = IOType.valueOf(buffer.getStringBytes(4));
		// 16 is the header length, 8 name bytes plus 4 count bytes plus 4 type bytes, written
		// again after the header.
		int start_block = buffer.getInt();
		if (start_block != HEADERNEXTLINE)
			System.out.println("unexpected file reading -start- at position " + (buffer.getOffset()));

		EclBinKeyword eclKeyword = new EclBinKeyword(keywordName, eclFormat, numOfValues);

		// A keyword that ends the file right after its header keeps no values.
		if (filesizebytes == buffer.getOffset()) {
			// we have reached the end-of-file
			EOF = true;
		} else {
			int bufNum;
			int index = 0;
			int remNum = numOfValues;
			while (remNum > 0) {

				int bufferLength = buffer.getInt();
				// A block whose length is not a multiple of bytesize drops the remainder from
				// bufNum; the count check below only prints a warning.
				bufNum = bufferLength / eclFormat.bytesize;
				if (bufNum > MAXBUFFERVAlUELENGTH || bufNum < 1) {
					System.out.println("unexpected file reading -bufsize- at position " + (buffer.getOffset()));
				}

				for (int i = 0; i < bufNum; i++) {
					switch (eclFormat) {
						case INTE:
							eclKeyword.addValue(buffer.getInt(), 0, index);
							break;
						case LOGI:
							// Any non-zero int is read as true, which matches the -1 that
							// writeKeyword stores for true.
							eclKeyword.addValue(buffer.getInt() != 0, 0, index);
							break;
						case DOUB:
							eclKeyword.addValue(buffer.getDouble(), 0, index);
							break;
						case REAL:
							eclKeyword.addValue(buffer.getFloat(), 0, index);
							break;
						case CHAR:
							eclKeyword.addValue(buffer.getStringBytes(8), 0, index);
							break;
						case MESS:
							break;
					}
					index++;
				}
				// The trailing length must repeat the leading one; a mismatch shows the block
				// boundaries are misaligned.
				int bufferLength_end = buffer.getInt();
				if (bufferLength != bufferLength_end)
					System.out.println("unexpected file reading -buffsize end- at position " + (buffer.getOffset()));
				remNum -= bufNum;
			}

			// At the end of file there is no next header, so its opening 16 is not read.
			if (filesizebytes == buffer.getOffset()) {
				// we have reached the end-of-file
				EOF = true;
			} else {
				int endblock = buffer.getInt();
				if (endblock != HEADERNEXTLINE)
					System.out.println("unexpected file reading -end- at position " + (buffer.getOffset()));
			}
		}

		return eclKeyword;
	}

	/**
	 * Returns false, without creating the file, when the container has no keywords for this
	 * extension; otherwise writes all report steps and returns true.
	 */
	public static boolean writeEclFile(File file, EclBinKeywordContainer eclKeywordContainer) throws IOException {

		String fileExtension = FilenameUtils.getExtension(file.getPath()).replaceAll(" ", "").toUpperCase();
		// Only UNSMRY and UNRST hold several steps; the count is the number of stored MINISTEP or
		// SEQNUM entries, and every other extension, or a missing keyword, writes one step.
		int nrOfReportSteps = 1;

		// get the number of report steps to store
		switch (fileExtension) {
			case "UNSMRY": {
				EclBinKeyword unsmryKeyword = eclKeywordContainer.findKeyword("MINISTEP", "UNSMRY");
				if (unsmryKeyword != null) nrOfReportSteps = unsmryKeyword.valuesInteger.size();
				break;
			}
			case "UNRST": {
				EclBinKeyword seqnumKeyword = eclKeywordContainer.findKeyword("SEQNUM", "UNRST");
				if (seqnumKeyword != null) nrOfReportSteps = seqnumKeyword.valuesInteger.size();
				break;
			}
		}

		// stop if there are no keywords for the file extension
		List<EclBinKeyword> fileKeywordsList = eclKeywordContainer.getKeywords(fileExtension);
		// The same keyword list is written once per report step, in the same order every time.
		if (fileKeywordsList.size() == 0) return false;

		// write the file
		System.out.print("Writing '" + file.getName() + "': ");

		FileOutputStream outputStream = new FileOutputStream(file);
		FileChannel channel = outputStream.getChannel();
		ByteBufferHelper buffer = new ByteBufferHelper(channel);

		// Matches the single 16 that readEclFile skips at the start.
		buffer.putInt(HEADERNEXTLINE);   // preamble

		for (int reportStep = 0; reportStep < nrOfReportSteps; reportStep++) {

			// Position within this step's list, used to tell when the last keyword of the last
			// step is written.
			int counter = 0;
			for (EclBinKeyword eclKeyword : eclKeywordContainer.getKeywords(fileExtension)) {
				// print log (only first two sequences)
				if (reportStep < 2) System.out.print(eclKeyword.name.replaceAll(" ", "") + ",");
				// a keyword missing in later steps (SEQHDR between ministeps) is written with zeros
				eclKeyword.addReportStep(nrOfReportSteps - 1);
				writeKeyword(buffer, eclKeyword, reportStep);
				// Each keyword except the very last is followed by a 16 that opens the next
				// header, so the file ends right after the last data block, which is where
				// readKeyword sets EOF.
				counter++;
				// add a closing block unless job is finished
				if (!((reportStep == (nrOfReportSteps - 1)) && (counter == eclKeywordContainer.getKeywords(fileExtension).size()))) {
					buffer.putInt(HEADERNEXTLINE);
				}
			}
		}

		System.out.println();

		buffer.flipwrite();
		channel.close();
		outputStream.close();

		return true;
	}

	public static void writeKeyword(ByteBufferHelper buffer, EclBinKeyword eclKeyword) throws IOException {
		writeKeyword(buffer, eclKeyword, 0);
	}

	/**
	 * Writes the header, its closing 16, then the values of one report step in framed blocks; the
	 * caller writes the 16 that opens the next header.
	 */
	public static void writeKeyword(ByteBufferHelper buffer, EclBinKeyword eclKeyword, int reportStep) throws IOException {

		// keyword opening block
		buffer.putBytes(eclKeyword.name.getBytes());
		buffer.putInt(eclKeyword.numOfValues);
		buffer.putBytes(eclKeyword.format.toString().getBytes());
		buffer.putInt(HEADERNEXTLINE);

		int bufNum;
		int index = 0;
		int remNum = eclKeyword.numOfValues;
		int wsize = eclKeyword.format.bytesize;
		while (remNum > 0) {
			// The block is capped at 1000 values and then cut to what remains. For 2500 DOUB
			// values the lengths are 8000, 8000 and 4000 bytes, matching what readKeyword expects.
			// CHAR data comes in blocks of 105 strings, as the Eclipse format has it
			int maxValues = eclKeyword.format == IOType.CHAR ? 105 : MAXBUFFERVAlUELENGTH;
			// For 300 CHAR strings the blocks are 840, 840 and 720 bytes: the cap gives 105
			// strings of 8 bytes, and the last block is cut to the 90 that remain.
			int bufferLength = eclKeyword.numOfValues > maxValues ? wsize * maxValues : wsize * eclKeyword.numOfValues;
			bufNum = bufferLength / wsize;
			// Clips the last block to the values left, so bufNum never goes past remNum.
			bufferLength = bufNum > remNum ? remNum * wsize : bufferLength;
			bufNum = bufferLength / wsize;

			buffer.putInt(bufferLength);
			for (int i = 0; i < bufNum; i++) {
				switch (eclKeyword.format) {
					case INTE:
						try {
							buffer.putInt(eclKeyword.valuesInteger.get(reportStep)[index]);
						} catch (Exception e) {
							System.out.println(e.getMessage());
						}
						break;
					case LOGI:
						// True is stored as all bits set and false as zero.
						buffer.putInt(eclKeyword.valuesBoolean.get(reportStep)[index] ? 0xFFFFFFFF : 0x00000000);
						break;
					case DOUB:
						buffer.putDouble(eclKeyword.valuesDouble.get(reportStep)[index]);
						break;
					case REAL:
						buffer.putFloat(eclKeyword.valuesFloat.get(reportStep)[index]);
						break;
					case CHAR:
						// A missing string in a later report step falls back to the same index in
						// step 0.
						if (eclKeyword.valuesString.get(reportStep)[index] != null) {
							buffer.putBytes(eclKeyword.valuesString.get(reportStep)[index].getBytes());
						} else {
							buffer.putBytes(eclKeyword.valuesString.get(0)[index].getBytes());
						}
						break;
					case MESS:
						break;
				}
				index++;
			}
			buffer.putInt(bufferLength);
			remNum -= bufNum;
		}
	}

	/**
	 * Throws IOException when the EGRID file is missing; every other extension file that is absent
	 * is skipped.
	 */
	public static void readAllEclFiles(File egridFile, EclBinKeywordContainer eclKeywordContainer) throws IOException {

		// egrid file should exist
		if (!egridFile.exists()) {
			throw new IOException("File not found: " + egridFile.getPath());
		}

		// attempt to read emgre associated files (could be optional)
		String fileBasePath = egridFile.getPath().replace("EGRID", "");
		// The base path is the EGRID path with every occurrence of EGRID removed, so CASE.EGRID
		// gives CASE. and each extension is appended to that.
		for (String extension : EclBinKeywordContainer.EGRID_EXTENSIONS) {
			File file = new File(fileBasePath + extension);
			if (file.exists()) {
				readEclFile(file, eclKeywordContainer);
			}
		}
	}

	/**
	 * Writes each extension that shares the EGRID base path.
	 */
	public static void writeAllEclFiles(File egridFile, EclBinKeywordContainer eclKeywordContainer) throws IOException {

		// attempt to write emgre associated files (could be optional)
		String fileBasePath = egridFile.getPath().replace("EGRID", "");
		for (String extension : EclBinKeywordContainer.EGRID_EXTENSIONS) {
			File file = new File(fileBasePath + extension);
			// When the container has no keywords for an extension, an existing file of that name
			// is deleted so it does not stay next to the newly written set.
			if (!writeEclFile(file, eclKeywordContainer) && file.exists()) {
				file.delete();
			}
		}
	}

	public static void printAllKeywords(EclBinKeywordContainer eclKeywordContainer) {
		printAllKeywords(eclKeywordContainer, 1000, 100, 3, null);
	}

	/**
	 * Passing null for keywordsToPrint prints every keyword; otherwise names must equal the stored
	 * names exactly. maxKeywordsToPrint counts across all files, not per file.
	 */
	public static void printAllKeywords(EclBinKeywordContainer eclKeywordContainer, int maxKeywordsToPrint, int maxValuesToPrint, int maxReportStepsToPrint, List<String> keywordsToPrint) {

		int iKeyword = 0;
		int iFile = 0;

		System.out.println("\n\nPrint Keywords:");
		for (List<EclBinKeyword> eclFileKeywords : eclKeywordContainer.getAllKeywords()) {
			System.out.println("\n==========================================================================================  " +
					EclBinKeywordContainer.EGRID_EXTENSIONS[iFile] +
					"  ==========================================================================================");
			for (EclBinKeyword eclKeyword : eclFileKeywords) {
				// The file heading uses iFile as an index into EGRID_EXTENSIONS, so it relies on
				// getAllKeywords returning its lists in that order.
				if ((keywordsToPrint == null || keywordsToPrint.contains(eclKeyword.name)) && iKeyword < maxKeywordsToPrint) {
					System.out.println(eclKeyword.toString(maxValuesToPrint, maxReportStepsToPrint));
					iKeyword++;
				}
			}
			iFile++;
		}
	}


	/**
	 * Reads a grid file set, can append two report steps of well data for two wells, writes the
	 * result under the same name with _OUT added, and prints the keywords.
	 */
	private static void testIO() throws IOException {
		String inFileDirPath = "C:\\Users\\exampleuser\\Documents\\PROJECTS\\ROSIM\\";
		String inFile = "OUTPUT\\newProject.rosim\\newProject_STATIC_MODEL\\NEWPROJECT_STATIC_MODEL.EGRID";

		// Read ecl files specified in the following way: <fileBasePath>.EGRID, <fileBasePath>.INIT, <fileBasePath>.RESTART, ...
		EclBinKeywordContainer eclKeywordContainer = new EclBinKeywordContainer();

		boolean appendTimeSteps = false;
		readAllEclFiles(new File(inFileDirPath, inFile), eclKeywordContainer);

		if (appendTimeSteps) {
			// Seconds in a 365-day year: 365 × 24 × 3600 = 31,536,000.
			float fys = 365f * 24f * (60f * 60f);

			// append first time step
			eclKeywordContainer.appendTimeStepWithLastValues(LocalDate.of(2021, 1, 1));
			float[] flowRateWells = {150f, -250f};
			float[] presWells = {100f, 200f};
			float[] tempWells = {40f, 80f};
			eclKeywordContainer.setWellDataLastReportStep(flowRateWells, presWells, tempWells, fys);

			// append second time step
			eclKeywordContainer.appendTimeStepWithLastValues(LocalDate.of(2022, 1, 1));
			float[] flowRateWells2 = {-150f, 250f};
			float[] presWells2 = {400f, 600f};
			float[] tempWells2 = {100f, 150f};
			eclKeywordContainer.setWellDataLastReportStep(flowRateWells2, presWells2, tempWells2, fys);
		}

		// Replacing .EGRID with _OUT.EGRID gives a new base path, so none of the files that were
		// read are overwritten.
		writeAllEclFiles(new File(inFileDirPath, inFile.replace(".EGRID", "_OUT.EGRID")), eclKeywordContainer);

		// print keywords in memory (json-like format)
		List<String> keyWordsToPrintList = null;
		printAllKeywords(eclKeywordContainer, 1000, 500, 1, keyWordsToPrintList);

	}

	/**
	 * The EGRID file is read first and its absence throws; INIT and then UNRST are read only when
	 * present, all into one container.
	 */
	public static EclBinKeywordContainer readFullEgrid(String egrid_file_path) throws IOException {
		//read egrid + init + restart info

		File egrid_file = new File(egrid_file_path);
		File restart_file = new File(egrid_file_path.replace(".EGRID", ".UNRST"));

		File init_file = new File(egrid_file_path.replace(".EGRID", ".INIT"));

		EclBinKeywordContainer eclkeywords = new EclBinKeywordContainer();
		EclBinIO.readEclFile(egrid_file, eclkeywords);
		// The INIT and UNRST paths come from replacing .EGRID in the given path.
		if (init_file.exists()) {
			EclBinIO.readEclFile(init_file, eclkeywords);
		}
		if (restart_file.exists()) {
			EclBinIO.readEclFile(restart_file, eclkeywords);
		}
		return eclkeywords;
	}

	/**
	 * Builds the grid geometry first, then static and dynamic properties. With faults it writes
	 * three files: an _RI file with fault faces, a _FAULTS file, and the grid under the given
	 * name.
	 */
	public static void convertEgrid2GrdEcl(String egrid_file, String grdecl_file, boolean convert_delta, boolean include_faults, boolean smooth_stairstep, String[] staticKeywords, String[] dynamicKeywords) throws IOException {
		EclBinKeywordContainer eclkeywords = readFullEgrid(egrid_file);

		//create the GRID from the keywords
		EclipseGrid egr = new EclipseGrid();
		egr.readGeomFromEGRID(eclkeywords);
		egr.readPropertyFromEGRID(eclkeywords, staticKeywords);
		egr.readSequencePropertyFromEGRID(eclkeywords, dynamicKeywords, convert_delta);

		if (include_faults) {
			//faults          ;-- For full grid
			boolean LIMITFAULTSACTNUM = false;
			FindandSmoothFaults findfaults = new FindandSmoothFaults();
			findfaults.detectFaults(egr, LIMITFAULTSACTNUM);

			// Traversal state is cleared before findFault is called repeatedly; each call returns
			// one fault until it returns null.
			FaultFacesCorner.clearTraverse();
			ArrayList<FaultCorners> flist = new ArrayList<>();
			FaultCorners ff = FaultFacesCorner.findFault();
			if (ff != null)
				flist.add(ff);
			while (ff != null) {
				ff = FaultFacesCorner.findFault();
				if (ff != null) {
					flist.add(ff);
				}
			}

			// Output names come from replacing .GRDECL in the given path.
			String rigrdecl = grdecl_file.replace(".GRDECL", "_RI.GRDECL");
			String faults_grdecl = grdecl_file.replace(".GRDECL", "_FAULTS.GRDECL");

			// The fault faces are built from the fault list before any smoothing.
			ArrayList<FaultFace> fflist = FindandSmoothFaults.FaultCornersToFaces(flist, egr.nz);

			if (smooth_stairstep) {
				int icount = 0;
				final int MAXNODESINSEGMENT = 5;
				// Faults with more than one entry are split into segments using MAXNODESINSEGMENT
				// as the limit, and each segment is processed by constructing
				// ProcessStairCaseCorners on the shared grid.
				for (FaultCorners f : flist) {
					icount++;
					System.out.println("fault id :" + icount);
					if (f.size() > 1) {
						ArrayList<FaultCorners> fsplit = f.splitFault(MAXNODESINSEGMENT);
						for (FaultCorners fs : fsplit) {
							new ProcessStairCaseCorners(fs, egr); // process the Fault
						}

					}
				}
			}
			// Bulk volumes are computed after any smoothing and before any of the three files is
			// written.
			FindandSmoothFaults.calcBulkVolmes(egr);
			new EclipseGridWriter(rigrdecl, egr, 0, fflist);

			FindandSmoothFaults.writefaults(faults_grdecl, egr, flist);

			new EclipseGridWriter(grdecl_file, egr);
		} else {
			new EclipseGridWriter(grdecl_file, egr);  //saves an eclipse file
		}

		System.out.println("file converted");
	}


	/**
	 * Uses the same read and grid building as convertEgrid2GrdEcl with convert_delta false, then
	 * writes the chosen static and dynamic properties through saveXYZ.
	 */
	public static void export4diana(String egrid_file, String output_file, String[] staticKeywords, String[] dynamicKeywords) throws IOException {

		//create the GRID from the keywords
		boolean convert_delta = false;
		EclBinKeywordContainer eclkeywords = readFullEgrid(egrid_file);
		EclipseGrid egr = new EclipseGrid();
		egr.readGeomFromEGRID(eclkeywords);
		egr.readPropertyFromEGRID(eclkeywords, staticKeywords);
		egr.readSequencePropertyFromEGRID(eclkeywords, dynamicKeywords, convert_delta);
		egr.saveXYZ(output_file, staticKeywords, dynamicKeywords);
	}

	/**
	 * Runs the read, write and print round trip in testIO.
	 */
	public static void main(String[] args) throws IOException {
		testIO();
	}

}
