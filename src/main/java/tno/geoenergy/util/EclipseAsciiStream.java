package tno.geoenergy.util;

import java.io.IOException;
import java.io.InputStream;

public class EclipseAsciiStream extends AsciiStream {

    private float floatinbuffer;

    private int howmanyleft = 0;

    private String commentType = "";

    public EclipseAsciiStream(InputStream in) {
        super(in);
    }

    public EclipseAsciiStream(InputStream in, int size) {
        super(in, size);
    }

    public void setCommentType(String comment) {
        commentType = comment;
    }

    // reads the next string; if it equals skiptag, the position is moved back
    // along the length of skiptag and an empty string is returned
    public synchronized String readStringExclude(String skiptag) throws IOException {
        String s = readString();
        if (s.equals(skiptag)) {
            for (int i = 0; i < skiptag.length(); i++)
                pos--;
            return "";
        } else {
            return s;
        }
    }

    protected int doSkipCommentLine() throws IOException {
        boolean ma = moreAvailable();
        int read = -1;
        pos = markpos;
        if (ma) {
            // check wheter this part of stream equals the commentType
            // if yes -> progress pos pointer to starting point of next row
            int length = commentType.length();
            int i;
            for (i = 0; i < length && (ma = moreAvailable())
                    && commentType.charAt(i) == buf[pos++];)
                i++;
            if (i == length) {
                // skip to the end of the comment line
                while (ma && (read = buf[pos++]) != '\n' && read != '\r') {
                    ma = moreAvailable();
                }
            } else {
                // reset pointer to the original position for further checks
                pos = markpos;
                read = -1;
            }
        }
        return read;
    }

    protected int doReadNonSkipCharacter(int skipChars) throws IOException {
        int read = super.doReadNonSkipCharacter(skipChars);
        if (read != -1) {
            int newread = doSkipCommentLine();
            if (newread != -1)
                read = doReadNonSkipCharacter(skipChars);
        }
        return read;
    }

    public float readFloat() {
        if (howmanyleft > 0) {
            howmanyleft--;
            return floatinbuffer;
        }
        try {
            String tokens = super.readString();
            // unfold if needed
            int iasterisk = tokens.indexOf("*");
            if (iasterisk < 0) {
                return Float.parseFloat(tokens);
            } else {
                String before = tokens.substring(0, iasterisk);
                howmanyleft = Integer.parseInt(before) - 1;
                String after = tokens.substring(iasterisk + 1, tokens.length());
                floatinbuffer = Float.parseFloat(after);
                return floatinbuffer;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (float) 123456.0;

    }

}
