package com.elrorio.inet.mft.workflow;

import static org.junit.Assert.assertFalse;

import com.elrorio.inet.mft.common.DomainStartedEvent;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.workflow.actions.CreateDirectoryAction;
import com.elrorio.util.workflow.Context;
import com.elrorio.util.workflow.Expression;

import java.io.File;

import org.junit.Test;

/**
 * A domain's workflow: a task offers its event to its triggers; the trigger builds its variables from the event's
 * properties, whose first property type is a hidden class name, so it stops there: its condition is not asked and no action runs.
 */
public class TriggerRunTest {

    @Test
    public void aTriggerStopsBeforeItsActions() {
        File target = new File(System.getProperty("java.io.tmpdir"), "trigger-run-" + System.nanoTime());
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        ActionContext create = new ActionContext();
        create.setActionClass(CreateDirectoryAction.class);
        create.setParameter("Directory", target.getPath());
        Trigger trigger = new Trigger();
        trigger.setName("on start");
        trigger.setDomain(domain);
        trigger.setEventClass(DomainStartedEvent.class);
        final boolean[] asked = new boolean[1];
        trigger.setExpression(new Expression() {
            public Object compute(Context context) {
                asked[0] = true;
                return Boolean.TRUE;
            }
        });
        trigger.setContexts(new ActionContext[] {create});
        WorkflowTask task = new WorkflowTask(domain) {
            public void destroy() {
            }
        };
        task.addTrigger(trigger);
        task.onEvent(new DomainStartedEvent(domain));
        assertFalse(asked[0]);
        assertFalse(target.exists());
        domain.destroy();
    }
}
