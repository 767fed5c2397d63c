package BellaNo;

/** key = value option of a CREATE DATABASE / CREATE USER statement. */
public class StatementOption {
    public String key;
    public String value;
}
