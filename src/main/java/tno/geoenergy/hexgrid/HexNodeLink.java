package tno.geoenergy.hexgrid;

import java.util.HashMap;

// a link from original hexgrid points to new hexgrid points otherwise mapped back to original hexgrid nodes
public class HexNodeLink extends HashMap<HexNode, HexNode> {
}
