package tno.geoenergy.data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ANSIColors {

    /**
     * ASCII message to start colored text block
     */
    public static final String PREFIX = ((char) 0x1B) + "";
    /**
     * Keys are codes without the leading escape character, which PREFIX supplies; values are color
     * names.
     */
    private static final HashMap<String, String> COLORS_MAP = new HashMap<String, String>();
    /**
     * ANSI color string corresponding to "black"
     */
    public static final String BLACK = "black";
    /**
     * ANSI color string corresponding to "red"
     */
    public static final String RED = "red";
    /**
     * ANSI color string corresponding to "green"
     */
    public static final String GREEN = "green";
    /**
     * ANSI color string corresponding to "yellow"
     */
    public static final String YELLOW = "yellow";
    /**
     * ANSI color string corresponding to "blue"
     */
    public static final String BLUE = "blue";
    /**
     * ANSI color string corresponding to "magenta"
     */
    public static final String MAGENTA = "magenta";
    /**
     * ANSI color string corresponding to "cyan"
     */
    public static final String CYAN = "cyan";
    /**
     * ANSI color string corresponding to "white"
     */
    public static final String WHITE = "white";
    /**
     * ANSI color string corresponding to "orange"
     */
    public static final String ORANGE = "orange";

    static {
        COLORS_MAP.put("[30;1m", "black");
        COLORS_MAP.put("[31;1m", "red");
        COLORS_MAP.put("[32;1m", "green");
        COLORS_MAP.put("[33;1m", "yellow");
        COLORS_MAP.put("[34;1m", "blue");
        COLORS_MAP.put("[35;1m", "magenta");
        COLORS_MAP.put("[36;1m", "cyan");
        COLORS_MAP.put("[37;1m", "white");
        COLORS_MAP.put("[48;10;255;165;0m", "orange");

        // The reset code also maps to "black", so two keys share that name.
        COLORS_MAP.put("[0m", "black");
    }

    /**
     * Get color name from given ANSI color code
     * @param colorCode ANSI color code
     * @return corresponding color
     */
    public static String getColor(String colorCode) {
        return COLORS_MAP.get(colorCode);
    }

    /**
     * Get ANSI color code from given string
     * @param color given color
     * @return corresponding ANSI color code
     */
    public static String getColorCode(String color) {
        try {
            // Reverse lookup by linear scan; the first key in HashMap order, other than the reset
            // code, whose name equals the lowercased input is returned. An unknown name returns null
            // without a message.
            for (String s : COLORS_MAP.keySet()) {
                if (!s.equals("[0m") && COLORS_MAP.get(s).equals(color.toLowerCase())) {
                    return s;
                }
            }
        } catch (Exception e) {
            System.err.println("Color not found in ANSI colors: " + color);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get colors dictionary
     * @return a set of available colors
     */
    public static Set<String> getColors(){
        // Returns the codes, not the names, as the map's live key view, so removing from it
        // changes the map.
        return COLORS_MAP.keySet();
    }

    /**
     * Set color for the following text
     *
     * @param color used color
     * @return corresponding text ASCII code
     */
    public static String setTextColor(String color) {
        String code = getColorCode(color);
        return code == null ? "" : PREFIX + code + "\n";
    }
}
