package BellaNo;

/**
 * A simple DNS client used to look up mail servers
 * for a domain.
 */
public class DnsMxLookup extends UdpComponent {
    
    /**
     * Constructor.
     * @param component Parent component; receives the records if it is a listener.
     * @param listener Passed on to the base component.
     */
    public DnsMxLookup(Object component, Object listener) {
        // The listener argument only goes to the base class; records are delivered to the
        // component, and only when it implements MxRecordListener.
        super(component, listener);
        
        if (component instanceof MxRecordListener) {
            this.listener = (MxRecordListener)component;
        }
        
        // Starts with message id 1, no pending request and port 53.
        reset();
    }

    private void reset()
    {
    	bestExchange = "";
    	domain = "";
    	messageId = 1;
    	pendingId = 0;
    	statusMessage = "";
    	
    	// DNS port
    	try { setServerPort(53); } catch(CipherException e) { }
    }
    
    /**
     * The id of the request that is waiting for a response.
     */
    private int pendingId = 0;

    /**
     * Contains the status (success or error) string.
     */
    private String statusMessage = "";
    
    /**
     * Starts the query. Please note that the response
     * will be received separately.
     * @param domain the name of the domain to connect for mail exchange records.
     */
    public void query(String domain) throws CipherException {
        
    	// The busy check and the claim on pendingId share one lock, so two concurrent queries
    	// cannot both get past it. A null or empty domain cancels instead: results are cleared,
    	// the component is deactivated and nothing is sent.
    	synchronized (lock) {
	        if (domain == null || domain.length() == 0) {
	            bestExchange = "";
	            statusMessage= "";
	            pendingId = 0;
	            
	            try { setActive(false); } catch(CipherException e) { }
	            
	            return;
	        }
	        // Only one query may be outstanding; a nonzero pendingId means a response is still
	        // awaited.
	        if (pendingId != 0) {
	            throw new CipherException(530, "Busy performing current action.");
	        }
	        // With a timeout of 0 no id is recorded, so the wait below is skipped and query()
	        // returns right after sending.
	        if (timeout > 0) {
	            pendingId = messageId;
	        }
    	}
        
        bestExchange = "";
        statusMessage = "";
        this.domain = domain;
        
        byte[] domainBytes = Codec.toBytes(domain);
        int i = domain.lastIndexOf('@') + 1;

        // Prepare the Message Buffer
        // 12 header bytes, the length-prefixed labels,
        // the terminating zero and 4 bytes of question type and class
        byte[] m = new byte[ 10 + 3 + domain.length() - i + 5 ];

        // The size is the name length plus 18: example.com (11 characters) gives 29 bytes, that is
        // 12 header, 12 label, 1 zero and 4 question bytes. All 16-bit fields are written high
        // byte first.
        int k = 0;
        
        // message id
        m[ k ] = (byte) ( messageId >> 8 );
        k++;
        m[ k ] = (byte) ( messageId & 0xFF );
        // The flags word below is 0x0100, which sets only the recursion-desired bit.
        k++;
        // flags
        m[ k ] = (byte) 0x01;
        k++;
        m[ k ] = (byte) 0x00;
        k++;
        
        // number of questions
        m[ k ] = (byte) 0x00;
        k++;
        m[ k ] = (byte) 0x01;
        k++;
        
        // answer RRS
        // authority RRS
        // additional RRS
        m[ k ] = (byte) 0x00;
        k++;
        m[ k ] = (byte) 0x00;
        k++;
        m[ k ] = (byte) 0x00;
        k++;
        m[ k ] = (byte) 0x00;
        k++;
        m[ k ] = (byte) 0x00;
        k++;
        m[ k ] = (byte) 0x00;
        k++;

        // add question labels with count
        int labelStart = i;
        int labelLength;
        // Each dot-separated label becomes a length byte followed by its bytes: mail.example.com
        // gives 4 mail 7 example 3 com. When indexOf returns -1, i++ makes i 0 and ends the loop.
        do {
            labelStart = i;
            i = domain.indexOf('.', i);
            if (i == -1) {
                labelLength = domain.length() - labelStart;
            } else {
                labelLength = i - labelStart;
            }
            m[ k ] = (byte) labelLength;
            k++;
            System.arraycopy(domainBytes, labelStart, m, k, labelLength);
            k += labelLength;
            i++;
        } while (i != 0);
        m[ k ] = (byte) 0x00;
        // The question asks for type 15 (MX) in class 1 (IN).
        k++;
        
        // question for MX records
        m[ k ] = (byte) 0x00;
        k++;
        m[ k ] = (byte) 0x0F;
        k++;
        
        m[ k ] = (byte) 0x00;
        k++;
        m[ k ] = (byte) 0x01;
        k++;
        
        // The id advances after each message and stays in 1..0x7FFF: 0x7FFF + 1 masks to 0 and is
        // bumped to 1. The message just built still carries the old id, which is the one held in
        // pendingId.
        messageId++;
        messageId &= 0x7FFF;
        
        // messageId should not be zero
        if (messageId == 0) messageId++;
        
        // send message
        try {
            // Determine the time at which the exception 
            // is raised if no message was received in reponse
            long ms = System.currentTimeMillis();
            
            if (!isActive()) {
                setActive(true);
            }
            send(m);
        	synchronized (lock) {
        		while (isActive() && pendingId != 0) {
        			// The deadline counts from ms, which is taken before activating and sending,
        			// so time spent there counts against the timeout.
        			int to = (int)((ms + timeout * timeoutScale) - System.currentTimeMillis());
        			if (to > 0) {
        				waitFor(to);
        			} else {
        				throw new CipherException(201, "Timeout.");
        			}
        		}
	        }
        } finally {
            // pendingId is cleared even on timeout or send failure, so the next query is not
            // refused as busy.
            synchronized (lock) {
                pendingId = 0;
            }
        }
        
    }
    
