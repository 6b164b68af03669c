/*
 * Holds a fixed id and label pair; the package constructor ignores its access argument, and static
 * getters read both fields.
 */
package unnamed;

public final class IdLabel {

	private int id;
	private String label;

	private IdLabel(int id, String label) {
		this.id = id;
		this.label = label;
	}

	IdLabel(int id, String label, IdLabelAccess access) {
		this(id, label);
	}

	static String getLabel(IdLabel delegate) {
		return delegate.label;
	}

	static int getId(IdLabel delegate) {
		return delegate.id;
	}

}
