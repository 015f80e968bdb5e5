/*
 * Holds one entry of an offline work queue: the page it concerns, its backend, its order, its
 * retry count, its transaction flag and its outcome. The integer type picks a display suffix in
 * getTypeText. Types 1 (user upload) and 8 (send state) switch getTag to the upload tag and
 * getPriority to 10 instead of 1. Equality and hashing use page name, page id and backend order,
 * except that an upload-type item that is not a transaction page never equals anything, itself
 * included.
 */
package com.dalverix.android.sap.materials;

@SuppressWarnings( "FeatureEnvy" )
public class DataServiceOfflineQueueItem
{
	/**
	 * Marker annotation for the TYPE_ values; it declares no members and does not restrict which
	 * ints are accepted.
	 */
	public @interface Type
	{
	}

	/**
	 * Item kinds kept in type. Only 1 and 8 count as uploads in getTag, getPriority and equals;
	 * every other value, including ones outside 0 to 8, is treated as a download.
	 */
	public static final int TYPE_FOREGROUND = 0;
	public static final int TYPE_BACKGROUND_QUEUE_USER = 1;
	public static final int TYPE_BACKGROUND_QUEUE_LOAD = 2;
	public static final int TYPE_BACKGROUND_QUEUE_RELOAD = 3;
	public static final int TYPE_BACKGROUND_QUEUE_CHILD = 4;
	public static final int TYPE_BACKGROUND_QUEUE_BUTTON_CHILD = 5;
	public static final int TYPE_BACKGROUND_QUEUE_CALENDAR = 6;
	public static final int TYPE_BACKGROUND_RELOAD_PAGE_VERSION = 7;
	public static final int TYPE_BACKGROUND_QUEUE_SEND_STATE = 8;

	public static final String TAG_DOWNLOAD = "download";
	public static final String TAG_UPLOAD = "upload";

	private String offlineId;
	private long timestamp;
	private @Type int type;
	private String pageName;
	private String pageId;
	/**
	 * Ordering value within a backend; the comparator sorts by it, and equals and hashCode include
	 * it.
	 */
	private int backendOrder;
	private int retryCount;

	private String userItemTitle;
	private String description;
	private String errorMessage;
	private boolean successfullyExecuted;

	private String transactionId;
	private boolean transactionPage;

	private String backendId;

	public String getOfflineId()
	{
		return offlineId;
	}

	public void setOfflineId( String offlineId )
	{
		this.offlineId = offlineId;
	}

	@Type
	public int getType()
	{
		return type;
	}

	public void setType( @Type int type )
	{
		this.type = type;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp( long timestamp )
	{
		this.timestamp = timestamp;
	}

	public String getPageName()
	{
		return pageName;
	}

	public void setPageName( String pageName )
	{
		this.pageName = pageName;
	}

	public String getPageId()
	{
		return pageId;
	}

	public void setPageId( String pageId )
	{
		this.pageId = pageId;
	}

	public String getUserItemTitle()
	{
		return userItemTitle;
	}

	public void setUserItemTitle( String userItemTitle )
	{
		this.userItemTitle = userItemTitle;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage( String errorMessage )
	{
		this.errorMessage = errorMessage;
	}

	public boolean isSuccessfullyExecuted()
	{
		return successfullyExecuted;
	}

	public void setSuccessfullyExecuted( boolean successfullyExecuted )
	{
		this.successfullyExecuted = successfullyExecuted;
	}

	public String getTransactionId()
	{
		return transactionId;
	}

	public void setTransactionId( String transactionId )
	{
		this.transactionId = transactionId;
	}

	public boolean isTransactionPage()
	{
		return transactionPage;
	}

	public void setTransactionPage( boolean transactionPage )
	{
		this.transactionPage = transactionPage;
	}

	public String getBackendId()
	{
		return backendId;
	}

	public void setBackendId( String backendId )
	{
		this.backendId = backendId;
	}

	public int getBackendOrder()
	{
		return backendOrder;
	}

	public void setBackendOrder( int backendOrder )
	{
		this.backendOrder = backendOrder;
	}

	/**
	 * Returns a suffix that starts with a space and is never null; FOREGROUND and LOAD give the
	 * same text, and an unknown value gives the load-other text.
	 */
	public String getTypeText()
	{
		String typeText = null;
		switch( type ) {
			case TYPE_BACKGROUND_QUEUE_USER:
				typeText = " (upload page)";
				break;

			case TYPE_BACKGROUND_QUEUE_LOAD:
				typeText = " (load page)";
				break;

			case TYPE_BACKGROUND_QUEUE_RELOAD:
				typeText = " (reload page)";
				break;

			case TYPE_BACKGROUND_RELOAD_PAGE_VERSION:
				typeText = " (reload page version)";
				break;

			case TYPE_FOREGROUND:
				typeText = " (load page)";
				break;

			case TYPE_BACKGROUND_QUEUE_CHILD:
				typeText = " (load child page)";
				break;

			case TYPE_BACKGROUND_QUEUE_BUTTON_CHILD:
				typeText = " (load button child page)";
				break;

			case TYPE_BACKGROUND_QUEUE_CALENDAR:
				typeText = " (load calendar page)";
				break;

			case TYPE_BACKGROUND_QUEUE_SEND_STATE:
				typeText = " (Offline state update)";
				break;

			default:
				typeText = " (load other)";
				break;
		}

		return typeText;
	}

	/**
	 * Example: type 1 or 8 gives the upload tag, and type 2 gives the download tag.
	 */
	public String getTag()
	{
		String tag = TAG_DOWNLOAD;
		if( type == TYPE_BACKGROUND_QUEUE_USER || type == TYPE_BACKGROUND_QUEUE_SEND_STATE ) {
			tag = TAG_UPLOAD;
		}

		return tag;
	}

	/**
	 * Uses the same test as getTag, so an item tagged upload always has priority 10 and every
	 * other item has 1.
	 */
	public int getPriority()
	{
		int prio = 1;
		if( type == TYPE_BACKGROUND_QUEUE_USER || type == TYPE_BACKGROUND_QUEUE_SEND_STATE ) {
			prio = 10;
		}

		return prio;
	}

	public int getRetryCount()
	{
		return retryCount;
	}

	public void setRetryCount( int retryCount )
	{
		this.retryCount = retryCount;
	}

	@Override
	@SuppressWarnings( "DefaultEqualsAndHashCode" )
	public boolean equals( Object o )
	{
		// Checked before the identity test, so an upload item with transactionPage false is
		// unequal even to itself; lookups that rely on equals, such as contains or remove(Object),
		// will not match it.
		if( (type == TYPE_BACKGROUND_QUEUE_USER || type == TYPE_BACKGROUND_QUEUE_SEND_STATE) && !transactionPage ) {
			return false;
		}
		if( this == o ) {
			return true;
		}
		if( o == null || getClass() != o.getClass() ) {
			return false;
		}

		DataServiceOfflineQueueItem that = (DataServiceOfflineQueueItem) o;

		if( backendOrder != that.backendOrder ) {
			return false;
		}
		// Null-safe: two null page names count as equal.
		if( pageName != null ? !pageName.equals( that.pageName ) : that.pageName != null ) {
			return false;
		}
		return !(pageId != null ? !pageId.equals( that.pageId ) : that.pageId != null);

	}

	/**
	 * Built from the same three fields as equals, so items that are equal get the same hash.
	 */
	@Override
	public int hashCode()
	{
		int result = pageName != null ? pageName.hashCode() : 0;
		result = 31 * result + (pageId != null ? pageId.hashCode() : 0);
		return 31 * result + backendOrder;
	}
}
