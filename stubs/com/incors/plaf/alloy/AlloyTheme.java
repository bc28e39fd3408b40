// Stand-in for the Incors Alloy look and feel (commercial, not served): Metal with the property and theme calls the GUI makes.
package com.incors.plaf.alloy;

public abstract class AlloyTheme {
}
