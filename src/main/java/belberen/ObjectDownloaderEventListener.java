/*
 * Callbacks a listener implements to receive ObjectDownloaderEvent notices: termination together
 * with its LocalStatusItem, object and component status, reported exceptions and action-state
 * changes.
 */
package belberen;

import java.util.EventListener;

public interface ObjectDownloaderEventListener extends EventListener
{
    public void DownloadTerminated(ObjectDownloaderEvent event, LocalStatusItem item);
	public void ObjectStatusUpdated(ObjectDownloaderEvent event);
	public void ReportObjectException(ObjectDownloaderEvent event);
    public void ComponentStatusUpdated(ObjectDownloaderEvent event);
    public void ActionStateChanged(ObjectDownloaderEvent event);
}
