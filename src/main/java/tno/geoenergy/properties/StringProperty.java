/*
 * Holds a text-valued property: the base class receives a fixed numeric default of 0.0, and the
 * text default given at construction is kept as the input returned by getInput.
 */
package tno.geoenergy.properties;

public class StringProperty extends Property
{

	String input;

	public StringProperty(String name, String units, BaseModelGrid g, String defaultValue, boolean save)
	{
		super(name, units, g, 0.0, save);
		input=defaultValue;
	}

	@Override
	/*************************************************************
	 * return the input used for the grid
	 * @return
	 *************************************************************/
	public String getInput()
	{
		return input;
	}

	public void setInput(String input)
	{
		this.input = input;
	}
}
