/*
 * Checks ReleaseClient against a live project through testImpl: listing releases, listing release
 * folders with the releases inside each, and setting a bug's target release and reading it back.
 * Results go to the commons-logging logger rather than standard output. saveReleaseInBug posts bug
 * 3181 twice, first with the first listed release and then with the second, so it needs that bug
 * and at least two releases. templateMethod has no @Test and only shows the shape new tests take.
 */
package org.tornevo;

import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.junit.Assert;
import org.junit.Test;
import org.zalvador.clients.BugClient;
import org.zalvador.clients.ReleaseClient;
import org.zalvador.exception.QcException;
import org.zalvador.utils.LoggerFactory;

public class TestReleaseClient extends AbstractTester{
    private static final Log log = LoggerFactory.getLog(TestReleaseClient.class);

    @Override
    protected String getProject() {
      return "briut_chitum";
    }

    /**
     * Pattern to create tests.
     */
    public void templateMethod() throws QcException, Exception {
      testImpl(new QcConnectionEventsImpl<Object, Exception>() {

        public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
            throws QcException {
        
        	@SuppressWarnings("unused")
          BugClient bugClient = new BugClient(qcProjectConnectedSession);
              
        
          return QcSessionResult.getInstance();
        }

      });
    }

    @Test
    public void getReleases() throws QcException, Exception {
      testImpl(new QcConnectionEventsImpl<Object, Exception>() {
        
        public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
            throws QcException {
        
            ReleaseClient releaseClient = new ReleaseClient(qcProjectConnectedSession);

            Collection<QcRelease> lReleases = releaseClient.getReleases();

            Assert.assertFalse(lReleases.isEmpty());

            showReleases(lReleases);
            return QcSessionResult.getInstance();
        }
      });
    }
    
    @Test
    public void getReleaseFolders() throws QcException, Exception {
      testImpl(new QcConnectionEventsImpl<Object, Exception>() {
        
        public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
            throws QcException {
        
            ReleaseClient releaseClient = new ReleaseClient(qcProjectConnectedSession);

            // getReleaseFolders returns a List, which showReleaseFolders accepts as a plain
            // Collection.
            List<QcReleaseFolder> lReleaseFolders = releaseClient.getReleaseFolders();

            Assert.assertFalse(lReleaseFolders.isEmpty());

            showReleaseFolders(lReleaseFolders);
            return QcSessionResult.getInstance();
        }
      });
    }

    private void showReleaseFolders(Collection<QcReleaseFolder> pReleaseFolders) {
      // Logs the count on its own, then builds every folder into one multi-line message that is
      // logged in a single call.
      log.info(new StringBuilder().append(pReleaseFolders.size()).append(" Release Folders found").toString());
      StringBuilder lStr = new StringBuilder(); 
      for (QcReleaseFolder lReleaseFolder : pReleaseFolders) {
        // Each folder becomes "[id] name" followed by one "\n\t* [id] name" line per release and a
        // closing newline; for example, folder 1 holding releases 5 and 6 gives "[1] F\n\t* [5]
        // R5\n\t* [6] R6\n".
        lStr.append(new StringBuilder().append("[").append(lReleaseFolder.getId()).append("] ").append(
            lReleaseFolder.getName()).toString());
        for (QcRelease lRelease : lReleaseFolder.getReleases()) {
          lStr.append(new StringBuilder().append("\n\t* [").append(lRelease.getId()).append("] ").append(
              lRelease.getName()).toString());
        }
        lStr.append("\n");
      }
      log.info(lStr.toString());
    }

    @Test
    public void saveReleaseInBug() throws QcException, Exception {
      testImpl(new QcConnectionEventsImpl<Object, Exception>() {
        
        public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
            throws QcException {
        
            BugClient bugClient = new BugClient(qcProjectConnectedSession);
            ReleaseClient relClient = new ReleaseClient(qcProjectConnectedSession);
            
            log.info("Test the update of a release in a bug");
            // Uses the first release, get(0); an empty release list makes this line throw before
            // anything is posted.
            QcBug lBug = bugClient.getBug(3181);
            QcRelease lRel = relClient.getReleases().get(0);
            lBug.setTargetRelease(lRel);
            lBug.post();
            
            // The bug is fetched again after post, so the assertions check what getBug returns
            // anew and not the object just edited; the two releases are compared by name.
            lBug = bugClient.getBug(3181);
            Assert.assertNotNull(lBug.getTargetRelease());
            Assert.assertTrue(lBug.getTargetRelease().getName().equals(lRel.getName()));
            
            log.info("Check update of the release");
            // Switching to the second release, get(1), checks that a target release already set
            // can be replaced, and the same re-read-and-compare follows.
            lRel = relClient.getReleases().get(1);
            lBug.setTargetRelease(lRel);
            lBug.post();
            
            lBug = bugClient.getBug(3181);
            Assert.assertNotNull(lBug.getTargetRelease());
            Assert.assertTrue(lBug.getTargetRelease().getName().equals(lRel.getName()));
            
            return QcSessionResult.getInstance();
        }
      });
    }

    private void showReleases(Collection<QcRelease> pReleases) {
      // Logs the count, then one "[id] name" line per release, the same layout used for cycles.
      log.info(new StringBuilder().append(pReleases.size()).append(" Releases found").toString());

      for (QcRelease lRelease : pReleases) {
        log.info(new StringBuilder().append("[").append(lRelease.getId()).append("] ").append(
            lRelease.getName()).toString());
      }
    }

}
