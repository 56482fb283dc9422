package com.td.taxi;

/**
 * This class represents an int triple.
 *
 */
public class IntTriple
{
	/**
	 * The fields are public, so they can also be changed without the setters.
	 */
	public int first;
	public int second;
	public int third;

	/**
	 * Constructor of the class. The three elements are initialized to 0.
	 */
	public IntTriple()
	{
		setFirst(0);
		setSecond(0);
		setThird(0);
	}
	
	/**
	 * Constructor of the class. Three elements of the triple are initialized.
	 */
	public IntTriple(int first, int second, int third)
	{
		setFirst(first);
		setSecond(second);
		setThird(third);
	}

	/**
	 * Method used to get the first element of the triple.
	 * @return First element
	 */
	public int getFirst() 
	{
		return first;
	}
	
	/**
	 * Method used to set the first element of the triple.
	 * @param element Element to set.
	 */
	public void setFirst(int element) 
	{
		this.first = element;
	}

	/**
	 * Method used to get the second element of the triple.
	 * @return Second element
	 */
	public int getSecond() 
	{
		return second;
	}
	
	/**
	 * Method used to set the second element of the triple.
	 * @param element Element to set.
	 */
	public void setSecond(int element) 
	{
		this.second = element;
	}

	/**
	 * Method used to get the third element of the triple.
	 * @return Third element
	 */
	public int getThird() 
	{
		return third;
	}
	
	/**
	 * Method used to set the third element of the triple.
	 * @param element Element to set.
	 */	
	public void setThird(int element) 
	{
		this.third = element;
	}	
}
