/*
 * An EDI message attachment holding bytes, a MIME type, a path, a file name and a charset. The
 * setters are linked. Setting the path also sets the file name from the path's last component.
 * Setting the MIME type extracts any charset parameter. The three-argument constructor applies an
 * explicit file name after the path so that it wins.
 */
package BellaNo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public class EdiAttachment extends Message {

	/**
	 * Never null: setData swaps null for EMPTY_DATA.
	 */
	private byte[] data = EMPTY_DATA;
	private String mimeType = "application/edi-x12";
	private String filePath = "";
	private String fileName = "rfc1767.edi";
	private String contentId = "";
	private String charset = null;
	private InputStream stream = null;
	@SuppressWarnings("unused")
	private OutputStream outputStream = null;

	public EdiAttachment() {
		super();
	}
	
	public EdiAttachment(String filePath, String contentType) {
		super();
		setFilePath(filePath);
		setMimeType(contentType);
	}	

	public EdiAttachment(String filePath, String contentType, String fileName) {
		this(filePath, contentType);
		setFileName(fileName);
	}	

	public byte[] getData() {	  
		return data;
	}

	public void setData(byte[] data) {
		this.data = data == null ? EMPTY_DATA : data;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Each charset parameter found overwrites the last, so the final one wins; a type without one
	 * keeps the previous charset.
	 */
	public void setMimeType(String contentType) {
		this.mimeType = contentType;
		Vector vector = Param.parse(mimeType);
		for (int i=0; i<vector.size(); i++) {
			Param mediaType = (Param) vector.elementAt(i);
			if (mediaType.isNamed("charset")) {
				charset = mediaType.getValue();
			}
		}
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
		// For example "/tmp/in/a.edi" gives the file name "a.edi".
		setFileName(new File(filePath).getName());
	}

	public InputStream getStream() {
		return stream;
	}

	public String getFileName() {
		return fileName;
	}
	
	/**
	 * Null or empty input is ignored and the old name stays. Otherwise surrounding double quotes
	 * are stripped: "\"a.edi\"" becomes "a.edi", and a name made only of quotes becomes empty.
	 */
	public void setFileName(String fileName) {
		if (fileName != null && !fileName.equals("")) {
			int start = 0;
			int end = fileName.length();
			while (start < fileName.length() && fileName.charAt(start) == (char)34) {
				start++;
			}
			while (end > start && fileName.charAt(end-1) == (char)34) {
				end--;
			}
			this.fileName = fileName.substring(start, end);
		}
	}
	
	@Override
	public String getCharset() {
		return charset;
	}
}
