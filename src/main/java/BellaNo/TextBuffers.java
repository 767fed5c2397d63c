package BellaNo;

/// <summary>
/// Three text buffers and one number.
/// </summary>
public class TextBuffers implements Cloneable {
	/**
	 * The text values live in three TextBuffer objects. count backs getNumber and setNumber;
	 * limit is only ever reset to 0.
	 */
	private TextBuffer firstBuffer;
	private TextBuffer secondBuffer;
	private TextBuffer thirdBuffer;
	private int count;
	private int limit;
	/**
	 * Default constructor.<br>
	 */
	public TextBuffers() {
		firstBuffer = new TextBuffer();
		secondBuffer = new TextBuffer();
		thirdBuffer = new TextBuffer();
		// reset runs after the three buffers exist, because it calls clear on each of them.
		reset();
	}

	/// <summary>
	/// Reset all fields to default values.
	/// </summary>
	public void reset() {
		count = 0;
		limit = 0;
		firstBuffer.clear();
		secondBuffer.clear();
		thirdBuffer.clear();
	}

	/// <summary>
	/// Get the first text buffer
	/// </summary>
	public String getFirstText() {
		return firstBuffer.getValue();
	}

	/// <summary>
	/// Set the first text buffer
	/// </summary>
	public void setFirstText(String value) {
		firstBuffer.setValue(value);
	}

	/// <summary>
	/// Get the second text buffer
	/// </summary>
	public String getSecondText() {
		return secondBuffer.getValue();
	}

	/// <summary>
	/// Set the second text buffer
	/// </summary>
	public void setSecondText(String value) {
		secondBuffer.setValue(value);
	}

	/// <summary>
	/// Get the third text buffer
	/// </summary>
	public String getThirdText() {
		return thirdBuffer.getValue();
	}

	/// <summary>
	/// Set the third text buffer
	/// </summary>
	public void setThirdText(String value) {
		thirdBuffer.setValue(value);
	}

	/// <summary>
	/// Get the number
	/// </summary>
	public int getNumber() {
		return count;
	}

	/// <summary>
	/// Set the number
	/// </summary>
	public void setNumber(int value) {
		count = value;
	}

	/**
	 * Make a shallow clone of this object
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The clone shares the same three TextBuffer objects. Setting text on the clone also
		// changes the original.
		return super.clone();
	}
}
