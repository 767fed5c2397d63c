package BellaNo;

/** What CREATE USER text is made from. */
public interface CreateUserDetails {
    boolean isIfNotExists();

    String getUserName();
}
