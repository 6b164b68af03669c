/*
 * Builds its message from the text, the parser position and the cause, leaving out each part that
 * is null, and keeps the cause so printStackTrace prints the message and then the cause's trace
 * while holding System.err.
 */
package unnamed;

/**
 * Class for an exception associated with a parser position ({@link org.kxml2.io.KXmlParser}).
 */
public final class PositionedException extends Exception {

  private Throwable cause;

  public PositionedException(String msg, org.kxml2.io.KXmlParser p, Throwable cause) {
    super((msg == null? "" : msg + " ") + 
        (p == null? "" : "(position:" + p.getPositionDescription() + ") ") + 
        (cause == null? "" : "caused by: " + cause));
    this.cause = cause;
  }

  public void printStackTrace() {
    if (cause == null) super.printStackTrace();
    else {
      synchronized (System.err) {
        System.err.println(super.getMessage() + 
            "; nested exception is:");
        cause.printStackTrace();
      }
    }
  }

}
