/*
 * A character trie node loaded from a binary stream; each node may carry a word and links to its
 * parent and children. read builds the tree depth-first, and the private constructor appends each
 * node to its parent's child list, so a loaded tree needs no further wiring. getChild descends one
 * character, getPath climbs back to the root, and findWordNode searches downward.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// УЗЕЛ ДЕРЕВА СЛОВ
public final class TrieNode {
    private char ch;
    private TrieNode parent;
    private char[] word;
    private ObjectList children;

    private TrieNode(char ch, TrieNode parent) {
        this.ch = ch;
        this.parent = parent;
        this.children = new ObjectList();
        if(parent != null) {
            parent.children.add(this);
        }

    }
    
    public final TrieNode getChild(char ch) {
        if(this.children == null) {
            return null;
        } else {
            TrieNode child;
            for(int index = 0; index < this.children.size(); ++index) {
                if((child = (TrieNode)this.children.get(index)).ch == ch) {
                    return child;
                }
            }

            return null;
        }
    }

    public final TrieNode findWordNode() {
        // A node with a word, or with no children, is its own answer. Since every leaf returns
        // itself, the first child never yields null, so the search follows first children only.
        if(this.children.size() == 0 || this.word != null) {
            return this;
        }

        for(int i = 0; i < this.children.size(); i++) {
            TrieNode found;
            if((found = ((TrieNode)this.children.get(i)).findWordNode()) != null) {
                return found;
            }
        }

        return null;
    }
    
    public final char getChar() {
        return this.ch;
    }

    public final char[] getWord() {
        return this.word;
    }
    
    public final String getPath() {
        StringBuffer buffer = new StringBuffer();
        // The root's char is included too; a chain of root 'a', then 'b', then 'c' yields "abc"
        // after reversing.
        for(TrieNode node = this; node != null; node = node.parent) {
            buffer.append(node.ch);
        }

        buffer.reverse();
        return buffer.toString();
    }

    /**
     * Each record is a char, a word length, that many chars, a child count, then each child's
     * record in order; a length or count of zero or less means none.
     */
    public static TrieNode read(DataInputStream dataInputStream, TrieNode parent) throws IOException {
        int i;
        int j;
        TrieNode node = new TrieNode(dataInputStream.readChar(), parent);
        if ((j = dataInputStream.readInt()) > 0) {
            node.word = new char[j];
            i = 0;
            while (i < j) {
                node.word[i] = dataInputStream.readChar();
                i++;
            }
        }
        if ((j = dataInputStream.readInt()) > 0) {
            i = 0;
            while (i < j) {
                TrieNode.read(dataInputStream, node);
                i++;
            }
        }
        return node;
    }
}
