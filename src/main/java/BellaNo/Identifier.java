/*
 * Holds a name fixed at construction; the class offers no way to read it.
 */
package BellaNo;

public class Identifier {
	private final String name;

	public Identifier(String name) {
		this.name = name;
	}
}
