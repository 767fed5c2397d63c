package BellaNo;

/**
 * Something that can make a copy of itself.
 */
interface Copyable {
    Object clone();
}
