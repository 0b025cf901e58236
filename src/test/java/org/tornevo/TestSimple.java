/*
 * Connects directly through QcSession, outside the AbstractTester harness, using the URL from the
 * qc.url system property or a fixed fallback; testIt prints the domains and testIt2 the
 * project-level configuration for the QC11 project. Only testStripString carries @Test, so JUnit
 * runs only that one.
 */
package org.tornevo;

import java.util.Collection;

import org.junit.Test;
import org.zalvador.exception.QcException;
import org.zalvador.model.metadata.Domain;

public class TestSimple
{
  public void testIt() throws QcException {
    QcSessionParameters credentinals = new QcSessionParameters();
    credentinals.setUrl(System.getProperty("qc.url", "http://203.0.113.8:8080/qcbin"));
    credentinals.setUserName("admin");
    credentinals.setPassWord(null);
    QcSession session = new QcSession(credentinals, true);
    
    Collection<Domain> domains = session.getDomains();
    
    System.out.println(domains);
  }
  
  
  public void testIt2() throws QcException {
    QcSessionParameters credentinals = new QcSessionParameters();
    credentinals.setUrl(System.getProperty("qc.url", "http://203.0.113.8:8080/qcbin"));
    credentinals.setUserName("admin");
    credentinals.setPassWord(null);
    credentinals.setProject("QC11");
    
    QcSession session = new QcSession(credentinals, true);
    
    ProjectLevelConfig projectConfig = session.getProjectConfig();
    
    System.out.println(projectConfig);

  }
  
  @Test
  public void testStripString() {
    String s = "\\00000027\\\"final Cannot Reproduce\" Or final Fixed Or Rejected";

    // \A anchors the match at the start and the greedy .* runs on to the last backslash, so for s
    // everything through its second backslash is removed, leaving "final Cannot Reproduce" Or
    // final Fixed Or Rejected; a string that does not start with a backslash comes back unchanged.
    String replaceAll = s.replaceFirst("\\A\\\\.*\\\\", "");
    
    System.out.println(replaceAll);
  }
}
