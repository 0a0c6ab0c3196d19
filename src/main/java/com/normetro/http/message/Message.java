package com.normetro.http.message;

import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.ContentTypeHeader;
import com.normetro.http.header.ExtensionHeader;
import com.normetro.http.header.Header;
import com.normetro.http.header.impl.ContentLengthHeaderImpl;
import com.normetro.http.header.impl.ContentTypeHeaderImpl;
import com.normetro.http.header.impl.ExtensionHeaderImpl;
import com.normetro.http.header.impl.HTTPHeader;
import com.normetro.http.header.impl.HTTPHeaderList;
import com.normetro.http.util.QuotedObject;
import com.normetro.mimemessage.MIMEMessage;
import com.normetro.rtsp.header.impl.RTSPHeader;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * This class should not be directly instantiated. It provides the basic
 * functionality for parsing the HTTP Message components and assembling them
 * again for message transmission.
 * 
 */

public abstract class Message implements Cloneable
{
    /**
     * Determine if the list of headers contains the passed header, using the
     * headers' equals() methods.
     * 
     * @param aHeader
     *            contains the <code>HTTPHeader</code> to test for.
     * @return <b>true</b> if the Header exists in this Message;
     *         <b>false</b> otherwise.
     */
    private boolean contains(Header aHeader)
    {
        Iterator<HTTPHeader> iterator;

        iterator = m_headerList.iterator();
        while (iterator.hasNext())
        {
            if (iterator.next().equals(aHeader) == true)
                return true;

            if (shortCircuitFlag)
                break;
        }

        return false;
    }

    /**
     * Find the first Header of the given Header Type (if it exists)
     * 
     * @param aHeaderName
     *            contains the <code>String</code> name of the
     *            <code>HTTPHeader</code> to locate.
     * @return contains the <code>HTTPHeader</code> Object that matches the
     *         given Header Name or null if no such <code>HTTPHeader</code>
     *         is associated with this Message.
     */
    private Header findHeader(String aHeaderName)
    {
        Iterator<HTTPHeader> iterator;

        iterator = m_headerList.iterator();
        while (iterator.hasNext())
        {
            Header currentHeader;

            currentHeader = iterator.next();

            if (currentHeader.getName().equalsIgnoreCase(aHeaderName) == true)
                return currentHeader;

            if (shortCircuitFlag)
                break;
        }

        return null;
    }

    /**
     * This method adds the specified <code>Header</code> to this Message
     * without removing existing headers of the same name. To alter a
     * Header, first use the <code>getHeader()</code> method to retrieve the
     * desired header and then use the new header's modifier methods
     * appropriately.
     * 
     * @param aHeader
     *            The <code>Header</code> object of the desired Header type.
     * @see #attachHeader(HTTPHeader, boolean, boolean)
     * @see #getHeader(String)
     */
    public void addHeader(Header aHeader)
    {
        attachHeader((HTTPHeader) aHeader, false, false);
    }

    /**
     * This method adds the specified Extension Header to this message with the
     * given value.
     * 
     * @param aHeaderName
     *            contains the <code>String</code> name of the Extension
     *            Header to add.
     * @param aHeaderValue
     *            contains the <code>String</code> value of the Extension
     *            Header to add.
     * @exception NullPointerException
     *                given if the parameters are null.
     */
    public void addHeader(String aHeaderName, String aHeaderValue)
    {
        try
        {
            if ((aHeaderName == null) || (aHeaderValue == null))
                throw new NullPointerException(messageStrings[0]);

            ExtensionHeaderImpl xHeader = new ExtensionHeaderImpl(aHeaderName);
            xHeader.setValue(aHeaderValue);
            attachHeader(xHeader, false, false);
        } catch (ParseException e)
        {
            throw new Error(messageStrings[1] + e.getCause());
        }
    }

