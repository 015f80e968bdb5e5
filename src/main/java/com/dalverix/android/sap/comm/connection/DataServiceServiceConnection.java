/*
 * Supplies ksoap2 with an HTTP connection whose response either comes back as a stream or, on any
 * status other than 200, is thrown as a KsoapIOException carrying URL, status, message, body and
 * headers. The constructor opens the HttpURLConnection. Callers then set the method and
 * properties, write the request through openOutputStream, and call openInputStream, which sends
 * the request and reads the status. When a BytesLoadedCallback is given, the whole body is read
 * into memory first so progress can be reported chunk by chunk.
 */
package com.dalverix.android.sap.comm.connection;

import com.dalverix.android.sap.comm.exception.KsoapIOException;
import com.dalverix.android.sap.logging.Logger;

import de.drarivel.sap.ws.callback.BytesLoadedCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.ksoap2.transport.ServiceConnection;

public class DataServiceServiceConnection implements ServiceConnection {

	private final String url;
	/**
	 * Created once in the constructor and not replaced anywhere in this class, so each instance
	 * serves a single request.
	 */
	private HttpURLConnection connection;
	
	private static final String LOG_TAG = "DataServiceServiceConnection";
	
	private BytesLoadedCallback bytesLoadedCallback;
	
	public DataServiceServiceConnection(String url, BytesLoadedCallback bytesLoadedCallback) throws IOException {
		this.url = url;
      	connection = (HttpURLConnection) new URL(url).openConnection();
      	// Redirect responses are not followed, so a 302 reaches openInputStream as a non-200 code
      	// and is thrown as a KsoapIOException.
      	connection.setInstanceFollowRedirects(false);
      	connection.setUseCaches(false);
      	connection.setDoOutput(true);
      	connection.setDoInput(true);
      	this.bytesLoadedCallback = bytesLoadedCallback;
	}
	
	/**
	 * HttpURLConnection connects by itself when the output stream or the response is first
	 * requested, so nothing is needed here.
	 */
	public void connect() throws IOException {
		// intentionally empty
	}

	public void disconnect() throws IOException {
		if (connection != null) {
			connection.disconnect();
		}
	}

	public InputStream getErrorStream() {
		return null;
	}

	public InputStream openInputStream() throws IOException {
		if (connection == null ) {
			throw new IOException("no connection");
		}
		
		/*
		 * Check the response code first; on any other code than 200 the
		 * response details are collected into a KsoapIOException, reading
		 * the body from the error stream if there is one.
		 */
		
		int responseCode = getResponseCode(connection);
		
	    if (responseCode != 200) {
	      	KsoapIOException io = new KsoapIOException();
	      	io.setUrl(connection.getURL().toExternalForm());
	      	System.out.println("url: " + connection.getURL());
	      	io.setHttpResponseCode(responseCode);
	      	System.out.println("response code: " + responseCode);
	      	String httpResponseMessage = getResponseMessage(connection);
	      	io.setHttpResponseMessage(httpResponseMessage);
	      	System.out.println("response message: " + httpResponseMessage);
	      
	      	// If the connection offers no error stream, the else branch reads the body from the
	      	// normal input stream instead, so the exception can still carry content.
	      	InputStream inputStream = connection.getErrorStream();
	      	
	      	if (inputStream != null) {
	      		String responseDump = "";	         
		 		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 		
		 		byte[] buffer = new byte[256];
		 		int read = 0;
		 		
		 		while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
		 			baos.write(buffer, 0, read);
		 		}
		 		
		 		baos.flush();
		 		buffer = baos.toByteArray();
		 		
		 		// Bytes are decoded with the platform default charset.
		 		responseDump = new String(buffer);
		 		io.setHtmlResponse(responseDump);
		 		System.out.println("response dump:\n" + responseDump);
	      	} else {
	      		inputStream = connection.getInputStream();
	      		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 		
		 		byte[] buffer = new byte[256];
		 		int read = 0;
		 		
		 		while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
		 			baos.write(buffer, 0, read);
		 		}
		 		
		 		baos.flush();
		 		buffer = baos.toByteArray();
		 		
		 		io.setHtmlResponse(new String(buffer));
	      	}
      	  	
      	  	// Headers are attached last, after the body has been read, so the exception holds the
      	  	// complete response.
      	  	io.setHttpHeaders(connection.getHeaderFields());
      	  	
      	  	throw io;
	    }
	    
	    // The body is buffered so the callback can report progress as data arrives. For example, a
	    // 600-byte body read in full 256-byte chunks reports 256, 256 and 88. Each report is the
	    // count of one read, so it is at most 256. Without a callback the live stream is returned
	    // unbuffered.
	    if (bytesLoadedCallback != null) {
	    	InputStream inputStream  = connection.getInputStream();
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		 		
		    byte[] buffer = new byte[256];
		    int read = 0;
		 		
		    while ((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
		    	bytesLoadedCallback.bytesLoaded(read);
		    	baos.write(buffer, 0, read);
		    }
		    
		    baos.flush();
		    // The network stream can be closed here because the caller only receives the in-memory
		    // copy.
		    inputStream.close();
		 		
		    buffer = baos.toByteArray();
		    
		    inputStream = new ByteArrayInputStream(buffer);
	    	return inputStream;
	    } else {
	    	return connection.getInputStream();
	    }
	}

    private int getResponseCode(HttpURLConnection connection) throws IOException {
    	/*
    	 * The IOException "Received authentication challenge is null" is
    	 * treated as a 401 response without WWW-Authenticate header.
    	 * On any other exception the response code is requested once more.
    	 */
    	try {
    		return connection.getResponseCode();
    	} catch (IOException e) {
    		if ("Received authentication challenge is null".equalsIgnoreCase(e.getMessage())) {
    			Logger.w(LOG_TAG, "received 401 response code without WWW-Authenticate header", e);
    			return 401;
    		} else {
    			Logger.e(LOG_TAG, "error getting response code, trying again", e);
    			// If this retry also fails, its IOException propagates to the caller of
    			// openInputStream.
    			return connection.getResponseCode();
    		}
    	}
    }
    
    private String getResponseMessage(HttpURLConnection connection) throws IOException {
    	/*
    	 * Same handling as in getResponseCode: return empty message if not received
    	 */
    	try {
    		return connection.getResponseMessage();
    	} catch (IOException e) {
    		if ("Received authentication challenge is null".equalsIgnoreCase(e.getMessage())) {
    			Logger.w(LOG_TAG, "no response message: received 401 response code without WWW-Authenticate header", e);
    			// In the 401 case the exception gets an empty message rather than null.
    			return "";
    		} else {
    			Logger.e(LOG_TAG, "error getting response message, trying again", e);
    			return connection.getResponseMessage();
    		}
    	}
    }

	/**
	 * The method and request properties must be set before this call, because getting the output
	 * stream starts the connection.
	 */
	public OutputStream openOutputStream() throws IOException {
		return connection.getOutputStream();
	}

    public void setRequestMethod(String method) throws IOException {
    	if (connection != null) {
    		connection.setRequestMethod(method);
    	}
    }
    
    public void setRequestProperty(String field, String value) throws IOException {
    	if (connection != null) {
    		connection.setRequestProperty(field, value);
    	}
    }
    
	public String getHeaderField(String headerName) {
		if (connection != null) {
			return connection.getHeaderField(headerName);
		}
		return null;
	}
	
	public Map<String, List<String>> getHeaderFields() {
		return connection.getHeaderFields();
	}

	public Map<String, List<String>> getRequestProperties() {
		return connection.getRequestProperties();
	}
}
