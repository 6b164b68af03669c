/*
 * Holds no state or behaviour; the class is final and visible only inside this package.
 */
package unnamed;

final class ParseStateTag {

}
