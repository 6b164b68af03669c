/*
 * Predictive text entry screen: it collects up to six key presses, matches them against a shared
 * trie and offers the matching words and then the characters of the chosen word. In digit mode,
 * keys 2 to 9 each stand for their keypad letters and every fitting trie branch is kept; in letter
 * mode, the typed letters are followed exactly. loadNodes must fill the static trie before any key
 * is typed. Subclasses draw the lists through the abstract hooks, and a confirmed choice reaches
 * the listener as event 259.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

public abstract class T9Input extends Screen
{
	/**
	 * Trie roots keyed by each root node's character.
	 */
	private static Hashtable nodeTable = null;
	/**
	 * Follow-up words keyed by a character; a sent candidate's last character picks the next list.
	 */
	private static Hashtable suggestionTable = null;
	private static int specialKey = KeyCodes.t9CloseKey;
	/**
	 * Row i holds the letters of digit key i+2, so '2' maps to row 0 and '9' to row 7.
	 */
	private static char[][] keypadLetters =
		{{'a','b','c'},{'d','e','f'},{'g','h','i'},{'j','k','l'},{'m','n','o'},{'p','q','r','s'},{'t','u','v'},{'w','x','y','z'}};
	
	protected int pageSize;
	protected ObjectList wordList = new ObjectList();
	protected int wordIndex = 0;
	protected ObjectList charList = new ObjectList();
	protected int charIndex = 0;
	/**
	 * Holds up to six presses; pressPos is the index of the latest one, or -1 when there are none.
	 */
	private int[] keyPresses = new int[6];
	private int pressPos = -1;
	private boolean inCandidateMode = false;
	protected String[] candidates = null;
	protected int candidateIndex = -1;
	protected boolean inWordList;
	
	public static void loadNodes(DataInputStream din)
	{
		try
		{
			nodeTable = new Hashtable();
			int count;
			// Stream layout: an int count, then that many serialized nodes. A read error is
			// printed, and the table keeps whatever nodes were read before it.
			if((count = din.readInt()) > 0)
			{
				for(int i=0; i<count; i++)
				{
					TrieNode node = TrieNode.read(din, null);
					nodeTable.put(new Character(node.getChar()), node);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public static void loadSuggestions(DataInputStream din)
	{
		try
		{
			// Stream layout: an int entry count, then per entry a char key, an int word count and,
			// per word, a byte length followed by that many chars. Entries without words are not
			// stored.
			suggestionTable = new Hashtable();
			int count;
			if((count = din.readInt()) > 0)
			{
				for(int i=0; i<count; i++)
				{
					char key = din.readChar();
					int wordCount;
					if((wordCount = din.readInt()) > 0)
					{
						String[] words = new String[wordCount];
						for(int j=0; j<wordCount; j++)
						{
							byte len;
							char[] word = new char[len = din.readByte()];
							for(int k=0; k<len; k++)
								word[k] = din.readChar();
							words[j] = new String(word);
						}
						suggestionTable.put(new Character(key), words);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public T9Input(int width, int height, int w, int h)
	{
		super(1, width, height, w, h, false);
	}
	
	public final boolean onKeyReleased(int keyCode)
	{
		return false;
	}
	
	public final boolean onKeyRepeat(int keyCode)
	{
		// only the four direction actions are passed on
		int keyAction = KeyCodes.getGameAction(keyCode);
		return (keyAction == 1 || keyAction == 6 ||
			keyAction == 2 || keyAction == 5 ?
			onKeyPressed(keyCode) : false);
	}
	
	public final boolean onKeyPressed(int keyCode)
	{
		boolean handled = false;
		int keyAction = KeyCodes.getGameAction(keyCode);
		
		if(keyCode == specialKey)
		{
			close();
			handled = true;
		}
		else if(keyCode == KeyCodes.selectKey)
		{
			if(inWordList)
			{
				// Inside the word list, select first undoes: it drops the candidates or, with two
				// or more presses, drops the last press and recomputes; otherwise it closes the
				// screen. Outside the word list, it only enters it.
				if((!inCandidateMode && pressPos > 0) || (inCandidateMode && candidates != null))
				{
					if(inCandidateMode)
					{
						candidates = null;
						candidateIndex = -1;
						inCandidateMode = false;
						onCandidatesChanged();
					}
					else
					{
						pressPos--;
						computeWords(!KeyCodes.letterMode);
					}
				}
				else
				{
					close();
				}
			}
			else
			{
				inWordList = true;
				onEnterMode();
			}
			
			handled = true;
		}
		else if(!KeyCodes.letterMode && keyCode >= '2' && keyCode <= '9')
		{
			candidates = null;
			candidateIndex = -1;
			inCandidateMode = false;
			
			// Once six presses are stored, a further key is refused through onSelection(false).
			if(pressPos < keyPresses.length-1)
			{
				pressPos++;
				keyPresses[pressPos] = (keyCode-'1')-1;
				computeWords(!KeyCodes.letterMode);
			}
			else
				onSelection(false);
			handled = true;
		}
		else if(KeyCodes.letterMode && ((keyCode >= 'a' && keyCode <= 'z') || (keyCode >= 'A' && keyCode <= 'Z')))
		{
			candidates = null;
			candidateIndex = -1;
			inCandidateMode = false;
			
			if(pressPos < keyPresses.length-1)
			{
				pressPos++;
				keyPresses[pressPos] = keyCode;
				computeWords(!KeyCodes.letterMode);
			}
			else
				onSelection(false);
			handled = true;
		}
		else if(keyCode == '*')
		{
			if(!inCandidateMode)
			{
				// Steps to the next word and wraps to 0; an empty list also ends at 0.
				if(++wordIndex >= wordList.size())
					wordIndex = 0;
				onEnterMode();
				refreshChars();
			}
			
			handled = true;
		}
		else if(keyAction == 2 || keyAction == 5)
		{
			if(inWordList)
			{
				if(!inCandidateMode)
				{
					wordIndex += (keyAction == 5 ? 1 : -1);
					if(wordIndex < 0)
						wordIndex = wordList.size()-1;
					else if(wordIndex > wordList.size()-1)
						wordIndex = 0;
					onEnterMode();
					refreshChars();
				}
			}
			else
			{
				if(inCandidateMode)
				{
					if(candidates != null && candidates.length > 0)
						candidateIndex = moveCandidate(0, keyAction == 5 ? 1 : -1);
				}
				else if(charList.size() > 1)
				{
					charIndex += (keyAction == 5 ? 1 : -1);
					if(charIndex < 0)
						charIndex = charList.size()-1;
					else if(charIndex >= charList.size())
						charIndex = 0;
				}
			}
			
			handled = true;
		}
		else if(keyAction == 1 || keyAction == 6)
		{
			if(inWordList)
			{
				if(keyAction == 6)
					inWordList = false;
			}
			else
			{
				if(inCandidateMode)
				{
					if(candidates != null && candidates.length > 0)
						candidateIndex = moveCandidate(keyAction == 6 ? 1 : -1, 0);
				}
				else if(charList.size() > 1)
				{
					int index;
					// On the first page, up returns to the word list; otherwise up and down jump
					// by whole pages.
					if((index = charIndex) < pageSize &&
						keyAction == 1)
					{
						inWordList = true;
					}
					else
					{
						if(charList.size() <= pageSize)
							charIndex = (keyAction == 6 ? charList.size()-1 : 0);
						else
						{
							// pages rounds up: 10 chars with pageSize 4 give 3 pages, so down from
							// 5 goes to 8, down from 9 wraps to 0, and up from 4 goes to 0.
							int pages = charList.size() / pageSize + (charList.size() % pageSize == 0 ? 0 : 1);
							charIndex = (charIndex / pageSize + (keyAction == 6 ? +1 : -1)) * pageSize;
							if(charIndex < 0)
								charIndex = (pages-1)*pageSize;
							else if(charIndex >= charList.size())
								charIndex = 0;
						}
					}
				}
			}
			
			handled = true;
		}
		else if(keyAction == 8)
		{
			if(inCandidateMode)
			{
				String s = candidates[candidateIndex];
				if(listener != null)
				{
					listener.onEvent(this, 259, s, 0);
				}
				
				// The next candidates are the suggestions keyed by the last character of the
				// string just sent.
				candidates = (String[])suggestionTable.get(new Character(s.charAt(s.length()-1)));
				if(candidates != null && candidates.length > 0)
				{
					inCandidateMode = true;
					candidateIndex = 0;
				}
				else
				{
					candidates = null;
					candidateIndex = -1;
					inCandidateMode = false;
				}
				onCandidatesChanged();
			}
			else if(charList.size() > 0)
			{
				// A confirmed character clears all input state before onSelection(true), then goes
				// to the listener as the int argument of event 259, and the screen closes.
				char charValue = ((Character)charList.get(charIndex)).charValue();
				wordList.clear();
				charList.clear();
				wordIndex = 0;
				charIndex = 0;
				pressPos = -1;
				onSelection(true);
				if(listener != null)
					listener.onEvent(this, 259, null, charValue);
				
				close();
			}
			else
			{
				close();
			}
			
			handled = true;
		}

		return handled;
	}
	
	protected abstract void onSelection(boolean flag);
	
	protected abstract void onEnterMode();
	
	protected abstract void onCandidatesChanged();
	
	protected abstract int moveCandidate(int dx, int dy);
	
	protected final void onShown()
	{
		wordIndex = 0;
		charIndex = 0;
		pressPos = -1;
		inCandidateMode = false;
		candidates = null;
		candidateIndex = -1;
	}
	
	protected final void onIdle()
	{
	}
	
	protected final void onHidden()
	{
		// The listener is dropped on hide, so it must be set again before each new use.
		setListener(null);
	}
	
	protected final boolean prepare()
	{
		return inCandidateMode;
	}
	
	private synchronized void computeWords(boolean digitMode)
	{
		// With no presses left, the words are cleared and the change is reported as accepted.
		if(pressPos <= -1)
		{
			wordList.clear();
			wordIndex = 0;
			refreshChars();
			onSelection(true);
			return;
		}
		
		ObjectList list = new ObjectList();
		if(digitMode)
		{
			// Starts from each trie root among the first key's letters. For each later key, every
			// node is replaced by its children for that key's letters, and a node without such a
			// child is dropped too. E.g. keys 4 then 3 keep whichever children d, e or f exist
			// under roots g, h and i.
			char[] buf = keypadLetters[keyPresses[0]];
			for(int i=0; i<buf.length; i++)
			{
				TrieNode node = (TrieNode)nodeTable.get(new Character(buf[i]));
				if(node != null)
					list.add(node);
			}
			if(list.size() > 0)
			{
				for(int i=1; i<=pressPos; i++)
				{
					buf = keypadLetters[keyPresses[i]];
					boolean[] flags = new boolean[list.size()];
					int curSize = list.size();
					for(int j=0; j<curSize; j++)
					{
						TrieNode curNode = (TrieNode)list.get(j);
						boolean flag = false;
						for(int k=0; k<buf.length; k++)
						{
							TrieNode node = curNode.getChild(buf[k]);
							if(node != null)
							{
								flag = true;
								flags[j] = true;
								list.add(node);
							}
						}
				
						if(!flag)
							flags[j] = true;
					}
			
					// Old nodes are removed back to front so lower indexes stay valid; the
					// children added in this round sit after curSize and are left alone.
					for(int j=curSize-1; j>=0; j--)
					{
						if(flags[j])
							list.removeAt(j);
					}
					
					if(list.size() == 0)
						break;
				}
			}
		}
		else
		{
			// A missing link leaves nodex null, so no match is added.
			TrieNode node = (TrieNode)nodeTable.get(new Character((char)keyPresses[0]));
			TrieNode nodex = node;
			if(node != null)
			{
				for(int i=1; i<=pressPos; i++)
				{
					if((nodex = nodex.getChild((char)keyPresses[i])) == null)
						break;
				}
			}
			if(nodex != null)
				list.add(nodex);
		}
		
		// Each surviving node adds its own path if it holds a word, otherwise the path of the node
		// findWordNode returns, or nothing.
		if(list.size() > 0)
		{
			wordList.clear();
			for(int i=0; i<list.size(); i++)
			{
				TrieNode node = (TrieNode)list.get(i);
				if(node.getWord() != null)
					wordList.add(node.getPath());
				else
				{
					TrieNode n;
					if((n = node.findWordNode()) != null)
						wordList.add(n.getPath());
				}
			}
			wordIndex = 0;
			refreshChars();
			onSelection(true);
		}
		else
		{
			// With no match, the press is refused and removed, so the sequence keeps its last
			// matching prefix.
			onSelection(false);
			pressPos--;
		}
	}
	
	private synchronized void refreshChars()
	{
		charList.clear();
		if(wordList.size() > 0)
		{
			// Walks the trie again along the selected word's characters and lists the chars from
			// the final node's getWord.
			String word = (String)wordList.get(wordIndex);
			
			TrieNode nodex = (TrieNode)nodeTable.get(new Character(word.charAt(0)));
			for(int i=1; i<word.length(); i++)
				nodex = nodex.getChild(word.charAt(i));
			
			char[] path = nodex.getWord();
			for(int i=0; i<path.length; i++)
			{
				char ch = path[i];
				charList.add(new Character(ch));
			}
		}
		charIndex = 0;
	}
}