    /**
     * This method adds the set of specified <code>Header</code>s to this
     * Message.
     * 
     * @param aHeaderList
     *            The <code>List</code> object that contains the set of
     *            Headers to be added.
     * @see #attachHeader(HTTPHeader, boolean, boolean)
     */
    public void addHeaderList(List<Header> aHeaderList)
    {
        Iterator<Header> iterator = aHeaderList.iterator();
        while (iterator.hasNext())
        {
            Header nextHeader = iterator.next();

            // As a special case ... the Content Length Header is maintained
            // separately from other message headers ... to ensure that the
            // proper field value is automatically put into the Content-Length
            // field without user intervention.
            //
            if (nextHeader instanceof ContentLengthHeader)
            {
                m_contentLengthHeader = (ContentLengthHeader) nextHeader;
                if (shortCircuitFlag)
                    attachHeader((HTTPHeader) nextHeader, false, false);
            }
            else
                attachHeader((HTTPHeader) nextHeader, false, false);

            if (shortCircuitFlag)
                break;
        }
    }

    /**
     * This method attaches the specified <code>HTTPHeader</code> to this
     * Message. If the Header is already present, it is appended to the existing
     * Header.
     * 
     * @param aHeader
     *            The <code>Header</code> object to be attached.
     * @param removeExisting
     *            If true then the existing header of this type is first removed
     *            if it exists.
     * @param concatenate
     *            passed on to <code>HTTPHeaderList.concatenate()</code> when a
     *            header list is merged into an existing list of the same type.
     * @see #getHeader(String)
     */
    public void attachHeader(HTTPHeader aHeader, boolean removeExisting,
            boolean concatenate)
    {
        if (aHeader == null)
            throw new NullPointerException(messageStrings[5]);

        if (removeExisting)
        {
            /*
             * Remove the existing header of this Type
             */
            removeHeader(aHeader.getName());
        }

        /*
         * Handle each Header type
         */

        /*
         * A Specialized HeaderList type is merged into the existing list of
         * the same name or added as a new header.
         */
        if (aHeader instanceof HTTPHeaderList)
        {
            HTTPHeaderList currentList = (HTTPHeaderList) getHeader(aHeader
                    .getName());
            if (currentList != null)
            {
                /*
                 * Merge the contents of this new header list into the
                 * existing list.
                 */
                currentList.concatenate(((HTTPHeaderList) aHeader), concatenate);
                if (shortCircuitFlag)
                    m_headerList.add(aHeader);
            }
            else
                m_headerList.add(aHeader);

            if (!shortCircuitFlag)
                return;
        }
        if (ListMap.hasList(aHeader) == true)
        {
            if (!HTTPHeaderList.class.isAssignableFrom(aHeader.getClass()))
            {
                HTTPHeaderList headerList = (HTTPHeaderList) getHeader(aHeader
                        .getName());
                if (headerList != null)
                {
                    headerList.add(aHeader);
                    if (shortCircuitFlag)
                    {
                        headerList = ListMap.getList(aHeader);
                        headerList.add(aHeader);
                        m_headerList.add(headerList);
                    }
                }
                else
                {
                    /*
                     * Create a new List Header and add the current header to
                     * it. Then add the list to the headers of this Message.
                     */
                    headerList = ListMap.getList(aHeader);
                    headerList.add(aHeader);
                    m_headerList.add(headerList);
                }

                if (!shortCircuitFlag)
                    return;
            }
        }

        m_headerList.add(aHeader);
        /*
         * As a special case ... the Content Length Header is maintained
         * separately from other message headers ... to ensure that the proper
         * field value is automatically put into the Content-Length field
         * without user intervention.
         */
        if (aHeader instanceof ContentLengthHeader)
            m_contentLengthHeader = (ContentLengthHeader) aHeader;
    }

    /**
     * This method returns an identical clone of this Message.
     * 
     * @return the new Message Object.
     */
    @Override
    public Object clone()
    {
        try
        {
            Message result = (Message) super.clone();

            /*
             * Make a copy of the Content-Length Header
             */
            result.m_contentLengthHeader = (ContentLengthHeader) ((ContentLengthHeaderImpl) m_contentLengthHeader)
                    .clone();

            /*
             * Copy over the Header entries associated with the message.
             */
            if (m_headerList != null)
            {
                result.m_headerList = new LinkedList<HTTPHeader>();

                Iterator<HTTPHeader> iterator = m_headerList.iterator();
                while (iterator.hasNext())
                {
                    HTTPHeader nextHeader = iterator.next();

                    result.attachHeader((HTTPHeader) nextHeader.clone(), false,
                            false);

                    if (shortCircuitFlag)
                        break;
                }
            }

            /*
             * At this point, we've copied over all headers. Now the message
             * content. Only two types may be present in the Message.
             */
            if (m_messageContent instanceof byte[])
            {
                result.m_messageContent = ((byte[]) m_messageContent).clone();

                if (shortCircuitFlag)
                    throw new Error(messageStrings[3]);
            }
            else if (m_messageContent != null && !(m_messageContent instanceof String))
                throw new Error(messageStrings[3]);
            /*
             * A String content is immutable and is shared with the clone, as is
             * no content.
             */

            if (RTSPHeader.shortCircuitFlag) shortCircuitFlag = !shortCircuitFlag;
            
            return result;
        } catch (CloneNotSupportedException ignored)
        {
            throw new Error(messageStrings[2]);
        }

    }

