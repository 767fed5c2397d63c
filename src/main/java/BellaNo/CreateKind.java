/*
 * Kinds of object a CREATE statement makes: a database or a user.
 */
package BellaNo;

public enum CreateKind {
    DATABASE, USER
}
