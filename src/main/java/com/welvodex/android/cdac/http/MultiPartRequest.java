package com.welvodex.android.cdac.http;

import android.text.TextUtils;

import com.welvodex.android.cdac.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * A POST request with a multipart/form-data body. Parts are written straight to the output stream
 * in the order they are added.
 */
public class MultiPartRequest extends HttpRequest {
	// ==========
	// CONSTANTS
	// ==========
	/**
	 * CRLF
	 */
	private static final String CRLF = "\r\n";
  
	/**
	 * Content disposition header name
	 */
	private static final String CONTENT_DISPOSITION = "Content-Disposition";

	/**
	 * Multipart content type header value prefix
	 */
	private static final String CONTENT_TYPE_MULTIPART = "multipart/form-data; boundary=";

	// =======
	// locals
	// =======
	/**
	 * Boundary
	 */
	private String mBoundary = null;

	/**
	 * Flag for multipart output has been started
	 */
	private boolean isMultiPart = false;

	/**
	 * Flag for multipart end has been written.
	 */
	private boolean isFinalBoundaryWritten = false;
	
	// ============
	// constructor
	// ============
	/**
	 * Constructs a new HTTP POST request with the given URL
	 * 
	 * @param url
	 */
	public MultiPartRequest(String url) {
		super(url, HttpRequest.HttpMethod.POST);
	}

	// =======
	// Utils
	// =======
	/**
	 * Set boundary to specific string as private class variable.
	 * @param pBoundary
	 * @return MultiPartRequest
	 */
	public MultiPartRequest setBoundary(final String pBoundary) {
		mBoundary = pBoundary;
		return this;
	}
  
	/**
	 * Function for closing the output stream. To end the multipart the finalboundary must be written!
	 */
	@Override
	protected void closeOutput() {
		// only write the final boundary if we previously opened a multipart stream
		if (true == isMultiPart && true != isFinalBoundaryWritten) {
			// The closing delimiter carries a trailing "--". Without it the server cannot tell
			// where the multipart body ends.
			write(CRLF + "--" + mBoundary + "--" + CRLF);
			isFinalBoundaryWritten = true;
		}
		super.closeOutput();
	}
  
	/**
	 * Wrapper function to start rendering the actual multi part content.
	 * @throws IOException 
	 */
	protected void startPart() throws IOException {
		if (false == isMultiPart) {
			// changes the state so a boundary can be written before each part of the multipart content.
			isMultiPart = true;
			
			// generate a boundary for this request
			setBoundary("boundary-" + System.currentTimeMillis());
			
			// set Content-Type request headers
			requestHeader("Content-Type", CONTENT_TYPE_MULTIPART + mBoundary);
			
			// open the request output stream
			openOutput();
			
			// as soon as the stream is open we can start writing our first boundary
			write("--" + mBoundary + CRLF);
		} else {
			// as soon as the previous MultiPart state is true we can write our boundary enclosed with CRLFs
			write(CRLF + "--" + mBoundary + CRLF);
		}
	}
  
	/**
	 * Proxy for the start part, writes headers
	 * @param pName
	 * @return MultiPartRequest
	 */
	protected MultiPartRequest writePartHeaders(String pName) {
		return writePartHeaders(pName, null, null);
	}
	
	/**
	 * Write headers for content to stream, the content is expected to begin directly after the headers.
	 * To write the complete part, please use multiPart();
	 * @param pName
	 * @param pFileName
	 * @param pType
	 * @return MultiPartRequest
	 */
	protected MultiPartRequest writePartHeaders(String pName, String pFileName, String pType) {
		// write the content-disposition header
		// check if filename is set
		String cdHeaderValue = "form-data; name=\"" + pName + "\"";
		// An empty filename gives no filename attribute, so the part is a plain field.
		if (false == TextUtils.isEmpty(pFileName)) {
			cdHeaderValue = cdHeaderValue + "; filename=\"" + pFileName + "\"";
		}
		write(CONTENT_DISPOSITION + ": " + cdHeaderValue + CRLF);
    
		// check if mimetype is defined
		if (false == TextUtils.isEmpty(pType)) {
			write("Content-Type" + ": " + pType + CRLF);
		}
		
		// write Content seperator so the stream can be opened
		return write(CRLF);
	}
  
	/**
	 * Write a value part to the stream, use this function to register field values.
	 * @param pName
	 * @param pValue
	 * @return MultiPartRequest
	 * @throws HttpRequestException
	 */
	public MultiPartRequest multiPart(String pName, String pValue) throws HttpRequestException {
		return multiPart(pName, pValue, null);
	}
	
	/**
	 * Write a value part to the stream, use this function to register field values.
	 * @param pName
	 * @param pValue
	 * @param pType
	 * @return MultiPartRequest
	 * @throws HttpRequestException
	 */
	public MultiPartRequest multiPart(String pName, String pValue, String pType) throws HttpRequestException {
		try {
			startPart();
			writePartHeaders(pName, null, pType);
			return write(pValue);
		} catch (IOException e) {
			throw new HttpRequestException(e);
		}
	}
	
	/**
	 * Write the file part to the stream, proxy for {@link #multiPart(String, File, String, String)}.
	 * @param pName
	 * @param pFile
	 * @return MultiPartRequest
	 * @throws HttpRequestException
	 */
	public MultiPartRequest multiPart(String pName, File pFile) throws HttpRequestException {
		// guessContentTypeFromName may return null, in which case no Content-Type header is
		// written for the part.
		return multiPart(pName, pFile, URLConnection.guessContentTypeFromName(pFile.getName()), pFile.getName());
	}
  
  /**
   * Write the file part to the stream, define the mimetype and filename youself, or let the class determine it. THIS IS OPTIONAL 
   * @param pName
   * @param pFile
   * @param pType
   * @param pFileName
   * @return MultiPartRequest
   * @throws HttpRequestException
   */
  public MultiPartRequest multiPart(String pName, File pFile, String pType, String pFileName) throws HttpRequestException {
	  BufferedInputStream is = null;
      try {
		is = new BufferedInputStream(new FileInputStream(pFile));
	  // Closed in the finally block after the stream has been fully written.
	  return multiPart(pName, is, pType, pFileName);
      } catch (FileNotFoundException e) {
    	  throw new HttpRequestException(e);
      } finally {
    	  IOUtils.closeSilently(is);
      }
  }
  
  /**
   * Write the stream to a file part. 
   * @param pName
   * @param pIn
   * @param pType
   * @param pFileName
   * @return MultiPartRequest
   * @throws HttpRequestException
   */
  public MultiPartRequest multiPart(String pName, InputStream pIn, String pType, String pFileName) throws HttpRequestException {
	  try {
		startPart();
		writePartHeaders(pName, pFileName, pType);
	    return write(pIn);
	  } catch (IOException e) {
		  throw new HttpRequestException(e);
	  }
  }
  
  // write helpers returning this request for chaining.
  public MultiPartRequest write(final String pValue) throws HttpRequestException {
	  InputStream in = null;
	  try {
		  in = new ByteArrayInputStream(pValue.getBytes());
		  return write(in);
	  } finally {
		  IOUtils.closeSilently(in);
	  }
  }
  
  public MultiPartRequest write(final InputStream pIn) throws HttpRequestException {
	  writeBody(pIn);
	  return this;
  }
}
