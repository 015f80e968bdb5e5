package com.dalverix.android.sap.materials;

/**
 * Holds icon names for each offline state. Every setter stores the name in lower case.
 */
public class OfflineStateIcons
{
	private String offlineStateIconUnread;
	private String offlineStateIconRead;
	private String offlineStateIconEdited;
	private String offlineStateIconUploadPending;
	private String offlineStateIconTransactionSaved;

	public String getOfflineStateIconUnread()
	{
		return offlineStateIconUnread;
	}

	public void setOfflineStateIconUnread( String offlineStateIconUnread )
	{
		// A null name is kept as null. toLowerCase uses the device's default locale. The same rule
		// holds for the setters below.
		this.offlineStateIconUnread = (offlineStateIconUnread != null ? offlineStateIconUnread.toLowerCase() : offlineStateIconUnread);
	}

	public String getOfflineStateIconRead()
	{
		return offlineStateIconRead;
	}

	public void setOfflineStateIconRead( String offlineStateIconRead )
	{
		this.offlineStateIconRead = (offlineStateIconRead != null ? offlineStateIconRead.toLowerCase() : offlineStateIconRead);
	}

	public String getOfflineStateIconEdited()
	{
		return offlineStateIconEdited;
	}

	public void setOfflineStateIconEdited( String offlineStateIconEdited )
	{
		this.offlineStateIconEdited = (offlineStateIconEdited != null ? offlineStateIconEdited.toLowerCase() : offlineStateIconEdited);
	}

	public String getOfflineStateIconUploadPending()
	{
		return offlineStateIconUploadPending;
	}

	public void setOfflineStateIconUploadPending( String offlineStateIconUploadPending )
	{
		this.offlineStateIconUploadPending = (offlineStateIconUploadPending != null ? offlineStateIconUploadPending.toLowerCase() : offlineStateIconUploadPending);
	}

	public String getOfflineStateIconTransactionSaved()
	{
		return offlineStateIconTransactionSaved;
	}

	public void setOfflineStateIconTransactionSaved( String offlineStateIconTransactionSaved )
	{
		this.offlineStateIconTransactionSaved = (offlineStateIconTransactionSaved != null ? offlineStateIconTransactionSaved.toLowerCase() : offlineStateIconTransactionSaved);
	}
}
