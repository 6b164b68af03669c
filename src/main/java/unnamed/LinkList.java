package unnamed;

/**
 * Room for 15 title and link pairs; the context argument is not kept.
 */
final public class LinkList  {

	public int count = 0;
	public String titles[] = new String[15];
	public String links[] = new String[15];
	
	public LinkList(NewsData c) {
	}

}
