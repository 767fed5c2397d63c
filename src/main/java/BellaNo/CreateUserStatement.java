/*
 * Renders a create-user statement as SQL text, adding IF NOT EXISTS when requested and always
 * masking the password as asterisks.
 */
package BellaNo;

final class CreateUserStatement extends UserStatementBase {

    public String toSql() {
        // A null statement or any other statement kind yields an empty string.
        if (!(this.statement instanceof CreateUserDetails)) return "";

        final StringBuilder sb = new StringBuilder();
        final CreateUserDetails details = (CreateUserDetails) this.statement;
        sb.append("CREATE USER ");
        if (details.isIfNotExists()) sb.append("IF NOT EXISTS ");
        sb.append(details.getUserName());
        sb.append(" IDENTIFIED BY '*****'");

        return sb.toString();
    }
}
