package BellaNo;

import java.util.Vector;

/**
 * List of LinkedNode that keeps track of the tail node. 
 */
class LinkedNodeList
{
    /**
     * head and tail are either both null or both set, and prev and next links always point both
     * ways.
     */
    public Node getHead()
    {
        return head;
    }
    
    public Node getTail()
    {
    	return tail;
    }
        
    public boolean isEmpty()
    {
    	return head == null;
    }
    
    private Node head = null;
    private Node tail = null;
    
    public Node add(Object value)
    {
        // Emptiness is read from tail. New values always go after the tail.
        if (tail == null)
        {
        	// Special case: add the first node.        	
        	Node node = new Node(value);            
            head = node; 
            tail = head;                 
            return head;
        }
        else
        {
            return insertAfter(tail, value);
        }
    }
    
    /**
     * successor must be a node of this list; nothing here checks that.
     */
    public Node insertBefore(Node successor, Object value)
    {
        Node node = new Node(value);

        if (successor == head)
        {
            // put before head.
            head.prev = node;
            node.next = head;
            head = node;
        }
        else 
        {
            Node predecessor = successor.prev;
            
            // put between.
            predecessor.next = node;
            node.prev = predecessor;
            node.next = successor;
            successor.prev = node;
        }
        return node;
    }

    /**
     * predecessor must be a node of this list; nothing here checks that.
     */
    public Node insertAfter(Node predecessor, Object value)
    {
        Node node = new Node(value);

        if (predecessor == tail)
        {
            // put after tail.
            tail.next = node;
            node.prev = tail;
            tail = node;
        }
        else 
        {
            Node successor = predecessor.next;
            
            // put between.
            predecessor.next = node;
            node.prev = predecessor;
            node.next = successor;
            successor.prev = node;
        }
        return node;
    }

    /**
     * node must belong to this list. Its own links are cleared afterwards, so it cannot be used to
     * walk the list any further.
     */
    public Object remove(Node node)
    {
        if (node == head)
        {
        	head = node.next;
        	if (head == null)
        	{
        		tail = null;
        	}
        	else
        	{
        		head.prev = null;
        	}
        }
        else if (node == tail)
        {
        	// Last one?
        	tail = node.prev;
        	if (tail == null)
        	{
        		head = null;
        	}
        	else
        	{
        		tail.next = null;
        	}
        }
        else 
        {
	        Node predecessor = node.prev;
	        Node successor = node.next;
	        predecessor.next = successor;
	        successor.prev = predecessor;
        }
        
        node.next = null;
        node.prev = null;        
        return node.value; 
    }


    /** Clear all nodes up until the given node. */
    public void removeHeadUntil(Node clearNode)
    {
    	// clearNode itself stays. If it is not in the list, the whole list is emptied.
    	while (head != null && head != clearNode)
    	{
    		remove(head);
    	}
    }

    /** Removes everything between and including head and given node. */
    public void unlinkBetween(Node head, Node tail)
    {
    	// Replace the current head and tail, if any of these will be removed.    	
    	if (this.head == head)
    	{
    		this.head = tail.next;
    	}
    	
    	if (this.tail == tail)
    	{
    		this.tail = head.prev;
    	}
    	
    	// head must be at or before tail in this list. Only the outside neighbours are rejoined;
    	// the removed nodes keep their own links, so the run can still be walked from head to
    	// tail.
    	if (head.prev != null)
    	{
    		head.prev.next = tail.next;
    	}
    	
    	if (tail.next != null)
    	{
    		tail.next.prev = head.prev;
    	}
    }
    
    
    /** Removes all nodes from the list. */
    public void clear()
    {
    	// Nodes are dropped without being unlinked, so Node references held elsewhere keep their
    	// old links.
    	head = null;
    	tail = null;
    }
    
    /**
     * Convert this LinkedNodeList into a list of objects.
     * @return List of objects.
     */
    public Vector toVector()
    {
    	Vector list = new Vector();
    	Node next = head;
    	while (next != null)
    	{
    		list.add(next.value);
    		next = next.next;
    	}
    	return list;
    }
    
    /**
     * extra is never read or written by the list itself. Being an inner class, every Node holds a
     * reference to its list.
     */
    class Node
    {
        public Node prev = null;
        public Node next = null;
        public Object value = null;
        public Object extra = null;
        
        public Node(Object value)
        {
            this.value = value;
        }
    }    

}