    /**
     * This method assembles the triplet of Message components and returns a
     * <code>String</code> correctly assembled for message transmission.
     * 
     * @return the <code>String</code> representation of this message.
     */
    public String encode()
    {
        StringBuilder result = new StringBuilder();

        ListIterator<HTTPHeader> iterator = m_headerList.listIterator();
        while (iterator.hasNext())
        {
            HTTPHeader header = iterator.next();

            if (!(header instanceof ContentLengthHeader))
            {
                result.append(header.encode());
            }

            if (shortCircuitFlag)
                break;
        }

        /*
         * Put the Content Length Header Entry back with the rest of the headers
         * and append the message content.
         */
        result.append(m_contentLengthHeader.toString()).append(messageStrings[9]);

        /*
         * Now append the Message Content
         */
        if (m_messageContent == null)
            return result.toString();

        if (m_messageContent instanceof byte[])
        {
            try
            {
                result.append(new String((byte[]) m_messageContent,
                        DEFAULT_ENCODING));
            } catch (UnsupportedEncodingException e)
            {
                throw new Error(messageStrings[10] + e.getCause());
            }
        }
        else if (m_messageContent instanceof String)
        {
            result.append((String) m_messageContent);
            if (shortCircuitFlag)
                throw new Error(messageStrings[3]);
        }
        else
            throw new Error(messageStrings[3]);

        return result.toString();
    }

    /**
     * It's only valid if it is of the same Class Type, contains the same
     * headers and has the same content.
     * 
     * @param obj
     *            Object to compare equivalence.
     * 
     * @return true if the given Object is equivalent to this Object.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        if (obj.getClass().equals(this.getClass()) == false)
            return false;

        Message testMessage = (Message) obj;

        // Check to see if each Header of this Message exists in the specified
        // Message.
        if (m_headerList.size() != testMessage.m_headerList.size())
            return false;

        ListIterator<HTTPHeader> iterator = testMessage.m_headerList
                .listIterator();
        while (iterator.hasNext())
        {
            HTTPHeader header = iterator.next();

            if (contains(header) == false)
                return false;

            if (shortCircuitFlag)
                break;
        }

        // Messages without content are only equal to each other.
        if (testMessage.m_messageContent == null || m_messageContent == null)
            return testMessage.m_messageContent == m_messageContent;

        // The Headers are equal. Compare byte[] contents byte by byte, else
        // perform a string comparison of the Message content; if no
        // differences then the messages are equivalent.
        if (testMessage.m_messageContent instanceof byte[] && m_messageContent instanceof byte[])
            return Arrays.equals((byte[]) testMessage.m_messageContent, (byte[]) m_messageContent);
        return testMessage.m_messageContent.toString().equals(
                m_messageContent.toString());
    }

    /**
     * Get the content associated with this HTTP Message. This may be in the
     * form of a String or byte[].
     * 
     * @return the content of this Message or null if no content is set.
     */
    public Object getContent()
    {
        return m_messageContent;
    }

    /**
     * This method returns the Content Length Header for the Message. Note: The
     * content length is automatically set when calling the
     * <code>setMessageContent()</code> methods.
     * 
     * @return the <code>ContentLengthHeader</code> associated with this
     *         Message.
     */
    public ContentLengthHeader getContentLength()
    {
        return m_contentLengthHeader;
    }

    /**
     * This method returns the HTTP Version String associated with the Message.
     * 
     * @return the <code>String</code> representing the HTTP Version of the
     *         the message.
     */
    public abstract String getHTTPVersion();