    @Override
    void clear() {
    	// Clearing uses the empty-domain path of query().
    	query(null);    	
    }
    
    /**
     * Sets the port of the DNS server.
     * Defaults to 53.
     * @param port The port.
     */
    public void setServerPort(int port) throws CipherException {
        setRemotePort(port);
    }
    
    /**
     * Returns the last result.
     * @return the last result.
     */
    public String getResult() {
        return bestExchange;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    
    /**
     * The MX record of the last query. It is initialized to
     * empty string.
     */
    private String bestExchange = "";
    
    /**
     * The domain that the last query was fetch mail servers for.
     */
    private String domain = "";
    
    /**
     * The id of the next request. Updated for each request.
     */
    protected int messageId = 1;
    
    /**
     * Parses a name that may contain pointers to earlier names
     * in the message.
     * @param message
     * @param i 
     * @param name a string for storing the parsed name.
     * @return new index.
     */
    private int parseName(byte[] message, int i, StringBuffer name) {
        // Returns the index just past the name where it first appears: two bytes past the first
        // pointer if one was followed, otherwise past the zero byte. Truncated input returns
        // message.length.
        if (i >= message.length) {
            return message.length;
        }
        
        int afterPointer = 0;
        // each pointer has to lead to an offset before the previous one
        int limit = message.length;
        
        while (i < message.length && message[i] != 0) {
            // A byte with either of its top two bits set starts a 2-byte pointer; its low 14 bits
            // are the offset.
            if ((message[i] & 0xC0) > 0) {
                if (i + 1 >= message.length) {
                    return afterPointer > 0 ? afterPointer : message.length;
                }
                if (afterPointer == 0) {
                    afterPointer = i + 2;
                }
                int target = ( Codec.readInt(message, i, 2) & 0x3FFF );
                // Every pointer must go strictly before the previous target, so the pointers
                // cannot loop.
                if (target >= limit) {
                    return afterPointer;
                }
                limit = target;
                i = target;
            } else {
                int length = message[i];
                if (i + 1 + length > message.length) {
                    return afterPointer > 0 ? afterPointer : message.length;
                }
                if (name.length() > 0) {
                    name.append('.');
                }
                name.append(Codec.readString(message, i + 1, length));
                
                i += length;
                i++;
            }
        }
        
        if (i >= message.length) {
            return afterPointer > 0 ? afterPointer : message.length;
        }
        
        return afterPointer > 0 ? afterPointer : i + 1;
    }
    
    /**
     * Parses DNS response.
     * Byte(s)  Description
     * 0-1   Transaction ID
     * 2-3      Flags
     * 4-5      # Questions
     * 6-7      # Answer RRs
     * 8-9      # Authority RRs
     * 10-11      # Additional RRs
     * *** QUESTION SECTION BELOW ***
     * 12-??    Queries
     * *** ANSWER SECTION BELOW ***
     * ??-??      Answers
     * *** AUTHORITY SECTION BELOW ***
     * ??-??    Authorities
     * *** ADDITIONAL SECTION BELOW ***
     * ??-??    Additional information
     */
    @Override
    public void onResponse(byte[] message, String address, int port) {
        // the domain
        StringBuffer remoteDomain = new StringBuffer();
        int messageLength = message.length;
        if (messageLength < 12) {
            return;
        }
        
        // check message header
        // id == 2 bytes
        int messageId = Codec.readInt(message, 0, 2);
        // Byte 3 is the low flag byte; its low 4 bits are the response code.
        int k = 3;
        
        // 3) responseCode = 4 bits
        int responseCode = message[k] & 0xF;
        int i = 12;

        // message for any response code other
        // than 0 (no error)
        if (responseCode != 0) {
            switch (responseCode) {
                default: statusMessage = "Unknown Error"; break;
                case 1:  statusMessage = "Format error"; break;
                case 2:  statusMessage = "Server failure"; break;
                case 3:  statusMessage = "Name error"; break;
                case 4:  statusMessage = "Not implemented"; break;
                case 5:  statusMessage = "Refused"; break;
            }
            
            // parse the query name after the 12 bytes
            i = parseName(message, i, remoteDomain);
            // Only a response whose id equals pendingId wakes the waiting query; the listener is
            // told in every case.
            notifyResult(messageId, remoteDomain.toString(), "", 0, 0, responseCode, statusMessage, false);

            return;
        }
        
        int nQuery = Codec.readInt(message, 4, 2);
        int nAnswer = Codec.readInt(message, 6, 2);
        int nAuthority = Codec.readInt(message, 8, 2);
        int nAdditional = Codec.readInt(message, 10, 2);

        if (nAnswer == 0) {
            i = parseName(message, i, remoteDomain);
            statusMessage = "No mail servers were found.";
            // Code 100 reports a successful response that holds no MX answers.
            notifyResult(messageId, remoteDomain.toString(), "", 0, 0, 100, statusMessage, false);
            return;
        }

        // parse through queries
        for (int count = 0; count < nQuery; count++) {
            i = parseName(message, i, remoteDomain);
            
            // query type + query class (4)
            i += 4;
        }
        
        String bestExchange = "";
        // A lower preference wins; on a tie the earlier record is kept.
        int minPref = 65535;
        int nMx = 0;
        
        // parse answers
        for (int count = 0; count < nAnswer; count++) {
            int nameEnd = 0, recordType = 0, recordClass = 0, rdLength = 0;
            nameEnd = parseName(message, i, new StringBuffer());
            // Stops when the 10 fixed bytes (type, class, TTL, length) no longer fit after the
            // owner name.
            if (nameEnd + 10 > messageLength) {
                break;
            }
            
            int ttl = 0;
    
            // Set the start position of the next section
            i = nameEnd;
            // 2 bytes - RR type
            recordType = Codec.readInt(message, i, 2);
            i += 2;
            // 2 bytes - RR class
            recordClass = Codec.readInt(message, i, 2);
            i += 2;
            // 4 bytes - TTL
            ttl = Codec.readInt(message, i, 4);
            i += 4;
            // 2 bytes - rdLength
            rdLength = Codec.readInt(message, i, 2);
            i += 2;
            
            // Only MX records in class IN are reported. Every record, of any type, is skipped
            // using its rdLength.
            if ((recordType == 15) && (recordClass == 1) && (i + 2 <= messageLength)) {
                // get Preference
                // 2 bytes - Preference
                int pref = Codec.readInt(message, i, 2);
                nMx++;

                // get e-Mail Server                
                StringBuffer exchange = new StringBuffer();
                parseName(message, i + 2, exchange);
                
                if (pref < minPref) {
                    minPref = pref;
                    bestExchange = exchange.toString();
                }
                
                notifyResult(messageId, remoteDomain.toString(), exchange.toString(), pref, ttl, responseCode, "OK", true);
            }
            
            i += rdLength;
        }

        if (nMx == 0) {
            statusMessage = "No mail servers were found.";
            notifyResult(messageId, remoteDomain.toString(), "", 0, 0, 100, statusMessage, false);
            return;
        }
            
        this.bestExchange = bestExchange;
        statusMessage = "OK";        
        // The waiting query is released only now, after every record and the best exchange.
        if (messageId == this.pendingId) {
            this.pendingId = 0;
            Strings.notifyAllWaiters(lock);
        }
    }
        
    /**
     * Passes the record on to the listener and wakes up all threads waiting on the lock.
     */
    public void notifyResult(int messageId, String remoteDomain, String exchange, int preference, int ttl, int responseCode, String statusMessage, boolean noLock) {
        if (this.listener != null) {
            this.listener.onMxRecord(messageId, remoteDomain, exchange, preference, ttl, responseCode, statusMessage, noLock);
        }
        
        // Records with any other id, or sent with noLock, still reach the listener but leave the
        // pending query waiting.
        if (!noLock && messageId == this.pendingId) {
            this.pendingId = 0;
            Strings.notifyAllWaiters(lock);
        }
    }
	    
    private MxRecordListener listener = null;
    
    @Override
    public void onError(int errorCode, String error) {
        if (this.listener != null) {
            this.listener.onError(errorCode, error);
        }
        // Clearing pendingId keeps the next query from being refused as busy.
        pendingId = 0;
        Strings.notifyAllWaiters(lock);
    }
    
}
