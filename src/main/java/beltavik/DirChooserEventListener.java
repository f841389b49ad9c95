package beltavik;

/**
 * Implemented by components that react when a directory is selected.
 */
public interface DirChooserEventListener
{
	/**
	 * DirectorySelected
	 * This event is raised when a path is selected in the DirChooser.
	 *
	 * @param event DirChooserEvent
	 */
	public void DirectorySelected
    (
        DirChooserEvent event
    );
}
