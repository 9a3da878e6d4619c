/*
 * Adds the advanced tab's rows through the parent's build hook, so the parent's rebuild, fill and
 * save steps handle these rows unchanged; the subsidence rows are added only when the project is
 * not 3D.
 */
package quamevan.gui;

import properties.AquiferProperties;

/**
 * The "Advanced Settings" tab: the model boundary, the temperature integration, the grid output
 * and (2D) the subsidence calculation.
 */
public class InputPanelAdvanced extends InputPanelAquifer {

	/**
	 * Option labels for the combo rows; the same list serves every yes/no combo.
	 */
	static final String[] NOYES = { "no", "yes" };
	static final String[] GRIDFORMATS = { "SURFER (.grd)", "ARC (.asc)", "ZYCOR (.dat)" };

	public InputPanelAdvanced(AquiferDialog owner) {
		super(owner);
	}

	/**
	 * The parent's build is not called, so this tab holds only these rows and none of the aquifer
	 * rows.
	 */
	@Override
	protected void build(boolean is3D) {
		section("Boundary");
		combo(AquiferProperties.INOFLOWBOUNDARY, NOYES);
		field(AquiferProperties.IBOUNDARYLMULT);
		section("Calculation");
		field(AquiferProperties.IINTEGRATIONTOLERANCE);
		field(AquiferProperties.IROCKCOMPACTION);
		section("Output");
		combo(AquiferProperties.IGRIDFORMAT, GRIDFORMATS);
		if (!is3D) {
			section("Subsidence");
			combo(AquiferProperties.ICALCSUBSIDENCE, NOYES);
			field(AquiferProperties.ISUBSIDENCELOD);
			field(AquiferProperties.IROCKYOUNGSMODULUS);
			field(AquiferProperties.IROCKPOISSONSRATIO);
			field(AquiferProperties.IROCKTHERMALCOMPACTION);
		}
	}
}
