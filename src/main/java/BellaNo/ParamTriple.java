/*
 * Holds one key and two values, set once in the constructor and exposed through getters, with no
 * null checks on any of them.
 */
package BellaNo;

public final class ParamTriple {

  private final ParamKey first;
  private final ParamValue second;
  private final ParamValue third;

  public ParamTriple(final ParamKey first, final ParamValue second, final ParamValue third) {
    this.first = first;
    this.second = second;
    this.third = third;
  }

  public ParamValue getSecond() {
    return second;
  }

  public ParamValue getThird() {
    return third;
  }

  public ParamKey getFirst() {
    return first;
  }
}
