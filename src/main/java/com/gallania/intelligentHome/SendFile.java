/*
 * Sends an HTTP request on a background thread and reports progress and the outcome to the wrapper
 * it was built with. Callers queue parts with the add methods, which append to a linked list from
 * mFirst to mLast, set any headers, then call send or sendRaw. On the worker thread Run first
 * sizes every part with BuildRawData, which also caches each part's header bytes, then declares
 * the total length and streams the parts with WriteRawData followed by a closing boundary.
 * readResponse reads the body and hands status, type, text and headers to onSendCompleted.
 */
package com.gallania.intelligentHome;

import android.content.res.AssetFileDescriptor;
import android.util.Base64;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SendFile implements Runnable
	{
	public static final int SUCCESS=0;
	public static final int CREATE_MESSAGE=1;
	public static final int OPEN_CONN=2;
	public static final int WRITE_DATA=3;
	public static final int READ_RESPONSE=4;
	private static final String NEWLINE;
	private static final String BOUNDARY_PREFIX;
	/**
	 * Decoded once in the static block; Run, addAsset and the constructor pick entries by index.
	 */
	private static final String[] strings;
	static
		{
		// Each encoded constant is XORed with this repeating key
		char[] key={40,84,7,69,50};
		String[] temp=new String[7];
		char[] string0="".toCharArray();
		for(int ix=0;ix<string0.length;++ix)
			string0[ix]^=key[ix%5];
		NEWLINE=(new String(string0)).intern();
		char[] string1Chars="".toCharArray();
		for(int ix=0;ix<string1Chars.length;++ix)
			string1Chars[ix]^=key[ix%5];
		BOUNDARY_PREFIX=(new String(string1Chars)).intern();
		char[] string2="".toCharArray();
		for(int ix=0;ix<string2.length;++ix)
			string2[ix]^=key[ix%5];
		temp[0]=(new String(string2)).intern();
		char[] string3_array="".toCharArray();
		for(int ix=0;ix<string3_array.length;++ix)
			string3_array[ix]^=key[ix%5];
		temp[1]=(new String(string3_array)).intern();
		char[] string4="".toCharArray();
		for(int ix=0;ix<string4.length;++ix)
			string4[ix]^=key[ix%5];
		temp[2]=(new String(string4)).intern();
		char[] string5_array="".toCharArray();
		for(int ix=0;ix<string5_array.length;++ix)
			string5_array[ix]^=key[ix%5];
		temp[3]=(new String(string5_array)).intern();
		char[] string6_array="".toCharArray();
		for(int ix=0;ix<string6_array.length;++ix)
			string6_array[ix]^=key[ix%5];
		temp[4]=(new String(string6_array)).intern();
		char[] string7_array="".toCharArray();
		for(int ix=0;ix<string7_array.length;++ix)
			string7_array[ix]^=key[ix%5];
		temp[5]=(new String(string7_array)).intern();
		char[] string8_array="".toCharArray();
		for(int ix=0;ix<string8_array.length;++ix)
			string8_array[ix]^=key[ix%5];
		temp[6]=(new String(string8_array)).intern();
		strings=temp;
		}
	private static final byte[] CRLF_BIN=new byte[]{0x0D,0x0A};
	private static final int TYPE_TEXT=0;
	private static final int TYPE_FILE=1;
	private static final int TYPE_ASSET=2;
	private static final int TYPE_BASE_64=3;
	/**
	 * Receives the progress and completion callbacks and supplies the assets for asset parts.
	 */
	private wrapper mWrapper;
	private Map<String,String> mHeaders=new Hashtable<String,String>();
	private String mUrl,mMethod,mBoundary;
	/**
	 * mContentLength is the body size fixed before writing starts; mContentSent grows with each
	 * onDataSent call.
	 */
	private int mContentSent,mContentLength;
	private long mLastProgressTime;
	/**
	 * When set by sendRaw, Run sends mRawText as the single body and ignores any queued parts.
	 */
	private boolean mRaw;
	private String mRawContentType,mRawText;
	public SendFile(wrapper wrapper,String url)
		{
		mWrapper=wrapper;
		mUrl=url;
		// Default method; only sendRaw replaces it.
		mMethod=strings[5];
		}
	public void send()
		{
		// The new thread reads the fields of this object, so parts and headers must be set before
		// this call.
		new Thread(this).start();
		}
	public void sendRaw(String method,String contentType,String text)
		{
		// Fields are assigned before send so the worker thread sees them.
		mRaw=true;
		mMethod=method;
		mRawContentType=contentType;
		mRawText=text;
		send();
		}
	public void setHeader(String name,String value)
		{
		// Hashtable rejects a null name or value with a NullPointerException.
		mHeaders.put(name,value);
		}
	public void addText(String headers,String text)
		{
		addElement(headers,text,TYPE_TEXT);
		}
	public void addFile(String headers,String fullPath)
		{
		addElement(headers,fullPath,TYPE_FILE);
		}
	public void addAsset(String headers,String path)
		{
		// Paths without a leading / get the asset prefix
		if(path!=null && path.charAt(0)!='/')
			path=strings[6]+path;
		addElement(headers,path,TYPE_ASSET);
		}
	public void addBase64(String headers,String base64Content)
		{
		addElement(headers,base64Content,TYPE_BASE_64);
		}
	
	public void run()
		{
		try
			{
			// Any exception from building, writing or reading is reported as a failure with status
			// 0 and the exception text as the response.
			Run();
			}
		catch(Exception e)
			{
			mWrapper.onSendCompleted(false,
				0,"",e.toString(),null);
			}
		}

	private void addElement(String headers,String text,int type)
		{
		Element element=new Element();
		element.headers=headers;
		element.type=type;
		element.text=text;
		element.next=null;
		// Appending at the tail keeps insertion order, which is the order the parts are sent.
		if(mFirst==null)
			{
			mFirst=element;
			}
		else
			{
			mLast.next=element;
			}
		mLast=element;
		}
	private void Run() throws Exception
		{
		URL url=new URL(mUrl);
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		conn.setRequestMethod(mMethod);
		conn.setDoOutput(true);
		// Custom headers go first, so the later setRequestProperty calls replace any same-named
		// entry.
		for(Map.Entry<String,String> entry:mHeaders.entrySet())
			conn.setRequestProperty(entry.getKey(),entry.getValue());
		if(!mRaw)
			{
			// Joining the object hash and the current time makes the boundary differ between
			// sends.
			mBoundary=strings[1]+hashCode()+System.currentTimeMillis();
			int contentLength=0;
			// This pass only measures, but it also fills element.raw, which the second pass
			// writes, so it must run before WriteRawData.
			Element walker=mFirst;
			while(walker!=null)
				{
				contentLength+=BuildRawData(walker);
				walker=walker.next;
				}
			byte[] finalBoundary=MakeFinalBoundary();
			contentLength+=finalBoundary.length;
			conn.setRequestProperty(strings[3],
				strings[4]+mBoundary);
			conn.setRequestProperty(strings[2],
				""+contentLength);
			OutputStream outputStream=conn.getOutputStream();
			// Example: parts of 150 and 1122 bytes plus a 40-byte final boundary give a declared
			// length of 1312.
			mContentLength=contentLength;
			mContentSent=0;
			mLastProgressTime=0;
			// mLastProgressTime is 0 here, so this call always produces an initial progress
			// callback.
			onDataSent(0);
			try
				{
				walker=mFirst;
				while(walker!=null)
					{
					WriteRawData(outputStream,walker);
					walker=walker.next;
					}
				outputStream.write(finalBoundary);
				}
			finally
				{
				if(outputStream!=null)
					outputStream.close();
				}
			}
		else
			{
			byte[] rawBytes=mRawText.getBytes(strings[0]);
			conn.setRequestProperty(strings[3],mRawContentType);
			conn.setRequestProperty(strings[2],
				""+rawBytes.length);
			// Only the raw path turns off redirect following; the multipart path keeps the
			// default.
			conn.setInstanceFollowRedirects(false);
			OutputStream outputStream=conn.getOutputStream();
			mContentLength=rawBytes.length;
			mContentSent=0;
			mLastProgressTime=0;
			onDataSent(0);
			try
				{
				outputStream.write(rawBytes);
				onDataSent(rawBytes.length);
				}
			finally
				{
				outputStream.close();
				}
			}
		readResponse(conn);
		}
	// Builds the part header and returns the number of bytes this part will send
	private int BuildRawData(Element element) throws Exception
		{
		int res=0;
		
		try
			{
			StringBuilder header=new StringBuilder(BOUNDARY_PREFIX.length()+
				mBoundary.length()+element.headers.length()+
				element.text.length()+8);
			header.append(BOUNDARY_PREFIX);
			header.append(mBoundary);
			header.append(NEWLINE);
			header.append(element.headers);
			header.append(NEWLINE);
			header.append(NEWLINE);
			// Text bodies go inside the header bytes and are counted through raw; file, asset and
			// base64 bodies are counted by size plus 2 for the CRLF written after them, so a
			// 1000-byte file with 120 header bytes gives 1122.
			switch(element.type)
				{
				case TYPE_TEXT:
					header.append(element.text);
					header.append(NEWLINE);
					break;
				case TYPE_ASSET:
				case TYPE_FILE:
					if(element.type==TYPE_ASSET)
						{
						AssetFileDescriptor fd=mWrapper.getAssets()
							.openFd(element.text);
						// The descriptor is only for the size and is closed at once; WriteRawData
						// opens the asset again.
						res+=fd.getLength();
						fd.close();
						}
					else
						{
						File file=new File(element.text);
						// A missing file measures 0 here and fails only when FileInputStream opens
						// it in WriteRawData.
						res+=file.length();
						}
					res+=2;
					break;
				case TYPE_BASE_64:
					// Decoded here only to count bytes; WriteRawData decodes the same text again.
					res+=Base64.decode(element.text,Base64.DEFAULT)
						.length;
					res+=2;
					break;
				}
			element.raw=header.toString().
				getBytes(strings[0]);
			res+=element.raw.length;
			}
		catch(Exception e)
			{
			// Rethrown unchanged so run reports it through onSendCompleted.
			throw e;
			}
		return res;
		}
	byte[] MakeFinalBoundary() throws Exception
		{
		String finalBoundary=BOUNDARY_PREFIX+mBoundary +
			BOUNDARY_PREFIX;
		return finalBoundary.getBytes(strings[0]);
		}
	private void WriteRawData(OutputStream os,Element elem) throws Exception
		{
		os.write(elem.raw);
		InputStream inputStream=null;
		try
			{
			switch(elem.type)
				{
				case TYPE_TEXT:
					break;
				// An asset opens its stream and falls through into the shared copy loop; the type
				// check below keeps a file part from being reopened.
				case TYPE_ASSET:
					inputStream=mWrapper.getAssets().open(elem.text);
				case TYPE_FILE:
					if(elem.type==TYPE_FILE)
						inputStream=new FileInputStream(elem.text);
					byte[] block=new byte[1024];
					int readLen;
					
					// Copies in 1024-byte chunks and reports each to onDataSent; read returns -1
					// at end of stream.
					while((readLen=inputStream.read(block))>0)
						{
						os.write(block,0,readLen);
						onDataSent(readLen);
						}
					os.write(CRLF_BIN);
					break;
				case TYPE_BASE_64:
					os.write(Base64.decode(elem.text,
						Base64.DEFAULT));
					os.write(CRLF_BIN);
					// Returning here still runs the finally block, where inputStream is null.
					return;
				}
			}
		finally
			{
			if(inputStream!=null)
				{
				inputStream.close();
				}
			}
		}
	void readResponse(HttpURLConnection conn) throws Exception
		{
		int responseCode=conn.getResponseCode();
		Map<String,List<String>> responseHeaders=
			conn.getHeaderFields();
		// an error status (400 and up) has its body on the error stream
		InputStream inputStream=responseCode<400?conn.getInputStream():conn.getErrorStream();
		String contentType=conn.getHeaderField(strings[3]);
		String response="";
		try
			{
			int contentLength=conn.getContentLength();
			// A known length is read exactly, with EOFException if the stream ends early; an
			// unknown length is read to the end; a length of 0 leaves the response empty.
			if(contentLength>0)
				{ 
				byte[] block=new byte[contentLength];
				int eaten=0;
				while(eaten<contentLength)
					{
					int readLen=inputStream.read(block,eaten,
						contentLength-eaten);
					if(readLen<0)
						throw new EOFException();
					eaten+=readLen;
					}
				response=new String(block,strings[0]);
				}
			else if(contentLength<0)
				{
				// Unknown length: read until end of stream, doubling the buffer as needed
				byte[] block=new byte[4096];
				int length=block.length;
				int eaten=0;
				for(;;)
					{
					int readLen=
						inputStream.read(block,eaten,length-
						eaten);
					if(readLen==-1)
						break;
					eaten+=readLen;
					if(eaten==length)
						{
						// Example: once 4096 bytes fill the buffer it grows to 8192 and the bytes
						// read so far are copied over.
						length*=2;
						byte[] newBlock=new byte[length];
						System.arraycopy(block,0,newBlock,0,eaten);
						block=newBlock;
						}
					}
				response=new String(block,0,eaten,strings[0]);
				}
			}
		finally
			{
			if(inputStream!=null)
				{
				inputStream.close();
				}
			}
		// Success means a status below 400, so a 302 counts as success.
		mWrapper.onSendCompleted(responseCode<400,responseCode,contentType,response,responseHeaders);
		}
	private void onDataSent(int len)
		{
		mContentSent +=len;
		// A callback fires only when more than 250 ms have passed since mLastProgressTime.
		if(System.currentTimeMillis()-mLastProgressTime>250)
			mWrapper.onSendProgress(mContentSent,
				mContentLength);
		}
	/**
	 * One queued part; raw holds the encoded part header built by BuildRawData and next links to
	 * the following part.
	 */
	private static class Element
		{
		String headers,text;
		byte[] raw;
		int type;
		Element next;
		}
	private Element mFirst,mLast;
	}
