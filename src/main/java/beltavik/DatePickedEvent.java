package beltavik;

import java.util.Date;
import java.util.EventObject;

/**
 * Carries the date chosen in a date picker to its listeners; the date may be null.
 */
public class DatePickedEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	// Local data entities
	private Date moDate = null;
	
	/**
	 * DatePickedEvent constructor.
	 * 
	 * @param source Object event source
	 * @param oDate Date
	 */
	public DatePickedEvent(Object source, Date oDate)
	{
		super(source);
		moDate = oDate;
	}
	
	/**
	 * Returns the date that was picked
	 * 
	 * @return Date date selected
	 */
	public Date getDate()
	{
		return moDate;
	}
	
}
