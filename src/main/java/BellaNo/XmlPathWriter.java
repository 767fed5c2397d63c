/*
 * Builds an in-memory XML tree from a sequence of simple XPath strings, each of which assigns a
 * value to an element or an attribute, and serialises the tree with toString. Each addXPath call
 * walks its path step by step starting from the list of root elements. The current field serves as
 * the cursor and is set back to null when the call ends. Missing elements are created, with empty
 * placeholder siblings added so that a zero-based [n] index lands at the right position. Row mode
 * changes how elements named Row are grouped, and reset empties the tree for reuse.
 */
package BellaNo;

import java.util.Vector;

public class XmlPathWriter {
   private boolean writeDeclaration;
   /**
    * Top-level elements in insertion order; more than one root is possible and all of them are
    * serialised.
    */
   private Vector elements;
   /**
    * Cursor into the tree, meaningful only during one addXPath call; null means the next step is
    * matched against the roots.
    */
   private XmlElement current;
   private boolean rowMode;
   /**
    * Reused by toString and cleared by reset, so the text it holds is only valid until the next
    * such call.
    */
   StringBuilder buffer;

   public XmlPathWriter() {
      this.writeDeclaration = true;
      this.rowMode = false;
      this.buffer = new StringBuilder();
      this.elements = new Vector();
   }

   public void addXPath(String xPath, String value) throws ColumnException {
      this.addXPath(xPath, value, true);
   }

   public void addXPath(String xPath, String value, boolean addElement) throws ColumnException {
      try {
         // Empty steps, such as the one before a leading slash, are skipped by the check below.
         String[] steps = StringUtils.split(xPath, false, '/');

         for(int i = 0; i < steps.length; ++i) {
            String nodeName = steps[i];
            if(!nodeName.equals("")) {
               String name = this.elementNameOf(nodeName);
               int rowIndex = 0;
               // Without a predicate the index stays 0, meaning the first match.
               if(nodeName.indexOf('[') > -1) {
                  // The index is zero-based, so "item[2]" addresses the third matching element.
                  rowIndex = this.parsePredicateIndex(nodeName);
               }

               // Text after '@' names an attribute on this step: "item@id" sets attribute id of
               // item instead of its value.
               String attribute = this.attributeNameOf(nodeName);
               int j;
               if(this.current == null) {
                  j = 0;

                  // Counts roots with the same name until the count reaches the requested index; j
                  // ends as the number of matches seen.
                  for(int l = 0; l < this.elements.size(); ++l) {
                     XmlElement element = (XmlElement)this.elements.get(l);
                     // In row mode, the first root whose first child is named Row becomes the
                     // cursor regardless of the step's name or index.
                     if(this.rowMode && element.getChildren().size() > 0 && element.getChild(0).getName().equals("Row")) {
                        this.current = element;
                        break;
                     }

                     if(element.getName().equals(name)) {
                        if(rowIndex == j) {
                           this.current = element;
                           break;
                        }

                        ++j;
                     }
                  }

                  // Outside row mode, empty placeholder roots are added so that the new root lands
                  // at the requested index. With no roots, "a[2]" adds two empty a roots and then
                  // the valued one as the third.
                  while(!this.rowMode && j < rowIndex) {
                     this.elements.add(new XmlElement(name, "", "", null, addElement));
                     ++j;
                  }

                  // No match: a new root is appended, built from the step's name, the value and
                  // the attribute text.
                  if(this.current == null) {
                     this.current = new XmlElement(name, value, attribute, null, addElement);
                     this.elements.add(this.current);
                  } else if(!StringUtils.isEmpty(attribute)) {
                     // An existing root with an attribute step only gets that attribute set.
                     this.current.setAttribute(attribute, value);
                  } else if(this.rowMode && rowIndex > 0 && this.current.getChild(0).getName().equals("Row")) {
                     // In row mode, an indexed step on a root that holds rows appends a new Row
                     // carrying the value and moves the cursor onto it.
                     XmlElement row = new XmlElement("Row", value, attribute, null, addElement);
                     this.current.addChild(row);
                     this.current = row;
                  }
               } else {
                  // j starts at -1 so that after the scan it equals the index of the last match,
                  // and lastMatch is that child's position.
                  boolean found = false;
                  j = -1;
                  int lastMatch = -1;

                  int m;
                  // The scan stops as soon as j reaches the requested index, so lastMatch is the
                  // indexed child if it exists.
                  for(m = 0; j < rowIndex && m < this.current.getChildren().size(); ++m) {
                     if(this.current.getChild(m).getName().equals(name)) {
                        found = true;
                        ++j;
                        lastMatch = m;
                     }
                  }

                  // No child of this name exists yet.
                  if(!found) {
                     if(this.rowMode && this.elements.size() == rowIndex && name.equals("Row")) {
                        // collapse the matching top-level elements into rows of the first one
                        for(m = 0; m < this.elements.size(); ++m) {
                           XmlElement root = (XmlElement)this.elements.get(m);
                           if(root.getName().equals(this.current.getName())) {
                              XmlElement row = new XmlElement("Row", root.getValue());
                              ((XmlElement)this.elements.get(0)).addChild(row);
                              ++j;
                           }
                        }

                        // Only the first root survives, now holding the collected rows; j has
                        // advanced once per row, so the padding below starts after them.
                        this.elements.setSize(1);
                     }

                     // Pads with empty siblings up to index rowIndex-1. For "b[2]" with no b
                     // children, j goes -1 to 1, adding two fillers before the new child.
                     while(j < rowIndex - 1) {
                        XmlElement filler = new XmlElement(name, "", "", null, addElement);
                        this.current.addChild(filler);
                        ++j;
                     }

                     // The value goes either into the element text or into the named attribute,
                     // never both.
                     XmlElement child = new XmlElement(name, StringUtils.isEmpty(attribute)?value:"", null, null, addElement);
                     child.setAttribute(attribute, !StringUtils.isEmpty(attribute)?value:"");
                     this.current.addChild(child);
                     this.current = child;
                  } else if(j == rowIndex) {
                     // The indexed child exists: on the last step it takes the value or attribute
                     // and the addElement flag, otherwise it is only descended into.
                     if(i == steps.length - 1) {
                        this.current = this.current.getChild(lastMatch);
                        if(!StringUtils.isEmpty(attribute)) {
                           this.current.setAttribute(attribute, value);
                        } else {
                           this.current.setValue(value);
                        }

                        this.current.setAddElement(addElement);
                     } else {
                        this.current = this.current.getChild(lastMatch);
                     }
                  } else {
                     // Here some children matched, but fewer than the index requires.
                     if(j >= rowIndex) {
                        throw new ColumnException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
                     }

                     // In row mode, a Row step always appends a new Row; the cursor moves onto it
                     // only if more steps follow.
                     if(this.rowMode && name.equals("Row")) {
                        XmlElement row = new XmlElement(name, value, attribute, null, addElement);
                        this.current.addChild(row);
                        if(i != steps.length - 1) {
                           this.current = row;
                        }
                     } else if(this.rowMode && rowIndex > 0 && this.current.getChild(0).getChildren().size() > 0 && this.current.getChild(0).getChild(0).getName().equals("Row")) {
                        // Appends a new Row under the last matching child when that child's first
                        // child already holds rows.
                        this.current = this.current.getChild(lastMatch);
                        XmlElement row = new XmlElement("Row", value, attribute, null, addElement);
                        this.current.addChild(row);
                        this.current = row;
                     } else {
                        // Pads from the existing matches up to the index. With one b child, "b[2]"
                        // adds one filler at index 1 and then the new child at index 2.
                        while(j < rowIndex - 1) {
                           XmlElement filler = new XmlElement(name, "", "", null, addElement);
                           this.current.addChild(filler);
                           ++j;
                        }

                        XmlElement child = new XmlElement(name, value, attribute, null, addElement);
                        this.current.addChild(child);
                        this.current = child;
                     }
                  }
               }
            }
         }

         // The cursor is cleared so the next path starts again from the roots.
         this.current = null;
      } catch (ColumnException e) {
         // Failures are reported with the original description included; the next call starts
         // from the roots as well.
         this.current = null;
         // The ColumnException is rethrown as an XmlPathException whose message is prefixed with
         // "Error adding XPath: ".
         throw new XmlPathException("Error adding XPath: " + e.getDescription());
      }
   }

