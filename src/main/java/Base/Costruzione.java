/*
 * Declares a class with no fields and a constructor that does nothing.
 */
package Base;

public class Costruzione {	

	public Costruzione() 
	{
	}

}
