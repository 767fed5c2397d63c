/*
 * Declares a listener type that adds no members beyond those it inherits from BaseListener.
 */
package BellaNo;

public interface FtpServerListener extends BaseListener { }