   /**
    * Clears every root before dropping the list, then resets the cursor and the output buffer.
    */
   public void reset() throws ColumnException {
      for(int i = 0; i < this.elements.size(); ++i) {
         ((XmlElement)this.elements.get(i)).clear();
      }

      this.elements.clear();
      this.current = null;
      this.buffer.setLength(0);
   }

   private String attributeNameOf(String nodeName) {
      int pos = nodeName.indexOf('@');
      // Everything after the first '@' is the attribute name: "b[1]@id" gives "id"; with no '@'
      // the result is empty.
      return pos == -1?"":nodeName.substring(pos + 1);
   }

   /**
    * Uses the text between the first '[' and the first ']'. If either bracket is missing the index
    * defaults to 0. Non-numeric text such as "last()" raises ColumnException.
    */
   private int parsePredicateIndex(String nodeName) throws ColumnException {
      int startIdx = nodeName.indexOf('[');
      int endIdx = nodeName.indexOf(']');
      String predicate = String.valueOf(0);
      if(startIdx >= 0 && endIdx >= 0) {
         predicate = nodeName.substring(startIdx + 1, endIdx);
      }

      try {
         return StringUtils.parseInt(predicate);
      } catch (Exception e) {
         throw new ColumnException("RSBXmlWriter Error", "Illegal XPath, predicate only supports indicies. XPath=" + nodeName);
      }
   }

   private String elementNameOf(String nodeName) {
      int pos = nodeName.indexOf('[');
      if(pos >= 0) {
         return nodeName.substring(0, pos);
      } else {
         pos = nodeName.indexOf('@');
         return pos >= 0?nodeName.substring(0, nodeName.indexOf('@')):nodeName;
      }
   }

   public void setWriteDeclaration(boolean value) {
      this.writeDeclaration = value;
   }

   /**
    * Takes effect from the next addXPath call; elements already built are not regrouped.
    */
   public void setRowMode(boolean rowMode) {
      this.rowMode = rowMode;
   }

   @Override
   public String toString() {
      // Rebuilds the text from scratch on each call, so repeated calls give the same output.
      this.buffer.setLength(0);
      // The declaration is written by default, since the constructor enables it.
      if(this.writeDeclaration) {
         this.buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
      }

      for(int i = 0; i < this.elements.size(); ++i) {
         ((XmlElement)this.elements.get(i)).appendTo("", this.buffer);
      }

      return this.buffer.toString();
   }
}