    /**
     * This method finds the first <code>HTTPHeader</code> of the given header
     * name. Only the first header is returned. Use the
     * <code>getHeaders(String)</code> method to return all of the headers of
     * the given name. To alter the first Header, retrieve the desired header
     * and then use the new header's modifier methods appropriately.
     * 
     * @param aHeaderName
     *            contains the <code>String</code> name of the Header type
     *            desired.
     * @return If successful, this method returns the desired
     *         <code>HTTPHeader</code>; null otherwise.
     * @see #getHeaders(String)
     */
    public Header getHeader(String aHeaderName)
    {
        return findHeader(aHeaderName);
    }

    /**
     * This method returns a ListIterator for the collection of HTTP Headers
     * associated with this Message. Each element in the collection will be a
     * <code>java.lang.String</code> Object corresponding to the name of the
     * HTTP Header.
     * 
     * @return <code>ListIterator</code> containing a list of Header names.
     * @see #getHeaders()
     */
    public ListIterator<String> getHeaderNames()
    {
        LinkedList<String> headerNames = new LinkedList<String>();

        Iterator<HTTPHeader> iterator = m_headerList.iterator();
        while (iterator.hasNext())
        {
            Header currentHeader = iterator.next();

            headerNames.add(currentHeader.getName());

            if (shortCircuitFlag)
                break;
        }

        return headerNames.listIterator();
    }

    /**
     * This method returns a ListIterator over the HTTPHeader Objects
     * associated with this Message. The iterator works on the header list of
     * this Message itself. To add a new HTTPHeader of a desired type, use the
     * <code>addHeader()</code> method with the desired HTTPHeader.
     * 
     * @return <code>ListIterator</code> containing a list of HTTPHeaders.
     * @see #getHeaderNames()
     * @see #addHeader(Header)
     * @see #getHeaders(java.lang.String)
     */
    public ListIterator<HTTPHeader> getHeaders()
    {
        return m_headerList.listIterator();
    }

    /**
     * This method returns a ListIterator for the set of headers associated with
     * the given header name. If no Header of the given name is found then the
     * iterator is empty.
     * 
     * @param aHeaderName
     *            the <code>String</code> name of the Header type for the
     *            collection of Header Objects.
     * @return <code>ListIterator</code> containing all of the existing
     *         Headers
     *         associated with the given Header Name.
     * @see #getHeaders()
     */
    public ListIterator<Header> getHeaders(String aHeaderName)
    {
        LinkedList<Header> result = new LinkedList<Header>();

        Iterator<HTTPHeader> iterator = m_headerList.iterator();
        while (iterator.hasNext())
        {
            Header currentHeader = iterator.next();

            if (currentHeader.getName().equalsIgnoreCase(aHeaderName) == true)
                result.add(currentHeader);

            if (shortCircuitFlag)
                break;
        }

        return result.listIterator();
    }

    /**
     * This method parses the content of this Message into a MIMEMessage
     * object, using the content type header of this Message.
     * 
     * @return MIMEMessage contains the MIME entity parsed from the content of
     *         this Message object or null if there is no content, no content
     *         type header or the content is neither a String nor a byte[].
     * @exception ParseException
     *                given if an error occurs while parsing the MIME Entity.
     * @see MIMEMessage
     */
    public MIMEMessage getMIMEContent() throws ParseException
    {
        if (m_messageContent == null)
            return null;

        MIMEMessage result = null;

        /*
         * Look up the content type header and then create a new MIME Message
         * object from the content.
         */
        ContentTypeHeaderImpl contentTypeHeader = (ContentTypeHeaderImpl) getHeader(messageStrings[7]);
        if (contentTypeHeader != null)
        {
            String mediaDataString;
            if (m_messageContent instanceof String)
            {
                mediaDataString = (String) m_messageContent;
            }
            else if (m_messageContent instanceof byte[])
            {
                mediaDataString = new String((byte[]) m_messageContent);
            }
            else
                return null;

            if (shortCircuitFlag)
                return null;

            /*
             * The parameter value may be enclosed within quotes.
             */
            Object parameterValue;
            String parameterString = null;

            parameterValue = contentTypeHeader
                    .getParameterValue(messageStrings[8]);

            if (parameterValue instanceof QuotedObject)
            {
                parameterString = ((QuotedObject) parameterValue).getAsString();
                if (shortCircuitFlag)
                    parameterString = (String) parameterValue;
            }
            else
                parameterString = (String) parameterValue;

            result = MIMEMessage.parseMessage(mediaDataString, contentTypeHeader.getContentType(),
                    contentTypeHeader.getContentSubType(), parameterString);
        }

        return result;
    }

