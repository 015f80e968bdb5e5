/*
 * Stores five offline-state icon names (unread, read, edited, upload pending and transaction
 * saved) and lowercases each one when it is set, so later comparisons by name all see one case.
 * Getters return the stored value unchanged.
 */
package com.dalverix.android.sap.materials;

import java.util.Locale;

public class OfflineStateIcons
{
	/**
	 * Values arrive only through the setters, so each one is either null or already lowercase.
	 */
	private String offlineStateIconUnread;
	private String offlineStateIconRead;
	private String offlineStateIconEdited;
	private String offlineStateIconUploadPending;
	private String offlineStateIconTransactionSaved;

	public String getOfflineStateIconUnread()
	{
		return offlineStateIconUnread;
	}

	/**
	 * Example: "ICON" is stored as "icon" even when the device's default locale is Turkish, where
	 * plain toLowerCase() would produce a dotless i.
	 */
	public void setOfflineStateIconUnread( String offlineStateIconUnread )
	{
		// A null name is kept as null. toLowerCase uses the root locale. The same rule
		// holds for the setters below.
		this.offlineStateIconUnread = (offlineStateIconUnread != null ? offlineStateIconUnread.toLowerCase( Locale.ROOT ) : offlineStateIconUnread);
	}

	public String getOfflineStateIconRead()
	{
		return offlineStateIconRead;
	}

	public void setOfflineStateIconRead( String offlineStateIconRead )
	{
		this.offlineStateIconRead = (offlineStateIconRead != null ? offlineStateIconRead.toLowerCase( Locale.ROOT ) : offlineStateIconRead);
	}

	public String getOfflineStateIconEdited()
	{
		return offlineStateIconEdited;
	}

	public void setOfflineStateIconEdited( String offlineStateIconEdited )
	{
		this.offlineStateIconEdited = (offlineStateIconEdited != null ? offlineStateIconEdited.toLowerCase( Locale.ROOT ) : offlineStateIconEdited);
	}

	public String getOfflineStateIconUploadPending()
	{
		return offlineStateIconUploadPending;
	}

	public void setOfflineStateIconUploadPending( String offlineStateIconUploadPending )
	{
		this.offlineStateIconUploadPending = (offlineStateIconUploadPending != null ? offlineStateIconUploadPending.toLowerCase( Locale.ROOT ) : offlineStateIconUploadPending);
	}

	public String getOfflineStateIconTransactionSaved()
	{
		return offlineStateIconTransactionSaved;
	}

	public void setOfflineStateIconTransactionSaved( String offlineStateIconTransactionSaved )
	{
		this.offlineStateIconTransactionSaved = (offlineStateIconTransactionSaved != null ? offlineStateIconTransactionSaved.toLowerCase( Locale.ROOT ) : offlineStateIconTransactionSaved);
	}
}
