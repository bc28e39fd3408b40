/*
 * Four-step setup wizard: a domain editor followed by three service selector steps. Each selector
 * is filled with the results of a ResultEvent dispatched for a service class looked up by name.
 * The constructor adds the steps in order, so a step's position matches its construction order. It
 * then sets the window title from a format showing the current step number and the step count.
 * Callers read the chosen domain and the three service descriptors through getters that delegate
 * to the matching step.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.AbstractWizard;
import com.elrorio.util.resources.StringResource;

public final class ServerSetupWizard extends AbstractWizard {

  //region Fields
  private final DomainServiceEditor domainStep = new DomainServiceEditor(context);

  private final ServiceSelectorPanel primaryStep;

  private final ServiceSelectorPanel secondaryStep;

  private final ServiceSelectorPanel tertiaryStep;

  private static final String titleFormat;

  private static final String domainStepTitle;

  private static final String domainStepDescription;

  private static final String domainStepHelp;

  private static final String primaryStepTitle;

  private static final String primaryStepDescription;

  private static final String primaryStepHelp;

  private static final String secondaryStepTitle;

  private static final String secondaryStepDescription;

  private static final String secondaryStepHelp;

  //endregion
  static Class serviceClassCache;

  /**
   * Each cache holds a class resolved by loadClass on first use and reused by later wizards, so
   * later constructions skip the lookup.
   */
  static Class secondaryClassCache;

  static Class tertiaryClassCache;

  /**
   * names[2], names[0] and names[1] supply the primary, secondary and tertiary steps in that
   * order, which does not follow the array index.
   */
  private static final String[] names;

  //region Constructors

  static {
    primaryStepTitle = decodeChars(stringToChars(""));
    secondaryStepDescription = decodeChars(stringToChars(""));
    domainStepDescription = decodeChars(stringToChars(""));
    titleFormat = decodeChars(stringToChars(""));
    domainStepHelp = decodeChars(stringToChars(""));
    domainStepTitle = decodeChars(stringToChars(""));
    secondaryStepHelp = decodeChars(stringToChars(""));
    primaryStepHelp = decodeChars(stringToChars(""));
    primaryStepDescription = decodeChars(stringToChars(""));
    secondaryStepTitle = decodeChars(stringToChars(""));
    names = new String[]
        {decodeChars(stringToChars("")),
              decodeChars(stringToChars("")),
              decodeChars(stringToChars(""))};
  }

  public ServerSetupWizard(EventContext context) {
    // The title is empty here and is set at the end of the constructor, once all steps exist,
    // because it depends on the step count.
    super(null, "", context);
    boolean singleStep = ShowStatisticsAction.singleStep;
    addStep(domainStep);
    // This step's captions come from the domainStep* constants, and the next two steps use the
    // primaryStep* and secondaryStep* sets in turn. dispatch() is called here, and its results
    // become the selector's choices, so they reflect what the event returns at construction time.
    primaryStep = new ServiceSelectorPanel(this.context,
          new StringResource(this.context, domainStepTitle).toString(),
          new StringResource(this.context, domainStepDescription).toString(),
          new StringResource(this.context, domainStepHelp).toString(),
          new ResultEvent(this.context, "",
                serviceClassCache == null ? (serviceClassCache = loadClass(names[2])) : serviceClassCache).dispatch()
            .getResults(),
          true);
    addStep(primaryStep);
    secondaryStep = new ServiceSelectorPanel(this.context,
          new StringResource(this.context, primaryStepTitle).toString(),
          new StringResource(this.context, primaryStepDescription).toString(),
          new StringResource(this.context, primaryStepHelp).toString(),
          new ResultEvent(this.context, "",
                secondaryClassCache == null ? (secondaryClassCache = loadClass(names[0])) : secondaryClassCache).dispatch()
            .getResults(),
          true);
    addStep(secondaryStep);
    tertiaryStep = new ServiceSelectorPanel(this.context,
          new StringResource(this.context, secondaryStepTitle).toString(),
          new StringResource(this.context, secondaryStepDescription).toString(),
          new StringResource(this.context, secondaryStepHelp).toString(),
          new ResultEvent(this.context, "",
                tertiaryClassCache == null ? (tertiaryClassCache = loadClass(names[1])) : tertiaryClassCache).dispatch()
            .getResults(),
          true);
    addStep(tertiaryStep);
    // At this point getTitle reads the full step list; with currentItem 0 and four steps it fills
    // the format with 1 and 4.
    setTitle(getTitle());
    if (Event.flag) {
      ShowStatisticsAction.singleStep = !singleStep;
    }
  }

  //endregion

  //region AbstractWizard Accessors

  public String getTitle() {
    // currentItem is zero-based, hence the +1. On the third step currentItem is 2, which gives the
    // arguments 3 and 4 in a four-step wizard.
    Object[] objects = new Object[]
        {new Integer(currentItem + 1),
              new Integer(steps.size())};
    return new StringResource(context, titleFormat).toString(objects);
  }

  //endregion

  //region Methods

  public DomainDescriptor getDomainDescriptor() {
    // Each getter returns what its step holds at the time of the call.
    return domainStep.getDomainDescriptor();
  }

  public ServiceDescriptor getPrimaryService() {
    return primaryStep.getDescriptor();
  }

  public ServiceDescriptor getSecondaryService() {
    return secondaryStep.getDescriptor();
  }

  public ServiceDescriptor getTertiaryService() {
    return tertiaryStep.getDescriptor();
  }

  //endregion

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException exception) {
      // ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError with the original
      // as its cause, so the constructor needs no checked handling.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
    }
  }

  private static char[] stringToChars(String data) {
    char[] chars = data.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 50;
    }
    return chars;
  }

  private static String decodeChars(char[] chars) {
    int i = 0;
    for (int i1 = chars.length; i1 > i; i++) {
      // Each char is XORed in place with a key chosen by index modulo 5, so the key cycles every
      // five characters.
      chars[i] ^= i % 5 == 0 ? 71 :
            i % 5 == 1 ? 20 :
       i % 5 == 2 ? 35 :
        i % 5 == 3 ? 41 :
              50;
    }
    return new String(chars).intern();
  }

}
