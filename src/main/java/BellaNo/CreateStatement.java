/*
 * Parses the rest of a CREATE DATABASE or CREATE USER statement from a StatementParser, token by
 * token, into a kind, a name, an IF flag and an ordered list of key/value options. The parsing
 * constructor does all of the reading. The no-argument constructor, which clone uses, leaves type
 * and name null and the option list empty. After construction, callers read the results through
 * the getters. execute does nothing.
 */
package BellaNo;

import java.util.ArrayList;
import java.util.List;

final class CreateStatement extends BaseStatement implements CreateUserDetails {
   private CreateKind type;
   private String name;
   private boolean ifNotExists = false;
   /**
    * Options keep parse order and may hold duplicate keys. getOption returns the first match, and
    * getOptionNames lists every key, duplicates included.
    */
   private ColumnList<StatementOption> options = new ColumnList<>();

   public CreateStatement() {
      super((ParseContext) null);
   }

   /**
    * Each nextToken call here yields the next token, so calls made only for their result advance
    * the parser.
    */
   public CreateStatement(StatementParser parser) throws Exception {
      super((ParseContext) null);
      // The first token decides the kind. Anything but DATABASE or USER throws an error that
      // reports the token and the parser position.
      TokenCursor checkToken = parser.nextToken();
      if (checkToken.matches("DATABASE")) {
         this.type = CreateKind.DATABASE;
      } else {
         if (!checkToken.matches("USER")) {
            throw parser.makeError(ErrorMessages.format("Unknown token {0} encountered during parsing at position {1}", new Object[]{checkToken.value, Integer.valueOf(parser.getPosition())}));
         }

         this.type = CreateKind.USER;
      }

      checkToken = parser.nextToken();
      if (checkToken.matches("IF")) {
         parser.expectSymbol("EXISTS");
         // After IF EXISTS, the following token takes the place of the name.
         checkToken = parser.nextToken();
         this.ifNotExists = true;
      }

      // A symbol token where the name should be is rejected, so the stored name is never a symbol.
      if (checkToken.isSymbol()) {
         throw parser.makeError(ErrorMessages.format("Unknown token {0} encountered during parsing at position {1}", new Object[]{checkToken.value, Integer.valueOf(parser.getPosition())}));
      } else {
         this.name = checkToken.value;
         StatementOption option;
         // USER takes one PASSWORD option from IDENTIFIED BY. A "@host" part after the name is
         // skipped.
         if (this.type == CreateKind.USER) {
            option = new StatementOption();
            option.key = "PASSWORD";
            if (parser.peekToken().value.equals("@")) {
               parser.nextToken();
               parser.nextToken();
            }

            parser.expectSymbol("IDENTIFIED");
            parser.expectSymbol("BY");
            // The token after BY becomes the password value, whatever its kind.
            option.value = parser.nextToken().value;
            this.options.add(option);
         } else {
            // The body runs before any check, so DATABASE always reads at least one key followed
            // by =. For "a=1, version=2" it stores a=1 and VERSION=2, then stops at the first
            // token that is not a comma.
            while(true) {
               option = new StatementOption();
               checkToken = parser.nextToken();
               // Only VERSION is matched case-insensitively and stored in upper case. Every other
               // key keeps the case it was written in.
               if (StringUtils.equalsIgnoreCase("VERSION", checkToken.value)) {
                  option.key = "VERSION";
               } else {
                  option.key = checkToken.value;
               }

               parser.expectSymbol("=");
               option.value = parser.nextToken().value;
               this.options.add(option);
               if (!parser.peekToken().matches(",")) {
                  break;
               }

               // Consumes the comma so the next pass starts at a key.
               parser.nextToken();
            }

         }
      }
   }

   public boolean isIfNotExists() {
      return this.ifNotExists;
   }

   public CreateKind getType() {
      return this.type;
   }

   public String getName() {
      return this.name;
   }

   public String getUserName() {
      return this.name;
   }

   /**
    * Linear case-insensitive search; returns null when no key matches.
    */
   public StatementOption getOption(String name) {
      for (StatementOption option : this.options) {
         if (StringUtils.equalsIgnoreCase(option.key, name)) {
            return option;
         }
      }

      return null;
   }

   public List<String> getOptionNames() {
      ArrayList<String> names = new ArrayList<>();

      for (StatementOption option : this.options) {
         names.add(option.key);
      }

      return names;
   }

   @Override
   public void execute(ExecutionContext context) throws Exception {
   }

   @Override
   public Object clone() {
      CreateStatement copy = new CreateStatement();
      copy.type = this.type;
      copy.name = this.name;
      copy.ifNotExists = this.ifNotExists;
      // The option list is copied through ColumnList.clone. The other fields are a primitive, an
      // enum and a String reference.
      copy.options = (ColumnList)this.options.clone();
      return copy;
   }
}
