package com.elrorio.inet.mft.transport.web;

public interface SortDefinition {

  String getProperty();

  boolean isIgnoreCase();

  boolean isAscending();
}
