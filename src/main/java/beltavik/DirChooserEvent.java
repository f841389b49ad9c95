package beltavik;

import java.util.EventObject;

/**
 * Carries the directory chosen in a DirChooser; the constructor is protected, so it is created
 * within the package or by subclasses.
 */
public class DirChooserEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

    // Local data entities
    private String msDirectory = "";

    /**
     * DirChooserEvent constructor.
     *
     * @param source Object event source
     * @param sDirectory String selected directory
     */
    protected DirChooserEvent
    (
        Object source,
        String sDirectory
    )
    {
        super( source );
        msDirectory = sDirectory;
    }

    /**
     * Returns the path or directory that was selected in the DirChooser.
     *
     * @return String path of directory in DirChooser
     */
    public String getDirectory()
    {
        return msDirectory;
    }
}
