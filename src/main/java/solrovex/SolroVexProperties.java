/*
 * Holds default aquifer constants. setProperties copies porosity, rock density, rock heat capacity
 * and salinity into the shared property defaults, while the temperature tool reads ZTOP, H, PERM
 * and VISCOSITY directly.
 */
package solrovex;

import properties.AquiferProperties;

import tno.geoenergy.properties.PropertyFactory;

public class SolroVexProperties extends AquiferProperties {
	static double POROSITY = 0.01;
	static double ROCKDENS = 2700;
	static double ROCKHEATCAP = 1000;
	static double WATERSAL = 70000;
	static double VISCOSITY = 1.e-4;
	static double PERM = 1.e-12;
	static double ZTOP = 4000;
	static double H = 1000;
	static double ALFA = 0.01;
	
	/**
	 * Call this only after instantiateProperties, because it looks properties up by index.
	 */
	public static void setProperties(){
        PropertyFactory.getProperty(AquiferProperties.IPOROSITY).setDefaultValue(POROSITY);
        PropertyFactory.getProperty(AquiferProperties.IROCKDENSITY).setDefaultValue(ROCKDENS);
        PropertyFactory.getProperty(AquiferProperties.IROCKHEATCAPACITY).setDefaultValue(ROCKHEATCAP);
        PropertyFactory.getProperty(AquiferProperties.IWATERSALINITY).setDefaultValue(WATERSAL);
		
	}
}
