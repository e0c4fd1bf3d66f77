package app.render;

/**
 * A cacheable record (it sits in a NodeCache through LinkedNode's links) that records can attach
 * keyed values to, kept in links.
 */
public class Node extends LinkedNode {
   public NodeHashTable links;
}
