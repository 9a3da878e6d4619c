/*
 * Base for text writers that collect output in strBuff and push it to the file as bytes. The
 * expected order is: set filename, call openFileOutput, append text to strBuff, then call
 * closeFileOutput, which flushes the remaining text before closing.
 */
package tno.geoenergy.data.eclipsegrid;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import tno.geoenergy.data.rosim.RosimData;

public class DeckWriter {
    protected FileOutputStream StreamOut = null;
    protected String filename = null;
    protected StringBuffer strBuff = null;
    /**
     * Line ends are always CR LF, whatever the platform.
     */
    public static final String NEXTLINE = "\r\n";
    protected static final String newL = NEXTLINE;

    protected void openFileOutput() {
        if (RosimData.consoleOutput) System.out.println("writing opm/grdecl file " + filename);
        try {StreamOut = new FileOutputStream(filename);}
        catch (IOException e) {throw new UncheckedIOException("Error opening output file: " + filename, e);}
            strBuff = new StringBuffer();
    }

    protected void closeFileOutput() {
        appendStringBuffer();
        try {StreamOut.close();}
        catch (IOException e) {
            e.printStackTrace();
            System.out.println(e);
        }
    }

    /**
     * Each call writes only the text added since the previous call, encoded with the platform
     * default charset, then starts an empty buffer. Write errors are only printed.
     */
    protected void appendStringBuffer() {
        String Str = strBuff.toString();
        byte[] byteDataOut = Str.getBytes();
        try {StreamOut.write(byteDataOut);}
        catch (IOException e) {System.out.println("Error writing to output file " + filename);}
        strBuff = new StringBuffer();
    }
}