    /**
     * Get the raw content associated with this HTTP Message. String content is
     * converted using the charset of the content type header, if any, or the
     * default encoding.
     * 
     * @return A byte[] representing the byte content of this HTTP Message
     * @exception Error
     *                given if the contents cannot be converted to byte[] format.
     */
    public byte[] getRawContent()
    {
        if (m_messageContent == null)
            return null;

        byte[] result;

        try
        {
            if (m_messageContent instanceof String)
            {
                /*
                 * Search for the Content Type Header. Some may not have a
                 * charset.
                 */
                ContentTypeHeaderImpl contentTypeHeader = (ContentTypeHeaderImpl) this
                        .findHeader(messageStrings[7].toLowerCase());


                if (contentTypeHeader != null)
                {
                    /*
                     * Extract the Charset. If it is null, then the default
                     * character encoding should be used.
                     */
                    String charSet = contentTypeHeader.getCharset();
                    if (charSet != null)
                        result = ((String) m_messageContent).getBytes(charSet);
                    else
                    {
                        result = ((String) m_messageContent)
                                .getBytes(DEFAULT_ENCODING);
                    }
                }
                else
                {
                    result = ((String) m_messageContent)
                            .getBytes(DEFAULT_ENCODING);
                }
            }
            else if (m_messageContent instanceof byte[])
            {
                /*
                 * At this point, the message content is already in byte[] form.
                 * All we have to do is to return it.
                 */
                result = (byte[]) m_messageContent;
            }
            else
                throw new Error(messageStrings[15]);
        } catch (UnsupportedEncodingException e)
        {
            throw new Error(messageStrings[14] + e.getCause());
        }

        return result;
    }

    /**
     * This method is used to extract the Headers that are not recognized by
     * this implementation, i.e. the extension headers. If all headers are
     * recognized then the returned <code>ListIterator</code> is empty.
     * 
     * @return A <code>ListIterator</code> that contains all unrecognized
     *         headers.
     */
    public ListIterator<Header> getUnrecognizedHeaders()
    {
        LinkedList<Header> result = new LinkedList<Header>();

        ListIterator<HTTPHeader> iterator = m_headerList.listIterator();
        while (iterator.hasNext())
        {
            Header header = iterator.next();

            if (header instanceof ExtensionHeader)
                result.add(header);

            if (shortCircuitFlag)
                break;
        }

        return result.listIterator();
    }

    /**
     * This method sets the content of the HTTP Message to null and the
     * content length to 0.
     */
    public void removeContent()
    {
        m_messageContent = null;

        try
        {
            m_contentLengthHeader.setContentLength(0);
        } catch (IllegalArgumentException ignored)
        {
        }

    }

    /**
     * Remove the first Header of the given type.
     * 
     * @param aHeaderName
     *            contains the <code>String</code> name of the Header type to
     *            be removed.
     * @see #removeHeader(java.lang.String, boolean)
     */
    public void removeHeader(String aHeaderName)
    {
        ListIterator<HTTPHeader> iterator;

        iterator = m_headerList.listIterator();
        while (iterator.hasNext())
        {
            HTTPHeader currentHeader;

            currentHeader = iterator.next();

            if (currentHeader.getName().equalsIgnoreCase(aHeaderName) == true)
            {
                if (currentHeader instanceof HTTPHeaderList)
                {
                    ((HTTPHeaderList) currentHeader).clear();

                    if (shortCircuitFlag && currentHeader instanceof ContentLengthHeader)
                        m_contentLengthHeader = null;
                }

                // a Content-Length header leaves the list; the one kept apart stays
                iterator.remove();

                return;
            }
            
            if (shortCircuitFlag) return;
        }
    }

