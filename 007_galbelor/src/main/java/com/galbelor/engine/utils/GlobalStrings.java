package com.galbelor.engine.utils;

/**
 * This class holds global strings which are shared between classes
 * and therefore have to be declared only once. 
 */
public class GlobalStrings
{

	/**
	 * This shared literal is compared as a task name.
	 */
	public final static String allTasks = "All_Tasks";
		
}
