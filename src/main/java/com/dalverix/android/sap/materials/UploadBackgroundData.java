/*
 * Holds the settings for one background upload: the origin page, the pages to reload, a
 * description, whether several items are sent, a user-facing item title, and whether the page
 * restarts. The constructor sets these six. The offline-state style, the offline-state character
 * and the source page name and id start null and are filled in through setters. restartPage has a
 * getter but no setter, so it is fixed once the object is constructed.
 */
package com.dalverix.android.sap.materials;

import java.util.List;

public class UploadBackgroundData
{
	private String originPage;
	/**
	 * Kept by reference, so later changes to the caller's list show up here; it is null if null
	 * was passed.
	 */
	private List<String> reloadPages;
	private String description;
	private boolean sendModeMultiple;
	private String userItemTitle;
	private boolean restartPage;
	/**
	 * These four fields are not constructor arguments and stay null until their setters are
	 * called.
	 */
	private String offlineStateStyleName;
	private String offlineStateCharacter;
	private String sourcePageName;
	private String sourcePageId;

	public UploadBackgroundData( String originPage, List<String> reloadPages, String description, boolean sendModeMultiple,
	                             String userItemTitle, boolean restartPage )
	{
		this.originPage = originPage;
		this.reloadPages = reloadPages;
		this.description = description;
		this.sendModeMultiple = sendModeMultiple;
		this.userItemTitle = userItemTitle;
		this.restartPage = restartPage;
	}

	public String getOriginPage()
	{
		return originPage;
	}

	public void setOriginPage( String originPage )
	{
		this.originPage = originPage;
	}

	public List<String> getReloadPages()
	{
		return reloadPages;
	}

	public void setReloadPages( List<String> reloadPages )
	{
		this.reloadPages = reloadPages;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public boolean isSendModeMultiple()
	{
		return sendModeMultiple;
	}

	public void setSendModeMultiple( boolean sendModeMultiple )
	{
		this.sendModeMultiple = sendModeMultiple;
	}

	public String getUserItemTitle()
	{
		return userItemTitle;
	}

	public void setUserItemTitle( String userItemTitle )
	{
		this.userItemTitle = userItemTitle;
	}

	public boolean isRestartPage()
	{
		return restartPage;
	}

	public String getOfflineStateStyleName()
	{
		return offlineStateStyleName;
	}

	public void setOfflineStateStyleName( String offlineStateStyleName )
	{
		this.offlineStateStyleName = offlineStateStyleName;
	}

	public String getOfflineStateCharacter()
	{
		return offlineStateCharacter;
	}

	public void setOfflineStateCharacter( String offlineStateCharacter )
	{
		this.offlineStateCharacter = offlineStateCharacter;
	}

	public String getSourcePageName()
	{
		return sourcePageName;
	}

	public void setSourcePageName( String sourcePageName )
	{
		this.sourcePageName = sourcePageName;
	}

	public String getSourcePageId()
	{
		return sourcePageId;
	}

	public void setSourcePageId( String sourcePageId )
	{
		this.sourcePageId = sourcePageId;
	}
}