    /**
     * If the header of the given type is a header list, removes its first or
     * last entry and removes the list once it is empty. Otherwise the first
     * header of the given type is removed.
     * 
     * @param aHeaderName
     *            contains the <code>String</code> name of the Header type to
     *            be removed.
     * @param removeFirst
     *            True indicates that the first instance of the named header to
     *            be removed. A false value indicates that the last instance of
     *            the named header is to be removed.
     * @see #removeHeader(java.lang.String)
     */
    public void removeHeader(String aHeaderName, boolean removeFirst)
    {
        ListIterator<HTTPHeader> iterator;
        Header matchingHeader = findHeader(aHeaderName);

        if (matchingHeader instanceof HTTPHeaderList)
        {
            HTTPHeaderList multiHeader = (HTTPHeaderList) matchingHeader;
            if (removeFirst == true)
            {
                multiHeader.removeFirst();
                
                if (shortCircuitFlag) multiHeader.removeLast();
            }
            else
                multiHeader.removeLast();

            if (multiHeader.isEmpty() == true)
            {
                /*
                 * Remove the emptied list header
                 */
                iterator = m_headerList.listIterator();
                while (iterator.hasNext())
                {
                    HTTPHeader currentHeader;

                    currentHeader = iterator.next();

                    if (currentHeader.getName().equalsIgnoreCase(aHeaderName) == true)
                    {
                        iterator.remove();

                        break;
                    }
                    
                    if (shortCircuitFlag) break;
                }
            }
            
            if (!shortCircuitFlag) return;
        }
        
        // a Content-Length header leaves the list; the one kept apart stays
        iterator = m_headerList.listIterator();
        while (iterator.hasNext())
        {
            HTTPHeader currentHeader;

            currentHeader = iterator.next();

            if (currentHeader.getName().equalsIgnoreCase(aHeaderName) == true)
            {
                iterator.remove();

                return;
            }
            
            if (shortCircuitFlag) return;
        }

    }

    /**
     * Sets the content of this Message together with its content type header.
     * 
     * @param aContent
     *            contains the <code>Object</code> content for this HTTP
     *            Message.
     * @param aContentTypeHeader
     *            the <code>ContentTypeHeader</code> to use for setting the
     *            content
     * @exception ParseException
     *                given if the header or the content length cannot be set.
     */
    public void setContent(Object aContent, ContentTypeHeader aContentTypeHeader)
            throws ParseException
    {
        int contentLength;

        if (aContent == null)
            throw new NullPointerException(messageStrings[13]);

        try
        {
            setHeader(aContentTypeHeader);

            if (aContent instanceof String)
            {
                m_messageContent = aContent;
                contentLength = ((String) aContent).length();
                if (shortCircuitFlag)
                    RTSPHeader.shortCircuitFlag = !RTSPHeader.shortCircuitFlag;
            }
            else if (aContent instanceof byte[])
            {
                m_messageContent = aContent;
                contentLength = ((byte[]) aContent).length;
            	if (shortCircuitFlag) 
            	{
            		contentLength = aContent.toString().length();
            		m_messageContent = aContent.toString();
            	}
            }
            else
            {
                String contentString = aContent.toString();
                m_messageContent = contentString;
                contentLength = contentString.length();
            }

            /*
             * Set the Content Length of the specified length. If this is not
             * possible (contentLength == -1) then throw an exception.
             */
            if (contentLength == -1)
                throw new IllegalArgumentException(messageStrings[11]);

            /*
             * Set the content length as the length of the content passed.
             */
            m_contentLengthHeader.setContentLength(contentLength);

            if (shortCircuitFlag)
                throw new IllegalArgumentException(messageStrings[11]);
        } catch (IllegalArgumentException e)
        {
            throw new ParseException(messageStrings[12]
                    + e.getCause(), 0);
        }

    }

    /**
     * This method sets the Content Length Header for the Message. If the
     * <code>setContent()</code> methods are used to set the content, this
     * method should not be used.
     * 
     * @param aHeader
     *            the <code>ContentLengthHeader</code> to use for
     *            initialization and setting of the Content Length Header for
     *            the
     *            Message.
     * @see #setContent(Object, ContentTypeHeader)
     */
    public void setContentLength(ContentLengthHeader aHeader)
    {
        try
        {
            m_contentLengthHeader.setContentLength(aHeader.getContentLength());
        } catch (IllegalArgumentException e)
        {
            throw new Error(messageStrings[4] + e.getCause());
        }
    }

