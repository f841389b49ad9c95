package beltavik;

/**
 * Implemented by components that react when the user picks a date.
 */
public interface DatePickerEventListener
{
	/**
	 * This event is raised when the user has picked a date.
	 * 
	 * @param e DatePickedEvent
	 */
	public void DatePicked(DatePickedEvent e);
}
