package tno.geoenergy.data;

import java.awt.Color;

/**
 * An object (a layer name or a Grid) with the colour it is drawn in.
 */
public class ColoredObject {

	public Object object;
	public Color color;

	public ColoredObject(Object object, Color color) {
		this.object = object;
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public Grid getGrid() {
		return (Grid) object;
	}
}
