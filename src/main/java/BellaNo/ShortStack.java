/*
 * Growable stack of primitive shorts. Its backing array starts with four slots and doubles when
 * full; top indexes the last pushed value and is -1 when the stack is empty.
 */
package BellaNo;

public class ShortStack {
   private short[] vector = new short[4];
   private int top = -1;

   /**
    * Callers must not pop an empty stack. A popped slot keeps its old value until a push
    * overwrites it.
    */
   public short pop() {
      return this.vector[this.top--];
   }

   public void push(short value) {
      if (this.vector.length == this.top + 1) {
         this.grow();
      }

      this.vector[++this.top] = value;
   }

   private void grow() {
      short[] tmp = new short[this.vector.length * 2];
      System.arraycopy(this.vector, 0, tmp, 0, this.vector.length);
      this.vector = tmp;
   }

   @Override
   public String toString() {
      StringBuilder buf = new StringBuilder();
      buf.append("<ShortStack vector:[");

      // Prints every slot of the backing array, stale ones above top included, and wraps the top
      // entry in >> and <<.
      for(int i = 0; i < this.vector.length; ++i) {
         if (i != 0) {
            buf.append(" ");
         }

         if (i == this.top) {
            buf.append(">>");
         }

         buf.append(this.vector[i]);
         if (i == this.top) {
            buf.append("<<");
         }
      }

      buf.append("]>");
      return buf.toString();
   }
}
