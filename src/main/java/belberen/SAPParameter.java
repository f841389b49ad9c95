package belberen;

/**
 * Element type of the header vectors DownloadClient hands to SAPConnection.getResponse.
 */
public class SAPParameter
{
}
