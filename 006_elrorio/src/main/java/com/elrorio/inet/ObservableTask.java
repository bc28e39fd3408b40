/*
 * Runs a protocol operation by passing its result, message, progress, timeout, pause, cancel and
 * done state to a TaskDelegate. onStart resets the delegate and queues steps based on the result's
 * options. It queues a SecureHandshake when security options exist, and a HandshakeCommand plus a
 * StoredPromptResponder when a prompt answer exists. execute then runs the delegate. An error
 * reported through onError takes precedence over the delegate's own error.
 */
package com.elrorio.inet;

import com.elrorio.inet.keys.AbstractService;
import com.elrorio.util.task.AbstractTask;

/**
 * A task that runs a protocol operation through a delegate and reports its state.
 * Tasks can be cloned.
 */
public class ObservableTask extends AbstractTask {

   private final TaskDelegate delegate;

   protected Throwable error;

   private static final String PROMPT_KEY = xorDecode(toXorChars(""));

   public ObservableTask() {

      super();
      delegate = new TaskDelegate();
   }

   public ObservableTask(ObservableTask that) {

      super();
      // The copy gets a new delegate built from the other task's delegate, but the error field is
      // not carried over.
      delegate = new TaskDelegate(that.delegate);
   }

   public AbstractService getResult() {
      return delegate.getResult();
   }

   public void setResult(AbstractService result) {
      delegate.setResult(result);
   }

   public String getMessage() {
      return delegate.getMessage();
   }

   public void setMessage(String msg) {
      delegate.setMessage(msg);
   }

   public Progress getProgress() {
      return delegate.getProgress();
   }

   public void setProgress(Progress progress) {
      delegate.setProgress(progress);
   }

   public boolean isPaused() {
      return delegate.isPaused();
   }

   public boolean isCancelled() {
      return delegate.isCancelled();
   }

   public String getStatus() {
      return delegate.getStatus();
   }

   public long getTimeout() {
      return delegate.getTimeout();
   }

   public void setTimeout(long tmo) {
      delegate.setTimeout(tmo);
   }

   public Object clone() {
      // clone builds the copy through the copy constructor rather than Object.clone, so the copy
      // has its own delegate.
      return new ObservableTask(this);
   }

   public boolean isDone() {
      return delegate.isDone();
   }

   public void cancel() {
      delegate.cancel();
   }

   public Throwable getError() {
      return error != null ? error : delegate.getError();
   }

   protected void onStart() {

      delegate.reset();

      // A result must be set before the task starts, because both checks call methods on
      // getResult().
      if (getResult().getSecurityOptions() != null) {
         delegate.addStep(new SecureHandshake());
      }

      if (getResult().getPromptAnswer() != null) {
         delegate.addStep(new HandshakeCommand());
         StoredPromptResponder responder = new StoredPromptResponder();
         // The responder holds the result's prompt answer under the fixed PROMPT_KEY and is queued
         // right after the handshake command.
         responder.addAnswer(PROMPT_KEY, getResult().getPromptAnswer());
         delegate.addStep(responder);
      }
   }

   protected void onError(Throwable t) {
      error = t;
   }

   protected void execute() {
      delegate.run();
   }

   static private char[] toXorChars(String in) {
      char[] out = in.toCharArray();
      if (out.length == 1)
         out[0] ^= 38;
      return out;
   }

   static private String xorDecode(char[] in) {
      String out = "";

      for (int offset = 0; offset < in.length; offset++) {
	in[offset] ^= offset % 5 == 0 ? 4 : (offset % 5 == 1) ? 62 : (offset % 5 == 2) ? 34 : (offset % 5 == 3) ? 66 : 38;
      }
      out = new String(in).intern();
      return out;
   }

}
