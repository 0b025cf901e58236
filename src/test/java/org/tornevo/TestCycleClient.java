/*
 * Runs one live check against a project session through the inherited testImpl harness: a
 * CycleClient built on the session must return at least one release cycle, and each cycle is then
 * logged.
 */
package org.tornevo;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.junit.Assert;
import org.junit.Test;
import org.zalvador.clients.CycleClient;
import org.zalvador.exception.QcException;
import org.zalvador.utils.LoggerFactory;

public class TestCycleClient extends AbstractTester{
    private static final Log log = LoggerFactory.getLog(TestCycleClient.class);

    @Override
    protected String getProject() {
      return "Briut_chitum";
    }

    @Test
    public void templateMethod() throws QcException, Exception {
      testImpl(new QcConnectionEventsImpl<Object, Exception>() {

        public QcSessionResult<Object> connectedToPorject(
            QcProjectConnectedSession qcProjectConnectedSession)
            throws QcException {
        
            CycleClient cycleClient = new CycleClient(qcProjectConnectedSession);
              
            Collection<QcCycle> lReleaseCycles = cycleClient.getReleaseCycles();
              
            // An empty cycle collection fails the test here, so nothing is logged in that case.
            Assert.assertFalse(lReleaseCycles.isEmpty());
              
            showReleaseCycles(lReleaseCycles);
              
            return QcSessionResult.getInstance();
        }

      });
    }
      
    private void showReleaseCycles(Collection<QcCycle> pCycles) {
      // Logs the count first, for example "3 Release Cycles found", then one line per cycle in the
      // form "[12] name".
      log.info(new StringBuilder().append(pCycles.size()).append(" Release Cycles found").toString());

      for (QcCycle lCycle : pCycles) {
        log.info(new StringBuilder().append("[").append(lCycle.getId()).append("] ").append(
            lCycle.getName()).toString());
      }
    }

}
