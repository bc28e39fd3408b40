package com.elrorio.inet.terminal;

/**
 * This class maps Special Graphic chars from code 95 upward through a lookup
 * table; all other chars are returned unchanged.
 */
public class SpecialGraphic implements CharacterSet {
  private static final SpecialGraphic instance = new SpecialGraphic();

  private static final int mappingBase = 95;
  private final char[] mappedChars = {};

  public static SpecialGraphic getInstance() {
    return instance;
  }

  private SpecialGraphic() {
    super();
  }

    @Override
    public char encode(char input) {
	if (input - mappingBase < 0)
	{
	    return input;
	}
	if (input - mappingBase < mappedChars.length )
	{
	    return mappedChars[input-mappingBase];
	}
	else
	    return input;
    }
}
