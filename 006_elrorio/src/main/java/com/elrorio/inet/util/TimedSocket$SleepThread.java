package com.elrorio.inet.util;

class
  TimedSocket$SleepThread
extends
  Thread
{
private
  int
    delay;
private
  volatile boolean
    stop;

TimedSocket$SleepThread
    (final
  boolean
	  stop,
	final
  int
      delay)
{
  super();
  
  this.stop = stop;
  this.delay= delay;
}

public
void
  setStop
    (final
  boolean
	  stop)
{
  this.stop= stop;
  
  if
    (stop)
    try
    {
    interrupt();
    }
    catch
      (Exception
	   exception)
    {
    }
}

public
boolean
  getStop()
{
  return
    stop;
}

public
int
  getDelay()
{
  return
    delay;
}

public
void
  setDelay
    (final
  int
	  delay)
{
  this.delay= delay;
}

public
void
  run()
{
  try
  {
  sleep
    (delay);
  stop= true;
  }
  catch
    (final
  InterruptedException
	  exception)
  {
    stop= true;
  }
}

}