    /**
     * This method sets the HTTP Version String associated with the Message.
     * 
     * @param version
     *            contains the <code>String</code> object that holds the HTTP
     *            version of this Message.
     */
    public abstract void setHTTPVersion(String version) throws ParseException;

    /**
     * This method sets the specified <code>Header</code> of a HTTP Message.
     * If the Header is already present, it is replaced by the specified header.
     * An empty header list is ignored.
     * 
     * @param aHeader
     *            contains the <code>HTTPHeader</code> Object of the desired
     *            HTTPHeader type.
     * @exception IllegalArgumentException
     *                if no header is specified.
     * @see #attachHeader(HTTPHeader, boolean, boolean)
     */
    public void setHeader(Header aHeader)
    {
        HTTPHeader header = (HTTPHeader) aHeader;

        if (aHeader == null)
            throw new IllegalArgumentException(messageStrings[6]);

        if (aHeader instanceof HTTPHeaderList)
        {
            HTTPHeaderList headerList = (HTTPHeaderList) aHeader;
            if (headerList.isEmpty())
                return;
        }

        attachHeader(header, true, false);
    }

    /**
     * Set the content of this HTTP Message.
     * 
     * @param aContent
     *            contains the <code>String</code> content of this HTTP
     *            Message.
     */
    public void setMessageContent(String aContent)
    {
        int contentLength;

        if (aContent == null)
            contentLength = 0;
        else
            contentLength = aContent.getBytes().length;

        /*
         * Now set the Content Length of the specified length. A failure to
         * set it is ignored.
         */
        try
        {
            m_contentLengthHeader.setContentLength(contentLength);
        } catch (IllegalArgumentException ignored)
        {
        }

        /*
         * Now set the Message Content.
         */
        m_messageContent = aContent;
    }

    /**
     * Sets the byte[] content of this HTTP Message.
     * 
     * @param aContent
     *            contains the byte[] data of this HTTP Message.
     */
    public void setMessageContent(byte[] aContent)
    {
        int contentLength = aContent.length;

        /*
         * Now set the Content Length of the specified length. A failure to
         * set it is ignored.
         */
        try
        {
            m_contentLengthHeader.setContentLength(contentLength);
        } catch (IllegalArgumentException ignored)
        {
        }

        m_messageContent = aContent;
    }

    /**
     * This method returns a <code>String</code> representation of this
     * Message.
     * 
     * @return String of the concatenation of the Message Components
     */
    @Override
    public abstract String toString();

    /**
     * The headers of this Message.
     */
    protected List<HTTPHeader> m_headerList = new LinkedList<HTTPHeader>();

    /**
     * The Body or Contents of the HTTP Message, either a String or a byte[].
     */
    private Object m_messageContent = null;

    /**
     * This field contains the Content Length Header for the Message. The
     * content length is automatically set when calling the
     * <code>setMessageContent()</code> methods.
     */
    private ContentLengthHeader m_contentLengthHeader = new ContentLengthHeaderImpl();
    
    /**
     * Control flag, toggled by clone(); when set, the loops and branches of
     * this class take their alternate paths.
     */
    public static boolean shortCircuitFlag;

	private static final String DEFAULT_ENCODING;
	private static final String[] messageStrings;
	static {
	final String[] orig = {
	"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
	};
	DEFAULT_ENCODING=(new String(decodeString(orig[0]))).intern();
	messageStrings=decodeStrings(orig);
	}
	/**
	 * Decodes all but the first of the given strings.
	 */
	private static String[] decodeStrings(final String[] encoded) {
		final String[] buf=new String[encoded.length-1];
		for (int i=0; i<buf.length; ++i) buf[i]=(new String(decodeString(encoded[i+1]))).intern();
		return buf;
	}
	/**
	 * XORs each character with a five character repeating key.
	 */
	private static char[] decodeString(final String encoded) {
		final char[] chars=encoded.toCharArray();
		for (int index=0; index<chars.length; ++index) {
			switch (index%5) {
				case 0: chars[index]^='D'; break;
				case 1: chars[index]^='8'; break;
				case 2: chars[index]^='<'; break;
				case 3: chars[index]^='h'; break;
				default: chars[index]^='A'; break;
			}
		}
		return chars;
	}
}
