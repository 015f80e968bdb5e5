/*
 * Carries the state of one file load: the backend and page it belongs to, the file description,
 * the callback to notify, a Base64Data buffer, a current offset and a canceled flag. Every field
 * is plain mutable storage. The constructor does not create the buffer, so it stays null until
 * setBase64Data is called.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.android.sap.materials.dataservices.DataServiceFile;
import com.dalverix.android.sap.services.callback.LoadDataServiceFileCallback;

public class FileLoadRequest
{
	private String backendId;
	private String pageName;
	private DataServiceFile dsFile;
	private LoadDataServiceFileCallback callback;
	/**
	 * Null after construction; code that appends chunks must set it first.
	 */
	private Base64Data base64Data;
	/**
	 * Starts at 0; this class never advances it, so callers update it through the setter as data
	 * arrives.
	 */
	private long currentOffset;
	private boolean canceled;

	public FileLoadRequest( String backendId, String pageName, DataServiceFile dsFile, LoadDataServiceFileCallback callback )
	{
		this.backendId = backendId;
		this.pageName = pageName;
		this.dsFile = dsFile;
		this.callback = callback;
	}

	public String getBackendId()
	{
		return backendId;
	}

	public void setBackendId( String backendId )
	{
		this.backendId = backendId;
	}

	public String getPageName()
	{
		return pageName;
	}

	public void setPageName( String pageName )
	{
		this.pageName = pageName;
	}

	public DataServiceFile getDsFile()
	{
		return dsFile;
	}

	public void setDsFile( DataServiceFile dsFile )
	{
		this.dsFile = dsFile;
	}

	public LoadDataServiceFileCallback getCallback()
	{
		return callback;
	}

	public void setCallback( LoadDataServiceFileCallback callback )
	{
		this.callback = callback;
	}

	public Base64Data getBase64Data()
	{
		return base64Data;
	}

	public void setBase64Data( Base64Data base64Data )
	{
		this.base64Data = base64Data;
	}

	public long getCurrentOffset()
	{
		return currentOffset;
	}

	public void setCurrentOffset( long currentOffset )
	{
		this.currentOffset = currentOffset;
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public void setCanceled( boolean canceled )
	{
		this.canceled = canceled;
	}
}
