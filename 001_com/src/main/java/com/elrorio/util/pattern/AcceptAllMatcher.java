package com.elrorio.util.pattern;

/**
 * Accepts all strings by matching them.
 */
public class AcceptAllMatcher implements StringMatcher {

  public AcceptAllMatcher() {
    super();
  }


  public boolean matches(String str) {
    return true;
  }

}
