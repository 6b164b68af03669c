/*
 * Holds a title and url; the constructor ignores its argument, so both stay null.
 */
package unnamed;

public final class ArticleInfo {
	public String title = null;
	public String url = null;

	public ArticleInfo(FinanceData source) {
	}
}
